package galnofen.android.takeover.impl.plugin.interfaces;

import galnofen.android.takeover.TakeoverAvailability;
import galnofen.android.takeover.impl.TakeoverRequest;

/**
 * A plugin that shows takeovers. The SDK calls setDefaultValues, then isAvailable, then
 * loadTakeover.
 */
public interface TakeoverPlugin {
    TakeoverRequest setDefaultValues(TakeoverRequest takeoverRequest);

    boolean isAvailable(TakeoverRequest takeoverRequest);

    void loadTakeover(TakeoverRequest takeoverRequest);

    TakeoverAvailability getAvailability(TakeoverRequest takeoverRequest);
}

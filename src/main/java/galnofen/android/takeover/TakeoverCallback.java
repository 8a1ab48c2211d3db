/*
 * The app's hooks for one takeover: loaded (it may change the response), failed, and dismissed.
 */
package galnofen.android.takeover;

import galnofen.android.Callback;

public interface TakeoverCallback extends Callback {
    void onLoadTakeover(TakeoverEvent event, TakeoverResponse response);

    void onFailTakeover(TakeoverEvent event, TakeoverException exception);

    void onDismissTakeover(TakeoverEvent event);
}

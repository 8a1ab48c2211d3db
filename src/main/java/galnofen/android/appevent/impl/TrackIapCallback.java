/*
 * Events that a purchase-tracking plugin can receive for purchases and restores, with error
 * details and restore params as string maps; GalnofenInternal.trackPurchase calls
 * onPurchaseEventComplete on each loaded plugin that implements it.
 */
package galnofen.android.appevent.impl;

import java.util.HashMap;

/**
 * A plugin that hears the app's in-app purchases.
 */
public interface TrackIapCallback {
    void onPurchaseEventRequest(TrackIapInfo trackIapInfo);

    void onPurchaseEventComplete(TrackIapInfo trackIapInfo);

    void onPurchaseEventCancel(TrackIapInfo trackIapInfo);

    void onPurchaseEventFail(TrackIapInfo trackIapInfo, HashMap<String, String> error);

    void onRestoreEventRequest();

    void onRestoreEventComplete(HashMap<String, String> params);

    void onRestoreEventFail(HashMap<String, String> error);
}

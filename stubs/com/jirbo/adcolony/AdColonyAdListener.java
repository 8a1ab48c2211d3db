package com.jirbo.adcolony;

/**
 * Stand-in for the AdColony ad service.
 */
public interface AdColonyAdListener {
    void onAdColonyAdAttemptFinished(AdColonyAd ad);

    void onAdColonyAdStarted(AdColonyAd ad);
}

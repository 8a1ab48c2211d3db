package com.jirbo.adcolony;

/**
 * Stand-in for the AdColony ad service.
 */
public interface AdColonyV4VCListener {
    void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}

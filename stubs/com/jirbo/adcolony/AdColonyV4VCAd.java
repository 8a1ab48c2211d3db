/*
 * Showing claims the shared AdColony.playing slot and posts a delayed finish; finish frees that
 * slot, rewards V4VC listeners unless skipped, then reports to this ad's listener.
 */
package com.jirbo.adcolony;

/**
 * Stand-in for the AdColony ad service: a rewarded video of one zone. An unconfigured zone has no
 * fill; while the app is paused or another video plays, it is not shown.
 */
public class AdColonyV4VCAd extends AdColonyAd {
    private final String zoneId;
    private AdColonyAdListener listener;

    public AdColonyV4VCAd(String zoneId) {
        this.zoneId = zoneId;
    }

    /**
     * This stub ignores the flag and never shows a dialog, unlike AdColony, which can.
     */
    public AdColonyV4VCAd withConfirmationDialog(boolean show) {
        return this;
    }

    public AdColonyV4VCAd withResultsDialog(boolean show) {
        return this;
    }

    public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
        this.listener = listener;
        return this;
    }

    public int getAvailableViews() {
        return AdColony.zones.contains(zoneId) ? 1 : 0;
    }

    public void show() {
        if (!AdColony.zones.contains(zoneId)) {
            noFill = true;
            listener.onAdColonyAdAttemptFinished(this);
        } else if (AdColony.paused || AdColony.playing != null) {
            notShown = true;
            listener.onAdColonyAdAttemptFinished(this);
        } else {
            AdColony.playing = this;
            listener.onAdColonyAdStarted(this);
            AdColony.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (AdColony.playing == AdColonyV4VCAd.this) {
                        finish(false);
                    }
                }
            }, AdColony.VIDEO_MILLIS);
        }
    }

    void finish(boolean skipped) {
        AdColony.playing = null;
        this.skipped = skipped;
        if (!skipped) {
            for (AdColonyV4VCListener v4vcListener : AdColony.v4vcListeners) {
                v4vcListener.onAdColonyV4VCReward(new AdColonyV4VCReward(true, AdColony.REWARD_NAME, AdColony.REWARD_AMOUNT));
            }
        }
        listener.onAdColonyAdAttemptFinished(this);
    }
}

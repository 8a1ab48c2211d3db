package com.jirbo.adcolony;

/**
 * Stand-in for the AdColony ad service: how one ad attempt ended.
 */
public class AdColonyAd {
    boolean noFill;
    boolean notShown;
    boolean skipped;

    public boolean noFill() {
        return noFill;
    }

    public boolean notShown() {
        return notShown;
    }

    public boolean skipped() {
        return skipped;
    }
}

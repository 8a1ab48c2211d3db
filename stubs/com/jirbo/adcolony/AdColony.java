package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the AdColony ad service: no ads are fetched or drawn. A configured zone plays a
 * video of VIDEO_MILLIS on the main looper; a back press skips it when the options say
 * "skippable"; a video played to the end grants the V4VC reward, REWARD_AMOUNT of REWARD_NAME.
 */
public class AdColony {
    public static final long VIDEO_MILLIS = 30000;
    public static final String REWARD_NAME = "credits";
    public static final int REWARD_AMOUNT = 10;

    static final Handler handler = new Handler(Looper.getMainLooper());
    static final List<AdColonyV4VCListener> v4vcListeners = new ArrayList<AdColonyV4VCListener>();
    static List<String> zones = new ArrayList<String>();
    static String options = "";
    static boolean paused;
    static AdColonyV4VCAd playing;

    public static void setCustomID(String customId) {
    }

    /** A new configuration: its zones, and no listeners yet. */
    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        options = clientOptions;
        zones = Arrays.asList(zoneIds);
        v4vcListeners.clear();
        paused = false;
        playing = null;
    }

    public static void addV4VCListener(AdColonyV4VCListener listener) {
        v4vcListeners.add(listener);
    }

    public static String statusForZone(String zoneId) {
        return zones.contains(zoneId) ? "active" : "invalid";
    }

    public static void resume(Activity activity) {
        paused = false;
    }

    public static void pause() {
        paused = true;
    }

    public static void onBackPressed() {
        if (playing != null && Arrays.asList(options.split(",")).contains("skippable")) {
            playing.finish(true);
        }
    }
}

package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError.CBImpressionError;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Chartboost ad service: no ads are fetched or drawn. An ad loads on a later turn
 * of the main looper, and fails to when the device is offline; one ad shows at a time, until a
 * back press closes it; a rewarded video played for VIDEO_MILLIS grants REWARD.
 */
public class Chartboost {
    public static final long VIDEO_MILLIS = 30000;
    public static final int REWARD = 10;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Set<String> interstitials = new HashSet<String>();
    private static final Set<String> rewardedVideos = new HashSet<String>();
    private static Activity activity;
    private static ChartboostDelegate delegate;
    private static CBLogging.Level loggingLevel;
    private static String showing;
    private static boolean showingVideo;

    /** A new session: nothing cached or showing. */
    public static void startWithAppId(Activity startActivity, String appId, String appSignature) {
        activity = startActivity;
        interstitials.clear();
        rewardedVideos.clear();
        showing = null;
    }

    public static void setLoggingLevel(CBLogging.Level level) {
        loggingLevel = level;
    }

    public static CBLogging.Level getLoggingLevel() {
        return loggingLevel;
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    /**
     * These lifecycle calls do nothing in this stub, unlike the Chartboost SDK, which needs them
     * to follow the host activity. Here ads depend only on startWithAppId and the main looper.
     */
    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    /** Closes the ad that is showing, if any. */
    public static boolean onBackPressed() {
        if (showing == null) {
            return false;
        }
        String location = showing;
        showing = null;
        if (showingVideo) {
            delegate.didCloseRewardedVideo(location);
            delegate.didDismissRewardedVideo(location);
        } else {
            delegate.didCloseInterstitial(location);
            delegate.didDismissInterstitial(location);
        }
        return true;
    }

    public static boolean hasInterstitial(String location) {
        return interstitials.contains(location);
    }

    public static boolean hasRewardedVideo(String location) {
        return rewardedVideos.contains(location);
    }

    public static void cacheInterstitial(String location) {
        load(location, false, false);
    }

    public static void cacheRewardedVideo(String location) {
        load(location, true, false);
    }

    public static void showInterstitial(String location) {
        load(location, false, true);
    }

    public static void showRewardedVideo(String location) {
        load(location, true, true);
    }

    private static void load(final String location, final boolean video, final boolean show) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Set<String> cache = video ? rewardedVideos : interstitials;
                if (!cache.contains(location)) {
                    if (!video && !delegate.shouldRequestInterstitial(location)) {
                        return;
                    }
                    NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                    if (network == null || !network.isConnected()) {
                        fail(location, video, CBImpressionError.NETWORK_FAILURE);
                        return;
                    }
                    cache.add(location);
                    if (video) {
                        delegate.didCacheRewardedVideo(location);
                    } else {
                        delegate.didCacheInterstitial(location);
                    }
                }
                if (show) {
                    display(location, video);
                }
            }
        });
    }

    private static void display(final String location, boolean video) {
        if (showing != null) {
            fail(location, video, CBImpressionError.IMPRESSION_ALREADY_VISIBLE);
            return;
        }
        if (!(video ? delegate.shouldDisplayRewardedVideo(location) : delegate.shouldDisplayInterstitial(location))) {
            return;
        }
        (video ? rewardedVideos : interstitials).remove(location);
        showing = location;
        showingVideo = video;
        if (video) {
            // Completion fires on a fixed timer with the fixed REWARD, whereas the Chartboost SDK
            // reports it when the video actually ends, with the reward set for the app.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (location.equals(showing) && showingVideo) {
                        delegate.didCompleteRewardedVideo(location, REWARD);
                    }
                }
            }, VIDEO_MILLIS);
        }
    }

    private static void fail(String location, boolean video, CBImpressionError error) {
        if (video) {
            delegate.didFailToLoadRewardedVideo(location, error);
        } else {
            delegate.didFailToLoadInterstitial(location, error);
        }
    }
}

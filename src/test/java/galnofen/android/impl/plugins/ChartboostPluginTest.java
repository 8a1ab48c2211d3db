/*
 * Exercises the Chartboost plugin against the Chartboost stub, whose ads load and show from work
 * posted to the main looper. For that reason each test calls TestApp.play before checking what
 * followed a request. The checks cover the order of outcomes on the Heard callback, the credit
 * total on the test server, the stub's logging level and the purchases recorded in
 * CBAnalytics.TRACKED.
 */
package galnofen.android.impl.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Tracking.CBAnalytics;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import galnofen.android.appevent.impl.TrackIapInfo;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.TestApp;

@RunWith(RobolectricTestRunner.class)
public class ChartboostPluginTest {
    private final TestApp.Heard callback = new TestApp.Heard();

    /**
     * The envars text is spliced in right after appSecret, so it must be empty or begin with a
     * comma, as the logLevel and trackIap tests pass it. Both main (takeover) and bonus (video)
     * are marked to cache.
     */
    private static String config(String envars) {
        return "{\"chartboost\": {\"envars\": {\"appId\": \"a\", \"appSecret\": \"s\"" + envars + "},"
                + " \"features\": {\"takeover\": {\"main\": {\"cache\": true}}, \"video\": {\"bonus\": {\"cache\": true}}}}}";
    }

    private static GalnofenInternal sdk() {
        return GalnofenInternal.getInstance();
    }

    @Test
    public void interstitialCachedOnStartShowsAndIsDismissedByBack() throws Exception {
        ActivityController<TestApp> app = TestApp.start(config(""));
        TestApp.play(0);
        // Once the posted caching has run, the cached location main is expected to report 1 and an
        // unknown location 0.
        assertEquals(1, sdk().getAvailability("chartboost", "e", null, "main").getAvailability());
        assertEquals(0, sdk().getAvailability("chartboost", "e", null, "other").getAvailability());

        sdk().showTakeover("chartboost", "e", null, "main", callback);
        TestApp.play(0);
        // The press is expected to be consumed, so the activity keeps running and the interstitial
        // is heard dismissed with completed=false.
        app.get().onBackPressed();
        assertFalse(app.get().isFinishing());
        assertEquals(Arrays.asList("load e", "dismiss e completed=false"), callback.heard);
    }

    @Test
    public void rewardedVideoWatchedToTheEndGrantsCredits() throws Exception {
        ActivityController<TestApp> app = TestApp.start(config(""));
        int credits = TestApp.server.getCredits();
        sdk().showTakeover("chartboost", "v", "video", "bonus", callback);
        // Playing VIDEO_MILLIS lets the stub's delayed completion fire while the video still
        // shows. The back press then closes it, which is expected to give completed=true and a
        // grant of Chartboost.REWARD credits.
        TestApp.play(Chartboost.VIDEO_MILLIS);
        app.get().onBackPressed();
        TestApp.await(() -> TestApp.server.getCredits() == credits + Chartboost.REWARD);
        assertEquals(Arrays.asList("load v", "dismiss v completed=true"), callback.heard);
    }

    @Test
    public void adsTheAppShowsWithNoPendingRequestAreDisplayed() throws Exception {
        TestApp.start(config(""));
        // Ads are shown straight through the stub with no takeover pending in the plugin. Each
        // onBackPressed returning true shows an ad was really on screen.
        Chartboost.showInterstitial("main");
        TestApp.play(0);
        assertTrue(Chartboost.onBackPressed());
        Chartboost.showRewardedVideo("bonus");
        TestApp.play(Chartboost.VIDEO_MILLIS);
        assertTrue(Chartboost.onBackPressed());
    }

    @Test
    public void pendingDeclinedEmptyOfflineAndUnsupportedRequestsFail() throws Exception {
        TestApp.start(config(""));
        // a waits on the looper, so b for the same location is expected to fail at once. c has an
        // empty location for a video, and d asks for banner, which the config lacks.
        sdk().showTakeover("chartboost", "a", null, "main", callback);
        sdk().showTakeover("chartboost", "b", null, "main", callback);
        sdk().showTakeover("chartboost", "c", "video", "", callback);
        sdk().showTakeover("chartboost", "d", "banner", "main", callback);
        // decline is set before the looper runs, so it applies to a's show, which the test expects
        // as a failure with kept=false.
        callback.decline = true;
        TestApp.play(0);
        ConnectivityManager connectivity = (ConnectivityManager) sdk().getGalnofenContext().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // e asks for bonus2, which is not cached. The network is dropped before the posted load
        // runs, so the stub's connectivity check answers NETWORK_FAILURE.
        sdk().showTakeover("chartboost", "e", "video", "bonus2", callback);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        TestApp.play(0);

        assertEquals(Arrays.asList("fail b TakeoverException Chartboost : Already loading an interstitial kept=true",
                "fail c TakeoverException Chartboost : locationID not provided for video kept=true",
                "fail d TakeoverException chartboost is not available for banner kept=true",
                "load a", "fail a TakeoverShowNotCalledException Chartboost kept=false",
                "fail e TakeoverException NETWORK_FAILURE kept=true"), callback.heard);
        // After a's show was declined, main is expected to report 0.
        assertEquals(0, sdk().getAvailability("chartboost", "f", null, "main").getAvailability());
    }

    @Test
    public void logLevelMapsToChartboostLevels() throws Exception {
        // Each pair maps a logLevel envar to the CBLogging.Level the stub should receive; the app
        // is restarted for each level.
        String[][] levels = { { "Trace", "ALL" }, { "Info", "INTEGRATION" }, { "Warning", "NONE" } };
        for (String[] level : levels) {
            TestApp.start(config(", \"logLevel\": \"" + level[0] + "\""));
            assertEquals(CBLogging.Level.valueOf(level[1]), Chartboost.getLoggingLevel());
        }
    }

    @Test
    public void completedPurchasesAreTrackedWhenTrackIapIsOn() throws Exception {
        TestApp.start(config(", \"trackIap\": true"));
        // TRACKED is a static list on CBAnalytics, so it is cleared here so that only the
        // purchases below count.
        CBAnalytics.TRACKED.clear();
        sdk().trackPurchase(new TrackIapInfo("google", "gem", "Gems", "100 gems", 0.99, "USD", "{\"signedData\": \"d\", \"signature\": \"s\"}"));
        sdk().trackPurchase(new TrackIapInfo("amazon-appstore", "gem", "Gems", "100 gems", 1.5, "EUR", "{\"userId\": \"u\", \"receiptId\": \"r\"}"));
        // Only the first two purchases are expected to be tracked; the ZZZ one has a null receipt
        // and the last an empty receipt. The store amazon-appstore is expected as amazon, each
        // price as its decimal string, and the receipt fields last.
        sdk().trackPurchase(new TrackIapInfo("google", "gem", "Gems", "100 gems", 1, "ZZZ", null));
        sdk().trackPurchase(new TrackIapInfo("google", "gem", "Gems", "100 gems", 1, "USD", "{}"));
        assertEquals(Arrays.asList(Arrays.asList("google", "Gems", "100 gems", "0.99", "USD", "gem", "d", "s"),
                Arrays.asList("amazon", "Gems", "100 gems", "1.5", "EUR", "gem", "u", "r")), CBAnalytics.TRACKED);

        // A restart without trackIap is expected to add nothing, leaving two entries.
        TestApp.start(config(""));
        sdk().trackPurchase(new TrackIapInfo("google", "gem", "Gems", "100 gems", 0.99, "USD", null));
        assertEquals(2, CBAnalytics.TRACKED.size());
    }
}

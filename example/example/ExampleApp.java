/*
 * Runs the SDK end to end under Robolectric. The activity is both the configuration and the
 * takeover callback, and it starts the SDK in onCreate, so setupActivity must come before any SDK
 * call. The test then queries availability, shows a takeover whose outcome the callback methods
 * print, waits for credits from the local API server, reports a purchase and stops the server.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.chartboost.sdk.Tracking.CBAnalytics;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;
import galnofen.android.appevent.impl.TrackIapInfo;
import galnofen.android.core.configuration.Configuration;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.api.Api;
import galnofen.android.takeover.TakeoverCallback;
import galnofen.android.takeover.TakeoverEvent;
import galnofen.android.takeover.TakeoverException;
import galnofen.android.takeover.TakeoverResponse;

/**
 * The SDK in an app, under Robolectric: `mvn -B -q test -Pexample`. The activity starts the SDK
 * against the API stand-in, plays an AdColony video to the end and reports a purchase.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {
    /**
     * Passed to start as both the Activity and the Configuration, and to showTakeover as the
     * callback, so one object serves all three roles.
     */
    public static class ExampleActivity extends Activity implements Configuration, TakeoverCallback {
        public String getApiKey() {
            return "example-key";
        }

        public String getExtraApiParams() {
            return "{}";
        }

        public String getBundleConfiguration() {
            // Two plugin sections, adcolony and chartboost; any other built-in plugin loads only
            // if its class is a system plugin.
            return "{\"adcolony\": {\"envars\": {\"appId\": \"app1\", \"useClientSideCallbacks\": true},"
                    + " \"features\": {\"video\": {\"zone1\": {\"cache\": true}}}},"
                    + " \"chartboost\": {\"envars\": {\"appId\": \"a\", \"appSecret\": \"s\", \"trackIap\": true}}}";
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            try {
                // start declares JSONException; rethrowing it unchecked makes a malformed
                // configuration fail activity setup, and so the test, at once.
                GalnofenInternal.getInstance().start(this, this);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void onBackPressed() {
            // The platform default runs only when no plugin consumed the press.
            if (!GalnofenInternal.getInstance().onBackPressed()) {
                super.onBackPressed();
            }
        }

        public void onLoadTakeover(TakeoverEvent event, TakeoverResponse response) {
            System.out.println("onLoadTakeover " + event.getEvent());
        }

        public void onFailTakeover(TakeoverEvent event, TakeoverException exception) {
            System.out.println("onFailTakeover " + event.getEvent() + ": " + exception.getMessage());
        }

        public void onDismissTakeover(TakeoverEvent event) {
            System.out.println("onDismissTakeover " + event.getEvent() + ", completed: " + event.isCompleted());
        }
    }

    @Test
    public void run() throws Exception {
        ExampleActivity activity = Robolectric.setupActivity(ExampleActivity.class);
        // Listens on the port of the first default API URL, the one that an ApiRequest's first
        // prepare picks.
        ApiServer server = new ApiServer(Api.getDefaultUrls().get(0).getPort());
        GalnofenInternal sdk = GalnofenInternal.getInstance();

        System.out.println("availability: " + sdk.getAvailability("adcolony", "level_end", null, "zone1").getAvailability());
        sdk.showTakeover("adcolony", "level_end", null, "zone1", activity);
        // Advances the paused main looper by 30 seconds of simulated time, so that work posted to
        // the main thread, including delayed posts, runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // API calls run on ApiManager's worker thread, outside the looper clock, so this polls in
        // real time: at most 100 waits of 20 ms, about 2 seconds, ending early once credits
        // appear.
        for (int i = 0; i < 100 && server.getCredits() == 0; i++) {
            Thread.sleep(20);
        }
        System.out.println("credits granted by the API stand-in: " + server.getCredits());

        sdk.trackPurchase(new TrackIapInfo("google", "gems100", "100 gems", "A bag of gems", 0.99, "USD",
                "{\"signedData\": \"data\", \"signature\": \"sig\"}"));
        System.out.println("purchases tracked by Chartboost: " + CBAnalytics.TRACKED);
        server.stop();
    }
}

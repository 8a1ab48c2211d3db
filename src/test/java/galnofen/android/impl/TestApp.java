/*
 * Test host activity. Each create swaps in a new GalnofenInternal and then builds the activity,
 * whose onCreate starts the SDK with the configuration set just before. The ApiServer is made
 * once, on the port of the first default API URL, and is shared by later tests. await and play
 * drive the main looper so that posted work runs. Heard records takeover callbacks as strings that
 * tests compare.
 */
package galnofen.android.impl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import apiserver.ApiServer;
import galnofen.android.core.configuration.Configuration;
import galnofen.android.impl.api.Api;
import galnofen.android.takeover.TakeoverCallback;
import galnofen.android.takeover.TakeoverEvent;
import galnofen.android.takeover.TakeoverException;
import galnofen.android.takeover.TakeoverResponse;

/**
 * The app's part in the tests: an activity that starts a fresh SDK in its onCreate, and the API
 * stand-in on the port the manifest names.
 */
public class TestApp extends Activity {
    /**
     * Shared across tests once made, which is why tests read the credit count before their own
     * calls.
     */
    public static ApiServer server;
    /**
     * Read by onCreate, so create must set it before the activity is built.
     */
    private static Configuration configuration;

    public static Configuration config(final String apiKey, final String bundle) {
        return new Configuration() {
            public String getExtraApiParams() {
                // Every API call made under this config carries via.name "test".
                return "{\"via\": {\"name\": \"test\"}}";
            }

            public String getApiKey() {
                return apiKey;
            }

            public String getBundleConfiguration() {
                return bundle;
            }
        };
    }

    /** Creates the activity, which starts the SDK; start and resume are left to the caller. */
    public static ActivityController<TestApp> create(Configuration configuration) throws Exception {
        TestApp.configuration = configuration;
        // A new instance, so no plugin or state from an earlier test carries into this one.
        GalnofenInternal.instance = new GalnofenInternal();
        ActivityController<TestApp> controller = Robolectric.buildActivity(TestApp.class).create();
        // Only the first create makes the server; later ones reuse it.
        if (server == null) {
            server = new ApiServer(Api.getDefaultUrls().get(0).getPort());
        }
        return controller;
    }

    public static ActivityController<TestApp> start(String bundle) throws Exception {
        // Returns the activity already started and resumed.
        return create(config("test-key", bundle)).start().resume();
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of 10 ms, about five seconds. Each round idles the main looper so that
        // posted callbacks run.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more, so a condition that never holds fails with "timed out".
        assertTrue("timed out", condition.call());
    }

    /** Runs the main looper for the given time, as a video plays. */
    public static void play(long millis) {
        // idleFor advances the looper's clock, so posts delayed within the span run without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A takeover callback that writes down what it hears; decline turns the built-in view off. */
    public static class Heard implements TakeoverCallback {
        public final List<String> heard = new ArrayList<String>();
        public boolean decline;

        public void onLoadTakeover(TakeoverEvent event, TakeoverResponse response) {
            heard.add("load " + event.getEvent());
            // With decline set, showBuiltInView becomes false, which WebViewHandler reports as a
            // TakeoverShowNotCalledException.
            response.setShowBuiltInView(!decline);
        }

        public void onFailTakeover(TakeoverEvent event, TakeoverException e) {
            // kept=true shows the exception was added to the event before this callback ran.
            heard.add("fail " + event.getEvent() + " " + e.getClass().getSimpleName() + " " + e.getMessage()
                    + " kept=" + event.getExceptions().contains(e));
        }

        public void onDismissTakeover(TakeoverEvent event) {
            heard.add("dismiss " + event.getEvent() + " completed=" + event.isCompleted());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            GalnofenInternal.getInstance().start(this, configuration);
        } catch (Exception e) {
            // A start failure breaks the activity's creation, so the test fails inside create.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onBackPressed() {
        // The activity handles the press itself, and so finishes, only when the SDK reports it
        // unconsumed.
        if (!GalnofenInternal.getInstance().onBackPressed()) {
            super.onBackPressed();
        }
    }
}

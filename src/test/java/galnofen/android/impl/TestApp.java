package galnofen.android.impl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import apiserver.ApiServer;
import galnofen.android.core.configuration.Configuration;
import galnofen.android.impl.api.Api;

/**
 * The app's part in the tests: an activity that starts a fresh SDK in its onCreate, and the API
 * stand-in on the port the manifest names.
 */
public class TestApp extends Activity {
    public static ApiServer server;
    private static Configuration configuration;

    public static Configuration config(final String apiKey, final String bundle) {
        return new Configuration() {
            public String getExtraApiParams() {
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
        GalnofenInternal.instance = new GalnofenInternal();
        ActivityController<TestApp> controller = Robolectric.buildActivity(TestApp.class).create();
        if (server == null) {
            server = new ApiServer(Api.getDefaultUrls().get(0).getPort());
        }
        return controller;
    }

    public static ActivityController<TestApp> start(String bundle) throws Exception {
        return create(config("test-key", bundle)).start().resume();
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.call());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            GalnofenInternal.getInstance().start(this, configuration);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onBackPressed() {
        if (!GalnofenInternal.getInstance().onBackPressed()) {
            super.onBackPressed();
        }
    }
}

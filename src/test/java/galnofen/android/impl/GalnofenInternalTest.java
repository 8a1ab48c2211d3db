/*
 * Checks, under Robolectric, how the SDK picks plugins from a bundle configuration and passes the
 * activity lifecycle and back presses to them. Each test starts a fresh SDK through TestApp and
 * looks plugins up by name.
 */
package galnofen.android.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import galnofen.android.impl.plugins.RecordingPlugin;

@RunWith(RobolectricTestRunner.class)
public class GalnofenInternalTest {
    private static GalnofenInternal sdk() {
        return GalnofenInternal.getInstance();
    }

    @Test
    public void startLoadsSystemAndConfiguredPluginsAndLeavesOutTheOnesThatCannotLoad() throws Exception {
        // The bundle mixes entries the test expects to be left out with webview, which has its own
        // envars and features, and the recording plugin.
        TestApp.start("{\"adcolony\": {\"envars\": {\"appId\": \"\"}}, \"missinglib\": {}, \"newos\": {}, \"nosuch\": {},"
                + " \"webview\": {\"envars\": {\"method\": \"getPage\"}, \"features\": {\"page\": {\"a\": 1}}}, \"recording\": {}}");

        // customersupport is not in the bundle yet still loads, with its default "method" envar.
        assertEquals("getUserFeedbackPage", sdk().getPlugin("customersupport").getEnvars().getString("method"));
        assertEquals("getPage", sdk().getPlugin("webview").getEnvars().getString("method"));
        // Feature params come straight from the configured "features" object.
        assertEquals(1, sdk().getPlugin("webview").getFeatureParams("page").getInt("a"));
        assertTrue(sdk().getPlugin("webview").isEnabled());
        assertNotNull(sdk().getPlugin("recording"));
        // chartboost is not configured at all; it and every left-out bundle entry must be absent.
        for (String leftOut : new String[] { "chartboost", "adcolony", "missinglib", "newos", "nosuch" }) {
            assertNull(leftOut, sdk().getPlugin(leftOut));
        }
    }

    @Test
    public void lifecycleReachesPluginsAndALatePluginIsCaughtUp() throws Exception {
        ActivityController<TestApp> app = TestApp.create(TestApp.config("test-key", "{\"recording\": {}}"));
        // Only create has run so far, because create leaves start and resume to the caller.
        assertEquals(Arrays.asList("create"), RecordingPlugin.calls);

        app.start().resume().pause();
        app.get().onBackPressed();
        assertEquals(Arrays.asList("create", "start", "resume", "pause", "back"), RecordingPlugin.calls);
        // The activity is not finishing, so a plugin consumed the back press and TestApp did not
        // pass it on.
        assertFalse(app.get().isFinishing());
        assertEquals(app.get(), sdk().getActivityLifecycleHandler().getCurrentActivity());
    }

    @Test
    public void backPressNoPluginConsumesReachesTheApp() throws Exception {
        ActivityController<TestApp> app = TestApp.start("{}");
        app.get().onBackPressed();
        // With no plugin consuming the press, TestApp falls back to the activity's own handling,
        // which finishes it.
        assertTrue(app.get().isFinishing());
    }
}

/*
 * Drives the AdColony plugin through the SDK's takeover calls on the TestApp harness. It checks
 * the strings the shared Heard callback records, in order, and the credit total kept by the test
 * API server.
 */
package galnofen.android.impl.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.jirbo.adcolony.AdColony;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.TestApp;

@RunWith(RobolectricTestRunner.class)
public class AdcolonyPluginTest {
    /**
     * Video is the only feature declared, so a request for any other feature should fail. Zone z1
     * is marked to cache, while z2 is declared with no options.
     */
    private static final String CONFIG = "{\"adcolony\": {\"envars\": {\"appId\": \"app1\", \"skippable\": true,"
            + " \"useClientSideCallbacks\": true}, \"features\": {\"video\": {\"z1\": {\"cache\": true}, \"z2\": {}}}}}";

    private final TestApp.Heard callback = new TestApp.Heard();

    private static GalnofenInternal sdk() {
        return GalnofenInternal.getInstance();
    }

    @Test
    public void videoPlayedToTheEndCompletesAndGrantsCredits() throws Exception {
        TestApp.start(CONFIG);
        // Credits are read before the show so the wait compares against the starting total. The
        // grant is polled with await rather than asserted once.
        int credits = TestApp.server.getCredits();
        // The test expects the cached zone z1 to report availability 1, while the test below
        // expects z2 to report 0.
        assertEquals(1, sdk().getAvailability("adcolony", "level", null, "z1").getAvailability());

        sdk().showTakeover("adcolony", "level", null, "z1", callback);
        // Playing for AdColony.VIDEO_MILLIS lets the video run to its end, which the test expects
        // to dismiss with completed=true and grant AdColony.REWARD_AMOUNT credits.
        TestApp.play(AdColony.VIDEO_MILLIS);
        TestApp.await(() -> TestApp.server.getCredits() == credits + AdColony.REWARD_AMOUNT);
        assertEquals(Arrays.asList("load level", "dismiss level completed=true"), callback.heard);
    }

    @Test
    public void skippedNoFillNotShownAndUnsupportedOutcomesReachTheCallback() throws Exception {
        ActivityController<TestApp> app = TestApp.start(CONFIG);
        assertEquals(0, sdk().getAvailability("adcolony", "a", null, "z2").getAvailability());

        // Each request probes one outcome: a back press on a shown video, which must not finish
        // the activity; z2 with no fill; a null zone; the undeclared takeover feature; a declining
        // callback; and a paused app.
        sdk().showTakeover("adcolony", "a", "video", "z1", callback);
        app.get().onBackPressed();
        assertFalse(app.get().isFinishing());
        sdk().showTakeover("adcolony", "b", null, "z2", callback);
        sdk().showTakeover("adcolony", "c", null, null, callback);
        sdk().showTakeover("adcolony", "d", "takeover", "z1", callback);
        // Resetting decline right after means only e is declined.
        callback.decline = true;
        sdk().showTakeover("adcolony", "e", null, "z1", callback);
        callback.decline = false;
        app.pause();
        sdk().showTakeover("adcolony", "f", null, "z1", callback);

        // The test expects d to be the only request that fails without a load entry before it.
        assertEquals(Arrays.asList("load a", "dismiss a completed=false",
                "load b", "fail b TakeoverException AdColony ad has no fill kept=true",
                "load c", "fail c TakeoverException No event c kept=true",
                "fail d TakeoverException adcolony is not available for takeover kept=true",
                "load e", "fail e TakeoverShowNotCalledException AdColony kept=true",
                "load f", "fail f TakeoverException AdColony ad was not shown kept=true"), callback.heard);
    }
}

/*
 * Opens web page takeovers through the customersupport and webview plugins and inspects, with
 * Robolectric shadows, what each one shows. That covers the dialog, the URL its WebView loaded,
 * its scroll bar and its JavaScript bridge. The test API server builds page URLs from the
 * takeoverId in the request, so tests match pages to requests by that id. The Heard callback
 * records load, dismiss and fail outcomes in order.
 */
package galnofen.android.impl.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.TestApp;
import galnofen.android.impl.plugins.webview.WebViewHandler;

@RunWith(RobolectricTestRunner.class)
public class WebviewPluginTest {
    private final TestApp.Heard callback = new TestApp.Heard();

    private static GalnofenInternal sdk() {
        return GalnofenInternal.getInstance();
    }

    /**
     * Takes the first child of the dialog's content view as the page; the cast fails if anything
     * else comes first.
     */
    private static WebView webView(Dialog dialog) {
        return (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * The count is taken first so the wait ends on the first new entry, whether load or fail, not
     * on entries from earlier requests.
     */
    private void open(String plugin, String event) throws Exception {
        int heard = callback.heard.size();
        sdk().showTakeover(plugin, event, null, null, callback);
        TestApp.await(() -> callback.heard.size() > heard);
    }

    @Test
    public void customerSupportPageShowsAndIsDismissedFromThePageAndByBack() throws Exception {
        TestApp.start("{}");
        open("customersupport", "help");
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView page = webView(dialog);
        // The last call the server received is taken as this page's request; its takeoverId is the
        // one the server put into the page URL.
        String takeoverId = TestApp.server.getCalls().get(TestApp.server.getCalls().size() - 1).getJSONObject("params").getString("takeoverId");
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/userfeedback?takeoverId=" + takeoverId));
        assertTrue(page.isVerticalScrollBarEnabled());

        // The bridge is looked up under galnofen, the same name the server's page uses in its
        // button handlers.
        WebViewHandler.MethodBridge bridge = (WebViewHandler.MethodBridge) shadowOf(page).getJavascriptInterface("galnofen");
        // Does what the page's Still button does; the scroll bar change is seen only after the
        // main looper runs.
        bridge.invoke("setStyle", "{\"scrollable\": false}");
        TestApp.play(0);
        assertFalse(page.isVerticalScrollBarEnabled());
        bridge.invoke("dismiss", "{}");
        TestApp.play(0);
        assertFalse(dialog.isShowing());

        // A second takeover checks that back on the dialog also dismisses, with completed=false.
        open("customersupport", "again");
        ShadowDialog.getLatestDialog().onBackPressed();
        TestApp.play(0);
        assertEquals(Arrays.asList("load help", "dismiss help completed=false", "load again", "dismiss again completed=false"), callback.heard);
    }

    @Test
    public void twoTakeoversAtOnceEachGetTheirOwnPage() throws Exception {
        TestApp.start("{}");
        // Both are requested before either has loaded, so different URLs show that each request
        // got its own takeoverId and page.
        sdk().showTakeover("customersupport", "a", null, null, callback);
        sdk().showTakeover("customersupport", "b", null, null, callback);
        TestApp.await(() -> callback.heard.size() == 2);
        assertTrue(callback.heard.containsAll(Arrays.asList("load a", "load b")));
        assertNotEquals(shadowOf(webView(ShadowDialog.getShownDialogs().get(0))).getLastLoadedUrl(),
                shadowOf(webView(ShadowDialog.getShownDialogs().get(1))).getLastLoadedUrl());
    }

    @Test
    public void plainWebviewUsesItsOwnMethodWithoutTheCustomerSupportDefaults() throws Exception {
        // The webview plugin names its API method in envars. The test expects the same server page
        // but without the scroll bar and galnofen bridge that customersupport adds.
        TestApp.start("{\"webview\": {\"envars\": {\"method\": \"getUserFeedbackPage\"}}}");
        open("webview", "page");
        WebView page = webView(ShadowDialog.getLatestDialog());
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/userfeedback?takeoverId="));
        assertFalse(page.isVerticalScrollBarEnabled());
        assertNull(shadowOf(page).getJavascriptInterface("galnofen"));
    }

    @Test
    public void noMethodThrowsBeforeAnythingIsCalled() throws Exception {
        // Without a method, showTakeover itself must throw IllegalArgumentException. Playing 100
        // ms and comparing the call count then checks that no request reached the server.
        TestApp.start("{\"webview\": {}}");
        int calls = TestApp.server.getCalls().size();
        try {
            sdk().showTakeover("webview", "page", null, null, callback);
            throw new AssertionError("no exception");
        } catch (IllegalArgumentException expected) {
            TestApp.play(100);
            assertEquals(calls, TestApp.server.getCalls().size());
        }
    }

    @Test
    public void failingAnswerDeclinedViewAndMissingFeatureFail() throws Exception {
        // The test server does not know getNoPage and answers it with an error payload, which a's
        // failure message carries.
        TestApp.start("{\"webview\": {\"envars\": {\"method\": \"getNoPage\"}}}");
        open("webview", "a");
        // From here on the callback declines, so b loads but is never shown, and no dialog is
        // expected at the end.
        callback.decline = true;
        open("customersupport", "b");
        // video is not a customersupport feature, so c fails without a load entry.
        sdk().showTakeover("customersupport", "c", "video", null, callback);
        assertEquals(Arrays.asList("fail a TakeoverException getNoPage failed: [galnofen.android.GalnofenException:"
                + " galnofen.android.impl.ApiException: Api Failed. System error.] kept=true",
                "load b", "fail b TakeoverShowNotCalledException Webview kept=true",
                "fail c TakeoverException customersupport is not available for video kept=true"), callback.heard);
        assertNull(ShadowDialog.getLatestDialog());
    }
}

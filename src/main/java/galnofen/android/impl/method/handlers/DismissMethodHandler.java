/*
 * Handles the page's "dismiss" call by closing the takeover's dialog. Its dismiss listener then
 * reports the dismissal to the app's callback.
 */
package galnofen.android.impl.method.handlers;

import org.json.JSONObject;

import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.method.MethodHandler;
import galnofen.android.impl.plugins.webview.WebViewHandler;

/**
 * dismiss(): closes the takeover's page.
 */
public class DismissMethodHandler extends MethodHandler {
    public DismissMethodHandler(GalnofenInternal galnofenServices) {
        super(galnofenServices, "dismiss");
    }

    @Override
    public void handle(WebViewHandler takeover, JSONObject params) {
        takeover.dismiss();
    }
}

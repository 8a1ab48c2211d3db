/*
 * Handles the page's "setStyle" call by updating the takeover's style object and reapplying it to
 * the web view.
 */
package galnofen.android.impl.method.handlers;

import org.json.JSONObject;

import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.method.MethodHandler;
import galnofen.android.impl.plugins.webview.WebViewHandler;
import galnofen.android.impl.ui.GalnofenWebViewConfiguration.GalnofenViewStyle;

/**
 * setStyle({"scrollable": true|false}): changes the style of the takeover's view; what the params
 * leave out stays.
 */
public class SetStyleMethodHandler extends MethodHandler {
    public SetStyleMethodHandler(GalnofenInternal galnofenServices) {
        super(galnofenServices, "setStyle");
    }

    @Override
    public void handle(WebViewHandler takeover, JSONObject params) {
        GalnofenViewStyle style = takeover.getConfiguration().getGalnofenViewStyle();
        // optBoolean falls back to the current value, so {} leaves scrollable as it is and
        // {"scrollable": false} turns it off.
        style.setScrollable(params.optBoolean("scrollable", style.isScrollable()));
        // This refreshes the scroll bars; the touch listener already reads the style on each
        // event.
        takeover.applyStyle();
    }
}

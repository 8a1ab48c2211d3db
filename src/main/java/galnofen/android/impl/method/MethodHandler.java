package galnofen.android.impl.method;

import org.json.JSONObject;

import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.plugins.webview.WebViewHandler;

/**
 * A method that a takeover's page can call by name.
 */
public abstract class MethodHandler {
    protected final GalnofenInternal galnofenServices;
    private final String method;

    protected MethodHandler(GalnofenInternal galnofenServices, String method) {
        this.galnofenServices = galnofenServices;
        this.method = method;
    }

    public String getMethod() {
        return method;
    }

    /** Runs on the main thread for the page of the given takeover. */
    public abstract void handle(WebViewHandler takeover, JSONObject params);
}

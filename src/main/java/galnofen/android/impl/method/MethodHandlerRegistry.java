/*
 * Keeps method handlers by method name and runs the one a page call names, after parsing its
 * params into a JSON object. Handlers are registered up front and looked up on each call.
 */
package galnofen.android.impl.method;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import galnofen.android.impl.plugins.webview.WebViewHandler;
import galnofen.android.impl.util.Logger;

public class MethodHandlerRegistry {
    private static Logger log = new Logger(MethodHandlerRegistry.class);

    /**
     * ConcurrentHashMap lets registration and lookups happen from different threads without a
     * lock.
     */
    private final Map<String, MethodHandler> methodHandlers = new ConcurrentHashMap<String, MethodHandler>();

    public void registerMethodHandler(MethodHandler methodHandler) {
        // The key is the handler's own method name, so a second handler for the same name replaces
        // the first.
        methodHandlers.put(methodHandler.getMethod(), methodHandler);
    }

    /** A call of an unknown method, or with params that are not a JSON object, is logged and ignored. */
    public void invoke(String method, WebViewHandler takeover, String params) {
        MethodHandler methodHandler = methodHandlers.get(method);
        if (methodHandler == null) {
            log.w("No method handler for %s", method);
            return;
        }
        try {
            // Null or empty params become "{}", so a handler always gets an object, never null.
            methodHandler.handle(takeover, new JSONObject((params == null || params.isEmpty()) ? "{}" : params));
        } catch (JSONException e) {
            log.w("Bad params for " + method, e);
        }
    }
}

/*
 * Turns a method name and params into an Api task, numbered with a fresh id and carrying the
 * shared common params, the default URLs and a main-looper Handler, and queues it on a single
 * worker thread. Listeners passed to execute come first, then the handler registered for that
 * method, if any. execute returns the Api at once, before it runs.
 */
package galnofen.android.impl.api;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import galnofen.android.impl.GalnofenContext;
import galnofen.android.impl.task.Task;
import galnofen.android.impl.util.Logger;

/**
 * Runs API calls one at a time off the main thread; their listeners, and the API handler
 * registered for the method, are called back on the main thread.
 */
public class ApiManager {
    private static Logger log = new Logger(ApiManager.class);

    private final GalnofenContext galnofenContext;
    private final JSONObject commonParams;
    private final Map<String, ApiHandler> apiHandlers = new ConcurrentHashMap<String, ApiHandler>();
    /**
     * One thread, so calls run one at a time in the order execute queued them.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AtomicInteger lastId = new AtomicInteger();

    public ApiManager(GalnofenContext galnofenContext, JSONObject commonParams) {
        this.galnofenContext = galnofenContext;
        this.commonParams = commonParams;
    }

    /** A later handler for the same method replaces the earlier one. */
    public void registerApiHandler(ApiHandler apiHandler) {
        apiHandlers.put(apiHandler.getApiMethod(), apiHandler);
    }

    public Api execute(String method, JSONObject params, ApiListener... listeners) {
        // Ids count up from 1 for each manager: the first call is "1", the next "2".
        ApiPayload payload = new ApiPayload(String.valueOf(lastId.incrementAndGet()), method, params);
        Api api = new Api(galnofenContext)
                .setApiRequest(new ApiRequest(payload, commonParams, Api.getDefaultUrls()))
                .withListeners(listeners);
        // Looked up at execute time, so a handler registered later does not reach calls already
        // queued.
        if (apiHandlers.containsKey(method)) {
            api.addListener(apiHandlers.get(method));
        }
        api.setHandler(handler);
        run(api);
        return api;
    }

    private void run(final Task task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                log.v("Running %s", task.getName());
                task.execute();
            }
        });
    }
}

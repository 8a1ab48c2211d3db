/*
 * Holds the process-wide SDK: start builds the context, the ApiManager with the common API params,
 * the lifecycle handler and the plugins, and the getters hand these services to the plugins.
 * Plugins are found by name through reflection and kept in a map by name; showTakeover,
 * getAvailability and trackPurchase reach them through their interfaces. Every field but the
 * callback center and the method registry is set by start, so before it runs the getters return
 * null.
 */
package galnofen.android.impl;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Build;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import galnofen.android.appevent.impl.TrackIapCallback;
import galnofen.android.appevent.impl.TrackIapInfo;
import galnofen.android.core.configuration.Configuration;
import galnofen.android.impl.api.ApiManager;
import galnofen.android.impl.method.MethodHandlerRegistry;
import galnofen.android.impl.plugin.BasePlugin;
import galnofen.android.impl.plugin.anotations.Plugin;
import galnofen.android.impl.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.impl.plugin.interfaces.SystemPlugin;
import galnofen.android.impl.util.Logger;
import galnofen.android.impl.vars.AgentModvarsProducer;
import galnofen.android.impl.vars.ModvarsProducer;
import galnofen.android.takeover.TakeoverAvailability;
import galnofen.android.takeover.TakeoverCallback;
import galnofen.android.takeover.TakeoverException;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;

/**
 * The SDK itself: the app starts it once, and it holds the services that the plugins use.
 */
public class GalnofenInternal {
    private static Logger log = new Logger(GalnofenInternal.class);

    /** The plugins that ship with the SDK; "name" is the class galnofen.android.impl.plugins.NamePlugin. */
    private static final String[] BUILT_IN_PLUGINS = { "adcolony", "chartboost", "customersupport", "webview" };

    static GalnofenInternal instance = new GalnofenInternal();

    private final Map<String, BasePlugin> plugins = new ConcurrentHashMap<String, BasePlugin>();
    private GalnofenContext galnofenContext;
    private ApiManager apiManager;
    private ActivityLifecycleHandler activityLifecycleHandler;
    /** One for the process, as the plugins register their method handlers once per class. */
    private static final MethodHandlerRegistry methodHandlerRegistry = new MethodHandlerRegistry();
    private final CallbackCenter callbackCenter = new CallbackCenter();
    private DownloadManager downloadManager;

    public static GalnofenInternal getInstance() {
        return instance;
    }

    /**
     * Starts the SDK from the activity's onCreate, after super.onCreate. Later calls are ignored.
     * The system plugins and the configured ones are loaded; one that cannot load is left out.
     */
    public synchronized void start(Activity activity, Configuration configuration) throws JSONException {
        // A set context marks a started SDK; synchronized keeps two racing calls from both
        // starting it.
        if (galnofenContext != null) {
            log.w("Already started");
            return;
        }
        galnofenContext = new GalnofenContext(activity);
        JSONObject apiParams = new JSONObject(configuration.getExtraApiParams());
        // Set after the extra params are parsed, so an extra key named apiKey or modvars is
        // replaced.
        apiParams.put("apiKey", configuration.getApiKey());
        apiParams.put("modvars", ModvarsProducer.produceAll(new AgentModvarsProducer()));
        apiManager = new ApiManager(galnofenContext, apiParams);
        downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Created and registered before any plugin loads, as loadPlugin adds lifecycle plugins to
        // it.
        activityLifecycleHandler = new ActivityLifecycleHandler(activity);
        activity.getApplication().registerActivityLifecycleCallbacks(activityLifecycleHandler);

        JSONObject bundle = new JSONObject(configuration.getBundleConfiguration());
        // Built-in names come first, then configured ones in the order the JSON yields them; the
        // set drops duplicates, so a configured built-in loads once, in its built-in place.
        Set<String> names = new LinkedHashSet<String>();
        for (String name : BUILT_IN_PLUGINS) {
            names.add(name);
        }
        for (Iterator<String> keys = bundle.keys(); keys.hasNext();) {
            names.add(keys.next());
        }
        for (String name : names) {
            try {
                // optJSONObject gives null for a missing or non-object entry; any exception, from
                // a missing class to a failed init, leaves out only that plugin.
                loadPlugin(name, bundle.optJSONObject(name));
            } catch (Exception e) {
                log.w("Plugin " + name + " is left out", e);
            }
        }
    }

    private void loadPlugin(String name, JSONObject configuration) throws Exception {
        // For example, chartboost becomes galnofen.android.impl.plugins.ChartboostPlugin; an empty
        // name throws here and is caught by the caller.
        Class<?> type = Class.forName("galnofen.android.impl.plugins." + Character.toUpperCase(name.charAt(0)) + name.substring(1) + "Plugin");
        // An unconfigured plugin that is not a system plugin is skipped quietly, with no log.
        if (configuration == null && !SystemPlugin.class.isAssignableFrom(type)) {
            return;
        }
        Plugin annotation = type.getAnnotation(Plugin.class);
        // Class.forName throws for an absent required class, so the plugin is left out before it
        // is made.
        for (String required : annotation.ensureExist()) {
            Class.forName(required);
        }
        if (annotation.minimumOSVersion() > Build.VERSION.SDK_INT) {
            throw new UnsupportedOperationException("needs OS version " + annotation.minimumOSVersion());
        }
        // Needs an accessible no-argument constructor.
        BasePlugin plugin = (BasePlugin) type.newInstance();
        // A system plugin without configuration gets an empty object, never null.
        plugin.configure(this, name, (configuration != null) ? configuration : new JSONObject());
        ((galnofen.android.impl.plugin.interfaces.Plugin) plugin).init();
        if (plugin instanceof ActivityLifecycleCallback) {
            activityLifecycleHandler.add((ActivityLifecycleCallback) plugin);
        }
        // Stored last, so a plugin whose init or lifecycle catch-up throws is not reachable by
        // name.
        plugins.put(name, plugin);
    }

    /**
     * Asks the named plugin for a takeover. feature may be null for the plugin's default. A plugin
     * that is not loaded or not available fails the request through the callback.
     */
    public void showTakeover(String plugin, String event, String feature, String param, TakeoverCallback callback) {
        TakeoverRequest request = new TakeoverRequest(event, feature, param, callback);
        if (plugins.get(plugin) instanceof TakeoverPlugin) {
            TakeoverPlugin takeoverPlugin = (TakeoverPlugin) plugins.get(plugin);
            // The request may come back with defaults filled in, such as a feature when null was
            // passed; the rest of the method uses that result.
            request = takeoverPlugin.setDefaultValues(request);
            if (takeoverPlugin.isAvailable(request)) {
                takeoverPlugin.loadTakeover(request);
                return;
            }
        }
        // The message uses the feature after defaults when the plugin is loaded as a takeover
        // plugin, else the one passed, which may print as null.
        TakeoverException e = ExceptionManager.newException(TakeoverException.class, plugin + " is not available for " + request.getFeature());
        request.getTakeoverEvent().addException(e);
        // The exception is added to the event first, then the callback is told, on the calling
        // thread.
        callback.onFailTakeover(request.getTakeoverEvent(), e);
    }

    /** The named plugin's availability for such a request; 0 when it is not loaded. */
    public TakeoverAvailability getAvailability(String plugin, String event, String feature, String param) {
        if (!(plugins.get(plugin) instanceof TakeoverPlugin)) {
            // Also returned when the named plugin is loaded but does not take over.
            return new TakeoverAvailability(0, false);
        }
        TakeoverPlugin takeoverPlugin = (TakeoverPlugin) plugins.get(plugin);
        // Defaults are applied first, as in showTakeover, so both judge the same request.
        return takeoverPlugin.getAvailability(takeoverPlugin.setDefaultValues(new TakeoverRequest(event, feature, param, null)));
    }

    /** The app reports a completed in-app purchase. */
    public void trackPurchase(TrackIapInfo trackIapInfo) {
        // Every loaded plugin that tracks purchases hears the same object, in the map's
        // unspecified order.
        for (BasePlugin plugin : plugins.values()) {
            if (plugin instanceof TrackIapCallback) {
                ((TrackIapCallback) plugin).onPurchaseEventComplete(trackIapInfo);
            }
        }
    }

    /** The app forwards its back press; true when a plugin consumed it. */
    public boolean onBackPressed() {
        // Needs start, which creates the handler.
        return activityLifecycleHandler.onBackPressed();
    }

    public BasePlugin getPlugin(String name) {
        return plugins.get(name);
    }

    public GalnofenContext getGalnofenContext() {
        return galnofenContext;
    }

    public ApiManager getApiManager() {
        return apiManager;
    }

    public ApiManager getApiHandlerRegistry() {
        return apiManager;
    }

    public MethodHandlerRegistry getMethodHandlerRegistry() {
        return methodHandlerRegistry;
    }

    public ActivityLifecycleHandler getActivityLifecycleHandler() {
        return activityLifecycleHandler;
    }

    public CallbackCenter getCallbackCenter() {
        return callbackCenter;
    }

    public DownloadManager getDownloadManager() {
        return downloadManager;
    }
}

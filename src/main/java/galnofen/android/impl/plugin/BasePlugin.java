package galnofen.android.impl.plugin;

import android.app.Activity;
import android.os.Bundle;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import galnofen.android.impl.CallbackCenter;
import galnofen.android.impl.GalnofenContext;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.util.Logger;

/**
 * Common part of the plugins. A plugin's envars are its default envars with the configured ones
 * over them; its feature params are the configured "features".
 */
public abstract class BasePlugin {
    private GalnofenInternal galnofenServices;
    private String name;
    private JSONObject envars = new JSONObject();
    private JSONObject features = new JSONObject();

    public void configure(GalnofenInternal galnofenServices, String name, JSONObject configuration) throws JSONException {
        this.galnofenServices = galnofenServices;
        this.name = name;
        envars = getDefaultEnvars();
        JSONObject configured = configuration.optJSONObject("envars");
        if (configured != null) {
            for (Iterator<String> keys = configured.keys(); keys.hasNext();) {
                String key = keys.next();
                envars.put(key, configured.get(key));
            }
        }
        JSONObject configuredFeatures = configuration.optJSONObject("features");
        features = (configuredFeatures != null) ? configuredFeatures : new JSONObject();
    }

    public JSONObject getDefaultEnvars() throws JSONException {
        return new JSONObject();
    }

    public JSONObject getEnvars() {
        return envars;
    }

    public JSONObject getFeatureParams(String feature) {
        return features.optJSONObject(feature);
    }

    public String getName() {
        return name;
    }

    /** A plugin is enabled once the SDK has loaded it. */
    public boolean isEnabled() {
        return galnofenServices != null && galnofenServices.getPlugin(name) == this;
    }

    /** The "logLevel" envar: Trace, Debug, Info (the default), Warning or Error. */
    public Logger.Level getLogLevel() {
        return Logger.Level.valueOf(envars.optString("logLevel", "Info"));
    }

    public GalnofenContext getGalnofenContext() {
        return galnofenServices.getGalnofenContext();
    }

    public GalnofenInternal getGalnofenServices() {
        return galnofenServices;
    }

    public CallbackCenter getCallbackCenter() {
        return galnofenServices.getCallbackCenter();
    }

    /** The values that "{name}" in a page URL stands for: the envars. */
    public JSONObject getInterpolation() {
        return envars;
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public boolean onBackPressed(Activity activity) {
        return false;
    }
}

/*
 * Appends a tag for each lifecycle hook the plugin framework invokes to one static list. Tests
 * read that list to see which hooks ran and in what order.
 */
package galnofen.android.impl.plugins;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import galnofen.android.impl.plugin.BasePlugin;
import galnofen.android.impl.plugin.anotations.Plugin;
import galnofen.android.impl.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.impl.plugin.callbacks.LateActivityLifecycleCallback;

/** A test plugin that records the lifecycle it hears and consumes back presses. */
@Plugin(version = "test")
public class RecordingPlugin extends BasePlugin implements galnofen.android.impl.plugin.interfaces.Plugin,
        ActivityLifecycleCallback, LateActivityLifecycleCallback {
    /**
     * The list is static, so it is shared by every instance, including the MissinglibPlugin and
     * NewosPlugin subclasses. Entries stay until init clears them.
     */
    public static final List<String> calls = new ArrayList<String>();

    /**
     * Clearing on init means the list holds only hooks heard since the latest initialisation.
     */
    public void init() {
        calls.clear();
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        calls.add("create");
    }

    public void onStart(Activity activity) {
        calls.add("start");
    }

    public void onResume(Activity activity) {
        calls.add("resume");
    }

    public void onPause(Activity activity) {
        calls.add("pause");
    }

    /**
     * Always returns true, reporting the press as handled.
     */
    public boolean onBackPressed(Activity activity) {
        calls.add("back");
        return true;
    }
}

package galnofen.android.impl.plugin.callbacks;

import android.app.Activity;
import android.os.Bundle;

/**
 * A plugin that hears the app's activity lifecycle and back presses.
 */
public interface ActivityLifecycleCallback {
    void onCreate(Activity activity, Bundle savedInstanceState);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    /** Returns whether the plugin consumed the back press. */
    boolean onBackPressed(Activity activity);
}

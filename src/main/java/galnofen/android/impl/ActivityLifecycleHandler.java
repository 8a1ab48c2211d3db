/*
 * Keeps the latest created, started or resumed activity with a stage number for it, and forwards
 * every lifecycle event to the registered callbacks in registration order. GalnofenInternal
 * creates it in start, registers it with the Application, then adds plugins through add, where
 * late ones are replayed the stages already reached. Back presses go to the callbacks until one
 * consumes it.
 */
package galnofen.android.impl;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import galnofen.android.impl.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.impl.plugin.callbacks.LateActivityLifecycleCallback;

/**
 * Passes the app's activity lifecycle on to the plugins, and knows the current activity and how
 * far it has come.
 */
public class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks {
    /**
     * The stages are ordered so that add can compare them with >=; 0 means there is no current
     * activity.
     */
    private static final int CREATED = 1;
    private static final int STARTED = 2;
    private static final int RESUMED = 3;

    private final List<ActivityLifecycleCallback> callbacks = new CopyOnWriteArrayList<ActivityLifecycleCallback>();
    private Activity currentActivity;
    private int state;

    /** The SDK starts from the activity's onCreate. */
    ActivityLifecycleHandler(Activity activity) {
        // The creating activity's onActivityCreated has already passed by the time this is
        // registered, so its stage is set here.
        enter(activity, CREATED);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /** A late callback is first caught up with the stages the current activity has passed. */
    void add(ActivityLifecycleCallback callback) {
        // For example, with the current activity resumed (state 3), a late callback gets onCreate
        // with a null Bundle, then onStart, then onResume; other callbacks get no replay.
        if (callback instanceof LateActivityLifecycleCallback && currentActivity != null) {
            callback.onCreate(currentActivity, null);
            if (state >= STARTED) {
                callback.onStart(currentActivity);
            }
            if (state >= RESUMED) {
                callback.onResume(currentActivity);
            }
        }
        // The list copies on write, so adding during a dispatch does not break that loop, and the
        // new callback misses that dispatch.
        callbacks.add(callback);
    }

    /** The first callback that consumes the back press ends it. */
    boolean onBackPressed() {
        for (ActivityLifecycleCallback callback : callbacks) {
            if (callback.onBackPressed(currentActivity)) {
                return true;
            }
        }
        return false;
    }

    private void enter(Activity activity, int state) {
        this.currentActivity = activity;
        this.state = state;
    }

    private void leave(Activity activity, int state) {
        // When going from activity A to B, A's onStop comes after B resumes; this check keeps it
        // from lowering B's stage.
        if (activity == currentActivity) {
            this.state = state;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        enter(activity, CREATED);
        for (ActivityLifecycleCallback callback : callbacks) {
            callback.onCreate(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        enter(activity, STARTED);
        for (ActivityLifecycleCallback callback : callbacks) {
            callback.onStart(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        enter(activity, RESUMED);
        for (ActivityLifecycleCallback callback : callbacks) {
            callback.onResume(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        leave(activity, STARTED);
        for (ActivityLifecycleCallback callback : callbacks) {
            callback.onPause(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        leave(activity, CREATED);
        for (ActivityLifecycleCallback callback : callbacks) {
            callback.onStop(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Destroying another activity leaves the current one alone; clearing it also stops add
        // from replaying stages.
        if (activity == currentActivity) {
            enter(null, 0);
        }
        for (ActivityLifecycleCallback callback : callbacks) {
            callback.onDestroy(activity);
        }
    }
}

package galnofen.android.impl.plugin.callbacks;

/**
 * A lifecycle plugin that, loaded after its activity was created, is caught up with the
 * activity's onCreate, onStart and onResume as far as the activity has come.
 */
public interface LateActivityLifecycleCallback {
}

package galnofen.android.impl.plugin.interfaces;

/**
 * A plugin the SDK loads even when the configuration does not name it.
 */
public interface SystemPlugin {
}

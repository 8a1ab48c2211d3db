package galnofen.android.impl.plugin.interfaces;

public interface Plugin {
    /** Called once the plugin is configured; a plugin that throws here is left out. */
    void init();
}

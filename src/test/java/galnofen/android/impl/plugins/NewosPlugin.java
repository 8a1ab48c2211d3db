package galnofen.android.impl.plugins;

import galnofen.android.impl.plugin.anotations.Plugin;

/** A test plugin that needs a newer OS than the device's. */
@Plugin(version = "test", minimumOSVersion = 99)
public class NewosPlugin extends RecordingPlugin {
}

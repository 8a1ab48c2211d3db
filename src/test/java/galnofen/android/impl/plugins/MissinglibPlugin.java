package galnofen.android.impl.plugins;

import galnofen.android.impl.plugin.anotations.Plugin;

/** A test plugin that needs a library the app lacks. */
@Plugin(version = "test", ensureExist = "com.example.Missing")
public class MissinglibPlugin extends RecordingPlugin {
}

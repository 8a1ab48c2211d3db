package galnofen.android.impl.task;

/**
 * A named piece of work that the SDK runs off the main thread.
 */
public abstract class Task {
    public abstract String getName();

    public abstract void execute();
}

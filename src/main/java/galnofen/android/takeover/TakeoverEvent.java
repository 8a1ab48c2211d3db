package galnofen.android.takeover;

import java.util.ArrayList;
import java.util.List;

/**
 * A takeover as the app asked for it, with the exceptions met on the way and whether it completed.
 */
public class TakeoverEvent {
    private final String event;
    private final List<TakeoverException> exceptions = new ArrayList<TakeoverException>();
    private boolean completed;

    public TakeoverEvent(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }

    public void addException(TakeoverException exception) {
        exceptions.add(exception);
    }

    public List<TakeoverException> getExceptions() {
        return exceptions;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public boolean isCompleted() {
        return completed;
    }
}

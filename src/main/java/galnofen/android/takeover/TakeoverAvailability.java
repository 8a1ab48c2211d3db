package galnofen.android.takeover;

/**
 * availability is 1 when the plugin can show the takeover now, else 0; preload tells whether the
 * plugin loads its content ahead.
 */
public class TakeoverAvailability {
    private final int availability;
    private final boolean preload;

    public TakeoverAvailability(int availability, boolean preload) {
        this.availability = availability;
        this.preload = preload;
    }

    public int getAvailability() {
        return availability;
    }

    public boolean isPreload() {
        return preload;
    }
}

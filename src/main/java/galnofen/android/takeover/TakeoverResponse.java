package galnofen.android.takeover;

/**
 * What the app answers in onLoadTakeover: turning the built-in view off stops the plugin from
 * showing it.
 */
public class TakeoverResponse {
    private boolean showBuiltInView = true;

    public boolean isShowBuiltInView() {
        return showBuiltInView;
    }

    public void setShowBuiltInView(boolean showBuiltInView) {
        this.showBuiltInView = showBuiltInView;
    }
}

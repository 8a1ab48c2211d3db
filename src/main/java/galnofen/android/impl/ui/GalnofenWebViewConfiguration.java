package galnofen.android.impl.ui;

import org.json.JSONObject;

/**
 * How a web-view takeover gets and shows its page, built from the plugin's envars: "method" is
 * the API method that names the page.
 */
public class GalnofenWebViewConfiguration {
    private final JSONObject envars;
    private final GalnofenViewStyle galnofenViewStyle = new GalnofenViewStyle();
    private JSONObject urlStringInterpolation = new JSONObject();
    private boolean useMethodInvocation;

    public GalnofenWebViewConfiguration(JSONObject envars) {
        this.envars = envars;
    }

    public String getMethod() {
        return envars.optString("method", null);
    }

    public boolean shouldUseApiMethod() {
        return getMethod() != null;
    }

    public GalnofenViewStyle getGalnofenViewStyle() {
        return galnofenViewStyle;
    }

    /** The values that "{name}" in the page URL stands for. */
    public void setUrlStringInterpolation(JSONObject urlStringInterpolation) {
        this.urlStringInterpolation = urlStringInterpolation;
    }

    public JSONObject getUrlStringInterpolation() {
        return urlStringInterpolation;
    }

    /** Lets the page call the registered method handlers. */
    public void setUseMethodInvocation(boolean useMethodInvocation) {
        this.useMethodInvocation = useMethodInvocation;
    }

    public boolean isUseMethodInvocation() {
        return useMethodInvocation;
    }

    public static class GalnofenViewStyle {
        private boolean scrollable;

        public void setScrollable(boolean scrollable) {
            this.scrollable = scrollable;
        }

        public boolean isScrollable() {
            return scrollable;
        }
    }
}

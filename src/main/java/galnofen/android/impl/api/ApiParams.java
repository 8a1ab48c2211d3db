/*
 * Wraps a call's params object, with null taken as empty; a missing name reads as null, and toJson
 * returns the held object, not a copy.
 */
package galnofen.android.impl.api;

import org.json.JSONObject;

public class ApiParams {
    private final JSONObject params;

    public ApiParams(JSONObject params) {
        this.params = (params != null) ? params : new JSONObject();
    }

    public String getParamAsString(String name) {
        return params.optString(name, null);
    }

    public JSONObject toJson() {
        return params;
    }
}

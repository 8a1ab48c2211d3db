/*
 * Carries one call's id, method and params, built for a request or parsed from an answer by
 * fromJson, which also keeps the answer's error and result objects.
 */
package galnofen.android.impl.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One call on the wire: {"id", "method", "params"}, and in an answer "result" or "error".
 */
public class ApiPayload {
    private final String apiId;
    private final String apiMethod;
    private final ApiParams apiParams;
    private JSONObject apiError;
    private JSONObject result;

    public ApiPayload(String apiId, String apiMethod, JSONObject params) {
        this.apiId = apiId;
        this.apiMethod = apiMethod;
        this.apiParams = new ApiParams(params);
    }

    public static ApiPayload fromJson(JSONObject json) {
        // A missing id or method becomes null, missing params become an empty object, and an error
        // or result that is absent or not an object stays null.
        ApiPayload payload = new ApiPayload(json.optString("id", null), json.optString("method", null), json.optJSONObject("params"));
        payload.apiError = json.optJSONObject("error");
        payload.result = json.optJSONObject("result");
        return payload;
    }

    public JSONObject toJson() throws JSONException {
        // Only id, method and params go out; with org.json, a null id or method drops that key.
        return new JSONObject().put("id", apiId).put("method", apiMethod).put("params", apiParams.toJson());
    }

    public String getApiId() {
        return apiId;
    }

    public String getApiMethod() {
        return apiMethod;
    }

    public ApiParams getApiParams() {
        return apiParams;
    }

    public JSONObject getApiError() {
        return apiError;
    }

    public JSONObject getResult() {
        return result;
    }
}

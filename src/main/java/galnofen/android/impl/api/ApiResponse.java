/*
 * Holds one HTTP answer: its status code, 0 until set, and the body parsed by processResults.
 */
package galnofen.android.impl.api;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {
    private int statusCode;
    private ApiPayload apiPayload;

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /** An empty answer leaves no payload; one that is not JSON throws. */
    public void processResults(String results) throws JSONException {
        // Each call replaces any earlier payload.
        apiPayload = results.isEmpty() ? null : ApiPayload.fromJson(new JSONObject(results));
    }

    public ApiPayload getApiPayload() {
        return apiPayload;
    }
}

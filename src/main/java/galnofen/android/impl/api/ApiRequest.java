/*
 * Builds the HTTP request for one ApiPayload: prepareHttpApiRequest picks the next URI, sets the
 * JSON and gzip headers and serialises the body, which the getters then expose.
 */
package galnofen.android.impl.api;

import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of a call is its payload with the SDK's common fields (API key, extra API params,
 * modvars) beside it. Each prepare moves to the next URI of the selector.
 */
public class ApiRequest {
    private final ApiPayload apiPayload;
    private final JSONObject commonParams;
    private final Iterator<URI> uriSelector;
    private final HashMap<String, String> headers = new HashMap<String, String>();
    private URI uri;
    private String payload;

    public ApiRequest() {
        this(new ApiPayload(null, null, null), new JSONObject(), Api.getDefaultUrls());
    }

    public ApiRequest(ApiPayload apiPayload, JSONObject commonParams, List<URI> uris) {
        this.apiPayload = apiPayload;
        this.commonParams = commonParams;
        // The iterator is taken once, so the URI order is fixed here and shared by every prepare.
        this.uriSelector = uris.iterator();
    }

    public void prepareHttpApiRequest() throws JSONException {
        // Each prepare consumes one URI, so with two URIs a third prepare throws
        // NoSuchElementException.
        uri = uriSelector.next();
        headers.put("Content-Type", "application/json; charset=" + Api.CHARSET_STRING);
        headers.put("Accept-Encoding", "gzip");
        JSONObject body = apiPayload.toJson();
        for (Iterator<String> keys = commonParams.keys(); keys.hasNext();) {
            String key = keys.next();
            // A common field with the same name as id, method or params replaces that payload
            // field.
            body.put(key, commonParams.get(key));
        }
        // The body is rebuilt on every prepare; getPayload and getUri return null before the first
        // one.
        payload = body.toString();
    }

    public ApiPayload getApiPayload() {
        return apiPayload;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public String getPayload() {
        return payload;
    }

    public URI getUri() {
        return uri;
    }

    public Iterator<URI> getUriSelector() {
        return uriSelector;
    }

    @Override
    public String toString() {
        return apiPayload.getApiMethod() + " " + uri;
    }
}

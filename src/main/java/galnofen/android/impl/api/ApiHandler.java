package galnofen.android.impl.api;

/**
 * Handles the answers to one API method, whoever called it.
 */
public interface ApiHandler extends ApiListener {
    String getApiMethod();

    void handleResponse(Api api, ApiPayload payload);

    void handleFailure(Api api, ApiPayload payload);
}

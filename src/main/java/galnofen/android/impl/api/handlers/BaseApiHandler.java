package galnofen.android.impl.api.handlers;

import java.util.List;

import galnofen.android.GalnofenException;
import galnofen.android.impl.api.Api;
import galnofen.android.impl.api.ApiHandler;

/**
 * Hands a success the server's payload and a failure the request's payload, which holds the
 * params the call was made with.
 */
public abstract class BaseApiHandler implements ApiHandler {
    @Override
    public void apiSuccess(Api api) {
        handleResponse(api, api.getApiResponse().getApiPayload());
    }

    @Override
    public void apiFailed(Api api, List<GalnofenException> errors) {
        handleFailure(api, api.getApiRequest().getApiPayload());
    }
}

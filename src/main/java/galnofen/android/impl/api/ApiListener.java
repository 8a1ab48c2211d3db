package galnofen.android.impl.api;

import java.util.List;

import galnofen.android.GalnofenException;

public interface ApiListener {
    void apiSuccess(Api api);

    /** errors holds the Api's latest failures, the last one at the end. */
    void apiFailed(Api api, List<GalnofenException> errors);
}

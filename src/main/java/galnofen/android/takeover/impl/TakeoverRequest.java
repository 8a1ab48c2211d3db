/*
 * Holds one takeover's state from request to end: a random id, the event, the response the app
 * fills in during onLoadTakeover, and the app's callback. The id is used to derive the callback
 * channel, which keeps answers for different requests apart.
 */
package galnofen.android.takeover.impl;

import java.util.UUID;

import galnofen.android.takeover.TakeoverCallback;
import galnofen.android.takeover.TakeoverEvent;
import galnofen.android.takeover.TakeoverResponse;

/**
 * One request for a takeover: the feature and param given to the plugin, its event, its response
 * and the app's callback.
 */
public class TakeoverRequest {
    /**
     * A fresh UUID for each request, so two requests for the same event still get separate
     * channels.
     */
    private final String takeoverId = UUID.randomUUID().toString();
    private final TakeoverEvent takeoverEvent;
    /**
     * Starts with the built-in view on; only the app's onLoadTakeover is expected to change it.
     */
    private final TakeoverResponse takeoverResponse = new TakeoverResponse();
    private final TakeoverCallback callback;
    private final String param;
    /**
     * Not final, because setFeature can change it after construction.
     */
    private String feature;

    public TakeoverRequest(String event, String feature, String param, TakeoverCallback callback) {
        this.takeoverEvent = new TakeoverEvent(event);
        this.feature = feature;
        this.param = param;
        this.callback = callback;
    }

    public String getTakeoverId() {
        return takeoverId;
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public String getParam() {
        return param;
    }

    public TakeoverEvent getTakeoverEvent() {
        return takeoverEvent;
    }

    public TakeoverResponse getTakeoverResponse() {
        return takeoverResponse;
    }

    public TakeoverCallback getCallback() {
        return callback;
    }
}

/*
 * Runs one web-view takeover from request to close. load registers this object as the API callback
 * on a channel derived from the takeover id, then calls the configured API method. onApiResponse
 * or onApiFailed arrives on that channel. On an answer, the app's callback hears of the load and
 * may decline the built-in view; otherwise the answer's URL is interpolated and loaded into a
 * full-screen dialog over the current activity. Both a failure and the closing of the dialog
 * unregister the channel, so the handler hears no later answers.
 */
package galnofen.android.impl.plugins.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import galnofen.android.impl.CallbackCenter;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.api.Api;
import galnofen.android.impl.api.ApiManager;
import galnofen.android.impl.api.ApiPayload;
import galnofen.android.impl.method.MethodHandlerRegistry;
import galnofen.android.impl.plugins.WebviewPlugin.WebViewApiHandlerCallback;
import galnofen.android.impl.ui.GalnofenWebViewConfiguration;
import galnofen.android.takeover.TakeoverException;
import galnofen.android.takeover.TakeoverShowNotCalledException;
import galnofen.android.takeover.impl.TakeoverRequest;

/**
 * One web-view takeover: asks the configured API method for the page, hears the answer on the
 * takeover's own channel, and shows the page the answer names ("result": {"url": ...}) over the
 * current activity. The page calls methods through window.galnofen.invoke(method, paramsJson).
 */
public class WebViewHandler implements WebViewApiHandlerCallback {
    private final TakeoverRequest request;
    private final GalnofenWebViewConfiguration configuration;
    private final CallbackCenter callbackCenter;
    private final ApiManager apiManager;
    private final MethodHandlerRegistry methodHandlerRegistry;
    private final DownloadManager downloadManager;
    /**
     * Derived once from the takeover id; register and unregister must both use this same value.
     */
    private final String channel;
    /**
     * Set only by show; dismiss and applyStyle use it and the dialog without a check, so they need
     * show to have run first.
     */
    private WebView webView;
    private Dialog dialog;

    public WebViewHandler(TakeoverRequest request, GalnofenWebViewConfiguration configuration,
            CallbackCenter callbackCenter, ApiManager apiManager,
            MethodHandlerRegistry methodHandlerRegistry, DownloadManager downloadManager) {
        this.request = request;
        this.configuration = configuration;
        this.callbackCenter = callbackCenter;
        this.apiManager = apiManager;
        this.methodHandlerRegistry = methodHandlerRegistry;
        this.downloadManager = downloadManager;
        this.channel = callbackCenter.getChannel(request.getTakeoverId());
    }

    public void load() {
        // Registered before the call, so an answer that comes back quickly still finds this
        // handler.
        callbackCenter.register(WebViewApiHandlerCallback.class, channel, this);
        try {
            // The only param is the takeover id, e.g. {"takeoverId": "<the request's UUID>"}.
            apiManager.execute(configuration.getMethod(), new JSONObject().put("takeoverId", request.getTakeoverId()));
        } catch (JSONException e) {
            // A JSON error while building the params becomes a takeover failure, which also
            // unregisters the channel.
            fail(ExceptionManager.newException(TakeoverException.class, e.toString()));
        }
    }

    @Override
    public void onApiResponse(Api api, ApiPayload payload) {
        // The app's callback runs first and may turn showBuiltInView off on the shared response,
        // which the next line reads.
        request.getCallback().onLoadTakeover(request.getTakeoverEvent(), request.getTakeoverResponse());
        if (request.getTakeoverResponse().isShowBuiltInView()) {
            // A missing "url" gives an empty string from optString, which is still interpolated
            // and loaded.
            show(interpolate(payload.getResult().optString("url")));
        } else {
            // A declined view is reported as a failure, with "Webview" as the message.
            fail(ExceptionManager.newException(TakeoverShowNotCalledException.class, "Webview"));
        }
    }

    @Override
    public void onApiFailed(Api api, ApiPayload payload) {
        // The message names the method and the Api's recorded exceptions, e.g. "getPage failed:
        // [...]".
        fail(ExceptionManager.newException(TakeoverException.class, payload.getApiMethod() + " failed: " + api.getExceptions()));
    }

    public GalnofenWebViewConfiguration getConfiguration() {
        return configuration;
    }

    /** Closing the page, from the page or by the back key, reports the dismissal. */
    public void dismiss() {
        dialog.dismiss();
    }

    public void applyStyle() {
        boolean scrollable = configuration.getGalnofenViewStyle().isScrollable();
        webView.setVerticalScrollBarEnabled(scrollable);
        webView.setHorizontalScrollBarEnabled(scrollable);
    }

    private void fail(TakeoverException e) {
        // Unregistering first stops any later answer on this channel from reaching this handler.
        callbackCenter.unregister(WebViewApiHandlerCallback.class, channel);
        // The exception is added to the event before the app hears of it, so the callback already
        // sees it in getExceptions.
        request.getTakeoverEvent().addException(e);
        request.getCallback().onFailTakeover(request.getTakeoverEvent(), e);
    }

    private String interpolate(String url) {
        JSONObject values = configuration.getUrlStringInterpolation();
        for (Iterator<String> keys = values.keys(); keys.hasNext();) {
            String key = keys.next();
            // Each key replaces every "{key}" it matches. With values {"appId": "x"},
            // "page/{appId}" becomes "page/x"; a placeholder with no matching key stays as
            // written.
            url = url.replace("{" + key + "}", values.optString(key));
        }
        return url;
    }

    @SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface", "ClickableViewAccessibility" })
    private void show(String url) {
        // The dialog is tied to whichever activity is current when the answer arrives.
        Activity activity = GalnofenInternal.getInstance().getActivityLifecycleHandler().getCurrentActivity();
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes link navigation load inside this view.
        webView.setWebViewClient(new WebViewClient());
        // Files the page links to are saved through the system's download manager.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Each download is queued with its URL alone; the other arguments are not used.
                downloadManager.enqueue(new DownloadManager.Request(Uri.parse(url)));
            }
        });
        // A view that is not scrollable drops the moves that would scroll it.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning true consumes a move, so the view never scrolls while scrolling is
                // off; taps and other actions pass through.
                return event.getAction() == MotionEvent.ACTION_MOVE && !configuration.getGalnofenViewStyle().isScrollable();
            }
        });
        if (configuration.isUseMethodInvocation()) {
            // Page script sees this bridge as window.galnofen, and only when the configuration
            // enables method invocation.
            webView.addJavascriptInterface(new MethodBridge(), "galnofen");
        }
        // Applies the starting style before the page loads.
        applyStyle();

        dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        dialog.setContentView(webView);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Every way of closing the dialog, from the page or by the back key, ends the
                // channel and tells the app.
                callbackCenter.unregister(WebViewApiHandlerCallback.class, channel);
                request.getCallback().onDismissTakeover(request.getTakeoverEvent());
            }
        });
        dialog.show();
        webView.loadUrl(url);
    }

    /** The page's calls come on a background thread and are run on the main thread. */
    public class MethodBridge {
        @JavascriptInterface
        public void invoke(final String method, final String params) {
            // post moves the call onto the view's thread, so handlers can touch the view and
            // dialog.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // Passing this takeover lets handlers such as dismiss and setStyle act on its
                    // own dialog and style.
                    methodHandlerRegistry.invoke(method, WebViewHandler.this, params);
                }
            });
        }
    }
}

/*
 * Shows takeovers in a web view. init registers the style and dismiss method handlers.
 * loadTakeover builds a configuration from the plugin's envars and interpolation, may register an
 * API handler for the configured method, then hands the request and the shared services to a
 * WebViewHandler that does the loading. API responses and failures are sent back to the callback
 * registered on the channel named by the payload's takeoverId.
 */
package galnofen.android.impl.plugins;

import galnofen.android.Callback;
import galnofen.android.impl.api.Api;
import galnofen.android.impl.api.ApiHandler;
import galnofen.android.impl.api.ApiPayload;
import galnofen.android.impl.api.handlers.BaseApiHandler;
import galnofen.android.impl.method.handlers.DismissMethodHandler;
import galnofen.android.impl.method.handlers.SetStyleMethodHandler;
import galnofen.android.impl.optout.ChildSafe;
import galnofen.android.impl.plugin.BasePlugin;
import galnofen.android.impl.plugin.anotations.Plugin;
import galnofen.android.impl.plugins.webview.WebViewHandler;
import galnofen.android.impl.ui.GalnofenWebViewConfiguration;
import galnofen.android.impl.util.Logger;
import galnofen.android.takeover.TakeoverAvailability;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;

/**
 * This is the implementation of Webview SDK Plugin to display takeovers. This
 * class registers APIHandlers, Method Handlers, and performs takeovers.
 */
@ChildSafe
@Plugin(version="5.7.0")
public class WebviewPlugin extends BasePlugin implements TakeoverPlugin, galnofen.android.impl.plugin.interfaces.Plugin {

  /**
   * Receives the results of the API handler created in registerApiHandler, looked up per takeover
   * channel.
   */
  public static interface WebViewApiHandlerCallback extends Callback {
    void onApiResponse(Api api, ApiPayload payload);
    void onApiFailed(Api api, ApiPayload payload);
  }

  protected static final String BASEURL_KEY = "baseUrl";

  private Logger LOGGER = new Logger(WebviewPlugin.class);

  /**
   * These handlers are static, so all plugin instances in the process share them. The null checks
   * in init mean only the first init creates and registers each one, using that instance's
   * services.
   */
  private static SetStyleMethodHandler setStyleMethodHandler = null;
  private static DismissMethodHandler dismissMethodHandler = null;

  public WebviewPlugin() {
  }

  @Override
  public void init() {
    if (setStyleMethodHandler == null) {
      setStyleMethodHandler = new SetStyleMethodHandler(getGalnofenServices());
      getGalnofenServices().getMethodHandlerRegistry().registerMethodHandler(setStyleMethodHandler);
    }

    if (dismissMethodHandler == null) {
      dismissMethodHandler = new DismissMethodHandler(getGalnofenServices());
      getGalnofenServices().getMethodHandlerRegistry().registerMethodHandler(dismissMethodHandler);
    }
  }

  @Override
  public void loadTakeover(TakeoverRequest request) {
    // A fresh configuration is built on every call, so it reflects the current envars and
    // interpolation.
    final GalnofenWebViewConfiguration conf = getGalnofenWebviewConfiguration();
    if (conf.getMethod() == null) {
      throw new IllegalArgumentException("method can not be null");
    }
    // A new API handler is registered on each such call, and this happens before handler.load()
    // runs.
    if (conf.shouldUseApiMethod()) {
      registerApiHandler(conf.getMethod());
    }

    final WebViewHandler handler = new WebViewHandler(request, conf,
        getCallbackCenter(), getGalnofenServices().getApiManager(),
        getGalnofenServices().getMethodHandlerRegistry(),
        getGalnofenServices().getDownloadManager());
    handler.load();
  }

  private void registerApiHandler(final String apiMethod) {
    ApiHandler apiHandler = new BaseApiHandler() {
      @Override
      public String getApiMethod() {
        return apiMethod;
      }

      @Override
      public void handleResponse(Api api, ApiPayload payload) {
        // The takeoverId parameter picks the callback channel, so the response reaches the
        // callback registered for that takeover.
        String takeoverId = payload.getApiParams().getParamAsString("takeoverId");
        WebviewPlugin.this.getCallbackCenter().getCallback(WebViewApiHandlerCallback.class, WebviewPlugin.this.getCallbackCenter().getChannel(takeoverId)).onApiResponse(api, payload);
      }

      @Override
      public void handleFailure(Api api, ApiPayload payload) {
        String takeoverId = payload.getApiParams().getParamAsString("takeoverId");
        WebviewPlugin.this.getCallbackCenter().getCallback(WebViewApiHandlerCallback.class, WebviewPlugin.this.getCallbackCenter().getChannel(takeoverId)).onApiFailed(api, payload);
      }
    };
    getGalnofenServices().getApiHandlerRegistry().registerApiHandler(apiHandler);

  }

  @Override
  public boolean isAvailable(TakeoverRequest request) {
    // Only connectivity is checked here; getAvailability also requires isEnabled().
    return getGalnofenContext().isOnline();
  }

  @Override
  public TakeoverRequest setDefaultValues(TakeoverRequest request) {
    // Returns the request unchanged; no defaults are applied.
    return request;
  }

  @Override
  public TakeoverAvailability getAvailability(TakeoverRequest request) {
    // Gives 1 only when online and enabled, 0 otherwise; for example, enabled but offline gives 0.
    int available = getGalnofenContext().isOnline() && isEnabled() ? 1 : 0;
    return new TakeoverAvailability(available, false);
  }

  public GalnofenWebViewConfiguration getGalnofenWebviewConfiguration() {
    final GalnofenWebViewConfiguration configuration = new GalnofenWebViewConfiguration(
        getEnvars());
    configuration.setUrlStringInterpolation(getInterpolation());

    return configuration;
  }
}

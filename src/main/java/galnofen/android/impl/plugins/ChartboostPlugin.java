/*
 * Connects the host plugin framework to the Chartboost SDK for interstitial ("takeover") and
 * rewarded-video ("video") ads, plus in-app purchase analytics. onCreate reads the app credentials
 * from the envars, starts the SDK, maps the log level and installs the proxy delegate, and the
 * other lifecycle methods forward to the SDK. loadTakeover keeps at most one pending request per
 * ad type in the two atomic slots and asks the SDK to show it. The delegate callbacks report load,
 * refusal, failure and dismissal to that request's callback and clear its slot, and prefetching of
 * ads only runs while the matching slot is empty. onPurchaseEventComplete forwards completed store
 * purchases to the SDK's analytics when the trackIap envar is true.
 */
package galnofen.android.impl.plugins;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.chartboost.sdk.Tracking.CBAnalytics;

import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

import galnofen.android.appevent.impl.TrackIapCallback;
import galnofen.android.appevent.impl.TrackIapInfo;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.optout.ChildSafe;
import galnofen.android.impl.plugin.BasePlugin;
import galnofen.android.impl.plugin.anotations.Plugin;
import galnofen.android.impl.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.impl.plugin.callbacks.LateActivityLifecycleCallback;
import galnofen.android.impl.util.JsonHelper;
import galnofen.android.impl.util.Logger;
import galnofen.android.takeover.TakeoverAvailability;
import galnofen.android.takeover.TakeoverException;
import galnofen.android.takeover.TakeoverFeatureNotSupportedException;
import galnofen.android.takeover.TakeoverShowNotCalledException;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built-in plugin for Chartboost ad network
 */
@ChildSafe
@Plugin(preload=true, minimumOSVersion=Build.VERSION_CODES.GINGERBREAD, version="5.7.0")
public class ChartboostPlugin extends BasePlugin implements TakeoverPlugin, galnofen.android.impl.plugin.interfaces.Plugin, ActivityLifecycleCallback, TrackIapCallback, LateActivityLifecycleCallback {

	/**
	 * Envar keys read in onCreate; both must be non-empty or onCreate throws.
	 */
	private static final String KEY_APPID = "appId";
	private static final String KEY_APPSECRET = "appSecret";
	/**
	 * Envar flag checked in onPurchaseEventComplete; when absent it counts as false and no
	 * purchase is tracked.
	 */
	private static final String KEY_IAPTRACKING = "trackIap";
	
	/**
	 * Per-location key inside the "takeover" and "video" feature params; a location is prefetched
	 * only when this is true, and a missing key counts as false.
	 */
	private static final String KEY_CACHE = "cache";

	private static Logger logger = new Logger(ChartboostPlugin.class);

	private String appId;
	private String appSecret;
	
	/* Each ad type has a TakeoverRequest and handles a maximum of 1 request. */
	private AtomicReference<TakeoverRequest> takeover = new AtomicReference<TakeoverRequest>();
	/**
	 * A null value means no rewarded-video request is pending; loadTakeover sets it, and the
	 * delegate clears it on failure, refusal or dismissal, which is what lets the next request
	 * through.
	 */
	private AtomicReference<TakeoverRequest> video = new AtomicReference<TakeoverRequest>();
	
	/**
	 * Left empty: all setup needs an Activity and happens in onCreate.
	 */
	@Override
	public void init() {
	}

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		super.onCreate(activity, savedInstanceState);
		
		// optString yields an empty string for a missing key, so the emptiness check below also
		// catches absent keys.
		this.appId = getEnvars().optString(KEY_APPID);
		this.appSecret = getEnvars().optString(KEY_APPSECRET);
		
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecret)) {
			throw new RuntimeException("[ChartboostPlugin] Json Parse Error");
		}
		
		Chartboost.startWithAppId(activity, appId, appSecret);
		
		// Trace logs everything, Debug and Info log integration messages, and Warning, Error or
		// any other level turn SDK logging off.
		switch (getLogLevel()) {
			case Trace:
				Chartboost.setLoggingLevel(CBLogging.Level.ALL);
				break;
			case Debug:
			case Info:
				Chartboost.setLoggingLevel(CBLogging.Level.INTEGRATION);
				break;
			case Warning:
			case Error:
				Chartboost.setLoggingLevel(CBLogging.Level.NONE);
				break;
			default: Chartboost.setLoggingLevel(CBLogging.Level.NONE);
		}

		// The delegate is installed after the SDK is started and before onCreate is forwarded to
		// it.
		Chartboost.setDelegate(proxy);
		
		Chartboost.onCreate(activity);
	}
	
	@Override
	public void onStart(Activity activity) {
		super.onStart(activity);
		
		Chartboost.onStart(activity);

		/* Immediately cache new interstitials and rewarded videos */
		cacheInterstitial();
		cacheRewardedVideo();
	
	}

	@Override
	public void onResume(Activity activity) {
		super.onResume(activity);
		
		Chartboost.onResume(activity);
	}

	@Override
	public void onPause(Activity activity) {
		super.onPause(activity);
		
		Chartboost.onPause(activity);
	}

	@Override
	public void onStop(Activity activity) {
		super.onStop(activity);
		
		Chartboost.onStop(activity);
	}
	
	@Override
	public void onDestroy(Activity activity) {
		super.onDestroy(activity);
		
		Chartboost.onDestroy(activity);
	}
	
	@Override
	public boolean onBackPressed(Activity activity) {
		// The SDK gets the first chance to consume the back press; the base class handles it only
		// when the SDK returns false.
		return Chartboost.onBackPressed() || super.onBackPressed(activity);
	}
	
	@Override
	public void loadTakeover(TakeoverRequest takeoverRequest) {

		if(takeoverRequest.getFeature().equals("takeover"))
		{
			// A second request while one is pending fails at once with "Already loading", and the
			// first request stays in the slot.
			if(takeover.get() == null)
			{
				// The request parameter is the location id; when it is empty the request fails
				// without being stored.
				if(TextUtils.isEmpty(takeoverRequest.getParam())){
					TakeoverException e = ExceptionManager.newException(TakeoverException.class, "Chartboost : locationID not provided for takeover");
					takeoverRequest.getTakeoverEvent().addException(e);

					takeoverRequest.getCallback().onFailTakeover(takeoverRequest.getTakeoverEvent(),e);					
				}
				else{
					// The request is stored before the show call so that the delegate callbacks
					// can find it.
					this.takeover.set(takeoverRequest);
					Chartboost.showInterstitial(takeoverRequest.getParam());
				}									
			}
			else{
				TakeoverException e = ExceptionManager.newException(TakeoverException.class, "Chartboost : Already loading an interstitial");
				takeoverRequest.getTakeoverEvent().addException(e);
				takeoverRequest.getCallback().onFailTakeover(takeoverRequest.getTakeoverEvent(), e);
			}
		}
		else if(takeoverRequest.getFeature().equals("video"))
		{
			if(this.video.get() == null)
			{
				if(TextUtils.isEmpty(takeoverRequest.getParam())){
					TakeoverException e = ExceptionManager.newException(TakeoverException.class, "Chartboost : locationID not provided for video");
					takeoverRequest.getTakeoverEvent().addException(e);

					takeoverRequest.getCallback().onFailTakeover(takeoverRequest.getTakeoverEvent(),e);					
				}
				else{
					this.video.set(takeoverRequest);
					Chartboost.showRewardedVideo(takeoverRequest.getParam());
				}
			}
			else			
			{
				TakeoverException e = ExceptionManager.newException(TakeoverException.class, "Chartboost : Already loading a rewarded video");
				takeoverRequest.getTakeoverEvent().addException(e);
				takeoverRequest.getCallback().onFailTakeover(takeoverRequest.getTakeoverEvent(), e);
			}
		}
		else
		{
			// Any feature other than "takeover" or "video" fails with
			// TakeoverFeatureNotSupportedException, using the feature name as its message.
			TakeoverException e = ExceptionManager.newException(TakeoverFeatureNotSupportedException.class, takeoverRequest.getFeature());
			takeoverRequest.getTakeoverEvent().addException(e);
			takeoverRequest.getCallback().onFailTakeover(takeoverRequest.getTakeoverEvent(), e);
		}			
	}
	
	/**
	 * Walks the location names in the "takeover" feature params. For example,
	 * {"home":{"cache":true},"menu":{}} caches only "home", and only if no interstitial request is
	 * pending and the SDK does not already hold one for it.
	 */
	private void cacheInterstitial() {
		JSONObject takeoverIds = getFeatureParams("takeover");

		if(takeoverIds != null){

			Iterator<String> keys = takeoverIds.keys();

			while(keys.hasNext()){
				String locationName = keys.next();

				if(locationName != null){

					if (takeover.get() == null && !Chartboost.hasInterstitial(locationName) && JsonHelper.traverse(takeoverIds, locationName, KEY_CACHE).asBoolean(false)) {
						Chartboost.cacheInterstitial(locationName);
					}
				}
			}
		}
	}
	
	private void cacheRewardedVideo(){
		JSONObject videoIds = getFeatureParams("video");

		if(videoIds != null){

			Iterator<String> keys = videoIds.keys();

			while(keys.hasNext()){
				String locationName = keys.next();

				if(locationName != null){

					if (video.get() == null && !Chartboost.hasRewardedVideo(locationName) && JsonHelper.traverse(videoIds, locationName, KEY_CACHE).asBoolean(false)) {
						Chartboost.cacheRewardedVideo(locationName);
					}
				}
			}
		}
	}

	/**
	 * SDK delegate that reads and clears the shared takeover and video slots; callbacks arriving
	 * with an empty slot are only logged.
	 */
	private ChartboostDelegate proxy = new ChartboostDelegate() {

		@Override
		public boolean shouldRequestInterstitial(String location) {
			logger.d("shouldRequestInterstitial " + location);
			
			// Interstitial requests are always allowed; more-apps requests and displays are always
			// refused below.
			return true;
		}
		
		@Override
		public boolean shouldDisplayInterstitial(String location) {
			logger.d("shouldDisplayInterstitial " + location);
			
			// The pending request's callback hears onLoadTakeover before the display decision is
			// made.
			if(takeover.get() != null)
			{
				takeover.get().getCallback().onLoadTakeover(takeover.get().getTakeoverEvent(), takeover.get().getTakeoverResponse());
			}
			
			// The response is read after onLoadTakeover has run, so anything the callback sets on
			// it decides whether the ad is shown; with no request pending, the ad is shown.
			boolean shouldDisplayInterstitial = takeover.get() == null || takeover.get().getTakeoverResponse().isShowBuiltInView();
			
			// When display is refused, the request fails with TakeoverShowNotCalledException and
			// its slot is freed for the next request.
			if(!shouldDisplayInterstitial)
			{
				takeover.get().getCallback().onFailTakeover(takeover.get().getTakeoverEvent(), ExceptionManager.newException(TakeoverShowNotCalledException.class, "Chartboost"));
				takeover.set(null);
			}									
			return shouldDisplayInterstitial;
		}
		
		@Override
		public void didCacheInterstitial(String location) {
			logger.d("didCacheInterstitial " + location);
		}
		
		@Override
		public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
			logger.d("didFailToLoadInterstitial " + location + " error " + error.name());
			
			// The failure is reported only if a request is pending; failures during prefetching
			// with nothing pending are just logged.
			if(takeover.get() != null)
			{
				TakeoverException e = ExceptionManager.newException(TakeoverException.class,error.name());
				takeover.get().getTakeoverEvent().addException(e);
				takeover.get().getCallback().onFailTakeover(takeover.get().getTakeoverEvent(), e);
				takeover.set(null);
			}
		}
		
		@Override
		public void didDismissInterstitial(String location) {
			logger.d("didDismissInterstitial " + location);

			if(takeover.get() != null)
			{
				takeover.get().getCallback().onDismissTakeover(takeover.get().getTakeoverEvent());
				// The slot is cleared before cacheInterstitial runs, because cacheInterstitial
				// does nothing while a request is pending.
				takeover.set(null);
				cacheInterstitial();
			}
		}
		
		@Override
		public void didCloseInterstitial(String location) {
			logger.d("didCloseInterstitial " + location);
		}
		
		@Override
		public void didClickInterstitial(String location) {
			logger.d("didClickInterstitial " + location);
		}
		
		@Override
		public boolean shouldRequestMoreApps(String location) {
			return false;
		}
		
		@Override
		public boolean shouldDisplayMoreApps(String location) {
			return false;
		}

		@Override
		public boolean shouldDisplayRewardedVideo(String location) {
			logger.d("shouldDisplayRewardedVideo " + location);
			
			if(video.get() != null)
			{	
				// Completion is reset before the load callback, so only a later
				// didCompleteRewardedVideo marks the event completed.
				video.get().getTakeoverEvent().setCompleted(false);	
				video.get().getCallback().onLoadTakeover(video.get().getTakeoverEvent(), video.get().getTakeoverResponse());
			}
			
			boolean shouldDisplayRewardedVideo = video.get() == null || video.get().getTakeoverResponse().isShowBuiltInView();

			if(!shouldDisplayRewardedVideo)
			{
				video.get().getCallback().onFailTakeover(video.get().getTakeoverEvent(), ExceptionManager.newException(TakeoverShowNotCalledException.class, "Chartboost"));
				video.set(null);
			}
			return shouldDisplayRewardedVideo;
		}

		@Override
		public void didCacheRewardedVideo(String location) {
			logger.d("Chartboost didCacheRewardedVideo " + location);
		}

		@Override
		public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
			logger.d("didFailToLoadRewardedVideo " + location + " error " + error.name());
			
			if(video.get() != null)
			{
				TakeoverException e = ExceptionManager.newException(TakeoverException.class,error.name());
				video.get().getTakeoverEvent().addException(e);
				video.get().getCallback().onFailTakeover(video.get().getTakeoverEvent(), e);		
				
				video.set(null);
				// Prefetching runs after the slot is cleared, since cacheRewardedVideo skips its
				// work while the slot is set.
				cacheRewardedVideo();
			}
		}

		@Override
		public void didDismissRewardedVideo(String location) {
			logger.d("didDismissRewardedVideo " + location);
			
			if(video.get() != null)
			{	
				video.get().getCallback().onDismissTakeover(video.get().getTakeoverEvent());
				
				video.set(null);
				cacheRewardedVideo();
			}
		}

		@Override
		public void didCloseRewardedVideo(String location) {
			logger.d("didCloseRewardedVideo " + location);
		}

		@Override
		public void didClickRewardedVideo(String location) {
			logger.d("didClickRewardedVideo " + location);
		}

		@Override
		public void didCompleteRewardedVideo(String location, int reward) {
			// The pending request's event is marked completed whatever the reward amount.
			if(video.get() != null)
			{
				video.get().getTakeoverEvent().setCompleted(true);
			}
			
			// A positive reward is credited through the "genAppCredits" API call; for example,
			// reward 5 at location "level_end" sends qty 5, feature "rewardedVideo", the plugin
			// name and meta {"location":"level_end"}.
			if(reward > 0) {
				logger.d("Chartboost rewarded video: adding %d ", reward);
				
				try {
					JSONObject meta = new JSONObject();
					meta.put("location", location);
					
					JSONObject params = new JSONObject();
					params.put("plugin", getName());
					params.put("feature", "rewardedVideo");
					params.put("qty", reward);
					params.put("meta", meta);
					
					getGalnofenServices().getApiManager().execute("genAppCredits", params);
					
				} catch ( Exception e ) {
					// Any failure while building or sending the credit call is logged and not
					// rethrown into the SDK callback.
					logger.e(e);
				}
				
			} else {
				logger.d("Chartboost rewarded video: no rewards");
			}
			
		}
	};

	@Override
	public boolean isAvailable(TakeoverRequest takeoverRequest) {
		// Only the two supported features can be available, and then only while the device is
		// online.
		if(!takeoverRequest.getFeature().equals("takeover") && !takeoverRequest.getFeature().equals("video")){
			return false;
		}
		return getGalnofenContext().isOnline();
	}

	@Override
	public TakeoverRequest setDefaultValues(TakeoverRequest takeoverRequest) {
		if(takeoverRequest.getFeature()==null){
			// A request with no feature defaults to interstitials.
			takeoverRequest.setFeature("takeover");
		}
		return takeoverRequest;
	}
	
	@Override
	public TakeoverAvailability getAvailability(TakeoverRequest takeoverRequest) {
		// Starts at 1 when online and enabled, otherwise 0, then is multiplied by whether the SDK
		// holds an ad for that location; for example, online and enabled with no cached video
		// gives 1 × 0 = 0. An unknown feature keeps the online/enabled value.
		int availability = 0;
		if (getGalnofenContext().isOnline() && this.isEnabled()) {
			availability = 1;
		}
		if(takeoverRequest.getFeature().equals("video")){
			availability *=  Chartboost.hasRewardedVideo(takeoverRequest.getParam()) ? 1: 0;
		}
		else if (takeoverRequest.getFeature().equals("takeover")){
			availability *= Chartboost.hasInterstitial(takeoverRequest.getParam()) ? 1: 0;
		}
		
		return new TakeoverAvailability(availability, true);
	}

	/**
	 * Only completed purchases are forwarded; the request, cancel, fail and restore handlers do
	 * nothing.
	 */
	@Override
	public void onPurchaseEventRequest(TrackIapInfo trackIapInfo) {

	}

	@Override
	public void onPurchaseEventComplete(TrackIapInfo trackIapInfo) {
		
		if(getEnvars().optBoolean(KEY_IAPTRACKING, false)) {
			
			try{
				// Used only to validate the currency code: an unknown code throws
				// IllegalArgumentException and the transaction is skipped.
				Currency.getInstance(trackIapInfo.getCurrency());

			} catch(IllegalArgumentException e){
				logger.d("Chartboost : Currency code not supported. Cannot track this transaction.");
				return;
			}
	
			// Transactions without a virtual good id or store name are skipped silently.
			if(TextUtils.isEmpty(trackIapInfo.getVirtualGoodId()) || TextUtils.isEmpty(trackIapInfo.getAppStore()))
				return;

			
			// The store name must equal "google" exactly here, while the amazon branch matches any
			// store name that contains "amazon"; any other store is not tracked.
			if(trackIapInfo.getAppStore().equals("google")){
				String purchaseData = null;
				String sign = null;
				
				try {
					String purchaseResponseString = trackIapInfo.getPurchaseResponse();

					// With no purchase response, the event is still sent, with null signed data
					// and signature.
					if(purchaseResponseString != null){
						
						JSONObject pJson = new JSONObject(purchaseResponseString);		
						// getString throws when the key is missing, so a response without
						// signedData or signature skips tracking through the catch below.
						purchaseData = pJson.getString("signedData");
						sign = pJson.getString("signature");
					}
						
				} catch (JSONException e) {
					logger.d(e);
					return;
				} 

				CBAnalytics.trackInAppGooglePlayPurchaseEvent(trackIapInfo.getAppStoreProductTitle(), 
						trackIapInfo.getDescription(),String.valueOf(trackIapInfo.getPrice()), 
						trackIapInfo.getCurrency(), trackIapInfo.getVirtualGoodId(), purchaseData, sign);
				
			}
			else if(trackIapInfo.getAppStore().contains("amazon")){

				String userId = null;
				String receiptId = null;

				try {
					String purchaseResponseString = trackIapInfo.getPurchaseResponse();

					if(purchaseResponseString != null){

						JSONObject pJson = new JSONObject(purchaseResponseString);		
						// A response without userId or receiptId throws here, and the whole event
						// is skipped.
						userId = pJson.getString("userId");
						receiptId = pJson.getString("receiptId");
					}

				} catch (JSONException e) {
					logger.d(e);
					return;
				} 

				CBAnalytics.trackInAppAmazonStorePurchaseEvent(trackIapInfo.getAppStoreProductTitle(), 
						trackIapInfo.getDescription(),String.valueOf(trackIapInfo.getPrice()), 
						trackIapInfo.getCurrency(), trackIapInfo.getVirtualGoodId(), userId, receiptId);
			}
		}
	}

	@Override
	public void onPurchaseEventCancel(TrackIapInfo trackIapInfo) {

	}

	@Override
	public void onPurchaseEventFail(TrackIapInfo trackIapInfo,
			HashMap<String, String> error) {

	}

	@Override
	public void onRestoreEventRequest() {

	}

	@Override
	public void onRestoreEventComplete(HashMap<String, String> params) {

	}

	@Override
	public void onRestoreEventFail(HashMap<String, String> error) {

	}
}

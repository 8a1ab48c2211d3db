/*
 * Serves "video" takeovers by showing AdColony rewarded video ads. init reads the app id, the
 * store and the zone ids to cache from configuration, and fails unless there is an app id and at
 * least one zone. It configures the SDK only when a current activity is known. The isAdcolonyReady
 * flag set during that setup gates isAvailable and getAvailability. loadTakeover builds and shows
 * an ad for the requested zone and reports the result to the takeover callback. The lifecycle
 * methods pass resume, pause and back-press on to the SDK, and a reward listener can grant credits
 * through the API manager.
 */
package galnofen.android.impl.plugins;

import android.app.Activity;
import android.os.Build;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.plugin.BasePlugin;
import galnofen.android.impl.plugin.anotations.Plugin;
import galnofen.android.impl.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.impl.util.JsonHelper;
import galnofen.android.impl.util.Logger;
import galnofen.android.takeover.TakeoverAvailability;
import galnofen.android.takeover.TakeoverException;
import galnofen.android.takeover.TakeoverFeatureNotSupportedException;
import galnofen.android.takeover.TakeoverShowNotCalledException;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;

import org.json.JSONObject;

/**
 * The plugin requires the AdColony class to exist, sets GINGERBREAD_MR1 as the minimum OS version
 * and is marked for preloading.
 */
@Plugin(
        ensureExist = { "com.jirbo.adcolony.AdColony" },
        minimumOSVersion = Build.VERSION_CODES.GINGERBREAD_MR1,
        version = "5.7.0",
        preload = true
)
public class AdcolonyPlugin extends BasePlugin implements TakeoverPlugin, galnofen.android.impl.plugin.interfaces.Plugin, ActivityLifecycleCallback {
    private static Logger LOGGER = new Logger(AdcolonyPlugin.class);
    private String appId;
    private String store;
    private ArrayList<String> zoneids = new ArrayList<String>();

    // Set only by initAdcolony. It stays false if init found no current activity or the install id
    // was null.
    private AtomicBoolean isAdcolonyReady = new AtomicBoolean(false);
    // True from the call to show until the ad attempt finishes or back is pressed.
    private AtomicBoolean isShowing = new AtomicBoolean(false);

    @Override
    public void init() {
        appId = getEnvars().optString("appId");
        // optString gives an empty string for a missing key, so a missing appId also fails here.
        if (appId.equals("")) {
            throw new RuntimeException("[AdcolonyPlugin] Failed to initialize. AppId is empty.");
        }

        store = getEnvars().optString("store", "google");

        // get the videoids
        JSONObject zoneids_obj = getFeatureParams("video");
        // Only zones whose params say cache is true are kept; a zone with no cache value counts as
        // false. For example, {"z1":{"cache":true},"z2":{}} keeps only z1. Any earlier list is
        // cleared first.
        if (zoneids_obj != null) {
            zoneids.clear();

            for (Iterator<String> i = zoneids_obj.keys(); i.hasNext();) {
                String zoneid = i.next();
                boolean cache = JsonHelper.traverse(zoneids_obj, zoneid, "cache").asBoolean(false);
                if (cache) {
                    zoneids.add(zoneid);
                }
            }
        }

        // Required to have at least one zone
        if (zoneids.size() == 0) {
            throw new RuntimeException("[AdcolonyPlugin] Failed to initialize. Please provide at least one Zone ID.");
        }

        // Try to init adcolony
        // adcolony will initialize later if we don't have activity lifecyclehandler or current activity
        if (getGalnofenServices() != null &&
            getGalnofenServices().getActivityLifecycleHandler() != null &&
            getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity() != null) {
                // Setup is tried only when the services, the lifecycle handler and a current
                // activity are all present. Otherwise the plugin stays not ready.
                initAdcolony(getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity());
        }
    }

    @Override
    public void loadTakeover(final TakeoverRequest takeoverRequest) {
        // check if we support the requested feature
        if (takeoverRequest.getFeature().equals("video")) {
            final String event = takeoverRequest.getTakeoverEvent().getEvent();
            // The load callback fires for every video request before it is decided whether the ad
            // is shown.
            takeoverRequest.getCallback().onLoadTakeover(takeoverRequest.getTakeoverEvent(), takeoverRequest.getTakeoverResponse());

            // check if galnofen will show the view or not
            if (takeoverRequest.getTakeoverResponse().isShowBuiltInView()) {
                // show the view now
                if (takeoverRequest.getParam() != null) {
                    // The request param is used as the zone id for the ad.
                    AdColonyV4VCAd adColonyVideoAd = new AdColonyV4VCAd(takeoverRequest.getParam());
                    adColonyVideoAd.withConfirmationDialog(getEnvars().optBoolean("withConfirmationDialog", false));
                    adColonyVideoAd.withResultsDialog(getEnvars().optBoolean("withResultsDialog", false));
                    adColonyVideoAd.withListener(new AdColonyAdListener() {
                        @Override
                        public void onAdColonyAdAttemptFinished(AdColonyAd adColonyAd) {
                            LOGGER.d("onAdColonyAdAttemptFinished");
                            // Cleared before the result is reported, so a back press after the
                            // attempt finishes returns false.
                            isShowing.set(false);

                            // If there is a dropped ad, no fill ad, etc... this void method will be called.
                            if (adColonyAd.noFill()) {
                                TakeoverException e = ExceptionManager.newException(TakeoverException.class, "AdColony ad has no fill");
                                takeoverRequest.getTakeoverEvent().addException(e);
                                takeoverRequest.getCallback().onFailTakeover(takeoverRequest.getTakeoverEvent(), e);
                            } else if (adColonyAd.notShown()) {
                                TakeoverException e = ExceptionManager.newException(TakeoverException.class, "AdColony ad was not shown");
                                takeoverRequest.getTakeoverEvent().addException(e);
                                takeoverRequest.getCallback().onFailTakeover(takeoverRequest.getTakeoverEvent(), e);
                            } else {
                                // An ad that was filled and shown counts as completed unless the
                                // viewer skipped it.
                                takeoverRequest.getTakeoverEvent().setCompleted(!adColonyAd.skipped());
                                takeoverRequest.getCallback().onDismissTakeover(takeoverRequest.getTakeoverEvent());
                            }
                        }

                        @Override
                        public void onAdColonyAdStarted(AdColonyAd adColonyAd) {
                            LOGGER.d("onAdColonyAdStarted");
                        }
                    });
                    LOGGER.d("Available views: " + adColonyVideoAd.getAvailableViews());
                    isShowing.set(true);
                    adColonyVideoAd.show();
                } else {
                    // Each failure path adds the exception to the takeover event before calling
                    // onFailTakeover, so the event holds every error that was reported.
                    String msg = "No event " + event;
                    LOGGER.w(msg);

                    TakeoverException e = ExceptionManager.newException(TakeoverException.class, msg);
                    takeoverRequest.getTakeoverEvent().addException(e);
                    takeoverRequest.getCallback().onFailTakeover(takeoverRequest.getTakeoverEvent(), e);
                }
            } else {
                // Reached when the response asks the caller not to use the built-in view; this
                // plugin has no other way to show the ad.
                TakeoverException e = ExceptionManager.newException(TakeoverShowNotCalledException.class, "AdColony");
                takeoverRequest.getTakeoverEvent().addException(e);
                takeoverRequest.getCallback().onFailTakeover(takeoverRequest.getTakeoverEvent(), e);
            }
        } else {
            TakeoverException e = ExceptionManager.newException(TakeoverFeatureNotSupportedException.class, takeoverRequest.getFeature());
            takeoverRequest.getTakeoverEvent().addException(e);
            takeoverRequest.getCallback().onFailTakeover(takeoverRequest.getTakeoverEvent(), e);
        }
    }

    @Override
    public boolean isAvailable(TakeoverRequest takeoverRequest) {
        // we support video feature only
        return takeoverRequest.getFeature().equals("video") && getGalnofenContext().isOnline() && isAdcolonyReady.get();
    }

    @Override
    public TakeoverRequest setDefaultValues(TakeoverRequest takeoverRequest) {
        if (takeoverRequest.getFeature() == null) {
            // if developer just use "show", just set the feature to "video"
            takeoverRequest.setFeature("video");
        }
        return takeoverRequest;
    }

    @Override
    public TakeoverAvailability getAvailability(TakeoverRequest takeoverRequest) {
        // The whole conjunction decides the ternary, so the value is 1 only when the device is
        // online, the plugin is enabled, the SDK is ready and the zone status is "active";
        // otherwise it is 0. The zone status is looked up only when the earlier checks pass.
        int available = getGalnofenContext().isOnline() && isEnabled() && isAdcolonyReady.get() && AdColony.statusForZone(takeoverRequest.getParam()).equals("active") ? 1 : 0;
        return new TakeoverAvailability(available, true);
    }

    private void initAdcolony(Activity activity) {
        String[] zones = zoneids.toArray(new String[zoneids.size()]);

        // SDK configuration and listener registration happen only while the plugin is not yet
        // ready.
        if (!isAdcolonyReady.get()) {
            String custom = getGalnofenContext().getDeviceIdentifiers().getInstallId().getId();
            // Without an install id, setup stops and isAdcolonyReady stays false.
            if (custom == null) {
                return;
            }
            AdColony.setCustomID(custom);

            // For version 1.2 with store "google" and skippable true, the options become
            // "version:1.2,store:google,skippable". A store other than google or amazon is left
            // out.
            String optionString = "version:" + getGalnofenContext().getPackageVersionName();
            if (store != null && (store.equals("google") || store.equals("amazon"))) {
                optionString += ",store:" + store;
            }
            if (getEnvars().optBoolean("skippable")) {
                optionString += ",skippable";
            }
            AdColony.configure(activity, optionString, appId, zones);

            AdColony.addV4VCListener(new AdColonyV4VCListener() {
                @Override
                public void onAdColonyV4VCReward(AdColonyV4VCReward adColonyV4VCReward) {
                    // Credits are granted from the client only when useClientSideCallbacks is set
                    // and the SDK reports the reward as successful.
                    if (getEnvars().optBoolean("useClientSideCallbacks")) {
                        if (adColonyV4VCReward.success()) {
                            try {
                                JSONObject meta = new JSONObject();
                                meta.put("name", adColonyV4VCReward.name());

                                JSONObject params = new JSONObject();
                                params.put("plugin", getName());
                                params.put("feature", "video");
                                params.put("qty", adColonyV4VCReward.amount());
                                params.put("meta", meta);

                                // Sends a genAppCredits call naming this plugin and the video
                                // feature, with the reward amount as qty and the reward name under
                                // meta. An exception while building or sending it is logged, not
                                // rethrown.
                                getGalnofenServices().getApiManager().execute("genAppCredits", params);
                            } catch (Exception e) {
                                LOGGER.e(e);
                            }
                        }
                    }
                }
            });
        }
        // Also reached when setup already ran earlier, which leaves the flag true.
        isAdcolonyReady.set(true);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        AdColony.resume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        AdColony.pause();
    }

    @Override
    public boolean onBackPressed(Activity activity) {
        // Reports whether an ad was showing and clears that flag. The back press is passed to the
        // SDK in every case.
        boolean retVal = isShowing.getAndSet(false);
        AdColony.onBackPressed();
        return retVal;
    }
}

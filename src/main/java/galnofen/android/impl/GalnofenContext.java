/*
 * Wraps the application context and reads from it the manifest meta-data, the network state, the
 * package version and a lasting install id; GalnofenInternal makes one in start from the starting
 * activity.
 */
package galnofen.android.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.util.UUID;

/**
 * What the SDK reads from the app and the device.
 */
public class GalnofenContext {
    private final Context context;

    public GalnofenContext(Context context) {
        // The application context outlives the activity passed in, so holding it keeps no activity
        // alive.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    /** The meta-data of the app's manifest. */
    public Bundle getMetadata() throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
    }

    public boolean isOnline() {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network counts as offline.
        return network != null && network.isConnected();
    }

    public String getPackageVersionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package gives null rather than an exception.
            return null;
        }
    }

    public DeviceIdentifiers getDeviceIdentifiers() {
        // A new object on each call; it holds no state of its own.
        return new DeviceIdentifiers();
    }

    public class DeviceIdentifiers {
        /** Made on first use and kept in the app's preferences, so it lasts across runs. */
        public InstallId getInstallId() {
            SharedPreferences preferences = context.getSharedPreferences("galnofen", Context.MODE_PRIVATE);
            // A missing id reads as null, so the first call makes a random UUID and commits it
            // synchronously; later calls read the same id back.
            String id = preferences.getString("installId", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                preferences.edit().putString("installId", id).commit();
            }
            return new InstallId(id);
        }
    }

    public static class InstallId {
        private final String id;

        InstallId(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}

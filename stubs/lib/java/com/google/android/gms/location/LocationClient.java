// Stand-in for Google Play Services' LocationClient (pre-7 API): connects asynchronously on the
// main looper like the real client, and hands location work on to android.location.LocationManager
// (of the application context), so fixes given to the device's LocationManager reach the app.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

public class LocationClient {

    private final LocationManager mLocationManager;
    private final GooglePlayServicesClient.ConnectionCallbacks mCallbacks;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<LocationListener, android.location.LocationListener> mForwarders = new HashMap<>();
    private boolean mConnecting;
    private boolean mConnected;

    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
            GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        // failedListener is never called: connecting to the LocationManager cannot fail.
        Context app = context.getApplicationContext();
        mLocationManager = (LocationManager) (app != null ? app : context)
                .getSystemService(Context.LOCATION_SERVICE);
        mCallbacks = callbacks;
    }

    /** Connects later on the main looper, then calls onConnected(null). */
    public void connect() {
        if (mConnected || mConnecting) return;
        mConnecting = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mConnecting) return; // disconnected before the connection came up
                mConnecting = false;
                mConnected = true;
                mCallbacks.onConnected(null);
            }
        });
    }

    public boolean isConnected() {
        return mConnected;
    }

    /** Closes the connection; updates requested through this client stop. */
    public void disconnect() {
        for (android.location.LocationListener forwarder : mForwarders.values()) {
            mLocationManager.removeUpdates(forwarder);
        }
        mForwarders.clear();
        mConnecting = false;
        mConnected = false;
    }

    /** The newest last known fix over the enabled providers, or null. */
    public Location getLastLocation() {
        checkConnected();
        Location best = null;
        for (String provider : mLocationManager.getProviders(true)) {
            Location location = mLocationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /** Replaces any earlier request of this listener; fixes arrive on the main looper. */
    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(listener);
        android.location.LocationListener forwarder = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        mForwarders.put(listener, forwarder);
        for (String provider : mLocationManager.getProviders(true)) {
            // The passive provider repeats the other providers' fixes.
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                mLocationManager.requestLocationUpdates(provider, request.getFastestInterval(), 0f,
                        forwarder, Looper.getMainLooper());
            }
        }
    }

    public void removeLocationUpdates(LocationListener listener) {
        checkConnected();
        android.location.LocationListener forwarder = mForwarders.remove(listener);
        if (forwarder != null) mLocationManager.removeUpdates(forwarder);
    }

    private void checkConnected() {
        if (!mConnected) {
            throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
        }
    }
}

// Stand-in for Google Play Services' LocationRequest (pre-7 API): holds the update rates
// LocationClient hands to android.location.LocationManager.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long mInterval = 60 * 60 * 1000;
    private long mFastestInterval = -1; // unset: a sixth of the interval

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /** Kept for the caller only: LocationClient asks every enabled provider whatever the priority. */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
        return this;
    }

    /** The shortest time between two delivered fixes. */
    public long getFastestInterval() {
        return mFastestInterval >= 0 ? mFastestInterval : mInterval / 6;
    }
}

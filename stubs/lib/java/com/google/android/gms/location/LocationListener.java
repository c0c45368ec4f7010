// Stand-in for Google Play Services' location LocationListener (pre-7 API): receives the fixes
// LocationClient forwards from android.location.LocationManager.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}

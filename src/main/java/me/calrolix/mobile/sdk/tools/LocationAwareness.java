package me.calrolix.mobile.sdk.tools;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Class that lets the app receive notifications when the best
 * known location changes.
 */
public class LocationAwareness implements LocationListener {

	public interface LocationMonitor {
		/**
		 * Called when a new best location is known to be available.
		 */
		public void onLocationUpdated(Location location);
	}

	/**
	 * Milliseconds and metres, as taken by requestLocationUpdates.
	 */
	public static final long DEF_MIN_TIME = 250;
	public static final float DEF_MIN_DIST = 150;

	public static final String DEF_PROVIDER = LocationManager.GPS_PROVIDER;
	private static final String TAG = "LocationAwareness";

	/**
	 * All state is static. The single instance only serves as the listener registered with both
	 * providers.
	 */
	private static LocationManager sManager;
	private static LocationAwareness sInstance;
	private static long sMinUpdateTime;
	/**
	 * One throttle is shared by all monitors: at most one delivery per sMinUpdateTime.
	 */
	private static long sLastUpdateSent;
	private static MonitorQueue sMonitors;
	private static Location sBestLocation;
	private static final int TWO_MINUTES = 1000 * 60 * 2;

	private static class MonitorQueue {
		private Set<LocationMonitor> mLocationMonitors;

		public MonitorQueue() {
			mLocationMonitors = new HashSet<LocationMonitor>();
		}
		
		public synchronized void add(LocationMonitor monitor) {
			mLocationMonitors.add(monitor);
			Log.d(TAG, "Added LocationMonitor: " + monitor.toString());
		}
		
		public synchronized void remove(LocationMonitor monitor) {
			if(mLocationMonitors.remove(monitor)) {
				Log.d(TAG, "Removed LocationMonitor: " + monitor.toString());
			}
			mLocationMonitors.remove(null);
		}
		
		public synchronized int count() {
			return mLocationMonitors.size();
		}
		
		public synchronized void send(Location location) {
			long now = System.currentTimeMillis();
			// Fixes arriving too soon are dropped, not queued. E.g. with minTime 250, fixes at 0
			// ms and 100 ms deliver only the first.
			if(now - sLastUpdateSent >= sMinUpdateTime) {
				sLastUpdateSent = now;
				// A copy is walked, so a monitor may start or stop locating from its callback.
				for(LocationMonitor monitor : new HashSet<LocationMonitor>(mLocationMonitors)) {
					Log.d(TAG, "Notifying LocationMonitor: " + monitor.toString());
					// Monitors are called in turn while the queue lock is held.
					monitor.onLocationUpdated(location);
				}
			}
		}
	}
	
	private LocationAwareness(Context context) {
		// sMonitors stays null until setupLocating runs, so startLocating and stopLocating do
		// nothing before then.
		if (sManager == null) {
			sManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			sMonitors = new MonitorQueue();
		}				
	}
	
	/**
	 * Called to get the location manager ready to do the business.
	 * @return True if the locationmanager was able to seed the
	 * best location, false if it had no luck.
	 */
	public static boolean setupLocating(Context context) {
		if (sInstance == null) {
			// The application context keeps the static manager from holding an Activity.
			sInstance = new LocationAwareness(context.getApplicationContext());
		}

		Location lastGPS = sManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location lastNET = sManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		// whichever fix is better, use that as the best location.
		if (isBetterLocation(lastNET, sBestLocation)) {
			// Network is checked first so a GPS fix can still replace it under the same rules.
			sBestLocation = lastNET;
		}

		if (isBetterLocation(lastGPS, sBestLocation)) {
			sBestLocation = lastGPS;
		}

		// Only seeds the best fix; no updates are requested here.
		return sBestLocation != null;
	}

	
	/**
	 * Returns the best last known location.
	 * @return The last known best location fix.
	 */
	public static Location getBestLocation() {
		return sBestLocation;
	}

	/**
	 * Calls down to startLocating(monitor, DEF_MIN_TIME, DEF_MIN_DIST).
	 */
	public static void startLocating(LocationMonitor monitor) {
		startLocating(monitor, DEF_MIN_TIME, DEF_MIN_DIST);
	}
	
	/**
	 * Starts the LocationListener and attaches a monitor to it.
	 *
	 * @param monitor The LocationMonitor who wants the updates. 
	 * Cannot be the Activity context.
	 * @param minTime The minimum time that should elapse between updates.
	 * @param minDist The minimum distance which should elapse between updates.
	 */
	public static void startLocating(LocationMonitor monitor, long minTime, float minDist) {		
		// Monitors that are Contexts are ignored, so no Activity is kept in the static set.
		if (sMonitors != null && !(monitor instanceof Context)) {
			sMonitors.add(monitor);
			// The last caller's minTime sets the shared throttle for every monitor.
			sMinUpdateTime = minTime;
			if(sInstance != null) {
				// Each provider is requested separately. IllegalArgumentException, e.g. for an
				// absent provider, skips only that provider.
				try {
					sManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
													minTime, minDist, sInstance);
				} catch(IllegalArgumentException e) {}

				try {
					sManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
													minTime, minDist, sInstance);
				} catch(IllegalArgumentException e) {}
			}
			
		}
	}

	/**
	 * Removes the monitor from the queue and, if no more monitors are in it,
	 * stops listening for locations.
	 */
	public static void stopLocating(LocationMonitor monitor) {

		if(sMonitors != null) {
			sMonitors.remove(monitor);

			// Updates stop only when the last monitor has been removed.
			if(sMonitors.count() == 0 && sInstance != null) {
				sManager.removeUpdates(sInstance);
				Log.d(TAG, "stopped listening for location updates, no monitors in queue.");
			} else {
				Log.d(TAG, "continuing to listen for location updates, monitors remaining: " + sMonitors.count());
			}
		}
	}

	/**
	 * Processes a location fix with decided improvement.
	 */
	@Override
	public void onLocationChanged(Location location) {		
		Log.d(TAG, "GOT NEW: " + locationInfo(location));

		if (isBetterLocation(location, sBestLocation)) {
			Log.d(TAG, "old best: " + locationInfo(sBestLocation));
			Log.d(TAG, "NEW BEST: " + locationInfo(location));
			sBestLocation = location;
		}

		if(sMonitors != null) {
			// Sends the best fix, which is the previous one when the new reading is not better.
			sMonitors.send(sBestLocation);
		}
	}

	/**
	 * Determines whether one Location reading is better than the
	 * current Location fix.
	 * 
	 * @param location The new Location that you want to evaluate
	 * @param currentBestLocation The current Location fix, to which you want to compare the new one
	 */
	protected static boolean isBetterLocation(Location location, Location currentBestLocation) {
		if (location == null) {
			// A missing location is never better
			return false;
		} else if (currentBestLocation == null) {
			// Any location is better than no known location
			return true;
		}

		// Check whether the new location fix is newer or older
		long timeDelta = location.getTime() - currentBestLocation.getTime();
		// TWO_MINUTES is 120000 ms, compared against fix times in milliseconds.
		boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
		boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
		boolean isNewer = timeDelta > 0;

		// If it's been more than two minutes since the current
		// location, use the new location because the user has likely
		// moved
		if (isSignificantlyNewer) {
			return true;
			// If the new location is more than two minutes older, it
			// must be worse
		} else if (isSignificantlyOlder) {
			return false;
		}

		// Check whether the new location fix is more or less accurate
		int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
															   .getAccuracy());
		
		// Accuracy is a radius in metres, so lower is better. The int cast truncates: 10.7 vs 10.2
		// gives 0 and counts as equal.
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		// E.g. new 250 m vs old 30 m gives 220, too poor even from the same provider.
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;

		// Check if the old and new location are from the same provider
		boolean isFromSameProvider = isSameProvider(location.getProvider(),
													currentBestLocation.getProvider());

		// Determine location quality using a combination of timeliness
		// and accuracy
		if (isMoreAccurate) {
			// Within two minutes either way, a more accurate fix wins even if it is older.
			return true;
		} else if (isNewer && !isLessAccurate) {
			return true;
		} else if (isNewer && !isSignificantlyLessAccurate
				   && isFromSameProvider) {
			return true;
		}

		return false;
	}

	/**
	 * Checks whether two providers are the same
	 */
	private static boolean isSameProvider(String provider1, String provider2) {
		// Two null providers count as the same.
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	@Override
	public void onProviderDisabled(String provider) {
		Log.v(TAG, provider + " disabled.");
	}

	@Override
	public void onProviderEnabled(String provider) {
		Log.v(TAG, provider + " endabled.");
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		switch (status) {
		case LocationProvider.AVAILABLE:
			Log.v(TAG, provider + "avalailable.");
			break;
		case LocationProvider.OUT_OF_SERVICE:
			Log.v(TAG, provider + " out of service.");
			break;
		case LocationProvider.TEMPORARILY_UNAVAILABLE:
			Log.v(TAG, provider + "temporarily unavailable.");
			break;
		default:
			Log.v(TAG, provider + " unknown status.");
			break;
		}
	}

	protected String locationInfo(Location location) {
		String s = "NULL (0,0)";
		if(location != null) {
			s = String.format(Locale.US,
							  "%s +%.1f (%.3f, %.3f)",
							  location.getProvider(),
							  location.getAccuracy(),
							  location.getLatitude(),
							  location.getLongitude());
		}

		return s;
	}
}

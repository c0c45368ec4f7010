package me.calrolix.app;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import me.calrolix.R;

import timber.log.Timber;

/**
 * Activity capable of connecting to the google play services framework
 *
 * Used for making location requests to the google play services
 * framework, reverse-geocoding, and other location method callbacks
 */
public abstract class AbstractLocationActivity extends AbstractActivity {

    /**
     * A request to connect to Location Services
     */
    private LocationRequest mLocationRequest;

    /**
     * Stores the current instantiation of the location client in this object
     */
    private LocationClient mLocationClient;

    /**
     * Our location object
     */
    private Location mLocation;

    /**
     * Our service callback
     */
    private PlayServicesCallback mServiceCallback = new PlayServicesCallback();

    /**
     * An interval of 15 seconds
     */
    public static final int UPDATE_INTERVAL_IN_SECONDS = 15;

    /**
     * Milliseconds in a second
     */
    public static final int MILLISECONDS_PER_SECOND = 1000;

    /**
     * Poll interval in milliseconds
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS =
            MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;

    /**
     * The fastest interval of 5 seconds
     */
    public static final int FAST_CEILING_IN_SECONDS = 5;

    /**
     * The fastest interval of 5 seconds
     */
    public static final long FAST_INTERVAL_CEILING_IN_MILLISECONDS =
        MILLISECONDS_PER_SECOND * FAST_CEILING_IN_SECONDS;

    /**
     * Denotes whether periodic updates were requested
     */
    private boolean mUpdatesRequested = false;

    /**
     * Initializes the service
     *
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The request and client are built once here; onStart connects and onStop disconnects the
        // same client.
        super.onCreate(savedInstanceState);

        // Create the LocationRequest object
        mLocationRequest = LocationRequest.create();

        // set our properties for the location request
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        // The 15000 ms interval is the preferred rate. The fastest interval caps incoming updates
        // at one per 5000 ms.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // 1000 * 5 = 5000 ms, computed in int and then widened to long.
        mLocationRequest.setFastestInterval(FAST_INTERVAL_CEILING_IN_MILLISECONDS);

        // assume we're not requesting updates yet
        mUpdatesRequested = false;

        // create the new location client
        mLocationClient = new LocationClient(this, mServiceCallback, mServiceCallback);
    }

    /**
     * Handles our connection to google play services
     *
     * {@inheritDoc}
     */
    @Override
    protected void onStart() {
        super.onStart();

        // connect to location services
        mLocationClient.connect();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStop() {
        // If the client is connected
        if (mLocationClient.isConnected()) {
            // Updates are removed while the client is still connected, since removal only happens
            // when isConnected() is true.
            stopPeriodicUpdates();
        }

        // disconnect the location client
        mLocationClient.disconnect();

        // Super runs last, after the client is disconnected.
        super.onStop();
    }

    /**
     *  Start location updates to track the user's location.
     */
    public void startLocationUpdates() {
        // The flag is set even when not yet connected, so onConnected starts updates once the
        // connection is up.
        mUpdatesRequested = true;

        if (servicesConnected()) {
            startPeriodicUpdates();
        }
    }

    /**
     *  Stop location updates to track the user's location.
     */
    public void stopLocationUpdates() {
        // Cleared first so a later onConnected does not restart updates.
        mUpdatesRequested = false;

        if (servicesConnected()) {
            stopPeriodicUpdates();
        }
    }

    /**
     * Returns the location
     *
     * @return the location
     */
    public Location getLocation() {
        // Disabled GPS and network providers only trigger the hook; the method still goes on and
        // may return a cached location.
        LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        if(!lm.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
           !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationServicesDisabled();
        }

        // Before onConnected the client has no last location to give; onConnected calls this again.
        if (servicesConnected() && mLocationClient.isConnected()) {
            // get our last location
            mLocation = mLocationClient.getLastLocation();
            // A null last location leaves mLocation as it was, and the previous value is returned.
            if (mLocation != null) {
                onLocationUpdated(mLocation);
            }
        }
        return mLocation;
    }

    /**
     * Starts a task to obtain the address
     */
    public void getAddress() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && !Geocoder.isPresent()) {
            return; // on 2.3+, Geocoder not available.
        }
        // Needs a location from getLocation or an update first; with mLocation null nothing is
        // started.
        if (servicesConnected() && mLocation != null) {
            // Start the task to get the address
            (new GetAddressTask(this)).execute(mLocation);
        }
    }

    /**
     * Called when the location services are turned off
     */
    protected void locationServicesDisabled() {
        // stub
    }

    /**
     * Hook for when the location is updated
     *
     * @param aLocation the location
     */
    protected void onLocationUpdated(Location aLocation) {
       // stub
    }

    /**
     * Hook for when the address is updated
     *
     * @param aAddress the address
     */
    protected void onAddressUpdated(Address aAddress) {
       // stub
    }

    /**
     * Verify that Google Play services is available before making a request.
     *
     * @return true if Google Play services is available, otherwise false
     */
    private boolean servicesConnected() {
        // Check that Google Play services is available
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        // Checks only that Play services are available, not that mLocationClient is connected;
        // connection is checked separately before requesting updates.
        return resultCode == ConnectionResult.SUCCESS;
    }

    /**
     * Start location polling
     */
    private void startPeriodicUpdates() {
        // Does nothing until the client is connected; onConnected calls this again when
        // mUpdatesRequested is set.
        if(mLocationClient.isConnected()) {
            mLocationClient.requestLocationUpdates(mLocationRequest, mLocationListener);
        }
    }

    /**
     * Stop location polling
     */
    private void stopPeriodicUpdates() {
        if(mLocationClient.isConnected()) {
            mLocationClient.removeLocationUpdates(mLocationListener);
        }
    }

    /**
     * Our location changed listener.
     */
    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // The field is updated before the hook and the event, so subscribers calling
            // getLocation see the new value.
            mLocation = location;
            onLocationUpdated(location);

            // The event carries only location; address stays null.
            LocationEvent event = new LocationEvent();
            event.location = location;

            CalrolixApp.postEvent(event);
        }
    };

    /**
     * A task to reverse-geocode the current location.
     */
    protected class GetAddressTask extends AsyncTask<Location, Void, Address> {

        /**
         * The application context obtained from the activity
         */
        Context localContext;

        /**
         * Instantiate the task with the application's Context. This is used to
         * access Geocoder.
         *
         * @param aContext The application's Context.
         */
        public GetAddressTask(Context aContext) {

            // Call the parent constructor to handle the result when ready
            super();

            // Store the context passed to the task
            localContext = aContext;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected Address doInBackground(Location... params) {

            // Runs on a background thread, because Geocoder lookups can block.
            Geocoder geocoder = new Geocoder(localContext, Locale.getDefault());
            // Get the current location from the input parameter list
            Location loc = params[0];
            // Create a list to contain the result address
            List<Address> addresses = null;

            try {
                /*
                 * Return 1 address.
                 */
                addresses = geocoder.getFromLocation(loc.getLatitude(),
                        loc.getLongitude(), 1);
            } catch (IOException e1) {
                Timber.e(e1, getString(R.string.IO_Exception_getFromLocation));
                // Geocoder failures are logged and yield null, which onPostExecute ignores.
                return null;
            } catch (IllegalArgumentException e2) {

                // Print the error
                String errorString = getString(
                        R.string.illegal_argument_exception,
                        loc.getLatitude(),
                        loc.getLongitude()
                );

                Timber.e(e2, errorString);

                // Return null to show this error
                return null;
            }

            // If the reverse geocode returned an address
            if (addresses != null && addresses.size() > 0) {
                // Get the first address
                return addresses.get(0);
            } else {
                // An empty or null result list also yields null, so nothing is posted.
                return null;
            }
        }

        /**
         * Posts the result to the activity.
         *
         * {@inheritDoc}
         */
        @Override
        protected void onPostExecute(Address aAddress) {
            // Runs on the UI thread. Only a non-null address reaches the hook and the bus.
            if(aAddress != null) {
                // notify the activity of the address
                onAddressUpdated(aAddress);

                // The event carries only address; location stays null.
                LocationEvent event = new LocationEvent();
                event.address = aAddress;

                CalrolixApp.postEvent(event);
            }
        }
    }

    /**
     * Implementation of the location callbacks for the GooglePlayServiceLocationProvider.
     */
    private class PlayServicesCallback implements GooglePlayServicesClient.ConnectionCallbacks,
            GooglePlayServicesClient.OnConnectionFailedListener {

        @Override
        public void onConnected(Bundle bundle) {
            // If already requested, start periodic updates
            if (mUpdatesRequested) {
                startPeriodicUpdates();
            }

            // Each connect refreshes the last known location and fires onLocationUpdated when it
            // is non-null.
            getLocation();
        }

        @Override
        public void onDisconnected() {
            // Do nothing
        }

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            // Do nothing
        }
    }

    // Location update event
    // Decoupled via eventbus
    public static class LocationEvent {

        /**
         * Exactly one of location or address is set per event, depending on which path posted it.
         */
        public Location location;
        public Address address;
    }
}

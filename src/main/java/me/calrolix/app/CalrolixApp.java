package me.calrolix.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;

import me.calrolix.R;
import me.calrolix.dialogs.EstimateDialog;
import me.calrolix.mobile.sdk.model.CalrolixException;
import me.calrolix.mobile.sdk.model.User;
import me.calrolix.mobile.sdk.model.UserLog;
import me.calrolix.mobile.sdk.networking.CalrolixAPI;
import me.calrolix.mobile.sdk.tools.UserAccountManager;
import me.calrolix.tools.ABTestHelper;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * Process-wide holder for the API client, account manager, event bus and fonts; the static getters
 * return null until onCreate has run initSetup.
 */
public class CalrolixApp extends Application {
	/**
	 * Property containing the GCM registration ID
	 */
	public static final String PROPERTY_REG_ID = "registration_id";
	/**
	 * Property app version for GCM
	 */
	private static final String PROPERTY_APP_VERSION = "appVersion";

	private static Application sContext;
	private static UserAccountManager sUserAccountManager;
	private static CalrolixAPI sCalrolixApi;
	private static final Timber.Tree DEBUG_LOG = new Timber.DebugTree();
	/**
	 * ThreadEnforcer.ANY lets events be posted and registered from any thread, so subscribers may
	 * be called off the main thread.
	 */
	private static final Bus OTTO_BUS = new Bus(ThreadEnforcer.ANY);
	private static Typeface sCalrolixFont;
	private static Typeface sCalrolixFontBold;
	public static CalrolixAPI api() {
        return sCalrolixApi;
    }

	public static final String AGREE_TO_TERMS = "agree_to_terms";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	@Override
	public void onCreate() {
		super.onCreate();
		initSetup();
	}

	public void initSetup(){
		// Assigned first so the static helpers already work while the later steps here run.
		sContext = this;
		sCalrolixApi = new CalrolixAPI(this, ApiConfigFactory.getConfig(this),
				false);
		sUserAccountManager = new UserAccountManager(this);
		if ("stage".equals("release")) {
			Timber.uprootAll();
			Timber.plant(DEBUG_LOG);
			sCalrolixApi.setLogLevel(CalrolixAPI.LogLevel.FULL);
		} else {
			Fabric.with(this, new Crashlytics());
		}
		// Fonts are loaded only here; resetSetup keeps them, and applyFont relies on them being
		// set.
		sCalrolixFont = Typeface.createFromAsset(getAssets(), "Muli-Regular.ttf");
		sCalrolixFontBold = Typeface.createFromAsset(getAssets(), "Muli-ExtraBold.ttf");
		ABTestHelper.getInstance().refreshABTests();
	}

	/**
	 * Replaces the API client and account manager; callers that kept the previous instances keep
	 * using them. sContext must already be set by initSetup.
	 */
	public static void resetSetup(String url){
		sCalrolixApi = new CalrolixAPI(sContext,
				ApiConfigFactory.getConfig(sContext,url));
		sUserAccountManager = new UserAccountManager(sContext);
		if ("stage".equals("release")) {
			Timber.uprootAll();
			Timber.plant(DEBUG_LOG);
			sCalrolixApi.setLogLevel(CalrolixAPI.LogLevel.FULL);
		} else {
			Fabric.with(sContext, new Crashlytics());
		}
		ABTestHelper.getInstance().refreshABTests();
	}

	public static void resetSetup(String url,String providerID){
		sCalrolixApi = new CalrolixAPI(sContext,
				ApiConfigFactory.getConfig(sContext,url,providerID));
		sUserAccountManager = new UserAccountManager(sContext);
		if ("stage".equals("release")) {
			Timber.uprootAll();
			Timber.plant(DEBUG_LOG);
			sCalrolixApi.setLogLevel(CalrolixAPI.LogLevel.FULL);
		} else {
			Fabric.with(sContext, new Crashlytics());
		}
		ABTestHelper.getInstance().refreshABTests();
	}

	public static Context getContext(){
		return sContext;
	}

	public static SharedPreferences getPrefs(String aPrefsName) {
		return sContext.getSharedPreferences(aPrefsName, Context.MODE_PRIVATE);
	}

	/**
	 * Get the Calrolix Bus (Otto EventBus)
	 * @return Calrolix's bus instance
	 */
	public static Bus getBus() {
		return OTTO_BUS;
	}

	/**
	 * Method to wrap otto Bus post.
	 * We don't allow a null object on the bus,
	 * THIS CHECKS FOR THAT.
	 *
	 * Use this w/ care!
	 * @param aEvent Event to post on the bus
     */
	public static void postEvent(Object aEvent) {
		// Null events are dropped with a warning instead of reaching the bus.
		if (aEvent == null) {
			Timber.w("Bus.postEvent(NULL) not allowed!");
			return;
		}
		Timber.d("BUS: %s -> %s", aEvent.getClass().getSimpleName(), aEvent);
		OTTO_BUS.post(aEvent);
	}

    /**
     * Method to record a UserEvent with the event's name.
     * @param aEventName
     */
    public static void trackEvent(String aEventName) {
        trackEvent(aEventName, null, null);
    }

    /**
     * Method to record a UserEvent with the event's name and a serialized objects.
     * @param aEventName Event's name
     * @param aDetailsString Serialized object
     */
    public static void trackEvent(String aEventName, String aDetailsString) {
        trackEvent(aEventName, aDetailsString, null);
    }

    /**
     * Method to record a UserEvent with the event's name and event's properties.
     * @param aEventname Event's name
     * @param aEventProperties JSON event properties
     */
    public static void trackEvent(String aEventname, JSONObject aEventProperties) {
        trackEvent(aEventname, null, aEventProperties);
    }

    /**
     * Method to record a UserEvent with the event's name,
     * a json object representation of event properties
     * and a serialized objects.
     * CURRENTLY SUBMITTING AS USER LOG
     * @param aEventName
     * @param aDetailsString
     * @param aEventProperties
     */
    public static void trackEvent(String aEventName, String aDetailsString, JSONObject aEventProperties) {
        // Events without a name are ignored silently.
        if (aEventName == null) {
            return;
        }
		String deviceToken = api().getSSDeviceToken();
		// Without a device token the log is dropped, not queued for later.
		if (deviceToken == null) {
			Timber.d("NO DEVICE TOKEN, BAILING ON SUBMITTING USER LOG");
			return;
		}
        UserLog userLog = new UserLog();
        userLog.tag = aEventName;
        // A details string wins over event properties; only one of them is ever sent.
        if (aDetailsString != null) {
            userLog.details = aDetailsString;
        } else if (aEventProperties != null) {
            userLog.details = aEventProperties.toString();
        }

        userLog.userDeviceToken = deviceToken;
        userLog.logLevel = UserLog.UserLogLevel.LOG_LEVEL_INFO;
        api().createUserLog(userLog);
    }

    /**
     * With ids, only those views are styled (findViewById searches the whole subtree). Without
     * ids, every TextView under the root is styled recursively. A TextView tagged "normal" is
     * skipped.
     */
    public static void applyFont(View aRootView, Integer ... aViewIds) {
		if (aViewIds != null && aViewIds.length > 0) {
			for (Integer id : aViewIds) {
				View view = aRootView.findViewById(id);
				if (view != null && view instanceof TextView) {
					TextView tv = (TextView)view;
					if (!"normal".equals(tv.getTag())) {
                        // Only a style exactly BOLD gets the bold font; BOLD_ITALIC and a null
                        // typeface get the regular one.
                        if ((tv.getTypeface() != null) && (Typeface.BOLD == tv.getTypeface().getStyle())) {
                            tv.setTypeface(sCalrolixFontBold);
                        } else {
                            tv.setTypeface(sCalrolixFont);
                        }
					}
				}
			}
		} else if (aRootView instanceof ViewGroup) {
			ViewGroup group = (ViewGroup)aRootView;
			int children = group.getChildCount();
			for (int i = 0; i < children; i++) {
				View child = group.getChildAt(i);
				if (child instanceof TextView) {
					TextView tv = (TextView)child;
					if (!"normal".equals(tv.getTag())) {
                        if ((tv.getTypeface() != null) && (Typeface.BOLD == tv.getTypeface().getStyle())) {
                            tv.setTypeface(sCalrolixFontBold);
                        } else {
                            tv.setTypeface(sCalrolixFont);
                        }
					}
				} else if (child instanceof ViewGroup) {
					// Called without ids, so the whole child subtree is walked.
					applyFont(child); // recursion
				}
			}
		}
	}

	public static void hideKeyboard(View aView) {
		// A null view is a no-op.
		if (aView != null) {
			InputMethodManager mgr = (InputMethodManager) sContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(aView.getWindowToken(), 0);
		}
	}

	public static boolean isNetworkAvailable() {
		ConnectivityManager mgr = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mgr.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network.
		return info != null && info.isAvailable() && info.isConnected();
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If
	 * it doesn't, display a dialog that allows users to download the APK from
	 * the Google Play Store or enable it in the device's system settings.
	 */
	public static boolean checkPlayServices(Activity aContext) {
		boolean result = false;
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(
				aContext);
		// Returns false in both failure cases; an unrecoverable error also finishes the passed
		// activity.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, aContext,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Timber.w("This device is not supported.");
				aContext.finish();
			}
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Gets the current registration ID for application on GCM service.
	 * <p>
	 * If result is empty, the registration has failed.
	 *
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	public static String getRegistrationId() {
		final SharedPreferences prefs = getGCMPreferences(sContext);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			Timber.i("Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		// Must equal the version written by storeRegistrationId; both values change together, or
		// every stored id is treated as stale.
		if (registeredVersion != 312) {
			Timber.i("App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 *
	 * @param aContext application's context.
	 * @return Application's {@code SharedPreferences}.
	 */
	private static SharedPreferences getGCMPreferences(Context aContext) {
		return aContext.getSharedPreferences("gcm", Context.MODE_PRIVATE);
	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and the app versionCode in the application's
	 * shared preferences.
	 */
	public static void registerInBackground(final Context aContext) {
		new AsyncTask<Void , Void , String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg;
				try {
					GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(aContext);
					// Runs on the AsyncTask worker thread, so the blocking register call and the
					// synchronous user update below stay off the main thread.
					String regid = gcm.register(aContext.getString(R.string.gcm_sender_id));
					msg = "GCM ID: " + regid;

					// Save the regid - no need to register again.
					storeRegistrationId(aContext, regid);
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				Timber.d("onPostExecute: msg = %s", msg);
			}
		}.execute(null, null, null);
	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 *
	 * @param aContext application's context.
	 * @param aRegId registration ID
	 */
	private static void storeRegistrationId(Context aContext, String aRegId) {
		final SharedPreferences prefs = getGCMPreferences(aContext);
		int appVersion = 312;
		Timber.i("Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		// The id is saved locally before the server update, so it stays stored even if that update
		// fails.
		editor.putString(PROPERTY_REG_ID, aRegId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.apply();
		// Needs sUserAccountManager from initSetup. Without a logged-in user only the local prefs
		// are written.
		User user = sUserAccountManager.getUser();
		if (user != null) {
			user.device_token = aRegId;
			sUserAccountManager.saveUser(user);
			try {
				// Blocking call; fine here because it is reached from doInBackground.
				sCalrolixApi.synchronous().updateUser(user);
			} catch (CalrolixException e) {
				Timber.e(e, "Failed to send User's push token");
			}
		}
	}

    // Currently does nothing.
    public static void writeToStorage(@Nullable String aLocation, String aFilename, byte[] aData) {

    }

	public static String getVersionname() {
		// Returns null when the package info cannot be read; every exception is swallowed.
		String versionName = null;
		try {
			PackageInfo pInfo = sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (Exception e) {
		}
		return versionName;
	}

    public static UserAccountManager getAccountManager() {
        return sUserAccountManager;
    }

	public static boolean hasAgreed() {
		return sUserAccountManager.prefs().getBoolean(AGREE_TO_TERMS, false);
	}

	public static void agree() {
		// commit writes synchronously, so the agreement is persisted before this returns; the
		// other flags use asynchronous apply.
		sUserAccountManager.prefs().edit().putBoolean(AGREE_TO_TERMS, true).commit();
	}

	public static boolean hasSeenClaimDialog(EstimateDialog.Type aType) {
		// Keyed by the enum constant's name in the account manager prefs, so renaming a constant
		// loses its stored flag.
		return sUserAccountManager.prefs().getBoolean(aType.name(), false);
	}

	public static void setSeenClaimDialog(EstimateDialog.Type aType) {
		sUserAccountManager.prefs().edit().putBoolean(aType.name(), true).apply();
	}

	/**
	 * Removes only the claim dialog keys; the terms agreement and the "SHOPS" flag remain.
	 */
	public static void clearSeenClaimDialogs() {
		SharedPreferences.Editor editor = sUserAccountManager.prefs().edit();
		for (EstimateDialog.Type type : EstimateDialog.Type.values()) {
			editor.remove(type.name());
		}
		editor.apply();
	}

	public static boolean hasSeenShopOffersDialog() {
		return sUserAccountManager.prefs().getBoolean("SHOPS", false);
	}

	public static void setSeenShopOffersDialog() {
		sUserAccountManager.prefs().edit().putBoolean("SHOPS", true).apply();
	}
}

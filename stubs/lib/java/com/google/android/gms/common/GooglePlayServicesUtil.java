// Stand-in for Google Play Services' GooglePlayServicesUtil (pre-7 API): the services are the
// in-process stand-ins next to this class, so they are always available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        // LocationClient and GoogleCloudMessaging run inside the app process; nothing to install.
        return ConnectionResult.SUCCESS;
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING
                || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == ConnectionResult.SERVICE_DISABLED
                || errorCode == ConnectionResult.SERVICE_INVALID;
    }

    /** A dialog explaining the error, or null when the error is not user recoverable. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        if (!isUserRecoverableError(errorCode)) return null;
        return new AlertDialog.Builder(activity)
                .setMessage("Location and messaging services are unavailable (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}

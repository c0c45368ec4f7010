// Stand-in for Crashlytics: the kit given to Fabric.with; log() writes to android.util.Log only
// (no crash reports are collected or sent).
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:crashlytics";
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }
}

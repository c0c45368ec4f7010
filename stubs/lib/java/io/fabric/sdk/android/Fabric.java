// Stand-in for Fabric: with() starts the given kits once per process and logs it through
// android.util.Log; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static final String TAG = "Fabric";

    private static Fabric sInstance;

    private Fabric() {
    }

    /** Later calls keep the first initialisation, as the real library does. */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (sInstance == null) {
            sInstance = new Fabric();
            for (Kit kit : kits) {
                Log.i(TAG, "Initializing " + kit.getIdentifier());
            }
        }
        return sInstance;
    }
}

package me.calrolix.mobile.sdk.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Battery state checks for background work.
 */
public class Battery {
    /**
     * Below this charge, in percent, an unplugged device is considered low.
     */
    private static final int LOW_LEVEL_PERCENT = 15;

    /**
     * @return true when the device is plugged in, the charge is at least 15%, or the battery state
     * is unknown.
     */
    public static boolean isPowerOkay(Context aContext) {
        // A null receiver only reads the last sticky broadcast.
        Intent status = aContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (status == null) {
            return true;
        }
        if (status.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0) {
            return true;
        }
        int level = status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = status.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level < 0 || scale <= 0) {
            return true;
        }
        return level * 100 / scale >= LOW_LEVEL_PERCENT;
    }
}

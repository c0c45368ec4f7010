/*
 * Decides whether the active network is fast enough for background work. isHighSpeed rejects a
 * missing or disconnected network and accepts Wi-Fi, Ethernet and WiMAX outright. For a mobile
 * network it passes the subtype to isFastMobile, which accepts only the listed 3G-and-later
 * technologies. Any other network type counts as slow.
 */
package me.calrolix.mobile.sdk.receivers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network checks for background work.
 */
public class Connectivity {
    /**
     * @return true when the active network is connected and is Wi-Fi, Ethernet, WiMAX, or a 3G or
     * faster mobile network.
     */
    public static boolean isHighSpeed(Context aContext) {
        ConnectivityManager cm = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no active network, so the method
        // returns false instead of throwing.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return false;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_ETHERNET:
            case ConnectivityManager.TYPE_WIMAX:
                return true;
            case ConnectivityManager.TYPE_MOBILE:
                // Only mobile networks are judged by subtype. For example, LTE returns true, while
                // EDGE is not in the list and returns false.
                return isFastMobile(info.getSubtype());
            default:
                return false;
        }
    }

    /**
     * Any subtype not named here, including GPRS, EDGE, CDMA and an unknown value, falls to the
     * default and counts as slow.
     */
    private static boolean isFastMobile(int aSubtype) {
        switch (aSubtype) {
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return true;
            default:
                return false;
        }
    }
}

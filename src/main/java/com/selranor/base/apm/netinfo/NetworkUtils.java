/*
 * Reads the active network from the ConnectivityManager through getActiveNetworkInfo, which each
 * public method calls afresh, and turns it into an availability flag, a Wi-Fi flag or a type
 * label. A missing ConnectivityManager and the lack of an active network are treated alike, as not
 * connected, in all three.
 */
package com.selranor.base.apm.netinfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * State of the active network, from the ConnectivityManager.
 */
public class NetworkUtils
{
    /**
     * True only when there is an active network and it reports itself connected; a network that is
     * still connecting gives false.
     */
    public static boolean isNetworkAvailable(Context context)
    {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Needs both a connection and the Wi-Fi type, so a connected mobile or Ethernet network gives
     * false.
     */
    public static boolean isWifiActive(Context context)
    {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected()
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * "NONE" without a connected network, "WIFI", "2G" to "5G" for a mobile network by its
     * subtype, otherwise "UNKNOWN".
     */
    public static String getNetWorkType(Context context)
    {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        if (networkInfo == null || !networkInfo.isConnected())
            return "NONE";
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
            return "WIFI";
        // Only mobile networks go on to the subtype check; any other connected type, such as
        // Ethernet, is "UNKNOWN".
        if (networkInfo.getType() != ConnectivityManager.TYPE_MOBILE)
            return "UNKNOWN";
        // For example, an LTE subtype gives "4G" and NR gives "5G"; any subtype not listed here
        // falls to "UNKNOWN".
        switch (networkInfo.getSubtype())
        {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN is grouped with LTE, so it reads as "4G".
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "UNKNOWN";
        }
    }

    private static NetworkInfo getActiveNetworkInfo(Context context)
    {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Gives null both when the service is missing and when no network is active, and callers
        // check only for null.
        return connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
    }
}

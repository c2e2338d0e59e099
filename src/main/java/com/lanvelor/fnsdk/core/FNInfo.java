/*
 * Static accessors for platform, game and channel ids and for facts about this device. The
 * configured ids come from FNConfig, the raw ids from SsjjFNLogManager, and the channels from the
 * two mutable fields below. The device id, model, maker and network type are read from Android.
 */
package com.lanvelor.fnsdk.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.lanvelor.fnsdk.platform.FNConfig;

import java.util.UUID;

/**
 * What the SDK knows of the platform and this device.
 */
public class FNInfo {

    /** The release channel and the sub-channel, set per build. */
    public static String channel = "0";
    public static String syChannel = "0";

    public static String getFNPid() {
        return FNConfig.fn_platformId;
    }

    /**
     * Null until something sets SsjjFNLogManager's raw id; getFNPid reads FNConfig and never
     * depends on it.
     */
    public static String getRawFNPid() {
        return SsjjFNLogManager.fnPlatId;
    }

    public static String getFNPTag() {
        return FNConfig.fn_platformTag;
    }

    public static String getRawFNPTag() {
        return SsjjFNLogManager.fnPlatTag;
    }

    public static String getFNGid() {
        return FNConfig.fn_gameId;
    }

    public static String getFNChannel() {
        return channel;
    }

    public static String getSYChannel() {
        return syChannel;
    }

    /** An id made on this device's first call and kept in the app's preferences. */
    public static synchronized String getDeviceId(Context context) {
        // The method is synchronized, so two first calls in one process cannot make different ids.
        // Clearing the app's data removes the preference and yields a new id.
        SharedPreferences sp = context.getSharedPreferences("fnsdk_info", Context.MODE_PRIVATE);
        String did = sp.getString("did", null);
        if (did == null) {
            // A random UUID without its four dashes: 32 lower-case hex characters.
            did = UUID.randomUUID().toString().replace("-", "");
            // apply writes to disk in the background, but later reads in this process see the new
            // value at once.
            sp.edit().putString("did", did).apply();
        }
        return did;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getDeviceType() {
        return Build.MANUFACTURER;
    }

    public static String getNetworkName(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        String name = info == null ? null : info.getTypeName();
        // The type name is lower-cased, e.g. "WIFI" gives "wifi". The result is empty when there
        // is no manager or no active network.
        return name == null ? "" : name.toLowerCase();
    }
}

/*
 * Writes SDK messages to Android's log at info, error and debug levels.
 */
package com.lanvelor.fnsdk.core;

import android.util.Log;

/**
 * The SDK's log, under one tag.
 */
public class LogUtil {

    private static final String TAG = "fnsdk";

    public static void i(String msg) {
        // "" + msg turns null into "null" before it reaches Log.
        Log.i(TAG, "" + msg);
    }

    public static void e(String msg) {
        Log.e(TAG, "" + msg);
    }

    public static void log(String msg) {
        Log.d(TAG, "" + msg);
    }
}

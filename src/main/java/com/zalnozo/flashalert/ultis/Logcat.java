/*
 * Sends messages to Android's log at verbose level under the fixed tag "FlashAlert".
 */
package com.zalnozo.flashalert.ultis;

import android.util.Log;

/**
 * Verbose logging under one tag.
 */
public class Logcat {
    private static final String TAG = "FlashAlert";

    public static void v(String message) {
        Log.v(TAG, message);
    }
}

/*
 * Small helpers for reading RFML booleans and for logging exceptions.
 */
package com.dalrilio.viz.util;

import android.util.Log;

public class Utility {
    /**
     * "true", "yes" and "1" are true; anything else, null included, is false.
     */
    public static boolean getBoolean(String value) {
        return value != null && (value.equals("true") || value.equals("yes") || value.equals("1"));
    }

    public static void LogException(String tag, Exception ex) {
        // Passing the exception as the throwable puts its stack trace in the log.
        Log.e(tag, "Exception: " + ex, ex);
    }
}

package com.aldano.everywhererun.logging;

import android.util.Log;

/**
 * Debug trace of background events (alarms, jobs) in the log.
 */
public final class DebugLog {

    private static final String TAG = "DebugLog";

    private DebugLog() {}

    public static void log(String message, Throwable throwable) {
        // Debug level, with the throwable's stack trace added to the message.
        Log.d(TAG, message, throwable);
    }
}

/*
 * Sends app messages to the Android log at error, verbose, debug, info and warn levels; every
 * method uses the fixed TAG except debug(tag, message), which takes the caller's tag.
 */
package app.lanvilio.log;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log with one tag for the whole app.
 */
public final class Logger {

    private static final String TAG = "grammar";

    private Logger() {
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void verbose(String message) {
        Log.v(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    /**
     * Logs under the given tag, so these lines do not match a filter on TAG.
     */
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void debug(String message, Throwable error) {
        Log.d(TAG, message, error);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(String message, Throwable error) {
        Log.e(TAG, message, error);
    }
}

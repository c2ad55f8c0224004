/*
 * Wraps android.util.Log.d. A null caller throws NullPointerException before anything is logged.
 */
package com.quaberex.libraries.logger;

/**
 * Debug logging tagged with the simple class name of the caller.
 */
public class Log {

    public static void debug(Object caller, String message) {
        android.util.Log.d(caller.getClass().getSimpleName(), message);
    }
}

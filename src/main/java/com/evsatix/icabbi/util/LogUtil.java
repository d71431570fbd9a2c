/*
 * Wraps android.util.Log so each message is tagged with the caller's simple class name and
 * prefixed by a thread marker and a "[line method] " frame description, e.g. "m -> [42 onCreate]
 * text". Every method logs only when DEBUG is true, so with DEBUG false as set, each call does
 * nothing.
 */
package com.evsatix.icabbi.util;

import android.util.Log;

public class LogUtil {
    /**
     * While this is false, the message formatting, thread check and stack lookup are all skipped
     * as well.
     */
    private static final boolean DEBUG = false;

    public static void d(Class caller, String message) {
        if (DEBUG) {
            Log.d(caller.getSimpleName(), getPrefix() + descName() + message);
        }
    }

    /**
     * String.format runs only when arguments are given, so a message containing "%" with no
     * arguments is logged as it is. A call with no extra arguments resolves to the two-argument
     * overload.
     */
    public static void d(Class caller, String message, Object... objects) {
        if (DEBUG) {
            if (objects != null && objects.length > 0) {
                message = String.format(message, objects);
            }
            Log.d(caller.getSimpleName(), getPrefix() + descName() + message);
        }
    }

    public static void i(Class caller, String message) {
        if (DEBUG) {
            Log.i(caller.getSimpleName(), getPrefix() + descName() + message);
        }
    }

    public static void i(Class caller, String message, Object... objects) {
        if (DEBUG) {
            if (objects != null && objects.length > 0) {
                message = String.format(message, objects);
            }
            Log.i(caller.getSimpleName(), getPrefix() + descName() + message);
        }
    }

    public static void w(Class caller, String message) {
        if (DEBUG) {
            Log.w(caller.getSimpleName(), getPrefix() + descName() + message);
        }
    }

    public static void e(Class caller, String message) {
        if (DEBUG) {
            Log.e(caller.getSimpleName(), getPrefix() + descName() + message);
        }
    }

    public static void e(Class caller, String message, Throwable e) {
        if (DEBUG) {
            Log.e(caller.getSimpleName(), getPrefix() + descName() + message, e);
        }
    }

    public static void wtf(Class caller, String message) {
        if (DEBUG) {
            Log.wtf(caller.getSimpleName(), getPrefix() + descName() + message);
        }
    }

    private static String getPrefix() {
        String tag;
        // Gives "m -> " when Util.isMainThread() reports true and "b -> " otherwise.
        if (Util.isMainThread()) {
            tag = "m -> ";
        } else {
            tag = "b -> ";
        }
        return tag;
    }

    /**
     * Takes the line number and method name from the frame at index 3 of the current thread's
     * stack, fetching the stack trace once for each.
     */
    public static String descName() {
        return "[" + Thread.currentThread().getStackTrace()[3].getLineNumber()
                + " " + Thread.currentThread().getStackTrace()[3].getMethodName()
                + "] ";
    }
}

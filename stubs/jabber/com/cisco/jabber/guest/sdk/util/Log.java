/*
 * Stand-in for the logging helper of the Jabber Guest SDK (shipped outside any registry): writes
 * to android.util.Log.
 */
package com.cisco.jabber.guest.sdk.util;

public final class Log {

    private Log() {
    }

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}

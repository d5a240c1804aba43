// Stand-in for ActiveAndroid's util.Log, written from the app's calls.
package com.activeandroid.util;

/** Passes through to android.util.Log. */
public final class Log {

    private Log() {
    }

    public static int e(String tag, String msg) {
        return android.util.Log.e(tag, msg);
    }
}

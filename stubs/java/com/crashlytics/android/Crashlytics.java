/*
 * Stand-in for the Crashlytics crash-reporting SDK. It reports nothing: logException and log keep
 * what they get in static lists.
 */
package com.crashlytics.android;

import java.util.ArrayList;
import java.util.List;

public class Crashlytics {

    private static final List<Throwable> sExceptions = new ArrayList<>();
    private static final List<String> sLogs = new ArrayList<>();

    public static synchronized void logException(Throwable throwable) {
        sExceptions.add(throwable);
    }

    public static synchronized void log(String message) {
        sLogs.add(message);
    }

    public static List<Throwable> getLoggedExceptions() {
        return sExceptions;
    }

    public static List<String> getLogs() {
        return sLogs;
    }
}

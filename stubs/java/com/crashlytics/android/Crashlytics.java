// Stand-in for Crashlytics (Fabric, com.crashlytics.android.Crashlytics; not served): logs to android.util.Log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void log(int priority, String tag, String msg) {
        Log.println(priority < Log.VERBOSE ? Log.DEBUG : priority, tag, String.valueOf(msg));
    }

    public static void setUserIdentifier(String identifier) {
        // Only writes the identifier to logcat, while Crashlytics attaches it to later crash
        // reports.
        Log.i("Crashlytics", "user " + identifier);
    }
}

// Stand-in for the crash-report service's SDK, which no registry serves here: it records each
// exception in the log under the tag "Crashlytics" and sends nothing anywhere.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Logged exception", throwable);
    }
}

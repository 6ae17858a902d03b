// Stand-in for the crash-report SDK's core that UncaughtExceptionTask is written against: it
// records a crash in the log under the tag "Crashlytics" and sends nothing anywhere.
package com.crashlytics.android;

import android.util.Log;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

final class CrashlyticsCore {
    /** True while a crash is being handled. */
    final AtomicBoolean handlingCrash = new AtomicBoolean(false);

    void handleUncaughtException(Date date, Thread thread, Throwable throwable) {
        Log.e(Crashlytics.TAG, "Crash on thread " + thread.getName() + " at " + date, throwable);
    }
}

/*
 * Checks that Crashlytics.logException and an UncaughtExceptionTask run on a CrashlyticsCore each
 * write their throwable to the Robolectric log under the Crashlytics tag. It also checks that a
 * task run while the core's handlingCrash flag is set writes nothing.
 */
package com.crashlytics.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    @Test
    public void loggedExceptionsAndCrashesAreRecordedButACrashIsDroppedWhileOneIsHandled() {
        IllegalStateException logged = new IllegalStateException("logged");
        Crashlytics.logException(logged);
        assertSame(logged, ShadowLog.getLogsForTag("Crashlytics").get(0).throwable);

        CrashlyticsCore core = new CrashlyticsCore();
        RuntimeException crash = new RuntimeException("crash");
        new UncaughtExceptionTask(core, new Date(), Thread.currentThread(), crash).run();
        // Index 1, because the logged exception is entry 0 and the log accumulates within the
        // test.
        assertSame(crash, ShadowLog.getLogsForTag("Crashlytics").get(1).throwable);

        core.handlingCrash.set(true);
        new UncaughtExceptionTask(core, new Date(), Thread.currentThread(), new RuntimeException("dropped")).run();
        // Still two entries: the third task saw handlingCrash set and logged nothing.
        assertEquals(2, ShadowLog.getLogsForTag("Crashlytics").size());
    }
}

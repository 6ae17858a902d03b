package com.crashlytics.android;

import java.util.Date;

/**
 * Runs the handling call only while core.handlingCrash.get() is false; otherwise the captured
 * crash details are dropped.
 */
final class UncaughtExceptionTask implements Runnable {
  private CrashlyticsCore core;
  private Date date;
  private Thread thread;
  private Throwable throwable;
  
  UncaughtExceptionTask(CrashlyticsCore core, Date date, Thread thread, Throwable throwable) {
    this.core = core;
    this.date = date;
    this.thread = thread;
    this.throwable = throwable;
  }
  
  @Override
  public final void run() {
    if (!core.handlingCrash.get())
      core.handleUncaughtException(date, thread, throwable);
  }
}

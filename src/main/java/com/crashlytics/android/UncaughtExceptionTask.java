package com.crashlytics.android;

import java.util.Date;

/**
 * Runs the handling call only while core.m.get() is false; otherwise the captured crash details
 * are dropped.
 */
final class UncaughtExceptionTask implements Runnable {
  private F core;
  private Date date;
  private Thread thread;
  private Throwable throwable;
  
  UncaughtExceptionTask(F core, Date date, Thread thread, Throwable throwable) {
    this.core = core;
    this.date = date;
    this.thread = thread;
    this.throwable = throwable;
  }
  
  @Override
  public final void run() {
    if (!core.m.get())
      F.access$3500(core, date, thread, throwable); 
  }
}

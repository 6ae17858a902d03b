/*
 * Keeps process-wide state in static fields that every screen reads and writes: the ticket
 * server's base address, the device token, the app version, and the ticket and card being worked
 * on. Android runs onCreate once per process before any activity. It sets up TokenManager with the
 * application and records the version name. Nothing here resets the statics, so they live as long
 * as the process, and tests clear them between cases.
 */
package com.sysator.ticketzen;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.crashlytics.android.Crashlytics;
import com.sysator.ticketzen.models.CreditCard;
import com.sysator.ticketzen.models.Ticket;
import com.sysator.ticketzen.utils.TokenManager;

/**
 * The app's Application and the state its screens share: the server, the device token and the
 * ticket and card being worked on.
 */
public class TicketZen extends Application {
  /**
   * Base address of the ticket and receipt calls.
   */
  public static String apiHost = ApiService.API_ENDPOINT;
  /**
   * Not assigned in this class. The tests expect it to equal the "token" preference once the app
   * has started, and to stay the same when onCreate runs again.
   */
  public static String token;
  public static String appVersion;
  public static String urbanAirshipToken;
  public static CreditCard activeCard;
  public static String activeCardCVV;
  public static CreditCard activeEditedCard;
  public static String defaultEmail;
  private static Ticket activeTicket;

  @Override
  public void onCreate() {
    super.onCreate();
    TokenManager.setup(this);
    try {
      // If the package can't be looked up, appVersion stays null. The exception is only reported
      // to Crashlytics and is not rethrown, so startup carries on.
      appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      Crashlytics.logException(e);
    }
  }

  public static Ticket getActiveTicket() {
    return activeTicket;
  }

  public static void setActiveTicket(Ticket ticket) {
    activeTicket = ticket;
  }

  public static boolean haveNetworkConnection(Context context) {
    ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo network = connectivity.getActiveNetworkInfo();
    // getActiveNetworkInfo returns null when no network is active, so the null check must come
    // first. A network that exists but is not yet connected also counts as offline.
    return network != null && network.isConnected();
  }
}

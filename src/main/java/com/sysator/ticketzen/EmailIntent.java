/*
 * Builds a plain-text send intent addressed to the support address, with a subject, both taken
 * from string resources. Home wraps it in a chooser.
 */
package com.sysator.ticketzen;

import android.content.Context;
import android.content.Intent;

public class EmailIntent {
  public static Intent create(Context context) {
    Intent emailIntent = new Intent(Intent.ACTION_SEND);
    emailIntent.setType("text/plain");
    // EXTRA_EMAIL expects a String array, so the single address is wrapped in one.
    String aEmailList[] = { context.getString(R.string.support_email) };
    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.support_subject));
    return emailIntent;
  }
}

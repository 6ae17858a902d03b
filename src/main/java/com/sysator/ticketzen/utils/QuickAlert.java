/*
 * Shows a simple, non-cancelable alert dialog with a title, a message and one dismiss button. Both
 * public overloads build an AlertDialog.Builder and hand it to the private show.
 * noConnectivityAlert fills that call from string resources.
 */
package com.sysator.ticketzen.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.sysator.ticketzen.R;

public class QuickAlert {
    public static void show(Context context, String title, String message, String closeButtonString) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        show(title, message, builder, closeButtonString);
    }

    public static void show(Activity context, String title, String message, String closeButtonString) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        show(title, message, builder, closeButtonString);
    }

    /**
     * A null button label falls back to the literal "Close".
     */
    private static void show(String title, String message, AlertDialog.Builder builder, String closeButtonString) {
        if (closeButtonString == null) {
            closeButtonString = "Close";
        }

        // Because setCancelable is false, back or an outside tap cannot dismiss the dialog; only
        // the negative button closes it.
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(closeButtonString, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
    public static void noConnectivityAlert(Activity activity) {
        // All three texts come from localized string resources.
        show(activity, activity.getString(R.string.no_connection_found), activity.getString(R.string.please_connect), activity.getString(R.string.close));
    }
}

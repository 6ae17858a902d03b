/*
 * Confirmation dialog that deletes one ticket row by its _id and then relaunches the activity that
 * opened it. The caller sets ticketId, through setTicketId, and callingActivity before showing the
 * dialog. ticketId is kept in the saved instance state; after recreation, callingActivity is taken
 * from the current host activity. Confirming deletes through the content resolver and restarts
 * callingActivity without a transition, while cancelling only closes the dialog.
 */
package com.sysator.ticketzen.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.commonsware.cwac.merge.MergeAdapter;
import com.sysator.ticketzen.db.TicketContentProvider;

public class DeleteTicketFragment extends SherlockDialogFragment {

    /**
     * Value of the row's _id column, which the delete matches against.
     */
    public long ticketId;
    public ListView listView;
    public MergeAdapter mergeAdapter;
    /**
     * Must be set before the positive button is pressed, because the restart after deletion
     * relaunches and finishes this activity.
     */
    public Activity callingActivity;

    public DeleteTicketFragment() {
        // Empty constructor required for DialogFragment
    }

    public void setTicketId(long ticketId){
        this.ticketId=ticketId;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreateDialog can restore the ticket after the fragment is recreated.
        outState.putLong("ticketId", ticketId);
    }

    public Dialog onCreateDialog(Bundle savedInstanceState){
        // A dialog recreated after a rotation gets its ticket back and belongs to the new activity.
        if (savedInstanceState != null) {
            ticketId = savedInstanceState.getLong("ticketId");
            callingActivity = getSherlockActivity();
        }

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
        builder.setTitle("Delete Ticket?");
        builder.setMessage("Delete this Ticket?");

        builder.setPositiveButton("Delete Ticket", new DialogInterface.OnClickListener(){

            public void onClick(DialogInterface dialog, int id){
                // Parameterised selection, with ticketId bound as a string argument.
                String whereClause = "_id=?";
                String[] whereArgs = new String[] { String.valueOf(ticketId) };
                getSherlockActivity().getContentResolver().delete(TicketContentProvider.CONTENT_URI, whereClause, whereArgs);

                // Restart the calling activity without animation so the list reflects the deletion
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        // Starts a fresh instance of the same activity class and then finishes the
                        // old one. overridePendingTransition(0, 0), called after startActivity,
                        // suppresses the animation.
                        Intent myIntent = new Intent(callingActivity.getApplicationContext(), callingActivity.getClass());
                        startActivity(myIntent);
                        callingActivity.overridePendingTransition(0, 0);
                        callingActivity.finish();
                    }
                };
                // Posted to the UI thread because it starts and finishes activities.
                callingActivity.runOnUiThread(run);

            }

         });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        // Create the AlertDialog object and return it
        return builder.create();

    }
}

/*
 * Asks the user to confirm deleting one saved card and, on confirmation, removes that row through
 * the card content provider. The caller must call setCreditCardId before showing the dialog. The
 * id is written to the saved-state bundle and read back in onCreateDialog, so a dialog rebuilt
 * after the activity is recreated still deletes the right card.
 */
package com.sysator.ticketzen.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.sysator.ticketzen.db.CreditCardContentProvider;

/**
 * A confirmation dialog that deletes one saved card row. The caller must set creditCardId before
 * it is shown; the card list redraws through its loader.
 */
public class DeleteCreditCardFragment extends SherlockDialogFragment {

    public long creditCardId;

    public DeleteCreditCardFragment() {
        // Empty constructor required for DialogFragment
    }

    public void setCreditCardId(long creditCardId) {
        this.creditCardId = creditCardId;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreateDialog, or a recreated dialog falls back to
        // an id of 0.
        outState.putLong("creditCardId", creditCardId);
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Only a recreated fragment receives a bundle. On first show, the id set by the caller
            // is kept.
            creditCardId = savedInstanceState.getLong("creditCardId");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
        builder.setTitle("Delete Card?");
        builder.setMessage("Delete this Card?");

        builder.setPositiveButton("Delete Card", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Selects the row by primary key, with the id passed as a bound argument rather
                // than written into the clause.
                String whereClause = "_id=?";
                String[] whereArgs = new String[] { String.valueOf(creditCardId) };
                // Nothing here refreshes the list or closes anything else; the dialog dismisses
                // itself after the click.
                getSherlockActivity().getContentResolver().delete(CreditCardContentProvider.CONTENT_URI, whereClause, whereArgs);
            }
        });

        // Cancel only dismisses the dialog and changes nothing.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        return builder.create();
    }
}

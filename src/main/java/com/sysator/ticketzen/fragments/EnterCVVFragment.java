/*
 * Dialog that asks for the selected card's security code. A valid entry is stored in
 * TicketZen.activeCardCVV and PaymentSummary is opened; invalid input only shows a toast. In both
 * cases the dialog closes, since AlertDialog buttons dismiss it after their listener runs.
 */
package com.sysator.ticketzen.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.sysator.ticketzen.PaymentSummary;
import com.sysator.ticketzen.TicketZen;
import com.sysator.ticketzen.utils.QuickToast;

public class EnterCVVFragment extends SherlockDialogFragment {

	public EnterCVVFragment() {
		// Empty constructor required for DialogFragment
	}

	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getSherlockActivity());
		builder.setMessage("Please Enter the CVV for the card Selected");

		final EditText input = new EditText(getSherlockActivity());
		// Fixed size of 50 by 30; LayoutParams takes these values in pixels.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(50, 30);
		input.setLayoutParams(lp);
		// Opens a numeric keyboard. The sign and decimal flags let '-' and '.' be typed, and the
		// check below then rejects them.
		input.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_SIGNED
				| InputType.TYPE_NUMBER_FLAG_DECIMAL);
		builder.setView(input);

		builder.setPositiveButton("Choose Card", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String inputText = input.getText().toString();
				// Three or more digits are accepted.
				if (!inputText.matches("[0-9]{3,}")) {
					QuickToast
							.show(getSherlockActivity().getBaseContext(),
									"Please enter a valid CVV");
				} else {
					// Kept in a static field for the payment screen to read.
					TicketZen.activeCardCVV = inputText;
					Intent nextScreen = new Intent(
							getSherlockActivity().getBaseContext(),
							PaymentSummary.class);
					startActivity(nextScreen);
				}
			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});

		return builder.create();

	}
}

/*
 * Lets the user type a ticket number for a location handed in by the caller, then opens
 * TicketDetails with that number and the same location. onCreate unwraps the location before
 * setPromptText, because the prompt text is built from the location's name.
 */
package com.sysator.ticketzen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sysator.ticketzen.models.Location;

import org.parceler.Parcels;

public class ManualEntryActivity extends Activity {

	Location location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manual_entry);

		// The location arrives wrapped by Parceler and must be unwrapped before setPromptText
		// reads its name.
		location = Parcels.unwrap(getIntent().getParcelableExtra("location"));

		setPromptText();
		bindViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_manual_entry, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		switch (item.getItemId()) {
			// Respond to the action bar's Up/Home button
			case android.R.id.home:
				this.finish();
				ret = true;
				break;
			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}
		return ret;
	}

	View.OnClickListener submitTicketHandler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent ticketDetailsLauncher = new Intent(getBaseContext(), TicketDetails.class);
			// The number is passed exactly as typed, with no trimming or validation, so an empty
			// entry is also sent.
			ticketDetailsLauncher.putExtra("ticketNumber", getTicketNumber());
			// The location is wrapped again with Parceler so TicketDetails can unwrap it the same
			// way.
			ticketDetailsLauncher.putExtra("location", Parcels.wrap(location));
			startActivity(ticketDetailsLauncher);
		}
	};

	private void bindViews() {
		Button submitButton = (Button) findViewById(R.id.manualEntrySubmitButton);
		submitButton.setOnClickListener(submitTicketHandler);
	}

	protected void setPromptText() {
		TextView prompt = (TextView) findViewById(R.id.manualEntryPrompt);
		String currentText = prompt.getText().toString();
		// Every %CITY% placeholder in the layout's prompt text is replaced with the location's
		// name.
		prompt.setText(currentText.replace("%CITY%", this.location.name));
	}

	protected String getTicketNumber() {
		EditText entryField = (EditText) findViewById(R.id.manualEntryTextEdit);
		return entryField.getText().toString();
	}

}

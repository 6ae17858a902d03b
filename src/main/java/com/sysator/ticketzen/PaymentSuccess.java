/*
 * Shows the confirmation after a completed payment and ends the transaction by clearing
 * TicketZen's active card, CVV and ticket. bindViews runs before that clearing, because it reads
 * the active ticket's location name into the message. Back presses are ignored and the home button
 * is disabled, so the only way forward is the button that opens Home.
 */
package com.sysator.ticketzen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.sysator.ticketzen.db.TicketMapper;
import com.sysator.ticketzen.utils.QuickToast;

public class PaymentSuccess extends SherlockActivity {

  private Button findAnotherTicketButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
	  TicketMapper.allowImmediateFetching();
    setContentView(R.layout.payment_success_activity);

    Bundle bundle = this.getIntent().getExtras();
    if (bundle != null) {
        // getBoolean returns false when the key is absent, so no toast is shown by default.
        boolean failedConfirmation = bundle.getBoolean("failedConfirmation");
        if (failedConfirmation) {
            QuickToast.show(getBaseContext(), getString(R.string.failed_to_save_receipt));
        }
    }

    bindViews();

    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    // Up and home are both disabled, and back is ignored below, so the user cannot return into the
    // finished payment flow.
    getSupportActionBar().setHomeButtonEnabled(false);

    // Clear out the global transaction state
    TicketZen.activeCard = null;
    TicketZen.activeCardCVV = null;
    TicketZen.setActiveTicket(null);
  }

  @Override
  public void onBackPressed() {
    //Do nothing.
  }

  private void bindViews() {
    findAnotherTicketButton = (Button) findViewById(R.id.success_find_another_ticket_button);
    findAnotherTicketButton.setOnClickListener(findNewTicketHandler);

      TextView field = (TextView) findViewById(R.id.from_location_name);
      // The cast assumes the layout text is a plain String.
      // On a recreate the active ticket is already cleared, and the text the field froze comes back.
      if (TicketZen.getActiveTicket() != null) {
        String text = (String) field.getText();
        // Swaps the LOCATION_NAME placeholder in the layout text for the ticket's location name.
        text = text.replace("LOCATION_NAME", TicketZen.getActiveTicket().locationName);
        field.setText(text);
      }
  }

  View.OnClickListener findNewTicketHandler = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      Intent i = new Intent(getBaseContext(), Home.class);
      // This screen is not finished, so it stays in the back stack beneath Home.
      startActivity(i);
    }
  };
}

/*
 * Shows the charge breakdown of the active ticket held in TicketZen. onCreate inflates the layout,
 * then bindViews fills four text fields from that ticket, formatting amounts with
 * ViewHelpers.formatMoney. The action bar's home item navigates up to the parent activity.
 */
package com.sysator.ticketzen;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.sysator.ticketzen.models.Ticket;
import com.sysator.ticketzen.utils.ViewHelpers;

public class ChargesBreakdown extends SherlockActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.charges_breakdown);
    bindViews();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        NavUtils.navigateUpFromSameTask(this);
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  private void bindViews() {
    // A ticket must already be active here; a null result would throw on the first field read.
    Ticket ticket = TicketZen.getActiveTicket();
    setText(R.id.city_processing_fee, ViewHelpers.formatMoney(ticket.cityFee));
    setText(R.id.original_ticket_amt, ViewHelpers.formatMoney(ticket.fine));
    setText(R.id.total_charge, ViewHelpers.formatMoney(ticket.total()));

    // Only a fee of exactly zero shows the word "waived!"; any other value, negative included, is
    // formatted as money.
    if (ticket.ticketZenFee == 0) {
      setText(R.id.ticket_zen_fee, "waived!");
    } else {
      setText(R.id.ticket_zen_fee, ViewHelpers.formatMoney(ticket.ticketZenFee));
    }
  }

  /**
   * The id must name a TextView in the current layout; a missing id gives null and the setText
   * call throws.
   */
  public void setText(int id, String text) {
    TextView field = (TextView)findViewById(id);
    field.setText(text);
  }
}

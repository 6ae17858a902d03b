/*
 * Checks the saved-tickets list: rows grouped under status headers (Unprocessed for not_found,
 * then Unpaid, then Paid), a tap that reopens a ticket's details, a refresh on resume after a
 * status change, and a long-press delete after confirming. Rows come from a real lookUp of B1001,
 * which stores that ticket, and from storeTicket. Headers take list positions of their own, so n
 * tickets under k statuses give n + k items.
 */
package com.sysator.ticketzen;

import static com.sysator.ticketzen.ApiServerRule.storeTicket;
import static com.sysator.ticketzen.ApiServerRule.storedStatus;
import static com.sysator.ticketzen.ApiServerRule.waitFor;
import static com.sysator.ticketzen.TicketDetailsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sysator.ticketzen.db.TicketContentProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ViewTicketsTest {
    @Rule
    public ApiServerRule api = new ApiServerRule();

    static String rowText(ListAdapter adapter, int position, int id) {
        View row = adapter.getView(position, null, null);
        // An id of 0 means the row itself is the TextView, as header rows are, while for ticket
        // rows the child with that id is looked up.
        return ((TextView) (id == 0 ? row : row.findViewById(id))).getText().toString();
    }

    @Test
    public void storedTicketsShowUnderStatusHeadersAndATapOpensTheTicketsDetails() throws Exception {
        TicketDetailsTest.lookUp("B1001");
        // Clearing the active ticket means the later wait proves the details screen really loaded
        // the ticket again.
        TicketZen.setActiveTicket(null);
        storeTicket("1", "X1", "not_found");
        storeTicket("2", "P9", "paid");

        ActivityController<ViewTickets> controller = Robolectric.buildActivity(ViewTickets.class).setup();
        ViewTickets tickets = controller.get();
        ListView list = (ListView) tickets.findViewById(R.id.ticketList);
        ListAdapter adapter = list.getAdapter();
        // Three tickets under three headers give 3 + 3 = 6 items.
        assertEquals(6, adapter.getCount());
        assertEquals("Unprocessed", rowText(adapter, 0, 0));
        assertEquals("X1", rowText(adapter, 1, R.id.ticket_number));
        assertEquals("Unpaid", rowText(adapter, 2, 0));
        assertEquals("B1001", rowText(adapter, 3, R.id.ticket_number));
        assertEquals("Meter expired", rowText(adapter, 3, R.id.ticket_description));
        assertEquals("$40.00", rowText(adapter, 3, R.id.ticket_amount_due));
        assertEquals("Paid", rowText(adapter, 4, 0));
        assertEquals("P9", rowText(adapter, 5, R.id.ticket_number));
        // Header rows are disabled, so tapping them does nothing.
        assertFalse(adapter.isEnabled(2));

        // Position 3 is B1001, and the intent carries its location id as a string.
        list.performItemClick(null, 3, adapter.getItemId(3));
        Intent open = shadowOf(tickets).getNextStartedActivity();
        assertEquals("1", open.getStringExtra("ticketLocationId"));
        TicketDetails details = Robolectric.buildActivity(TicketDetails.class, open).setup().get();
        waitFor(() -> TicketZen.getActiveTicket() != null);
        assertEquals("B1001", text(details, R.id.payment_summary_text));
        assertEquals("123ABC", text(details, R.id.registration));

        ContentValues paid = new ContentValues();
        paid.put("status", "paid");
        // B1001 is marked paid through the provider, and pause then resume makes the list read the
        // rows again. That leaves X1 under Unprocessed and B1001 and P9 under Paid, so 3 tickets +
        // 2 headers = 5.
        tickets.getContentResolver().update(TicketContentProvider.ticketWithLocationUri("1", "B1001"), paid, null, null);
        controller.pause().resume();
        // The adapter is read again, because the resume may have set a new one.
        adapter = ((ListView) tickets.findViewById(R.id.ticketList)).getAdapter();
        assertEquals(5, adapter.getCount());
        assertEquals("Paid", rowText(adapter, 2, 0));
        assertEquals("B1001", rowText(adapter, 3, R.id.ticket_number));
        assertEquals("P9", rowText(adapter, 4, R.id.ticket_number));
    }

    @Test
    public void aLongPressAsksThenDeletesThatTicketAndRedrawsTheList() throws Exception {
        storeTicket("1", "X1", "not_found");
        storeTicket("1", "X2", "not_found");
        ActivityController<ViewTickets> controller = Robolectric.buildActivity(ViewTickets.class).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.ticketList);
        // The listener is called directly: header at 0, X1 at 1 and X2 at 2.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, list.getAdapter().getItemId(2));
        // The confirm dialog is a fragment, and its commit is pending until these transactions are
        // run.
        controller.get().getSupportFragmentManager().executePendingTransactions();
        // The dialog is pressed only after the recreate, so confirming must still work on the
        // restored dialog.
        ViewTickets tickets = controller.recreate().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The delete finishes later, and only X2 is removed.
        waitFor(() -> storedStatus("1", "X2") == null);
        assertEquals("not_found", storedStatus("1", "X1"));
        // After a delete, the screen starts ViewTickets again to redraw the list.
        assertEquals(ViewTickets.class.getName(), shadowOf(tickets).getNextStartedActivity().getComponent().getClassName());
        ViewTickets redrawn = Robolectric.buildActivity(ViewTickets.class).setup().get();
        // One header and X1 give 2 items.
        assertEquals(2, ((ListView) redrawn.findViewById(R.id.ticketList)).getAdapter().getCount());
    }
}

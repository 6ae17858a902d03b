/*
 * Drives the ticket details screen under Robolectric against the local server: looking a ticket up
 * by location and number; showing unpaid, paid, not-found and failed results; opening the charges
 * breakdown; and the pay and support buttons. lookUp starts TicketDetails with the same extras the
 * scanner and manual entry send, then polls until TicketZen holds an active ticket. Only then do
 * the tests read the views, the row stored under the location id and number, and staleAt. The
 * expected texts follow the server's seed data for Boston's tickets B1001 and B1002.
 */
package com.sysator.ticketzen;

import static com.sysator.ticketzen.ApiServerRule.storedStatus;
import static com.sysator.ticketzen.ApiServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.sysator.ticketzen.models.Location;
import com.sysator.ticketzen.models.Ticket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TicketDetailsTest {
    @Rule
    public ApiServerRule api = new ApiServerRule();

    /** Opens TicketDetails as the scanner and manual entry do, and waits until it shows the ticket. */
    static TicketDetails lookUp(String number) throws Exception {
        Location boston = new Location();
        boston.id = 1;
        boston.name = "Boston";
        // The location is wrapped with Parceler, so the screen must unwrap it with Parcels. Its id
        // of 1 is the one used in the server's ticket path.
        Intent intent = new Intent().putExtra("ticketNumber", number).putExtra("location", Parcels.wrap(boston));
        TicketDetails details = Robolectric.buildActivity(TicketDetails.class, intent).setup().get();
        // setup() returns before the ticket has arrived, so the test polls for an active ticket
        // before reading any view.
        waitFor(() -> TicketZen.getActiveTicket() != null);
        return details;
    }

    /** The shown ticket stays fresh for that long after its fetch. */
    private static void assertFreshFor(long millis, long before) {
        long staleAt = TicketZen.getActiveTicket().staleAt;
        // The lower bound uses the time taken before lookUp and the upper bound uses the time now,
        // so any staleAt set as fetch time plus millis passes. For example, 600000 is ten minutes
        // after whenever the fetch ended.
        assertTrue(staleAt >= before + millis && staleAt <= System.currentTimeMillis() + millis);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void anUnpaidTicketShowsItsDetailsAndItsChargesBreakdown() throws Exception {
        long before = System.currentTimeMillis();
        TicketDetails details = lookUp("B1001");
        // The lookup also stores the ticket locally, under location "1" and its number, with the
        // status the server sent.
        assertEquals("unpaid", storedStatus("1", "B1001"));
        // A successful fetch stays fresh for ten minutes.
        assertFreshFor(600000, before);
        assertEquals("B1001", text(details, R.id.payment_summary_text));
        assertEquals("Boston", text(details, R.id.city));
        assertEquals("123ABC", text(details, R.id.registration));
        assertEquals("MA", text(details, R.id.state));
        assertEquals("03/05/2026", text(details, R.id.date));
        assertEquals("2:05 PM", text(details, R.id.time));
        assertEquals("Meter expired", text(details, R.id.violationDescription));
        assertEquals("1 Main St", text(details, R.id.address));
        assertEquals("$40.00", text(details, R.id.raw_ticket_amount));
        // $44.00 is the $40.00 fine plus the $2.50 city fee and the $1.50 service fee, the same
        // sum Ticket.total gives.
        assertEquals("$44.00", text(details, R.id.total));

        // Under Robolectric the click only records the intent, so the breakdown activity is built
        // from that intent by hand.
        details.findViewById(R.id.breakdownOfCharges).performClick();
        Intent breakdown = shadowOf(details).getNextStartedActivity();
        ChargesBreakdown charges = Robolectric.buildActivity(ChargesBreakdown.class, breakdown).setup().get();
        assertEquals("$40.00", text(charges, R.id.original_ticket_amt));
        assertEquals("$2.50", text(charges, R.id.city_processing_fee));
        assertEquals("$1.50", text(charges, R.id.ticket_zen_fee));
        assertEquals("$44.00", text(charges, R.id.total_charge));
    }

    @Test
    public void aZeroServiceFeeIsShownWaived() {
        Ticket ticket = new Ticket();
        ticket.fine = 30;
        ticket.cityFee = 1;
        ticket.ticketZenFee = 0;
        TicketZen.setActiveTicket(ticket);
        // Built with no intent, so the breakdown can only show the ticket that was set active on
        // TicketZen just before.
        ChargesBreakdown charges = Robolectric.buildActivity(ChargesBreakdown.class).setup().get();
        // A service fee of exactly 0 is shown as the word instead of $0.00, and the total is 30 +
        // 1 = $31.00.
        assertEquals("waived!", text(charges, R.id.ticket_zen_fee));
        assertEquals("$31.00", text(charges, R.id.total_charge));
    }

    @Test
    public void aPaidTicketShowsItsPaidDetails() throws Exception {
        TicketDetails details = lookUp("B1002");
        // A paid ticket fills other view ids, registrationNumber and violationNumber, than the
        // unpaid screen does.
        assertEquals("456DEF", text(details, R.id.registrationNumber));
        assertEquals("MA", text(details, R.id.state));
        assertEquals("B1002", text(details, R.id.violationNumber));
        // With no extras, the activity shows the ticket already active on TicketZen.
        TicketDetails shownAgain = Robolectric.buildActivity(TicketDetails.class).setup().get();
        assertEquals("B1002", text(shownAgain, R.id.violationNumber));
    }

    @Test
    public void aPayTapWhoseLocationsCannotBeFetchedShowsAnError() throws Exception {
        TicketDetails details = lookUp("B1001");
        // The server is stopped only after the details are in, so just the location fetch behind
        // Pay fails.
        api.server.stop();
        details.findViewById(R.id.payTicket).performClick();
        // The error arrives later as an alert dialog, and no activity may be started by the tap.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(details.getString(R.string.error_try_again),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void aNumberTheCityHasNotEnteredIsStoredWithoutFineOrDatesAndSaysSoNamingTheCity() throws Exception {
        TicketDetails details = lookUp("B9999");
        Ticket ticket = TicketZen.getActiveTicket();
        // A number the server doesn't hold comes back as not_found with a null fine and null
        // dates, which the ticket keeps as 0 and nulls.
        assertEquals(0.0, ticket.fine, 0);
        assertNull(ticket.issuedAt);
        assertNull(ticket.issuedOn);
        // The message begins with the name of the chosen location.
        assertTrue(text(details, R.id.location_name_hasnt).startsWith("Boston has not entered"));
        details.findViewById(R.id.take_me_home_button).performClick();
        // The button opens Home.
        assertEquals(Home.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedFetchIsRetriedAfterTwoSecondsAndItsErrorScreensSupportButtonOpensTheEmailChooser() throws Exception {
        // With the server down from the start the fetch fails, yet a ticket still becomes active.
        // It is fresh for only two seconds, so the next look fetches again.
        api.server.stop();
        long before = System.currentTimeMillis();
        TicketDetails details = lookUp("B1001");
        assertFreshFor(2000, before);
        details.findViewById(R.id.contact_support_button).performClick();
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the email intent in EXTRA_INTENT, and the subject is set on that
        // inner intent.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("TicketZen support", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}

/*
 * Runs two model calls against the local HTTP server that the rule provides: posting a receipt for
 * the active ticket, and filling the location cache. The server keeps every accepted receipt in
 * its receipts list, so the test can count what it really stored, not only what submit returned.
 */
package com.sysator.ticketzen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sysator.ticketzen.models.CreditCard;
import com.sysator.ticketzen.models.Location;
import com.sysator.ticketzen.models.Receipt;
import com.sysator.ticketzen.models.Ticket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {
    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void aReceiptCountsAsPostedOnlyWhenTheServerAccepts() {
        // The card and the active ticket are set on TicketZen before submit, which is given only
        // the success URL and its confirmation.
        TicketZen.activeCard = new CreditCard();
        TicketZen.activeCard.email = "jo@example.com";
        Ticket ticket = new Ticket();
        ticket.id = 101;
        TicketZen.setActiveTicket(ticket);
        assertTrue(Receipt.submit("ticketzen://default/success?confirmation=ZX81"));

        // The server holds no ticket 999, so it refuses this receipt, submit returns false, and
        // only the first receipt is stored.
        ticket.id = 999;
        assertFalse(Receipt.submit("ticketzen://default/success?confirmation=ZX82"));
        assertEquals(1, api.server.receipts.size());
    }

    @Test
    public void locationsAreFetchedOnlyWhileNoneAreCached() throws Exception {
        LocationCache.ensureLocations();
        assertEquals(3, LocationCache.allLocations.size());
        assertEquals("Providence", LocationCache.findLocationByID(2).name);

        // One cached entry with the server stopped shows that ensureLocations makes no call while
        // the list is non-empty, because the size stays 1 and nothing fails.
        LocationCache.allLocations = new ArrayList<Location>();
        LocationCache.allLocations.add(new Location());
        api.server.stop();
        LocationCache.ensureLocations();
        assertEquals(1, LocationCache.allLocations.size());
    }
}

/*
 * Checks the app's plain rules with JUnit alone and no Android runner: the card brand taken from a
 * number's leading digits, a ticket's total and its displayable, stale and notFound flags, the
 * three date shapes the server sends, dates and times printed in UTC, and inclusive ranges of
 * strings.
 */
package com.sysator.ticketzen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sysator.ticketzen.models.CreditCard;
import com.sysator.ticketzen.models.Ticket;
import com.sysator.ticketzen.utils.JSONDateTimeParser;
import com.sysator.ticketzen.utils.Ranger;
import com.sysator.ticketzen.utils.ViewHelpers;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

import java.util.Arrays;

public class RulesTest {
    @Test
    public void cardKindIsVisaForA4AndMasterCardFor51To55Only() {
        assertEquals("Visa", CreditCard.kind("4111111111111111"));
        assertEquals("MasterCard", CreditCard.kind("5100000000000008"));
        assertEquals("MasterCard", CreditCard.kind("5500000000000004"));
        // 50 and 56 sit just outside the 51 to 55 prefixes, so both give null, as does a 6011
        // number, which is neither brand.
        assertNull(CreditCard.kind("5000000000000009"));
        assertNull(CreditCard.kind("5600000000000003"));
        assertNull(CreditCard.kind("6011111111111117"));
    }

    @Test
    public void ticketTotalsItsChargesAndKnowsWhenItIsShownStaleOrNotFound() {
        Ticket ticket = new Ticket();
        // A new Ticket with no errors is not displayable, and it counts as stale until staleAt is
        // set ahead of the clock.
        assertFalse(ticket.displayable());
        assertTrue(ticket.stale());
        // Errors text alone makes the ticket displayable, even though none of its charges or
        // details are set.
        ticket.errors = "Connection refused";
        assertTrue(ticket.displayable());

        ticket.fine = 40;
        ticket.cityFee = 2.5;
        ticket.ticketZenFee = 1.5;
        // 40 fine + 2.5 city fee + 1.5 service fee = 44.0, and the delta of 0 demands that exact
        // sum.
        assertEquals(44.0, ticket.total(), 0);
        ticket.status = "not_found";
        // staleAt is a clock time in milliseconds, so one a minute ahead of now makes the ticket
        // fresh.
        ticket.staleAt = System.currentTimeMillis() + 60000;
        assertTrue(ticket.notFound());
        assertFalse(ticket.stale());
        ticket.status = "unpaid";
        assertFalse(ticket.notFound());
    }

    @Test
    public void serverDatesParseInTheirThreeShapes() throws Exception {
        // A bare date is read at midnight in the default zone, which is why the expected DateTime
        // here has no zone, while the offset forms are compared as UTC instants.
        assertEquals(new DateTime(2014, 3, 5, 0, 0).getMillis(), JSONDateTimeParser.fromJSON("2014-03-05").getMillis());
        assertEquals(new DateTime(2014, 3, 5, 10, 15, 30, DateTimeZone.UTC).getMillis(),
                JSONDateTimeParser.fromJSON("2014-03-05T10:15:30+0000").getMillis());
        assertEquals(new DateTime(2014, 3, 5, 10, 15, 30, 250, DateTimeZone.UTC).getMillis(),
                JSONDateTimeParser.fromJSON("2014-03-05T10:15:30.250+0000").getMillis());
    }

    @Test
    public void datesAndTimesPrintInUtcWhateverTheZone() {
        // 23:05 at UTC-5 is 04:05 UTC on the next day, so both the printed date and the printed
        // time roll over.
        DateTime issued = new DateTime(2026, 3, 5, 23, 5, DateTimeZone.forOffsetHours(-5));
        assertEquals("03/06/2026", ViewHelpers.formattedDate(issued));
        assertEquals("4:05 AM", ViewHelpers.formattedTime(issued));
    }

    /**
     * Only an ArithmeticException passes this test, and a failed assertEquals throws
     * AssertionError, so the two range checks before the reversed call must still hold.
     */
    @Test(expected = ArithmeticException.class)
    public void rangesIncludeBothEndsAndRefuseAnEndBeforeTheBeginning() {
        // Both ends are included and the items are strings: 3 to 5 gives three items, and 7 to 7
        // gives one.
        assertEquals(Arrays.asList("3", "4", "5"), Ranger.createRange(3, 5));
        assertEquals(Arrays.asList("7"), Ranger.createRange(7, 7));
        Ranger.createRange(5, 3);
    }
}

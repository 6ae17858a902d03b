/*
 * Taps each screen's action-bar Up item and checks where it leads. Either the given parent
 * activity is started, or, when no parent is given, nothing starts and the screen finishes.
 * Screens that need input get it first: a parcelled Location for the scanner and manual entry, and
 * a card number for billing info. The scanner also gets a camera registered with the shadow, and
 * the payment screens get an active ticket and card in TicketZen's statics.
 */
package com.sysator.ticketzen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.sysator.ticketzen.models.CreditCard;
import com.sysator.ticketzen.models.Location;
import com.sysator.ticketzen.models.Ticket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    @Rule
    public ApiServerRule api = new ApiServerRule();

    /** Taps the action bar's Up/home item; a null parent means the screen closes itself. */
    private static void assertUpGoesTo(Class<? extends Activity> screen, Intent intent, Class<? extends Activity> parent) {
        // setup drives the activity through create, start and resume, so Up is tapped on a live
        // screen.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (parent == null) {
            assertEquals(null, next);
        } else {
            assertEquals(screen.getSimpleName(), parent.getName(), next.getComponent().getClassName());
        }
        // The message names the screen so that a failure says which one. A screen with a parent is
        // not required to finish.
        assertTrue(screen.getSimpleName(), parent != null || activity.isFinishing());
    }

    @Test
    public void upOnEachScreenGoesToItsParent() {
        Location boston = new Location();
        boston.name = "Boston";
        Intent withLocation = new Intent().putExtra("location", Parcels.wrap(boston));
        Camera.CameraInfo rear = new Camera.CameraInfo();
        // Registers camera id 0 with a default CameraInfo, whose facing is the back camera, before
        // TicketScanner is built.
        ShadowCamera.addCameraInfo(0, rear);

        assertUpGoesTo(ViewTickets.class, null, Home.class);
        assertUpGoesTo(ManagePaymentMethods.class, null, Home.class);
        assertUpGoesTo(ManageCard.class, null, ManagePaymentMethods.class);
        assertUpGoesTo(ManageBillingInfo.class, new Intent().putExtra("cardNumber", "4111111111111111"), ManagePaymentMethods.class);
        assertUpGoesTo(LocationListActivity.class, null, null);
        assertUpGoesTo(TicketScanner.class, withLocation, LocationListActivity.class);
        assertUpGoesTo(ManualEntryActivity.class, withLocation, null);

        Ticket ticket = new Ticket();
        ticket.number = "B1001";
        TicketZen.setActiveTicket(ticket);
        CreditCard card = new CreditCard();
        card.number = "4111111111111111";
        TicketZen.activeCard = card;
        assertUpGoesTo(ChargesBreakdown.class, null, Home.class);
        assertUpGoesTo(PaymentSummary.class, null, ManagePaymentMethods.class);
        // Unlike the earlier ManagePaymentMethods check, an active ticket and card are now set,
        // and Up is expected to close the screen instead of opening Home.
        assertUpGoesTo(ManagePaymentMethods.class, null, null);
        assertUpGoesTo(TicketDetails.class, new Intent().putExtra("ticketNumber", "B1001").putExtra("ticketLocationId", "1"), null);
    }
}

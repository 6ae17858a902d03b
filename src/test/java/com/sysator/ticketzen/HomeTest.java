/*
 * Robolectric tests of the Home screen with ApiServerRule's server running. They check that
 * startup keeps one stable token and refreshes saved tickets, and that the scan button checks
 * connectivity before opening the location list. They also check that the hamburger logo shows and
 * hides the menu whose rows open their screens, and that the staging start activity switches the
 * ticket host before opening Home. setup() drives each activity to resumed, and started intents
 * are read back from the shadow instead of being launched.
 */
package com.sysator.ticketzen;

import static com.sysator.ticketzen.ApiServerRule.storeTicket;
import static com.sysator.ticketzen.ApiServerRule.storedStatus;
import static com.sysator.ticketzen.ApiServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.sysator.ticketzen.utils.HTTPWrapper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Rule
    public ApiServerRule api = new ApiServerRule();

    private Home home() {
        return Robolectric.buildActivity(Home.class).setup().get();
    }

    @Test
    public void startShowsHomeKeepsTheTokenAndRefreshesSavedTickets() throws Exception {
        TicketZen app = (TicketZen) RuntimeEnvironment.getApplication();
        // The application has already run onCreate when the test starts, so a token must already
        // exist in the ticketzen preferences and match the static.
        String token = app.getSharedPreferences("ticketzen", Context.MODE_PRIVATE).getString("token", null);
        assertNotNull(token);
        assertEquals(token, TicketZen.token);
        assertEquals("1.0", TicketZen.appVersion);
        // A second onCreate must not replace the token that is already stored.
        app.onCreate();
        assertEquals(token, TicketZen.token);

        // This device looked the ticket up earlier; the copy kept here has no details yet.
        new HTTPWrapper().get(api.server.url() + "/locations/1/tickets/B1001.json");
        storeTicket("1", "B1001", "");

        Home home = home();
        assertNotNull(home.findViewById(R.id.scanTicketButton));
        assertNotNull(home.findViewById(R.id.hamburger_logo));
        // Home is expected to refresh the stored ticket in the background. The wait ends once the
        // row's status reads unpaid.
        waitFor(() -> "unpaid".equals(storedStatus("1", "B1001")));
    }

    @Test
    public void scanOpensTheLocationListOnlyWhenOnline() {
        Home home = home();
        home.findViewById(R.id.scanTicketButton).performClick();
        assertEquals(LocationListActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes TicketZen.haveNetworkConnection report offline. The second
        // tap then only shows a dialog mentioning connecting, and no activity starts.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        home.findViewById(R.id.scanTicketButton).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("connect"));
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void menuLogoTogglesTheSlidingMenuAndItsRowsOpenTheirScreens() {
        Home home = home();
        View myTickets = home.findViewById(R.id.my_tickets);
        // The menu rows are in the layout but hidden until the logo opens the menu.
        assertFalse(myTickets.isShown());
        home.findViewById(R.id.hamburger_logo).performClick();
        assertTrue(myTickets.isShown());

        myTickets.performClick();
        assertEquals(ViewTickets.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.my_payment_methods).performClick();
        assertEquals(ManagePaymentMethods.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.support).performClick();
        // Support goes through a chooser that wraps an email intent, so the address is read from
        // the inner intent's EXTRA_EMAIL.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        home.findViewById(R.id.hamburger_logo).performClick();
        assertFalse(myTickets.isShown());
    }

    @Test
    public void stagingStartPointsTicketCallsAtStagingThenOpensHome() {
        TestActivity staging = Robolectric.buildActivity(TestActivity.class).setup().get();
        // Building TestActivity alone is enough to change apiHost, and it then forwards to Home.
        assertEquals("http://staging.example", TicketZen.apiHost);
        assertEquals(Home.class.getName(), shadowOf(staging).getNextStartedActivity().getComponent().getClassName());
    }
}

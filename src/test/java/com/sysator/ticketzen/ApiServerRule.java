/*
 * JUnit rule used by the UI tests. Before each test it starts the app's two content providers and
 * an ApiServer built from the seed file on port 0. It points both the app's host and ApiService's
 * endpoint at that server, and empties cached locations and TicketZen's statics. After the test it
 * stops the server. The static helpers pump the main looper until a condition holds, and write or
 * read ticket rows through the ticket provider.
 */
package com.sysator.ticketzen;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.sysator.ticketzen.db.TicketContentProvider;
import com.sysator.ticketzen.db.TicketMapper;
import com.sysator.ticketzen.models.Location;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

/**
 * Starts the app's providers and the API server stand-in on 127.0.0.1, points the app at it and
 * clears the state the app keeps in static fields between tests.
 */
public class ApiServerRule extends ExternalResource {
    public ApiServer server;

    @Override
    protected void before() throws Exception {
        // A device creates the manifest's providers as the app starts; Robolectric waits for their first use.
        ShadowContentResolver.getProvider(Uri.parse("content://com.sysator.ticketzen.Ticket"));
        ShadowContentResolver.getProvider(Uri.parse("content://com.sysator.ticketzen.CreditCard"));
        server = new ApiServer(ApiServer.SEED_FILE, 0);
        // Both are set because apiHost copies API_ENDPOINT only once, when TicketZen is loaded,
        // and an earlier test may have left either pointing at another server.
        TicketZen.apiHost = ApiService.API_ENDPOINT = server.url();
        LocationCache.allLocations = new ArrayList<Location>();
        TicketMapper.allowImmediateFetching();
        // Static fields outlive a single test in the same process, so a ticket, card or CVV from
        // an earlier test would otherwise leak into this one.
        TicketZen.setActiveTicket(null);
        TicketZen.activeCard = TicketZen.activeEditedCard = null;
        TicketZen.activeCardCVV = TicketZen.defaultEmail = null;
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Runs the main looper, where AsyncTasks, Retrofit and loaders deliver, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Allows ten seconds of wall time. The looper is idled before every check so that results
        // posted from background threads get delivered, and the 10 ms sleep lets those threads
        // make progress.
        long end = System.currentTimeMillis() + 10000;
        for (idle(); !condition.call(); idle()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            Thread.sleep(10);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores a ticket row the way a lookup leaves it; "" leaves the status out. */
    public static void storeTicket(String locationId, String number, String status) {
        ContentValues row = new ContentValues();
        row.put("locationId", locationId);
        row.put("number", number);
        // With a status, the row also gets empty errors, a fine of 40.0 and a staleAt 60 000 ms
        // after now.
        if (!status.isEmpty()) {
            row.put("status", status);
            row.put("errors", "");
            row.put("fine", 40.0);
            row.put("staleAt", System.currentTimeMillis() + 60000);
        }
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(TicketContentProvider.ticketWithLocationUri(locationId, number), row);
    }

    public static String storedStatus(String locationId, String number) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(TicketContentProvider.ticketWithLocationUri(locationId, number), null, null, null, null);
        // Returns null when no row matches the uri. The cursor is closed before returning in
        // either case.
        String status = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("status")) : null;
        cursor.close();
        return status;
    }
}

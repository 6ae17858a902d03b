/*
 * Tests the local ticket store with no server: the content provider's URIs, keyed by location id
 * and ticket number, and the database helper's upgrade from schema 16 to 17. storeTicket writes
 * rows directly, and the upgrade test builds an old database file under the helper's name before
 * the helper first opens it.
 */
package com.sysator.ticketzen;

import static com.sysator.ticketzen.ApiServerRule.storeTicket;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.sysator.ticketzen.db.SQLiteCustomDbHelper;
import com.sysator.ticketzen.db.TicketContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TicketStorageTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test(expected = IllegalArgumentException.class)
    public void aTicketUriPicksOneLocationsNumberAndAnUnknownUriIsRefused() {
        storeTicket("1", "A1", "unpaid");
        // The same number under two locations makes two rows, and the URI picks a row by both
        // parts.
        storeTicket("2", "A1", "paid");
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(TicketContentProvider.ticketWithLocationUri("2", "A1"), null, null, null, null);
        // Only the location-2 row matches, so the status read back is "paid".
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("paid", cursor.getString(cursor.getColumnIndex("status")));
        cursor.close();
        // A path the provider does not match must throw the expected IllegalArgumentException, and
        // the checks before it must pass first.
        resolver.query(Uri.parse("content://" + TicketContentProvider.ACCESSIBLE_AUTHORITY + "/receipts"), null, null, null, null);
    }

    @Test
    public void upgradingToVersion17AddsIssuedOnAndKeepsTheRows() {
        SQLiteDatabase old = context.openOrCreateDatabase(SQLiteCustomDbHelper.DATABASE_NAME, Context.MODE_PRIVATE, null);
        // The old table has no issuedOn column, which the upgrade has to add.
        old.execSQL("CREATE TABLE tickets (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, locationId TEXT)");
        old.execSQL("INSERT INTO tickets (number, locationId) VALUES ('B1001', '1')");
        // Version 16 makes the helper's first open run its upgrade rather than its create step,
        // because the stored version is lower than the helper's.
        old.setVersion(16);
        old.close();

        SQLiteDatabase upgraded = new SQLiteCustomDbHelper(context).getReadableDatabase();
        // Selecting issuedOn would fail had the column not been added, and the one row from before
        // must still be there.
        Cursor cursor = upgraded.rawQuery("SELECT number, issuedOn FROM tickets", null);
        assertTrue(cursor.moveToFirst());
        assertEquals("B1001", cursor.getString(0));
        assertFalse(cursor.moveToNext());
        cursor.close();
        assertEquals(17, upgraded.getVersion());
    }
}

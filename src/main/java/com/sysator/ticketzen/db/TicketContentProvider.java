/*
 * Configures the shared SQLite provider for the tickets table and adds ticket-specific addressing.
 * It registers three URI shapes: the whole table, one ticket by location and number, and one
 * ticket by uuid. queryMatcher turns each shape into a bound filter, while updateGuts accepts only
 * the location-and-number shape, which ticketWithLocationUri builds for callers.
 */
package com.sysator.ticketzen.db;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class TicketContentProvider extends SQLiteContentProvider {
    /**
     * The two base codes are reused and the uuid code takes 3, so no two patterns share a code.
     */
    private final static int ALL_TICKETS = SQLiteContentProvider.INDEX_URI;
    /**
     * These codes are only meaningful to this class's own queryMatcher and updateGuts.
     */
    private final static int A_TICKET_BY_LOCATION_AND_NUMBER = SQLiteContentProvider.ITEM_URI;
    private final static int A_TICKET_BY_UUID = 3;
    public static Uri CONTENT_URI;
    /**
     * This is static and set at class load, so ticketWithLocationUri works before onCreate has set
     * CONTENT_URI.
     */
    public static String ACCESSIBLE_AUTHORITY = "com.sysator.ticketzen.Ticket";

    public boolean onCreate() {
        TABLE_NAME                      = "tickets";
        AUTHORITY                       = ACCESSIBLE_AUTHORITY;
        CONTENT_URI                     = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME + "/");

        uriMatcher                      = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, TABLE_NAME, ALL_TICKETS);
        // The patterns differ in their first segment, so a locations/... path and a tickets/...
        // path never match each other's pattern.
        uriMatcher.addURI(AUTHORITY, "locations/*/" + TABLE_NAME + "/*", A_TICKET_BY_LOCATION_AND_NUMBER);
        uriMatcher.addURI(AUTHORITY, TABLE_NAME + "/*", A_TICKET_BY_UUID);

        setup(TicketMapper.ALL_COLUMNS);

        return true;
    }

    protected String[] queryMatcher(Uri uri, String[] selectionArgs, SQLiteQueryBuilder qb) {
        switch (uriMatcher.match(uri)) {
            case (ALL_TICKETS):
                // don't modify list of tickets requested
                break;
            case (A_TICKET_BY_LOCATION_AND_NUMBER):
                String locationId = uri.getPathSegments().get(1);
                String number = uri.getPathSegments().get(3);

                // The args follow the placeholder order: number first, then locationId. Any caller
                // selection is ANDed with this filter.
                qb.appendWhere("number = ? and locationId = ?");
                selectionArgs = new String[] { number, locationId };
                break;

            case (A_TICKET_BY_UUID):
                String uuid = uri.getPathSegments().get(1);

                qb.appendWhere("uuid = ?");
                selectionArgs = new String[] { uuid };
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return selectionArgs;
    }

    public static Uri ticketWithLocationUri(String locationId, String ticketNumber) {
        // For location 12 and number AB123 the path segments are locations, 12, tickets, AB123, so
        // indexes 1 and 3 give the location and the number.
        return Uri.parse("content://" + ACCESSIBLE_AUTHORITY + "/locations/" + locationId + "/tickets/" + ticketNumber);
    }

    /**
     * Only location-and-number URIs can be updated. Rows are chosen by the locationId and number
     * in the URI path, so values that hold only an error still reach their row.
     */
    protected int updateGuts(Uri uri, ContentValues values, String[] selectionArgs, SQLiteDatabase db) {
        int rowsUpdated;
        switch (uriMatcher.match(uri)) {
            case A_TICKET_BY_LOCATION_AND_NUMBER:
                // Empty values skip the database call, since SQLiteDatabase.update rejects an
                // empty set. Returning 0 rows also means no change notification is sent.
                if (values.size() != 0) {
                    String locationId = uri.getPathSegments().get(1);
                    String ticketNumber = uri.getPathSegments().get(3);
                    rowsUpdated =  db.update(TABLE_NAME, values, "locationId = ? and number = ?", new String[] {locationId, ticketNumber});
                } else {
                    rowsUpdated = 0;
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return rowsUpdated;
    }
}

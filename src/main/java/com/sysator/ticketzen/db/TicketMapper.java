/*
 * Maps ticket rows between a content provider, a remote JSON API and Ticket objects.
 * populateTicket builds a Ticket from a cursor row and, when the network is up and the row's
 * staleAt has passed, starts a background refetch through syncTicket. Remote fetches, whether
 * syncTicket for one ticket or syncAll for the list, convert each JSON object with
 * jsonToContentValues and write it back through update. update stamps fetchedAt and a new staleAt
 * on each row. A class-wide staleAt throttles syncAll to one request per freshness window unless
 * allowImmediateFetching resets it.
 */
package com.sysator.ticketzen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.crashlytics.android.Crashlytics;
import com.sysator.ticketzen.TicketZen;
import com.sysator.ticketzen.models.Ticket;
import com.sysator.ticketzen.utils.AsyncJSONArrayRequest;
import com.sysator.ticketzen.utils.AsyncJSONRequest;
import com.sysator.ticketzen.utils.JSONDateTimeParser;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketMapper {
    /**
     * Ten minutes in milliseconds (10 * 60 * 1000 = 600000). Rows fetched without error, and the
     * list fetch itself, count as fresh for this long.
     */
    private final static long FRESHNESS_DELAY = 10 * 60 * 1000;
    /**
     * Two seconds. A row whose fetch stored an error goes stale again after this, so it is retried
     * soon.
     */
    private final static long MINIMUM_DELAY = 2 * 1000;

    /**
     * Shared by every call to syncAll, unlike the per-row staleAt column; 0 lets the next syncAll
     * go to the network at once.
     */
    private static long staleAt = 0;

    /**
     * Each column is looked up by name, so a cursor lacking any of these columns throws
     * IllegalArgumentException. Text columns pass through stringWithoutNull, so a Ticket built
     * here never has null strings.
     */
    public static Ticket populateTicket(Cursor cursor, Context context) {
        Ticket ticket = new Ticket();
        ticket.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
        ticket.number = stringWithoutNull(cursor, "number");
        ticket.locationId = stringWithoutNull(cursor, "locationId");
        ticket.locationName = stringWithoutNull(cursor, "locationName");
        ticket.uuid = stringWithoutNull(cursor, "uuid");
        ticket.status = stringWithoutNull(cursor, "status");
        ticket.registrationNumber = stringWithoutNull(cursor, "registrationNumber");
        ticket.registrationState = stringWithoutNull(cursor, "registrationState");
        ticket.violationDescription = stringWithoutNull(cursor, "violationDescription");
        ticket.address = stringWithoutNull(cursor, "address");
        ticket.errors = stringWithoutNull(cursor, "errors");

        ticket.fine = cursor.getDouble(cursor.getColumnIndexOrThrow("fine"));
        ticket.cityFee = cursor.getDouble(cursor.getColumnIndexOrThrow("cityFee"));
        ticket.ticketZenFee = cursor.getDouble(cursor.getColumnIndexOrThrow("ticketZenFee"));

        // A stored value of 0 or less means no date, and dateOrNull turns it into null.
        ticket.issuedAt = dateOrNull(cursor.getLong(cursor.getColumnIndexOrThrow("issuedAt")));
        ticket.issuedOn = dateOrNull(cursor.getLong(cursor.getColumnIndexOrThrow("issuedOn")));
        ticket.staleAt = cursor.getLong(cursor.getColumnIndexOrThrow("staleAt"));

        // The refetch is asynchronous, so the returned Ticket still holds the cached values; later
        // data reaches the caller only through the provider.
        if (TicketZen.haveNetworkConnection(context)) {
            refetchIfTooOld(context, ticket);
        }

        return ticket;
    }

    /**
     * The loader runs the query later, on its own background thread, with no projection, selection
     * or sort order.
     */
    public static Loader<Cursor> find(Context context, String ticketNumber, String locationId) {
        return new CursorLoader(context, TicketContentProvider.ticketWithLocationUri(locationId, ticketNumber), null, null, null, null);
    }

    /**
     * The row is inserted with only number and locationId, then syncTicket fills in the rest from
     * the server using the same URI.
     */
    public static void create(Context context, String ticketNumber, String locationId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("number", ticketNumber);
        contentValues.put("locationId", locationId);

        Uri uri = TicketContentProvider.ticketWithLocationUri(contentValues.getAsString("locationId"), contentValues.getAsString("number"));
        context.getContentResolver().insert(uri, contentValues);

        syncTicket(context, uri);
    }

    public static void syncAll(final Context context) {
        // Skipped entirely until FRESHNESS_DELAY has passed since the last completed list request.
        if (staleAt < System.currentTimeMillis()) {
            String url = TicketZen.apiHost + "/tickets.json";

            new AsyncJSONArrayRequest() {
                @Override
                protected void callback(JSONArray ticketsJSON, Exception ex) {
                    // Set before the results are processed, so a failed request also holds off
                    // further syncAll calls for ten minutes.
                    staleAt = System.currentTimeMillis() + FRESHNESS_DELAY;
                    // If the request gave no array, length() throws NullPointerException, which
                    // the empty catch absorbs, and no rows are written.
                    try {
                        for (int i = 0; i < ticketsJSON.length(); ++i) {
                            // Each element's row URI is rebuilt from that element's own locationId
                            // and number.
                            ContentValues contentValues = jsonToContentValues((JSONObject) ticketsJSON.get(i), ex);
                            Uri uri = TicketContentProvider.ticketWithLocationUri(contentValues.getAsString("locationId"), contentValues.getAsString("number"));
                            update(context, contentValues, uri);
                        }
                    } catch (NullPointerException e) {
                    } catch (JSONException e) {
                        Crashlytics.logException(e);
                    }
                }
            }.execute(url);
        }
    }

    /**
     * Modifies the caller's ContentValues in place, and needs a non-null "errors" entry
     * (jsonToContentValues always sets one). With errors "" staleAt becomes now + 600000; with
     * errors "timeout" it becomes now + 2000.
     */
    public static void update(Context context, ContentValues contentValues, Uri uri) {
        contentValues.put("fetchedAt", System.currentTimeMillis());
        if (contentValues.getAsString("errors").length() > 0) {
            contentValues.put("staleAt", System.currentTimeMillis() + MINIMUM_DELAY);
        } else {
            contentValues.put("staleAt", System.currentTimeMillis() + FRESHNESS_DELAY);
        }
        context.getContentResolver().update(uri, contentValues, null, null);
    }

    public static void syncTicket(final Context context, final Ticket ticket) {
        syncTicket(context, TicketContentProvider.ticketWithLocationUri(ticket.locationId, ticket.number));
    }

    /**
     * The same URI names the local row to update and, through remoteUri, the API address to fetch.
     */
    public static void syncTicket(final Context context, final Uri uri) {

        new AsyncJSONRequest() {
            @Override
            protected void callback(JSONObject ticketJSON, Exception ex) {
                // This runs even when the request failed: the request's exception then ends up in
                // the errors column, so the row is retried after MINIMUM_DELAY.
                ContentValues contentValues = jsonToContentValues(ticketJSON, ex);
                update(context, contentValues, uri);
            }
        }.execute(remoteUri(uri));
    }

    public static void refetchIfTooOld(final Context context, final Ticket ticket) {
        if (ticket.stale()) {
            syncTicket(context, ticket);
        }
    }

    /**
     * Treats both a SQL NULL and the literal text "null" as empty, because org.json's getString
     * returns "null" for a JSON null and that text is what gets stored.
     */
    private static String stringWithoutNull (Cursor cursor, String fieldName) {
        String col = cursor.getString(cursor.getColumnIndexOrThrow(fieldName));
        if (col == null || col.compareTo("null") == 0) {
            col = "";
        }
        return col;
    }

    private static DateTime dateOrNull(long date) {
        return (date > 0 ? new DateTime(date) : null);
    }

    /**
     * The first exception stops the filling, but the values already put are kept. The request's
     * exception takes precedence over a parse exception for the errors text. The errors column is
     * always set, to "" when there was no failure.
     */
    private static ContentValues jsonToContentValues(JSONObject ticketJSON, Exception ex) {
        ContentValues contentValues = new ContentValues();

        try {
            contentValues.put("locationId", ticketJSON.getInt("location_id"));
            contentValues.put("locationName", ticketJSON.getJSONObject("location").getString("name"));
            contentValues.put("number", ticketJSON.getString("number"));
            contentValues.put("id", ticketJSON.getInt("id"));

            contentValues.put("status", ticketJSON.getString("status"));
            contentValues.put("registrationState", ticketJSON.getString("registration_state"));
            contentValues.put("registrationNumber", ticketJSON.getString("registration_number"));
            contentValues.put("violationDescription", ticketJSON.getString("violation_description"));
            contentValues.put("address", ticketJSON.getString("address"));
            // The fine is read as text so that a JSON null, which arrives as "null", is stored as
            // 0.0 instead of making getDouble throw.
            String fine = ticketJSON.getString("fine");
            if (!"null".equals(fine)) {
                contentValues.put("fine", Double.valueOf(fine));
            }
            else {
                contentValues.put("fine", 0.0);
            }
            contentValues.put("cityFee", ticketJSON.getDouble("city_fee"));
            contentValues.put("ticketZenFee", ticketJSON.getDouble("ticket_zen_fee"));

            // Null dates are left out of the values, so the update keeps whatever the row already
            // holds for them.
            if (!"null".equals(ticketJSON.getString("issued_at")))
                contentValues.put("issuedAt", JSONDateTimeParser.fromJSON(ticketJSON.getString("issued_at")).getMillis());
            if (!"null".equals(ticketJSON.getString("issued_on")))
                contentValues.put("issuedOn", JSONDateTimeParser.fromJSON(ticketJSON.getString("issued_on")).getMillis());

        } catch (Exception e) {
            Crashlytics.logException(e);
            if (ex == null) {
                ex = e;
            }
        }

        if (ex == null) {
            contentValues.put("errors", "");
        } else {
            contentValues.put("errors", ex.getMessage() != null ? ex.getMessage() : ex.toString());
        }

        return contentValues;
    }

    private static String remoteUri(Uri uri) {
        return uri.toString().replace("content://" + TicketContentProvider.ACCESSIBLE_AUTHORITY, TicketZen.apiHost) + ".json";
    }

    /**
     * Full projection for ticket rows, including the provider's _id key alongside the server id.
     */
    public static final String[] ALL_COLUMNS = new String[] {
        "_id",
        "id",
        "number",
        "locationId",
        "uuid",
        "status",
        "registrationNumber",
        "registrationState",
        "violationDescription",
        "address",
        "fine",
        "issuedAt",
        "issuedOn",
        "errors",
        "fetchedAt",
        "staleAt",
        "cityFee",
        "ticketZenFee",
        "locationName"
    };

    /**
     * Clears the list throttle so that the next syncAll call fetches immediately.
     */
    public static void allowImmediateFetching() {
        staleAt = 0;
    }
}

/*
 * Converts between card rows and CreditCard objects and wraps calls to the card provider.
 * populateCard reads the cursor's current row, all builds a loader over every row, create inserts
 * one row from separate strings, and update writes a card back to the row with its _id. all,
 * create and update use CreditCardContentProvider.CONTENT_URI, which is set only once that
 * provider's onCreate has run.
 */
package com.sysator.ticketzen.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.actionbarsherlock.app.SherlockFragment;
import com.sysator.ticketzen.models.CreditCard;

public class CreditCardMapper {
    /**
     * The provider builds its column map from this list; the table's kind column is not listed, so
     * a null-projection query never returns it.
     */
    public static final String[] ALL_COLUMNS = {
            BaseColumns._ID, "name", "number", "expirationMonth", "expirationYear", "email", "zip", "state", "city", "address"
    };

    public static CreditCard populateCard(Cursor cursor) {
        CreditCard card = new CreditCard();

        // The cursor must already sit on a row; getColumnIndexOrThrow throws
        // IllegalArgumentException if a column is missing from the cursor.
        card.name            = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        card.number          = cursor.getString(cursor.getColumnIndexOrThrow("number"));
        card.expirationYear   = cursor.getString(cursor.getColumnIndexOrThrow("expirationYear"));
        card.expirationMonth   = cursor.getString(cursor.getColumnIndexOrThrow("expirationMonth"));
        card.email            = cursor.getString(cursor.getColumnIndexOrThrow("email"));
        card.zip            = cursor.getString(cursor.getColumnIndexOrThrow("zip"));
        card.state            = cursor.getString(cursor.getColumnIndexOrThrow("state"));
        card.city            = cursor.getString(cursor.getColumnIndexOrThrow("city"));
        card.address            = cursor.getString(cursor.getColumnIndexOrThrow("address"));
        card._id            = cursor.getInt(cursor.getColumnIndexOrThrow(BaseColumns._ID));
        return card;
    }

    public static Loader<Cursor> all(SherlockFragment fragment) {
        // A null projection, selection and sort order load every card row in the database's
        // default order.
        return new CursorLoader(fragment.getSherlockActivity().getBaseContext(),
                CreditCardContentProvider.CONTENT_URI,
                null,
                null,
                null,
                null);
    }

    public static void create(Context context, String name, String number, String expirationYear, String expirationMonth, String email, String zip, String state, String city, String address) {
        final ContentResolver cr = context.getContentResolver();
        final ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("number", number);
        cv.put("expirationYear", expirationYear);
        cv.put("expirationMonth", expirationMonth);
        cv.put("email", email);
        cv.put("zip", zip);
        cv.put("state", state);
        cv.put("city", city);
        cv.put("address", address);

        cr.insert(CreditCardContentProvider.CONTENT_URI, cv);
    }

    public static void update(Context context, CreditCard card) {
        final ContentResolver cr = context.getContentResolver();
        final String dbId = Integer.toString(card._id);
        final String whereClause = BaseColumns._ID + " = ?";
        final String[] whereArgs = {dbId};

        final ContentValues cv = new ContentValues();
        cv.put("name", card.name);
        cv.put("number", card.number);
        cv.put("expirationYear", card.expirationYear);
        cv.put("expirationMonth", card.expirationMonth);
        cv.put("email", card.email);
        cv.put("zip", card.zip);
        cv.put("state", card.state);
        cv.put("city", card.city);
        cv.put("address", card.address);

        Uri uri = Uri.parse(CreditCardContentProvider.CONTENT_URI.toString() + dbId);
        cr.update(uri, cv, whereClause, whereArgs);
    }
}

/*
 * Configures the shared SQLite provider for the cards table: it sets the table, authority and
 * content URI, matches the bare path for lists and cards/<number> for single rows, then builds the
 * projection map.
 */
package com.sysator.ticketzen.db;

import android.content.UriMatcher;
import android.net.Uri;

public class CreditCardContentProvider extends SQLiteContentProvider {
    public static Uri CONTENT_URI;

    public boolean onCreate() {
        TABLE_NAME                      = "cards";
        AUTHORITY                       = "com.sysator.ticketzen.CreditCard";
        CONTENT_URI                     = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME + "/");

        uriMatcher                      = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, TABLE_NAME, INDEX_URI);
        uriMatcher.addURI(AUTHORITY, TABLE_NAME + "/#", ITEM_URI);

        setup(CreditCardMapper.ALL_COLUMNS);

        return true;
    }

}

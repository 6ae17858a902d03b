/*
 * Implements shared ContentProvider logic over one SQLite table. A subclass's onCreate must assign
 * TABLE_NAME, AUTHORITY and uriMatcher and then call setup, which builds the projection map and
 * the database helper that every operation uses. Each operation first calls an overridable hook
 * that does nothing here, then works on the table and notifies observers of the URI when a write
 * succeeds. Subclasses can override queryMatcher and updateGuts to turn matched URIs into row
 * filters.
 */
package com.sysator.ticketzen.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;

public abstract class SQLiteContentProvider extends ContentProvider {
    public String AUTHORITY;
    public String TABLE_NAME;
    /**
     * Match codes for the bare table path and for one row by numeric id; subclasses may add
     * further codes.
     */
    protected static final int INDEX_URI = 1;
    protected static final int ITEM_URI = 2;
    public HashMap<String, String> ProjectionMap;
    public UriMatcher uriMatcher; // set up by each provider

    private SQLiteCustomDbHelper dbHelper;

    public void setup(String[] columnList) {
        // Each listed column maps to itself, so a null projection returns exactly these columns.
        ProjectionMap = new HashMap<String, String>();
        for (String column : columnList) {
            ProjectionMap.put(column, column);
        }

        dbHelper = new SQLiteCustomDbHelper(getContext());
    }
    public void onInsert(Uri uri,  ContentValues cv) {

    }
    public void onDelete(Uri uri, String where, String[] whereArgs) {

    }
    public void onQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

    }
    public void onUpdate(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

    }

    public void close() {
        dbHelper.close();
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        // The URI is not matched here: rows are chosen only by the where clause, and a null where
        // clause deletes every row.
        onDelete(uri, where, whereArgs);
        int count = dbHelper.getWritableDatabase().delete(TABLE_NAME, where, whereArgs);

        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues inValues) {
        // The hook runs before the null check, so it can be called with null values.
        onInsert(uri, inValues);

        if (inValues == null) {
            throw new SQLException("ContentValues arg for .insert() is null, cannot insert row.");
        }

        ContentValues values = new ContentValues(inValues);
        // SQLiteDatabase.insert returns the new row id, or -1 on failure. On success the given URI
        // itself is returned, without the new id appended.
        if (dbHelper.getWritableDatabase().insert(TABLE_NAME, null, values) > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        } else {
            throw new SQLException("Failed to insert row into " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        onQuery(uri, projection, selection, selectionArgs, sortOrder);

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TABLE_NAME);
        qb.setProjectionMap(ProjectionMap);

        // For a single-row URI the returned args replace any the caller passed.
        String args[] = queryMatcher(uri, selectionArgs, qb);

        Cursor ticketsCursor = qb.query(dbHelper.getReadableDatabase(), projection, selection, args, null, null, sortOrder);
        // Registering the URI lets notifyChange from later writes reach this cursor's observers
        // and loaders.
        ticketsCursor.setNotificationUri(getContext().getContentResolver(), uri);
        return ticketsCursor;
    }

    protected String[] queryMatcher(Uri uri, String[] selectionArgs, SQLiteQueryBuilder qb) {
        switch (uriMatcher.match(uri)) {
            case (INDEX_URI):
                // don't modify list
                break;
            case (ITEM_URI):
                String dbId = uri.getPathSegments().get(1);
                qb.appendWhere(BaseColumns._ID + " = ?");
                selectionArgs = new String[] {dbId};
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return selectionArgs;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        onUpdate(uri, values, selection, selectionArgs);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // The selection string is not passed on; updateGuts chooses rows from the URI.
        int rowsUpdated = updateGuts(uri, values, selectionArgs, db);

        if (rowsUpdated > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsUpdated;
    }

    protected int updateGuts(Uri uri, ContentValues values, String[] selectionArgs, SQLiteDatabase db) {
        int rowsUpdated;
        switch (uriMatcher.match(uri)) {
            case ITEM_URI:
                // parseId reads the last path segment as a long, so cards/5 updates the row with
                // _id 5.
                long id = ContentUris.parseId(uri);
                rowsUpdated =  db.update(TABLE_NAME, values, BaseColumns._ID + " = ?", new String[]{Long.toString(id)});
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return rowsUpdated;
    }

}

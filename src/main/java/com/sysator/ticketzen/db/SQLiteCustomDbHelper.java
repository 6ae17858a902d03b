/*
 * Owns the app's SQLite database file: it creates the tickets and cards tables on first open and
 * migrates them when the version rises. Each provider builds its own instance in setup, so a
 * schema change here affects both providers.
 */
package com.sysator.ticketzen.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class SQLiteCustomDbHelper extends SQLiteOpenHelper {
    /**
     * Raising this runs onUpgrade on the next open, and onUpgrade also checks the value to choose
     * its branch.
     */
    public static int DATABASE_VERSION = 17;
    public static String DATABASE_NAME = "ticketzen.db";
    public String CREATE_TICKETS =
            "CREATE TABLE tickets (" +
                    BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "id INTEGER, " +
                    "uuid TEXT, " +
                    "status TEXT, " +
                    "number TEXT, " +
                    "locationId TEXT, " +
                    "registrationState TEXT, " +
                    "registrationNumber TEXT, " +
                    "violationDescription TEXT, " +
                    "address TEXT, " +
                    "fine DOUBLE, " +
                    "issuedAt LONG, " +
                    "issuedOn LONG, " +
                    "errors TEXT, " +
                    "fetchedAt LONG, " +
                    "staleAt LONG, " +
                    "cityFee DOUBLE, " +
                    "ticketZenFee DOUBLE, " +
                    "locationName TEXT" +
            ");";
    public String CREATE_CARDS =
            "CREATE TABLE cards (" +
                BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "name TEXT, " +
                "kind TEXT, " +
                "number TEXT, " +
                "expirationMonth TEXT, " +
                "expirationYear TEXT, " +
                "email TEXT, " +
                "zip TEXT, " +
                "city TEXT, " +
                "state TEXT, " +
                "address TEXT" +
            ");";

    public SQLiteCustomDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createTables(sqLiteDatabase);
    }

    private void createTables(SQLiteDatabase sqLiteDatabase) {
        final String[] tables = {
                CREATE_TICKETS, CREATE_CARDS
        };
        for (final String table : tables) {
            // Each statement runs and fails on its own: a table that already exists is logged and
            // skipped, and the other one is still created.
            try {
                sqLiteDatabase.execSQL(table);
            } catch (SQLiteException e) {
                Crashlytics.logException(e);
                System.out.println(e.getStackTrace().toString());
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // While DATABASE_VERSION is 17, every upgrade takes this branch and only adds issuedOn, so
        // existing rows are kept.
        if (newVersion == 17) {
            Log.d("sql", "adding issuedOn!");
            sqLiteDatabase.execSQL("ALTER TABLE tickets ADD COLUMN issuedOn LONG;");
        } else {
            // Any other target drops and rebuilds both tables, losing their rows. In the first
            // pass, tickets is dropped and recreated and a failure is logged for cards, which
            // still exists. In the second pass, cards is dropped and recreated and tickets now
            // fails, so both tables end up fresh.
            for (final String table : new String[] {"tickets", "cards"}) {
                try {
                    sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + table + ";");
                } catch (SQLiteException e) {
                    Crashlytics.logException(e);
                }
                Log.d("sql", "CREATING TABLES in onUpgrade!");
                createTables(sqLiteDatabase);
            }
        }
    }
}

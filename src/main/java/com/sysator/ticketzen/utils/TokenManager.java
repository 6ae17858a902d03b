/*
 * Keeps the app's device token in the static TicketZen.token, backed by private SharedPreferences.
 * setup loads the stored token at start-up or creates one, and reset replaces it with a fresh
 * random UUID.
 */
package com.sysator.ticketzen.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sysator.ticketzen.TicketZen;

import java.util.UUID;

public class TokenManager {

    public static void set(String token) {
        TicketZen.token = token;
    }

    /**
     * The new token is set in memory first and then saved under "token".
     */
    public static void reset(Context context) {
        SharedPreferences settings = sharedPreferences(context);

        set(UUID.randomUUID().toString());

        SharedPreferences.Editor editor = settings.edit();
        editor.putString("token", TicketZen.token);
        // commit writes synchronously before returning.
        editor.commit();
    }

    public static void setup(Context context) {
        SharedPreferences settings = sharedPreferences(context);
        String storedToken = settings.getString("token", null);
        // A missing stored token triggers reset, so a token exists after setup.
        if (storedToken == null) {
            reset(context);
        } else {
            set(storedToken);
        }
    }

    private static SharedPreferences sharedPreferences(Context context) {
        return context.getSharedPreferences("ticketzen", Context.MODE_PRIVATE);
    }
}

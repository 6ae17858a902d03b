/*
 * Posts a payment receipt to the API. submit turns the query parameters of a payment success URL
 * into a JSON body and POSTs it to /receipts.json, returning true only for a 2xx status. The body
 * also takes the ticket id from TicketZen's active ticket and the email from the active card, so
 * both must be set before submit is called.
 */
package com.sysator.ticketzen.models;

import android.net.Uri;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.sysator.ticketzen.TicketZen;
import com.sysator.ticketzen.utils.BackPorts;
import com.sysator.ticketzen.utils.HTTPWrapper;

import java.io.IOException;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Receipt {

    /**
     * IOException and JSONException are logged and give false.
     */
    public static boolean submit(String successUrl) {
        boolean posted = false;
        try {
            String url = TicketZen.apiHost+"/receipts.json";
            String receiptJSON = receiptJSON(successUrl).toString();

            HTTPWrapper http = new HTTPWrapper();
            http.post(url, receiptJSON);
            // For example, 201 gives true, while 302 or 500 is logged and gives false.
            if (http.statusCode >= 200 && http.statusCode < 300) {
                posted = true;
            }
            else {
                Log.e("Error posting receipt - Status", Integer.toString(http.statusCode));
                Log.e("Error posting receipt - Body", http.response);
            }
        } catch (IOException e) {
            Crashlytics.logException(e);
        } catch (JSONException e) {
            Crashlytics.logException(e);
        }
        return posted;
    }

    private static JSONObject receiptJSON(String successUrl) throws JSONException {
        // "…?a=1&b=2" gives raw_details {"a":"1","b":"2"}. A repeated key keeps only its first
        // value, since getQueryParameter returns the first one.
        Uri uri = Uri.parse(successUrl);
        Set<String> keys = BackPorts.getQueryParameterNames(uri);
        JSONObject containerJSON = new JSONObject();
        JSONObject receiptJSON = new JSONObject();

        JSONObject detailsJSON = new JSONObject();
        for (String key : keys) {
            detailsJSON.put(key, uri.getQueryParameter(key));
        }


        receiptJSON.put("raw_details", detailsJSON);
        receiptJSON.put("ticket_id", (TicketZen.getActiveTicket().id));
        receiptJSON.put("email", TicketZen.activeCard.email);

        // The result has the shape {"receipt": {"raw_details": {…}, "ticket_id": …, "email": …}}.
        containerJSON.put("receipt", receiptJSON);

        return containerJSON;
    }
}

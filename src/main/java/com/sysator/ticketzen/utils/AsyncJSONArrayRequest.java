/*
 * Runs a GET off the main thread through HTTPWrapper and parses the body as a JSON array.
 * doInBackground fetches and parses, and onPostExecute passes the result to callback, which
 * subclasses override. Any failure is logged to Crashlytics, kept in the exception field and
 * handed to callback with a null array.
 */
package com.sysator.ticketzen.utils;

import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;

import org.json.JSONArray;
import org.json.JSONException;

public class AsyncJSONArrayRequest extends AsyncTask<String, Void, Object> {

    /**
     * Written on the background thread in doInBackground and read in onPostExecute on the UI
     * thread; stays null when the fetch and parse succeed.
     */
    private Exception exception;

    /**
     * Only params[0] is used, as the URL.
     */
    @Override
    protected JSONArray doInBackground(String... params) {
        HTTPWrapper request = new HTTPWrapper();
        String url = params[0];
        JSONArray jsonArray = null;
        try {
            request.get(url);

            String response = request.response;
            jsonArray = new JSONArray(response);
        } catch (Exception e) {
            Crashlytics.logException(e);
            this.exception =e;
        }

        return jsonArray;
    }

    @Override
    protected void onPreExecute() {}

    protected void callback(JSONArray jsonArray, Exception e) throws JSONException {}

    /**
     * A JSONException thrown by an overriding callback is logged rather than propagated.
     */
    @Override
    protected void onPostExecute(Object jsonArray) {
        try {
            callback((JSONArray)jsonArray, this.exception);
        } catch (JSONException e) {
            Crashlytics.logException(e);
        }
    }
}

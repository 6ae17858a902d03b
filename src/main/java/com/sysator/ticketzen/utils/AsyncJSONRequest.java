/*
 * Performs the same background GET as the array variant, but parses the body as a single JSON
 * object. On success callback receives the object and a null exception. On failure it receives a
 * null object and the exception that Crashlytics logged.
 */
package com.sysator.ticketzen.utils;

import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;

import org.json.JSONObject;

public class AsyncJSONRequest extends AsyncTask<String, Void, Object> {

    /**
     * Set only when the background fetch or parse throws, and read back in onPostExecute.
     */
    private Exception exception;

    @Override
    protected JSONObject doInBackground(String... params) {
        HTTPWrapper request = new HTTPWrapper();
        String url = params[0];
        JSONObject jsonObject = null;
        try {
            request.get(url);

            String response = request.response;
            jsonObject = new JSONObject(response);
        } catch (Exception e) {
            Crashlytics.logException(e);
            this.exception =e;
        }

        return jsonObject;
    }

    @Override
    protected void onPreExecute() {}

    /**
     * Overridden by callers and runs on the UI thread; unlike the array variant it cannot throw
     * JSONException.
     */
    protected void callback(JSONObject jsonObject, Exception e) {}

    @Override
    protected void onPostExecute(Object jsonObject) {
        callback((JSONObject)jsonObject, this.exception);
    }
}

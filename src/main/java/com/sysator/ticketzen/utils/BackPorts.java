/*
 * Passes the uri straight to Uri.getQueryParameterNames and returns that set unchanged.
 */
package com.sysator.ticketzen.utils;

import android.net.Uri;

import java.util.Set;

public class BackPorts {
    /**
     * The distinct names of the uri's query parameters, in their order.
     */
    public static Set<String> getQueryParameterNames(Uri uri) {
        return uri.getQueryParameterNames();
    }
}

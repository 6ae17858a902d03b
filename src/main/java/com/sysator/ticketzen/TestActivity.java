/*
 * Sets TicketZen.apiHost to a fixed host and then opens Home, so later use of apiHost in this
 * process sees that host.
 */
package com.sysator.ticketzen;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;

public class TestActivity extends SherlockActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TicketZen.apiHost = "http://staging.example";
        Intent i = new Intent(getBaseContext(), Home.class);
        this.startActivity(i);
    }
}

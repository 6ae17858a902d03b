/*
 * Shows one ticket using the layout that matches its state: error fetching, not found, paid or
 * unpaid. When opened with a ticketNumber extra, it loads the stored ticket through a loader.
 * Otherwise it draws TicketZen's active ticket at once. When the loader finishes, an empty result
 * creates the record. A found ticket becomes the active ticket and is drawn, but only if it is
 * displayable and either fresh or there is no network. filterView chooses the layout and binds its
 * buttons. The pay button fills the location cache in the background before opening
 * ManagePaymentMethods.
 */
package com.sysator.ticketzen;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.crashlytics.android.Crashlytics;
import com.sysator.ticketzen.db.TicketMapper;
import com.sysator.ticketzen.models.Location;
import com.sysator.ticketzen.models.Ticket;
import com.sysator.ticketzen.utils.QuickAlert;
import com.sysator.ticketzen.utils.ViewHelpers;

import org.parceler.Parcels;

public class TicketDetails extends SherlockFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private Location ticketLocation;
    /**
     * Passed to TicketMapper to find or create the stored ticket for this number and location.
     */
    private String ticketLocationId;
    private Button payTicket;
    private Button breakdownChargesButton;
    private Button takeHomeButton;
    private Button checkForNewTicket;
    private String ticketNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loading screen stays until filterView replaces it. On the loader path, a delivery
        // that does not call filterView leaves it showing.
        setContentView(R.layout.loading_screen);
        // Opened without extras, it shows the active ticket.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        ticketLocation = Parcels.unwrap(extras.getParcelable("location"));
        // My Tickets sends the stored location id instead of a location parcel.
        ticketLocationId = ticketLocation != null ? "" + ticketLocation.id : extras.getString("ticketLocationId");
        if (extras.containsKey("ticketNumber")) {
            // Loader id 1 with this activity as callbacks. onCreateLoader reads the ticket number
            // from the extras.
            getSupportLoaderManager().initLoader(1, null, this);
        } else {
            filterView();
        }
    }

    View.OnClickListener homeNavigatorHandler = new View.OnClickListener() {
        public void onClick(View v) {
            Intent i = new Intent(getBaseContext(), Home.class);
            TicketDetails.this.startActivity(i);
        }
    };

    /**
     * Does the same as homeNavigatorHandler: it opens Home.
     */
    View.OnClickListener checkForNewTicketHandler = new View.OnClickListener() {
        public void onClick(View v) {
            Intent i = new Intent(getBaseContext(), Home.class);
            TicketDetails.this.startActivity(i);
        }
    };

    /**
     * Up finishes this activity and returns to whatever opened it.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    View.OnClickListener breakdownChargesHandler = new View.OnClickListener() {
        public void onClick(View v) {
            Intent i = new Intent(getBaseContext(), ChargesBreakdown.class);
            TicketDetails.this.startActivity(i);
        }
    };

    View.OnClickListener payTicketHandler = new View.OnClickListener() {
        public void onClick(View v) {
            fetchLocationsAndShowPaymentDetails();
        }

        // The network check and LocationCache.ensureLocations run in the background, and every UI
        // change is posted with runOnUiThread. ManagePaymentMethods opens only after
        // ensureLocations returns without throwing. Any exception is logged and a generic retry
        // alert is shown.
        private void fetchLocationsAndShowPaymentDetails() {
            new AsyncTask() {
                @Override
                protected Void doInBackground(Object[] objects) {
                    try {
                        if (TicketZen.haveNetworkConnection(getApplicationContext())) {
                            LocationCache.ensureLocations();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Intent i = new Intent(getBaseContext(), ManagePaymentMethods.class);
                                    TicketDetails.this.startActivity(i);
                                }
                            });

                        } else {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    QuickAlert.noConnectivityAlert(TicketDetails.this);
                                }
                            });
                        }
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                QuickAlert.show(TicketDetails.this, getString(R.string.generic_error_title), getString(R.string.error_try_again), null);
                            }
                        });
                    }

                    return null;
                }
            }.execute(this);
        }
    };

    private void bindPaidViews() {
    }

    /**
     * The layout text holds a LOCATION_NAME placeholder that is replaced with the ticket's
     * locationName.
     */
    private void bindNotFoundViews(Ticket ticket) {
        TextView field = (TextView) findViewById(R.id.location_name_hasnt);
        takeHomeButton = (Button) findViewById(R.id.take_me_home_button);
        takeHomeButton.setOnClickListener(homeNavigatorHandler);

        String template = (String) field.getText();
        setText(R.id.location_name_hasnt, template.replace("LOCATION_NAME", ticket.locationName));
    }

    /**
     * The support button opens a chooser for the email intent built by EmailIntent.create.
     */
    private void bindErrorFetchingViews() {
        checkForNewTicket = (Button) findViewById(R.id.scan_new_ticket_button);
        checkForNewTicket.setOnClickListener(checkForNewTicketHandler);
        Button contactSupportButton = (Button) findViewById(R.id.contact_support_button);
        contactSupportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(Intent.createChooser(EmailIntent.create(getBaseContext()), getString(R.string.email_prompt)));
            }
        });
    }

    private void bindNotPaidViews() {
        payTicket = (Button) findViewById(R.id.payTicket);
        payTicket.setOnClickListener(payTicketHandler);

        breakdownChargesButton = (Button) findViewById(R.id.breakdownOfCharges);
        breakdownChargesButton.setOnClickListener(breakdownChargesHandler);
    }

    /**
     * The checks run in order: errorFetching, then notFound, then paid, then unpaid. A ticket that
     * matches several checks gets the first matching layout. Each branch sets its layout before
     * binding, because the binders find views in the new layout.
     */
    public void filterView() {
        Ticket ticket = TicketZen.getActiveTicket();

        if (ticket.errorFetching()) {
            Log.d("Ticket Fetching Errors: ", ticket.errors);
            setTitle("Error Fetching Ticket");
            setContentView(R.layout.ticket_fetching_error_activity);
            bindErrorFetchingViews();
        } else if (ticket.notFound()) {
            setTitle("Ticket Not Yet Entered");
            setContentView(R.layout.ticket_not_found_activity);
            bindNotFoundViews(ticket);
        } else if (ticket.paid()) {
            setTitle("Paid Ticket Details");
            setContentView(R.layout.scanned_paid_ticket);
            drawPaidTicketDetails(ticket);
            bindPaidViews();
        } else {
            setTitle("Unpaid Ticket Details");
            setContentView(R.layout.not_paid_ticket_details_activity);
            bindNotPaidViews();
            drawTicketDetails(ticket);
        }
    }

    public void drawPaidTicketDetails(Ticket ticketDetails) {
        setText(R.id.registrationNumber, ticketDetails.registrationNumber);
        setText(R.id.state, ticketDetails.registrationState);
        setText(R.id.violationNumber, ticketDetails.number);
    }

    /**
     * A fine of -1 shows 0.00 as the raw amount and blanks the fine, leaving the total untouched.
     * Otherwise it shows the raw fine and ticket.total(). filterView only calls this for unpaid
     * tickets, so the PAID branch is not reached from there.
     */
    public void drawTicketDetails(Ticket ticket) {
        setText(R.id.payment_summary_text, ticket.number);
        setText(R.id.city, ticket.locationName);
        setText(R.id.registration, ticket.registrationNumber);
        setText(R.id.state, ticket.registrationState);

        if (ticket.issuedAt != null) {
            setText(R.id.date, ViewHelpers.formattedDate(ticket.issuedAt));
            setText(R.id.time, ViewHelpers.formattedTime(ticket.issuedAt));
        } else if (ticket.issuedOn != null) {
            setText(R.id.date, ViewHelpers.formattedDate(ticket.issuedOn));
            setText(R.id.time, "");
        } else {
            setText(R.id.date, "");
            setText(R.id.time, "");
        }

        setText(R.id.violationDescription, ticket.violationDescription);
        setText(R.id.address, ticket.address);

        if (ticket.paid()) {
            setText(R.id.fine, "PAID");
        } else {
            if (ticket.fine == -1) {
                setText(R.id.raw_ticket_amount, "0.00");
                setText(R.id.fine, "");
            } else {
                setText(R.id.raw_ticket_amount, ViewHelpers.formatMoney(ticket.fine));
                setText(R.id.total, ViewHelpers.formatMoney(ticket.total()));
            }
        }
    }

    public void setText(final int id, final String text) {
        TextView field = (TextView) findViewById(id);
        field.setText(text);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Stores ticketNumber so onLoadFinished can create a record under the same number.
        ticketNumber = getIntent().getExtras().getString("ticketNumber");
        return TicketMapper.find(getBaseContext(), ticketNumber, ticketLocationId);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // No stored row creates a record for this number and location. Nothing is drawn on this
        // delivery.
        if (cursor.getCount() == 0) {
            TicketMapper.create(getBaseContext(), ticketNumber, ticketLocationId);
        } else {
            cursor.moveToFirst();
            Ticket ticket = TicketMapper.populateTicket(cursor, getBaseContext());
            // For example, a stale ticket while online is skipped, leaving the loading screen. The
            // same stale ticket while offline is shown from the stored data.
            if (ticket.displayable() && (!ticket.stale() || !TicketZen.haveNetworkConnection(getApplicationContext()))) {
                TicketZen.setActiveTicket(ticket);
                filterView();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
    }
}

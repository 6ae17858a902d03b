package com.sysator.ticketzen;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.crashlytics.android.Crashlytics;
import com.sysator.ticketzen.models.CreditCard;
import com.sysator.ticketzen.models.Location;
import com.sysator.ticketzen.models.Receipt;
import com.sysator.ticketzen.models.Ticket;
import com.sysator.ticketzen.utils.QuickAlert;
import com.sysator.ticketzen.utils.ViewHelpers;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentSummary extends SherlockFragmentActivity {

    /**
     * The three result URLs share this prefix. shouldOverrideUrlLoading consumes any URL that
     * starts with it, even one with an unknown suffix, which then triggers no action.
     */
    private static final String TICKETZEN_ROOT = "ticketzen://default/";
    private static final String SUCCESS_URL = TICKETZEN_ROOT + "success";
    private static final String FAILURE_URL = TICKETZEN_ROOT + "failure";
    private static final String EXCEPTION_URL = TICKETZEN_ROOT + "exception";
    public Button submitPaymentButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_summary_activity);
        // A null message means no alert is shown on first display.
        bindViews(null);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Connectivity is checked at click time. When there is no connection, the user stays on the
     * summary and sees an alert.
     */
    View.OnClickListener submitPaymentHandler = new View.OnClickListener() {
        public void onClick(View v) {
            if (TicketZen.haveNetworkConnection(getApplicationContext())) {
                payTicket();
            } else {
                QuickAlert.noConnectivityAlert(PaymentSummary.this);
            }
        }
    };

    /**
     * Must run after every inflation of the summary layout, because the views it finds belong to
     * the current content view. showAlertMessage inflates the layout again and calls this to
     * rebind. A non-null message is shown as an alert over the fresh screen.
     */
    private void bindViews(String errorMessage) {
        submitPaymentButton = (Button) findViewById(R.id.summary_pay_ticket_button);
        submitPaymentButton.setOnClickListener(submitPaymentHandler);
        drawTicketDetails(TicketZen.getActiveTicket());

        if (errorMessage != null) {
            QuickAlert.show(PaymentSummary.this, getString(R.string.generic_error_title), errorMessage, null);
        }
    }

    /**
     * The issue date uses issuedAt, then issuedOn, then blank. A fine of -1 leaves the total
     * blank. Any other fine shows ticket.total() formatted as money.
     */
    public void drawTicketDetails(Ticket ticket) {
        setText(R.id.violation_number_container, ticket.number);

        if (ticket.issuedAt != null) {
            setText(R.id.date_issued_container, ViewHelpers.formattedDate(ticket.issuedAt));
        } else if (ticket.issuedOn != null) {
            setText(R.id.date_issued_container, ViewHelpers.formattedDate(ticket.issuedOn));
        } else {
            setText(R.id.date_issued_container, "");
        }

        if (ticket.fine == -1) {
            setText(R.id.total_amount_container, "");
        } else {
            setText(R.id.total_amount_container, ViewHelpers.formatMoney(ticket.total()));
        }

        // TicketZen.activeCard must be set, because summaryCardInfo dereferences it.
        setText(R.id.payment_method_container, summaryCardInfo(TicketZen.activeCard));
    }

    /**
     * Swapping to the loading layout removes the summary views until showAlertMessage restores
     * them. JavaScript must be enabled for the injected payment script to run.
     */
    private void payTicket() {
        setTitle("Paying ticket");
        setContentView(R.layout.loading_screen);
        final WebView webView = new WebView(getBaseContext());
        webView.getSettings().setJavaScriptEnabled(true);

        // Arguments are passed as ticket, card, CVV. doInBackground reads them by index 0, 1 and
        // 2, so changing the execute order breaks the casts.
        new AsyncTask() {
            @Override
            protected Void doInBackground(Object[] objects) {
                try {
                    CreditCard card = (CreditCard) objects[1];
                    Ticket ticket = (Ticket) objects[0];
                    String securityCode = (String) objects[2];

                    // The ticket stores its location id as a string, which is parsed to an int for
                    // the cache lookup.
                    Location location = LocationCache.findLocationByID(Integer.parseInt(ticket.locationId));
                    JSONObject paymentInfo = generatePaymentInfo(card, securityCode);
                    JSONObject ticketNumber = new JSONObject().put("number", ticket.number);

                    // Runs on a background thread, so payViaWeb posts the WebView work to the UI
                    // thread.
                    payViaWeb(location, paymentInfo, ticketNumber, webView);
                } catch (JSONException e) {
                    // A JSON failure is logged, and the user returns to the summary with a retry
                    // message.
                    Crashlytics.logException(e);
                    showAlertMessage(getString(R.string.error_try_again));
                }
                return null;
            }
        }.execute(TicketZen.getActiveTicket(), TicketZen.activeCard, TicketZen.activeCardCVV);
    }

    private void payViaWeb(final Location location, final JSONObject paymentInfo, final JSONObject ticketNumber, final WebView webView) {
        runOnUiThread(new Runnable() {
            public void run() {
                webView.setWebViewClient(new WebViewClient() {
                    // Fires after every page load, so the globals and the script tag are injected
                    // again on each page of the flow. The guard keeps an existing window.TicketZen
                    // object. The ticket and payment objects are embedded as JSON literals.
                    public void onPageFinished(WebView view, String url) {
                        String injectedJS = "javascript:if(!window.TicketZen){  window.TicketZen = {}; }" +
                                "TicketZen.ticket = " + ticketNumber.toString() +
                                ";TicketZen.payment = " + paymentInfo.toString() +
                                ";var script = document.createElement('script');" +
                                "script.type = 'text/javascript';" +
                                "script.src = \"" + location.scriptUrl + "\";" +
                                "document.getElementsByTagName('head')[0].appendChild(script);";
                        view.loadUrl(injectedJS);
                    }

                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        boolean didHandle = false;

                        if (url.startsWith(TICKETZEN_ROOT)) {
                            didHandle = true;
                            if (url.startsWith(FAILURE_URL)) {
                                paymentFail();
                            } else if (url.startsWith(SUCCESS_URL)) {
                                paymentSuccess(url);
                            } else if (url.startsWith(EXCEPTION_URL)) {
                                if (Boolean.parseBoolean(Uri.parse(url).getQueryParameter("success"))) {
                                    paymentSuccess(null);
                                } else {
                                    paymentException();
                                }
                            }
                        }

                        return didHandle;
                    }
                });
                // Loading the start page begins the flow. Its onPageFinished performs the first
                // injection.
                webView.loadUrl(location.startUrl);
            }
        });
    }

    /**
     * Submits the receipt off the main thread using the full success URL. A null URL skips
     * submission. If Receipt.submit returns false, PaymentSuccess receives
     * failedConfirmation=true. FLAG_ACTIVITY_CLEAR_TOP is added to the intent.
     */
    private void paymentSuccess(final String url) {
        new AsyncTask() {
            @Override
            protected Void doInBackground(Object[] objects) {
                boolean hadConfirmationError = false;

                if (objects[0] != null) {
                    String successUrl = (String) objects[0];
                    boolean submissionSuccess = Receipt.submit(successUrl);
                    if (!submissionSuccess) {
                        hadConfirmationError = true;
                    }
                }

                Intent i = new Intent(getBaseContext(), PaymentSuccess.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (hadConfirmationError) {
                    i.putExtra("failedConfirmation", true);
                }

                startActivity(i);
                return null;
            }
        }.execute(url);
    }

    /**
     * Posts to the UI thread because callers include the background task. Restores the title and
     * layout that payTicket replaced, then rebinds with the message.
     */
    private void showAlertMessage(final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                setTitle("Payment Summary");
                setContentView(R.layout.payment_summary_activity);
                bindViews(message);
            }
        });
    }

    private void paymentException() {
        showAlertMessage(getString(R.string.payment_exception));
    }

    private void paymentFail() {
        showAlertMessage(getString(R.string.payment_failed));
    }

    /**
     * For example, kind "visa" with lastFour "1234" yields "VISA ENDING IN 1234".
     */
    public String summaryCardInfo(CreditCard card) {
        return card.kind().toUpperCase() + " ENDING IN " + card.lastFour();
    }

    /**
     * The id must exist in the current content view. Otherwise findViewById yields null and
     * setText throws.
     */
    public void setText(final int id, final String text) {
        TextView field = (TextView) findViewById(id);
        field.setText(text);
    }

    /**
     * The keys form the TicketZen.payment object that the injected script exposes to the page. The
     * card type is lower-cased here, unlike the upper-cased summary text.
     */
    private static JSONObject generatePaymentInfo(CreditCard activeCard, String cvv) throws JSONException {
        JSONObject paymentInfo = new JSONObject();
        paymentInfo.put("card_type", activeCard.kind().toLowerCase());
        paymentInfo.put("name", activeCard.name);
        paymentInfo.put("email", activeCard.email);
        paymentInfo.put("address", activeCard.address);
        paymentInfo.put("city", activeCard.city);
        paymentInfo.put("state", activeCard.state);
        paymentInfo.put("zip", activeCard.zip);
        paymentInfo.put("card_number", activeCard.number);
        paymentInfo.put("expiration_month", activeCard.expirationMonth);
        paymentInfo.put("expiration_year", activeCard.expirationYear);
        paymentInfo.put("security_code", cvv);
        return paymentInfo;
    }
}

package com.sysator.ticketzen;

import static com.sysator.ticketzen.ApiServerRule.idle;
import static com.sysator.ticketzen.ApiServerRule.waitFor;
import static com.sysator.ticketzen.PaymentMethodsTest.cardList;
import static com.sysator.ticketzen.PaymentMethodsTest.saveCard;
import static com.sysator.ticketzen.TicketDetailsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.sysator.ticketzen.models.CreditCard;
import com.sysator.ticketzen.utils.HTTPWrapper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PaymentTest.RecordingWebView.class)
public class PaymentTest {
    @Rule
    public ApiServerRule api = new ApiServerRule();

    /** Robolectric's WebView, which also keeps the last one given a client: the city's payment page. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        static WebView paymentPage;
        @RealObject
        private WebView real;

        @Override
        @Implementation
        protected void setWebViewClient(WebViewClient client) {
            super.setWebViewClient(client);
            // real is the framework WebView behind this shadow. Saving it here is how pay finds
            // the page after the screen sets its client.
            paymentPage = real;
        }
    }

    @Before
    public void noPaymentPageYet() {
        // Without this, pay could return a WebView left over from the previous test before this
        // test's page exists.
        RecordingWebView.paymentPage = null;
    }

    /**
     * Tapping the only card opens a CVV dialog. The helper types into the dialog's EditText,
     * confirms, and idles the looper so that the resulting toast or started activity can be seen.
     */
    private static void chooseCardWithCvv(ManagePaymentMethods methods, String cvv) throws Exception {
        ListView list = cardList(methods, 1);
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        methods.getSupportFragmentManager().executePendingTransactions();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(cvv);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps Pay on the summary and waits for the city's payment page to be opened. */
    private static WebViewClient pay(PaymentSummary summary) throws Exception {
        summary.findViewById(R.id.summary_pay_ticket_button).performClick();
        // The page opens after the tap, possibly through the looper, so the recorded view
        // appearing is the signal.
        waitFor(() -> RecordingWebView.paymentPage != null);
        return shadowOf(RecordingWebView.paymentPage).getWebViewClient();
    }

    @Test
    public void payingATicketSendsItToTheCitysPageThenStoresTheReceipt() throws Exception {
        TicketDetails details = TicketDetailsTest.lookUp("B1001");
        // The card is saved after the lookup, so the chooser lists exactly one card.
        saveCard("Jo Doe", "4111111111111111");
        details.findViewById(R.id.payTicket).performClick();
        // Pay starts the card chooser asynchronously. peek leaves the intent in place for
        // getNextStartedActivity to take.
        waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        Intent choose = shadowOf(details).getNextStartedActivity();
        ManagePaymentMethods methods = Robolectric.buildActivity(ManagePaymentMethods.class, choose).setup().get();

        chooseCardWithCvv(methods, "12");
        // A two-digit CVV is rejected with a toast, and no summary starts.
        assertEquals("Please enter a valid CVV", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(methods).getNextStartedActivity());
        chooseCardWithCvv(methods, "123");
        Intent summaryIntent = shadowOf(methods).getNextStartedActivity();

        PaymentSummary summary = Robolectric.buildActivity(PaymentSummary.class, summaryIntent).setup().get();
        assertEquals("B1001", text(summary, R.id.violation_number_container));
        assertEquals("03/05/2026", text(summary, R.id.date_issued_container));
        assertEquals("$44.00", text(summary, R.id.total_amount_container));
        // The payment line is upper-cased and names the network and the last four digits.
        assertEquals("VISA ENDING IN 1111", text(summary, R.id.payment_method_container));

        WebViewClient page = pay(summary);
        WebView webView = RecordingWebView.paymentPage;
        assertEquals("http://127.0.0.1/pay/boston", shadowOf(webView).getLastLoadedUrl());
        // Finishing the page load makes the client load a script url that carries the ticket and
        // card as JSON and adds the page's .js file. getLastLoadedUrl then returns that script
        // instead of the page address.
        page.onPageFinished(webView, "http://127.0.0.1/pay/boston");
        String injected = shadowOf(webView).getLastLoadedUrl();
        assertTrue(injected.contains("TicketZen.ticket = {\"number\":\"B1001\"}"));
        assertTrue(injected.contains("\"card_number\":\"4111111111111111\""));
        assertTrue(injected.contains("\"security_code\":\"123\""));
        assertTrue(injected.contains("script.src = \"http://127.0.0.1/pay/boston.js\""));

        assertTrue(page.shouldOverrideUrlLoading(webView, "ticketzen://default/success?confirmation=ZX81&amount=44.00"));
        waitFor(() -> shadowOf(summary).peekNextStartedActivity() != null);
        JsonObject receipt = api.server.receipts.get(0);
        assertEquals("ZX81", receipt.getAsJsonObject("raw_details").get("confirmation").getAsString());
        assertEquals("44.00", receipt.getAsJsonObject("raw_details").get("amount").getAsString());
        assertEquals(101, receipt.get("ticket_id").getAsInt());
        // The receipt's email matches the saved card's billing email, not anything in the url.
        assertEquals("jo@example.com", receipt.get("email").getAsString());

        Intent successIntent = shadowOf(summary).getNextStartedActivity();
        assertFalse(successIntent.getBooleanExtra("failedConfirmation", false));
        // recreate checks that PaymentSuccess still shows the location after being rebuilt from
        // its intent.
        PaymentSuccess success = Robolectric.buildActivity(PaymentSuccess.class, successIntent).setup().recreate().get();
        assertTrue(text(success, R.id.from_location_name).contains("Boston"));
        String tickets = new HTTPWrapper().get(api.server.url() + "/tickets.json");
        // After the receipt, the server reports the ticket as paid.
        assertTrue(tickets.contains("\"number\":\"B1001\",\"status\":\"paid\""));
    }

    @Test
    public void theCitysFailureAndExceptionAddressesAreHandledAndOfflineShowsNoConnection() throws Exception {
        TicketDetailsTest.lookUp("B1001");
        // This test skips the chooser. It loads locations and sets the active card and CVV in
        // TicketZen directly, and the summary is built from those statics alone.
        LocationCache.ensureLocations();
        CreditCard card = new CreditCard();
        card.number = "5500000000000004";
        TicketZen.activeCard = card;
        TicketZen.activeCardCVV = "123";
        PaymentSummary summary = Robolectric.buildActivity(PaymentSummary.class).setup().get();
        assertEquals("MASTERCARD ENDING IN 0004", text(summary, R.id.payment_method_container));

        WebViewClient page = pay(summary);
        // A failure address shows payment_failed, and an exception address with success=false
        // shows payment_exception. Any other address returns false so the WebView follows it.
        page.shouldOverrideUrlLoading(RecordingWebView.paymentPage, "ticketzen://default/failure");
        idle();
        assertEquals(summary.getString(R.string.payment_failed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        page.shouldOverrideUrlLoading(RecordingWebView.paymentPage, "ticketzen://default/exception?success=false");
        idle();
        assertEquals(summary.getString(R.string.payment_exception),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(page.shouldOverrideUrlLoading(RecordingWebView.paymentPage, "http://127.0.0.1/pay/boston/next"));
        // An exception address with success=true still opens PaymentSuccess but posts no receipt,
        // as the empty receipts list confirms.
        page.shouldOverrideUrlLoading(RecordingWebView.paymentPage, "ticketzen://default/exception?success=true");
        waitFor(() -> shadowOf(summary).peekNextStartedActivity() != null);
        assertEquals(PaymentSuccess.class.getName(), shadowOf(summary).getNextStartedActivity().getComponent().getClassName());
        assertTrue(api.server.receipts.isEmpty());

        ConnectivityManager connectivity = (ConnectivityManager) summary.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the pay button shows please_connect instead of opening the page.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        summary.findViewById(R.id.summary_pay_ticket_button).performClick();
        assertEquals(summary.getString(R.string.please_connect),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}

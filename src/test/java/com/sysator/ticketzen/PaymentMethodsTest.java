/*
 * Tests the saved-card screens: listing cards, deleting one after a long press and confirmation,
 * adding a card through ManageCard's checks and ManageBillingInfo's form, and editing a saved
 * card. Cards are written directly through CreditCardMapper and read back through the card
 * provider. The visible list is read from the screen's adapter once its loader catches up. Screens
 * are chained by hand: each test takes the intent one screen started and builds the next screen
 * from it. PaymentTest reuses saveCard and cardList.
 */
package com.sysator.ticketzen;

import static com.sysator.ticketzen.ApiServerRule.waitFor;
import static com.sysator.ticketzen.TicketDetailsTest.text;
import static com.sysator.ticketzen.ViewTicketsTest.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.sysator.ticketzen.db.CreditCardContentProvider;
import com.sysator.ticketzen.db.CreditCardMapper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PaymentMethodsTest {
    @Rule
    public ApiServerRule api = new ApiServerRule();

    static void saveCard(String name, String number) {
        // Every saved card gets the same expiry (2030, month 03) and the same billing fields. Only
        // the name and number vary, and the row and edit checks rely on that.
        CreditCardMapper.create(RuntimeEnvironment.getApplication(), name, number, "2030", "03",
                "jo@example.com", "02110", "MA", "Boston", "1 Main St");
    }

    /** Waits until the saved cards screen's loader has listed the given number of cards. */
    static ListView cardList(ManagePaymentMethods methods, int cards) throws Exception {
        ListView list = (ListView) methods.findViewById(R.id.creditCardList);
        // The count is the condition because the loader delivers asynchronously. Waiting for a
        // size also covers a list that has to shrink after a delete.
        waitFor(() -> list.getAdapter().getCount() == cards);
        return list;
    }

    private static Cursor storedCards() {
        return RuntimeEnvironment.getApplication().getContentResolver()
                .query(CreditCardContentProvider.CONTENT_URI, null, null, null, null);
    }

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A Visa and a MasterCard saved, then the saved cards screen listing them. */
    private static ActivityController<ManagePaymentMethods> twoSavedCards() throws Exception {
        saveCard("Jo Doe", "4111111111111111");
        saveCard("Al Roe", "5500000000000004");
        ActivityController<ManagePaymentMethods> controller = Robolectric.buildActivity(ManagePaymentMethods.class).setup();
        cardList(controller.get(), 2);
        return controller;
    }

    @Test
    public void savedCardsShowNameLastFourDigitsExpiryAndKind() throws Exception {
        ListAdapter cards = cardList(twoSavedCards().get(), 2).getAdapter();
        assertEquals("Jo Doe", rowText(cards, 0, R.id.card_name));
        // Only the last four digits are shown: 1111 for 4111111111111111.
        assertEquals("ending in 1111", rowText(cards, 0, R.id.card_description));
        assertEquals("expires 03/2030", rowText(cards, 0, R.id.card_expiration_date));
        assertEquals("Visa", rowText(cards, 0, R.id.card_kind));
        // The kind shown follows the number: the 4111 card is listed as Visa and the 5500 card as
        // MasterCard.
        assertEquals("MasterCard", rowText(cards, 1, R.id.card_kind));
    }

    @Test
    public void aLongPressAsksThenDeletesThatCard() throws Exception {
        ActivityController<ManagePaymentMethods> controller = twoSavedCards();
        ListView list = cardList(controller.get(), 2);
        // Calls the long-click listener directly with row 1 (Al Roe) and its id, as a real long
        // press would.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, list.getAdapter().getItemId(1));
        // Runs the pending fragment transaction so the delete dialog exists before the activity is
        // recreated.
        controller.get().getSupportFragmentManager().executePendingTransactions();
        // Recreating destroys and rebuilds the activity, so the dialog must come back with the
        // card id from its saved state. The old list view is gone, which is why the list is looked
        // up again.
        ManagePaymentMethods methods = controller.recreate().get();
        list = cardList(methods, 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Waiting for one card shows that the delete reached the provider and the loader reloaded.
        // Jo Doe surviving shows that the id kept across recreation was row 1's.
        cardList(methods, 1);
        assertEquals("Jo Doe", rowText(list.getAdapter(), 0, R.id.card_name));
    }

    @Test
    public void aNewCardIsCheckedThenSavedWithItsBillingInfoAndListed() throws Exception {
        ManagePaymentMethods methods = Robolectric.buildActivity(ManagePaymentMethods.class).setup().get();
        methods.findViewById(R.id.add_new_card).performClick();
        ManageCard card = Robolectric.buildActivity(ManageCard.class, shadowOf(methods).getNextStartedActivity()).setup().get();

        // Eight digits fail the length check before any other rule is applied.
        type(card, R.id.card_no, "4111 1111");
        card.findViewById(R.id.add_billing_info_button).performClick();
        assertEquals("Card number is not long enough.", ShadowToast.getTextOfLatestToast());
        // A full-length 6011 number passes the length check but is rejected as neither MasterCard
        // nor Visa, and no billing screen opens.
        type(card, R.id.card_no, "6011 1111 1111 1117");
        card.findViewById(R.id.add_billing_info_button).performClick();
        assertEquals("Only Mastercard and Visa are allowed for Boston.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(card).getNextStartedActivity());

        type(card, R.id.card_no, "4111 1111 1111 1111");
        // Calendar.MONTH is zero-based. In January it is 0, there is no earlier month, so position
        // 0 is picked and the past-date check is skipped. Otherwise position thisMonth-1 is last
        // month; in April (3), for example, position 2 is March. The expected toast shows that the
        // year spinner's first position is the current year.
        int thisMonth = Calendar.getInstance().get(Calendar.MONTH);
        ((Spinner) card.findViewById(R.id.monthSpinner)).setSelection(Math.max(thisMonth - 1, 0));
        card.findViewById(R.id.add_billing_info_button).performClick();
        if (thisMonth > 0) {
            assertEquals("Expiration date can not be in the past", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(card).getNextStartedActivity());
        }
        ((Spinner) card.findViewById(R.id.monthSpinner)).setSelection(2);
        ((Spinner) card.findViewById(R.id.yearSpinner)).setSelection(1);
        // Month position 2 yields "03", as the billing intent shows. Year position 1 is expected
        // to pass the expiry check.
        card.findViewById(R.id.add_billing_info_button).performClick();
        Intent billingIntent = shadowOf(card).getNextStartedActivity();
        // The spaces typed into the number field are gone from the extra.
        assertEquals("4111111111111111", billingIntent.getStringExtra("cardNumber"));
        assertEquals("03", billingIntent.getStringExtra("cardMonthExp"));

        ManageBillingInfo billing = Robolectric.buildActivity(ManageBillingInfo.class, billingIntent).setup().get();
        // The billing form opens with MA already selected in the state spinner.
        assertEquals("MA", ((Spinner) billing.findViewById(R.id.billing_state_spinner)).getSelectedItem());
        type(billing, R.id.billing_person_name, "Jo Doe");
        billing.findViewById(R.id.submit_card_info).performClick();
        // With only the name filled in, the form is rejected and stays open.
        assertEquals("Please fill out all fields.", ShadowToast.getTextOfLatestToast());
        type(billing, R.id.billing_address, "1 Main St");
        type(billing, R.id.billing_city, "Boston");
        type(billing, R.id.billing_zip_code, "02110");
        type(billing, R.id.billing_email, "jo@example.com");
        billing.findViewById(R.id.submit_card_info).performClick();
        // A complete form saves the card and closes the screen. The stored row keeps the month as
        // "03" and the state from the spinner.
        assertTrue(billing.isFinishing());

        Cursor cards = storedCards();
        assertEquals(1, cards.getCount());
        cards.moveToFirst();
        assertEquals("03", cards.getString(cards.getColumnIndex("expirationMonth")));
        assertEquals("MA", cards.getString(cards.getColumnIndex("state")));
        cards.close();
        // The first saved-cards screen, still alive, picks up the new row through its loader.
        cardList(methods, 1);
    }

    @Test
    public void tappingASavedCardOpensItFilledForEditingAndSavesTheChange() throws Exception {
        saveCard("Jo Doe", "4111111111111111");
        ManagePaymentMethods methods = Robolectric.buildActivity(ManagePaymentMethods.class).setup().get();
        ListView list = cardList(methods, 1);
        // performItemClick with a null view still calls the item-click listener with row 0's id,
        // which opens the card for editing.
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));

        ManageCard card = Robolectric.buildActivity(ManageCard.class, shadowOf(methods).getNextStartedActivity()).setup().get();
        assertEquals("4111111111111111", text(card, R.id.card_no));
        assertEquals("03", ((Spinner) card.findViewById(R.id.monthSpinner)).getSelectedItem());
        assertEquals("2030", ((Spinner) card.findViewById(R.id.yearSpinner)).getSelectedItem());
        // Continuing without changes carries the card fields on to the billing screen, which is
        // prefilled from the stored row.
        card.findViewById(R.id.add_billing_info_button).performClick();

        ManageBillingInfo billing = Robolectric.buildActivity(ManageBillingInfo.class, shadowOf(card).getNextStartedActivity()).setup().get();
        assertEquals("Jo Doe", text(billing, R.id.billing_person_name));
        assertEquals("jo@example.com", text(billing, R.id.billing_email));
        type(billing, R.id.billing_person_name, "Jo Smith");
        billing.findViewById(R.id.submit_card_info).performClick();

        // Submitting updates the existing row rather than inserting a new one: the count stays 1
        // and only the name changes.
        Cursor cards = storedCards();
        assertEquals(1, cards.getCount());
        cards.moveToFirst();
        assertEquals("Jo Smith", cards.getString(cards.getColumnIndex("name")));
        cards.close();
    }
}

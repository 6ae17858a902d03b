/*
 * Collects a card number and an expiry month and year for either a new card or an edited one,
 * validates them, then passes them as intent extras to ManageBillingInfo and closes itself.
 * onCreate inflates the layout, binds the button and input, fills both spinners, and only then
 * runs bindPath. bindPath picks add or edit mode from the shared TicketZen.activeEditedCard, and
 * in edit mode copies the stored number and expiry into the views. Spinners must be filled before
 * bindPath runs, because edit mode selects positions in them.
 */
package com.sysator.ticketzen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.sysator.ticketzen.models.CreditCard;
import com.sysator.ticketzen.utils.QuickToast;
import com.sysator.ticketzen.utils.Ranger;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class ManageCard extends SherlockFragmentActivity {
    private Button addBillingInfo;
    private EditText cardNumberInput;
    private Spinner cardMonthExp;
    private Spinner cardYearExp;
    /**
     * Spinner positions for the edited card's stored expiry, computed by bindArrays and applied by
     * populateEditedCardInfo.
     */
    private int yearIndex;
    private int monthIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_new_card_activity);
        bindViews();
        bindPath();
    }

    View.OnClickListener billingInfoHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Spaces are stripped so a number typed in groups, such as four blocks of four digits,
            // is checked and forwarded as 16 plain digits.
            String cardNumber = cardNumberInput.getText().toString().replace(" ",
            "");
            String cardMonth = cardMonthExp.getSelectedItem().toString();
            String cardYear = cardYearExp.getSelectedItem().toString();
            // A null result means every check passed; otherwise the message is toasted and the
            // user stays on this screen.
            String error = cardError(cardNumber, cardMonth, cardYear);

            if (error != null) {
                QuickToast.show(getBaseContext(), error);

            } else {
                Intent i = new Intent(getBaseContext(), ManageBillingInfo.class);
                i.putExtra("cardNumber", cardNumber);
                i.putExtra("cardMonthExp", cardMonth);
                i.putExtra("cardYearExp", cardYear);
                startActivity(i);
                // Finishing removes this screen from the back stack, so pressing back on the
                // billing screen skips it.
                finish();
            }
        }

        // Checks run in order and the first failure wins, so a 14-digit number reports length
        // before card kind is ever tested; a null CreditCard.kind result counts as an unsupported
        // card.
        private String cardError(String cardNumber, String cardMonth, String cardYear) {
            String error = null;

            if (cardNumber.length() < 15) {
                error = "Card number is not long enough.";
            } else if (CreditCard.kind(cardNumber) == null) {
                error = "Only Mastercard and Visa are allowed for Boston.";
            } else if (cardMonth == null || cardYear == null) {
                error = "Expiration date is invalid.";
            } else if (Integer.parseInt(cardYear) * 12 + Integer.parseInt(cardMonth)
                    < Calendar.getInstance().get(Calendar.YEAR) * 12 + Calendar.getInstance().get(Calendar.MONTH) + 1) {
                error = "Expiration date can not be in the past";
            }
            return error;
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // Up closes this screen and then navigates to the parent activity declared for it.
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Only reached from edit mode, so activeEditedCard is non-null here; the year array is sorted
     * first because binarySearch needs sorted input.
     */
    private void bindArrays() {
        List<String> year_range = Ranger.createYearRange();
        String[] yearArray = year_range.toArray(new String[year_range.size()]);
        String[] monthArray = getResources().getStringArray(R.array.months_array);

        Arrays.sort(yearArray);

        String yearValue = TicketZen.activeEditedCard.expirationYear;
        String monthValue = TicketZen.activeEditedCard.expirationMonth;

        // binarySearch returns a negative value when the stored value is not in the array.
        yearIndex = Arrays.binarySearch(yearArray, yearValue);
        monthIndex = Arrays.binarySearch(monthArray, monthValue);
    }

    private void bindPath() {
        // ManagePaymentMethods sets this when a card row is tapped outside the payment flow and
        // clears it before adding a new card.
        if(TicketZen.activeEditedCard != null) {
            populateEditedCardInfo();
            setTitle("Edit Card");
        } else {
            addBillingInfo.setText("Add Billing Info");
            setTitle("Add New Card");
        }
    }

    private void populateEditedCardInfo() {
        bindArrays();

        addBillingInfo.setText("Edit Billing Info");
        cardNumberInput.setText(TicketZen.activeEditedCard.number);
        cardYearExp.setSelection(yearIndex);
        cardMonthExp.setSelection(monthIndex);
    }

    private void bindViews() {
        addBillingInfo = (Button) findViewById(R.id.add_billing_info_button);
        addBillingInfo.setOnClickListener(billingInfoHandler);

        cardNumberInput = (EditText) findViewById(R.id.card_no);

        populateSpinners();
    }

    private void populateSpinners() {
        populateMonthSpinner();
        populateYearSpinner();
    }

    private void populateMonthSpinner() {
        cardMonthExp = (Spinner) findViewById(R.id.monthSpinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.months_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cardMonthExp.setAdapter(adapter);
        cardMonthExp.setSelection(0);
    }

    private void populateYearSpinner() {
        cardYearExp = (Spinner) findViewById(R.id.yearSpinner);
        // Year items come straight from Ranger.createYearRange in the order it returns them.
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, Ranger.createYearRange());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cardYearExp.setAdapter(adapter);
        cardYearExp.setSelection(0);
    }
}

/*
 * Form screen for adding or editing a credit card's billing details. The card number and expiry
 * arrive as intent extras. If TicketZen.activeEditedCard is set, the form edits that card;
 * otherwise it adds a new one and prefills the default email. On submit, every text field and the
 * selected state are read, and any empty value blocks saving with a toast. Otherwise
 * CreditCardMapper updates or creates the card, and the activity finishes.
 */
package com.sysator.ticketzen;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.sysator.ticketzen.db.CreditCardMapper;
import com.sysator.ticketzen.models.CreditCard;
import com.sysator.ticketzen.utils.QuickToast;

public class ManageBillingInfo extends SherlockFragmentActivity {

  private Button submitCardInfo;
  /**
   * number and the expiry fields come from the intent extras in saveExtras; the rest are refilled
   * from the form by extractFields on each submit.
   */
  private String name, number, expirationMonth, expirationYear, address, city, state, zip, email;
  private Spinner stateField;
  private EditText personNameField, addressField, zipField, emailField, cityField;
  /**
   * A boxed Boolean that bindPath sets during onCreate. If it were still null at the first click,
   * unboxing would throw.
   */
  private Boolean isEdited;
  private String defaultEmail;

  View.OnClickListener submitCardInfoHandler = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      extractFields();
      String errorMessage = validateForm();

      // On a validation error the screen stays open so the user can correct the fields; it
      // finishes only after a successful save.
      if (errorMessage != null) {
        QuickToast.show(getBaseContext(), errorMessage);
      } else {
        if (isEdited) {
          updateCard();
        } else {
          CreditCardMapper.create(getBaseContext(), name, number, expirationYear, expirationMonth, email, zip, state, city, address);
        }
        ManageBillingInfo.this.finish();
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.add_billing_info_activity);

    saveExtras();
    bindViews();
    // bindPath must follow bindViews, because it writes into emailField and the other fields that
    // bindViews looks up.
    bindPath();
  }

  protected void saveExtras() {
    Bundle extras = getIntent().getExtras();

    // getExtras is null when the launching intent carries no extras, and that would throw here.
    // These three extras supply the number and expiry that are saved on both the create and update
    // paths.
    number = extras.getString("cardNumber");
    expirationMonth = extras.getString("cardMonthExp");
    expirationYear = extras.getString("cardYearExp");
    extras.getString("cardCVC");
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        NavUtils.navigateUpFromSameTask(this);
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }


  protected void bindViews() {
    populateSpinner();
    cityField = (EditText)findViewById(R.id.billing_city);
    personNameField = (EditText)findViewById(R.id.billing_person_name);
    addressField = (EditText)findViewById(R.id.billing_address);
    zipField = (EditText)findViewById(R.id.billing_zip_code);
    emailField = (EditText)findViewById(R.id.billing_email);

    submitCardInfo = (Button)findViewById(R.id.submit_card_info);
    submitCardInfo.setOnClickListener(submitCardInfoHandler);
    // Setting the label here overrides any text the layout gives the button.
    submitCardInfo.setText("Save Credit Card");
  }

  private void bindPath() {
    // A non-null activeEditedCard selects edit mode. updateCard clears it again, so the next visit
    // defaults to adding a card.
    if (TicketZen.activeEditedCard != null) {
      isEdited = true;
      populateEditedCardInfo();
      setTitle("Edit Card");
    } else {
      isEdited = false;
      emailField.setText(TicketZen.defaultEmail);
      setTitle("Add New Card");
    }
  }

  private void populateEditedCardInfo() {
    cityField.setText(TicketZen.activeEditedCard.city);
    personNameField.setText(TicketZen.activeEditedCard.name);
    addressField.setText(TicketZen.activeEditedCard.address);
    zipField.setText(TicketZen.activeEditedCard.zip);
    emailField.setText(TicketZen.activeEditedCard.email);
  }

  protected void extractFields() {
    name = personNameField.getText().toString();
    address = addressField.getText().toString();
    city = cityField.getText().toString();
    zip = zipField.getText().toString();
    email = emailField.getText().toString();
    // The state comes from the spinner, so it is never blank unless states_array contains an empty
    // entry.
    state = stateField.getSelectedItem().toString();
  }

  /**
   * Returns null when all fields pass. Only emptiness is checked, so a value made only of spaces
   * passes and no format is verified. For example, a zip of "  " is accepted.
   */
  private String validateForm() {
    String message = null;

    if (name.isEmpty() || address.isEmpty() || city.isEmpty() ||
      zip.isEmpty() || state.isEmpty() || email.isEmpty()) {
      message = "Please fill out all fields.";
    }

    return message;
  }

  /**
   * Overwrites the edited card with the form values and the number and expiry from the extras,
   * persists it through CreditCardMapper.update, then clears activeEditedCard.
   */
  protected void updateCard() {
    CreditCard card = TicketZen.activeEditedCard;

    card.expirationYear = expirationYear;
    card.expirationMonth = expirationMonth;

    card.name = name;
    card.address = address;
    card.zip = zip;
    card.email = email;
    card.state = state;
    card.number = number;

    card.city = city;
    CreditCardMapper.update(getBaseContext(), card);

    TicketZen.activeEditedCard = null;
  }

  protected void populateSpinner() {
    stateField = (Spinner) findViewById(R.id.billing_state_spinner);
    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
      this, R.array.states_array, android.R.layout.simple_spinner_item);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    stateField.setAdapter(adapter);
    // Preselects the entry at zero-based index 20 of states_array, so the array needs at least 21
    // entries.
    stateField.setSelection(20);
  }
}

/*
 * Lists the saved credit cards from the card content provider through a loader, and uses a tap
 * either to pick a card to pay for the active ticket or to open it for editing. bindPath decides
 * the mode once in onCreate from whether TicketZen holds an active ticket. In payment mode a tap
 * stores the card in TicketZen.activeCard and asks for its CVV; otherwise it stores it in
 * TicketZen.activeEditedCard and opens ManageCard. A long press offers deletion, and the add
 * button opens ManageCard with no edited card. All hand-offs between screens go through static
 * TicketZen fields.
 */
package com.sysator.ticketzen;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NavUtils;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.sysator.ticketzen.db.CreditCardContentProvider;
import com.sysator.ticketzen.db.CreditCardMapper;
import com.sysator.ticketzen.fragments.DeleteCreditCardFragment;
import com.sysator.ticketzen.fragments.EnterCVVFragment;
import com.sysator.ticketzen.models.CreditCard;

public class ManagePaymentMethods extends SherlockFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    SimpleCursorAdapter cardAdapter;
    final String[] cardColumns = CreditCardMapper.ALL_COLUMNS;
    /**
     * SimpleCursorAdapter pairs this array with cardColumns by index; entries of 0 leave the first
     * and fourth columns unbound to any view.
     */
    final int[] viewTemplates = new int[] { 0, R.id.card_name, R.id.card_description, 0, R.id.card_expiration_date, R.id.card_kind };
    private Button addNewCard;
    /**
     * Set by bindPath before any listener can read it.
     */
    private Boolean isPaymentFlow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing first stops a card left over from an earlier edit from putting ManageCard into
        // edit mode.
        clearState();
        setContentView(R.layout.credit_list_container);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        bindPath();

        // The cursor starts as null and is supplied later by onLoadFinished.
        cardAdapter = new SimpleCursorAdapter(this, R.layout.credit_card_list_item, null, cardColumns, viewTemplates, 0);

        cardAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

                // Shows only the last four digits, so a stored 16-digit number ending 1111 reads
                // "ending in 1111"; a number shorter than four characters would throw. As a side
                // effect it copies the row's email into TicketZen.defaultEmail, so the last row
                // bound wins.
                if(columnIndex == cursor.getColumnIndex("number")) {
                    String number = cursor.getString(columnIndex);
                    number = "ending in " + number.substring(number.length() - 4);
                    ((TextView) view).setText(number);
                    TicketZen.defaultEmail = cursor.getString(cursor.getColumnIndex("email"));

                } else if(columnIndex == cursor.getColumnIndex("expirationYear")) {
                    String date = "expires " + cursor.getString(cursor.getColumnIndex("expirationMonth"))
                            + "/" + cursor.getString(cursor.getColumnIndex("expirationYear"));
                    ((TextView) view).setText(date);

                } else if(view.getId() == R.id.card_kind) {
                    String cardNumber = cursor.getString(cursor.getColumnIndex("number"));
                    String typeOfCard = CreditCard.kind(cardNumber);
                    ((TextView) view).setText(typeOfCard);

                }
                else
                    return false;
                return true;
            }
        });

        final ListView listView = (ListView) findViewById(R.id.creditCardList);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
                // A 50 ms vibration gives haptic feedback for the long press; the app needs the
                // VIBRATE permission for this call.
                vibrator.vibrate(50);

                DeleteCreditCardFragment deleteConfirmation = new DeleteCreditCardFragment();
                // The row id comes from the cursor's _id column, which SimpleCursorAdapter
                // requires.
                deleteConfirmation.setCreditCardId(id);
                deleteConfirmation.show(getSupportFragmentManager(), "confirm_delete");

                return true;
            }
        });

        listView.setLongClickable(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if(isPaymentFlow) {
                    // populateCard reads the cursor's current row, so the cursor is moved to the
                    // tapped position first.
                    cardAdapter.getCursor().moveToPosition(position);
                    TicketZen.activeCard = CreditCardMapper.populateCard(cardAdapter.getCursor());

                    DialogFragment enterCVVFragment = new EnterCVVFragment();
                    enterCVVFragment.show(getSupportFragmentManager(), "enter_cvv");
                } else {
                    // Edit card flow:
                    cardAdapter.getCursor().moveToPosition(position);
                    TicketZen.activeEditedCard = CreditCardMapper.populateCard(cardAdapter.getCursor());

                    Intent intent = new Intent(getBaseContext(), ManageCard.class);
                    startActivity(intent);
                }

            }
        });

        listView.setAdapter(cardAdapter);
        // Starts loader id 2 with this activity as its callbacks; results arrive in
        // onLoadFinished.
        getSupportLoaderManager().initLoader(2, null, this);

        bindViews();
    }

    private void clearState() {
        TicketZen.activeEditedCard = null;
    }

    private void bindPath() {
        // Whether a ticket is being paid decides the mode for the whole life of this screen.
        if(TicketZen.getActiveTicket() != null) {
            isPaymentFlow = true;
            setTitle("Choose a Payment Method");
        } else {
            isPaymentFlow = false;
            setTitle("View or Edit Payment Options");
        }
    }

    View.OnClickListener addNewCardHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clearState();
            Intent i = new Intent(getBaseContext(), ManageCard.class);
            startActivity(i);
        }
    };

    private void bindViews() {
        addNewCard = (Button) findViewById(R.id.add_new_card);
        addNewCard.setOnClickListener(addNewCardHandler);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // In payment mode Up returns to whichever screen opened this one; otherwise it
                // goes to the declared parent activity.
                if(isPaymentFlow) {
                    finish();
                } else {
                    NavUtils.navigateUpFromSameTask(this);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

// LOADER SPECIFIC CODE

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Null projection, selection and sort order request every column of every card in the
        // provider's default order.
        return new CursorLoader(getBaseContext(), CreditCardContentProvider.CONTENT_URI,
                null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor does not close the old cursor; the loader owns and closes the cursors it
        // delivers.
        cardAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference when the loader's data is no longer valid.
        cardAdapter.swapCursor(null);
    }

}

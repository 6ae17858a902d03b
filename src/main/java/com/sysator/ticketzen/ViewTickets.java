/*
 * Shows the user's tickets as one list grouped by status. On each resume it queries the ticket
 * provider once per status. Each status that has rows adds a header view and then a cursor adapter
 * to a single MergeAdapter, in the order unprocessed, unpaid, paid. A tap opens TicketDetails for
 * the row's number and location, and a long press vibrates and hands the merge adapter, list and
 * activity to a DeleteTicketFragment confirmation dialog.
 */
package com.sysator.ticketzen;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NavUtils;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.commonsware.cwac.merge.MergeAdapter;
import com.sysator.ticketzen.db.TicketContentProvider;
import com.sysator.ticketzen.db.TicketMapper;
import com.sysator.ticketzen.fragments.DeleteTicketFragment;
import com.sysator.ticketzen.utils.ViewHelpers;

public class ViewTickets extends SherlockFragmentActivity {
    MergeAdapter mergeAdapter;
    final SherlockFragmentActivity activity = this;
    final String[] ticketColumns = TicketMapper.ALL_COLUMNS;
    /**
     * Each template array pairs position by position with ticketColumns, so it must keep the same
     * length and order. A 0 entry finds no view in the row layout, so that column is not shown.
     * Here only positions 2, 8 and 10 reach the number, description and amount-due views.
     */
    final int[] unpaidViewTemplates =   new int[] {0, 0, R.id.ticket_number, 0, 0, 0, 0, 0, R.id.ticket_description, 0, R.id.ticket_amount_due, 0, 0, 0, 0, 0, 0};
    /**
     * Paid and unprocessed rows show only the ticket number, taken from position 2.
     */
    final int[] paidViewTemplates =   new int[] {0, 0, R.id.ticket_number, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    final int[] notFoundViewTemplates =   new int[] {0, 0, R.id.ticket_number, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The layout and adapters are rebuilt on every resume rather than in onCreate, so coming
        // back from details or a deletion shows freshly queried rows.
        setContentView(R.layout.ticket_list_container);
        mergeAdapter = new MergeAdapter();
        attachAdapters();
        attachClickListener();
    }

    private void attachAdapters() {
        // Call order is display order: each status with rows appends its header and adapter after
        // the previous ones.
        attachAdapterForStatus("not_found", "Unprocessed", R.layout.ticket_not_found_list_item, notFoundViewTemplates, null);
        attachAdapterForStatus("unpaid", "Unpaid", R.layout.ticket_unpaid_list_item, unpaidViewTemplates, viewBinderForUnpaid());
        attachAdapterForStatus("paid", "Paid", R.layout.ticket_paid_list_item, paidViewTemplates, null);
    }
    private void attachClickListener() {
        final ListView listView = (ListView) findViewById(R.id.ticketList);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For a ticket row the merge adapter returns that section's cursor already moved
                // to the row, so the extras carry the tapped ticket's number and locationId.
                Cursor cursor = (Cursor) mergeAdapter.getItem(position);
                Intent i = new Intent(getBaseContext(), TicketDetails.class);
                i.putExtra("ticketNumber", cursor.getString(cursor.getColumnIndex("number")));
                i.putExtra("ticketLocationId", cursor.getString(cursor.getColumnIndex("locationId")));

                startActivity(i);
            }
        });

        listView.setLongClickable(true);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(50);

                ListView lv = (ListView) findViewById(R.id.ticketList);

                DeleteTicketFragment deleteConfirmation = new DeleteTicketFragment();
                deleteConfirmation.mergeAdapter = mergeAdapter;
                deleteConfirmation.listView = lv;
                deleteConfirmation.callingActivity = activity;
                deleteConfirmation.setTicketId(id);
                deleteConfirmation.show(getSupportFragmentManager(), "confirm_delete");
                // Returning true consumes the long press, so a normal click is not also delivered.
                return true;
            }

        });

        listView.setAdapter(mergeAdapter);
    }
    private SimpleCursorAdapter.ViewBinder viewBinderForUnpaid() {
        SimpleCursorAdapter.ViewBinder viewBinder = new SimpleCursorAdapter.ViewBinder() {
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                boolean didBindAny = false;

                // Only the fine column is formatted as money. Every other column returns false,
                // and SimpleCursorAdapter binds its raw text itself.
                if (columnIndex == cursor.getColumnIndex("fine")) {
                    Double fine = cursor.getDouble(columnIndex);
                    ((TextView) view).setText(ViewHelpers.formatMoney(fine));
                    didBindAny = true;
                }

                return didBindAny;
            }
        };
        return viewBinder;
    }
    private View headerViewForStatus(String status) {
        View view = View.inflate(this, R.layout.ticket_view_header, null);
        TextView text = (TextView) view.findViewById(R.id.header_status_text);
        text.setText(status);
        return view;
    }
    private Cursor cursorForStatus(String status) {
        final String whereFragment = "status = ?";
        final String[] whereArgs = new String[] {status};
        final ContentResolver cr = getContentResolver();

        // The null projection asks for the provider's full column set, and the status fills the
        // bound placeholder; for example, "unpaid" gives status = 'unpaid'.
        return cr.query(TicketContentProvider.CONTENT_URI, null, whereFragment, whereArgs, null);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch(item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                break;

            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }
    private void attachAdapterForStatus(String statusId, String statusName, int statusLayout, int[] viewTemplates, SimpleCursorAdapter.ViewBinder binder) {
        Cursor cursor = cursorForStatus(statusId);
        // An empty status gets no header, and its cursor is closed at once. A non-empty cursor
        // stays open with its adapter. Flag 0 registers no content observer, so the list only
        // changes on the next resume.
        if (cursor.getCount() > 0) {
            SimpleCursorAdapter adapter = new SimpleCursorAdapter(
                    this, statusLayout, cursor, ticketColumns, viewTemplates, 0);
            if (binder != null) {
                adapter.setViewBinder(binder);
            }
            mergeAdapter.addView(headerViewForStatus(statusName));
            mergeAdapter.addAdapter(adapter);
        } else {
            cursor.close();
        }
    }
}

/*
 * Checks the location list screen against the server's seeded locations. Once the adapter is
 * attached, the list must be visible, the spinner hidden, and the rows sorted with state headers.
 * The second test stops the server before the screen starts, so the fetch fails and the screen
 * must hide the spinner and show the try-again error.
 */
package com.sysator.ticketzen;

import static com.sysator.ticketzen.ApiServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class LocationListTest {
    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void listsTheServersLocationsSortedByStateUnderStateHeaders() throws Exception {
        LocationListActivity activity = Robolectric.buildActivity(LocationListActivity.class).setup().get();
        StickyListHeadersListView list = (StickyListHeadersListView) activity.findViewById(R.id.locationList);
        // The adapter is only attached when the fetch completes, so its presence signals that
        // loading has ended.
        waitFor(() -> list.getAdapter() != null);

        StickyListHeadersAdapter adapter = list.getAdapter();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        String[] names = {"Boston", "Cambridge", "Providence"};
        String[] states = {"MA", "MA", "RI"};
        // Rows 0 and 1 (Boston, Cambridge) both show the MA header and row 2 (Providence) shows
        // RI. getHeaderView is asked per row position, not per header.
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) adapter.getView(i, null, list)).getText().toString());
            assertEquals(states[i], ((TextView) adapter.getHeaderView(i, null, list)).getText().toString());
        }
        // Equal header ids make the sticky list draw one MA header over both rows. A different id
        // starts a new header.
        assertEquals(adapter.getHeaderId(0), adapter.getHeaderId(1));
        assertNotEquals(adapter.getHeaderId(1), adapter.getHeaderId(2));
    }

    @Test
    public void aFailedFetchStopsTheSpinnerAndShowsAnError() throws Exception {
        // Stopping the server first makes the screen's request fail.
        api.server.stop();
        LocationListActivity activity = Robolectric.buildActivity(LocationListActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.error_try_again),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
    }
}

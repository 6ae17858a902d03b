/*
 * Loads locations through the callback form of LocationService.index and shows a progress bar
 * until success or failure. On success the list is sorted and shown with sticky state headers.
 * Tapping a row starts TicketScanner for a result, with the chosen location attached. When the
 * scanner returns RESULT_OK, its scanned number and the location it passes back are forwarded to
 * TicketDetails.
 */
package com.sysator.ticketzen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.sysator.ticketzen.models.Location;
import com.sysator.ticketzen.utils.QuickAlert;

import java.util.Collections;
import java.util.List;

import org.parceler.Parcels;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class LocationListActivity extends Activity implements Callback<List<Location>>, AdapterView.OnItemClickListener {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_location_list);
    showLoading();

    // This activity is the Callback, so Retrofit answers by calling success or failure on it. On
    // Android, Retrofit delivers those calls on the main thread, which lets them touch views.
    Location.getService().index(this);
  }

  @Override
  public void success(List<Location> locations, Response response) {
    hideLoading();
    StickyListHeadersListView stickyList = (StickyListHeadersListView) findViewById(R.id.locationList);
    // The sort uses Location's natural ordering, so Location must be Comparable. The resulting
    // order decides which rows sit next to each other and so share a sticky header.
    Collections.sort(locations);
    stickyList.setAdapter(new LocationAdapter(LocationListActivity.this, locations.toArray(new Location[locations.size()])));
    stickyList.setOnItemClickListener(LocationListActivity.this);
  }

  @Override
  public void failure(RetrofitError error) {
    Log.d("locations", "location failure!");
    Log.d("locations", error.getLocalizedMessage());
    // On failure only the progress bar is hidden; the list stays invisible behind the alert.
    findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
    QuickAlert.show(this, getString(R.string.generic_error_title), getString(R.string.error_try_again), null);
  }

  public void showLoading() {

    findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
    findViewById(R.id.locationList).setVisibility(View.INVISIBLE);
  }

  public void hideLoading() {
    findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
    findViewById(R.id.locationList).setVisibility(View.VISIBLE);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        this.finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    Intent ticketScanner = new Intent(this, TicketScanner.class);
    // getItem returns the Location at the tapped position, and Parcels.wrap makes it Parcelable so
    // it can travel in the intent.
    ticketScanner.putExtra("location", Parcels.wrap(parent.getAdapter().getItem(position)));
    startActivityForResult(ticketScanner, 0);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Any result other than RESULT_OK, such as backing out of the scanner, does nothing, and
    // requestCode is not checked. The location is read from the returned data, not from the tapped
    // row, so the scanner must put the location it received back into its result.
    if (resultCode == RESULT_OK) {
      Intent ticketDetails = new Intent(getBaseContext(), TicketDetails.class);
      ticketDetails.putExtra("ticketNumber", data.getStringExtra("SCAN_RESULT"));
      ticketDetails.putExtra("location", (Parcelable) data.getParcelableExtra("location"));
      startActivity(ticketDetails);
    }
  }
}

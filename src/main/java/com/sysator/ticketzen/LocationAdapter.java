/*
 * Adapts a Location array to a list with sticky section headers. Each row shows a location's name,
 * and each header shows its state. Rows are grouped under headers by the hash of the state string.
 * Rows and headers are inflated fresh on every call; convertView is not reused.
 */
package com.sysator.ticketzen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sysator.ticketzen.models.Location;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class LocationAdapter extends ArrayAdapter<Location> implements StickyListHeadersAdapter {
  private final Context context;
  /**
   * This is the same array that is handed to ArrayAdapter. getView and the header methods index it
   * directly by position, so it must not change size while it is shown.
   */
  private final Location[] locations;
  private static final int rowLayout = android.R.layout.simple_list_item_1;
  private static final int headerLayout = R.layout.location_list_header;

  public LocationAdapter(Context context, Location[] locations) {
    super(context, rowLayout, locations);
    this.context = context;
    this.locations = locations;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View rowView = inflater.inflate(rowLayout, parent, false);
    // The cast holds because simple_list_item_1's root view is a TextView.
    TextView textView = (TextView) rowView;
    textView.setText(locations[position].name);

    return rowView;
  }

  @Override
  public long getHeaderId(int position) {
    // Adjacent rows whose state strings are equal share a header. Two different states whose hash
    // codes collide would also merge under one header. A null state throws here.
    return locations[position].state.hashCode();
  }

  @Override
  public View getHeaderView(int position, View convertView, ViewGroup parent) {
    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View rowView = inflater.inflate(headerLayout, parent, false);
    // The header layout's root must be a TextView for this cast to succeed.
    TextView text = (TextView) rowView;
    text.setText(locations[position].state);

    return rowView;
  }
}

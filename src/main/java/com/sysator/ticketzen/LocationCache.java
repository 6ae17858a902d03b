/*
 * Keeps the full location list in a static field. The list is filled once through the blocking
 * LocationService index call and is searched linearly by id.
 */
package com.sysator.ticketzen;

import com.sysator.ticketzen.models.Location;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class LocationCache {
  public static List<Location> allLocations = new ArrayList<Location>();

  private static void fetchAllLocations() throws JSONException, IOException {
    allLocations = Location.getService().index();
  }

  /**
   * Returns null when no location has the id, including when ensureLocations has not yet filled
   * the list.
   */
  public static Location findLocationByID(int locationID)
  {
    for (int i = 0; i < allLocations.size(); i += 1)
    {
      if (allLocations.get(i).id == locationID) {
        return allLocations.get(i);
      }
    }

    return null;
  }

  public static void ensureLocations() throws JSONException, IOException {
    // Emptiness is the only test. If the server returns no locations, the next call fetches again.
    // The fetch blocks, so callers must not run it on Android's main thread.
    if (allLocations.size() == 0) {
      fetchAllLocations();
    }
  }
}

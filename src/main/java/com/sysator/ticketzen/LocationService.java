package com.sysator.ticketzen;

import com.sysator.ticketzen.models.Location;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;

/**
 * Retrofit interface for the locations JSON list. It offers a blocking form, used by
 * LocationCache, and a callback form, used by LocationListActivity, and both hit the same path.
 */
public interface LocationService {
   @GET("/locations.json")
   List<Location> index();

   @GET("/locations.json")
   void index(Callback<List<Location>> callback);
}

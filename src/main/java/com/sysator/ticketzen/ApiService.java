/*
 * Builds a Retrofit REST client for any service interface, aimed at a fixed endpoint. Each request
 * carries two headers taken from TicketZen static fields. JSON is converted by Gson with
 * snake_case field names and yyyy-MM-dd dates.
 */
package com.sysator.ticketzen;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public class ApiService {
  static String API_ENDPOINT = "https://api.appservice.example";

  public static <T> T build(Class<T> service) {
    RequestInterceptor requestInterceptor = new RequestInterceptor() {
      @Override
      public void intercept(RequestFacade request) {
        // The header values are read each time a request is intercepted, not when build runs, so a
        // token set after the client is built is still sent.
        request.addHeader("TicketZen-Token", TicketZen.token);
        request.addHeader("TicketZen-Version", TicketZen.appVersion);
      }
    };

    Gson gson = new GsonBuilder()
      .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
      .setDateFormat("yyyy-MM-dd")
      .create();

    RestAdapter restAdapter = new RestAdapter.Builder()
      .setEndpoint(API_ENDPOINT)
      .setRequestInterceptor(requestInterceptor)
      .setConverter(new GsonConverter(gson))
      .build();

    return restAdapter.create(service);
  }
}

/*
 * Sends JSON-typed GET and POST requests over HttpURLConnection, adding the app token headers to
 * each one. The body and status code of the most recent response are kept in public fields, which
 * get and post also return. post opens the connection, writes the body and then reads the reply.
 * Both methods share readResponse, which always disconnects.
 */
package com.sysator.ticketzen.utils;

import com.sysator.ticketzen.TicketZen;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

public class HTTPWrapper {
  /**
   * Holds the last successful body and is overwritten on each request.
   */
  public String response;
  public int statusCode;

  public String get(String url) throws IOException {
    URL aURL = new URL(url);
    HttpURLConnection connection = (HttpURLConnection)aURL.openConnection();
    addHeaders(connection);
    readResponse(connection);

    return response;
  }

  public String post(String url, String body) throws IOException
  {

    URL aURL = new URL(url);
    HttpURLConnection connection = (HttpURLConnection)aURL.openConnection();
    // Required before getOutputStream can be used in writeBody.
    connection.setDoOutput(true);
    addHeaders(connection);

    connection.setRequestMethod("POST");

    // Starts the query
    connection.connect();
    writeBody(body, connection);
    readResponse(connection);

    return response;
  }

  private void writeBody(String body, HttpURLConnection connection) throws IOException {
    OutputStreamWriter osw = new OutputStreamWriter(connection.getOutputStream());
    osw.write(body);
    // Closing the writer flushes the body; readResponse runs only after this.
    osw.close();
  }

  private void readResponse(HttpURLConnection connection) throws IOException {
    // For HTTP error statuses getInputStream throws IOException, so response and statusCode keep
    // their previous values; the connection is closed either way.
    ByteArrayBuffer aByteArrayBuffer = new ByteArrayBuffer(50);
    try {
      InputStream aInputStream = connection.getInputStream();
      BufferedInputStream aBufferedInputStream = new BufferedInputStream(aInputStream);

      int current;
      while ((current = aBufferedInputStream.read()) != -1) {
        aByteArrayBuffer.append((byte)current);
      }

      // Assigned only after the whole body is read, so it stays with the previous request's value
      // if reading fails.
      statusCode = connection.getResponseCode();
    } finally {
      connection.disconnect();
    }
    // Decoded with the platform default charset.
    response = new String(aByteArrayBuffer.toByteArray());
  }

  private void addHeaders(HttpURLConnection connection) {
    connection.setRequestProperty("Accept", "application/json");
    connection.setRequestProperty("Content-Type", "application/json");
    // Token values come from the static fields on TicketZen, so TokenManager must have set the
    // token first.
    connection.setRequestProperty("Ticketfairy-Token", TicketZen.token);
    connection.setRequestProperty("UrbanAirship-Device-Token", TicketZen.urbanAirshipToken);
    connection.setRequestProperty("Ticketfairy-Device-OS", "android");
  }
}

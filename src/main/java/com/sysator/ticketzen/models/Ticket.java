/*
 * In-memory ticket built from a database row, with status and freshness checks used to decide
 * whether to show it or fetch it again.
 */
package com.sysator.ticketzen.models;

import com.sysator.ticketzen.LocationCache;

import org.joda.time.DateTime;

public class Ticket {
    public int id;
    public String number;
    public String status;
    public String address;
    public String registrationState;
    public String registrationNumber;
    public String violationDescription;
    public String uuid;
    public String errors;
    public String locationId;
    public String locationName;
    /**
     * -1 marks an amount that has not been read yet; populateTicket overwrites all three.
     */
    public double fine = -1;
    public double cityFee = -1;
    public double ticketZenFee = -1;
    public long staleAt;

    public DateTime issuedAt;
    public DateTime issuedOn;

    /**
     * Plain sum, returned boxed: 50.0 + 2.5 + 1.0 gives 53.5.
     */
    public Double total() {
        return this.fine + this.cityFee + this.ticketZenFee;
    }

    public boolean errorFetching() {
        return (errors != null && errors.length() > 0);
    }

    public boolean notFound() {
        return (status != null && status.contentEquals("not_found"));
    }

    /**
     * True once the server has given any status or a fetch has recorded an error.
     */
    public boolean displayable() {
        return (status != null || errorFetching());
    }

    /**
     * staleAt is in epoch milliseconds, so a value of 0 is stale immediately.
     */
    public boolean stale() {
        return staleAt < System.currentTimeMillis();
    }

    public boolean paid() {
        // Needs a non-null status.
        return (status.contentEquals("paid"));
    }

    public Location location() {
        // locationId must hold an integer; an empty string makes parseInt throw
        // NumberFormatException.
        return LocationCache.findLocationByID(Integer.parseInt(locationId));
    }
}

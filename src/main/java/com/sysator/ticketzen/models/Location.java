/*
 * Data record for a place, made parcelable by the Parceler annotation, sorted by state and
 * displayed by its name.
 */
package com.sysator.ticketzen.models;

import com.sysator.ticketzen.ApiService;
import com.sysator.ticketzen.LocationService;

import org.parceler.Parcel;

@Parcel
public class Location implements Comparable<Location> {
	public int id;
	public String name;
	public String state;
	public String scriptUrl;
	public String startUrl;
	public String currency;
	public String latestUnpaidNumber;
	public String ticketValidationRegex;
	public Boolean hasBarcode;

	@Override
	public int compareTo(Location locationToCompare) {
		// Orders by state only, so two locations in the same state compare as equal; both states
		// must be non-null.
		return (this.state.compareTo(locationToCompare.state));
	}

	/**
	 * Builds the API client for LocationService through ApiService.
	 */
	public static LocationService getService() {
		return ApiService.build(LocationService.class);
	}

	@Override
	public String toString() {
		return name;
	}

}

/*
 * Wraps a Location so it can travel in an Android Parcel. writeToParcel and the Parcel constructor
 * handle the fields in the same order, and that order alone ties each written value to its field.
 * Any field that is added or moved must therefore change in both places together. CREATOR lets the
 * platform rebuild wrappers, and getParcel hands back the wrapped Location.
 */
package com.sysator.ticketzen.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class Location$$Parcelable implements Parcelable, ParcelWrapper<Location> {
    private Location location;

    public Location$$Parcelable(Location loc) {
        location = loc;
    }

    public Location$$Parcelable(Parcel in) {
        location = new Location();
        location.scriptUrl = in.readString();
        location.startUrl = in.readString();
        location.ticketValidationRegex = in.readString();
        // hasBarcode is a nullable Boolean, so it goes through writeSerializable and
        // readSerializable, which keep a null, rather than being written as a primitive.
        location.hasBarcode = (Boolean) in.readSerializable();
        location.name = in.readString();
        location.currency = in.readString();
        // The only int field, written with writeInt and read with readInt at the same position in
        // the sequence.
        location.id = in.readInt();
        location.state = in.readString();
        location.latestUnpaidNumber = in.readString();
    }

    @Override
    public int describeContents() {
        // The contents hold no file descriptors, so no flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(location.scriptUrl);
        out.writeString(location.startUrl);
        out.writeString(location.ticketValidationRegex);
        out.writeSerializable(location.hasBarcode);
        out.writeString(location.name);
        out.writeString(location.currency);
        out.writeInt(location.id);
        out.writeString(location.state);
        out.writeString(location.latestUnpaidNumber);
    }

    /** Static field used to regenerate object, individually or as arrays */
    public static final ParcelableCreator CREATOR = new ParcelableCreator();

    private static final class ParcelableCreator implements Parcelable.Creator<Location$$Parcelable> {
        @Override
        public Location$$Parcelable createFromParcel(Parcel in) {
            return new Location$$Parcelable(in);
        }

        @Override
        public Location$$Parcelable[] newArray(int size) {
            return new Location$$Parcelable[size];
        }
    }

    @Override
    public Location getParcel() {
        return location;
    }
}

/*
 * Carries a latitude and longitude pair that can be passed between Android components as a
 * Parcelable and mapped to JSON by Coordinates$$JsonObjectMapper, which goes through the setters.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The geo point of an address. A new one is 0,0, which stands for "unknown".
 */
@JsonObject
public class Coordinates implements Parcelable {

    @JsonField
    public double lat;

    @JsonField
    public double lon;

    public Coordinates() {
    }

    /**
     * Reads lat before lon, the order writeToParcel writes them; swapping the order on either side
     * would swap the two values.
     */
    protected Coordinates(Parcel in) {
        lat = in.readDouble();
        lon = in.readDouble();
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(lat);
        dest.writeDouble(lon);
    }

    /**
     * CREATOR is the static field Android's Parcel looks up to rebuild a Coordinates, for example
     * when one is read with readParcelable.
     */
    public static final Creator<Coordinates> CREATOR = new Creator<Coordinates>() {
        @Override
        public Coordinates createFromParcel(Parcel in) {
            return new Coordinates(in);
        }

        @Override
        public Coordinates[] newArray(int size) {
            return new Coordinates[size];
        }
    };
}

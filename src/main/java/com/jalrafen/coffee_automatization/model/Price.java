package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A price override for one venue: JSON {"venue": "<venue id>", "price": <number>}. Products,
 * choices and single modifiers use it in place of their base price at that venue.
 */
@JsonObject
public class Price implements Parcelable {
    /**
     * The venue id, compared with UserData.getShopId by string equality. Starts as "" so a
     * missing key never makes the equals calls in getPrice(venueId) throw.
     */
    @JsonField
    private String venue = "";
    @JsonField
    private double price;

    public Price() {
    }

    protected Price(Parcel in) {
        venue = in.readString();
        price = in.readDouble();
    }

    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    @Override
    public String toString() {
        return "Price{venue='" + venue + "', price=" + price + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(venue);
        dest.writeDouble(price);
    }

    public static final Creator<Price> CREATOR = new Creator<Price>() {
        @Override
        public Price createFromParcel(Parcel in) {
            return new Price(in);
        }

        @Override
        public Price[] newArray(int size) {
            return new Price[size];
        }
    };
}

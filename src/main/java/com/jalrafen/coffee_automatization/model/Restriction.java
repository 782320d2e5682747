package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The "restrictions" object of a product (availability limits). The app reads none of its
 * values, so it maps no field: parsing accepts and skips whatever the object holds, and it is
 * written back as {}.
 */
@JsonObject
public class Restriction implements Parcelable {

    public Restriction() {
    }

    protected Restriction(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<Restriction> CREATOR = new Creator<Restriction>() {
        @Override
        public Restriction createFromParcel(Parcel in) {
            return new Restriction(in);
        }

        @Override
        public Restriction[] newArray(int size) {
            return new Restriction[size];
        }
    };
}

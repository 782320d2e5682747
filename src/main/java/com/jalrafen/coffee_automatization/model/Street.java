package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * A delivery address with its coordinates: the user's saved and chosen addresses, and one
 * street suggestion of the address autocomplete.
 */
@JsonObject
public class Street implements Parcelable {

    @JsonField
    public Address address;

    @JsonField
    public Coordinates coordinates;

    public Street() {
    }

    public Street(Coordinates coordinates, Address address) {
        this.coordinates = coordinates;
        this.address = address;
    }

    protected Street(Parcel in) {
        address = in.readParcelable(Address.class.getClassLoader());
        coordinates = in.readParcelable(Coordinates.class.getClassLoader());
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public Coordinates getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(Coordinates coordinates) {
        this.coordinates = coordinates;
    }

    /**
     * Two streets are equal when their addresses are (Address.equals); coordinates do not count,
     * because saved copies carry empty ones.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Street)) {
            return false;
        }
        Address other = ((Street) o).address;
        if (address == null || other == null) {
            return address == other;
        }
        return address.equals(other);
    }

    @Override
    public int hashCode() {
        if (address == null) {
            return 0;
        }
        // Only the parts Address.equals always compares, so equal streets hash alike.
        return (31 * (31 * hash(address.getCity()) + hash(address.getStreet()))) + hash(address.getHome());
    }

    private static int hash(String s) {
        return s == null ? 0 : s.hashCode();
    }

    /**
     * The address as the user reads it: "street, home" followed by each filled custom field as
     * "<short title> <value>", e.g. "Lenina, 5, fl. 12".
     */
    @Override
    public String toString() {
        if (address == null) {
            return "";
        }
        String base = address.toString();
        StringBuilder result = new StringBuilder(base == null ? "" : base);
        List<CustomFieldsInAddress> fields = address.getCustomFields();
        if (fields != null) {
            for (CustomFieldsInAddress field : fields) {
                if (field != null && !TextUtils.isEmpty(field.getValue())) {
                    result.append(", ");
                    if (!TextUtils.isEmpty(field.getShortTitle())) {
                        result.append(field.getShortTitle()).append(' ');
                    }
                    result.append(field.getValue());
                }
            }
        } else if (!TextUtils.isEmpty(address.getFlat())) {
            result.append(", ").append(address.getFlat());
        }
        return result.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(address, flags);
        dest.writeParcelable(coordinates, flags);
    }

    public static final Creator<Street> CREATOR = new Creator<Street>() {
        @Override
        public Street createFromParcel(Parcel in) {
            return new Street(in);
        }

        @Override
        public Street[] newArray(int size) {
            return new Street[size];
        }
    };
}

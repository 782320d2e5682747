/*
 * A JSON-mapped modifier that Android can also pass between components as a Parcel. LoganSquare
 * fills the annotated private fields; writeToParcel and the Parcel constructor move the same ten
 * fields in one fixed order, so a modifier keeps its chosen count and prices when it crosses
 * screens. getPrice(venueId) picks a venue-specific price and falls back to the base price.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An add-on (syrup, extra shot) that can be added min..max times, with a base price and per-venue
 * prices. count is the amount the user has chosen. name and quantity are the title and amount of
 * a modifier rebuilt from order history.
 */
@JsonObject
public class SingleModifier implements Parcelable {
    /**
     * Mapped from the JSON key "modifier_id"; the other fields use their own names as keys.
     */
    @JsonField(name = "modifier_id")
    private String modifier_id;
    @JsonField
    private String title;
    @JsonField
    private double price;
    /**
     * Starts empty so getPrice(venueId) can loop; a JSON null replaces it with null.
     */
    @JsonField
    private List<Price> prices = new ArrayList<>();
    @JsonField
    private int min;
    @JsonField
    private int max;
    @JsonField
    private int order;
    @JsonField
    private int count;
    @JsonField
    private String name;
    @JsonField
    private int quantity;

    /**
     * LoganSquare creates instances through this no-argument constructor before setting fields.
     */
    public SingleModifier() {
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    protected SingleModifier(Parcel in) {
        modifier_id = in.readString();
        title = in.readString();
        price = in.readDouble();
        // Pairs with writeTypedList; a null prices list written there is read back as null, which
        // getPrice(venueId) tolerates.
        prices = in.createTypedArrayList(Price.CREATOR);
        min = in.readInt();
        max = in.readInt();
        order = in.readInt();
        count = in.readInt();
        name = in.readString();
        quantity = in.readInt();
    }

    public String getModifier_id() {
        return modifier_id;
    }

    public void setModifier_id(String modifier_id) {
        this.modifier_id = modifier_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getPrice() {
        return price;
    }

    /**
     * The price of the first entry whose venue equals venueId, otherwise the base price.
     */
    public double getPrice(String venueId) {
        if (prices != null) {
            for (Price venuePrice : prices) {
                // The first match wins, so duplicate venue entries after it are ignored. Entries
                // with a null venue are skipped, and a null venueId never matches. E.g. prices
                // [{venue "a", 120}]: "a" gives 120, while "b" falls through to the base price.
                if (venuePrice.getVenue() != null && venuePrice.getVenue().equals(venueId)) {
                    return venuePrice.getPrice();
                }
            }
        }
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public List<Price> getPrices() {
        return prices;
    }

    public void setPrices(List<Price> prices) {
        this.prices = prices;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    @Override
    public String toString() {
        // Only the id, title and chosen count appear here; prices and limits are left out.
        return "SingleModifier{modifier_id='" + modifier_id + "', title='" + title + "', count=" + count + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in the same order and types as the Parcel constructor. A field added or moved
        // on one side only makes every later read return another field's value.
        dest.writeString(modifier_id);
        dest.writeString(title);
        dest.writeDouble(price);
        dest.writeTypedList(prices);
        dest.writeInt(min);
        dest.writeInt(max);
        dest.writeInt(order);
        dest.writeInt(count);
        dest.writeString(name);
        dest.writeInt(quantity);
    }

    /**
     * Android calls this to rebuild modifiers, and arrays of them, from a Parcel.
     */
    public static final Creator<SingleModifier> CREATOR = new Creator<SingleModifier>() {
        @Override
        public SingleModifier createFromParcel(Parcel in) {
            return new SingleModifier(in);
        }

        @Override
        public SingleModifier[] newArray(int size) {
            return new SingleModifier[size];
        }
    };
}

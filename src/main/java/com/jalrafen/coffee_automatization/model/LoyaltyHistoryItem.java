/*
 * Holds one loyalty history entry as a signed amount plus the order it belongs to. It is read from
 * JSON by its mapper and passed between Android components as a Parcelable.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * One cashback or points accrual (positive sum) or write-off (negative sum), tied to an order.
 */
@JsonObject
public class LoyaltyHistoryItem implements Parcelable {

    @JsonField
    private float sum;

    @JsonField
    private LoyaltyHistoryOrder order;

    public LoyaltyHistoryItem() {
    }

    /**
     * Reads sum first and then order, the same order writeToParcel writes them.
     * LoyaltyHistoryOrder's class loader lets the Parcel find that type's CREATOR.
     */
    protected LoyaltyHistoryItem(Parcel in) {
        sum = in.readFloat();
        order = in.readParcelable(LoyaltyHistoryOrder.class.getClassLoader());
    }

    public float getSum() {
        return sum;
    }

    public void setSum(float sum) {
        this.sum = sum;
    }

    /**
     * Never null, so the history row can always print the order id and total.
     */
    public LoyaltyHistoryOrder getOrder() {
        // The new empty order is stored, not just returned. Later calls, JSON writes and parcels
        // all see this same instance.
        if (order == null) {
            order = new LoyaltyHistoryOrder();
        }
        return order;
    }

    public void setOrder(LoyaltyHistoryOrder order) {
        this.order = order;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(sum);
        // A null order is written as a null marker and read back as null, which getOrder then
        // replaces with an empty order.
        dest.writeParcelable(order, flags);
    }

    public static final Creator<LoyaltyHistoryItem> CREATOR = new Creator<LoyaltyHistoryItem>() {
        @Override
        public LoyaltyHistoryItem createFromParcel(Parcel in) {
            return new LoyaltyHistoryItem(in);
        }

        @Override
        public LoyaltyHistoryItem[] newArray(int size) {
            return new LoyaltyHistoryItem[size];
        }
    };
}

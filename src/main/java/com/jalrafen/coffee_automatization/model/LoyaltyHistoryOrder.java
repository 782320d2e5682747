/*
 * Holds the order id and total that a loyalty history entry points to. It is mapped to JSON as
 * "order_id" and "total_sum" and passed between Android components as a Parcelable.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The order a loyalty accrual or write-off belongs to.
 */
@JsonObject
public class LoyaltyHistoryOrder implements Parcelable {

    @JsonField(name = "order_id")
    private String orderId;

    @JsonField(name = "total_sum")
    private float totalSum;

    public LoyaltyHistoryOrder() {
    }

    /**
     * Reads orderId and then totalSum, matching writeToParcel. If the two sides disagree on order,
     * the parcel is misread.
     */
    protected LoyaltyHistoryOrder(Parcel in) {
        orderId = in.readString();
        totalSum = in.readFloat();
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public float getTotalSum() {
        return totalSum;
    }

    public void setTotalSum(float totalSum) {
        this.totalSum = totalSum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null orderId survives the Parcel, because readString gives back the null that
        // writeString wrote.
        dest.writeString(orderId);
        dest.writeFloat(totalSum);
    }

    public static final Creator<LoyaltyHistoryOrder> CREATOR = new Creator<LoyaltyHistoryOrder>() {
        @Override
        public LoyaltyHistoryOrder createFromParcel(Parcel in) {
            return new LoyaltyHistoryOrder(in);
        }

        @Override
        public LoyaltyHistoryOrder[] newArray(int size) {
            return new LoyaltyHistoryOrder[size];
        }
    };
}

/*
 * Models one selectable option with a base price, optional per-venue prices, amount limits, a
 * count and a sort position. It is mapped to JSON by Choice$$JsonObjectMapper and passed between
 * components as a Parcelable. compareTo sorts by order, and getPrice(venueId) picks a venue's
 * price when one is listed.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.ArrayList;
import java.util.List;

@JsonObject
public class Choice implements Parcelable, Comparable<Choice>{

        /**
         * Starts as an empty list, so getPrice(venueId) falls back to the base price until prices
         * are set; the mapper or setPrices can still make it null.
         */
        @JsonField
        private List<Price> prices = new ArrayList<>();
        @JsonField(name = "default")
        private boolean defaultChoice;
        @JsonField
        private double price;
        @JsonField
        private String id;
        @JsonField
        private String title;
        @JsonField
        private int order;
        /**
         * minAmount, maxAmount and count are public as well as reachable through getters and
         * setters; the JSON names are min_value, max_value and count.
         */
        @JsonField(name = "min_value")
        public int minAmount;
        @JsonField(name = "max_value")
        public int maxAmount;

        @JsonField(name = "count")
        public int count;

        public Choice(){
            super();
        }

        /**
         * Reads fields in the same order writeToParcel writes them: flag, price, prices, id,
         * title, order, min, max, count.
         */
        protected Choice(Parcel in) {
                defaultChoice = in.readByte() != 0;
                price = in.readDouble();
                prices = in.createTypedArrayList(Price.CREATOR);
                id = in.readString();
                title = in.readString();
                order = in.readInt();
                minAmount = in.readInt();
                maxAmount = in.readInt();
                count = in.readInt();
        }

        /**
         * minAmount, maxAmount and count stay 0 and prices stays the empty list.
         */
        public Choice(boolean isDefaultChoice, double price, String id, String title, int order) {
                super();
                this.defaultChoice = isDefaultChoice;
                this.price = price;
                this.id = id;
                this.title = title;
                this.order = order;
        }

        /**
         * Example: base price 100 and prices [{venue "a", price 120}] give 120 for "a" and 100 for
         * "b".
         */
        public double getPrice(String venueId) {
                // "prices": null or not an array leaves only the base price.
                if (prices == null) {
                        return price;
                }
                // The first entry whose venue equals venueId wins, so later duplicates for the
                // same venue are never used.
                for(Price venuePrice: prices){
                        Helper.logError("equal " + venueId + " " + venuePrice.getVenue(), venuePrice.getVenue().equals(venueId) + "");
                        if(venuePrice.getVenue().equals(venueId))
                                return venuePrice.getPrice();
                }
                return price;
        }

        public void setPrice(double price) {
                this.price = price;
        }

        public String getTitle() {
                return title;
        }

        public void setTitle(String title) {
                this.title = title;
        }

        public String getId() {
                return id;
        }

        public void setId(String id) {
                this.id = id;
        }

        public int getCount() {
                return count;
        }

        public void setCount(int count) {
                this.count = count;
        }

        public int getMinAmount() {
                return minAmount;
        }

        public void setMinAmount(int min) {
                this.minAmount = min;
        }

        public int getMaxAmount() {
                return maxAmount;
        }

        public void setMaxAmount(int max) {
                this.maxAmount = max;
        }

        public List<Price> getPrices() {
                return prices;
        }

        /**
         * Returns the base price and ignores any per-venue prices.
         */
        public double getPrice() {
                return price;
        }

        public void setPrices(List<Price> prices) {
                this.prices = prices;
        }

        public boolean isDefaultChoice() {
                return defaultChoice;
        }

        public void setDefaultChoice(boolean defaultChoice) {
                this.defaultChoice = defaultChoice;
        }

        public int getOrder() {
                return order;
        }

        public void setOrder(int order) {
                this.order = order;
        }

        @Override
        public int compareTo(@NonNull Choice another) {
                // Sorts ascending by order, and equal orders compare as 0. Comparing rather than
                // subtracting avoids int overflow for extreme values.
                return order > another.order ? 1 : (order < another.order ? -1 : 0);
        }

        @Override
        public int describeContents() {
                return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
                // The boolean travels as one byte, 1 or 0, which the Parcel constructor turns back
                // with != 0.
                dest.writeByte((byte) (defaultChoice ? 1 : 0));
                dest.writeDouble(price);
                dest.writeTypedList(prices);
                dest.writeString(id);
                dest.writeString(title);
                dest.writeInt(order);
                dest.writeInt(minAmount);
                dest.writeInt(maxAmount);
                dest.writeInt(count);
        }

        public static final Creator<Choice> CREATOR = new Creator<Choice>() {
                @Override
                public Choice createFromParcel(Parcel in) {
                        return new Choice(in);
                }

                @Override
                public Choice[] newArray(int size) {
                        return new Choice[size];
                }
        };



}

/*
 * Holds the parsed /api/check_order answer: Validation$$JsonObjectMapper fills it through the
 * setters and reads it back through the getters. The mapper sets a list to null when its JSON
 * value is not an array. The promo, item and error getters then store a new empty list in the
 * field, so later calls return that same list and changes to it stay in this object.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The /api/check_order answer for the current basket: whether it can be ordered, the messages to
 * show, the per-line verdicts, the totals and the gifts. The lists of promos, items and errors
 * are never null.
 */
@JsonObject
public class Validation {

    /**
     * Read from "valid"; it stays false when the key is missing, since the mapper then never calls
     * the setter.
     */
    @JsonField
    private boolean valid;

    @JsonField
    private List<ValidatePromo> promos = new ArrayList<>();

    @JsonField
    private List<ValidateItem> items = new ArrayList<>();

    @JsonField
    private List<String> errors = new ArrayList<>();

    @JsonField(name = "delivery_text")
    private String deliveryString;

    /**
     * The user's loyalty points balance.
     */
    @JsonField(name = "full_points")
    private int fullPoints;

    @JsonField(name = "delivery_sum")
    private double deliverySum;

    @JsonField(name = "max_wallet_payment")
    private double maxWalletPayment;

    /**
     * The goods sum after promos, without delivery.
     */
    @JsonField(name = "total_sum")
    private double sum;

    @JsonField(name = "wallet_balance")
    private double walletBalance;

    /**
     * Stays null unless the JSON holds a "new_order_gifts" array, because, unlike the three lists
     * above, it has no empty-list fallback.
     */
    @JsonField(name = "new_order_gifts")
    private List<CurrentOrderItem> newOrderGifts;

    /**
     * A single object read from "selectable_gifts".
     */
    @JsonField(name = "selectable_gifts")
    private SelectableGift selectableGifts;

    public Validation() {
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    /**
     * Returns the stored list itself, so adding to it changes this Validation.
     */
    public List<ValidatePromo> getPromos() {
        if (promos == null) {
            promos = new ArrayList<>();
        }
        return promos;
    }

    /**
     * Null is accepted here, and the next getPromos call swaps it for an empty list.
     */
    public void setPromos(List<ValidatePromo> promos) {
        this.promos = promos;
    }

    public List<ValidateItem> getItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    public void setItems(List<ValidateItem> items) {
        this.items = items;
    }

    public List<String> getErrors() {
        if (errors == null) {
            errors = new ArrayList<>();
        }
        return errors;
    }

    public void setErrors(List<String> errors) {
        this.errors = errors;
    }

    public String getDeliveryString() {
        return deliveryString;
    }

    public void setDeliveryString(String deliveryString) {
        this.deliveryString = deliveryString;
    }

    public int getFullPoints() {
        return fullPoints;
    }

    public void setFullPoints(int fullPoints) {
        this.fullPoints = fullPoints;
    }

    public double getDeliverySum() {
        return deliverySum;
    }

    public void setDeliverySum(double deliverySum) {
        this.deliverySum = deliverySum;
    }

    public double getMaxWalletPayment() {
        return maxWalletPayment;
    }

    public void setMaxWalletPayment(double maxWalletPayment) {
        this.maxWalletPayment = maxWalletPayment;
    }

    public double getSum() {
        return sum;
    }

    public void setSum(double sum) {
        this.sum = sum;
    }

    public double getWalletBalance() {
        return walletBalance;
    }

    public void setWalletBalance(double walletBalance) {
        this.walletBalance = walletBalance;
    }

    /**
     * May be null, meaning "keep the order gifts the basket has".
     */
    public List<CurrentOrderItem> getNewOrderGifts() {
        return newOrderGifts;
    }

    public void setNewOrderGifts(List<CurrentOrderItem> newOrderGifts) {
        this.newOrderGifts = newOrderGifts;
    }

    /**
     * May be null.
     */
    public SelectableGift getSelectableGifts() {
        return selectableGifts;
    }

    public void setSelectableGifts(SelectableGift selectableGifts) {
        this.selectableGifts = selectableGifts;
    }

    @Override
    public String toString() {
        // Goes through getErrors, getItems and getPromos, so it works when those lists are null
        // but also stores empty lists into them; items and promos appear only as counts, and the
        // gifts are left out.
        return "Validation{valid=" + valid + ", total_sum=" + sum + ", delivery_sum=" + deliverySum
                + ", max_wallet_payment=" + maxWalletPayment + ", wallet_balance=" + walletBalance
                + ", full_points=" + fullPoints + ", errors=" + getErrors() + ", delivery_text=" + deliveryString
                + ", items=" + getItems().size() + ", promos=" + getPromos().size() + "}";
    }
}

/*
 * Holds one past order as plain fields with getters and setters. OrderHistory$$JsonObjectMapper
 * fills it through the setters and reads it through the getters, using the key names in the
 * JsonField annotations. Only the items list carries logic: it starts empty, and getItems replaces
 * a null with a new empty list. Callers and the serializer can therefore iterate it without a null
 * check.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One past order: from /api/history, from a just placed order, or as stored in
 * OrdersHistoryDataBase. The delivery time is epoch seconds from the server and milliseconds
 * once stored locally. The address is the delivery address text; the server sends an object
 * there, which OrdersHistoryNewRequest reads separately.
 */
@JsonObject
public class OrderHistory {

    /**
     * Read from the JSON key order_id. The mapper writes it back only when it is non-null.
     */
    @JsonField(name = "order_id")
    private String orderID;

    @JsonField
    private String number;

    /**
     * 0 new, 1 ready, 2 cancelled by the client, 3 cancelled by the barista, 5 confirmed.
     */
    @JsonField
    private int status;

    /**
     * Stored as the raw int from JSON; no range is checked here.
     */
    @JsonField(name = "payment_type")
    private int paymentType;

    /**
     * Plain double from total_sum, 0.0 when the key is missing or not numeric.
     */
    @JsonField(name = "total_sum")
    private double total;

    @JsonField(name = "delivery_sum")
    private double deliveryPrice;

    /**
     * The getter and setter pass the value through unchanged. Any conversion between server
     * seconds and stored milliseconds happens outside this class.
     */
    @JsonField(name = "delivery_time")
    private long deliveryTime;

    @JsonField(name = "delivery_type")
    private int deliveryType;

    /**
     * Read from venue_id and written only when non-null.
     */
    @JsonField(name = "venue_id")
    private String venueID;

    @JsonField
    private String address;

    /**
     * Starts as an empty list so a new order has no items. The mapper may replace it with null
     * when "items" is not an array.
     */
    @JsonField
    private List<OrderHistoryItem> items = new ArrayList<>();

    /**
     * No-argument constructor that the mapper calls before using the setters.
     */
    public OrderHistory() {
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getDeliveryPrice() {
        return deliveryPrice;
    }

    public void setDeliveryPrice(double deliveryPrice) {
        this.deliveryPrice = deliveryPrice;
    }

    public long getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(long deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public int getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(int deliveryType) {
        this.deliveryType = deliveryType;
    }

    public String getVenueID() {
        return venueID;
    }

    public void setVenueID(String venueID) {
        this.venueID = venueID;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Never null.
     */
    public List<OrderHistoryItem> getItems() {
        // Lazily replaces a null list, set by setItems(null) or by a non-array "items" value. The
        // same list object is returned afterwards, so additions made to it are kept.
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    public void setItems(List<OrderHistoryItem> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        // Calls getItems() so a null list prints as 0 items. That call also replaces a null field
        // with an empty list.
        return "OrderHistory{order_id=" + orderID + ", number=" + number + ", status=" + status
                + ", payment_type=" + paymentType + ", total_sum=" + total + ", delivery_sum=" + deliveryPrice
                + ", delivery_time=" + deliveryTime + ", delivery_type=" + deliveryType + ", venue_id=" + venueID
                + ", address=" + address + ", items=" + getItems().size() + "}";
    }
}

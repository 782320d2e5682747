/*
 * A plain holder that Tariff$$JsonObjectMapper fills through the no-argument constructor and the
 * setters. A key absent from the JSON leaves its field at 0 or null, and no field is validated.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A subscription ("abonement") tariff: a number of cups for a number of days at a price.
 */
@JsonObject
public class Tariff {

    /**
     * Kept as text, so a JSON number sent as "id" arrives as its string form.
     */
    @JsonField
    private String id;

    @JsonField
    private String title;

    @JsonField
    private String description;

    @JsonField
    private int days;

    /**
     * The number of cups.
     */
    @JsonField
    private int amount;

    /**
     * Stored as a double and written back as a JSON number, so a parsed 350 is serialized as
     * 350.0.
     */
    @JsonField
    private double price;

    public Tariff() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}

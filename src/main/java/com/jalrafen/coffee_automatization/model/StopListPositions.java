/*
 * Holds the products array of strings read from JSON, plus a venueId that has no JSON mapping and
 * is set only through setVenueId.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;

@JsonObject
public class StopListPositions {
    @JsonField
    public ArrayList<String> products;
    private String venueId;

    public ArrayList<String> getProducts() {
        return products;
    }

    public String getVenueId() {
        return venueId;
    }

    public void setVenueId(String venueId) {
        this.venueId = venueId;
    }
}

package com.jalrafen.coffee_automatization.model.module.type10;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Stock of one product at one venue (module type 10): JSON {"venue_id": "<venue id>", "value":
 * <number>}. The venue id matches Venue.getId().
 */
@JsonObject
public class Remainder {
    @JsonField(name = "venue_id")
    private String venueId;
    @JsonField
    private double value;

    public String getVenueId() {
        return venueId;
    }

    public void setVenueId(String venueId) {
        this.venueId = venueId;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}

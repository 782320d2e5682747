/*
 * Pairs one venue's VenueInfo with the Product list offered there. items starts empty, but a
 * non-array "items" value or setItems(null) leaves it null, so callers must check it before
 * iterating.
 */
package com.jalrafen.coffee_automatization.model.unified;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.jalrafen.coffee_automatization.model.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * A product as sold at another venue of the unified app: JSON {"venue": VenueInfo, "items":
 * [Product]}.
 */
@JsonObject
public class VenueProduct {
    @JsonField(name = "venue")
    private VenueInfo venueInfo;
    @JsonField
    private List<Product> items = new ArrayList<>();

    public VenueInfo getVenueInfo() {
        return venueInfo;
    }

    public void setVenueInfo(VenueInfo venueInfo) {
        this.venueInfo = venueInfo;
    }

    public List<Product> getItems() {
        return items;
    }

    public void setItems(List<Product> items) {
        this.items = items;
    }
}

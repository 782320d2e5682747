package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * How many free gifts the user may pick for the basket, and from which products.
 */
@JsonObject
public class SelectableGift {

    @JsonField
    public int amount;

    @JsonField
    private List<Product> items = new ArrayList<>();

    public SelectableGift() {
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /**
     * Never null.
     */
    public List<Product> getItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    public void setItems(List<Product> items) {
        this.items = items;
    }
}

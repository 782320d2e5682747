package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A replacement the server proposes for an order line it can't serve: the product to use
 * instead, whether to swap it in without asking, and the text to show when asking.
 */
@JsonObject
public class Substitute {
    @JsonField(name = "item_id")
    private String itemID;
    @JsonField(name = "auto_replace")
    private boolean autoReplace;
    @JsonField
    private String description;

    public String getItemID() {
        return itemID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public boolean isAutoReplace() {
        return autoReplace;
    }

    public void setAutoReplace(boolean autoReplace) {
        this.autoReplace = autoReplace;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}

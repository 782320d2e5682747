package com.jalrafen.coffee_automatization.network.request;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Generic server verdict {"success": bool, "description": text}, as the promo code activation
 * returns it. The description is meant to be shown to the user in either case.
 */
@JsonObject
public class SuccessStatus {

    @JsonField
    public boolean success;

    @JsonField
    public String description;

    public boolean isSuccess() {
        return success;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "SuccessStatus{success=" + success + ", description=" + description + "}";
    }
}

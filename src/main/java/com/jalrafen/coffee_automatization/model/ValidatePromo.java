package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A promo that applies to the basket, as /api/check_order reports it; only its text is shown.
 */
@JsonObject
public class ValidatePromo {

    @JsonField
    private String text;

    public ValidatePromo() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}

/*
 * Holds one promo code and its description as nullable strings, read from and written to JSON
 * under the keys code and description.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * One entry of the user's promo-code history (/api/promo_code/history).
 */
@JsonObject
public class PromoCode {

    /**
     * Null until set; the mapper writes it only when it is non-null.
     */
    @JsonField
    private String code;

    @JsonField
    private String description;

    public PromoCode() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}

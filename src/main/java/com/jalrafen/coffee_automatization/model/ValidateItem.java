package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The /api/check_order verdict on one basket line: its errors (e.g. out of stock) and the
 * products that may replace it.
 */
@JsonObject
public class ValidateItem {

    @JsonField(name = "item_id")
    private String id;

    @JsonField
    private List<String> errors = new ArrayList<>();

    @JsonField
    private List<Substitute> substitutes;

    public ValidateItem() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Never null; empty when the line is fine.
     */
    public List<String> getErrors() {
        if (errors == null) {
            errors = new ArrayList<>();
        }
        return errors;
    }

    public void setErrors(List<String> errors) {
        this.errors = errors;
    }

    /**
     * May be null.
     */
    public List<Substitute> getSubstitutes() {
        return substitutes;
    }

    public void setSubstitutes(List<Substitute> substitutes) {
        this.substitutes = substitutes;
    }
}

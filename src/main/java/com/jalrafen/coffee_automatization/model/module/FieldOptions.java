/*
 * Holds a choice field's options, filled by FieldOptions$$JsonObjectMapper from the "variants" and
 * "default" keys.
 */
package com.jalrafen.coffee_automatization.model.module;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The variants of a choice field and the index of the one chosen by default.
 */
@JsonObject
public class FieldOptions {

    /**
     * Starts empty, but the mapper sets it to null for a non-array value.
     */
    @JsonField
    private List<String> variants = new ArrayList<>();

    /**
     * Index into variants; 0 when the key is missing.
     */
    @JsonField(name = "default")
    private int defaultVariant;

    public List<String> getVariants() {
        return variants;
    }

    public void setVariants(List<String> variants) {
        this.variants = variants;
    }

    public int getDefaultVariant() {
        return defaultVariant;
    }

    public void setDefaultVariant(int defaultVariant) {
        this.defaultVariant = defaultVariant;
    }
}

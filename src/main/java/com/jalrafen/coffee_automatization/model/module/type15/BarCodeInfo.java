package com.jalrafen.coffee_automatization.model.module.type15;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The Platius payment-code image and how long it stays valid.
 */
@JsonObject
public class BarCodeInfo {

    /**
     * Seconds the code stays valid.
     */
    @JsonField(name = "expires_in")
    private long expiresIn;

    @JsonField(name = "image_url")
    private String imageUrl;

    public long getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}

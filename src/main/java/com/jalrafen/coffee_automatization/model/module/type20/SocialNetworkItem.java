/*
 * Holds one social-network entry as two strings, filled and read by its JSON mapper under the keys
 * icon and reference; both stay null until set, and the mapper omits a null one when writing.
 */
package com.jalrafen.coffee_automatization.model.module.type20;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * One social network: its icon and the link it opens.
 */
@JsonObject
public class SocialNetworkItem {

    @JsonField
    private String icon;

    @JsonField
    private String reference;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }
}

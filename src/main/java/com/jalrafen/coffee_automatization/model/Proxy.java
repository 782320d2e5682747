package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * One company of the unified (multi-company) app. Its namespace is sent as the Namespace header
 * once the company is selected.
 */
@JsonObject
public class Proxy {

    @JsonField
    private String namespace;

    @JsonField
    private String title;

    @JsonField
    private String image;

    public Proxy() {
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The company's logo URL.
     */
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}

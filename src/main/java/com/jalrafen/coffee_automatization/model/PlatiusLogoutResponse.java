package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The Platius logout answer: whether the user is still logged in to the loyalty card.
 */
@JsonObject
public class PlatiusLogoutResponse {

    @JsonField
    private boolean authorized;

    public PlatiusLogoutResponse() {
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }
}

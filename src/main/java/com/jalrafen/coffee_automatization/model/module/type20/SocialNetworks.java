package com.jalrafen.coffee_automatization.model.module.type20;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Module 20: the company's social network links shown in the settings (the module's "info"
 * object).
 */
@JsonObject
public class SocialNetworks {

    @JsonField(name = "social_networks")
    private List<SocialNetworkItem> socialNetworks = new ArrayList<>();

    /**
     * Empty, never null.
     */
    public List<SocialNetworkItem> getSocialNetworks() {
        if (socialNetworks == null)
            socialNetworks = new ArrayList<>();
        return socialNetworks;
    }

    public void setSocialNetworks(List<SocialNetworkItem> socialNetworks) {
        this.socialNetworks = socialNetworks;
    }
}

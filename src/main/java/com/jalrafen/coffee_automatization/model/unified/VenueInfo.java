/*
 * Holds a venue's title, address and picture, filled from the "title", "address" and "pic" keys by
 * VenueInfo$$JsonObjectMapper. Any key absent from the JSON leaves its field null.
 */
package com.jalrafen.coffee_automatization.model.unified;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The venue part of a VenueProduct: JSON {"title", "address", "pic"}.
 */
@JsonObject
public class VenueInfo {
    @JsonField
    private String title;
    @JsonField
    private String address;
    @JsonField
    private String pic;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}

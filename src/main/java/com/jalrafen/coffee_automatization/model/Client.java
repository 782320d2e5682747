/*
 * A plain holder of four strings for the customer part of an order, filled and read through its
 * setters and getters by Client$$JsonObjectMapper.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The customer block of an order: who placed it and how to reach them.
 */
@JsonObject
public class Client {

    @JsonField
    private String id;

    @JsonField
    private String name;

    @JsonField
    private String phone;

    @JsonField
    private String email;

    /**
     * The mapper's _parse calls this no-argument constructor before it sets any field, so removing
     * it breaks parsing.
     */
    public Client() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}

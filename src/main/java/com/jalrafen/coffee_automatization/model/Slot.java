package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A named delivery or pickup time window of a DeliveryType. Spinners show it through toString,
 * which is its name.
 */
@JsonObject
public class Slot {

    @JsonField
    private long id;

    /**
     * The server's numeric value of the window (e.g. minutes from now); only carried along.
     */
    @JsonField
    private int value;

    @JsonField
    private String name;

    @JsonField(name = "default")
    private boolean def;

    public Slot() {
    }

    public Slot(long id, int value, String name, boolean def) {
        this.id = id;
        this.value = value;
        this.name = name;
        this.def = def;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDef() {
        return def;
    }

    public void setDef(boolean def) {
        this.def = def;
    }

    @Override
    public String toString() {
        return name;
    }
}

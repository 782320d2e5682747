package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One way to receive an order (0 pickup, 1 in-café, 2 delivery) from the company's
 * delivery_types, with its rules for choosing a time and its time slots.
 */
@JsonObject
public class DeliveryType {

    @JsonField
    private int id;

    /**
     * 0 slot spinner, 1 and 2 date and time picker, 3 slots plus a custom time.
     */
    @JsonField
    private int mode;

    @JsonField(name = "time_required")
    private boolean timeRequired;

    @JsonField(name = "default")
    private boolean defaultChoice;

    /**
     * Seconds from now to the earliest moment that can be picked.
     */
    @JsonField(name = "time_picker_min")
    private long timePickerMin;

    /**
     * Seconds from now to the latest moment that can be picked; it sets how many days are listed.
     */
    @JsonField(name = "time_picker_max")
    private long timePickerMax;

    @JsonField
    private List<Slot> slots = new ArrayList<>();

    public DeliveryType() {
    }

    /**
     * True when the list holds a type with this id. A null list holds nothing.
     */
    public static boolean containsId(long id, List<DeliveryType> list) {
        return getById(id, list) != null;
    }

    /**
     * The type with this id, or null when the list is null or has none.
     */
    public static DeliveryType getById(long id, List<DeliveryType> list) {
        if (list != null) {
            for (DeliveryType type : list) {
                if (type != null && type.getId() == id) {
                    return type;
                }
            }
        }
        return null;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean getTimeRequired() {
        return timeRequired;
    }

    public void setTimeRequired(boolean timeRequired) {
        this.timeRequired = timeRequired;
    }

    public boolean isDefaultChoice() {
        return defaultChoice;
    }

    public void setDefaultChoice(boolean defaultChoice) {
        this.defaultChoice = defaultChoice;
    }

    public long getTimePickerMin() {
        return timePickerMin;
    }

    public void setTimePickerMin(long timePickerMin) {
        this.timePickerMin = timePickerMin;
    }

    public long getTimePickerMax() {
        return timePickerMax;
    }

    public void setTimePickerMax(long timePickerMax) {
        this.timePickerMax = timePickerMax;
    }

    /**
     * Never null, and the same mutable list on every call, so callers may insert into it (the
     * order screen adds its "choose time" placeholder at index 0).
     */
    public List<Slot> getSlots() {
        if (slots == null) {
            slots = new ArrayList<>();
        }
        return slots;
    }

    public void setSlots(List<Slot> slots) {
        this.slots = slots;
    }
}

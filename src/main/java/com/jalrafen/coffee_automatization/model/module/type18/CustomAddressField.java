package com.jalrafen.coffee_automatization.model.module.type18;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Module 18: a company-defined delivery address field (flat, entrance, floor...), one entry of
 * the module's info.fields.
 */
@JsonObject
public class CustomAddressField {

    /**
     * The key the value is sent under, as address.<field>.
     */
    @JsonField
    private String field;

    @JsonField
    private String title;

    /**
     * The short label used when the address is shown on one line.
     */
    @JsonField(name = "title_short")
    private String titleShort;

    /**
     * 0 text, 1 number.
     */
    @JsonField
    private int type;

    @JsonField
    private boolean required;

    /**
     * The position of the field on the address screen.
     */
    @JsonField
    private int order;

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleShort() {
        return titleShort;
    }

    public void setTitleShort(String titleShort) {
        this.titleShort = titleShort;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}

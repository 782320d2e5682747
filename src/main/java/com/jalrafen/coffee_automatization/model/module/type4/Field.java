/*
 * Holds one profile field's JSON values and orders fields by their order number, so a list of
 * fields can be sorted for display.
 */
package com.jalrafen.coffee_automatization.model.module.type4;

import android.support.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.jalrafen.coffee_automatization.model.module.FieldOptions;
import com.jalrafen.coffee_automatization.model.module.ModuleField;

/**
 * One extra profile field (text, number, counter, date, choice or checkbox), sorted by its order.
 */
@JsonObject
public class Field implements ModuleField, Comparable<Field> {

    @JsonField
    private String field;

    @JsonField
    private String title;

    @JsonField
    private int type;

    @JsonField
    private int order;

    @JsonField
    private FieldOptions options;

    @Override
    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public FieldOptions getOptions() {
        return options;
    }

    public void setOptions(FieldOptions options) {
        this.options = options;
    }

    /**
     * Compares instead of subtracting, so values near the int limits cannot overflow; order 2
     * against 5 returns -1 and equal orders return 0, which keeps ties in their list order under a
     * stable sort such as Collections.sort.
     */
    @Override
    public int compareTo(@NonNull Field another) {
        return order > another.order ? 1 : (order < another.order ? -1 : 0);
    }
}

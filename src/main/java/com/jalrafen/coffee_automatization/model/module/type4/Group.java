package com.jalrafen.coffee_automatization.model.module.type4;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of extra profile fields; its key ("field") groups the values sent in
 * client.groups.
 */
@JsonObject
public class Group {

    @JsonField(name = "field")
    private String groupField;

    @JsonField
    private String title;

    @JsonField
    private List<Field> fields = new ArrayList<>();

    public String getGroupField() {
        return groupField;
    }

    public void setGroupField(String groupField) {
        this.groupField = groupField;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The mutable field list (callers sort it in place); empty, never null.
     */
    public List<Field> getFields() {
        if (fields == null)
            fields = new ArrayList<>();
        return fields;
    }

    public void setFields(List<Field> fields) {
        this.fields = fields;
    }
}

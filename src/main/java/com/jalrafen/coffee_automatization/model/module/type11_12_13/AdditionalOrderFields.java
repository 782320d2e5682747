package com.jalrafen.coffee_automatization.model.module.type11_12_13;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Module 11: the company's extra order fields, parsed from the whole module object
 * {"type": 11, "info": {"groups": [...]}}.
 */
@JsonObject
public class AdditionalOrderFields {

    @JsonField
    private int type;

    @JsonField
    private Info info;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    /**
     * The field groups; empty, never null, when the module carries none.
     */
    public List<Group> getGroups() {
        if (info == null)
            info = new Info();
        if (info.getGroups() == null)
            info.setGroups(new ArrayList<Group>());
        return info.getGroups();
    }

    /**
     * The module's "info" object.
     */
    @JsonObject
    public static class Info {

        @JsonField
        private List<Group> groups = new ArrayList<>();

        public List<Group> getGroups() {
            return groups;
        }

        public void setGroups(List<Group> groups) {
            this.groups = groups;
        }
    }
}

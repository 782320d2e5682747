package com.jalrafen.coffee_automatization.model.module.type4;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Module 4: the company's extra profile fields, parsed from the whole module object
 * {"type": 4, "info": {"groups": [...]}}.
 */
@JsonObject
public class AdditionalProfileFields {

    @JsonField
    private int type;

    @JsonField
    private Info info;

    /**
     * The module type (4); extra profile values are stored under it.
     */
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

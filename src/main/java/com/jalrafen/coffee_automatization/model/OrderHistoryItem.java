/*
 * Holds one line of a past order as fields with plain accessors, which
 * OrderHistoryItem$$JsonObjectMapper uses. Two helpers turn modifier lists into display text. They
 * take already resolved SingleModifier and GroupModifier lists from the caller and do not read
 * this item's own modifier fields. Both join parts with ", " and return "" when the list is null
 * or nothing qualifies.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * One line of a past order. Its modifiers are kept only as ids with the chosen choice or count;
 * OrderHistoryModifier resolves them against the current menu.
 */
@JsonObject
public class OrderHistoryItem {

    @JsonField(name = "item_id")
    private String id;

    @JsonField
    private String title;

    @JsonField
    private int quantity;

    @JsonField
    private double price;

    @JsonField
    private int points;

    @JsonField
    private String pic;

    /**
     * Null when the JSON key was absent or not an array; the getter returns it unchanged.
     */
    @JsonField(name = "group_modifiers")
    private List<OrderHistoryModifier> groupModifiers;

    @JsonField(name = "single_modifiers")
    private List<OrderHistoryModifier> singleModifiers;

    /**
     * No-argument constructor that the mapper calls before filling the fields.
     */
    public OrderHistoryItem() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public List<OrderHistoryModifier> getGroupModifiers() {
        return groupModifiers;
    }

    public void setGroupModifiers(List<OrderHistoryModifier> groupModifiers) {
        this.groupModifiers = groupModifiers;
    }

    public List<OrderHistoryModifier> getSingleModifiers() {
        return singleModifiers;
    }

    public void setSingleModifiers(List<OrderHistoryModifier> singleModifiers) {
        this.singleModifiers = singleModifiers;
    }

    /**
     * The resolved single modifiers as "A x2, B x1" (count and title, or quantity and name for
     * entries without a count); "" when there is nothing to show.
     */
    public String singleModifiersToString(List<SingleModifier> modifiers) {
        StringBuilder result = new StringBuilder();
        if (modifiers != null) {
            for (SingleModifier modifier : modifiers) {
                String part = null;
                // Uses the first positive value: count with title, else quantity with name. For
                // example, [count 2 title "A"], [count 0 quantity 1 name "B"] and [count 0
                // quantity 0] give "A x2, B x1"; the third adds nothing.
                if (modifier.getCount() > 0) {
                    part = modifier.getTitle() + " x" + modifier.getCount();
                } else if (modifier.getQuantity() > 0) {
                    part = modifier.getName() + " x" + modifier.getQuantity();
                }
                if (part != null) {
                    // The separator goes only between parts, so a skipped modifier leaves no stray
                    // comma.
                    if (result.length() > 0) {
                        result.append(", ");
                    }
                    result.append(part);
                }
            }
        }
        return result.toString();
    }

    /**
     * The titles of the selected choices of the resolved group modifiers, joined by ", " (a
     * group without choices gives its name); "" when there is nothing to show.
     */
    public String groupModifiersToString(List<GroupModifier> modifiers) {
        StringBuilder result = new StringBuilder();
        if (modifiers != null) {
            for (GroupModifier modifier : modifiers) {
                // A group with a choices list adds the titles at its selected indexes. Null or
                // out-of-range indexes add nothing, and so does a null selection.
                if (modifier.getChoices() != null) {
                    List<Integer> selected = modifier.getSelectedChoices();
                    if (selected != null) {
                        for (Integer index : selected) {
                            if (index != null && index >= 0 && index < modifier.getChoices().size()) {
                                // The "nothing" choice that Menu.setDefaultChoices inserts has an
                                // empty title, so appendPart drops it. Choices ["", "Milk"] with
                                // selection [0] add nothing, while selection [1] adds "Milk".
                                appendPart(result, modifier.getChoices().get(index).getTitle());
                            }
                        }
                    }
                } else {
                    // Only groups whose choices list is null fall back to the group name; an empty
                    // choices list adds nothing.
                    appendPart(result, modifier.getName());
                }
            }
        }
        return result.toString();
    }

    private static void appendPart(StringBuilder result, String part) {
        // Null and empty parts are skipped before any separator is written.
        if (part == null || part.isEmpty()) {
            return;
        }
        if (result.length() > 0) {
            result.append(", ");
        }
        result.append(part);
    }
}

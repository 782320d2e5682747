package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The whole menu as the server sends it: JSON {"menu": [Category]}.
 */
@JsonObject
public class Menu {
    @JsonField
    private List<Category> menu = new ArrayList<>();

    /**
     * Never null: a missing or null "menu" gives an empty list.
     */
    public List<Category> getMenu() {
        if (menu == null) {
            menu = new ArrayList<>();
        }
        return menu;
    }

    public void setMenu(List<Category> menu) {
        this.menu = menu;
    }

    /**
     * Puts every product under the category (sub-categories included) into its starting state.
     * Each group modifier gets its choices sorted by order; a group with maxAmount 1 or less gets
     * maxAmount 1 and, when not required, a "nothing" choice (id "-1") in front. A group without
     * a selection yet selects its default choices (only the first one when maxAmount is 1), or
     * "nothing" when it has none; a required group without defaults stays empty. Single modifiers
     * start at no less than their min. Calling it again on a menu already set up changes nothing.
     */
    public static void setDefaultGroupModifier(Category category) {
        if (category == null) {
            return;
        }
        for (Product product : category.getItems()) {
            if (product == null) {
                continue;
            }
            if (product.getGroupModifiers() != null) {
                for (GroupModifier groupModifier : product.getGroupModifiers()) {
                    setDefaultChoices(groupModifier);
                }
            }
            if (product.getSingleModifiers() != null) {
                for (SingleModifier singleModifier : product.getSingleModifiers()) {
                    if (singleModifier != null && singleModifier.getCount() < singleModifier.getMin()) {
                        singleModifier.setCount(singleModifier.getMin());
                    }
                }
            }
        }
        for (Category subCategory : category.getCategories()) {
            setDefaultGroupModifier(subCategory);
        }
    }

    private static void setDefaultChoices(GroupModifier groupModifier) {
        if (groupModifier == null) {
            return;
        }
        List<Choice> choices = groupModifier.getChoices();
        if (choices == null) {
            choices = new ArrayList<>();
            groupModifier.setChoices(choices);
        }
        // Sorting is stable, so an already sorted list keeps its order and the stored indexes
        // stay valid.
        Collections.sort(choices);

        if (groupModifier.getMaxAmount() <= 1) {
            groupModifier.setMaxAmount(1);
        }
        boolean single = groupModifier.getMaxAmount() == 1;

        int nothingIndex = -1;
        for (int i = 0; i < choices.size(); i++) {
            if (GroupModifier.NOTHING_CHOICE_ID.equals(choices.get(i).getId())) {
                nothingIndex = i;
                break;
            }
        }
        if (nothingIndex < 0 && single && !groupModifier.isRequired()) {
            int order = choices.isEmpty() ? 0 : Math.min(0, choices.get(0).getOrder() - 1);
            choices.add(0, new Choice(false, 0, GroupModifier.NOTHING_CHOICE_ID, "", order));
            nothingIndex = 0;
            // A selection made before the insert moves one place down.
            List<Integer> selected = groupModifier.getSelectedChoices();
            if (selected != null) {
                for (int i = 0; i < selected.size(); i++) {
                    if (selected.get(i) != null) {
                        selected.set(i, selected.get(i) + 1);
                    }
                }
            }
        }

        if (groupModifier.getSelectedChoices() != null) {
            return;
        }
        List<Integer> selected = new ArrayList<>();
        for (int i = 0; i < choices.size() && selected.size() < groupModifier.getMaxAmount(); i++) {
            Choice choice = choices.get(i);
            if (choice.isDefaultChoice() && i != nothingIndex) {
                selected.add(i);
            }
        }
        if (selected.isEmpty() && nothingIndex >= 0) {
            selected.add(nothingIndex);
        }
        // Counts follow the selection: 1 for each selected choice, 0 for the others.
        for (int i = 0; i < choices.size(); i++) {
            choices.get(i).setCount(i != nothingIndex && selected.contains(i) ? 1 : 0);
        }
        groupModifier.setSelectedChoices(selected);
        if (!selected.isEmpty()) {
            groupModifier.setSelectedChoice(selected.get(0));
        }
    }

    @Override
    public String toString() {
        return "Menu{categories=" + getMenu().size() + '}';
    }
}

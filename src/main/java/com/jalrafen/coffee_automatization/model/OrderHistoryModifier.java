package com.jalrafen.coffee_automatization.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A modifier of a past order line as stored: its id, the count (single modifiers; 1 for group
 * modifiers) and, for a group modifier, the id of the chosen choice. The getters rebuild the full
 * modifier from the product in today's menu.
 */
@JsonObject
public class OrderHistoryModifier {

    @JsonField
    private String id;

    @JsonField
    private int quantity;

    @JsonField
    private String choice;

    public OrderHistoryModifier() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getChoice() {
        return choice;
    }

    public void setChoice(String choice) {
        this.choice = choice;
    }

    /**
     * A copy of the menu group modifier with this id on the product productId, with the stored
     * choice selected. Null when the menu, the product, the modifier or the choice is gone.
     */
    public GroupModifier getGroupModifier(Context context, String productId, List<Category> menu) {
        Product product = findProduct(productId, menu);
        if (product == null || product.getGroupModifiers() == null || id == null) {
            return null;
        }
        for (GroupModifier menuModifier : product.getGroupModifiers()) {
            if (menuModifier != null && id.equals(menuModifier.getModifierId())) {
                GroupModifier modifier = copy(menuModifier, GroupModifier.CREATOR);
                List<Choice> choices = modifier.getChoices();
                if (choices == null) {
                    return null;
                }
                for (int i = 0; i < choices.size(); i++) {
                    if (choices.get(i).getId() != null && choices.get(i).getId().equals(choice)) {
                        List<Integer> selected = new ArrayList<>();
                        selected.add(i);
                        modifier.setSelectedChoice(i);
                        modifier.setSelectedChoices(selected);
                        return modifier;
                    }
                }
                return null;
            }
        }
        return null;
    }

    /**
     * A copy of the menu single modifier with this id on the product productId, with the stored
     * count. Null when the menu, the product or the modifier is gone.
     */
    public SingleModifier getSingleModifier(Context context, String productId, List<Category> menu) {
        Product product = findProduct(productId, menu);
        if (product == null || product.getSingleModifiers() == null || id == null) {
            return null;
        }
        for (SingleModifier menuModifier : product.getSingleModifiers()) {
            if (menuModifier != null && id.equals(menuModifier.getModifier_id())) {
                SingleModifier modifier = copy(menuModifier, SingleModifier.CREATOR);
                modifier.setCount(quantity);
                return modifier;
            }
        }
        return null;
    }

    private static Product findProduct(String productId, List<Category> menu) {
        if (productId == null || menu == null) {
            return null;
        }
        return CurrentOrder.findProduct(productId, menu);
    }

    /**
     * Copies through a Parcel, so the menu's own object is never changed.
     */
    private static <T extends Parcelable> T copy(T source, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            source.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}

package com.jalrafen.coffee_automatization.util;

import com.jalrafen.coffee_automatization.model.Choice;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.model.SingleModifier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the order-line arrays sent to /api/check_order and /api/order.
 */
public final class OrderHelper {

    /**
     * Id of a group's "nothing" choice, which is never sent.
     */
    private static final String NOTHING_CHOICE_ID = "-1";

    private OrderHelper() {
    }

    /**
     * One JSON object per line:
     * {@code {"item_id":"12","quantity":2,"single_modifiers":[{"single_modifier_id":15,"quantity":1}],
     * "group_modifiers":[{"group_modifier_id":3,"choice":"7","quantity":1}]}}.
     * Single modifiers are sent only with a count above 0. A group sends one entry per selected
     * choice, its quantity being the units selected (a counter choice repeats in selectedChoices);
     * a group without selectedChoices sends getSelectedChoice(); the "nothing" choice (id "-1")
     * and an empty selection send nothing. Numeric ids go as numbers, others as strings.
     * Order gifts (isOrderGifts) were composed by the server, so only item_id and quantity are
     * sent for them. A null list gives an empty array.
     */
    public static JSONArray itemsToJson(List<CurrentOrderItem> items, boolean isOrderGifts) {
        JSONArray result = new JSONArray();
        if (items == null)
            return result;
        for (CurrentOrderItem item : items) {
            if (item == null)
                continue;
            JSONObject object = new JSONObject();
            try {
                object.put("item_id", item.getItemID());
                object.put("quantity", item.getQuantity());
                if (!isOrderGifts) {
                    object.put("single_modifiers", singleModifiersToJson(item.getSingleModifiers()));
                    object.put("group_modifiers", groupModifiersToJson(item.getGroupModifiers()));
                }
            } catch (JSONException e) {
                Helper.logError("OrderHelper", "itemsToJson: " + e);
            }
            result.put(object);
        }
        return result;
    }

    private static JSONArray singleModifiersToJson(List<SingleModifier> modifiers) throws JSONException {
        JSONArray array = new JSONArray();
        if (modifiers == null)
            return array;
        for (SingleModifier modifier : modifiers) {
            if (modifier == null || modifier.getCount() <= 0)
                continue;
            JSONObject object = new JSONObject();
            object.put("single_modifier_id", idValue(modifier.getModifier_id()));
            object.put("quantity", modifier.getCount());
            array.put(object);
        }
        return array;
    }

    private static JSONArray groupModifiersToJson(List<GroupModifier> modifiers) throws JSONException {
        JSONArray array = new JSONArray();
        if (modifiers == null)
            return array;
        for (GroupModifier modifier : modifiers) {
            if (modifier == null || modifier.getChoices() == null)
                continue;
            List<Choice> choices = modifier.getChoices();

            // choice index -> units, in selection order
            Map<Integer, Integer> units = new LinkedHashMap<>();
            List<Integer> selected = modifier.getSelectedChoices();
            if (selected == null) {
                units.put(modifier.getSelectedChoice(), 1);
            } else {
                for (Integer index : selected) {
                    if (index == null)
                        continue;
                    Integer count = units.get(index);
                    units.put(index, count == null ? 1 : count + 1);
                }
            }

            for (Map.Entry<Integer, Integer> entry : units.entrySet()) {
                int index = entry.getKey();
                if (index < 0 || index >= choices.size() || choices.get(index) == null)
                    continue;
                String choiceId = choices.get(index).getId();
                if (choiceId == null || NOTHING_CHOICE_ID.equals(choiceId))
                    continue;
                JSONObject object = new JSONObject();
                object.put("group_modifier_id", idValue(modifier.getModifierId()));
                object.put("choice", choiceId);
                object.put("quantity", entry.getValue());
                array.put(object);
            }
        }
        return array;
    }

    /**
     * The id as a long when it is numeric (as the server expects), otherwise as given.
     */
    private static Object idValue(String id) {
        if (id == null)
            return JSONObject.NULL;
        try {
            return Long.parseLong(id.trim());
        } catch (NumberFormatException e) {
            return id;
        }
    }
}

package com.jalrafen.coffee_automatization.model.module.type11_12_13;

import android.support.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.jalrafen.coffee_automatization.model.module.FieldOptions;
import com.jalrafen.coffee_automatization.model.module.ModuleField;

import java.util.List;

/**
 * One extra order field (text, number, counter, date, choice or checkbox), sorted by its order and
 * shown only for the payment and delivery types it lists.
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

    /**
     * Payment type ids for which the field is shown; null or empty means all.
     */
    @JsonField(name = "payment_types")
    private List<Integer> paymentTypes;

    /**
     * Delivery type ids for which the field is shown; null or empty means all.
     */
    @JsonField(name = "delivery_types")
    private List<Integer> deliveryTypes;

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

    public List<Integer> getPaymentTypes() {
        return paymentTypes;
    }

    public void setPaymentTypes(List<Integer> paymentTypes) {
        this.paymentTypes = paymentTypes;
    }

    public List<Integer> getDeliveryTypes() {
        return deliveryTypes;
    }

    public void setDeliveryTypes(List<Integer> deliveryTypes) {
        this.deliveryTypes = deliveryTypes;
    }

    /**
     * The view tag of this field's row, unique per group and field.
     */
    public Object getTag(String groupField) {
        return groupField + "." + field;
    }

    /**
     * True when the field applies, so is shown, for the given payment and delivery type ids.
     */
    public boolean isRestricted(int paymentId, int deliveryId) {
        return allows(paymentTypes, paymentId) && allows(deliveryTypes, deliveryId);
    }

    private static boolean allows(List<Integer> ids, int id) {
        return ids == null || ids.isEmpty() || ids.contains(id);
    }

    @Override
    public int compareTo(@NonNull Field another) {
        return order > another.order ? 1 : (order < another.order ? -1 : 0);
    }
}

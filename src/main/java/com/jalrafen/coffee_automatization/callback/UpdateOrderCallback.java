package com.jalrafen.coffee_automatization.callback;

/**
 * Told by the basket list when an item or gift quantity has changed.
 */
public interface UpdateOrderCallback {

    /**
     * @param isGift          true when the changed line is a gift
     * @param requestValidate true when the order must be validated again
     */
    void updateOrder(boolean isGift, boolean requestValidate);
}

package com.jalrafen.coffee_automatization.callback;

/**
 * Told when a product has been added to the order from a list.
 */
public interface OrderAdapterCallback {

    void productAdded();
}

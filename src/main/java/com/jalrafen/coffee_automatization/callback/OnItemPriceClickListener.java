package com.jalrafen.coffee_automatization.callback;

/**
 * Told when the price of a menu search suggestion is tapped.
 */
public interface OnItemPriceClickListener {

    void onItemPriceClick(int position, String title);
}

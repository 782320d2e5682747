package com.jalrafen.coffee_automatization.callback;

/**
 * Implemented by the activity hosting the menu pager; opens the basket.
 */
public interface OnOrderBasketClickListener {

    void OnOrderBasketClick();
}

package com.jalrafen.coffee_automatization.callback;

/**
 * Told when the OK button of a news page is pressed.
 */
public interface NewsOkCallback {

    void onOkPressed();
}

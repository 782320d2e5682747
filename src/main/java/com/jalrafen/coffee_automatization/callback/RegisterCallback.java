package com.jalrafen.coffee_automatization.callback;

/**
 * Told by RegisterRequest when the client has been registered (or the attempt has ended).
 */
public interface RegisterCallback {

    void userRegistered();
}

package com.jalrafen.coffee_automatization.callback;

/**
 * Receives the address GetAddressByLocationRequest found for a map point.
 */
public interface AddressByLocationCallback {

    /**
     * @param address "city, street, house"
     */
    void addressReceived(String address, String city, String street, String house, float latitude, float longitude);
}

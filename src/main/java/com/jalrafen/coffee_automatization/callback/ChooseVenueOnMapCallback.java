package com.jalrafen.coffee_automatization.callback;

import com.jalrafen.coffee_automatization.model.Venue;

/**
 * Told when the user picks a venue on the venues map.
 */
public interface ChooseVenueOnMapCallback {

    void chooseVenue(Venue venue);
}

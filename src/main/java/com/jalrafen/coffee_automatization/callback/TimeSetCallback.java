package com.jalrafen.coffee_automatization.callback;

/**
 * Told when the user has picked a delivery time.
 */
public interface TimeSetCallback {

    /**
     * @param timeInMillis the chosen time, or -1 when a delivery slot was picked instead
     * @param closestTime  true when "as soon as possible" was chosen
     */
    void timeSet(long timeInMillis, boolean closestTime);
}

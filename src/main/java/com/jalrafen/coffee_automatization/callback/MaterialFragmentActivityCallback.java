package com.jalrafen.coffee_automatization.callback;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Contract of the main activity towards the menu and product fragments it hosts.
 */
public interface MaterialFragmentActivityCallback {

    /**
     * Redraws the basket floating button (count/sum); true when the order has just changed.
     */
    void updateFloatingButton(boolean orderChanged);

    /**
     * The view Snackbars are anchored to.
     */
    View getRootView();

    /**
     * Shows the fragment in the host's container.
     */
    void beginFragmentManagerTransaction(Fragment fragment, boolean addToBackStack, boolean animate);
}

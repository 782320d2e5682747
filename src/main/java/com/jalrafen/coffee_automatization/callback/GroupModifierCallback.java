package com.jalrafen.coffee_automatization.callback;

import android.app.Dialog;

import com.jalrafen.coffee_automatization.adapter.GroupModifierAdapter;

/**
 * Told when a choice of a group modifier has been picked in the modifier dialog.
 */
public interface GroupModifierCallback {

    void groupModifierChosen(int choice, Dialog dialog, GroupModifierAdapter adapter);
}

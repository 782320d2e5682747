package com.jalrafen.coffee_automatization.view;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * An AlertDialog that can be built directly (public constructor) and then filled with setView and
 * setButton, for pop-ups whose content is a custom view.
 */
public class CustomAlertDialog extends AlertDialog {

    public CustomAlertDialog(Context context) {
        super(context);
    }
}

package com.jalrafen.coffee_automatization.model;

import android.view.View;

/**
 * One row of the settings list: a title, an icon and what a tap does. Type 0 is an ordinary
 * row; type 2 is the PayPal row, which shows the brand image.
 */
public class SettingsMenuItem {

    private final String title;

    private final int type;

    /**
     * A drawable resource id; 0 means no icon.
     */
    private final int iconRes;

    private final View.OnClickListener onClickListener;

    public SettingsMenuItem(String title, int type, int iconRes, View.OnClickListener onClickListener) {
        this.title = title;
        this.type = type;
        this.iconRes = iconRes;
        this.onClickListener = onClickListener;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getIconRes() {
        return iconRes;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }
}

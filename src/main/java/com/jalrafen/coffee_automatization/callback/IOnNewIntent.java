package com.jalrafen.coffee_automatization.callback;

import android.content.Intent;

/**
 * Implemented by the main screens so a hosted fragment can read a deep link from the intent.
 */
public interface IOnNewIntent {

    /**
     * Returns the ACTION_VIEW data string (".../products/&lt;id&gt;"), or "" (never null) when the
     * intent carries no deep link.
     */
    String onNewIntentCallback(Intent intent);
}

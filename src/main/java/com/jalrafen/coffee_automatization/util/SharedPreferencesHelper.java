package com.jalrafen.coffee_automatization.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small general-purpose preferences file ("helper_prefs") for values that belong to no other
 * store, such as the time of the last geo-push.
 */
public final class SharedPreferencesHelper {

    private static final String PREFS_NAME = "helper_prefs";

    private SharedPreferencesHelper() {
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores a long that getPrefs(context).getLong(key, ...) reads back.
     */
    public static void recordPrefs(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }
}

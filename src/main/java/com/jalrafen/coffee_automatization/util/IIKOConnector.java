package com.jalrafen.coffee_automatization.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalrafen.coffee_automatization.cache.CompanyData;

/**
 * One-time migration for companies on the iiko back end (CompanyData.getBackEnd() == IIKO_APP):
 * after registration the profile, address and cards of the former iiko app are taken over. No
 * such app is installed alongside this one, so each import only records that it has run; the data
 * already stored locally stays as it is. isIIKOUpdate is true until all three imports have run.
 */
public final class IIKOConnector {

    private static final String USER_DATA_IMPORTED = "iiko_user_data_imported";
    private static final String ADDRESS_IMPORTED = "iiko_address_imported";
    private static final String CARDS_IMPORTED = "iiko_cards_imported";

    private IIKOConnector() {
    }

    /**
     * True when the company runs on iiko and the migration has not been completed yet.
     */
    public static boolean isIIKOUpdate(Context context) {
        if (CompanyData.getBackEnd(context) != CompanyData.IIKO_APP)
            return false;
        SharedPreferences prefs = SharedPreferencesHelper.getPrefs(context);
        return !prefs.getBoolean(USER_DATA_IMPORTED, false)
                || !prefs.getBoolean(ADDRESS_IMPORTED, false)
                || !prefs.getBoolean(CARDS_IMPORTED, false);
    }

    public static void getUserDataFromIIKOApp(Context context) {
        markImported(context, USER_DATA_IMPORTED);
    }

    public static void getAddressFromIIKOApp(Context context) {
        markImported(context, ADDRESS_IMPORTED);
    }

    public static void getCardsFromIIKOApp(Context context) {
        markImported(context, CARDS_IMPORTED);
    }

    private static void markImported(Context context, String key) {
        Helper.logDebug("IIKOConnector", key + ": no iiko app data available, keeping local data");
        SharedPreferencesHelper.getPrefs(context).edit().putBoolean(key, true).apply();
    }
}

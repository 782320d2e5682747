/*
 * Static int accessors over one private SharedPreferences file that is opened lazily and cached in
 * a static field. Getters fall back to 0, and setters commit one key per call.
 */
package com.jalrafen.coffee_automatization.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Subscription ("abonement") counters in "promo_data.emp": days left and cups left. Both read 0
 * when unset, which the menu treats as "no subscription".
 */
public class PromoData {

	/**
	 * Null until the first method call opens the file; every later call shares this instance.
	 */
	private static SharedPreferences mSettings;

	private static String PROMO_DATA = "promo_data.emp";

	private static String DAYS_NUMBER = "days_number";
	private static String CUPS_NUMBER = "cups_number";

	private static SharedPreferences getInstance(Context context) {
		if (mSettings == null)
			mSettings = context.getSharedPreferences(PROMO_DATA, Context.MODE_PRIVATE);
		return mSettings;
	}

	public static SharedPreferences.Editor getEditor(Context context) {
		return getInstance(context).edit();
	}

	public static int getDaysNumber(Context context) {
		return getInstance(context).getInt(DAYS_NUMBER, 0);
	}

	public static void setDaysNumber(Context context, int days) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putInt(DAYS_NUMBER, days);
		// Commits synchronously, so the stored days count is visible to the next getDaysNumber
		// call.
		editor.commit();
	}

	public static int getCupsNumber(Context context) {
		return getInstance(context).getInt(CUPS_NUMBER, 0);
	}

	public static void setCupsNumber(Context context, int cups) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putInt(CUPS_NUMBER, cups);
		// A negative count is stored as given; nothing here clamps it to zero.
		editor.commit();
	}
}

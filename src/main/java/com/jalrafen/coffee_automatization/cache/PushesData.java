/*
 * String accessors over one private SharedPreferences file, opened on first use and kept in a
 * static field. Every setter goes through putString, which replaces a single key and commits it.
 * Getters return the stored format unchanged, so filling in the %s is left to the caller.
 */
package com.jalrafen.coffee_automatization.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Push channel names from the company info, in "pushes_data.emp". Each is a format string with one
 * %s (e.g. the order or venue id) and reads "" when unset.
 */
public class PushesData {

	private static SharedPreferences mSettings;

	private static String PUSHES_DATA = "pushes_data.emp";

	private static String PUSH_COMPANY = "push_company";
	private static String PUSH_CLIENT = "push_client";
	private static String PUSH_VENUE = "push_venue";
	private static String PUSH_ORDER = "push_order";

	private static SharedPreferences getInstance(Context context) {
		if (mSettings == null)
			mSettings = context.getSharedPreferences(PUSHES_DATA, Context.MODE_PRIVATE);
		return mSettings;
	}

	public static SharedPreferences.Editor getEditor(Context context) {
		return getInstance(context).edit();
	}

	/**
	 * Removes the key and puts it again in the same editor, and the single commit applies both;
	 * the key ends up holding the new value.
	 */
	private static void putString(Context context, String key, String value) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.remove(key);
		editor.putString(key, value);
		editor.commit();
	}

	public static void setPushCompany(Context context, String format) {
		putString(context, PUSH_COMPANY, format);
	}

	public static void setPushClient(Context context, String format) {
		putString(context, PUSH_CLIENT, format);
	}

	/**
	 * Example: a stored format "venue_%s" formatted with id "12" gives "venue_12"; with nothing
	 * stored the result is "".
	 */
	public static String getPushVenue(Context context) {
		return getInstance(context).getString(PUSH_VENUE, "");
	}

	public static void setPushVenue(Context context, String format) {
		putString(context, PUSH_VENUE, format);
	}

	/**
	 * The same %s substitution applies here, for example with an order id.
	 */
	public static String getPushOrder(Context context) {
		return getInstance(context).getString(PUSH_ORDER, "");
	}

	public static void setPushOrder(Context context, String format) {
		putString(context, PUSH_ORDER, format);
	}
}

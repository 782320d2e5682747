/*
 * Static accessors over one SharedPreferences file that is opened on first use and then kept in a
 * static field. Each getter reads one int key, and each setter writes one key through a new editor
 * and commits it at once. No call order is needed, because any method opens the file if it is not
 * open yet.
 */
package com.jalrafen.coffee_automatization.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Loyalty points in "gifts_data.emp": the balance from the last validation, and the points the
 * gifts in the current basket spend. Both read 0 when unset.
 */
public class GiftsData {

	/**
	 * Set by the first call to reach getInstance and reused afterwards, so any Context passed
	 * later is only used to build an editor on the same file.
	 */
	private static SharedPreferences mSettings;

	private static String GIFTS_DATA = "gifts_data.emp";

	private static String GIFTS_BALANCE = "gifts_balance";
	private static String GIFTS_CURRENT_BALANCE = "gifts_current_balance";

	private static SharedPreferences getInstance(Context context) {
		if (mSettings == null)
			mSettings = context.getSharedPreferences(GIFTS_DATA, Context.MODE_PRIVATE);
		return mSettings;
	}

	public static SharedPreferences.Editor getEditor(Context context) {
		return getInstance(context).edit();
	}

	public static int getGiftsBalance(Context context) {
		return getInstance(context).getInt(GIFTS_BALANCE, 0);
	}

	public static void setGiftsBalance(Context context, int balance) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putInt(GIFTS_BALANCE, balance);
		// commit() writes before returning, so a getGiftsBalance call right after sees the new
		// value; it does this work on the calling thread.
		editor.commit();
	}

	public static int getGiftsCurrentBalance(Context context) {
		return getInstance(context).getInt(GIFTS_CURRENT_BALANCE, 0);
	}

	public static void setGiftsCurrentBalance(Context context, int balance) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putInt(GIFTS_CURRENT_BALANCE, balance);
		// Overwrites whatever was stored; writing 0 reads back the same as an unset value.
		editor.commit();
	}
}

/*
 * Stores two ints in one private SharedPreferences file so one screen can leave a value for
 * another to read later. getInstance opens the file on first use and caches it statically, and
 * every getter and setter goes through it. Setters write with commit(), and both getters return 0
 * when a key was never set.
 */
package com.jalrafen.coffee_automatization.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values screens hand to each other, in "activities_communication.emp": the chosen order
 * (0 after an order is placed) and the fragment a product page was opened from (0 = none).
 */
public class ActivitiesCommunicationData {

	/**
	 * Created on the first call and then shared by every later call in the process.
	 */
	private static SharedPreferences mSettings;

	private static String ACTIVITIES_COMMUNICATION = "activities_communication.emp";

	private static String CHOSEN_ORDER = "chosen_order";
	private static String FROM_FRAGMENT = "from_fragment";

	/**
	 * Only the first call's context is used to open the file; later contexts are ignored.
	 */
	private static SharedPreferences getInstance(Context context) {
		if (mSettings == null)
			mSettings = context.getSharedPreferences(ACTIVITIES_COMMUNICATION, Context.MODE_PRIVATE);
		return mSettings;
	}

	/**
	 * Callers that write through this editor must commit or apply themselves.
	 */
	public static SharedPreferences.Editor getEditor(Context context) {
		return getInstance(context).edit();
	}

	public static int getChosenOrder(Context context) {
		return getInstance(context).getInt(CHOSEN_ORDER, 0);
	}

	public static void setChosenOrder(Context context, int chosenOrder) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putInt(CHOSEN_ORDER, chosenOrder);
		// commit() writes before returning, so the value is on disk by the time the next screen
		// starts.
		editor.commit();
	}

	public static int getFromFragment(Context context) {
		return getInstance(context).getInt(FROM_FRAGMENT, 0);
	}

	public static void setFromFragment(Context context, int fromFragment) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putInt(FROM_FRAGMENT, fromFragment);
		editor.commit();
	}
}

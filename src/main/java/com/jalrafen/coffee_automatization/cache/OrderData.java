package com.jalrafen.coffee_automatization.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Order-sending state in "order_data.emp": the ids of basket items the last validation rejected,
 * and whether the last order send timed out (sent with the next order as "after_error").
 */
public class OrderData {

	private static SharedPreferences mSettings;

	private static String ORDER_DATA = "order_data.emp";

	private static String ENABLE_IDS = "enable_ids";
	private static String ERROR_FLAG = "error_flag";

	private static SharedPreferences getInstance(Context context) {
		if (mSettings == null)
			mSettings = context.getSharedPreferences(ORDER_DATA, Context.MODE_PRIVATE);
		return mSettings;
	}

	public static SharedPreferences.Editor getEditor(Context context) {
		return getInstance(context).edit();
	}

	/**
	 * Stored as a Gson JSON array. Never null: an empty list when nothing is stored.
	 */
	public static List<String> getEnableIds(Context context) {
		String json = getInstance(context).getString(ENABLE_IDS, "");
		if (json.isEmpty())
			return new ArrayList<>();
		List<String> ids = new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {
		}.getType());
		return ids == null ? new ArrayList<String>() : ids;
	}

	public static void setEnableIds(Context context, List<String> ids) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.remove(ENABLE_IDS);
		editor.putString(ENABLE_IDS, new Gson().toJson(ids));
		editor.commit();
	}

	public static boolean getErrorFlag(Context context) {
		return getInstance(context).getBoolean(ERROR_FLAG, false);
	}

	public static void setErrorFlag(Context context, boolean flag) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putBoolean(ERROR_FLAG, flag);
		editor.commit();
	}
}

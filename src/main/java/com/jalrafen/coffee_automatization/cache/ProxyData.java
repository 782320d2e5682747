package com.jalrafen.coffee_automatization.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.model.Proxy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Company ("proxy") selection for the multi-company app, in "proxy_data.emp": the company list,
 * whether it was loaded, and the chosen company's namespace (sent as the Namespace header).
 */
public class ProxyData {

	private static SharedPreferences mSettings;

	private static String PROXY_DATA = "proxy_data.emp";

	private static String LOGIN = "login";
	private static String PROXY_LIST = "proxy_list";
	private static String PROXY_LOADED = "proxy_loaded";
	private static String SELECTED_COMPANY = "selected_company";

	private static SharedPreferences getInstance(Context context) {
		if (mSettings == null)
			mSettings = context.getSharedPreferences(PROXY_DATA, Context.MODE_PRIVATE);
		return mSettings;
	}

	/**
	 * Settings clears the whole file through this editor when the user leaves the company.
	 */
	public static SharedPreferences.Editor getEditor(Context context) {
		return getInstance(context).edit();
	}

	public static boolean getLogin(Context context) {
		return getInstance(context).getBoolean(LOGIN, false);
	}

	public static void setLogin(Context context, boolean login) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putBoolean(LOGIN, login);
		editor.commit();
	}

	/**
	 * Never null: an empty list when nothing is stored or the JSON cannot be parsed.
	 */
	public static List<Proxy> getProxyList(Context context) {
		String json = getInstance(context).getString(PROXY_LIST, "");
		if (TextUtils.isEmpty(json))
			return new ArrayList<>();
		try {
			List<Proxy> list = LoganSquare.parseList(json, Proxy.class);
			return list == null ? new ArrayList<Proxy>() : list;
		} catch (IOException e) {
			e.printStackTrace();
			return new ArrayList<>();
		}
	}

	/**
	 * Takes the raw "companies" JSON array and stores it without validation.
	 */
	public static void setProxyList(Context context, String jsonArray) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.remove(PROXY_LIST);
		editor.putString(PROXY_LIST, jsonArray);
		editor.commit();
	}

	public static boolean getProxyLoaded(Context context) {
		return getInstance(context).getBoolean(PROXY_LOADED, false);
	}

	public static void setProxyLoaded(Context context, boolean loaded) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putBoolean(PROXY_LOADED, loaded);
		editor.commit();
	}

	/**
	 * The chosen company's namespace; "" when none is chosen.
	 */
	public static String getSelectedCompany(Context context) {
		return getInstance(context).getString(SELECTED_COMPANY, "");
	}

	public static void setSelectedCompany(Context context, String namespace) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.remove(SELECTED_COMPANY);
		editor.putString(SELECTED_COMPANY, namespace);
		editor.commit();
	}
}

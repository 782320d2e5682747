package com.jalrafen.coffee_automatization.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.model.Category;
import com.jalrafen.coffee_automatization.model.Menu;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.model.Venue;
import com.jalrafen.coffee_automatization.model.module.type4.AdditionalProfileFields;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Data downloaded from the server (menu, venues, gifts) kept as JSON in "loaded_data.emp", so the
 * app can start offline with the last copy.
 */
public class LoadedData {

	private static SharedPreferences mSettings;

	private static String LOADED_DATA = "loaded_data.emp";

	private static String MENU = "menu";
	private static String VENUES = "venues";
	private static String VENUES_SIZE = "venues_size";
	private static String GIFTS = "gifts";

	private static SharedPreferences getInstance(Context context) {
		if (mSettings == null)
			mSettings = context.getSharedPreferences(LOADED_DATA, Context.MODE_PRIVATE);
		return mSettings;
	}

	public static SharedPreferences.Editor getEditor(Context context) {
		return getInstance(context).edit();
	}

	/**
	 * Parses the stored menu each call. Returns null when nothing or "" is stored, or when the JSON
	 * cannot be parsed. The stored text may be the raw server reply (pull-to-refresh) or a
	 * serialized Menu, so the default group modifiers are set again on every top-level category.
	 */
	public static Menu getMenu(Context context) {
		String json = getInstance(context).getString(MENU, "");
		if (TextUtils.isEmpty(json))
			return null;
		try {
			Menu menu = LoganSquare.parse(json, Menu.class);
			if (menu != null && menu.getMenu() != null) {
				for (Category c : menu.getMenu()) {
					Menu.setDefaultGroupModifier(c);
				}
			}
			return menu;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Stores the menu JSON as given. "" clears the menu, so getMenu returns null.
	 */
	public static void setMenu(Context context, String json) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.remove(MENU);
		editor.putString(MENU, json);
		editor.commit();
	}

	/**
	 * Never null: an empty list when nothing is stored or the JSON cannot be parsed.
	 */
	public static List<Venue> getVenues(Context context) {
		String json = getInstance(context).getString(VENUES, "");
		if (TextUtils.isEmpty(json))
			return new ArrayList<>();
		try {
			List<Venue> venues = LoganSquare.parseList(json, Venue.class);
			return venues == null ? new ArrayList<Venue>() : venues;
		} catch (IOException e) {
			e.printStackTrace();
			return new ArrayList<>();
		}
	}

	/**
	 * If serialization fails, the error is only printed and the previous list stays in place.
	 */
	public static void setVenues(Context context, List<Venue> venues) {
		try {
			getEditor(context).putString(VENUES, LoganSquare.serialize(venues, Venue.class)).commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void setVenuesSize(Context context, int size) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putInt(VENUES_SIZE, size);
		editor.commit();
	}

	/**
	 * Gifts for loyalty points, from the "items" array of the gifts reply. Never null: an empty
	 * list when nothing is stored or the JSON cannot be parsed.
	 */
	public static List<Product> getGifts(Context context) {
		String json = getInstance(context).getString(GIFTS, "");
		if (TextUtils.isEmpty(json))
			return new ArrayList<>();
		try {
			List<Product> gifts = LoganSquare.parseList(json, Product.class);
			return gifts == null ? new ArrayList<Product>() : gifts;
		} catch (IOException e) {
			e.printStackTrace();
			return new ArrayList<>();
		}
	}

	/**
	 * Takes the raw JSON array and stores it without validation.
	 */
	public static void setGifts(Context context, String jsonArray) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.remove(GIFTS);
		editor.putString(GIFTS, jsonArray);
		editor.commit();
	}

	/**
	 * The extra profile fields are module 4, stored by ModulesRequest in ModulesData; this reads
	 * them from there. Null when the company has no module 4.
	 */
	public static AdditionalProfileFields getAdditionalFields(Context context) {
		return (AdditionalProfileFields) ModulesData.getModule(context, 4);
	}
}

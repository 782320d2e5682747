/*
 * Caches company profile data in the private SharedPreferences file "company_data.emp": plain
 * strings, boolean feature flags, a back-end selector int and lists serialized to JSON. City and
 * email lists are converted with Gson, while delivery types and geo-push info are converted with
 * LoganSquare, so each getter relies on the format its own setter wrote. getInstance keeps the
 * first preferences object in a static field, and every setter commits synchronously. Missing
 * strings read as "", missing flags as false and a missing back end as AUTO_APP.
 */
package com.jalrafen.coffee_automatization.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.bluelinelabs.logansquare.LoganSquare;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrafen.coffee_automatization.model.DeliveryType;
import com.jalrafen.coffee_automatization.model.module.type5.GeoPushInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CompanyData {

	private static SharedPreferences mSettings;

	private static String COMPANY = "company_data.emp";

	private static String CITIES = "cities";
	private static String EMAILS = "emails";
	private static String DESCRIPTION = "descriptions";
	private static String APP_NAME = "app_name";
	private static String SITE = "site";
	private static String COLOR = "color";
	private static String PROMO_CODE = "promo_code";
	private static String PICK_UP_VENUE_AT_STARTUP = "pick_up_venue_at_startup";
	private static String PHONE = "phone";
	private static String DELIVERY_TYPES = "delivery_types";
	private static String SHARE_GIFT = "share_gift";
	private static String SHARE_INVITATION = "share_invitation";
	private static String SHARE_TITLE = "share_title";
	private static String WALLET = "wallet";
	private static String SHARE_DESCRIPTION = "share_description";
	private static String SHARE_INFO = "share_info";
	private static String GEOPUSH_INFO = "geopush_info";
	private static String GEOPUSH_ENABLE = "geopush_enable";
	private static String BACK_END = "BACK_END";
	private static String CURRENCY = "CURRENCY";
	/**
	 * The preferences object from the first context is kept for the life of the process, and later
	 * contexts are not consulted.
	 */
	private static SharedPreferences getInstance(Context context) {
		if (mSettings == null)
			mSettings = context.getSharedPreferences(COMPANY, Context.MODE_PRIVATE);
		return mSettings;
	}

	public static SharedPreferences.Editor getEditor(Context context) {
		return getInstance(context).edit();
	}

	public static List<String> getDeliveryCities(Context context) {
		Gson gson = new Gson();
		String json = getInstance(context).getString(CITIES, "");
		// When the key is absent, getString returns the very "" literal passed as the default, so
		// this reference comparison matches and an empty list comes back. A stored list is decoded
		// by Gson.
		if (json == "")
			return new ArrayList<>();
		// A list saved from null is stored by Gson as "null", which parses back to null rather
		// than to an empty list.
		List<String> cities = gson.fromJson(json,
				new TypeToken<ArrayList<String>>() {
				}.getType());
		return cities;
	}

	public static void setDeliveryCities(Context context, List<String> cities) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.remove(CITIES);

		Gson gson = new Gson();
		String json = gson.toJson(cities);
		editor.putString(CITIES, json);
		editor.commit();
	}

	public static ArrayList<String> getEmails(Context context) {
		Gson gson = new Gson();
		String json = getInstance(context).getString(EMAILS, "");
		// Works like the city check above: an absent key yields the default literal and an empty
		// list.
		if (json == "")
			return new ArrayList<>();
		ArrayList<String> emails = gson.fromJson(json,
				new TypeToken<ArrayList<String>>() {
				}.getType());
		return emails;
	}

	public static void setEmails(Context context, List<String> emails) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.remove(EMAILS);

		Gson gson = new Gson();
		String json = gson.toJson(emails);
		editor.putString(EMAILS, json);
		editor.commit();

	}
	
	public static void setDescription(Context context, String text) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.remove(DESCRIPTION);
		editor.putString(DESCRIPTION, text);
		editor.commit();
	}
	
	public static String getDescription(Context context) {
		return getInstance(context).getString(DESCRIPTION, "");
	}
	
	public static String getAppName(Context context) {
		return getInstance(context).getString(APP_NAME, "");
	}
	
	public static void setAppName(Context context, String text) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.remove(APP_NAME);
		editor.putString(APP_NAME, text);
		editor.commit();
	}
	
	public static String getPhone(Context context) {
		return getInstance(context).getString(PHONE, "");
	}
	
	public static void setPhone(Context context, String text) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.remove(PHONE);
		editor.putString(PHONE, text);
		editor.commit();
	}
	
	public static String getSite(Context context) {
		return getInstance(context).getString(SITE, "");
	}
	
	public static void setSite(Context context, String text) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.remove(SITE);
		editor.putString(SITE, text);
		editor.commit();
	}

	/**
	 * Parses the raw JSON saved by setDeliveryTypes. If LoganSquare throws IOException the trace
	 * is printed and null is returned, so callers must check for null.
	 */
	public static List<DeliveryType> getDeliveryTypes(Context context) {
		String deliveryTypesJSON = getInstance(context).getString(DELIVERY_TYPES, "");
		List<DeliveryType> listDeliveryTypes = null;
		try {
			listDeliveryTypes = LoganSquare.parseList(deliveryTypesJSON, DeliveryType.class);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return listDeliveryTypes;
	}

	/**
	 * The text is stored unparsed, so malformed JSON only shows up when getDeliveryTypes parses
	 * it.
	 */
	public static void setDeliveryTypes(Context context, String text) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.remove(DELIVERY_TYPES);
		editor.putString(DELIVERY_TYPES, text);
		editor.commit();
	}

	public static String getActionColor(Context context) {
		return getInstance(context).getString(COLOR, "");
	}

	public static void setActionColor(Context context, String text) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.remove(COLOR);
		editor.putString(COLOR, text);
		editor.commit();
	}

	public static Boolean getPromoCodeActive(Context context) {
		return getInstance(context).getBoolean(PROMO_CODE, false);
	}

	/**
	 * putBoolean takes a primitive, so a null Boolean throws NullPointerException on unboxing;
	 * this holds for every Boolean flag setter here. These setters overwrite the flag without a
	 * preceding remove.
	 */
	public static void setPromoCodeActive(Context context, Boolean flag) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putBoolean(PROMO_CODE, flag);
		editor.commit();
	}

	public static Boolean getPickUpVenueAtStartup(Context context) {
		return getInstance(context).getBoolean(PICK_UP_VENUE_AT_STARTUP, false);
	}

	public static void setPickUpVenueAtStartup(Context context, Boolean flag) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putBoolean(PICK_UP_VENUE_AT_STARTUP, flag);
		editor.commit();
	}

	public static Boolean getShareGiftFlag(Context context) {
		return getInstance(context).getBoolean(SHARE_GIFT, false);
	}

	public static void setShareGiftFlag(Context context, Boolean flag) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putBoolean(SHARE_GIFT, flag);
		editor.commit();
	}

	public static Boolean getShareInvitationFlag(Context context) {
		return getInstance(context).getBoolean(SHARE_INVITATION, false);
	}

	public static void setShareInvitationFlag(Context context, Boolean flag) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putBoolean(SHARE_INVITATION, flag);
		editor.commit();
	}


	public static Boolean getWalletFlag(Context context) {
		return getInstance(context).getBoolean(WALLET, false);
	}

	public static void setWalletFlag(Context context, Boolean flag) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putBoolean(WALLET, flag);
		editor.commit();
	}

	/**
	 * Currency is stored as given and reads "" until set.
	 */
	public static void setCurrency(Context context, String currency) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.remove(CURRENCY);
		editor.putString(CURRENCY, currency);
		editor.commit();
	}
	public static String getCurrency(Context context) {
		return getInstance(context).getString(CURRENCY,"");
	}
	public static String getShareTitle(Context context) {
		return getInstance(context).getString(SHARE_TITLE, "");
	}

	public static String getShareInfo(Context context) {
		return getInstance(context).getString(SHARE_INFO, "");
	}

	public static String getShareDescription(Context context) {
		return getInstance(context).getString(SHARE_DESCRIPTION, "");
	}

	/**
	 * The share setters overwrite the stored text directly, and the matching getters return ""
	 * while nothing is stored.
	 */
	public static void setShareInfo(Context context, String text) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putString(SHARE_INFO, text);
		editor.commit();
	}

	public static void setShareTitle(Context context, String text) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putString(SHARE_TITLE, text);
		editor.commit();
	}

	public static void setShareDescription(Context context, String text) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putString(SHARE_DESCRIPTION, text);
		editor.commit();
	}

	@Deprecated
	public static void setGeopushInfo(Context context, GeoPushInfo geoPushInfo) {
		try {
			// serialize is evaluated before putString, so when it throws IOException nothing is
			// written and the previous value stays.
			getEditor(context).putString(GEOPUSH_INFO, LoganSquare.serialize(geoPushInfo)).commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Deprecated
	public static GeoPushInfo getGeopushInfo(Context mContext) throws IOException {
		// Absent info is parsed from "", and any parse failure reaches the caller as IOException.
		return LoganSquare.parse(getInstance(mContext).getString(GEOPUSH_INFO, ""), GeoPushInfo.class);
	}


	/**
	 * Selector values stored under BACK_END; getBackEnd returns AUTO_APP (0) while none is saved.
	 */
	public static final int AUTO_APP = 0;
	public static final int IIKO_APP = 1;

	public static int getBackEnd(Context mContext) {
		return getInstance(mContext).getInt(BACK_END, AUTO_APP);
	}

	/**
	 * Stores the int as given, without checking that it is AUTO_APP or IIKO_APP.
	 */
	public static void setBackEnd(Context mContext,int value){
		SharedPreferences.Editor editor = getEditor(mContext);
		editor.putInt(BACK_END,value);
		editor.commit();
	}
}

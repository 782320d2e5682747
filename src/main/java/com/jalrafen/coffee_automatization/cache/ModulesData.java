package com.jalrafen.coffee_automatization.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.model.module.type11_12_13.AdditionalOrderFields;
import com.jalrafen.coffee_automatization.model.module.type18.CustomAddressField;
import com.jalrafen.coffee_automatization.model.module.type20.SocialNetworks;
import com.jalrafen.coffee_automatization.model.module.type4.AdditionalProfileFields;
import com.jalrafen.coffee_automatization.model.module.type5.GeoPushInfo;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Company modules in "modules.emp", one stored value per module type, written by ModulesRequest.
 * The same file keeps single module values (getModuleInfo/setModuleInfo) keyed by type, group and
 * field; clearModules leaves those in place.
 */
public class ModulesData {

	private static SharedPreferences mSettings;

	private static String MODULES = "modules.emp";

	/**
	 * Key of a stored module, e.g. "module_11". clearModules removes every key with this prefix.
	 */
	private static String MODULE_PREFIX = "module_";

	/**
	 * Key of a single module value, e.g. "type=16, group_id=confirm_by_sms, field_id=confirm_by_sms".
	 */
	private static String MODULE_INFO = "type=%d, group_id=%s, field_id=%s";

	private static SharedPreferences getInstance(Context context) {
		if (mSettings == null)
			mSettings = context.getSharedPreferences(MODULES, Context.MODE_PRIVATE);
		return mSettings;
	}

	public static SharedPreferences.Editor getEditor(Context context) {
		return getInstance(context).edit();
	}

	private static String moduleKey(int type) {
		return MODULE_PREFIX + type;
	}

	/**
	 * Drops every stored module, so types missing from the next reply count as absent.
	 */
	public static void clearModules(Context context) {
		SharedPreferences.Editor editor = getEditor(context);
		for (String key : new ArrayList<>(getInstance(context).getAll().keySet())) {
			if (key.startsWith(MODULE_PREFIX))
				editor.remove(key);
		}
		editor.commit();
	}

	/**
	 * Stores the module's JSON (or text) as given. "" still marks the module as present.
	 */
	public static void setModule(Context context, int type, String json) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putString(moduleKey(type), json);
		editor.commit();
	}

	public static boolean hasModule(Context context, int type) {
		return getInstance(context).contains(moduleKey(type));
	}

	/**
	 * Returns the module parsed to its type, or null when the module is absent or its JSON cannot
	 * be parsed: 4 AdditionalProfileFields, 5 GeoPushInfo, 11 AdditionalOrderFields,
	 * 18 List&lt;CustomAddressField&gt;, 20 SocialNetworks. Every other type (17 and 19 are texts)
	 * returns the stored String.
	 */
	public static Object getModule(Context context, int type) {
		if (!hasModule(context, type))
			return null;
		String json = getInstance(context).getString(moduleKey(type), "");
		try {
			switch (type) {
				case 4:
					return LoganSquare.parse(json, AdditionalProfileFields.class);
				case 5:
					return LoganSquare.parse(json, GeoPushInfo.class);
				case 11:
					return LoganSquare.parse(json, AdditionalOrderFields.class);
				case 18:
					return LoganSquare.parseList(json, CustomAddressField.class);
				case 20:
					return LoganSquare.parse(json, SocialNetworks.class);
				default:
					return json;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns "" when nothing is stored under this type, group and field.
	 */
	public static String getModuleInfo(int type, String group, String field, Context context) {
		return getInstance(context).getString(String.format(MODULE_INFO, type, group, field), "");
	}

	public static void setModuleInfo(int type, String group, String field, String value, Context context) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putString(String.format(MODULE_INFO, type, group, field), value);
		editor.commit();
	}
}

/*
 * Keeps the user's profile, session token, order choices, permission-rationale flags, saved
 * delivery addresses and assorted app flags in a private SharedPreferences file, with a static
 * getter and setter for each value. Every method takes a Context, which is only used to open the
 * preferences file on the first call. After that the handle is cached in a static field and shared
 * by all accessors. Most setters remove the key, put the new value and commit synchronously.
 * Streets, address lists and promo id lists are stored as JSON strings through LoganSquare or
 * Gson. Per-delivery-type slot and timestamp values live in a second preferences file handled by
 * the nested DeliveryData class, and clearAll wipes both files.
 */
package com.jalrafen.coffee_automatization.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.bluelinelabs.logansquare.LoganSquare;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrafen.coffee_automatization.model.DeliveryType;
import com.jalrafen.coffee_automatization.model.Slot;
import com.jalrafen.coffee_automatization.model.Street;
import com.jalrafen.coffee_automatization.util.Helper;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UserData {

	/**
	 * Cached handle to the user preferences file. It stays null until the first getInstance call
	 * and is then reused for the life of the process.
	 */
	private static SharedPreferences mSettings;

	private static String USER_DATA = "user.emp";
	private static String NAME = "name";
	private static String PIC = "pic";
	private static String PHONE = "phone";
	private static String TOKEN = "token";
	private static String PHONE_CONFIRMED = "phone_confirmed";
	private static String EMAIL = "email";
	private static String CONTRACT = "contract";
	private static String CLIENT_ID = "client_id";
	private static String NOTIFICATIONS = "notifications";

	private static String LOCATION_REASON_SHOWED = "location_reason_showed";
	private static String CONTACTS_REASON_SHOWED = "contacts_reason_showed";
	private static String SDCARD_REASON_SHOWED = "sdcard_reason_showed";

	private static String CONFIDENCE = "confidence";
	private static String COMMENT = "comment";
	private static String SHOP = "shop";
	private static String VENUE = "venue";
	private static String WALLET_BALANCE = "wallet";
	private static String TIME_ORDER = "time";
	private static String PROMO_IDS = "promo_ids";
	private static String LATITUDE = "latitude";
	private static String LONGITUDE = "longitude";
	private static String DATA_SEND = "data_send";
	private static String FIRST_RUN = "first_run";
	private static String INDEXING_PRODUCTS = "indexing_product";
	private static String PHONE_NUMBER_SENT = "phone_sent";
	private static String DELIVERY_STREET = "delivery_street";
	private static String DELIVERY_ID = "delivery_id";
	private static String HAS_SUBSCRIPTION = "subscription";
	private static String DELIVERY_SLOT_ID = "delivery_slot_id";
	private static String GEOFENCE_ADDED = "geofence_added";
	private static String GEOPUSH_PUSHED = "geopush_pushed";
	private static String ADDITIONAL_FIELDS = "add_fields";
	private static String USER_ADDRESSES = "user_addresses";
	private static String SAVE_CHOOSE = "save_choose";
	private static String LAST_ORDER = "last_order";
	private static String GCM_TOKEN = "gcm_token";
	private static String BRANCH = "branch";

	/**
	 * Format for the keys of additional fields. For example, type 2, group "a" and field "b" give
	 * the key "type=2, group_id=a, field_id=b", so each field gets its own entry.
	 */
	private static String FIELD_INFO = "type=%d, group_id=%s, field_id=%s";

	/* Private

	 */
	private static SharedPreferences getInstance(Context context) {
		// Only the first caller's context opens the file. Later calls ignore their context and
		// return the cached handle.
		if (mSettings == null) {
			mSettings = context.getSharedPreferences(USER_DATA,
					Context.MODE_PRIVATE);
		}
		return mSettings;
	}

	/**
	 * Each call returns a fresh editor. Its changes are written only when commit or apply is
	 * called on that same editor, which is why every setter keeps the editor in a local variable.
	 */
	public static SharedPreferences.Editor getEditor(Context context){
		return getInstance(context).edit();
	}

	/*

	PREFERENCES

	 */

	public static String getGcmToken(Context context) {
		SharedPreferences settings = getInstance(context);
		return settings.getString(GCM_TOKEN, "");
	}

	public static void setGcmToken(Context context, String token) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.remove(GCM_TOKEN);
		editor.putString(GCM_TOKEN, token);
		// commit writes to disk synchronously before returning, so each setter blocks its calling
		// thread until the value is persisted.
		editor.commit();
	}

	public static String getUserName(Context context) {
		SharedPreferences settings = getInstance(context);
		return settings.getString(NAME, "");
	}

	public static void setUserName(Context context, String userName) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.remove(NAME);
		editor.putString(NAME,userName);
		editor.commit();
	}
	
	public static String getUserPic(Context context) {
		SharedPreferences settings = getInstance(context);
		return settings.getString(PIC, "");
	}

	public static void setUserPic(Context context, String userPic) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.remove(PIC);
		editor.putString(PIC,userPic);
		editor.commit();
	}

	public static boolean getPhoneConfirmed(Context context) {
		SharedPreferences settings = getInstance(context);
		return settings.getBoolean(PHONE_CONFIRMED, false);
	}

	public static void setPhoneConfirmed(Context context, boolean confirmed) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.remove(PHONE_CONFIRMED);
		editor.putBoolean(PHONE_CONFIRMED,confirmed);
		editor.commit();
	}

	public static String getToken(Context context) {
		SharedPreferences settings = getInstance(context);
		return settings.getString(TOKEN, "");
	}
	
	public static void setToken(Context context, String token) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.remove(TOKEN);
		editor.putString(TOKEN,token);
		editor.commit();
	}

	public static String getUserMail(Context context) {
		SharedPreferences settings = getInstance(context);
		return settings.getString(EMAIL, "");
	}


	public static void setUserMail(Context context, String userMail) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.remove(EMAIL);
		editor.putString(EMAIL,userMail);
		editor.commit();
	}

	public static String getContractNumber(Context context) {
		SharedPreferences settings = getInstance(context);
		return settings.getString(CONTRACT, "");
	}


	public static void setContractNumber(Context context, String contractNumber) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.remove(CONTRACT);
		editor.putString(CONTRACT,contractNumber);
		editor.commit();
	}

	/**
	 * Returns the stored phone with every '+' removed. For example, "+79001234567" becomes
	 * "79001234567".
	 */
	public static String getUserPhone(Context context) {
		SharedPreferences settings = getInstance(context);
		String result = settings.getString(PHONE, "");
		if (result.contains("+")) {
			result = result.replace("+", "");
		}
		// Writes the normalized number back, so every read also performs a synchronous commit and
		// later reads find no '+'.
		UserData.setUserPhone(context, result);
		return  result;
	}
	
	public static void setUserPhone(Context context, String userPhone) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.remove(PHONE);
		editor.putString(PHONE,userPhone);
		editor.commit();
	}

	public static String getClientID(Context context) {
		SharedPreferences settings = getInstance(context);
		return settings.getString(CLIENT_ID, "");
	}

	public static void setClientID(Context context, String clientID) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.remove(CLIENT_ID);
		editor.putString(CLIENT_ID,clientID);
		editor.commit();
	}

	public static boolean getSaveVenueChoose(Context context) {
		SharedPreferences settings = getInstance(context);
		return settings.getBoolean(SAVE_CHOOSE, false);
	}

	public static void setSaveVenueChoose(Context context, Boolean venueChoose) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.remove(SAVE_CHOOSE);
		editor.putBoolean(SAVE_CHOOSE, venueChoose);
		editor.commit();
	}

	/**
	 * Notifications count as enabled until the user explicitly stores false.
	 */
	public static boolean getNotificationsFlag(Context context) {
		SharedPreferences settings = getInstance(context);
		return settings.getBoolean(NOTIFICATIONS, true);
	}

	public static void setNotificationsFlag(Context context, Boolean notificationsEnabled) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.remove(NOTIFICATIONS);
		editor.putBoolean(NOTIFICATIONS,notificationsEnabled);
		editor.commit();
	}

	public static boolean getLocationPermissionReasonShowed(Context context) {
		SharedPreferences settings = getInstance(context);
		return settings.getBoolean(LOCATION_REASON_SHOWED, false);
	}

	public static void setLocationPermissionReasonShowed(Context context, Boolean flag) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.remove(LOCATION_REASON_SHOWED);
		editor.putBoolean(LOCATION_REASON_SHOWED,flag);
		editor.commit();
	}

	public static boolean getContactsReasonShowed(Context context) {
		SharedPreferences settings = getInstance(context);
		return settings.getBoolean(CONTACTS_REASON_SHOWED, false);
	}

	public static void setContactsReasonShowed(Context context, Boolean flag) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.remove(CONTACTS_REASON_SHOWED);
		editor.putBoolean(CONTACTS_REASON_SHOWED,flag);
		editor.commit();
	}public static boolean getSDCardReasonShowed(Context context) {
		SharedPreferences settings = getInstance(context);
		return settings.getBoolean(SDCARD_REASON_SHOWED, false);
	}

	public static void setSDCardReasonShowed(Context context, Boolean flag) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.remove(SDCARD_REASON_SHOWED);
		editor.putBoolean(SDCARD_REASON_SHOWED, flag);
		editor.commit();
	}

	/**
	 * Defaults to true when the flag has never been written.
	 */
	public static boolean getConfidencePolicyFlag(Context context) {
		SharedPreferences settings = getInstance(context);
		return settings.getBoolean(CONFIDENCE, true);
	}

	public static void setConfidencePolicyFlag(Context context, Boolean confidenceFlag) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.remove(CONFIDENCE);
		editor.putBoolean(CONFIDENCE,confidenceFlag);
		editor.commit();
	}

	public static String getComment(Context context) {
		SharedPreferences settings = getInstance(context);
		return settings.getString(COMMENT, "");
	}
	
	public static void setComment(Context context, String comment) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.remove(COMMENT);
		editor.putString(COMMENT,comment);
		editor.commit();
	}

	/**
	 * Reads the shop id as a string, and also accepts a value that was stored under the same key
	 * as a long.
	 */
	public static String getShopId(Context context) {
		SharedPreferences settings = getInstance(context);
		String result;
		try {
			result = settings.getString(SHOP, "");
		} catch (Exception e) {
			long id = settings.getLong(SHOP, 0);
			if (id == 0) result = "";
			else result = Long.toString(id);
		}
		return result;
	}

	/**
	 * Always stores the id as a string, so after any call here getShopId takes the plain getString
	 * path.
	 */
	public static void setShopId(Context context, String id) {
		SharedPreferences.Editor editor = getEditor(context);

		editor.remove(SHOP);
		editor.putString(SHOP,id);
		editor.commit();
	}

	/**
	 * The int delivery type is widened to long and passed to DeliveryData, which keeps slot
	 * choices in its own preferences file.
	 */
	public static long getSlot(int deliveryType, Context context) {
		return DeliveryData.getSlot(deliveryType, context);
	}

	/**
	 * The deliveryType argument is the delivery type id, which DeliveryData uses as the preference
	 * key for the chosen slot.
	 */
	public static void setSlot(Context context, long deliveryType, long slotId) {
		DeliveryData.setSlot(context, deliveryType, slotId);
	}

	public static long getTimestamp(Context context, long deliveryTypeId) {
		return DeliveryData.getTimestamp(context, deliveryTypeId);
	}

	public static void setTimestamp(Context context, long deliveryId, long timestamp) {
		DeliveryData.setTimestamp(context, deliveryId, timestamp);
	}

	/**
	 * Returns -1 when no delivery id has been stored yet.
	 */
	public static int getDeliveryId(Context context) {
		SharedPreferences prefs = getInstance(context);
		return prefs.getInt(DELIVERY_ID, -1);

	}

	/**
	 * Overwrites the previous id without a remove and logs the new value before committing.
	 */
	public static void setDeliveryId(Context context, int deliveryId) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putInt(DELIVERY_ID, deliveryId);
		Helper.logError("show", "delivery id set: " +deliveryId);
		editor.commit();

	}


	public static String getVenueTitle(Context context) {
		SharedPreferences settings = getInstance(context);
		return settings.getString(VENUE, "");
	}
	
	public static void setVenueTitle(Context context, String venueTitle) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.remove(VENUE);
		editor.putString(VENUE,venueTitle);
		editor.commit();
	}

	public static String getTimeOrder(Context context) {
		SharedPreferences settings = getInstance(context);
		return settings.getString(TIME_ORDER, "");
	}

	public static void setTimeOrder(Context context, String timeOrder) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.remove(TIME_ORDER);
		editor.putString(TIME_ORDER, timeOrder);
		editor.commit();
	}

	/**
	 * Parses the stored JSON back into a Street. An IOException from parsing is printed and the
	 * method returns null.
	 */
	public static Street getDeliveryStreet(Context context) {
		SharedPreferences settings = getInstance(context);
		Street deliveryStreet = null;
		try {
			deliveryStreet =  LoganSquare.parse(settings.getString(DELIVERY_STREET, ""), Street.class);
			if (deliveryStreet != null) Helper.logError("address", "" + deliveryStreet.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}

		return deliveryStreet;

	}

	/**
	 * Serializes the street to JSON with LoganSquare and stores it under one key.
	 */
	public static void setDeliveryStreet(Context context, Street deliveryStreet) {
		SharedPreferences.Editor editor = getEditor(context);
		try {
			String serialized = LoganSquare.serialize(deliveryStreet);
			editor.putString(DELIVERY_STREET, serialized);
			editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
			editor.putString(DELIVERY_STREET, null);
			editor.commit();
		}
	}

	/**
	 * Stored as a Gson JSON array of longs, such as "[5,12]".
	 */
	public static ArrayList<Long> getPromoIds(Context context) {
		//empty list if nothing stored yet
		Gson gson = new Gson();
		String json = getInstance(context).getString(PROMO_IDS, "");
		// A missing key yields the default, and the method returns a new empty list instead of
		// parsing.
		if (json == "") return new ArrayList<Long>();
		Type type = new TypeToken<ArrayList<Long>>(){}.getType();
		ArrayList<Long> list = gson.fromJson(json, type);
		return list;
	}

	/**
	 * Appends rather than replaces. It reads the current list, adds the id and writes the whole
	 * list back, so duplicates are kept: [5] plus 5 becomes "[5,5]".
	 */
	public static void setPromoIds(Context context, long id) {
		ArrayList<Long> list = getPromoIds(context);
		list.add(id);

		SharedPreferences.Editor editor = getEditor(context);
		editor.remove(PROMO_IDS);

		Gson gson = new Gson();
		String json = gson.toJson(list);

		editor.putString(PROMO_IDS, json);
		editor.commit();
	}

	/**
	 * Coordinates are stored as float and widened to double on read, so precision is limited to
	 * float. A value that was never set reads as 0.
	 */
	public static double getCurrentLatitude(Context context){
		return getInstance(context).getFloat(LATITUDE,0);
	}

	public static void setCurrentLatitude(Context context, float latitude){
		SharedPreferences.Editor editor = getEditor(context);
		editor.remove(LATITUDE);
		editor.putFloat(LATITUDE,latitude);
		editor.commit();
	}

	public static double getCurrentLongitude(Context context){
		return getInstance(context).getFloat(LONGITUDE, 0);
	}

	public static void setCurrentLongitude(Context context, float longitude){
		SharedPreferences.Editor editor = getEditor(context);
		editor.remove(LONGITUDE);
		editor.putFloat(LONGITUDE,longitude);
		editor.commit();
	}

	public static boolean getDataSend(Context context) {
		SharedPreferences settings = getInstance(context);
		return settings.getBoolean(DATA_SEND, false);
	}

	public static void setDataSend(Context context, Boolean dataSend) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.remove(DATA_SEND);
		editor.putBoolean(DATA_SEND,dataSend);
		editor.commit();
	}

	public static boolean getIndexingFlag(Context context) {
		SharedPreferences settings = getInstance(context);
		return settings.getBoolean(INDEXING_PRODUCTS, false);
	}

	public static void setIndexingFlag(Context context, boolean flag) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.remove(INDEXING_PRODUCTS);
		editor.putBoolean(INDEXING_PRODUCTS,flag);
		editor.commit();
	}

	/**
	 * Defaults to true, so a fresh install or a cleared store reports a first run until false is
	 * written.
	 */
	public static boolean getFirstRunLoadingFlag(Context context) {
		SharedPreferences settings = getInstance(context);
		return settings.getBoolean(FIRST_RUN, true);
	}

	public static void setFirstRunLoadingFlag(Context context, boolean flag) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.remove(FIRST_RUN);
		editor.putBoolean(FIRST_RUN,flag);
		editor.commit();
	}

	public static boolean getPhoneSent(Context context) {
		SharedPreferences settings = getInstance(context);
		return settings.getBoolean(PHONE_NUMBER_SENT, false);
	}

	public static void setPhoneSent(Context context, Boolean flag) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.remove(PHONE_NUMBER_SENT);
		editor.putBoolean(PHONE_NUMBER_SENT,flag);
		editor.commit();
	}

	/**
	 * The balance is kept as a float, defaulting to 0 when absent, and widened to double for
	 * callers.
	 */
	public static double getWalletBalance(Context context) {
		return getInstance(context).getFloat(WALLET_BALANCE, 0);
	}

	public static void setWalletBalance(Context context, float balance) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.remove(WALLET_BALANCE);
		editor.putFloat(WALLET_BALANCE, balance);
		editor.commit();
	}

    /**
     * Clears both the user file and the DeliveryData file, so slot choices and timestamps are
     * removed along with the profile.
     */
    public static void clearAll(Context mContext) {
		getEditor(mContext).clear().commit();
		DeliveryData.getEditor(mContext).clear().commit();
    }

	public static String getBranchInfo(Context context) {
		SharedPreferences settings = getInstance(context);
		return settings.getString(BRANCH, "");
	}

	public static void setBranchInfo(Context context, String branchInfo) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.remove(BRANCH);
		editor.putString(BRANCH,branchInfo);
		editor.commit();
	}

	public static boolean isGeofenceAdded(Context context) {
		SharedPreferences sp = getInstance(context);
		return sp.getBoolean(GEOFENCE_ADDED, false);
	}

	public static void setGeofenceAdded(Context context, boolean isAdded) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.remove(GEOFENCE_ADDED)
			  .putBoolean(GEOFENCE_ADDED, isAdded)
		 	  .commit();
	}

	/**
	 * Builds a per-field key from FIELD_INFO and stores the text under it. Different
	 * type/group/field combinations never overwrite one another.
	 */
	public static void setAdditionalField(int type, String group_id, String field_id, String text, Context context) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putString(String.format(FIELD_INFO, type, group_id, field_id), text);
		editor.commit();
	}

	/**
	 * Uses the same key format as setAdditionalField and returns "" for a field that was never
	 * saved.
	 */
	public static String getAdditionalField(int type, String group_id, String field_id, Context context) {
		SharedPreferences sp = getInstance(context);
		return sp.getString(String.format(FIELD_INFO, type, group_id, field_id), "");
	}

	public static boolean isGeoPushed(Context context) {
		SharedPreferences sp = getInstance(context);
		return sp.getBoolean(GEOPUSH_PUSHED, false);
	}

	public static void setGeoPushed(Context context, boolean isPushed) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.remove(GEOPUSH_PUSHED)
				.putBoolean(GEOPUSH_PUSHED, isPushed)
				.commit();
	}

	public static boolean hasSubscription(Context context) {
		SharedPreferences sp = getInstance(context);
		return sp.getBoolean(HAS_SUBSCRIPTION, false);
	}

	public static void setHasSubscription(Context context, boolean flag) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.remove(HAS_SUBSCRIPTION)
				.putBoolean(HAS_SUBSCRIPTION, flag)
				.commit();
	}

	/**
	 * Replaces the whole saved address list with its LoganSquare JSON array. On an IOException the
	 * error is printed and nothing is committed.
	 */
	public static void setUserAddresses(Context context, List<Street> streets) {
		SharedPreferences.Editor editor = getEditor(context);
		try {
				editor.remove(USER_ADDRESSES)
						.putString(USER_ADDRESSES, LoganSquare.serialize(streets, Street.class))
						.commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses the stored JSON list of streets. If parsing throws IOException, an empty ArrayList is
	 * returned instead.
	 */
	public static List<Street> getUserAddresses(Context context) {
		SharedPreferences sp = getInstance(context);
		List<Street> result;
		try {
			result = LoganSquare.parseList(sp.getString(USER_ADDRESSES, ""), Street.class);
		} catch (IOException e) {
			e.printStackTrace();
			result = new ArrayList<>();
		}
		return result;
	}

	/**
	 * Uses list.contains, and therefore Street.equals, to skip an address that is already saved.
	 * Otherwise it appends the new one and rewrites the full list.
	 */
	public static void addUserAddress(Context context, Street s) {
		List<Street> list = getUserAddresses(context);
		if (!list.contains(s)) {
			list.add(s);
			setUserAddresses(context, list);
		}
	}

	public static String getLastOrder(Context context) {
		return getInstance(context).getString(LAST_ORDER, "");
	}

	public static void setLastOrder(Context context, String lastOrder) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.remove(LAST_ORDER).putString(LAST_ORDER, lastOrder).commit();
	}

	/**
	 * Holds delivery slot choices and timestamps in a separate preferences file, with its own
	 * cached handle that works like the outer one.
	 */
	protected static class DeliveryData {
		private static SharedPreferences mSettings;

		private static String DELIVERY_DATA = "delivery.emp";
		private static String DELIVERY_ID = "delivery.emp";
		/**
		 * Timestamp key per delivery id. For example, id 3 gives "delivery_timestamp_3".
		 */
		private static String DELIVERY_TIMESTAMP = "delivery_timestamp_%d";

		private static SharedPreferences getInstance(Context context) {
			if (mSettings == null) {
				mSettings = context.getSharedPreferences(DELIVERY_DATA,
						Context.MODE_PRIVATE);
			}
			return mSettings;
		}

		public static SharedPreferences.Editor getEditor(Context context){
			return getInstance(context).edit();
		}

		/**
		 * Stores the chosen slot under the delivery type id written as a decimal string, so type 7
		 * uses the key "7".
		 */
		public static void setSlot(Context context, long deliveryTypeId, long slotId) {
            SharedPreferences.Editor editor = getEditor(context);
            editor.putLong(String.valueOf(deliveryTypeId), slotId);
            editor.commit();
		}

		/**
		 * Returns the stored slot for a delivery type, falling back to that type's default slot.
		 */
		public static long getSlot(long deliveryTypeId, Context context) {
			long result = 0;
			try {
				// Looks up the delivery type in the company's delivery types and takes its slot
				// list.
				List<Slot> slots = DeliveryType.getById(deliveryTypeId, CompanyData.getDeliveryTypes(context)).getSlots();
				// Starts from the first slot's id and replaces it with the first slot flagged
				// isDef. For slots [10, 11(def), 12] the fallback is 11.
				long defaultSlot = slots.get(0).getId();
				for (Slot s : slots) {
					if (s.isDef()) {
						defaultSlot = s.getId();
						break;
					}
				}
				// A slot stored through setSlot takes priority over the computed default.
				return DeliveryData.getInstance(context).getLong(String.valueOf(deliveryTypeId), defaultSlot);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return result;

		}

		/**
		 * The key uses the id given here, so getTimestamp must be called with the same id to read
		 * it back.
		 */
		public static void setTimestamp(Context context, long deliveryId, long timestamp) {
			SharedPreferences.Editor editor = getEditor(context);
			editor.putLong(String.format(DELIVERY_TIMESTAMP, deliveryId), timestamp);
			editor.commit();
		}

		public static long getTimestamp(Context context, long deliveryTypeId) {
			// Stored timestamps are in seconds. A missing key reads as 0.
			long result = getInstance(context).getLong(String.format(DELIVERY_TIMESTAMP, deliveryTypeId), 0);
			if ("naruto".contains("vodaonline") && result == 0) {
				result = (System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS) / 1000; //24h by default
			} else
			if (result == -1) {
				result = System.currentTimeMillis() / 1000;

			}
			return result;

		}

	}

}

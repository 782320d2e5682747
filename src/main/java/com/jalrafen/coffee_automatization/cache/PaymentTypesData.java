package com.jalrafen.coffee_automatization.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.model.Payment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Payment settings in "payment_types.emp": the company's payment types and card/PayPal flags
 * (filled by PaymentTypesRequest), and the user's choice: payment type id (-1 none, 0 cash, 1 card,
 * 4 PayPal, 5 cash to courier), last used card PAN, whether a PayPal account is bound, and whether
 * the order is sent right after binding.
 */
public class PaymentTypesData {

	private static SharedPreferences mSettings;

	private static String PAYMENT_TYPES_DATA = "payment_types.emp";

	private static String PAYMENT_TYPES = "payment_types";
	private static String CARD_FLAG = "card_flag";
	private static String PAYPAL_FLAG = "paypal_flag";
	private static String HAVE_PAYPAL = "have_paypal";
	private static String LAST_CARD = "last_card";
	private static String PAY_IMMEDIATELY = "pay_immediately";
	private static String PAYMENT = "payment";

	private static SharedPreferences getInstance(Context context) {
		if (mSettings == null)
			mSettings = context.getSharedPreferences(PAYMENT_TYPES_DATA, Context.MODE_PRIVATE);
		return mSettings;
	}

	public static SharedPreferences.Editor getEditor(Context context) {
		return getInstance(context).edit();
	}

	/**
	 * The company's payment types. Never null: an empty list when nothing is stored or the JSON
	 * cannot be parsed.
	 */
	public static List<Payment> getPaymentTypes(Context context) {
		String json = getInstance(context).getString(PAYMENT_TYPES, "");
		if (TextUtils.isEmpty(json))
			return new ArrayList<>();
		try {
			List<Payment> types = LoganSquare.parseList(json, Payment.class);
			return types == null ? new ArrayList<Payment>() : types;
		} catch (IOException e) {
			e.printStackTrace();
			return new ArrayList<>();
		}
	}

	/**
	 * Takes the raw JSON array of payment types and stores it without validation.
	 */
	public static void setPaymentTypes(Context context, String jsonArray) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.remove(PAYMENT_TYPES);
		editor.putString(PAYMENT_TYPES, jsonArray);
		editor.commit();
	}

	/**
	 * Whether the company accepts bound bank cards.
	 */
	public static boolean getCardFlag(Context context) {
		return getInstance(context).getBoolean(CARD_FLAG, false);
	}

	public static void setCardFlag(Context context, boolean flag) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putBoolean(CARD_FLAG, flag);
		editor.commit();
	}

	/**
	 * Whether the company accepts PayPal.
	 */
	public static boolean getPayPalFlag(Context context) {
		return getInstance(context).getBoolean(PAYPAL_FLAG, false);
	}

	public static void setPayPalFlag(Context context, boolean flag) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putBoolean(PAYPAL_FLAG, flag);
		editor.commit();
	}

	/**
	 * Whether the user has a bound PayPal account.
	 */
	public static boolean getHavePayPal(Context context) {
		return getInstance(context).getBoolean(HAVE_PAYPAL, false);
	}

	public static void setHavePayPal(Context context, boolean havePayPal) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putBoolean(HAVE_PAYPAL, havePayPal);
		editor.commit();
	}

	/**
	 * PAN of the last chosen card; "" when none.
	 */
	public static String getLastCard(Context context) {
		return getInstance(context).getString(LAST_CARD, "");
	}

	public static void setLastCard(Context context, String pan) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.remove(LAST_CARD);
		editor.putString(LAST_CARD, pan);
		editor.commit();
	}

	public static boolean getPayImmediately(Context context) {
		return getInstance(context).getBoolean(PAY_IMMEDIATELY, false);
	}

	public static void setPayImmediately(Context context, boolean payImmediately) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putBoolean(PAY_IMMEDIATELY, payImmediately);
		editor.commit();
	}

	/**
	 * The chosen payment type id; -1 when none is chosen.
	 */
	public static int getPayment(Context context) {
		return getInstance(context).getInt(PAYMENT, -1);
	}

	public static void setPayment(Context context, int payment) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putInt(PAYMENT, payment);
		editor.commit();
	}
}

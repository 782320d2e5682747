/*
 * Sends Google Analytics hits by building maps of protocol parameters keyed "&t", "&ec" and the
 * like, and passing each map to the tracker that ApplicationClass supplies. Each public method
 * fetches the tracker again on every call. It returns early when the tracker or context is null,
 * fills a fresh HashMap, and sends it. Any exception is caught and logged through Helper.logError.
 * The class keeps no state of its own. The only effect that outlasts a call is the screen name
 * that sendScreen and sendDimension set on the tracker.
 */
package com.jalrafen.coffee_automatization;

import android.content.Context;

import com.google.android.gms.analytics.Tracker;
import com.jalrafen.coffee_automatization.model.CurrentOrder;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Sends Google Analytics hits (screens, events, timings, custom dimensions, e-commerce) through
 * the application's tracker. Every method does nothing when no tracker is configured (no GA key
 * stored) and never throws. Categories and screen names are string resource ids.
 */
public final class AnalyticsTracker {

    /**
     * Only static methods are used, so no instance is ever created.
     */
    private AnalyticsTracker() {
    }

    /**
     * Returns null both when no ApplicationClass instance exists and when obtaining the tracker
     * throws, so callers treat either case as analytics being switched off.
     */
    private static Tracker getTracker() {
        try {
            ApplicationClass application = ApplicationClass.getInstance();
            return application == null ? null : application.getTracker();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * An unknown resource id makes getString throw, and the public methods catch and log that
     * instead of sending a hit.
     */
    private static String text(Context context, int resId) {
        return context.getString(resId);
    }

    /**
     * A null value leaves the parameter out of the hit altogether. Values that are always present,
     * such as the hit type, go through hit.put directly.
     */
    private static void put(Map<String, String> hit, String key, String value) {
        if (value != null)
            hit.put(key, value);
    }

    public static void sendScreen(Context context, int screenResId) {
        Tracker tracker = getTracker();
        if (tracker == null || context == null)
            return;
        try {
            // The screen name is set on the tracker itself, so the GA tracker also attaches it to
            // later hits sent through this tracker, not only to this screenview.
            tracker.setScreenName(text(context, screenResId));
            Map<String, String> hit = new HashMap<>();
            // "&t" is the hit type, and each public method sends exactly one fixed type per map.
            hit.put("&t", "screenview");
            tracker.send(hit);
        } catch (Exception e) {
            Helper.logError("AnalyticsTracker", "sendScreen: " + e);
        }
    }

    public static void sendEvent(Context context, int categoryResId, String action, String label) {
        Tracker tracker = getTracker();
        if (tracker == null || context == null)
            return;
        try {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "event");
            // The category comes from the resource id, while action and label come from the
            // caller. A null action or label is simply left out.
            put(hit, "&ec", text(context, categoryResId));
            put(hit, "&ea", action);
            put(hit, "&el", label);
            tracker.send(hit);
        } catch (Exception e) {
            Helper.logError("AnalyticsTracker", "sendEvent: " + e);
        }
    }

    public static void sendTime(Context context, int categoryResId, long millis, String name, String label) {
        Tracker tracker = getTracker();
        if (tracker == null || context == null)
            return;
        try {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "timing");
            put(hit, "&utc", text(context, categoryResId));
            // The duration is sent as a plain decimal string of milliseconds, so 1500 becomes
            // "1500". The variable name and label go in "&utv" and "&utl".
            hit.put("&utt", Long.toString(millis));
            put(hit, "&utv", name);
            put(hit, "&utl", label);
            tracker.send(hit);
        } catch (Exception e) {
            Helper.logError("AnalyticsTracker", "sendTime: " + e);
        }
    }

    /**
     * Sends a screen view carrying the client's identity as custom dimensions 1-4: client id,
     * phone, name, e-mail.
     */
    public static void sendDimension(Context context, int screenResId, String clientId, String phone,
                                     String name, String mail) {
        Tracker tracker = getTracker();
        if (tracker == null || context == null)
            return;
        try {
            tracker.setScreenName(text(context, screenResId));
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "screenview");
            // Dimension indexes 1 to 4 are fixed here. Any null argument leaves out only its own
            // dimension.
            put(hit, "&cd1", clientId);
            put(hit, "&cd2", phone);
            put(hit, "&cd3", name);
            put(hit, "&cd4", mail);
            tracker.send(hit);
        } catch (Exception e) {
            Helper.logError("AnalyticsTracker", "sendDimension: " + e);
        }
    }

    /**
     * E-commerce hits for a placed order: one "transaction" hit (id, total, delivery) and one
     * "item" hit per order line.
     */
    public static void sendTransaction(Context context, CurrentOrder order) {
        Tracker tracker = getTracker();
        if (tracker == null || context == null || order == null)
            return;
        try {
            // A null order id becomes "", so the transaction hit and every item hit still share
            // the same "&ti" value.
            String transactionId = order.getOrderID() != null ? order.getOrderID() : "";
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "transaction");
            hit.put("&ti", transactionId);
            // Locale.US keeps a dot as the decimal separator regardless of the device locale, so a
            // total of 250.5 is sent as "250.50" and never as "250,50".
            hit.put("&tr", String.format(Locale.US, "%.2f", order.getTotal()));
            hit.put("&ts", String.format(Locale.US, "%.2f", order.getDelivery()));
            tracker.send(hit);

            // The transaction hit is already sent at this point, so an order with null items still
            // produces that single hit.
            List<CurrentOrderItem> items = order.getItems();
            if (items == null)
                return;
            for (CurrentOrderItem item : items) {
                // A null line is skipped without stopping the hits for the lines after it.
                if (item == null)
                    continue;
                Map<String, String> itemHit = new HashMap<>();
                itemHit.put("&t", "item");
                itemHit.put("&ti", transactionId);
                put(itemHit, "&in", item.getTitle());
                put(itemHit, "&ic", item.getItemID());
                itemHit.put("&ip", String.format(Locale.US, "%.2f", item.getPrice()));
                itemHit.put("&iq", Integer.toString(item.getQuantity()));
                tracker.send(itemHit);
            }
        } catch (Exception e) {
            // An exception in the middle of the loop stops the remaining item hits, but hits sent
            // before it are not undone.
            Helper.logError("AnalyticsTracker", "sendTransaction: " + e);
        }
    }
}

/*
 * Receives Firebase data messages and handles them as NotificationReceiver handles Parse pushes,
 * reading the fields from the message's string map instead of JSON. parseNotification reports the
 * push to analytics, updates news or order history by type, may queue wallet and promo requests,
 * and ends in NotificationUtil. onNewToken only saves the token through UserData.
 */
package com.jalrafen.coffee_automatization.service;

import android.text.TextUtils;

import com.bluelinelabs.logansquare.LoganSquare;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.database.NewsDatabase;
import com.jalrafen.coffee_automatization.database.OrdersHistoryDataBase;
import com.jalrafen.coffee_automatization.model.News;
import com.jalrafen.coffee_automatization.model.OrderHistory;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.PromoRequest;
import com.jalrafen.coffee_automatization.network.request.WalletBalanceRequest;
import com.jalrafen.coffee_automatization.notification.NotificationReceiver;
import com.jalrafen.coffee_automatization.notification.NotificationUtil;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // A message with an empty data map is ignored, so a message carrying only a notification
        // part triggers nothing here.
        if (remoteMessage.getData().size() > 0) {
            parseNotification(remoteMessage.getData());
        }

    }

    /**
     * Stores the device's push token; SplashActivity registers it with the server
     * (RegisterDeviceRequest) on every start once the client is registered.
     */
    @Override
    public void onNewToken(String token) {
        UserData.setGcmToken(getApplicationContext(), token);
    }

    private void parseNotification(Map<String, String> pushData) {

        // Fetched for each message rather than kept in a field as the Parse receiver does.
        final VolleyRequestQueue queue = VolleyRequestQueue.getInstance(getApplicationContext());

        int type;
        final String head;
        final String text;
        String analyticsID;
        boolean show;
        String extraData = "";

        head = pushData.get("head");
        text = pushData.get("text");
        // Only analytics_id gets a default; head and text may stay null and are passed on as they
        // are.
        analyticsID = pushData.get("analytics_id");
        if (analyticsID == null) analyticsID = "";
        // parseBoolean gives true only for "true", in any case, and false for null. parseInt needs
        // type as a decimal string such as "4"; a missing or non-numeric value throws
        // NumberFormatException, which nothing here catches.
        show = Boolean.parseBoolean(pushData.get("should_popup"));
        type = Integer.parseInt(pushData.get("type"));

        AnalyticsTracker.sendScreen(getApplicationContext(), R.string.pushScreen);
        AnalyticsTracker.sendEvent(getApplicationContext(), R.string.pushScreen, "push_received", text + "|" + analyticsID);

        News news;
        switch (type) {

            case NotificationReceiver.TYPE_JUST_PUSH:
                extraData = pushData.get("full_text");
                // Without full_text the push has no extra text, as on the Parse path.
                if (extraData == null) extraData = "";
                break;
            case NotificationReceiver.TYPE_REVIEW_PUSH:
                try {
                    // The review field holds JSON text; if it cannot be parsed, the error is
                    // logged, extraData stays empty and the notification is still shown.
                    extraData = new JSONObject(pushData.get("review")).optString("order_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case NotificationReceiver.TYPE_NEWS_PUSH:
                try {
                    // news_data holds JSON text; a mapping failure leaves news null, so nothing is
                    // stored and extraData stays empty, but the notification still goes out.
                    news = LoganSquare.parse(pushData.get("news_data"), News.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    news = null;
                }
                if (news != null) {
                    extraData = news.getText();
                    NewsDatabase.updateOneNews(news, getApplicationContext());
                }
                break;
            case NotificationReceiver.TYPE_ORDER_PUSH:

                extraData = pushData.get("order_id");
                // As on the Parse path, an order push without an id shows a plain notification and
                // returns before any history update.
                if (TextUtils.isEmpty(extraData)) {
                    NotificationUtil.showSimpleNotification(getApplicationContext(), head, text, analyticsID);
                    return;
                }
                // Unlike the Parse path, order_status has no default, so it must be present and
                // numeric or parseInt throws.
                final int order_status = Integer.parseInt(pushData.get("order_status"));

                OrderHistory order = new OrderHistory();
                // The stored record with this id is reused so its other fields survive; an unknown
                // id gets a new record holding only the id and status.
                for (OrderHistory storedOrder : OrdersHistoryDataBase.readHistoryFromDataBase(getApplicationContext())) {
                    if (storedOrder.getOrderID().equals(extraData)) {
                        order = storedOrder;
                        break;
                    }
                }

                order.setOrderID(extraData);
                order.setStatus(order_status);

                switch (order_status) {
                    case 1:
                    case 5:
                        queue.add(new WalletBalanceRequest(getApplicationContext()));
                        queue.add(new PromoRequest(getApplicationContext()));
                        break;
                    case 0:
                        if (pushData.containsKey("time_str")) {
                            try {

                                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                // Parsed in the device's default time zone into epoch
                                // milliseconds; a malformed time is logged and leaves the stored
                                // delivery time unchanged.
                                Date mdate = df.parse(pushData.get("time_str").toString());
                                order.setDeliveryTime(mdate.getTime());
                                OrdersHistoryDataBase.updateTimeHistoryDataBase(order, getApplicationContext());

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }


                // The status is written for every order push with an id, after any delivery-time
                // update.
                OrdersHistoryDataBase.updateStatusHistoryDataBase(order, getApplicationContext());
                break;
        }

        // Reached for every type except an order push without an id. In every case that reaches
        // it, extraData is non-null, which the notification id needs.
        NotificationUtil.showParseNotification(getApplicationContext(), head, text, extraData, analyticsID, type, show);

    }

}

/*
 * Handles pushes delivered through Parse: onReceive reads the JSON in the com.parse.Data extra,
 * logs it, reports it to analytics, then branches on its type field. Order pushes update the
 * stored order history: the status, and for status 0 a delivery time. Statuses 1 and 5 also queue
 * wallet-balance and promo requests on a Volley queue shared across broadcasts. News pushes save
 * the news item, and the push then ends in a notification built by NotificationUtil.
 * MyFirebaseMessagingService reuses the type constants and runs the same steps for Firebase data
 * messages.
 */
package com.jalrafen.coffee_automatization.notification;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.LoganSquare;
import com.parse.ParsePushBroadcastReceiver;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.database.NewsDatabase;
import com.jalrafen.coffee_automatization.database.OrdersHistoryDataBase;
import com.jalrafen.coffee_automatization.model.News;
import com.jalrafen.coffee_automatization.model.OrderHistory;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.PromoRequest;
import com.jalrafen.coffee_automatization.network.request.WalletBalanceRequest;
import com.jalrafen.coffee_automatization.util.Helper;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationReceiver extends ParsePushBroadcastReceiver {

	/**
	 * Values of the payload's type field; any other value, 0 included, matches no case, so the
	 * notification is shown with empty extra data.
	 */
	public static final int TYPE_ORDER_PUSH = 1;
	public static final int TYPE_JUST_PUSH = 2;
	public static final int TYPE_REVIEW_PUSH = 3;
	public static final int TYPE_NEWS_PUSH = 4;
	/**
	 * Created by the first broadcast and reused by every later one in the same process.
	 */
	private static VolleyRequestQueue queue;
	
	@Override
	protected void onPushOpen(Context context, Intent intent) {
        super.onPushOpen(context, intent);
	}

	@Override
    public void onReceive(Context context, final Intent intent) {

        if (queue == null)
            queue = VolleyRequestQueue.getInstance(context);

        Helper.logError("got it " + intent.toString());
        Helper.logError("hello form parse");
        if (intent.getExtras() != null) {
            // Only broadcasts carrying the com.parse.Data extra are handled; any other broadcast
            // is logged and then dropped.
            boolean needPush = intent.getExtras().containsKey("com.parse.Data");
            if (needPush) {
                try {

                	Helper.logDebug("TAGG", intent.getStringExtra("com.parse.Data"));
                	final JSONObject pushData = new JSONObject(intent.getExtras().getString("com.parse.Data"));
                	
                	Helper.logError("TAGG", ""+pushData.toString());
                	Helper.logError(pushData.toString());
                	
                	int type;
                	final String text;
                	final String head;
                	String analyticsID;
                	String extraData = "";
                    boolean show;
                    
					// The opt getters return an empty string, false or 0 for missing keys, so a
					// payload without type yields 0 and skips every case of the switch.
					head = pushData.optString("head");
					text = pushData.optString("text");
					analyticsID = pushData.optString("analytics_id");
					if (analyticsID == null) analyticsID = "";
					
					show = pushData.optBoolean("should_popup");
					type = pushData.optInt("type");
					
					AnalyticsTracker.sendScreen(context, R.string.pushScreen);
					AnalyticsTracker.sendEvent(context, R.string.pushScreen, "push_received", text + "|" + analyticsID);
					
					News news;
					switch(type){
						
						case TYPE_JUST_PUSH:
							extraData = pushData.optString("full_text");
							break;
						case TYPE_REVIEW_PUSH:
									// A missing review object makes optJSONObject return null; the
									// chained call then throws NullPointerException, and the catch
									// at the end drops the push with no notification.
									extraData = pushData.optJSONObject("review").optString("order_id");
							
							break;
						case TYPE_NEWS_PUSH: 
								// A missing news_data object ends the same way as a missing
								// review; a body that LoganSquare cannot map throws IOException,
								// which the same catch handles.
								news = LoganSquare.parse(pushData.optJSONObject("news_data").toString(), News.class);
								extraData = news.getText();
								NewsDatabase.updateOneNews(news, context);
							break;
						case TYPE_ORDER_PUSH:

							extraData = pushData.optString("order_id");
							// An order push with no order id gets only a plain notification and
							// skips both the history update and the final notification.
							if (TextUtils.isEmpty(extraData)) {
								NotificationUtil.showSimpleNotification(context, head, text, analyticsID);
								return;
							}
							// A missing order_status reads as 0, so it takes the delivery-time
							// branch below.
							final int order_status = pushData.optInt("order_status");

							OrderHistory order = new OrderHistory();
							// A linear scan reuses the stored record with this id so its other
							// fields are kept; if none matches, a new OrderHistory holding only
							// the id and status is written.
							for (OrderHistory storedOrder : OrdersHistoryDataBase.readHistoryFromDataBase(context)){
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
									queue.add(new WalletBalanceRequest(context));
									queue.add(new PromoRequest(context));
									break;
								case 0:
									// The time is read in the device's default time zone and
									// turned into epoch milliseconds; a malformed value is logged
									// and leaves the delivery time unchanged.
									if (pushData.has("time_str")){
		    							try {
		    								SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		        							Date mdate = df.parse(pushData.opt("time_str").toString());
		        							order.setDeliveryTime(mdate.getTime());
		        							OrdersHistoryDataBase.updateTimeHistoryDataBase(order, context);
		    							} catch (ParseException e) {
		    								e.printStackTrace();
		    							}
		    						}
									break;
							}
							

							// Runs for every order push that has an id, after any delivery-time
							// update, so the stored status always reflects this push.
							OrdersHistoryDataBase.updateStatusHistoryDataBase(order, context);
							break;
					}

					NotificationUtil.showParseNotification(context, head, text, extraData, analyticsID, type, show);

                } catch (JSONException | NullPointerException | IOException e) {
   					e.printStackTrace();
				}
            }
        }
	}

	@Override
	protected void onPushReceive(Context context, Intent intent) {
		super.onPushReceive(context, intent);
	}

}

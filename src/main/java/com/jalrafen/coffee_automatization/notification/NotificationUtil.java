/*
 * Builds and posts the app's push notifications, each opening SplashActivity on tap with the push
 * fields as extras and from_push set to true. showParseNotification carries the full payload and
 * is keyed by the hash of extraData. showSimpleNotification carries only head, body and analytics
 * id and is keyed by the hash of the text. Both log a push_showed analytics event after posting.
 */
package com.jalrafen.coffee_automatization.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.SplashActivity;

public class NotificationUtil {
	
	/**
	 * Pushes with equal extraData, such as two status updates for one order id, share a
	 * notification id, so the newer one replaces the older; FLAG_CANCEL_CURRENT also drops the
	 * older intent. extraData must be non-null, since its hashCode is taken.
	 */
	public static void showParseNotification(Context context, final String head, String text, String extraData, String analyticsID, int type, boolean show){
		Intent notificationIntent = new Intent(context, SplashActivity.class);

		notificationIntent.putExtra("from_push", true);
		notificationIntent.putExtra("push_body", text);
		notificationIntent.putExtra("push_head", head);
		notificationIntent.putExtra("extra_data", extraData);
		notificationIntent.putExtra("analytics_id", analyticsID);
		notificationIntent.putExtra("push_type", type);
		notificationIntent.putExtra("should_popup", show);
		// The request code is the notification's id, so each shown notification keeps its own extras.
		PendingIntent pendingIntent = 
				PendingIntent.getActivity(context, extraData.hashCode(), notificationIntent,
						PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

		// Auto-cancel removes the notification when tapped, and the big text style shows the whole
		// text when expanded. In the vibrate pattern, the first value is a 500 ms wait and the
		// second a 500 ms vibration.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setContentIntent(pendingIntent).setSmallIcon(R.drawable.notification_icon)
		.setTicker(context.getString(R.string.appName)).setWhen(System.currentTimeMillis())
		.setAutoCancel(true).setContentTitle(head)
		.setContentText(text)
		.setStyle(new NotificationCompat.BigTextStyle().bigText(text))
		.setVibrate(new long[]{500, 500});

		notificationManager.notify(extraData.hashCode(), mBuilder.build());

		AnalyticsTracker.sendEvent(context, R.string.pushScreen, "push_showed", text + "|" + analyticsID);
	}
	
	/**
	 * Two simple pushes with the same text share one id and collapse into one notification. No
	 * push_type or extra_data extra is set, so the opened activity sees only the four extras put
	 * here.
	 */
	public static void showSimpleNotification(Context context, String head, String text, String analyticsID){
		Intent notificationIntent = new Intent(context, SplashActivity.class);

		notificationIntent.putExtra("from_push", true);
		notificationIntent.putExtra("push_body", text);
		notificationIntent.putExtra("analytics_id", analyticsID);
		notificationIntent.putExtra("push_head", head);
		
		PendingIntent pendingIntent = 
				PendingIntent.getActivity(context, text.hashCode(), notificationIntent,
						PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setContentIntent(pendingIntent).setSmallIcon(R.drawable.notification_icon)
		.setTicker(context.getString(R.string.appName)).setWhen(System.currentTimeMillis())
		.setAutoCancel(true).setContentTitle(head)
		.setContentText(text)
		.setStyle(new NotificationCompat.BigTextStyle().bigText(text))
		.setVibrate(new long[]{500, 500});

		notificationManager.notify(text.hashCode(), mBuilder.build());
		
		AnalyticsTracker.sendEvent(context, R.string.pushScreen, "push_showed", text + "|" + analyticsID);
	}

}

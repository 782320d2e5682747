/*
 * Decides, when the device enters a geofence, whether to show a promotional push, and shows it.
 * onHandleIntent passes only enter transitions to sendNotification. That method loads the module
 * with id 5 and checks one of two day thresholds. The time of the last push is stored in shared
 * preferences and a "pushed" flag is stored in UserData. On a match it records the time, sets the
 * flag, posts a notification that opens MainActivity, logs an analytics event and queues a request
 * to the server.
 */
package com.jalrafen.coffee_automatization.geofence;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.MainActivity;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.module.type5.GeoPushInfo;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.GeoPushAddRequest;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.util.SharedPreferencesHelper;

/**
 * IntentService queues incoming intents and handles them one at a time on a single worker thread,
 * then stops itself when the queue is empty.
 */
public class GeofenceTransitionIntentService extends IntentService {

    protected static final String TAG = "geofence-service";

    public GeofenceTransitionIntentService() {
        // IntentService uses this name for its worker thread.
        super(TAG);
    }

    public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs on the worker thread, so the preference reads and the notification work below stay off
     * the main thread. Dwell and exit transitions are ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        Helper.logVerbose(TAG, "onHandleIntent");

        // Test that the reported transition was of interest.
        if (geofencingEvent.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER) {
            sendNotification();
        }
    }

    private void sendNotification(){
        // Module 5 holds the push settings; if it is absent, nothing is shown and nothing is
        // recorded.
        GeoPushInfo geoPushInfo = (GeoPushInfo) ModulesData.getModule(getApplicationContext(), 5);

        SharedPreferences preferences = SharedPreferencesHelper.getPrefs(getApplicationContext());
        // A default of 0 means no push has fired yet, so the elapsed-days value is very large and
        // any threshold passes.
        Long lastFiredGeoTimeMillis = preferences.getLong("GEOFENCE_NOTIFICATION_KEY", 0);

        if (geoPushInfo == null) return;

        // The stored flag overrides whatever pushed state the cached module carried, so the branch
        // below follows this device's history.
        geoPushInfo.setPushed(UserData.isGeoPushed(getApplicationContext()));

        Helper.logDebug(TAG, "NOT NULL");
        boolean match = false;
        // Without isLastOrder, match stays false and the push is never shown.
        if (geoPushInfo.isLastOrder()) {
            if(geoPushInfo.isPushed()) {
                // Integer division truncates to whole days. For example, 3 days 20 hours since the
                // last push gives 3, which matches a daysWithoutPush of 3 but not 4.
                if ((System.currentTimeMillis() - lastFiredGeoTimeMillis) / (1000 * 3600 * 24) >= geoPushInfo.getDaysWithoutPush())
                    match = true;
            }else{
                // The last order timestamp is multiplied by 1000, so it is in seconds while
                // currentTimeMillis is in milliseconds.
                if ((System.currentTimeMillis() - geoPushInfo.getLastOrderTimestamp()*1000) / (1000 * 3600 * 24) >= geoPushInfo.getDaysWithoutOrder())
                    match = true;
            }
        }

        if(!match){
            Helper.logDebug(TAG, "FALSE");
            // The miss is still reported with the whole days since the last order, even when the
            // days-without-push rule was the one checked.
            AnalyticsTracker.sendEvent(getApplicationContext(), R.string.geoPushScreen, "geo_push_may_be",
                    String.valueOf((System.currentTimeMillis() - geoPushInfo.getLastOrderTimestamp()*1000) / (1000 * 3600 * 24)));
            return;
        }

        Helper.logDebug(TAG, "TRUE");
        // Recorded before notifying, so the next entry measures days without a push from this
        // moment.
        SharedPreferencesHelper.recordPrefs(getApplicationContext(), "GEOFENCE_NOTIFICATION_KEY", System.currentTimeMillis());

        // From now on, later entries use the days-without-push rule instead of days without an
        // order.
        if(!geoPushInfo.isPushed())
            UserData.setGeoPushed(getApplicationContext(), true);

        Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
        notificationIntent.putExtra("geo_push", true);

        // The back stack built from MainActivity's declared parent makes Back from the opened
        // activity behave like normal navigation.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(notificationIntent);
        // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent keeps
        // its identity but gets this intent's extras.
        PendingIntent notificationPendingIntent =
                stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.notification_icon)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                        R.drawable.ic_launcher))
                .setContentTitle(geoPushInfo.getHead())
                .setContentText(geoPushInfo.getText())
                .setContentIntent(notificationPendingIntent).setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL);


        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The fixed id 0 makes a new geo push replace an earlier one that is still shown.
        manager.notify(0, builder.build());

        AnalyticsTracker.sendEvent(getApplicationContext(), R.string.geoPushScreen, "geo_push_showed",
                String.format("%s %s", geoPushInfo.getHead(), geoPushInfo.getText()));

        VolleyRequestQueue.getInstance(getApplicationContext()).add(new GeoPushAddRequest(getApplicationContext()));
    }
}

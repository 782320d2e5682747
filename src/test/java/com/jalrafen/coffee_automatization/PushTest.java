/*
 * Drives the app's push handling under Robolectric and checks the outcome on three sides: what was
 * stored (order status in the orders history database, news in the news database), which
 * notification was posted, and what opening it starts. Pushes come in three forms: Parse
 * broadcasts carrying a JSON string, Firebase RemoteMessages built from string key/value pairs,
 * and geofence ENTER intents handed to GeofenceTransitionIntentService. Each test starts from
 * AppRunner.freshInstall. Tests change the stub server's Shop (news, modules, past orders) before
 * the app reads it, and afterwards query it for geo-push counts and device tokens. Order matters:
 * an order must be stored locally before a status push names it. Tests also relaunch the app after
 * changing Shop data that a later step depends on.
 */
package com.jalrafen.coffee_automatization;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.location.Geofence;
import com.google.firebase.messaging.RemoteMessage;
import com.jalrafen.coffee_automatization.activity.MainActivity;
import com.jalrafen.coffee_automatization.activity.OrderActivity;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.database.NewsDatabase;
import com.jalrafen.coffee_automatization.database.OrdersHistoryDataBase;
import com.jalrafen.coffee_automatization.geofence.GeofenceTransitionIntentService;
import com.jalrafen.coffee_automatization.model.News;
import com.jalrafen.coffee_automatization.model.OrderHistory;
import com.jalrafen.coffee_automatization.service.MyFirebaseMessagingService;
import com.jalrafen.coffee_automatization.util.SharedPreferencesHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import stubserver.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pushes as a device hands them to the app: Parse broadcasts, Firebase messages and geofence
 * events; the notifications they show and what opening them shows.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Application context used for broadcasts, both databases and the notification manager.
     */
    private Context app;
    /**
     * Stub server data that tests edit before the app reads it and query for what the app sent.
     */
    private Shop shop;

    @Before
    public void setUp() {
        // Runs before the context and shop are taken, so each test works on the state of a fresh
        // install.
        AppRunner.freshInstall();
        app = RuntimeEnvironment.getApplication();
        shop = AppRunner.server().shop();
    }

    @Test
    public void parsePushesStoreAnOrdersStatusAndNewsAndAreShown() throws Exception {
        Activity main = AppRunner.launch();
        storeOrder("5001");
        // Item n3 exists only on the server, so finding it stored after the push shows that the
        // ready-order push made the app fetch news again.
        JSONObject news = shop.object("news");
        news.getJSONArray("news").put(new JSONObject().put("id", "n3").put("title", "Winter menu")
                .put("text", "Gingerbread latte is here").put("start", 0));
        shop.put("news", news);

        // A type 1 push names a locally stored order and its new status. Here both values are JSON
        // numbers, whereas the Firebase path below sends everything as strings.
        parse(new JSONObject().put("type", 1).put("head", "Coffee Point").put("text", "Your order is ready")
                .put("order_id", "5001").put("order_status", 1));
        // Settles the launched activity rather than just idling, so the news fetch started by the
        // push has finished before the asserts.
        AppRunner.settle(main);

        assertEquals(1, storedOrder("5001").getStatus());
        assertNotNull("the ready order refreshes the news", storedNews("n3"));
        // The notification's title is the push's head and its text is the push's text.
        assertEquals("Your order is ready", text(notification("Coffee Point")));

        // A type 4 push carries the whole news item in news_data, so storing it needs no server
        // round trip and idling is enough.
        parse(new JSONObject().put("type", 4).put("head", "News").put("text", "Something new")
                .put("news_data", new JSONObject().put("id", "n4").put("title", "Tea week").put("text", "Teas at half price")));
        AppRunner.idle();

        assertEquals("Tea week", storedNews("n4").getTitle());
        // The notification shows the push text "Something new", not the news item's own text.
        assertEquals("Something new", text(notification("News")));
    }

    @Test
    public void firebaseMessagesOfEachTypeAreHandledAndShown() throws Exception {
        AppRunner.launch();
        storeOrder("5001");

        // RemoteMessage data is all strings, so type and status arrive as "1" and "0"; time_str
        // becomes the order's delivery time.
        firebase("type", "1", "head", "Order", "text", "Accepted", "order_id", "5001", "order_status", "0",
                "time_str", "2030-05-06 07:08:09");
        assertEquals(0, storedOrder("5001").getStatus());
        // The expected millis come from the same string parsed in the JVM's default time zone, so
        // the app's parse must use that zone as well.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2030-05-06 07:08:09").getTime(),
                storedOrder("5001").getDeliveryTime());
        assertEquals("Accepted", text(notification("Order")));

        // The review payload is itself a JSON string. Its order_id "5001" must reach the
        // notification's intent as extra_data, together with push_type 3.
        firebase("type", "3", "head", "Review", "text", "How was it?", "review", "{\"order_id\": \"5001\"}");
        Intent review = shadowOf(notification("Review").contentIntent).getSavedIntent();
        assertEquals(3, review.getIntExtra("push_type", -1));
        assertEquals("5001", review.getStringExtra("extra_data"));

        firebase("type", "4", "head", "News", "text", "New teas",
                "news_data", "{\"id\": \"n5\", \"title\": \"Tea week\", \"text\": \"Teas at half price\"}");
        assertEquals("Teas at half price", storedNews("n5").getText());
        assertEquals("New teas", text(notification("News")));

        // A type 2 push with no further keys is only shown as a notification.
        firebase("type", "2", "head", "Plain", "text", "Nothing more to it");
        assertEquals("Nothing more to it", text(notification("Plain")));

        firebase("type", "2", "head", "Hello", "text", "Short text", "full_text", "The whole long text");
        // Posting later notifications must leave the pending intent of the earlier Review
        // notification usable.
        assertFalse("an earlier notification still opens", shadowOf(notification("Review").contentIntent).isCanceled());
        Activity shown = open(notification("Hello"));

        assertTrue(shown instanceof MainActivity);
        // Opening a type 2 push that has full_text shows the long text in a dialog, not the short
        // text shown in the tray.
        assertEquals("The whole long text", dialogMessage());
    }

    @Test
    public void openingAnOrderNotificationShowsThePushAndTheOrdersStatus() throws Exception {
        AppRunner.launch();
        storeOrder("5001");
        parse(new JSONObject().put("type", 1).put("head", "Coffee Point").put("text", "Your order is ready")
                .put("order_id", "5001").put("order_status", 1));
        AppRunner.idle();

        Activity shown = open(notification("Coffee Point"));

        assertTrue(shown instanceof MainActivity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Coffee Point", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        // The dialog message is the push text, a blank line, then the order_status string filled
        // with the name of status 1, order_ready.
        assertEquals("Your order is ready\n\n" + app.getString(R.string.order_status, app.getString(R.string.order_ready)),
                dialogMessage());
    }

    @Test
    public void aTrayPushWhoseNewsFailsToParseOrExtrasWithoutAPushOpenTheApp() throws Exception {
        AppRunner.launch();
        // Pushes that arrive while the app is in the background reach it as extras on the launcher
        // intent, so the test builds them the same way.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());

        // Here news_data is not valid JSON. The app must still open the main screen and show the
        // push text.
        Activity shown = AppRunner.start(new Intent(launcher).putExtra("type", "4").putExtra("head", "News")
                .putExtra("text", "Something new").putExtra("news_data", "{not news"));
        assertTrue(shown instanceof MainActivity);
        assertEquals("Something new", dialogMessage());

        // Launcher extras that are not a push at all must open the main screen as usual.
        assertTrue(AppRunner.start(new Intent(launcher).putExtra("utm_source", "newsletter")) instanceof MainActivity);
    }

    @Test
    public void enteringAVenueAWeekAfterTheLastOrderShowsTheGeoPushWhichOpensTheBasket() throws Exception {
        // Without fine location permission the app would not register its geofences.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity main = AppRunner.launch();
        // With FLAG_NO_CREATE, getService returns null unless a matching PendingIntent (request
        // code 0, same service intent) already exists, so non-null proves the app created it.
        assertNotNull("the venues' geofences are handed to the location service",
                PendingIntent.getService(app, 0, new Intent(app, GeofenceTransitionIntentService.class),
                        PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE));
        String client = UserData.getClientID(main);
        // One past order a week back; the relaunch that follows lets the app pick up that history.
        shop.addPastOrder(client, 7);
        AppRunner.launch();

        enterVenue();

        // Head, text and thresholds come from the server module of type 5, so the test follows
        // whatever the stub server configures.
        JSONObject geoPush = geoPushModule();
        Notification notification = notification(geoPush.getString("head"));
        assertEquals(geoPush.getString("text"), text(notification));
        // The server counts geo pushes per client, which shows the app reported this one.
        assertEquals(1, shop.geoPushes(client));
        Activity shown = open(notification);
        assertTrue(shown instanceof OrderActivity);
        // The basket's intent no longer holds geo_push, showing the basket consumed the extra when
        // it opened.
        assertFalse("the basket took the geo push", shown.getIntent().hasExtra("geo_push"));
    }

    @Test
    public void noGeoPushBeforeTheDaysWithoutAnOrderHavePassed() throws Exception {
        Activity main = AppRunner.launch();
        String client = UserData.getClientID(main);

        enterVenue();
        // A client with no order at all gets no geo push.
        assertNull("no order yet", findNotification(geoPushModule().getString("head")));

        // Lands one day short of the threshold. For example, with days_without_order 7 the order
        // is 6 days old and no push may follow.
        shop.addPastOrder(client, geoPushModule().getInt("days_without_order") - 1);
        AppRunner.launch();
        enterVenue();

        assertNull(findNotification(geoPushModule().getString("head")));
        assertEquals(0, shop.geoPushes(client));
    }

    @Test
    public void aFurtherGeoPushWaitsForTheDaysWithoutAPush() throws Exception {
        Activity main = AppRunner.launch();
        String client = UserData.getClientID(main);
        // Thirty days is well past the order threshold, so the first entry pushes.
        shop.addPastOrder(client, 30);
        AppRunner.launch();
        enterVenue();
        assertEquals(1, shop.geoPushes(client));

        // Clears the tray so the notification found at the end can only come from the third entry.
        notifications().cancelAll();
        enterVenue();
        // A second entry right after a push is held back, and the server count stays at 1.
        assertEquals("just pushed", 1, shop.geoPushes(client));

        int days = geoPushModule().getInt("days_without_push");
        // Backdates the last push by exactly days_without_push days; for example, 3 days gives now
        // minus 259,200,000 ms. The 24L keeps the product in long, because in int any count above
        // 24 days overflows (25 days is 2,160,000,000 ms).
        SharedPreferencesHelper.recordPrefs(app, "GEOFENCE_NOTIFICATION_KEY",
                System.currentTimeMillis() - days * 24L * 3600 * 1000);
        enterVenue();

        assertEquals(2, shop.geoPushes(client));
        assertNotNull(findNotification(geoPushModule().getString("head")));
    }

    @Test
    public void theTokenFirebaseHandsOverIsRegisteredWithTheServerOnTheNextStart() {
        Activity main = AppRunner.launch();
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

        // The token is handed to the service directly. The assert shows it reaches the server once
        // the app is launched again.
        service.onNewToken("token-1");
        AppRunner.launch();

        assertEquals("token-1", shop.deviceToken(UserData.getClientID(main)));
    }

    // ------------------------------------------------------------------ pushes as a device hands them

    private void parse(JSONObject data) {
        // Same action, extra name and JSON-string payload that the Parse SDK broadcasts.
        // setPackage keeps delivery to this app's own receivers.
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("com.parse.Data", data.toString()));
    }

    /**
     * Takes alternating key and value. An odd count throws ArrayIndexOutOfBoundsException on the
     * last key.
     */
    private void firebase(String... keysAndValues) {
        Bundle data = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        // A fresh service per message; the idle afterwards runs the main-thread work the handler
        // posted, such as the notification.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        AppRunner.idle();
    }

    /**
     * Hands GeofenceTransitionIntentService an ENTER event and waits until it has handled it.
     */
    private void enterVenue() {
        // Only the transition extra from Play services' geofencing is set; the event names no
        // triggering geofences.
        Intent event = new Intent(app, GeofenceTransitionIntentService.class)
                .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER);
        ServiceController<GeofenceTransitionIntentService> service =
                Robolectric.buildService(GeofenceTransitionIntentService.class, event).create().startCommand(0, 1);
        // Polls every 20 ms for up to 10 s. On timeout it goes on without failing, and the asserts
        // that follow then report the problem.
        long deadline = System.currentTimeMillis() + 10000;
        while (!shadowOf(service.get()).isStoppedBySelf() && System.currentTimeMillis() < deadline) {
            AppRunner.sleep(20);
        }
        // Runs whatever the service posted to the main looper before the caller checks
        // notifications.
        AppRunner.idle();
    }

    private JSONObject geoPushModule() throws Exception {
        org.json.JSONArray modules = shop.object("modules").getJSONArray("modules");
        for (int i = 0; i < modules.length(); i++) {
            // Returns the info object of the first module whose type is 5, as the geo-push
            // settings.
            if (modules.getJSONObject(i).getInt("type") == 5) {
                return modules.getJSONObject(i).getJSONObject("info");
            }
        }
        throw new AssertionError("no geo-push module");
    }

    // ------------------------------------------------------------------ what the app keeps and shows

    private void storeOrder(String id) {
        // Only the ID is set, which is enough for status pushes to find the order; the other
        // fields keep their defaults.
        OrderHistory order = new OrderHistory();
        order.setOrderID(id);
        OrdersHistoryDataBase.addOrderToHistoryDataBase(order, app);
    }

    private OrderHistory storedOrder(String id) {
        // Returns the first stored order with that ID and fails the test if there is none.
        for (OrderHistory order : OrdersHistoryDataBase.readHistoryFromDataBase(app)) {
            if (order.getOrderID().equals(id)) {
                return order;
            }
        }
        throw new AssertionError("order " + id + " not stored");
    }

    private News storedNews(String id) {
        for (News news : NewsDatabase.readAllNews(app)) {
            if (news.getId().equals(id)) {
                return news;
            }
        }
        // Returns null instead of failing, so callers can assert that news is present.
        return null;
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification findNotification(String title) {
        List<Notification> found = new ArrayList<>();
        // String.valueOf turns a missing title into "null", which matches no title used here.
        for (Notification notification : shadowOf(notifications()).getAllNotifications()) {
            if (title.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                found.add(notification);
            }
        }
        // When several notifications share a title, as with the repeated News pushes, the last one
        // in the shadow's list is taken.
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    private Notification notification(String title) {
        Notification notification = findNotification(title);
        assertNotNull("notification " + title, notification);
        return notification;
    }

    private static String text(Notification notification) {
        // A missing text comes back as the string "null", not as null.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /**
     * Taps the notification: starts the last activity its intent names and follows the app.
     */
    private static Activity open(Notification notification) {
        // A content intent can hold a back stack of intents; the last one is the screen that
        // opening shows.
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        return AppRunner.start(intents[intents.length - 1]);
    }

    private static String dialogMessage() {
        // Reads the standard message view of the most recent dialog, as an AlertDialog lays it
        // out.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}

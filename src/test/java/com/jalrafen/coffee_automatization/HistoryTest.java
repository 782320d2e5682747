/*
 * Tests the order history by placing orders straight on the test server through placeOrder, then
 * opening the drawer's history section and checking its rows, one order's detail screen, the
 * repeat button and the stored database. Server-side state is changed with setOrderStatus before
 * the list or detail screen is next opened, so the app picks up the new status when it asks the
 * server again. The values that placeOrder returns (number, order_id, sums, delivery_time) are
 * what the assertions compare against.
 */
package com.jalrafen.coffee_automatization;

import android.app.Activity;
import android.widget.ListView;

import com.jalrafen.coffee_automatization.activity.HistoryOrderActivity;
import com.jalrafen.coffee_automatization.activity.OrderActivity;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.database.OrdersHistoryDataBase;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.model.OrderHistory;
import com.jalrafen.coffee_automatization.model.StaticData;
import com.jalrafen.coffee_automatization.util.Helper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Order history: the list, one order with its status, and repeating an order. Orders are placed
 * on the server the way OrderPostRequest sends them (POST /api/order, form field "order").
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Before
    public void setUp() {
        // The history database starts empty, so the order placed first is the list's only row and
        // sits at position 0.
        AppRunner.freshInstall();
    }

    @Test
    public void aPlacedOrderIsListedAndOpensWithItsLinesAndServerStatus() throws Exception {
        Activity main = AppRunner.launch();
        JSONObject placed = placeOrder(main, americano());

        AppRunner.openSection(main, R.id.navigation_view, R.id.nav_history);
        List<String> row = AppRunner.visibleTexts(main);
        assertTrue(row.contains("#" + placed.getString("number")));
        assertTrue(row.contains(main.getString(R.string.new_order)));
        // The row's price is the order total plus delivery, formatted the way the app formats
        // prices.
        assertTrue(row.contains(Helper.getFormattedPrice(placed.getDouble("total_sum") + placed.getDouble("delivery_sum"), main)));
        // placeOrder always uses the first venue, so its address is the one the row shows.
        assertTrue(row.contains(AppRunner.server().shop().object("venues").getJSONArray("venues").getJSONObject(0).getString("address")));

        // Status 1 is set before the order is opened, and the detail screen then shows it as
        // ready.
        AppRunner.server().shop().setOrderStatus(placed.getString("order_id"), 1);
        ListView list = (ListView) main.findViewById(R.id.history_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity order = AppRunner.settle(main);

        assertTrue(order instanceof HistoryOrderActivity);
        List<String> texts = AppRunner.visibleTexts(order);
        assertTrue(texts.contains("Americano"));
        // The line gives the single modifier with its quantity, then the chosen size after a
        // comma.
        assertTrue(texts.contains("Extra espresso shot x1, Medium"));
        // The quantity 2 comes from americano().
        assertTrue(texts.contains("x2"));
        assertTrue(texts.contains(main.getString(R.string.order_ready)));
    }

    @Test
    public void repeatingAnOrderRefillsTheBasketWithItsModifiers() throws Exception {
        Activity main = AppRunner.launch();
        JSONObject placed = placeOrder(main, americano());
        AppRunner.openSection(main, R.id.navigation_view, R.id.nav_history);
        ListView list = (ListView) main.findViewById(R.id.history_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity order = AppRunner.settle(main);

        // Repeating fills the basket and opens it, so the settled activity is the order screen.
        order.findViewById(R.id.repeatButton).performClick();
        Activity basket = AppRunner.settle(order);

        assertTrue(basket instanceof OrderActivity);
        // The basket lives in the StaticData singleton, so it is read there rather than from the
        // views.
        CurrentOrderItem item = StaticData.getInstance().getOrder().getItems().get(0);
        assertEquals("102", item.getItemID());
        assertEquals(2, item.getQuantity());
        assertEquals(1, item.getGroupModifiers().size());
        GroupModifier size = item.getGroupModifiers().get(0);
        // The selected choice must be the one posted ("12"), not the group's default.
        assertEquals("12", size.getChoices().get(size.getSelectedChoice()).getId());
        // The line costs what it cost in the order: the product with its modifiers.
        assertTrue(AppRunner.visibleTexts(basket).contains(Helper.getFormattedPrice(placed.getDouble("total_sum") / 2, main)));
    }

    @Test
    public void theServersHistoryIsMergedIntoTheStoredOrders() throws Exception {
        Activity main = AppRunner.launch();
        JSONObject first = placeOrder(main, americano());
        AppRunner.openSection(main, R.id.navigation_view, R.id.nav_history);
        // A new order is stored with its time in milliseconds, as the list keeps it.
        List<OrderHistory> stored = OrdersHistoryDataBase.readHistoryFromDataBase(main);
        // Opening the section once is enough to store the new server order locally.
        assertEquals(1, stored.size());
        // The server time string is parsed in the JVM's default zone; the stored value must equal
        // it to the millisecond. A string that parses to t seconds must be stored as t × 1000, so
        // a seconds-versus-milliseconds mix-up fails here.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(first.getString("delivery_time")).getTime(),
                stored.get(0).getDeliveryTime());
        // Status 3 on the first order is later shown as cancelled by the barista.
        AppRunner.server().shop().setOrderStatus(first.getString("order_id"), 3);
        JSONObject second = placeOrder(main, americano());

        // The list is merged with the server each time it is shown: once to take in the changes,
        // once more to show what was stored.
        AppRunner.openSection(main, R.id.navigation_view, R.id.nav_menu);
        AppRunner.openSection(main, R.id.navigation_view, R.id.nav_history);
        AppRunner.openSection(main, R.id.navigation_view, R.id.nav_menu);
        // main is reassigned to what the last switch settles on, so the list is read from the
        // activity that is actually showing.
        main = AppRunner.openSection(main, R.id.navigation_view, R.id.nav_history);

        ListView list = (ListView) main.findViewById(R.id.history_list);
        // Both orders are listed: the first from the database with its new status, the second
        // fresh from the server.
        assertEquals(2, list.getCount());
        List<String> texts = AppRunner.visibleTexts(main);
        assertTrue(texts.contains(main.getString(R.string.order_canceled_barista)));
        assertTrue(texts.contains(main.getString(R.string.new_order)));
        // The server's times are seconds, the stored ones milliseconds: both show the same time.
        assertTrue(texts.contains(Helper.dateString(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .parse(first.getString("delivery_time")))));
        // Settings' "write to us" mail names the newest order.
        assertEquals(second.getString("number"), OrdersHistoryDataBase.readLastOrderFromDataBase(main).getNumber());
    }

    /**
     * One line of two items, with one size choice and one single modifier; the ids must exist in
     * the fixture menu, and the repeat test checks them back.
     */
    private static JSONObject americano() throws Exception {
        return new JSONObject().put("item_id", "102").put("quantity", 2)
                .put("group_modifiers", new JSONArray().put(new JSONObject().put("group_modifier_id", "1").put("choice", "12").put("quantity", 1)))
                .put("single_modifiers", new JSONArray().put(new JSONObject().put("single_modifier_id", "4").put("quantity", 1)));
    }

    /**
     * Posts a pickup order at the first venue, paid in cash, for the app's client.
     */
    private static JSONObject placeOrder(Activity app, JSONObject item) throws Exception {
        String venueId = AppRunner.server().shop().object("venues").getJSONArray("venues").getJSONObject(0).getString("id");
        JSONObject order = new JSONObject()
                .put("client", new JSONObject().put("id", UserData.getClientID(app)).put("name", "Ann").put("phone", "79001234567"))
                .put("venue_id", venueId).put("delivery_type", 0)
                .put("payment", new JSONObject().put("type_id", 0))
                .put("items", new JSONArray().put(item)).put("gifts", new JSONArray())
                .put("delivery_slot_id", "1");
        // The Client-Id header carries the app's own client id, so the server files the order
        // under this install and the app's history request returns it.
        HttpURLConnection connection = (HttpURLConnection) new URL(AppRunner.server().url() + "/api/order").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        connection.setRequestProperty("Client-Id", UserData.getClientID(app));
        try (OutputStream out = connection.getOutputStream()) {
            // The whole order travels as one form field, with its JSON URL-encoded.
            out.write(("order=" + URLEncoder.encode(order.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // For status 400 and above the error stream is read, so a failed post reports the server's
        // body as the assertion message. The "\\A" delimiter makes next() return the whole body as
        // one token.
        try (Scanner in = new Scanner(connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream(), "UTF-8")) {
            String answer = in.useDelimiter("\\A").next();
            assertEquals(answer, 200, connection.getResponseCode());
            return new JSONObject(answer);
        }
    }
}

/*
 * Part of the stand-in for the shop's backend (see ShopServer): prices a basket from the menu
 * (/api/check_order), accepts orders (/api/order) and keeps them per client (/api/history).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Checkout {

    static final int PICKUP = 0;
    static final int IN_CAFE = 1;
    static final int DELIVERY = 2;

    static final int CASH = 0;
    static final int CARD = 1;
    static final int PAYPAL = 4;
    static final int CASH_TO_COURIER = 5;

    private final Shop shop;
    private final Pricing pricing;
    boolean cardPaymentsPaid;

    Checkout(Shop shop) {
        this.shop = shop;
        pricing = new Pricing(shop);
    }

    // ------------------------------------------------------------------ endpoints

    /**
     * /api/check_order: the basket priced at the venue (or, for delivery, at the delivery
     * kitchen), with promotions, delivery fee, wallet limit, points and every problem found.
     */
    JSONObject check(ShopServer.Request request) throws JSONException {
        Client client = shop.requireClient(request);
        Pricing.Basket basket = new Pricing.Basket();
        basket.namespace = shop.namespace(request);
        basket.client = client;
        basket.deliveryType = parseInt(request.param("delivery_type"), PICKUP);
        basket.venueId = request.param("venue_id");
        basket.address = parseObject(request.param("address"));
        basket.items = parseArray(request.param("items"));
        basket.gifts = parseArray(request.param("gifts"));
        basket.slotId = request.param("delivery_slot_id");
        basket.time = request.param("time_picker_value");
        basket.paymentType = parseObject(request.param("payment")).optInt("type_id", -1);
        basket.cashChange = request.param("cash_change");
        Pricing.Quote quote = pricing.price(basket);

        JSONArray promos = new JSONArray();
        for (String promo : quote.promos) {
            promos.put(new JSONObject().put("text", promo));
        }
        return new JSONObject()
                .put("valid", quote.valid())
                .put("errors", new JSONArray(quote.errors))
                .put("promos", promos)
                .put("items", quote.itemResults)
                .put("total_sum", quote.total)
                .put("delivery_sum", quote.deliverySum)
                .put("delivery_text", quote.deliveryText)
                .put("max_wallet_payment", quote.maxWallet)
                .put("wallet_balance", round(client.wallet))
                .put("full_points", client.points)
                .put("new_order_gifts", quote.orderGifts)
                .put("selectable_gifts", quote.selectableGifts);
    }

    /**
     * /api/order: prices the order again and, when nothing is wrong, keeps it (status 0) and moves
     * wallet, points, subscription cups and stock.
     */
    JSONObject order(ShopServer.Request request) throws JSONException {
        JSONObject sent = parseObject(request.param("order"));
        if (sent.length() == 0) {
            throw new Shop.Failure(400, "The order is missing");
        }
        JSONObject sentClient = sent.optJSONObject("client");
        Client client = shop.clientById(sentClient == null ? null : sentClient.optString("id"));
        if (client == null) {
            client = shop.requireClient(request);
        }
        if (sentClient != null) {
            if (!sentClient.optString("name").isEmpty()) {
                client.name = sentClient.optString("name");
            }
            if (!sentClient.optString("email").isEmpty()) {
                client.email = sentClient.optString("email");
            }
            if (!sentClient.optString("phone").isEmpty() && client.phone.isEmpty()) {
                client.phone = sentClient.optString("phone");
            }
        }
        JSONObject payment = sent.optJSONObject("payment");
        if (payment == null) {
            payment = new JSONObject();
        }

        Pricing.Basket basket = new Pricing.Basket();
        basket.namespace = shop.namespace(request);
        basket.client = client;
        basket.deliveryType = sent.optInt("delivery_type", PICKUP);
        basket.venueId = sent.optString("venue_id");
        basket.address = sent.optJSONObject("address") == null ? new JSONObject() : sent.optJSONObject("address");
        basket.items = sent.optJSONArray("items") == null ? new JSONArray() : sent.optJSONArray("items");
        basket.gifts = sent.optJSONArray("gifts") == null ? new JSONArray() : sent.optJSONArray("gifts");
        basket.slotId = sent.optString("delivery_slot_id");
        basket.time = sent.optString("time_picker_value");
        basket.paymentType = payment.optInt("type_id", -1);
        basket.cashChange = sent.optString("cash_change");

        if (sent.optBoolean("after_error")) {
            Order again = repeated(client, basket);
            if (again != null) {
                Shop.log("order " + again.id + " sent again after an error; answered as it was");
                return orderAnswer(again, basket.namespace);
            }
        }

        Pricing.Quote quote = pricing.price(basket);
        if (basket.items.length() == 0 && basket.gifts.length() == 0) {
            throw new Shop.Failure(400, "The order is empty");
        }
        if (!quote.valid()) {
            throw new Shop.Failure(400, quote.firstError());
        }
        double wallet = round(payment.optDouble("wallet_payment", 0));
        if (wallet < 0 || wallet > quote.maxWallet + 0.001) {
            throw new Shop.Failure(400, "At most " + money(quote.maxWallet) + " can be paid from the wallet");
        }
        if (basket.paymentType == CARD) {
            if (payment.optString("binding_id").isEmpty()) {
                throw new Shop.Failure(400, "Choose a bank card to pay with");
            }
            if (!cardPaymentsPaid) {
                throw new Shop.Failure(402, "The card payment did not go through");
            }
        }
        List<JSONObject> orderGifts = acceptedOrderGifts(sent.optJSONArray("order_gifts"), quote);

        Order order = new Order(String.valueOf(shop.nextOrderId.getAndIncrement()),
                String.valueOf(ordersAt(basket.namespace, quote.venueId) + 1), client.id, shop.now());
        order.sent = sent;
        order.namespace = basket.namespace;
        order.paymentType = basket.paymentType;
        order.total = quote.total;
        order.deliverySum = quote.deliverySum;
        order.walletPayment = wallet;
        order.deliveryTime = quote.ready.getTimeInMillis();
        order.deliveryType = basket.deliveryType;
        order.venueId = quote.venueId;
        order.address = quote.formattedAddress;
        order.items = quote.historyItems;
        for (JSONObject gift : orderGifts) {
            order.items.put(gift);
        }
        order.giftPoints = quote.giftPoints;
        order.cupsUsed = quote.cups;
        order.stock.putAll(quote.stock);
        for (JSONObject gift : orderGifts) {
            if (shop.catalog.product(basket.namespace, gift.getString("item_id")) != null) {
                order.stock.merge(gift.getString("item_id"), gift.getInt("quantity"), Integer::sum);
            }
        }
        apply(client, order, basket.namespace);
        shop.orders.put(order.id, order);
        client.orders.add(order);
        Shop.log("order " + order.id + " (No " + order.number + ") from client " + client.id + ": "
                + money(order.total + order.deliverySum) + ", wallet " + money(wallet));
        return orderAnswer(order, basket.namespace);
    }

    private JSONObject orderAnswer(Order order, String namespace) throws JSONException {
        String time = new SimpleDateFormat("HH:mm", Locale.US).format(order.deliveryTime);
        String message;
        if (order.deliveryType == DELIVERY) {
            message = "Order No " + order.number + " accepted: we will deliver it at " + time;
        } else {
            JSONObject venue = shop.catalog.venue(namespace, order.venueId);
            message = "Order No " + order.number + " accepted: it will be ready at " + time
                    + (venue == null ? "" : " at " + venue.getString("title"));
        }
        JSONObject invitation = shop.objectOf(namespace, "company").optJSONObject("share_invitation");
        return new JSONObject()
                .put("order_id", order.id)
                .put("number", order.number)
                .put("status", order.status)
                .put("delivery_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(order.deliveryTime))
                .put("total_sum", order.total)
                .put("delivery_sum", order.deliverySum)
                .put("message", message)
                .put("show_share", invitation != null && invitation.optBoolean("enabled"));
    }

    /**
     * /api/set_order_success: the app confirms an order it placed; a new order becomes confirmed.
     */
    JSONObject confirm(ShopServer.Request request) throws JSONException {
        Order order = shop.orders.get(request.param("order_id"));
        Client client = shop.findClient(request);
        if (order == null || (client != null && !order.clientId.equals(client.id))) {
            throw new Shop.Failure(404, "No order " + request.param("order_id"));
        }
        if (order.status == Order.NEW) {
            order.status = Order.CONFIRMED;
        }
        return new JSONObject().put("success", true).put("order_id", order.id).put("status", order.status);
    }

    /**
     * /api/history: the client's orders, newest first.
     */
    JSONObject history(ShopServer.Request request) throws JSONException {
        Client client = shop.requireClient(request);
        JSONArray orders = new JSONArray();
        for (int i = client.orders.size() - 1; i >= 0; i--) {
            orders.put(client.orders.get(i).toHistory());
        }
        return new JSONObject().put("orders", orders);
    }

    void setStatus(Order order, int status) {
        if (order == null) {
            throw new IllegalArgumentException("no such order");
        }
        try {
            if (!order.cancelled() && (status == Order.CANCELLED_BY_CLIENT || status == Order.CANCELLED_BY_SHOP)) {
                giveBack(shop.clientById(order.clientId), order);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        order.status = status;
        Shop.log("order " + order.id + " is now in status " + status);
    }

    // ------------------------------------------------------------------ placing

    /**
     * The gifts the app sends for the order's promotions: the added gift, and up to the allowed
     * number of the selectable ones.
     */
    private List<JSONObject> acceptedOrderGifts(JSONArray sent, Pricing.Quote quote) throws JSONException {
        List<JSONObject> accepted = new ArrayList<>();
        int selectableLeft = quote.selectableGifts.getInt("amount");
        for (int i = 0; sent != null && i < sent.length(); i++) {
            String itemId = sent.getJSONObject(i).optString("item_id");
            int quantity = Math.max(1, sent.getJSONObject(i).optInt("quantity", 1));
            JSONObject gift = Pricing.byKey(quote.orderGifts, "item_id", itemId);
            if (gift == null) {
                gift = Pricing.byKey(quote.selectableGifts.getJSONArray("items"), "id", itemId);
                if (gift == null || quantity > selectableLeft) {
                    throw new Shop.Failure(400, "This gift is not available for the order");
                }
                selectableLeft -= quantity;
            } else {
                quantity = 1;
            }
            accepted.add(new JSONObject().put("item_id", itemId).put("title", gift.getString("title"))
                    .put("quantity", quantity).put("price", 0).put("points", 0).put("pic", gift.optString("pic"))
                    .put("group_modifiers", new JSONArray()).put("single_modifiers", new JSONArray()));
        }
        return accepted;
    }

    private int ordersAt(String namespace, String venueId) {
        int count = 0;
        for (Order order : shop.orders.values()) {
            if (order.namespace.equals(namespace) && order.venueId.equals(venueId)) {
                count++;
            }
        }
        return count;
    }

    /**
     * The same client's order with the same items placed in the last few minutes, or null: the
     * app sends an order again (after_error) when it did not hear the answer.
     */
    private Order repeated(Client client, Pricing.Basket basket) throws JSONException {
        Order last = client.lastOrder();
        if (last == null || shop.now() - last.created > 5 * 60000L || last.sent == null) {
            return null;
        }
        JSONArray items = last.sent.optJSONArray("items");
        return items != null && items.toString().equals(basket.items.toString()) ? last : null;
    }

    private void apply(Client client, Order order, String namespace) throws JSONException {
        JSONObject loyalty = shop.loyaltySettings();
        JSONObject summary = new JSONObject().put("order_id", order.id).put("total_sum", order.total + order.deliverySum);
        client.wallet = round(client.wallet - order.walletPayment);
        if (order.walletPayment > 0) {
            client.cashbackHistory.put(new JSONObject().put("sum", -order.walletPayment).put("order", summary));
        }
        client.points -= order.giftPoints;
        if (order.giftPoints > 0) {
            client.pointsHistory.put(new JSONObject().put("sum", -order.giftPoints).put("order", summary));
        }
        double paid = order.total + order.deliverySum - order.walletPayment;
        order.earnedPoints = (int) Math.floor(paid * loyalty.optDouble("points_per_rub", 0));
        order.cashback = round(paid * loyalty.optDouble("cashback_percent", 0) / 100);
        client.points += order.earnedPoints;
        client.wallet = round(client.wallet + order.cashback);
        if (order.earnedPoints > 0) {
            client.pointsHistory.put(new JSONObject().put("sum", order.earnedPoints).put("order", summary));
        }
        if (order.cashback > 0) {
            client.cashbackHistory.put(new JSONObject().put("sum", order.cashback).put("order", summary));
        }
        client.cups -= order.cupsUsed;
        Map<String, Integer> stock = shop.catalog.stock(namespace, order.venueId);
        for (Map.Entry<String, Integer> taken : order.stock.entrySet()) {
            if (stock.containsKey(taken.getKey())) {
                stock.put(taken.getKey(), stock.get(taken.getKey()) - taken.getValue());
            }
        }
        shop.loyalty.rewardInviter(client, order);
    }

    private void giveBack(Client client, Order order) throws JSONException {
        if (client == null) {
            return;
        }
        JSONObject summary = new JSONObject().put("order_id", order.id).put("total_sum", order.total + order.deliverySum);
        client.wallet = round(client.wallet + order.walletPayment - order.cashback);
        if (order.walletPayment - order.cashback != 0) {
            client.cashbackHistory.put(new JSONObject().put("sum", round(order.walletPayment - order.cashback)).put("order", summary));
        }
        client.points += order.giftPoints - order.earnedPoints;
        if (order.giftPoints - order.earnedPoints != 0) {
            client.pointsHistory.put(new JSONObject().put("sum", order.giftPoints - order.earnedPoints).put("order", summary));
        }
        client.cups += order.cupsUsed;
        Map<String, Integer> stock = shop.stock.get(order.namespace + "/" + order.venueId);
        for (Map.Entry<String, Integer> taken : order.stock.entrySet()) {
            if (stock != null && stock.containsKey(taken.getKey())) {
                stock.put(taken.getKey(), stock.get(taken.getKey()) + taken.getValue());
            }
        }
    }

    // ------------------------------------------------------------------ helpers

    static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    static String money(double value) {
        double rounded = round(value);
        String amount = rounded == Math.rint(rounded) ? String.valueOf((long) rounded)
                : String.format(Locale.US, "%.2f", rounded);
        return amount + " \u20BD";
    }

    private static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static JSONObject parseObject(String value) {
        if (value == null || value.trim().isEmpty()) {
            return new JSONObject();
        }
        try {
            return new JSONObject(value);
        } catch (JSONException e) {
            throw new Shop.Failure(400, "Not a JSON object: " + value);
        }
    }

    static JSONArray parseArray(String value) {
        if (value == null || value.trim().isEmpty()) {
            return new JSONArray();
        }
        try {
            return new JSONArray(value);
        } catch (JSONException e) {
            throw new Shop.Failure(400, "Not a JSON array: " + value);
        }
    }
}

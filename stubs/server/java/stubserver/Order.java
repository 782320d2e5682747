/*
 * Part of the stand-in for the shop's backend (see ShopServer): one order the shop accepted, with
 * what it moved (wallet, points, cups, stock) so that a cancellation can give it back.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

final class Order {

    static final int NEW = 0;
    static final int READY = 1;
    static final int CANCELLED_BY_CLIENT = 2;
    static final int CANCELLED_BY_SHOP = 3;
    static final int CONFIRMED = 5;

    final String id;
    final String number;
    final String clientId;
    final long created;
    int status = NEW;
    int paymentType;
    double total;
    double deliverySum;
    double walletPayment;
    long deliveryTime;
    int deliveryType;
    String namespace = "";
    String venueId = "";
    String address;
    /** History items: {item_id, title, quantity, price, points, pic, group_modifiers, single_modifiers}. */
    JSONArray items = new JSONArray();
    /** The order JSON as the app sent it. */
    JSONObject sent;

    int giftPoints;
    int earnedPoints;
    double cashback;
    int cupsUsed;
    /** Stock taken: item id to quantity, at venueId. */
    final Map<String, Integer> stock = new LinkedHashMap<>();

    Order(String id, String number, String clientId, long created) {
        this.id = id;
        this.number = number;
        this.clientId = clientId;
        this.created = created;
    }

    boolean cancelled() {
        return status == CANCELLED_BY_CLIENT || status == CANCELLED_BY_SHOP;
    }

    /**
     * The order as /api/history answers it (model.OrderHistory): delivery_time in epoch seconds,
     * the address as an object with formatted_address.
     */
    JSONObject toHistory() throws JSONException {
        JSONObject json = new JSONObject()
                .put("order_id", id)
                .put("number", number)
                .put("status", status)
                .put("payment_type", paymentType)
                .put("total_sum", total)
                .put("delivery_sum", deliverySum)
                .put("wallet_payment", walletPayment)
                .put("delivery_time", deliveryTime / 1000)
                .put("delivery_type", deliveryType)
                .put("venue_id", venueId)
                .put("items", new JSONArray(items.toString()));
        if (address != null) {
            json.put("address", new JSONObject().put("formatted_address", address));
        }
        return json;
    }
}

/*
 * Part of the stand-in for the shop's backend (see ShopServer): what the shop remembers of one
 * client (one app install): profile, wallet, points, orders, codes sent by SMS, bindings.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class Client {

    final String id;
    String name = "";
    String email = "";
    String phone = "";
    String pic = "";
    String androidId = "";
    String deviceToken = "";
    boolean phoneConfirmed;
    /** Profile fields of module 4 as sent: {group: {field: value}}. */
    JSONObject groups = new JSONObject();

    double wallet;
    int points;
    /** Loyalty history entries, {sum, order: {order_id, total_sum}}, oldest first. */
    final JSONArray cashbackHistory = new JSONArray();
    final JSONArray pointsHistory = new JSONArray();

    final List<Order> orders = new ArrayList<>();

    /** The code of the last phone confirmation SMS and the phone it went to. */
    String smsPhone = "";
    String smsCode = "";

    boolean platiusAuthorized;
    String platiusCode = "";
    String platiusPhone = "";
    String paymentCode = "";
    long paymentCodeIssued;
    final Set<String> platiusPromos = new HashSet<>();

    boolean payPalBound;

    long subscriptionUntil;
    int cups;

    /** Promo codes this client entered, {code, description}. */
    final JSONArray promoCodes = new JSONArray();
    /** The client whose invitation brought this one, or null. */
    String invitedBy;
    boolean invitationRewarded;

    int geoPushes;
    long lastGeoPush;

    Client(String id) {
        this.id = id;
    }

    /**
     * This client's own invitation promo code.
     */
    String invitationCode() {
        return "CP" + id;
    }

    boolean hasSubscription(long now) {
        return subscriptionUntil > now && cups > 0;
    }

    Order lastOrder() {
        return orders.isEmpty() ? null : orders.get(orders.size() - 1);
    }
}

/*
 * Part of the stand-in for the shop's backend (see ShopServer): wallet, points and their history,
 * SMS codes, the Platius loyalty card, invitations and gifts for friends, the coffee
 * subscription, promo codes and the PayPal binding of each client.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Loyalty {

    private static final long PAYMENT_CODE_LIFETIME = 300000L;
    private static final Pattern INVITATION = Pattern.compile("CP(\\d+)");

    private final Shop shop;

    Loyalty(Shop shop) {
        this.shop = shop;
    }

    // ------------------------------------------------------------------ wallet and points

    JSONObject walletBalance(ShopServer.Request request) throws JSONException {
        return new JSONObject().put("balance", shop.requireClient(request).wallet);
    }

    /**
     * Both loyalty accounts of the client, each {balance, history: [{sum, order: {order_id,
     * total_sum}}]} newest first.
     */
    JSONObject history(ShopServer.Request request) throws JSONException {
        Client client = shop.requireClient(request);
        return new JSONObject()
                .put("cashback", new JSONObject().put("balance", client.wallet).put("history", newestFirst(client.cashbackHistory)))
                .put("points", new JSONObject().put("balance", client.points).put("history", newestFirst(client.pointsHistory)));
    }

    private static JSONArray newestFirst(JSONArray history) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = history.length() - 1; i >= 0; i--) {
            result.put(history.get(i));
        }
        return result;
    }

    private static JSONObject noOrder() throws JSONException {
        return new JSONObject().put("order_id", "").put("total_sum", 0);
    }

    // ------------------------------------------------------------------ promo codes

    /**
     * Enters a promo code (promo_code): one of the company's codes or a friend's invitation code,
     * each once per client.
     */
    JSONObject enterPromoCode(ShopServer.Request request) throws JSONException {
        Client client = shop.requireClient(request);
        String code = request.param("promo_code").trim().toUpperCase(Locale.US);
        for (int i = 0; i < client.promoCodes.length(); i++) {
            if (client.promoCodes.getJSONObject(i).getString("code").equals(code)) {
                return status(false, "You have already used this code");
            }
        }
        JSONObject known = shop.loyaltySettings().optJSONObject("promo_codes");
        JSONObject promo = known == null ? null : known.optJSONObject(code);
        if (promo != null) {
            double wallet = promo.optDouble("wallet", 0);
            int points = promo.optInt("points", 0);
            client.wallet = Checkout.round(client.wallet + wallet);
            client.points += points;
            if (wallet > 0) {
                client.cashbackHistory.put(new JSONObject().put("sum", wallet).put("order", noOrder()));
            }
            if (points > 0) {
                client.pointsHistory.put(new JSONObject().put("sum", points).put("order", noOrder()));
            }
            client.promoCodes.put(new JSONObject().put("code", code).put("description", promo.getString("description")));
            return status(true, promo.getString("description"));
        }
        if (client.invitedBy == null && acceptInvitation(client, code)) {
            return status(true, "Invitation accepted: the bonus is on your wallet");
        }
        return status(false, "Unknown promo code");
    }

    JSONObject promoCodeHistory(ShopServer.Request request) throws JSONException {
        return new JSONObject().put("history", shop.requireClient(request).promoCodes);
    }

    // ------------------------------------------------------------------ invitations

    /**
     * Makes the client invited by the owner of an invitation code found in the text (the
     * share_data of registration, or an entered code): the bonus goes to the client's wallet now,
     * and to the inviter's after the client's first order.
     */
    boolean acceptInvitation(Client client, String text) throws JSONException {
        Matcher matcher = INVITATION.matcher(text == null ? "" : text.toUpperCase(Locale.US));
        while (matcher.find()) {
            Client inviter = shop.clientById(matcher.group(1));
            if (inviter != null && inviter != client) {
                double bonus = shop.loyaltySettings().optDouble("invitation_bonus", 0);
                client.invitedBy = inviter.id;
                client.wallet = Checkout.round(client.wallet + bonus);
                client.cashbackHistory.put(new JSONObject().put("sum", bonus).put("order", noOrder()));
                client.promoCodes.put(new JSONObject().put("code", inviter.invitationCode())
                        .put("description", "Invitation from a friend: " + Checkout.money(bonus) + " to the wallet"));
                Shop.log("client " + client.id + " was invited by client " + inviter.id);
                return true;
            }
        }
        return false;
    }

    void rewardInviter(Client client, Order order) throws JSONException {
        Client inviter = shop.clientById(client.invitedBy);
        if (inviter == null || client.invitationRewarded) {
            return;
        }
        double bonus = shop.loyaltySettings().optDouble("invitation_bonus", 0);
        client.invitationRewarded = true;
        inviter.wallet = Checkout.round(inviter.wallet + bonus);
        inviter.cashbackHistory.put(new JSONObject().put("sum", bonus)
                .put("order", new JSONObject().put("order_id", order.id).put("total_sum", order.total + order.deliverySum)));
    }

    /**
     * The client's invitation: text, one link per social network (index = the app's network
     * code: 0 SMS and others, 1 VK, 2 Facebook, 3 Twitter, 4 Telegram, 5 WhatsApp), picture and
     * promo code.
     */
    JSONObject invitation(ShopServer.Request request) throws JSONException {
        Client client = shop.requireClient(request);
        JSONObject company = shop.object("company", request);
        JSONObject sharing = company.optJSONObject("share_invitation");
        if (sharing == null || !sharing.optBoolean("enabled")) {
            throw new Shop.Failure(403, "Invitations are switched off");
        }
        String code = client.invitationCode();
        JSONArray urls = new JSONArray();
        for (int network = 0; network < 6; network++) {
            urls.put(new JSONObject().put("url", "{base}/share/invite/" + code + "?sn=" + network));
        }
        double bonus = shop.loyaltySettings().optDouble("invitation_bonus", 0);
        return new JSONObject()
                .put("text", company.getString("app_name") + ": my favourite coffee. Enter my code " + code
                        + " and get " + Checkout.money(bonus) + " to your wallet.")
                .put("urls", urls)
                .put("image", "{base}/images/share.png")
                .put("promo_code", code);
    }

    /**
     * The pages the shared links open: /share/invite/&lt;code&gt; and /share/gift/&lt;id&gt;.
     */
    String sharePage(ShopServer.Request request, String rest) throws JSONException {
        String appName = shop.object("company", request).getString("app_name");
        if (rest.startsWith("invite/")) {
            String code = rest.substring("invite/".length());
            if (!INVITATION.matcher(code).matches() || shop.clientById(code.substring(2)) == null) {
                throw new Shop.Failure(404, "No such invitation");
            }
            return Docs.html(appName, "<h1>" + Docs.escape(appName) + "</h1><p>Install the app and enter the code <b>"
                    + Docs.escape(code) + "</b> to get a bonus on your wallet.</p>");
        }
        if (rest.startsWith("gift/")) {
            JSONObject gift = shop.sharedGifts.get(rest.substring("gift/".length()));
            if (gift == null) {
                throw new Shop.Failure(404, "No such gift");
            }
            return Docs.html(appName, "<h1>A gift for " + Docs.escape(gift.getString("recipient_name")) + "</h1><p>"
                    + Docs.escape(gift.getString("description")) + "</p><p>Show this page at the counter of any "
                    + Docs.escape(appName) + ".</p>");
        }
        throw new Shop.Failure(404, "No such page");
    }

    // ------------------------------------------------------------------ gifts for friends

    JSONObject sharedGiftItems(ShopServer.Request request) throws JSONException {
        JSONArray ids = shop.loyaltySettings().optJSONArray("shared_gift_items");
        JSONArray items = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            Catalog.MenuItem item = shop.catalog.product(shop.namespace(request), ids.getString(i));
            if (item != null) {
                items.put(item.product);
            }
        }
        return new JSONObject().put("items", items);
    }

    /**
     * A paid gift for a friend: prices the items at base prices, checks the sum and the card, and
     * answers the link the friend opens.
     */
    JSONObject sendGift(ShopServer.Request request) throws JSONException {
        Client client = shop.requireClient(request);
        JSONArray items = Checkout.parseArray(request.param("items"));
        if (items.length() == 0) {
            throw new Shop.Failure(400, "Choose what to give");
        }
        if (Shop.digits(request.param("recipient_phone")).length() < 10) {
            throw new Shop.Failure(400, "Enter the friend's full phone number");
        }
        double total = 0;
        StringBuilder description = new StringBuilder();
        for (int i = 0; i < items.length(); i++) {
            JSONObject line = items.getJSONObject(i);
            Catalog.MenuItem item = shop.catalog.product(shop.namespace(request), line.optString("item_id"));
            int quantity = line.optInt("quantity");
            if (item == null || quantity <= 0) {
                throw new Shop.Failure(400, "This item cannot be given: " + line.optString("item_id"));
            }
            JSONArray errors = new JSONArray();
            double unit = Catalog.price(item.product, "")
                    + Pricing.groupModifiers(item.product, line.optJSONArray("group_modifiers"), "", errors, new JSONArray())
                    + Pricing.singleModifiers(item.product, line.optJSONArray("single_modifiers"), "", errors, new JSONArray());
            if (errors.length() > 0) {
                throw new Shop.Failure(400, errors.getString(0));
            }
            total += unit * quantity;
            description.append(description.length() == 0 ? "" : ", ").append(item.product.getString("title"))
                    .append(" x").append(quantity);
        }
        total = Checkout.round(total);
        double sent;
        try {
            sent = Double.parseDouble(request.param("total_sum"));
        } catch (NumberFormatException e) {
            throw new Shop.Failure(400, "total_sum is not a number");
        }
        if (Math.abs(sent - total) > 0.01) {
            throw new Shop.Failure(400, "The gift costs " + Checkout.money(total) + ", not " + Checkout.money(sent));
        }
        if (!request.param("payment_type_id").equals("1") || request.param("binding_id").isEmpty()) {
            throw new Shop.Failure(400, "Choose a bank card to pay with");
        }
        if (!shop.checkout.cardPaymentsPaid) {
            throw new Shop.Failure(402, "The card payment did not go through");
        }
        String id = "G" + (shop.sharedGifts.size() + 1);
        String sender = client.name.isEmpty() ? "A friend" : client.name;
        shop.sharedGifts.put(id, new JSONObject().put("id", id).put("client_id", client.id)
                .put("recipient_name", request.param("recipient_name")).put("recipient_phone", request.param("recipient_phone"))
                .put("description", description.toString()).put("total_sum", total));
        String url = "{base}/share/gift/" + id;
        Shop.log("gift " + id + " from client " + client.id + " to " + request.param("recipient_phone") + ": " + description);
        return new JSONObject().put("url", url)
                .put("text", sender + " has sent you a gift: " + description + ". Open " + url);
    }

    // ------------------------------------------------------------------ phone confirmation

    JSONObject phoneVerification(ShopServer.Request request) throws JSONException {
        Client client = shop.requireClient(request);
        String phone = request.param("phone");
        if (Shop.digits(phone).length() < 10) {
            throw new Shop.Failure(400, "Enter the full phone number");
        }
        client.smsPhone = phone;
        client.smsCode = shop.code(4);
        Shop.log("SMS to +" + Shop.digits(phone) + ": your confirmation code is " + client.smsCode);
        return status(true, "A code was sent to +" + Shop.digits(phone));
    }

    /**
     * Confirms the phone with the code sent to it: {success, description}.
     */
    JSONObject phoneConfirmation(ShopServer.Request request) throws JSONException {
        String phone = Shop.digits(request.param("phone"));
        Client client = shop.findClient(request);
        if (client == null || !Shop.digits(client.smsPhone).equals(phone)) {
            client = null;
            for (Client candidate : shop.clients.values()) {
                if (!candidate.smsCode.isEmpty() && Shop.digits(candidate.smsPhone).equals(phone)) {
                    client = candidate;
                }
            }
        }
        if (client == null || client.smsCode.isEmpty()) {
            return status(false, "Ask for a code first");
        }
        if (!client.smsCode.equals(request.param("code").trim())) {
            return status(false, "Wrong code");
        }
        client.phone = client.smsPhone;
        client.phoneConfirmed = true;
        client.smsCode = "";
        return status(true, "Phone number confirmed");
    }

    // ------------------------------------------------------------------ Platius

    JSONObject platiusSendSms(ShopServer.Request request) throws JSONException {
        Client client = shop.requireClient(request);
        String phone = Shop.digits(request.param("phone"));
        if (phone.length() < 10) {
            return status(false, "Enter the full phone number");
        }
        client.platiusPhone = phone;
        client.platiusCode = shop.code(4);
        Shop.log("SMS to +" + phone + ": your loyalty card code is " + client.platiusCode);
        return status(true, "A code was sent to +" + phone);
    }

    /**
     * Logs the client in to the loyalty card with the code sent by SMS, then answers the status.
     */
    JSONObject platiusCheckSms(ShopServer.Request request) throws JSONException {
        Client client = shop.requireClient(request);
        String code = request.param("code").trim();
        if (!client.platiusCode.isEmpty() && client.platiusCode.equals(code)) {
            client.platiusAuthorized = true;
            client.platiusCode = "";
            if (client.phone.isEmpty()) {
                client.phone = client.platiusPhone;
            }
        }
        return platiusStatus(client);
    }

    JSONObject platiusStatus(ShopServer.Request request) throws JSONException {
        return platiusStatus(shop.requireClient(request));
    }

    /**
     * {authorized}, and when authorized the payment code (7 digits, an EAN-8 without its check
     * digit) with its barcode picture and seconds left; a code lives five minutes.
     */
    private JSONObject platiusStatus(Client client) throws JSONException {
        JSONObject status = new JSONObject().put("authorized", client.platiusAuthorized);
        if (!client.platiusAuthorized) {
            return status;
        }
        long now = shop.now();
        if (client.paymentCode.isEmpty() || now - client.paymentCodeIssued >= PAYMENT_CODE_LIFETIME) {
            client.paymentCode = (1 + shop.random.nextInt(9)) + shop.code(6);
            client.paymentCodeIssued = now;
        }
        long left = (client.paymentCodeIssued + PAYMENT_CODE_LIFETIME - now) / 1000;
        return status.put("payment_code", client.paymentCode)
                .put("barcode_info", new JSONObject().put("expires_in", left)
                        .put("image_url", "{base}/barcode/" + client.paymentCode + ".png"));
    }

    JSONObject platiusActivatePromo(ShopServer.Request request) throws JSONException {
        Client client = shop.requireClient(request);
        String code = request.param("promo_code").trim();
        if (!client.platiusAuthorized) {
            return status(false, "Log in to the loyalty card first");
        }
        if (!code.matches("^[0-9]{4}#[0-9]{4}$")) {
            return status(false, "A promo code looks like 1234#5678");
        }
        JSONObject codes = shop.loyaltySettings().optJSONObject("platius_promo_codes");
        if (codes == null || !codes.has(code)) {
            return status(false, "Unknown promo code");
        }
        if (!client.platiusPromos.add(code)) {
            return status(false, "This promo code is already activated");
        }
        return status(true, codes.getString(code));
    }

    JSONObject platiusLogout(ShopServer.Request request) throws JSONException {
        Client client = shop.requireClient(request);
        client.platiusAuthorized = false;
        client.paymentCode = "";
        return new JSONObject().put("authorized", false);
    }

    // ------------------------------------------------------------------ subscription

    /**
     * {has_subscription (the client has bought one; it may have run out), days (whole days left),
     * cups, until}.
     */
    JSONObject subscriptionInfo(ShopServer.Request request) throws JSONException {
        return subscription(shop.requireClient(request));
    }

    private JSONObject subscription(Client client) throws JSONException {
        long now = shop.now();
        boolean active = client.subscriptionUntil > now;
        long days = active ? (client.subscriptionUntil - now + 86399999L) / 86400000L : 0;
        return new JSONObject().put("has_subscription", client.subscriptionUntil > 0)
                .put("days", days).put("cups", active ? client.cups : 0)
                .put("until", active ? new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(client.subscriptionUntil) : "");
    }

    /**
     * Buying a tariff (tariff_id) is a payment, which cannot be made here: the answer is
     * {success: false, paid: false} unless a test has set subscriptions paid. A paid purchase
     * adds the tariff's days and cups.
     */
    JSONObject buySubscription(ShopServer.Request request) throws JSONException {
        Client client = shop.requireClient(request);
        String id = request.param("tariff_id").isEmpty() ? request.param("id") : request.param("tariff_id");
        JSONArray tariffs = shop.object("tariffs", request).getJSONArray("tariffs");
        JSONObject tariff = null;
        for (int i = 0; i < tariffs.length(); i++) {
            if (tariffs.getJSONObject(i).getString("id").equals(id)) {
                tariff = tariffs.getJSONObject(i);
            }
        }
        if (tariff == null) {
            throw new Shop.Failure(404, "No tariff " + id);
        }
        if (!shop.subscriptionsPaid) {
            JSONObject answer = status(false, "The payment of " + Checkout.money(tariff.getDouble("price"))
                    + " was not completed");
            Shop.copy(subscription(client), answer);
            return answer.put("paid", false);
        }
        long now = shop.now();
        boolean active = client.subscriptionUntil > now;
        client.subscriptionUntil = (active ? client.subscriptionUntil : now) + tariff.getInt("days") * 86400000L;
        client.cups = (active ? client.cups : 0) + tariff.getInt("amount");
        JSONObject answer = status(true, "Subscription \"" + tariff.getString("title") + "\" is active");
        Shop.copy(subscription(client), answer);
        return answer.put("paid", true);
    }

    // ------------------------------------------------------------------ PayPal

    JSONObject payPalBind(ShopServer.Request request) throws JSONException {
        Client client = shop.requireClient(request);
        if (request.param("code").isEmpty()) {
            throw new Shop.Failure(400, "No PayPal authorization code");
        }
        client.payPalBound = true;
        return status(true, "PayPal account linked");
    }

    JSONObject payPalUnbind(ShopServer.Request request) throws JSONException {
        Client client = shop.requireClient(request);
        if (!client.payPalBound) {
            throw new Shop.Failure(400, "No PayPal account is linked");
        }
        client.payPalBound = false;
        return status(true, "PayPal account unlinked");
    }

    static JSONObject status(boolean success, String description) throws JSONException {
        return new JSONObject().put("success", success).put("description", description);
    }
}

/*
 * Part of the stand-in for the shop's backend (see ShopServer): prices a basket from the menu the
 * way /api/check_order and /api/order need it: venue prices, modifiers, subscription cups, stock,
 * gifts for points, promotions, delivery and the payment's rules.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubserver.Checkout.CASH;
import static stubserver.Checkout.CASH_TO_COURIER;
import static stubserver.Checkout.DELIVERY;
import static stubserver.Checkout.PAYPAL;
import static stubserver.Checkout.money;
import static stubserver.Checkout.round;

final class Pricing {

    private final Shop shop;

    Pricing(Shop shop) {
        this.shop = shop;
    }

    static final class Basket {
        String namespace;
        Client client;
        int deliveryType;
        String venueId;
        JSONObject address;
        JSONArray items;
        JSONArray gifts;
        String slotId;
        String time;
        int paymentType;
        String cashChange;
    }

    static final class Quote {
        final List<String> errors = new ArrayList<>();
        final List<String> promos = new ArrayList<>();
        final JSONArray itemResults = new JSONArray();
        final JSONArray historyItems = new JSONArray();
        final JSONArray orderGifts = new JSONArray();
        JSONObject selectableGifts;
        final Map<String, Integer> stock = new LinkedHashMap<>();
        boolean itemErrors;
        double goods;
        double total;
        double deliverySum;
        String deliveryText = "";
        double maxWallet;
        int giftPoints;
        int cups;
        String venueId = "";
        String formattedAddress;
        Calendar ready;

        boolean valid() {
            return errors.isEmpty() && !itemErrors;
        }

        String firstError() throws JSONException {
            if (!errors.isEmpty()) {
                return errors.get(0);
            }
            for (int i = 0; i < itemResults.length(); i++) {
                JSONArray itemErrors = itemResults.getJSONObject(i).getJSONArray("errors");
                if (itemErrors.length() > 0) {
                    return itemErrors.getString(0);
                }
            }
            return "";
        }
    }

    Quote price(Basket basket) throws JSONException {
        Quote quote = new Quote();
        JSONObject company = shop.objectOf(basket.namespace, "company");
        JSONObject delivery = company.optJSONObject("delivery");
        JSONObject deliveryType = deliveryType(company, basket.deliveryType);
        if (deliveryType == null) {
            quote.errors.add("This way of getting the order is not available");
        }

        // Where the order is made: the chosen venue, or for delivery the delivery kitchen.
        JSONObject venue;
        if (basket.deliveryType == DELIVERY) {
            quote.venueId = delivery == null ? "" : delivery.optString("venue_id");
            venue = shop.catalog.venue(basket.namespace, quote.venueId);
            quote.formattedAddress = checkAddress(basket, quote);
        } else {
            quote.venueId = basket.venueId == null ? "" : basket.venueId;
            venue = shop.catalog.venue(basket.namespace, quote.venueId);
            if (venue == null) {
                quote.errors.add(quote.venueId.isEmpty() ? "Choose a venue" : "There is no such venue");
            }
        }
        quote.ready = readyTime(basket, company, deliveryType, quote);
        if (venue != null && basket.deliveryType != DELIVERY && !Catalog.isOpen(venue, quote.ready)) {
            quote.errors.add(venue.getString("title") + " is closed at "
                    + new SimpleDateFormat("HH:mm", Locale.US).format(quote.ready.getTime()));
        }

        priceItems(basket, venue, quote);
        priceGifts(basket, quote);
        applyPromos(basket, venue, quote);

        if (basket.deliveryType == DELIVERY && delivery != null) {
            quote.deliveryText = delivery.optString("text");
            if (quote.total < delivery.optDouble("min_sum", 0)) {
                quote.errors.add("Delivery orders start from " + money(delivery.optDouble("min_sum", 0)));
            }
            quote.deliverySum = quote.total >= delivery.optDouble("free_from", Double.MAX_VALUE) || quote.total == 0
                    ? 0 : delivery.optDouble("fee", 0);
        }
        JSONObject loyalty = shop.loyaltySettings();
        quote.maxWallet = round(Math.min(basket.client.wallet,
                Math.floor(quote.total * loyalty.optDouble("max_wallet_percent", 0)) / 100.0));
        checkPayment(basket, company, quote);
        return quote;
    }

    private static JSONObject deliveryType(JSONObject company, int id) throws JSONException {
        JSONArray types = company.optJSONArray("delivery_types");
        for (int i = 0; types != null && i < types.length(); i++) {
            if (types.getJSONObject(i).getInt("id") == id) {
                return types.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * When the order is to be ready (or delivered): the chosen slot, else the chosen time, but
     * never sooner than the preparation (or delivery) time allows.
     */
    private Calendar readyTime(Basket basket, JSONObject company, JSONObject deliveryType, Quote quote)
            throws JSONException {
        long now = shop.now();
        JSONObject delivery = company.optJSONObject("delivery");
        int soonest = basket.deliveryType == DELIVERY && delivery != null
                ? delivery.optInt("minutes", 60) : company.optInt("preparation_minutes", 10);
        long ready = now + soonest * 60000L;
        JSONObject slot = null;
        JSONArray slots = deliveryType == null ? null : deliveryType.optJSONArray("slots");
        for (int i = 0; slots != null && i < slots.length(); i++) {
            if (String.valueOf(slots.getJSONObject(i).getLong("id")).equals(basket.slotId)) {
                slot = slots.getJSONObject(i);
            }
        }
        if (slot != null) {
            ready = Math.max(ready, now + slot.optInt("value") * 60000L);
        } else if (basket.time != null && !basket.time.isEmpty()) {
            try {
                long chosen = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(basket.time).getTime();
                long latest = deliveryType == null ? 0 : deliveryType.optLong("time_picker_max") * 1000;
                if (latest > 0 && chosen > now + latest) {
                    quote.errors.add("Orders can be placed at most " + latest / 3600000 + " hours ahead");
                }
                ready = Math.max(ready, chosen);
            } catch (ParseException e) {
                quote.errors.add("The chosen time is not understood: " + basket.time);
            }
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ready);
        return calendar;
    }

    /**
     * The delivery address checked against the street list; its text for the history, or null.
     */
    private String checkAddress(Basket basket, Quote quote) throws JSONException {
        JSONObject address = basket.address.optJSONObject("address");
        if (address == null) {
            quote.errors.add("Enter the delivery address");
            return null;
        }
        String city = address.optString("city");
        String street = address.optString("street");
        String home = address.optString("home");
        if (shop.addresses.find(city, street, home) == null) {
            quote.errors.add("We do not deliver to " + city + ", " + street + ", " + home);
        }
        StringBuilder text = new StringBuilder(city + ", " + street + ", " + home);
        if (!address.optString("flat").isEmpty()) {
            text.append(", fl. ").append(address.optString("flat"));
        }
        return text.toString();
    }

    private void priceItems(Basket basket, JSONObject venue, Quote quote) throws JSONException {
        String subscriptionCategory = subscriptionCategory(basket.namespace);
        Map<String, Integer> wanted = new LinkedHashMap<>();
        int cupsWanted = 0;
        for (int i = 0; i < basket.items.length(); i++) {
            JSONObject line = basket.items.getJSONObject(i);
            Catalog.MenuItem item = shop.catalog.product(basket.namespace, line.optString("item_id"));
            if (item != null) {
                wanted.merge(line.optString("item_id"), line.optInt("quantity"), Integer::sum);
                if (item.categoryId().equals(subscriptionCategory)) {
                    cupsWanted += line.optInt("quantity");
                }
            }
        }
        boolean subscribed = basket.client.hasSubscription(shop.now());
        Map<String, Integer> stock = shop.catalog.stock(basket.namespace, quote.venueId);

        for (int i = 0; i < basket.items.length(); i++) {
            JSONObject line = basket.items.getJSONObject(i);
            String itemId = line.optString("item_id");
            int quantity = line.optInt("quantity");
            JSONArray errors = new JSONArray();
            JSONArray substitutes = new JSONArray();
            quote.itemResults.put(new JSONObject().put("item_id", itemId).put("errors", errors)
                    .put("substitutes", substitutes));
            Catalog.MenuItem item = shop.catalog.product(basket.namespace, itemId);
            if (item == null) {
                errors.put("This item is no longer on the menu");
                continue;
            }
            JSONObject product = item.product;
            String title = product.getString("title");
            if (quantity <= 0) {
                errors.put("Wrong quantity of " + title);
            }
            boolean bySubscription = item.categoryId().equals(subscriptionCategory);
            if (bySubscription && !subscribed) {
                errors.put(title + ": buy a coffee subscription first");
            } else if (bySubscription && cupsWanted > basket.client.cups) {
                errors.put(title + ": only " + basket.client.cups + " cups are left on your subscription");
            }
            if (venue != null && shop.catalog.stopped(basket.namespace, quote.venueId, itemId)) {
                errors.put(title + " has run out at " + venue.getString("title"));
                offerSubstitutes(basket.namespace, quote.venueId, item, substitutes);
            } else if (stock.containsKey(itemId) && wanted.get(itemId) > stock.get(itemId)) {
                errors.put("Only " + stock.get(itemId) + " " + title + " left");
            }

            double unit = bySubscription ? 0 : Catalog.price(product, quote.venueId);
            JSONArray historyGroups = new JSONArray();
            JSONArray historySingles = new JSONArray();
            unit += groupModifiers(product, line.optJSONArray("group_modifiers"), quote.venueId, errors, historyGroups);
            unit += singleModifiers(product, line.optJSONArray("single_modifiers"), quote.venueId, errors, historySingles);
            if (errors.length() > 0) {
                quote.itemErrors = true;
            }
            quote.goods += unit * Math.max(quantity, 0);
            if (bySubscription) {
                quote.cups += quantity;
            }
            if (stock.containsKey(itemId)) {
                quote.stock.merge(itemId, quantity, Integer::sum);
            }
            quote.historyItems.put(new JSONObject().put("item_id", itemId).put("title", title)
                    .put("quantity", quantity).put("price", round(unit)).put("points", 0)
                    .put("pic", product.optString("pic")).put("group_modifiers", historyGroups)
                    .put("single_modifiers", historySingles));
        }
        quote.goods = round(quote.goods);
    }

    /**
     * The price the chosen group choices add, checking each against the product's groups.
     */
    static double groupModifiers(JSONObject product, JSONArray chosen, String venueId, JSONArray errors,
                                         JSONArray history) throws JSONException {
        JSONArray groups = product.optJSONArray("group_modifiers");
        Map<String, Integer> counts = new LinkedHashMap<>();
        double price = 0;
        for (int i = 0; chosen != null && i < chosen.length(); i++) {
            JSONObject pick = chosen.getJSONObject(i);
            String groupId = pick.optString("group_modifier_id");
            String choiceId = pick.optString("choice");
            int quantity = Math.max(1, pick.optInt("quantity", 1));
            JSONObject group = byKey(groups, "modifier_id", groupId);
            JSONObject choice = group == null ? null : byKey(group.optJSONArray("choices"), "id", choiceId);
            if (choice == null) {
                errors.put(product.getString("title") + ": this option is no longer available");
                continue;
            }
            counts.merge(groupId, quantity, Integer::sum);
            price += Catalog.price(choice, venueId) * quantity;
            history.put(new JSONObject().put("id", groupId).put("quantity", quantity).put("choice", choiceId));
        }
        for (int i = 0; groups != null && i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            int count = counts.containsKey(group.getString("modifier_id")) ? counts.get(group.getString("modifier_id")) : 0;
            int min = group.optBoolean("required") ? Math.max(1, group.optInt("min_value")) : group.optInt("min_value");
            int max = Math.max(1, group.optInt("max_value"));
            if (count < min) {
                errors.put(product.getString("title") + ": choose " + group.getString("title").toLowerCase(Locale.US));
            } else if (count > max) {
                errors.put(product.getString("title") + ": at most " + max + " of " + group.getString("title").toLowerCase(Locale.US));
            }
        }
        return price;
    }

    static double singleModifiers(JSONObject product, JSONArray chosen, String venueId, JSONArray errors,
                                          JSONArray history) throws JSONException {
        JSONArray singles = product.optJSONArray("single_modifiers");
        double price = 0;
        for (int i = 0; chosen != null && i < chosen.length(); i++) {
            JSONObject pick = chosen.getJSONObject(i);
            String id = pick.optString("single_modifier_id");
            int quantity = pick.optInt("quantity");
            JSONObject modifier = byKey(singles, "modifier_id", id);
            if (modifier == null) {
                errors.put(product.getString("title") + ": this extra is no longer available");
                continue;
            }
            if (quantity < modifier.optInt("min") || (modifier.optInt("max") > 0 && quantity > modifier.optInt("max"))) {
                errors.put(product.getString("title") + ": " + modifier.getString("title") + " from "
                        + modifier.optInt("min") + " to " + modifier.optInt("max"));
                continue;
            }
            price += Catalog.price(modifier, venueId) * quantity;
            history.put(new JSONObject().put("id", id).put("quantity", quantity));
        }
        return price;
    }

    static JSONObject byKey(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.getJSONObject(i).optString(key).equals(value)) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Another product of the same category that the venue still has.
     */
    private void offerSubstitutes(String namespace, String venueId, Catalog.MenuItem item, JSONArray substitutes)
            throws JSONException {
        JSONArray items = item.category.getJSONArray("items");
        for (int i = 0; i < items.length() && substitutes.length() < 1; i++) {
            JSONObject other = items.getJSONObject(i);
            if (!other.getString("id").equals(item.product.getString("id"))
                    && !shop.catalog.stopped(namespace, venueId, other.getString("id"))) {
                substitutes.put(new JSONObject().put("item_id", other.getString("id")).put("auto_replace", false)
                        .put("description", item.product.getString("title") + " has run out. Would you like "
                                + other.getString("title") + " instead?"));
            }
        }
    }

    private void priceGifts(Basket basket, Quote quote) throws JSONException {
        for (int i = 0; i < basket.gifts.length(); i++) {
            JSONObject line = basket.gifts.getJSONObject(i);
            String itemId = line.optString("item_id");
            int quantity = line.optInt("quantity");
            JSONArray errors = new JSONArray();
            quote.itemResults.put(new JSONObject().put("item_id", itemId).put("errors", errors)
                    .put("substitutes", new JSONArray()));
            JSONObject gift = shop.catalog.gift(basket.namespace, itemId);
            if (gift == null || quantity <= 0) {
                errors.put("This gift is not available");
                quote.itemErrors = true;
                continue;
            }
            quote.giftPoints += gift.optInt("points") * quantity;
            quote.historyItems.put(new JSONObject().put("item_id", itemId).put("title", gift.getString("title"))
                    .put("quantity", quantity).put("price", 0).put("points", gift.optInt("points"))
                    .put("pic", gift.optString("pic")).put("group_modifiers", new JSONArray())
                    .put("single_modifiers", new JSONArray()));
        }
        if (quote.giftPoints > basket.client.points) {
            quote.errors.add("Not enough points: the gifts cost " + quote.giftPoints + ", you have " + basket.client.points);
        }
    }

    /**
     * The company's promotions by the sum of the goods: a discount, a gift added to the order and
     * a choice of gifts.
     */
    private void applyPromos(Basket basket, JSONObject venue, Quote quote) throws JSONException {
        double discount = 0;
        JSONObject selectable = new JSONObject().put("amount", 0).put("items", new JSONArray());
        JSONArray promos = shop.objectOf(basket.namespace, "promos").optJSONArray("promos");
        for (int i = 0; promos != null && i < promos.length(); i++) {
            JSONObject promo = promos.getJSONObject(i);
            if (quote.goods <= 0 || quote.goods < promo.optDouble("min_sum", 0)) {
                continue;
            }
            switch (promo.optString("type")) {
                case "discount":
                    discount += round(quote.goods * promo.optDouble("percent") / 100);
                    quote.promos.add(promo.getString("text"));
                    break;
                case "order_gift": {
                    Catalog.MenuItem gift = shop.catalog.product(basket.namespace, promo.getString("item_id"));
                    if (gift != null && (venue == null || !shop.catalog.stopped(basket.namespace, quote.venueId, promo.getString("item_id")))) {
                        quote.orderGifts.put(new JSONObject().put("id", promo.getString("item_id"))
                                .put("item_id", promo.getString("item_id")).put("title", gift.product.getString("title"))
                                .put("price", 0).put("quantity", 1).put("points", 0).put("pic", gift.product.optString("pic"))
                                .put("prices", new JSONArray()).put("single_modifiers", new JSONArray())
                                .put("group_modifiers", new JSONArray()));
                        quote.promos.add(promo.getString("text"));
                    }
                    break;
                }
                case "selectable_gift": {
                    JSONArray ids = promo.getJSONArray("items");
                    JSONArray items = selectable.getJSONArray("items");
                    // A chosen gift comes back as a plain line of the basket: up to the amount, free.
                    int amount = promo.optInt("amount", 1);
                    for (int j = 0; j < quote.historyItems.length() && amount > 0; j++) {
                        JSONObject line = quote.historyItems.getJSONObject(j);
                        if (ids.toString().contains("\"" + line.getString("item_id") + "\"")) {
                            int free = Math.min(amount, line.getInt("quantity"));
                            discount += free * line.getDouble("price");
                            amount -= free;
                        }
                    }
                    if (amount == 0) {
                        break;
                    }
                    for (int j = 0; j < ids.length(); j++) {
                        Catalog.MenuItem gift = shop.catalog.product(basket.namespace, ids.getString(j));
                        if (gift != null && (venue == null || !shop.catalog.stopped(basket.namespace, quote.venueId, ids.getString(j)))) {
                            JSONObject product = new JSONObject(gift.product.toString());
                            product.put("price", 0).put("prices", new JSONArray());
                            items.put(product);
                        }
                    }
                    if (items.length() > 0) {
                        selectable.put("amount", selectable.getInt("amount") + amount);
                        quote.promos.add(promo.getString("text"));
                    }
                    break;
                }
                default:
                    break;
            }
        }
        quote.selectableGifts = selectable;
        quote.total = round(quote.goods - discount);
    }

    private void checkPayment(Basket basket, JSONObject company, Quote quote) throws JSONException {
        JSONArray types = shop.objectOf(basket.namespace, "payment_types").optJSONArray("payment_types");
        boolean offered = false;
        for (int i = 0; types != null && i < types.length(); i++) {
            offered |= types.getJSONObject(i).optInt("type_id") == basket.paymentType;
        }
        if (basket.paymentType < 0) {
            quote.errors.add("Choose how to pay");
        } else if (!offered) {
            quote.errors.add("This payment type is not accepted");
        } else if (basket.paymentType == CASH_TO_COURIER && basket.deliveryType != DELIVERY) {
            quote.errors.add("Cash to the courier is for delivery only");
        } else if (basket.paymentType == PAYPAL && !basket.client.payPalBound) {
            quote.errors.add("Link your PayPal account first");
        }
        if ((basket.paymentType == CASH || basket.paymentType == CASH_TO_COURIER)
                && basket.cashChange != null && !basket.cashChange.trim().isEmpty()) {
            try {
                double from = Double.parseDouble(basket.cashChange.trim().replace(',', '.'));
                if (from < quote.total + quote.deliverySum) {
                    quote.errors.add("Change from " + money(from) + " is less than the order total "
                            + money(quote.total + quote.deliverySum));
                }
            } catch (NumberFormatException e) {
                quote.errors.add("Enter the sum to give change from as a number");
            }
        }
    }

    private String subscriptionCategory(String namespace) throws JSONException {
        JSONArray modules = shop.objectOf(namespace, "modules").optJSONArray("modules");
        for (int i = 0; modules != null && i < modules.length(); i++) {
            JSONObject module = modules.getJSONObject(i);
            if (module.optInt("type", -1) == 0) {
                JSONObject info = module.optJSONObject("info");
                return info == null ? "1" : info.optString("category_id", "1");
            }
        }
        return "1";
    }
}

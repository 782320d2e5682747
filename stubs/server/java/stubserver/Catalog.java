/*
 * Part of the stand-in for the shop's backend (see ShopServer): venues, menu, stock, news and the
 * unified-app lists of cities and companies.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Catalog {

    private final Shop shop;

    Catalog(Shop shop) {
        this.shop = shop;
    }

    // ------------------------------------------------------------------ venues

    /**
     * The company's venues in the requested city; with ll=lat,lon each carries its distance in
     * kilometres and the list is nearest first.
     */
    JSONObject venues(ShopServer.Request request) throws JSONException {
        JSONArray venues = venueList(shop.namespace(request), request.header("City-Id"));
        String ll = request.param("ll");
        if (!ll.isEmpty()) {
            String[] parts = ll.split(",");
            double lat;
            double lon;
            try {
                lat = Double.parseDouble(parts[0].trim());
                lon = Double.parseDouble(parts[1].trim());
            } catch (RuntimeException e) {
                throw new Shop.Failure(400, "ll must be lat,lon");
            }
            List<JSONObject> sorted = new ArrayList<>();
            for (int i = 0; i < venues.length(); i++) {
                JSONObject venue = venues.getJSONObject(i);
                venue.put("distance", Math.round(distanceKm(lat, lon, venue.getDouble("lat"), venue.getDouble("lon")) * 1000) / 1000.0);
                sorted.add(venue);
            }
            Collections.sort(sorted, (a, b) -> Double.compare(a.optDouble("distance"), b.optDouble("distance")));
            venues = new JSONArray(sorted);
        }
        return new JSONObject().put("venues", venues);
    }

    JSONArray venueList(String namespace, String cityId) throws JSONException {
        JSONArray all = shop.objectOf(namespace, "venues").getJSONArray("venues");
        JSONArray venues = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject venue = all.getJSONObject(i);
            if (cityId.isEmpty() || !venue.has("city_id") || venue.getString("city_id").equals(cityId)) {
                venue.put("distance", 0);
                venues.put(venue);
            }
        }
        return venues;
    }

    JSONObject venue(String namespace, String venueId) throws JSONException {
        JSONArray all = shop.objectOf(namespace, "venues").getJSONArray("venues");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("id").equals(venueId)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * Whether the venue's schedule has it open at this moment (periods {days 1=Monday..7,
     * hours "HH:mm-HH:mm", breaks}).
     */
    static boolean isOpen(JSONObject venue, Calendar time) {
        JSONArray schedule = venue.optJSONArray("schedule");
        if (schedule == null || schedule.length() == 0) {
            return true;
        }
        int day = (time.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        int minute = time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE);
        for (int i = 0; i < schedule.length(); i++) {
            JSONObject period = schedule.optJSONObject(i);
            if (period == null) {
                continue;
            }
            JSONArray days = period.optJSONArray("days");
            boolean today = days == null;
            for (int d = 0; days != null && d < days.length(); d++) {
                today |= days.optInt(d) == day;
            }
            if (!today || !within(period.optString("hours"), minute)) {
                continue;
            }
            JSONArray breaks = period.optJSONArray("breaks");
            boolean onBreak = false;
            for (int b = 0; breaks != null && b < breaks.length(); b++) {
                onBreak |= within(breaks.optString(b), minute);
            }
            if (!onBreak) {
                return true;
            }
        }
        return false;
    }

    private static boolean within(String range, int minute) {
        String[] ends = range.split("-");
        if (ends.length != 2) {
            return false;
        }
        return minute >= minutes(ends[0]) && minute < minutes(ends[1]);
    }

    private static int minutes(String time) {
        String[] parts = time.trim().split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    // ------------------------------------------------------------------ menu

    JSONObject menu(ShopServer.Request request) throws JSONException {
        JSONObject menu = shop.object("menu", request);
        if (request.param("request_menu_frame").equals("true")) {
            // The frame only: categories without their products.
            strip(menu.getJSONArray("menu"));
        }
        return menu;
    }

    private static void strip(JSONArray categories) throws JSONException {
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            category.put("items", new JSONArray());
            strip(category.getJSONArray("categories"));
        }
    }

    JSONObject category(ShopServer.Request request) throws JSONException {
        String id = request.param("category_id");
        JSONObject category = findCategory(shop.object("menu", request).getJSONArray("menu"), id);
        if (category == null) {
            throw new Shop.Failure(404, "No category " + id);
        }
        return category;
    }

    private static JSONObject findCategory(JSONArray categories, String id) throws JSONException {
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            if (category.getJSONObject("info").getString("id").equals(id)) {
                return category;
            }
            JSONObject found = findCategory(category.getJSONArray("categories"), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * A product of the company's menu with the category holding it, or null.
     */
    MenuItem product(String namespace, String id) throws JSONException {
        return findProduct(shop.objectOf(namespace, "menu").getJSONArray("menu"), id);
    }

    private static MenuItem findProduct(JSONArray categories, String id) throws JSONException {
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            JSONArray items = category.getJSONArray("items");
            for (int j = 0; j < items.length(); j++) {
                if (items.getJSONObject(j).getString("id").equals(id)) {
                    return new MenuItem(items.getJSONObject(j), category);
                }
            }
            MenuItem found = findProduct(category.getJSONArray("categories"), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * A gift (bought with points) of the company, or null.
     */
    JSONObject gift(String namespace, String id) throws JSONException {
        JSONArray items = shop.objectOf(namespace, "gifts").getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("id").equals(id)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    static final class MenuItem {
        final JSONObject product;
        final JSONObject category;

        MenuItem(JSONObject product, JSONObject category) {
            this.product = product;
            this.category = category;
        }

        String categoryId() throws JSONException {
            return category.getJSONObject("info").getString("id");
        }
    }

    /**
     * The price of a product, choice or single modifier at a venue: its per-venue price if it has
     * one, else its base price.
     */
    static double price(JSONObject priced, String venueId) throws JSONException {
        JSONArray prices = priced.optJSONArray("prices");
        for (int i = 0; prices != null && i < prices.length(); i++) {
            JSONObject price = prices.getJSONObject(i);
            if (price.getString("venue").equals(venueId)) {
                return price.getDouble("price");
            }
        }
        return priced.optDouble("price", 0);
    }

    // ------------------------------------------------------------------ stock

    /**
     * Stock left at a venue, item id to count; only items the venue counts are present.
     */
    Map<String, Integer> stock(String namespace, String venueId) throws JSONException {
        String key = namespace + "/" + venueId;
        Map<String, Integer> left = shop.stock.get(key);
        if (left == null) {
            left = new TreeMap<>();
            JSONObject venueStock = shop.objectOf(namespace, "stock").optJSONObject(venueId);
            JSONObject remainders = venueStock == null ? null : venueStock.optJSONObject("remainders");
            if (remainders != null) {
                for (Iterator<String> keys = remainders.keys(); keys.hasNext(); ) {
                    String item = keys.next();
                    left.put(item, remainders.getInt(item));
                }
            }
            shop.stock.put(key, left);
        }
        return left;
    }

    /**
     * Whether a product cannot be had at a venue: on its stop list, or counted and none left.
     */
    boolean stopped(String namespace, String venueId, String itemId) throws JSONException {
        Integer left = stock(namespace, venueId).get(itemId);
        return (left != null && left <= 0) || stopListed(namespace, venueId, itemId);
    }

    private boolean stopListed(String namespace, String venueId, String itemId) throws JSONException {
        JSONObject venueStock = shop.objectOf(namespace, "stock").optJSONObject(venueId);
        JSONArray stopList = venueStock == null ? null : venueStock.optJSONArray("stop_list");
        for (int i = 0; stopList != null && i < stopList.length(); i++) {
            if (stopList.getString(i).equals(itemId)) {
                return true;
            }
        }
        return false;
    }

    JSONObject stopList(ShopServer.Request request) throws JSONException {
        String namespace = shop.namespace(request);
        String venueId = request.param("venue_id");
        if (venue(namespace, venueId) == null) {
            throw new Shop.Failure(404, "No venue " + venueId);
        }
        JSONArray products = new JSONArray();
        JSONObject venueStock = shop.objectOf(namespace, "stock").optJSONObject(venueId);
        JSONArray stopList = venueStock == null ? null : venueStock.optJSONArray("stop_list");
        for (int i = 0; stopList != null && i < stopList.length(); i++) {
            products.put(stopList.getString(i));
        }
        for (Map.Entry<String, Integer> entry : stock(namespace, venueId).entrySet()) {
            if (entry.getValue() <= 0 && !stopListed(namespace, venueId, entry.getKey())) {
                products.put(entry.getKey());
            }
        }
        return new JSONObject().put("products", products);
    }

    /**
     * How many of a product each venue has left, for the venues that count it.
     */
    JSONObject remainders(ShopServer.Request request) throws JSONException {
        String namespace = shop.namespace(request);
        String itemId = request.param("item_id");
        if (product(namespace, itemId) == null) {
            throw new Shop.Failure(404, "No product " + itemId);
        }
        JSONArray remainders = new JSONArray();
        JSONArray venues = venueList(namespace, request.header("City-Id"));
        for (int i = 0; i < venues.length(); i++) {
            String venueId = venues.getJSONObject(i).getString("id");
            Integer left = stock(namespace, venueId).get(itemId);
            boolean stopped = stopListed(namespace, venueId, itemId);
            if (left != null || stopped) {
                remainders.put(new JSONObject().put("venue_id", venueId)
                        .put("value", stopped || left == null ? 0 : Math.max(0, left)));
            }
        }
        return new JSONObject().put("remainders", remainders);
    }

    // ------------------------------------------------------------------ news

    /**
     * News that have started, newest first, followed by the company's promotions as news.
     */
    JSONObject news(ShopServer.Request request) throws JSONException {
        JSONArray all = shop.optObject("news", request).optJSONArray("news");
        long nowSeconds = shop.now() / 1000;
        List<JSONObject> started = new ArrayList<>();
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject news = all.getJSONObject(i);
            if (news.optLong("start") <= nowSeconds) {
                started.add(news);
            }
        }
        Collections.sort(started, (a, b) -> Long.compare(b.optLong("start"), a.optLong("start")));
        JSONArray news = new JSONArray(started);
        JSONArray promos = shop.optObject("promos", request).optJSONArray("promos");
        for (int i = 0; promos != null && i < promos.length(); i++) {
            JSONObject promo = promos.getJSONObject(i);
            news.put(new JSONObject().put("id", "promo_" + promo.getString("id"))
                    .put("title", promo.getString("title")).put("text", promo.getString("text"))
                    .put("image_url", promo.optString("image_url")).put("start", 0)
                    .put("repeat_every", 0).put("repeat_count", 0));
        }
        return new JSONObject().put("news", news);
    }

    JSONObject promos(ShopServer.Request request) throws JSONException {
        JSONArray all = shop.optObject("promos", request).optJSONArray("promos");
        JSONArray promos = new JSONArray();
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject promo = all.getJSONObject(i);
            promos.put(new JSONObject().put("id", promo.getString("id")).put("title", promo.getString("title"))
                    .put("text", promo.getString("text")).put("image_url", promo.optString("image_url")));
        }
        return new JSONObject().put("promos", promos);
    }

    // ------------------------------------------------------------------ unified app

    JSONObject cities() throws JSONException {
        return shop.object("cities");
    }

    /**
     * The companies working in the city of the City-Id header (all of them without one).
     */
    JSONObject companies(ShopServer.Request request) throws JSONException {
        return new JSONObject().put("companies", companyList(request.header("City-Id")));
    }

    JSONArray companyList(String cityId) {
        JSONArray all = shop.object("companies").optJSONArray("companies");
        JSONArray companies = new JSONArray();
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject company = all.optJSONObject(i);
            JSONArray cities = company.optJSONArray("cities");
            boolean here = cityId.isEmpty() || cities == null;
            for (int c = 0; cities != null && c < cities.length(); c++) {
                here |= cities.optString(c).equals(cityId);
            }
            if (here) {
                companies.put(company);
            }
        }
        return companies;
    }

    /**
     * Every venue in the city (of every company there, or of the one shop) that has the product
     * and has not stopped it, with the product at that venue's price.
     */
    JSONObject productVenues(ShopServer.Request request) throws JSONException {
        String productId = request.param("product_id");
        String cityId = request.header("City-Id");
        List<String> namespaces = new ArrayList<>();
        if (shop.namespaces().size() == 1 && shop.namespaces().get(0).isEmpty()) {
            namespaces.add("");
        } else {
            JSONArray companies = companyList(cityId);
            for (int i = 0; i < companies.length(); i++) {
                namespaces.add(companies.getJSONObject(i).getString("namespace"));
            }
        }
        JSONArray result = new JSONArray();
        for (String namespace : namespaces) {
            MenuItem item = product(namespace, productId);
            if (item == null) {
                continue;
            }
            JSONArray venues = venueList(namespace, cityId);
            for (int i = 0; i < venues.length(); i++) {
                JSONObject venue = venues.getJSONObject(i);
                String venueId = venue.getString("id");
                if (stopped(namespace, venueId, productId)) {
                    continue;
                }
                JSONObject product = new JSONObject(item.product.toString());
                product.put("price", price(item.product, venueId));
                product.put("prices", new JSONArray());
                result.put(new JSONObject()
                        .put("venue", new JSONObject().put("title", venue.getString("title"))
                                .put("address", venue.getString("address"))
                                .put("pic", "{base}/images/venue_" + (namespace.isEmpty() ? "" : namespace + "_") + venueId + ".png"))
                        .put("items", new JSONArray().put(product)));
            }
        }
        if (result.length() == 0) {
            throw new Shop.Failure(404, "No venue has product " + productId);
        }
        return new JSONObject().put("venues", result);
    }
}

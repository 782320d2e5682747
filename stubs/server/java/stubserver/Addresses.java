/*
 * Part of the stand-in for the shop's backend (see ShopServer): delivery addresses, answered from
 * the street list in streets.json (per city: centre, and each street's ends and house count;
 * houses 1..n lie evenly from one end to the other).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

final class Addresses {

    /** Farther than this from any known house, a point has no address. */
    private static final double NEAREST_KM = 3;

    private final Shop shop;

    Addresses(Shop shop) {
        this.shop = shop;
    }

    private JSONArray cities() throws JSONException {
        return shop.object("streets").getJSONArray("cities");
    }

    private JSONObject city(String name) throws JSONException {
        JSONArray cities = cities();
        for (int i = 0; i < cities.length(); i++) {
            if (cities.getJSONObject(i).getString("city").equalsIgnoreCase(name.trim())) {
                return cities.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * A street name without its kind and punctuation, for comparing: "Tverskaya st." and
     * "tverskaya street" are the same street.
     */
    private static String plain(String street) {
        String text = street.toLowerCase(Locale.US).replaceAll("[.,]", " ");
        text = text.replaceAll("\\b(street|st|avenue|ave|prospect|prospekt|pr|lane|boulevard|blvd|square|sq|ulitsa|ul)\\b", " ");
        return text.replaceAll("\\s+", " ").trim();
    }

    /**
     * The house number a home text starts with ("7", "7/1", "7k2" all give 7), or -1.
     */
    private static int houseNumber(String home) {
        String digits = home.trim().replaceAll("^(\\d+).*$", "$1");
        try {
            return Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The known address {city, street, home, lat, lon} for this text, or null when the city,
     * street or house is not in the list.
     */
    JSONObject find(String city, String street, String home) throws JSONException {
        JSONObject known = city(city);
        if (known == null) {
            return null;
        }
        JSONArray streets = known.getJSONArray("streets");
        for (int i = 0; i < streets.length(); i++) {
            JSONObject candidate = streets.getJSONObject(i);
            if (plain(candidate.getString("street")).equals(plain(street))) {
                int number = houseNumber(home);
                if (number < 1 || number > candidate.getInt("homes")) {
                    return null;
                }
                double[] point = house(candidate, number);
                return new JSONObject().put("city", known.getString("city")).put("street", candidate.getString("street"))
                        .put("home", home.trim()).put("lat", point[0]).put("lon", point[1]);
            }
        }
        return null;
    }

    private static double[] house(JSONObject street, int number) throws JSONException {
        JSONObject from = street.getJSONObject("from");
        JSONObject to = street.getJSONObject("to");
        int homes = street.getInt("homes");
        double t = homes <= 1 ? 0 : (number - 1) / (double) (homes - 1);
        return new double[]{
                round6(from.getDouble("lat") + (to.getDouble("lat") - from.getDouble("lat")) * t),
                round6(from.getDouble("lon") + (to.getDouble("lon") - from.getDouble("lon")) * t)};
    }

    private static double round6(double value) {
        return Math.round(value * 1e6) / 1e6;
    }

    private static JSONObject candidate(String city, String street, String home, double lat, double lon)
            throws JSONException {
        return new JSONObject()
                .put("address", new JSONObject().put("city", city).put("street", street).put("home", home))
                .put("coordinates", new JSONObject().put("lat", lat).put("lon", lon));
    }

    /**
     * Streets of the city whose name contains the typed text, each at its middle.
     */
    JSONObject byStreet(ShopServer.Request request) throws JSONException {
        JSONObject city = city(request.param("city"));
        String typed = plain(request.param("street"));
        JSONArray candidates = new JSONArray();
        if (city != null && !typed.isEmpty()) {
            JSONArray streets = city.getJSONArray("streets");
            for (int i = 0; i < streets.length() && candidates.length() < 10; i++) {
                JSONObject street = streets.getJSONObject(i);
                if (plain(street.getString("street")).contains(typed)) {
                    double[] middle = house(street, (street.getInt("homes") + 1) / 2);
                    // No home: the app shows a suggestion as just its street (Address.toString).
                    candidates.put(candidate(city.getString("city"), street.getString("street"), null, middle[0], middle[1]));
                }
            }
        }
        return new JSONObject().put("candidates", candidates);
    }

    /**
     * Checks {"address": {city, street, home}}: success with the house's coordinates, or failure
     * with the likeliest known address as the only variant (none when nothing is close).
     */
    JSONObject validate(ShopServer.Request request) throws JSONException {
        JSONObject sent = Checkout.parseObject(request.param("address"));
        JSONObject address = sent.optJSONObject("address");
        if (address == null) {
            throw new Shop.Failure(400, "address must be {\"address\": {city, street, home}}");
        }
        String city = address.optString("city");
        String street = address.optString("street");
        String home = address.optString("home");
        JSONObject found = find(city, street, home);
        if (found != null) {
            return new JSONObject().put("success", true).put("variants", new JSONArray())
                    .put("coordinates", new JSONObject().put("lat", found.getDouble("lat")).put("lon", found.getDouble("lon")));
        }
        JSONArray variants = new JSONArray();
        JSONObject known = city(city);
        if (known != null) {
            JSONObject street0 = likeliestStreet(known.getJSONArray("streets"), street);
            if (street0 != null) {
                int number = houseNumber(home);
                number = Math.max(1, Math.min(street0.getInt("homes"), number < 1 ? 1 : number));
                variants.put(new JSONObject().put("city", known.getString("city"))
                        .put("street", street0.getString("street")).put("home", String.valueOf(number)));
            }
        }
        return new JSONObject().put("success", false).put("variants", variants);
    }

    /**
     * The street whose plain name is nearest to the text (by edit distance), if it is near
     * enough to be a typo or a part of the name.
     */
    private static JSONObject likeliestStreet(JSONArray streets, String text) throws JSONException {
        String typed = plain(text);
        JSONObject best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < streets.length(); i++) {
            String name = plain(streets.getJSONObject(i).getString("street"));
            int distance = name.contains(typed) && !typed.isEmpty() ? 0 : editDistance(name, typed);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = streets.getJSONObject(i);
            }
        }
        return bestDistance <= Math.max(2, typed.length() / 3) ? best : null;
    }

    private static int editDistance(String a, String b) {
        int[] previous = new int[b.length() + 1];
        int[] current = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) {
            previous[j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            current[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
                current[j] = Math.min(Math.min(current[j - 1] + 1, previous[j] + 1), previous[j - 1] + cost);
            }
            int[] swap = previous;
            previous = current;
            current = swap;
        }
        return previous[b.length()];
    }

    /**
     * The known house nearest to lat/lon (within 3 km), as the only candidate.
     */
    JSONObject byCoordinates(ShopServer.Request request) throws JSONException {
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(request.param("lat"));
            lon = Double.parseDouble(request.param("lon"));
        } catch (NumberFormatException e) {
            throw new Shop.Failure(400, "lat and lon must be numbers");
        }
        JSONObject best = null;
        double bestKm = NEAREST_KM;
        JSONArray cities = cities();
        for (int c = 0; c < cities.length(); c++) {
            JSONObject city = cities.getJSONObject(c);
            JSONArray streets = city.getJSONArray("streets");
            for (int s = 0; s < streets.length(); s++) {
                JSONObject street = streets.getJSONObject(s);
                for (int number = 1; number <= street.getInt("homes"); number++) {
                    double[] point = house(street, number);
                    double km = Catalog.distanceKm(lat, lon, point[0], point[1]);
                    if (km < bestKm) {
                        bestKm = km;
                        best = candidate(city.getString("city"), street.getString("street"), String.valueOf(number),
                                point[0], point[1]);
                    }
                }
            }
        }
        JSONArray candidates = new JSONArray();
        if (best != null) {
            candidates.put(best);
        }
        return new JSONObject().put("candidates", candidates);
    }

    /**
     * The centre of the named city, as the only candidate (none for an unknown city).
     */
    JSONObject cityCenter(ShopServer.Request request) throws JSONException {
        JSONObject city = city(request.param("locality"));
        JSONArray candidates = new JSONArray();
        if (city != null) {
            JSONObject center = city.getJSONObject("center");
            candidates.put(candidate(city.getString("city"), "", "", center.getDouble("lat"), center.getDouble("lon")));
        }
        return new JSONObject().put("candidates", candidates);
    }
}

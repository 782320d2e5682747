/*
 * Part of the stand-in for the shop's backend (see ShopServer): the /docs/*.html pages (about,
 * payment rules, licence agreement, PayPal texts), written from the company's data.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Docs {

    private Docs() {
    }

    static String page(Shop shop, ShopServer.Request request, String name) throws JSONException {
        JSONObject company = shop.object("company", request);
        String app = company.getString("app_name");
        switch (name) {
            case "about.html":
                return html("About " + app, about(shop, request, company));
            case "payment_rules.html":
                return html("Payment rules", paymentRules(shop, request, company));
            case "licence_agreement.html":
                return html("Licence agreement", licence(company));
            case "paypal_privacy_policy.html":
                return html("PayPal privacy policy", "<h1>PayPal privacy policy</h1><p>When you link PayPal, "
                        + escape(app) + " keeps only the consent PayPal gives for future payments. Your PayPal login "
                        + "and password are never sent to " + escape(app) + ".</p>" + contacts(company));
            case "paypal_user_agreement.html":
                return html("PayPal user agreement", "<h1>PayPal user agreement</h1><p>By linking PayPal you allow "
                        + escape(app) + " to charge your PayPal account for the orders you place in the app, "
                        + "for the sum shown before you confirm each order. You can unlink PayPal at any time "
                        + "in the settings.</p>" + contacts(company));
            default:
                throw new Shop.Failure(404, "No page " + name);
        }
    }

    private static String about(Shop shop, ShopServer.Request request, JSONObject company) throws JSONException {
        StringBuilder html = new StringBuilder("<h1>" + escape(company.getString("app_name")) + "</h1><p>"
                + escape(company.optString("description")) + "</p><h2>Our coffee shops</h2><ul>");
        JSONArray venues = shop.catalog.venueList(shop.namespace(request), request.header("City-Id"));
        for (int i = 0; i < venues.length(); i++) {
            JSONObject venue = venues.getJSONObject(i);
            html.append("<li><b>").append(escape(venue.getString("title"))).append("</b>, ")
                    .append(escape(venue.optString("address"))).append(", ").append(escape(venue.optString("phone")))
                    .append("</li>");
        }
        return html.append("</ul>").append(contacts(company)).toString();
    }

    private static String paymentRules(Shop shop, ShopServer.Request request, JSONObject company) throws JSONException {
        StringBuilder html = new StringBuilder("<h1>Payment rules</h1><p>Prices are in roubles and include VAT. "
                + "You can pay:</p><ul>");
        JSONArray types = shop.object("payment_types", request).getJSONArray("payment_types");
        for (int i = 0; i < types.length(); i++) {
            html.append("<li>").append(paymentName(types.getJSONObject(i).getInt("type_id"))).append("</li>");
        }
        html.append("</ul>");
        JSONObject loyalty = shop.loyaltySettings();
        html.append("<p>Up to ").append(loyalty.optInt("max_wallet_percent")).append("% of an order can be paid "
                + "from the wallet. Every order returns ").append(loyalty.optDouble("cashback_percent"))
                .append("% of the sum paid to the wallet and earns points.</p>");
        JSONObject delivery = company.optJSONObject("delivery");
        if (delivery != null) {
            html.append("<p>").append(escape(delivery.optString("text"))).append(".</p>");
        }
        return html.append(contacts(company)).toString();
    }

    private static String paymentName(int type) {
        switch (type) {
            case Checkout.CASH:
                return "in cash at the counter";
            case Checkout.CARD:
                return "by a bank card linked in the app";
            case Checkout.PAYPAL:
                return "with PayPal";
            case Checkout.CASH_TO_COURIER:
                return "in cash to the courier";
            default:
                return "payment type " + type;
        }
    }

    private static String licence(JSONObject company) throws JSONException {
        String app = escape(company.getString("app_name"));
        return "<h1>Licence agreement</h1>"
                + "<p>1. " + app + " lets you order food and drinks in its coffee shops and get them delivered.</p>"
                + "<p>2. By placing an order you agree to pay its price and to give your name and phone number so "
                + "that we can prepare and hand over the order.</p>"
                + "<p>3. We use your data only to serve your orders and to send you news you agreed to receive. "
                + "We never pass it to others, except the payment provider you choose.</p>"
                + "<p>4. Points and the wallet bonus cannot be exchanged for money.</p>"
                + contacts(company);
    }

    private static String contacts(JSONObject company) throws JSONException {
        StringBuilder html = new StringBuilder("<h2>Contacts</h2><p>Phone: " + escape(company.optString("phone")));
        JSONArray emails = company.optJSONArray("emails");
        for (int i = 0; emails != null && i < emails.length(); i++) {
            html.append("<br>E-mail: ").append(escape(emails.getString(i)));
        }
        if (!company.optString("site").isEmpty()) {
            html.append("<br>Site: ").append(escape(company.optString("site")));
        }
        return html.append("</p>").toString();
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width, initial-scale=1\"><title>" + escape(title) + "</title></head><body>"
                + body + "</body></html>";
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

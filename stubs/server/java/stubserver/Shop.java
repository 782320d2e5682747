/*
 * Part of the stand-in for the shop's backend (see ShopServer): the shop's data and what it
 * remembers of its clients, and the answer to each endpoint the app calls.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One shop (or, in the cities configuration, one group of companies): its data files, loaded from
 * stubs/server/data/&lt;config&gt;/*.json, and per company (the Namespace header) from a
 * sub-folder of the same name, which overrides the files at the top. Answers are computed from
 * that data and from what the clients did; strings "{base}" in answers become the server's URL.
 */
public final class Shop {

    private final File home;
    private File dir;
    private final Map<String, Object> data = new HashMap<>();
    final Map<String, Client> clients = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    /** Stock left per venue ("namespace/venue id"), item id to count. */
    final Map<String, Map<String, Integer>> stock = new HashMap<>();
    final List<JSONObject> errorReports = new ArrayList<>();
    final Map<String, JSONObject> sharedGifts = new LinkedHashMap<>();
    private final AtomicInteger nextClientId = new AtomicInteger(1000);
    final AtomicInteger nextOrderId = new AtomicInteger(5001);
    final Random random = new Random();
    boolean subscriptionsPaid;
    /** Whole days the clock has been moved on by tests (passDays). */
    private long daysPassed;

    final Catalog catalog = new Catalog(this);
    final Checkout checkout = new Checkout(this);
    final Loyalty loyalty = new Loyalty(this);
    final Addresses addresses = new Addresses(this);

    Shop(File dir) {
        this.home = dir;
        reset();
    }

    /**
     * Back to the data files: forgets every client and what they did.
     */
    public synchronized void reset() {
        use(home.getName());
    }

    /**
     * Switches to another data set beside this one's, e.g. "cities", until the next reset (tests
     * only); like reset, it forgets every client.
     */
    public synchronized void use(String config) {
        dir = new File(home.getParentFile(), config);
        data.clear();
        clients.clear();
        orders.clear();
        stock.clear();
        errorReports.clear();
        sharedGifts.clear();
        subscriptionsPaid = false;
        daysPassed = 0;
        checkout.cardPaymentsPaid = false;
        nextClientId.set(1000);
        nextOrderId.set(5001);
        // Another data set keeps only what differs from the shop's files.
        if (!dir.getName().equals("shop")) {
            load(new File(dir.getParentFile(), "shop"), "");
        }
        load(dir, "");
        File[] companies = dir.listFiles(File::isDirectory);
        if (companies != null) {
            for (File company : companies) {
                load(company, company.getName() + "/");
            }
        }
    }

    private void load(File folder, String prefix) {
        File[] files = folder.listFiles();
        if (files == null) {
            throw new IllegalStateException("no shop data in " + folder);
        }
        for (File file : files) {
            if (file.getName().endsWith(".json")) {
                try {
                    String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
                    String name = file.getName().substring(0, file.getName().length() - 5);
                    data.put(prefix + name, text.startsWith("[") ? new JSONArray(text) : new JSONObject(text));
                } catch (IOException | JSONException e) {
                    throw new IllegalStateException("bad data file " + file, e);
                }
            }
        }
    }

    // ------------------------------------------------------------------ for tests

    /**
     * Moves the shop's clock on by whole days (tests only), e.g. to let a subscription run out.
     */
    public synchronized void passDays(int days) {
        daysPassed += days;
    }

    /**
     * Sets a client's gift points, as if earned by earlier orders (tests only).
     */
    public synchronized void setPoints(String clientId, int points) {
        clients.get(clientId).points = points;
    }

    /**
     * Moves an order on as the shop's staff would: 1 ready, 2 cancelled by the client, 3 cancelled
     * by the shop, 5 confirmed. A cancellation gives back wallet, points, cups and stock.
     */
    public synchronized void setOrderStatus(String orderId, int status) {
        checkout.setStatus(orders.get(orderId), status);
    }

    /**
     * The last code sent by SMS to this phone (digits only compared), or null.
     */
    public synchronized String smsCode(String phone) {
        String digits = digits(phone);
        String code = null;
        for (Client client : clients.values()) {
            if (!client.smsCode.isEmpty() && digits(client.smsPhone).equals(digits)) {
                code = client.smsCode;
            }
            if (!client.platiusCode.isEmpty() && digits(client.platiusPhone).equals(digits)) {
                code = client.platiusCode;
            }
        }
        return code;
    }

    /**
     * The order JSON as the app sent it to /api/order (the form field "order"), or null when the
     * shop kept no order of that id (tests only).
     */
    public synchronized JSONObject sentOrder(String orderId) {
        Order order = orders.get(orderId);
        try {
            return order == null ? null : new JSONObject(order.sent.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The profile the shop keeps of this client id, or null (tests only).
     */
    public synchronized JSONObject clientProfile(String id) {
        Client client = clients.get(id);
        return client == null ? null : profile(client);
    }

    /**
     * Replaces one data file's content until the next reset (tests only), e.g. to try a company
     * that asks for a venue at start-up.
     */
    public synchronized void put(String name, JSONObject value) {
        data.put(name, value);
    }

    /**
     * Records an (empty) order the client placed the given number of days ago (tests only), e.g.
     * for the geo-push rule, which counts the days since the client's last order. Returns its id.
     */
    public synchronized String addPastOrder(String clientId, int daysAgo) {
        Order order = new Order(String.valueOf(nextOrderId.getAndIncrement()), "0", clientId,
                now() - daysAgo * 24L * 3600 * 1000);
        orders.put(order.id, order);
        clients.get(clientId).orders.add(order);
        return order.id;
    }

    /**
     * How many geo-pushes the client has reported (/api/geo_push/add), and the device token it
     * registered (/api/register_device); tests only.
     */
    public synchronized int geoPushes(String clientId) {
        return clients.get(clientId).geoPushes;
    }

    public synchronized String deviceToken(String clientId) {
        return clients.get(clientId).deviceToken;
    }

    // ------------------------------------------------------------------ data

    /**
     * A fresh copy of one data file, so answers never share state with the data.
     */
    public synchronized JSONObject object(String name) {
        Object value = data.get(name);
        if (value == null) {
            throw new Failure(404, "no data " + name);
        }
        try {
            return new JSONObject(value.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A fresh copy of a data file for the company the request names in its Namespace header:
     * the company's own file when it has one, else the shop-wide one.
     */
    JSONObject object(String name, ShopServer.Request request) {
        String namespace = namespace(request);
        return data.containsKey(namespace + "/" + name) ? object(namespace + "/" + name) : object(name);
    }

    JSONObject optObject(String name, ShopServer.Request request) {
        String namespace = namespace(request);
        if (data.containsKey(namespace + "/" + name) || data.containsKey(name)) {
            return object(name, request);
        }
        return new JSONObject();
    }

    /**
     * The company the request is for: its Namespace header, or, in a data set of several
     * companies, the first company of the City-Id city when the header is empty.
     */
    String namespace(ShopServer.Request request) {
        String namespace = request.header("Namespace");
        if (namespace.isEmpty() && data.containsKey("companies")) {
            JSONArray companies = catalog.companyList(request.header("City-Id"));
            if (companies.length() > 0) {
                namespace = companies.optJSONObject(0).optString("namespace");
            }
        }
        return namespace;
    }

    /**
     * The company namespaces of this data set: the sub-folders, or just "" for a single shop.
     */
    List<String> namespaces() {
        List<String> result = new ArrayList<>();
        for (String key : data.keySet()) {
            int slash = key.indexOf('/');
            if (slash > 0 && !result.contains(key.substring(0, slash))) {
                result.add(key.substring(0, slash));
            }
        }
        if (result.isEmpty()) {
            result.add("");
        }
        return result;
    }

    /**
     * A data file of one company, found as for a request carrying that Namespace.
     */
    JSONObject objectOf(String namespace, String name) {
        return data.containsKey(namespace + "/" + name) ? object(namespace + "/" + name) : object(name);
    }

    JSONObject loyaltySettings() {
        return object("loyalty");
    }

    // ------------------------------------------------------------------ clients

    /**
     * The client the request names in its client_id value or Client-Id header, or null.
     */
    public synchronized JSONObject client(ShopServer.Request request) {
        Client client = findClient(request);
        return client == null ? null : profile(client);
    }

    Client findClient(ShopServer.Request request) {
        String id = request.param("client_id");
        if (id.isEmpty() || !clients.containsKey(id)) {
            id = request.header("Client-Id");
        }
        return clients.get(id);
    }

    /**
     * The requesting client; a request from no known client is answered 403.
     */
    Client requireClient(ShopServer.Request request) {
        Client client = findClient(request);
        if (client == null) {
            throw new Failure(403, "Unknown client, please restart the app");
        }
        return client;
    }

    Client clientById(String id) {
        return id == null ? null : clients.get(id);
    }

    static JSONObject profile(Client client) {
        try {
            return new JSONObject().put("client_id", client.id).put("client_name", client.name)
                    .put("client_email", client.email).put("client_phone", client.phone)
                    .put("phone_confirmed", client.phoneConfirmed).put("groups", client.groups);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    long now() {
        return System.currentTimeMillis() + daysPassed * 86400000L;
    }

    static void log(String message) {
        System.out.println("[shop] " + message);
    }

    static String digits(String text) {
        return text == null ? "" : text.replaceAll("\\D", "");
    }

    String code(int digits) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            code.append(random.nextInt(10));
        }
        return code.toString();
    }

    // ------------------------------------------------------------------ answers

    synchronized ShopServer.Response answer(ShopServer.Request request) throws JSONException {
        ShopServer.Response response;
        try {
            response = dispatch(request);
        } catch (Failure failure) {
            log(request.method + " " + request.path + " -> " + failure.status + " " + failure.getMessage());
            return ShopServer.Response.error(failure.status, failure.getMessage());
        }
        if (response.body.contains("{base}")) {
            String base = "http://" + (request.header("Host").isEmpty() ? "127.0.0.1" : request.header("Host"));
            String body = response.body.replace("{base}", base);
            response = "text/html".equals(response.contentType) ? ShopServer.Response.html(body)
                    : ShopServer.Response.json(body);
        }
        return response;
    }

    private ShopServer.Response dispatch(ShopServer.Request request) throws JSONException {
        String path = request.path;
        if (path.startsWith("/images/")) {
            return Images.picture(path.substring("/images/".length()));
        }
        if (path.startsWith("/barcode/")) {
            return Images.barcode(path.substring("/barcode/".length()));
        }
        if (path.startsWith("/docs/")) {
            return ShopServer.Response.html(Docs.page(this, request, path.substring("/docs/".length())));
        }
        if (path.startsWith("/share/")) {
            return ShopServer.Response.html(loyalty.sharePage(request, path.substring("/share/".length())));
        }
        switch (path) {
            // start-up
            case "/api/app/config":
                return json(object("config"));
            case "/api/register":
                return json(register(request));
            case "/api/register_device":
                return json(registerDevice(request));
            case "/api/company/info":
                return json(object("company", request));
            case "/api/company/modules":
                return json(modules(request));
            case "/api/client":
                return json(updateClient(request));
            case "/api/error_report":
                return json(errorReport(request));
            case "/api/geo_push/add":
                return json(geoPush(request));
            case "/api/demo/login":
                return json(demoLogin(request));
            // catalogue
            case "/api/venues":
                return json(catalog.venues(request));
            case "/api/menu":
                return json(catalog.menu(request));
            case "/api/category":
                return json(catalog.category(request));
            case "/api/stop_list_light":
                return json(catalog.stopList(request));
            case "/api/remainders":
                return json(catalog.remainders(request));
            case "/api/promo/gift/items":
                return json(object("gifts", request));
            case "/api/payment/payment_types":
                return json(object("payment_types", request));
            case "/api/news":
                return json(catalog.news(request));
            case "/api/promo/list":
                return json(catalog.promos(request));
            case "/api/proxy/unified_app/cities":
                return json(catalog.cities());
            case "/api/proxy/unified_app/companies":
                return json(catalog.companies(request));
            case "/api/proxy/unified_app/product":
                return json(catalog.productVenues(request));
            // basket and orders
            case "/api/check_order":
                return json(checkout.check(request));
            case "/api/order":
                return json(checkout.order(request));
            case "/api/set_order_success":
                return json(checkout.confirm(request));
            case "/api/history":
                return json(checkout.history(request));
            case "/api/payment/paypal/bind":
                return json(loyalty.payPalBind(request));
            case "/api/payment/paypal/unbind":
                return json(loyalty.payPalUnbind(request));
            // addresses
            case "/api/address/by_street":
                return json(addresses.byStreet(request));
            case "/api/address/validate":
                return json(addresses.validate(request));
            case "/api/address/by_coordinates":
                return json(addresses.byCoordinates(request));
            case "/api/address/initial_coordinates":
                return json(addresses.cityCenter(request));
            // client, loyalty, sharing, subscription
            case "/api/client/phone_verification":
                return json(loyalty.phoneVerification(request));
            case "/api/client/phone_confirmation":
                return json(loyalty.phoneConfirmation(request));
            case "/api/wallet/balance":
                return json(loyalty.walletBalance(request));
            case "/api/promo/loyalty/user_history":
                return json(loyalty.history(request));
            case "/api/promo_code/enter":
                return json(loyalty.enterPromoCode(request));
            case "/api/promo_code/history":
                return json(loyalty.promoCodeHistory(request));
            case "/api/platius/status":
                return json(loyalty.platiusStatus(request));
            case "/api/platius/send_sms":
                return json(loyalty.platiusSendSms(request));
            case "/api/platius/check_sms":
                return json(loyalty.platiusCheckSms(request));
            case "/api/platius/activate_promo":
                return json(loyalty.platiusActivatePromo(request));
            case "/api/platius/logout":
                return json(loyalty.platiusLogout(request));
            case "/api/shared/invitation/get_url":
                return json(loyalty.invitation(request));
            case "/api/shared/gift/items":
                return json(loyalty.sharedGiftItems(request));
            case "/api/shared/gift/get_url":
                return json(loyalty.sendGift(request));
            case "/api/subscription/info":
                return json(loyalty.subscriptionInfo(request));
            case "/api/subscription/tariffs":
                return json(object("tariffs", request));
            case "/api/subscription/buy":
                return json(loyalty.buySubscription(request));
            default:
                return ShopServer.Response.error(404, "no such endpoint: " + request.path);
        }
    }

    private static ShopServer.Response json(JSONObject json) {
        return ShopServer.Response.json(json);
    }

    /**
     * Hands out a client id to a new device and remembers it; a known id stays as it is. A
     * share_data that carries another client's invitation code makes this client invited by them,
     * with the invitation bonus on the wallet.
     */
    private JSONObject register(ShopServer.Request request) throws JSONException {
        String id = request.param("client_id");
        Client client = clients.get(id);
        if (client == null) {
            id = String.valueOf(nextClientId.getAndIncrement());
            client = new Client(id);
            client.androidId = request.param("android_id");
            clients.put(id, client);
            log("registered client " + id);
            loyalty.acceptInvitation(client, request.param("share_data"));
        }
        if (client.phone.isEmpty() && !request.param("device_phone").isEmpty()) {
            client.phone = request.param("device_phone");
        }
        return new JSONObject().put("client_id", id)
                .put("client_name", client.name)
                .put("client_email", client.email);
    }

    private JSONObject registerDevice(ShopServer.Request request) throws JSONException {
        Client client = requireClient(request);
        client.deviceToken = request.param("device_token");
        return new JSONObject().put("success", true).put("client_id", client.id);
    }

    /**
     * Stores what the app knows of its user. Empty values never wipe what the shop has.
     */
    private JSONObject updateClient(ShopServer.Request request) throws JSONException {
        Client client = requireClient(request);
        if (!request.param("client_name").isEmpty()) {
            client.name = request.param("client_name");
        }
        if (!request.param("client_email").isEmpty()) {
            client.email = request.param("client_email");
        }
        if (!request.param("client_pic").isEmpty()) {
            client.pic = request.param("client_pic");
        }
        if (!request.param("android_id").isEmpty()) {
            client.androidId = request.param("android_id");
        }
        String phone = request.param("client_phone");
        if (!phone.isEmpty() && !digits(phone).equals(digits(client.phone))) {
            client.phone = phone;
            client.phoneConfirmed = false;
        }
        if (!request.param("groups").isEmpty()) {
            try {
                client.groups = new JSONObject(request.param("groups"));
            } catch (JSONException e) {
                throw new Failure(400, "groups is not a JSON object");
            }
        }
        return profile(client);
    }

    /**
     * The company's modules; the geo-push module (5) carries this client's own last order and
     * push state.
     */
    private JSONObject modules(ShopServer.Request request) throws JSONException {
        JSONObject modules = object("modules", request);
        JSONArray list = modules.getJSONArray("modules");
        Client client = findClient(request);
        for (int i = 0; i < list.length(); i++) {
            JSONObject module = list.getJSONObject(i);
            if (module.optInt("type") == 5) {
                JSONObject info = module.getJSONObject("info");
                Order last = client == null ? null : client.lastOrder();
                info.put("last_order", last != null);
                info.put("last_order_timestamp", last == null ? 0 : last.created / 1000);
                info.put("pushed", client != null && client.geoPushes > 0);
            }
        }
        return modules;
    }

    private JSONObject geoPush(ShopServer.Request request) throws JSONException {
        Client client = requireClient(request);
        client.geoPushes++;
        client.lastGeoPush = now();
        log("geo push shown to client " + client.id + " (" + client.geoPushes + " in all)");
        return new JSONObject().put("success", true).put("pushes", client.geoPushes);
    }

    private JSONObject errorReport(ShopServer.Request request) throws JSONException {
        JSONObject report = new JSONObject();
        for (Map.Entry<String, String> entry : request.query.entrySet()) {
            report.put(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, String> entry : request.form.entrySet()) {
            report.put(entry.getKey(), entry.getValue());
        }
        if (report.length() == 0) {
            throw new Failure(400, "The report is empty");
        }
        Client client = findClient(request);
        report.put("client_id", client == null ? "" : client.id);
        errorReports.add(report);
        log("error report " + errorReports.size() + ": " + report);
        return new JSONObject().put("success", true).put("report_id", String.valueOf(errorReports.size()));
    }

    /**
     * Demo log-in: a login and password from demo.json open that account's company.
     */
    private JSONObject demoLogin(ShopServer.Request request) throws JSONException {
        JSONArray accounts = object("demo").getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            if (account.getString("login").equalsIgnoreCase(request.param("login").trim())
                    && account.getString("password").equals(request.param("password"))) {
                return new JSONObject().put("success", true).put("login", account.getString("login"))
                        .put("namespace", account.getString("namespace")).put("title", account.getString("title"));
            }
        }
        throw new Failure(401, "Wrong login or password");
    }

    /**
     * Copies every key of one JSON object onto another.
     */
    static void copy(JSONObject from, JSONObject to) throws JSONException {
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            to.put(key, from.get(key));
        }
    }

    /**
     * An answer other than 200: thrown by handlers, sent as {"description": message}.
     */
    static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;

        final int status;

        Failure(int status, String description) {
            super(description);
            this.status = status;
        }
    }
}

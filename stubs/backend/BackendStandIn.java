// Stand-in for the app's backend (every *.example host the app calls): a small HTTP server on 127.0.0.1 that answers
// each path by path alone. Stores, products, deals and coupons come from data.json beside it; registrations, alerts,
// referral codes, contest scores and the parameters of every request are kept in memory.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Predicate;

public class BackendStandIn implements HttpHandler {

    /** A 16x16 grey PNG, the answer to every image path. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAAGklEQVR42mM4c+bMf0oww6gBowaMGjBcDAAANr9jLvpJLWcAAAAASUVORK5CYII=");
    /** Rupees a referrer earns for each install that applied the code. */
    private static final int REFERRAL_REWARD = 10;

    private record Alert(long id, JsonObject[] product, int priceAdded) {
    }

    private static class Referrer {
        final String phone, appId, code;
        int redeemed;

        Referrer(String phone, String appId, String code) {
            this.phone = phone;
            this.appId = appId;
            this.code = code;
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject data;
    private final HttpServer server;
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private final Map<String, List<Alert>> alerts = new HashMap<>();
    private final List<Referrer> referrers = new ArrayList<>();
    /** Applying app_id -> the referral code it applied. */
    private final Map<String, String> appliedCodes = new LinkedHashMap<>();
    /** client_id -> {"email","score"} of the last score saved. */
    private final Map<String, Map<String, Object>> scores = new LinkedHashMap<>();
    private long nextId = 1000;

    private BackendStandIn(int port) throws IOException {
        try (Reader in = new InputStreamReader(BackendStandIn.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Starts the server; port 0 takes any free port (see getBaseUrl). */
    public static BackendStandIn start(int port) throws IOException {
        return new BackendStandIn(port);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).getBaseUrl());
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The parameters (query and form body) of each request so far to this path, oldest first. */
    public synchronized List<Map<String, String>> received(String path) {
        return new ArrayList<>(received.getOrDefault(path, List.of()));
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> params = params(exchange);
        received.computeIfAbsent(path, k -> new ArrayList<>()).add(params);
        String host = exchange.getRequestHeaders().getFirst("Host");
        String base = host == null ? getBaseUrl() : "http://" + host;

        if (path.startsWith("/Navigation") && params.containsKey("link")) {
            exchange.getResponseHeaders().set("Location", params.get("link"));
            send(exchange, 302, "text/plain", new byte[0]);
        } else if (path.startsWith("/images/") || path.endsWith(".png") || path.endsWith(".jpg")) {
            send(exchange, 200, "image/png", PNG);
        } else {
            Object answer = answer(path, params);
            String type = answer == null ? "text/html" : answer instanceof String ? "text/plain" : "application/json";
            String text = answer == null ? page(path, params) : answer instanceof String ? (String) answer : gson.toJson(answer);
            send(exchange, 200, type + "; charset=utf-8", text.replace("{base}", base).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The answer of an API path: a String is sent as it is, anything else as JSON; null means a web page. */
    private Object answer(String path, Map<String, String> p) {
        switch (path) {
            case "/searchEngine2.php":
                return search(p.getOrDefault("searchQuery", ""));
            case "/appAPI/everyThing2.php":
                return List.of(everything(p.get("url")));
            case "/siteAPI.php":
            case "/application/browseHome.php": {
                List<Object> sites = new ArrayList<>();
                for (JsonElement s : data.getAsJsonArray("stores")) {
                    JsonObject store = s.getAsJsonObject();
                    sites.add(path.equals("/siteAPI.php")
                            ? map("position", str(store, "position"), "image", str(store, "icon"), "name", str(store, "name"))
                            : map("position", store.get("position").getAsInt(), "siteImage", str(store, "icon"),
                                    "siteName", str(store, "name"), "url", str(store, "url")));
                }
                return sites;
            }
            case "/application/sendOfferNew2.php":
                return data.get("banners");
            case "/dealsAPI/homePage.php":
            case "/dealsAPI/homePage2.php":
                return List.of(deals());
            case "/PickCoupon/FreshCoupon/catIdNameAPI.php": {
                List<Object> categories = new ArrayList<>();
                for (JsonElement c : data.getAsJsonArray("couponCategories")) {
                    categories.add(map("cat_id", str(c.getAsJsonObject(), "cat_id"), "cat_name", str(c.getAsJsonObject(), "cat_name"),
                            "link", "{base}/PickCoupon/FreshCoupon/catSiteAPI.php?cat_id=" + str(c.getAsJsonObject(), "cat_id")));
                }
                return categories;
            }
            case "/PickCoupon/FreshCoupon/catSiteAPI.php":
                return couponStores(p.get("cat_id"));
            case "/PickCoupon/FreshCoupon/siteCpnAPI.php":
                return coupons(p.get("position"));
            case "/application/registerApp.php":
                return List.of(map("app_id", String.valueOf(nextId++), "app_auth", UUID.randomUUID().toString().replace("-", "")));
            case "/application/setToken.php":
                return given(p, "app_id") && given(p, "app_auth") && given(p, "token") ? "1" : "0";
            case "/application/setAlert.php":
                return setAlert(p.getOrDefault("app_id", ""), p.get("url"));
            case "/application/currentStatus.php":
                return alertList(p.getOrDefault("app_id", ""));
            case "/application/cancelAlert.php": {
                boolean removed = false;
                for (List<Alert> list : alerts.values()) {
                    removed |= list.removeIf(a -> String.valueOf(a.id()).equals(p.get("alert_id")));
                }
                return removed ? "1" : "0";
            }
            case "/application/isVerified.php": {
                // An e-mail given for the app id, with or without the verification mail, counts as verified.
                Predicate<Map<String, String>> hasEmail = q -> Objects.equals(q.get("app_id"), p.get("app_id")) && given(q, "email");
                boolean verified = received("/application/addEmail.php").stream().anyMatch(hasEmail)
                        || received("/appAPI/secureChange.php").stream().anyMatch(hasEmail);
                return List.of(map("isVerified", verified ? "1" : "0"));
            }
            case "/application/submitFeedback.php":
                return "[]";
            case "/appAPI/referWin/register.php":
            case "/appAPI/referWin/getCode.php": {
                // By digits alone: getCode.php gets the number unencoded, so its "+" arrives as a space.
                String phone = p.getOrDefault("phone", "").replaceAll("\\D", "");
                Referrer r = referrer(x -> x.phone.equals(phone));
                if (r == null && path.endsWith("getCode.php")) {
                    return map("msg", "No referral code for this number", "refCode", "0", "url", "");
                }
                String msg = r != null && path.endsWith("register.php") ? "existing user" : "Success";
                if (r == null) {
                    r = new Referrer(phone, p.getOrDefault("app_id", ""), "SW" + nextId++);
                    referrers.add(r);
                }
                return map("msg", msg, "refCode", r.code, "url", "{base}/refer/?code=" + r.code);
            }
            case "/appAPI/referWin/curStatus.php":
                return referralStatus(referrer(x -> x.code.equals(p.get("code")) || x.appId.equals(p.get("app_id"))));
            case "/appAPI/referWin/applyCode.php": {
                Referrer owner = referrer(x -> x.code.equals(p.get("code")));
                String appId = p.getOrDefault("app_id", "");
                if (owner == null || owner.appId.equals(appId) || appliedCodes.containsKey(appId)) {
                    return map("msg", "Invalid code");
                }
                appliedCodes.put(appId, owner.code);
                return map("msg", "Success: code applied");
            }
            case "/appAPI/referWin/redeem.php": {
                Referrer r = referrer(x -> x.code.equals(p.get("code")));
                if (r == null) {
                    return "0";
                }
                r.redeemed = installs(r.code).size() * REFERRAL_REWARD;
                return "1";
            }
            case "/contest/saveData.php":
                scores.put(p.getOrDefault("client_id", ""), map("email", p.getOrDefault("email", ""), "score", p.getOrDefault("score", "0")));
                return "1";
            case "/contest/displayScore.php": {
                List<Map<String, Object>> board = new ArrayList<>(scores.values());
                board.sort(Comparator.comparingDouble((Map<String, Object> s) -> number((String) s.get("score"))).reversed());
                return board;
            }
            case "/contest/passPid.php": {
                // Each app id gets its own contest product; a submitted code is kept with the request.
                List<JsonObject[]> all = catalogue();
                int i = Math.floorMod(p.getOrDefault("app_id", "").hashCode(), all.size());
                return List.of(map("PID", "P" + (1000 + i), "image", str(all.get(i)[1], "image")));
            }
            case "/getTime.php":
                return String.valueOf(System.currentTimeMillis() / 1000);
            case "/universalLog/":
            case "/appAPI/secureChange.php":
            case "/application/addEmail.php":
            case "/ebYOf/submitGlobal.php":
            case "/promotions/american-swan/saveAddress.php":
            case "/appAPI/pushData.php":
                return "1";
            default:
                return null;
        }
    }

    private List<Map<String, Object>> search(String query) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (JsonObject[] sp : catalogue()) {
            if (str(sp[1], "prod").toLowerCase().contains(query.toLowerCase())) {
                found.add(map("prod", str(sp[1], "prod"), "image", str(sp[1], "image"), "link", str(sp[1], "url"),
                        "position", sp[0].get("position").getAsInt(), "price", price(sp[1]),
                        "siteName", str(sp[0], "name"), "siteImage", str(sp[0], "icon")));
            }
        }
        found.sort(Comparator.comparingInt(r -> (Integer) r.get("price")));
        for (Map<String, Object> r : found) {
            Object min = found.get(0).get("price"), max = found.get(found.size() - 1).get("price");
            r.putAll(map("rangeMin", min, "rangeMax", max, "min", min, "max", max));
        }
        return found;
    }

    /** Page metadata: other stores' offers for the product at url, its price history and drop chances. */
    private Map<String, Object> everything(String url) {
        JsonObject[] hit = product(url);
        List<Object> results = new ArrayList<>(), graph = new ArrayList<>(), pred = new ArrayList<>();
        if (hit != null) {
            for (JsonObject[] sp : catalogue()) {
                if (sp[0] != hit[0] && str(sp[1], "prod").equals(str(hit[1], "prod"))) {
                    results.add(map("prod", str(sp[1], "prod"), "price", String.valueOf(price(sp[1])), "image", str(sp[1], "image"),
                            "siteImage", str(sp[0], "icon"), "siteName", str(sp[0], "name"), "link", str(sp[1], "url"),
                            "position", str(sp[0], "position"), "del_cost", str(sp[0], "delCost"), "del_time", str(sp[0], "delTime"),
                            "COD", 1, "EMI", 0, "contDetails", 0, "coupon", "", "inStock", 1, "isNew", 0, "seller_review", ""));
                }
            }
            JsonArray history = hit[1].getAsJsonArray("history");
            int drops = 0;
            for (int i = 0; i < history.size(); i++) {
                graph.add(map("date", history.get(i).getAsJsonArray().get(0).getAsString() + " 10:00:00", "price", priceAt(history, i)));
                drops += i > 0 && priceAt(history, i) < priceAt(history, i - 1) ? 1 : 0;
            }
            // The chance of a drop within a month is the share of past changes that were drops.
            int chance = history.size() < 2 ? 0 : 100 * drops / (history.size() - 1);
            pred = List.of(String.valueOf(chance / 4), String.valueOf(chance / 2), String.valueOf(chance));
        }
        Map<String, Object> availability = map("alertAvail", hit == null ? 0 : 1, "compAvail", results.isEmpty() ? 0 : 1,
                "couponAvail", hit != null && !coupons(str(hit[0], "position")).isEmpty() ? 1 : 0, "graphAvail", graph.size() > 1 ? 1 : 0);
        return map("availability", List.of(availability), "results", results, "graphData", graph, "predData", pred,
                "dealsData", List.of(), "coupData", List.of());
    }

    private Map<String, Object> deals() {
        Map<String, Object> deals = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> list : data.getAsJsonObject("deals").entrySet()) {
            JsonArray items = list.getValue().getAsJsonObject().getAsJsonArray("items");
            List<Object> answer = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                JsonArray item = items.get(i).getAsJsonArray();
                int mrp = item.get(1).getAsInt(), price = item.get(2).getAsInt();
                String page = "{base}/deals/" + list.getKey() + "/" + (i + 1) + ".html";
                answer.add(map("prod", item.get(0).getAsString(), "MRP", String.valueOf(mrp), "price", String.valueOf(price),
                        "perDrop", Math.round(100.0 * (mrp - price) / mrp), "image", "{base}/images/deals/" + list.getKey() + "-" + (i + 1) + ".png",
                        "link", page, "link2", page, "cat_link", "{base}/deals/" + list.getKey() + ".html",
                        "cat_name", str(list.getValue().getAsJsonObject(), "name")));
            }
            deals.put(list.getKey(), answer);
        }
        return deals;
    }

    /** The stores of a coupon category, each with how many coupons and offers it has. */
    private List<Object> couponStores(String catId) {
        List<Object> stores = new ArrayList<>();
        for (JsonElement c : data.getAsJsonArray("couponCategories")) {
            if (!str(c.getAsJsonObject(), "cat_id").equals(catId)) {
                continue;
            }
            for (JsonElement position : c.getAsJsonObject().getAsJsonArray("stores")) {
                int offers = 0;
                JsonArray coupons = coupons(position.getAsString());
                for (JsonElement coupon : coupons) {
                    offers += str(coupon.getAsJsonObject(), "coupon").equalsIgnoreCase("none") ? 1 : 0;
                }
                stores.add(map("position", position.getAsString(), "count", (coupons.size() - offers) + " Coupons and " + offers + " Deals",
                        "link", "{base}/PickCoupon/FreshCoupon/siteCpnAPI.php?position=" + position.getAsString()));
            }
        }
        return stores;
    }

    private JsonArray coupons(String position) {
        JsonElement coupons = position == null ? null : data.getAsJsonObject("coupons").get(position);
        return coupons == null ? new JsonArray() : coupons.getAsJsonArray();
    }

    private String setAlert(String appId, String url) {
        JsonObject[] hit = product(url);
        if (hit == null) {
            return "0";
        }
        List<Alert> list = alerts.computeIfAbsent(appId, k -> new ArrayList<>());
        if (list.stream().noneMatch(a -> a.product()[1] == hit[1])) {
            // The catalogue does not move, so an alert counts as set at the price before the latest change.
            JsonArray history = hit[1].getAsJsonArray("history");
            list.add(new Alert(nextId++, hit, priceAt(history, Math.max(0, history.size() - 2))));
        }
        return "1";
    }

    private List<Object> alertList(String appId) {
        List<Object> answer = new ArrayList<>();
        for (Alert a : alerts.getOrDefault(appId, List.of())) {
            JsonObject store = a.product()[0], product = a.product()[1];
            answer.add(map("alert_id", a.id(), "cur_price", String.valueOf(price(product)), "price_added", String.valueOf(a.priceAdded()),
                    "image", str(product, "image"), "link", str(product, "url"), "position", str(store, "position"), "prod", str(product, "prod")));
        }
        return answer;
    }

    private Map<String, Object> referralStatus(Referrer r) {
        String code = r == null ? "" : r.code;
        List<Object> orders = new ArrayList<>();
        for (String appId : installs(code)) {
            orders.add(List.of("App install " + appId, String.valueOf(REFERRAL_REWARD)));
        }
        int earned = orders.size() * REFERRAL_REWARD, redeemed = r == null ? 0 : r.redeemed;
        long clicks = received("/refer/").stream().filter(q -> code.equals(q.get("code"))).count();
        return map("clicks", clicks, "install_count_ext", 0, "install_count_app", orders.size(), "tentative_amount", earned,
                "redeemable", earned - redeemed, "redeemed", redeemed, "balance", earned - redeemed,
                "status", r == null ? "Not registered" : "Active", "is_redeemable", earned > redeemed,
                "redeem_link", "{base}/appAPI/referWin/redeem.php?code=" + code, "orderDetails", orders);
    }

    /** The app ids that applied this referral code. */
    private List<String> installs(String code) {
        List<String> apps = new ArrayList<>();
        appliedCodes.forEach((appId, applied) -> {
            if (applied.equals(code)) {
                apps.add(appId);
            }
        });
        return apps;
    }

    private Referrer referrer(Predicate<Referrer> which) {
        return referrers.stream().filter(which).findFirst().orElse(null);
    }

    /** A plain page for anything the app opens in a web view; a product's page names it and its price. */
    private String page(String path, Map<String, String> p) {
        if (path.equals("/promotions/american-swan/")) {
            return promotion(p.getOrDefault("app_id", ""));
        }
        JsonObject[] hit = product(path);
        String title = hit == null ? "Page " + path : str(hit[1], "prod") + " - Rs " + price(hit[1]);
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>"
                + (hit == null ? "" : productDetails(hit[0], hit[1])) + "</body></html>";
    }

    /** A product page's details in the markup a store page has: name, image, MRP and price, specs, stock, rating. */
    private String productDetails(JsonObject store, JsonObject product) {
        return "<ul><li><strong>" + str(product, "prod") + "</strong></li></ul>"
                + "<div class=\"imgWrapper\"><img data-src=\"" + str(product, "image") + "\"></div>"
                + "<div class=\"prices\"><span class=\"price\">Rs. " + str(product, "MRP") + "</span> "
                + "<span class=\"selling-price omniture-field\">Rs. " + price(product) + "</span></div>"
                + "<div class=\"productSpecs\"><h3 class=\"sectionTitle\">Specifications</h3><table class=\"specTable\">"
                + "<tr><th class=\"groupHead\">General</th></tr><tr><td class=\"specsKey\">Sold by</td>"
                + "<td class=\"specsValue\">" + str(store, "name") + "</td></tr></table></div>"
                + "<div class=\"add-to-cart-container\" data-eVar14=\"In Stock\"></div>"
                + "<div class=\"ratingHistogram\"><div class=\"bigStar\"></div><p class=\"subText\"></p></div>";
    }

    /** Clicks on a promotion share link that make its gift claimable. */
    private static final int PROMOTION_TARGET = 5;

    /**
     * The promotion page: the user's share link, whose visits count as clicks, and a Claim button whose script hands
     * "<share link>~clicks*~<clicks>~*target~<target>" and the typed email to the app's "Buyhatke" bridge.
     */
    private String promotion(String appId) {
        String share = "{base}/promotions/american-swan/share/?app_id=" + appId;
        long clicks = received("/promotions/american-swan/share/").stream().filter(q -> appId.equals(q.get("app_id"))).count();
        return "<html><head><title>Promotion</title></head><body><h1>Share your link, get a free product</h1>"
                + "<p><a href=\"" + share + "\">" + share + "</a></p><p>Clicks: " + clicks + " / " + PROMOTION_TARGET + "</p>"
                + "<input id=\"email\" type=\"email\" placeholder=\"Your email\"><button onclick=\"claim()\">Claim</button>\n<script>\n"
                + "var progress = \"" + share + "~clicks*~" + clicks + "~*target~" + PROMOTION_TARGET + "\";\n"
                + "function claim() { Buyhatke.claim(progress, document.getElementById('email').value); }\n</script></body></html>";
    }

    /** Every catalogue product as {store, product}. */
    private List<JsonObject[]> catalogue() {
        List<JsonObject[]> all = new ArrayList<>();
        for (JsonElement s : data.getAsJsonArray("stores")) {
            for (JsonElement product : s.getAsJsonObject().getAsJsonArray("products")) {
                all.add(new JsonObject[]{s.getAsJsonObject(), product.getAsJsonObject()});
            }
        }
        return all;
    }

    /** The catalogue product whose url has this path and query, whatever the host; null when none. */
    private JsonObject[] product(String url) {
        for (JsonObject[] sp : catalogue()) {
            if (url != null && local(url).equals(local(str(sp[1], "url")))) {
                return sp;
            }
        }
        return null;
    }

    private static String local(String url) {
        return url.replaceFirst("^(\\{base}|[a-zA-Z]+://[^/]*)", "");
    }

    /** The current price: the last one in the history. */
    private static int price(JsonObject product) {
        JsonArray history = product.getAsJsonArray("history");
        return priceAt(history, history.size() - 1);
    }

    private static int priceAt(JsonArray history, int i) {
        return history.get(i).getAsJsonArray().get(1).getAsInt();
    }

    private static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    private static boolean given(Map<String, String> p, String key) {
        String value = p.get(key);
        return value != null && !value.isEmpty() && !value.equals("null");
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Query and form-body parameters, decoded; a value that does not decode is kept as sent. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

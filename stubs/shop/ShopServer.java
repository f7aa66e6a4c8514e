/*
 * Null until approve(true); afterwards numbered tokens carrying the card's last four digits.
 */
package shop;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the shop's REST API, which cannot be had here: an HTTP server on a free loopback
 * port, loaded from a JSON data file (stubs/shop.json). It keeps one cart in memory and prices
 * every answer from it; a placed order empties the cart.
 */
public class ShopServer {
    private final JsonObject data;
    private final HttpServer server;
    private final Map<Integer, Integer> quantities = new LinkedHashMap<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private String coupon;
    private String orderType = "delivery";
    private double tip;

    public ShopServer(String dataFile) throws IOException {
        data = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8), JsonObject.class);
        for (JsonElement item : data.getAsJsonArray("items")) {
            quantities.put(item.getAsJsonObject().get("id").getAsInt(), item.getAsJsonObject().get("quantity").getAsInt());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The data file: the session (access_token, store) that the app saves at login. */
    public JsonObject data() {
        return data;
    }

    public synchronized List<JsonObject> orders() {
        return new ArrayList<>(orders);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        JsonObject answer;
        if (authorization == null || !authorization.replaceFirst("^Bearer ", "").equals(data.get("access_token").getAsString())) {
            answer = refusal("Please log in again");
        } else {
            answer = answer(exchange.getRequestURI().getPath(), params);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject answer(String path, Map<String, String> params) {
        if (params.containsKey("order_type")) {
            orderType = params.get("order_type");
        }
        if (params.containsKey("tip")) {
            tip = Double.parseDouble(params.get("tip"));
        }
        boolean reward = "1".equals(params.get("reward"));
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        switch (path) {
            case "/cart":
                coupon = null;
                break;
            case "/cart/refresh":
                break;
            case "/cart/update":
            case "/cart/remove":
                int itemId = Integer.parseInt(params.get("item_id"));
                if (!quantities.containsKey(itemId)) {
                    return refusal("This item is not in your cart");
                }
                int quantity = path.equals("/cart/update") ? quantities.get(itemId) + Integer.parseInt(params.get("quantity")) : 0;
                if (quantity > 0) {
                    quantities.put(itemId, quantity);
                } else {
                    quantities.remove(itemId);
                }
                break;
            case "/cart/coupon":
                String code = params.get("coupon_code");
                if (code == null || !data.getAsJsonObject("coupons").has(code)) {
                    return refusal("Invalid coupon code");
                }
                coupon = code;
                break;
            case "/timeslots":
                answer.add("timeslots", data.get("timeslots"));
                return answer;
            case "/addresses":
                answer.add("addresses", data.get("addresses"));
                return answer;
            case "/orders":
                if (quantities.isEmpty()) {
                    return refusal("Your cart is empty");
                }
                answer.add("order", placeOrder(cart(reward), params));
                return answer;
            default:
                return refusal("Unknown request " + path);
        }
        answer.add("cart", cart(reward));
        return answer;
    }

    private JsonObject placeOrder(JsonObject cart, Map<String, String> params) {
        JsonObject order = new JsonObject();
        order.addProperty("id", 1001 + orders.size());
        params.forEach(order::addProperty);
        order.add("items", cart.get("items"));
        JsonArray totals = new JsonArray();
        addTotal(totals, "Sub total", cart.get("sub_total"));
        addTotal(totals, "Offer discount", cart.get("offer_discount"));
        addTotal(totals, "Coupon discount", cart.get("coupon_discount"));
        for (JsonElement tax : cart.getAsJsonArray("tax")) {
            addTotal(totals, tax.getAsJsonObject().get("name").getAsString(), tax.getAsJsonObject().get("amount"));
        }
        addTotal(totals, "Delivery charges", cart.get("delivery_charges"));
        addTotal(totals, "Tip", cart.get("order_tip"));
        addTotal(totals, "Reward usage", cart.get("reward_usage"));
        addTotal(totals, "total", cart.get("total"));
        order.add("order_totals", totals);
        orders.add(order);
        quantities.clear();
        coupon = null;
        tip = 0;
        return order;
    }

    private static void addTotal(JsonArray totals, String name, JsonElement amount) {
        if (amount != null) {
            JsonObject total = new JsonObject();
            total.addProperty("name", name);
            total.addProperty("amount", money(amount.getAsDouble()));
            totals.add(total);
        }
    }

    /** Prices the cart: sub-total, offer, coupon, taxes on what is left, delivery, tip, then rewards. */
    private JsonObject cart(boolean reward) {
        JsonObject cart = new JsonObject();
        JsonArray items = new JsonArray();
        double subTotal = 0;
        for (JsonElement element : data.getAsJsonArray("items")) {
            JsonObject item = element.getAsJsonObject();
            Integer quantity = quantities.get(item.get("id").getAsInt());
            if (quantity != null) {
                JsonObject row = new JsonObject();
                row.add("id", item.get("id"));
                row.add("name", item.get("name"));
                row.addProperty("price", money(item.get("price").getAsDouble()));
                row.addProperty("quantity", quantity);
                items.add(row);
                subTotal += item.get("price").getAsDouble() * quantity;
            }
        }
        cart.add("items", items);
        cart.addProperty("sub_total", money(subTotal));
        double total = subTotal;
        double offer = Math.min(data.get("offer_discount").getAsDouble(), total);
        if (offer > 0) {
            cart.addProperty("offer_discount", money(offer));
            total -= offer;
        }
        if (coupon != null) {
            double discount = Math.min(data.getAsJsonObject("coupons").get(coupon).getAsDouble(), total);
            cart.addProperty("coupon_code", coupon);
            cart.addProperty("coupon_discount", money(discount));
            total -= discount;
        }
        JsonArray taxes = new JsonArray();
        double taxable = total;
        for (JsonElement element : data.getAsJsonArray("taxes")) {
            double amount = round(taxable * element.getAsJsonObject().get("percent").getAsDouble() / 100);
            JsonObject tax = new JsonObject();
            tax.add("name", element.getAsJsonObject().get("name"));
            tax.addProperty("amount", money(amount));
            taxes.add(tax);
            total += amount;
        }
        cart.add("tax", taxes);
        if (orderType.equals("delivery")) {
            cart.addProperty("delivery_charges", money(data.get("delivery_charge").getAsDouble()));
            total += data.get("delivery_charge").getAsDouble();
        }
        if (tip > 0) {
            cart.addProperty("order_tip", money(tip));
            total += tip;
        }
        cart.add("reward_points", data.get("reward_points"));
        if (reward) {
            double usage = Math.min(data.get("reward_points").getAsInt() * data.get("reward_point_value").getAsDouble(), total);
            cart.addProperty("reward_usage", money(usage));
            total -= usage;
        }
        cart.addProperty("delivery_type", orderType);
        cart.addProperty("total", round(total));
        cart.add("current_timeslot", firstOpenSlot());
        return cart;
    }

    private JsonObject firstOpenSlot() {
        for (JsonElement day : data.getAsJsonArray("timeslots")) {
            if (day.getAsJsonObject().get("disable").getAsBoolean()) {
                continue;
            }
            for (JsonElement slot : day.getAsJsonObject().getAsJsonArray("slots")) {
                if (!slot.getAsJsonObject().get("disable").getAsBoolean()) {
                    JsonObject current = slot.getAsJsonObject().deepCopy();
                    current.add("date", day.getAsJsonObject().get("date"));
                    return current;
                }
            }
        }
        return null;
    }

    private static JsonObject refusal(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("message", message);
        return answer;
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] parts = pair.split("=", 2);
                params.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static double round(double amount) {
        return Math.round(amount * 100) / 100.0;
    }

    private static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }
}

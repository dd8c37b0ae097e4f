/*
 * Stands in for the SDK's server, which is not in this project: config, sign-in, account, red points,
 * pay data, order amounts, coupons, orders, statistics, the web center's pages and the config's
 * images. It answers from stubs/server-data.json and computes its answers from the request. The
 * Alipay/WeChat billing behind an order is a stand-in too: it answers unpaid unless a test sets
 * billingPaid.
 */
package com.brivivia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubServer implements HttpHandler {
    public static HttpServer server;
    public static String url;
    // The data, changed by the answers (balances, used coupons); a test may change it too.
    public static JSONObject data;
    public static final Map<String, JSONObject> users = new HashMap<>();
    // The statistics events received, in order.
    public static final List<Integer> events = new CopyOnWriteArrayList<>();
    // The billing stand-in's answer for Alipay and WeChat orders; only a test sets it.
    public static volatile boolean billingPaid;
    public static int orderCount;

    /**
     * Starts the server on a free loopback port once, and (again) loads its data; answers its address.
     */
    public static synchronized String start() throws IOException, JSONException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", new StubServer());
            server.start();
            url = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
        }
        String text = new String(Files.readAllBytes(Paths.get("stubs/server-data.json")), StandardCharsets.UTF_8);
        data = new JSONObject(text.replace("{server}", url));
        users.clear();
        events.clear();
        billingPaid = false;
        return url;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            if (path.startsWith("/img/")) {
                body = Files.readAllBytes(Paths.get("src/main/res/drawable", path.substring(5)));
                type = "image/png";
            } else if (path.startsWith("/web/")) {
                body = ("<html><body><h1>" + path.substring(5) + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                JSONObject answer = new JSONObject().put("code", 0).put("msg", "");
                synchronized (StubServer.class) {
                    answer.put("data", answer(path.substring("/api/".length()), request));
                }
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (StubError e) {
            body = ("{\"code\":1,\"msg\":\"" + e.getMessage() + "\"}").getBytes(StandardCharsets.UTF_8);
        } catch (IOException | JSONException | RuntimeException e) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static JSONObject answer(String api, JSONObject request) throws JSONException {
        if (api.equals("config")) {
            return data.getJSONObject("config");
        }
        if (api.equals("login")) {
            JSONArray all = data.getJSONArray("users");
            for (int i = 0; i < all.length(); i++) {
                JSONObject user = all.getJSONObject(i);
                JSONObject account = user.getJSONObject("account");
                if (account.getString("username").equals(request.optString("username"))
                        && user.getString("password").equals(request.optString("password"))) {
                    String token = UUID.randomUUID().toString();
                    users.put(token, user);
                    return account.put("token", token);
                }
            }
            throw new StubError("账号或密码错误");
        }
        JSONObject user = users.get(request.optString("token"));
        if (user == null) {
            throw new StubError("请先登录");
        }
        JSONObject account = user.getJSONObject("account");
        int money = request.optInt("money");
        switch (api) {
            case "account":
                return account;
            case "stat":
                events.add(request.getInt("event"));
                return new JSONObject();
            case "redpoint": {
                List<String> types = Arrays.asList(request.getString("entry_types").split(","));
                JSONArray list = new JSONArray();
                JSONArray points = user.getJSONArray("red_points");
                for (int i = 0; i < points.length(); i++) {
                    if (types.contains(String.valueOf(points.getJSONObject(i).getInt("entry_type")))) {
                        list.put(points.getJSONObject(i));
                    }
                }
                return new JSONObject().put("show_float", user.getInt("show_float")).put("list", list);
            }
            case "coupon/list":
                return new JSONObject().put("list", usableCoupons(user, money));
            case "pay/data": {
                JSONObject subsidy = user.getJSONObject("subsidy");
                return new JSONObject().put("pay_type", 1).put("coupon_count", usableCoupons(user, money).length())
                        .put("required_coin", money).put("notice", user.getString("notice"))
                        .put("balance", account.getDouble("coin_balance"))
                        .put("subsidy_title", subsidy.optString("title")).put("subsidy_desc", subsidy.optString("desc"))
                        .put("subsidy_web_url", subsidy.optString("web_url"));
            }
            case "pay/amount":
                return new JSONObject().put("amount", amount(user, money, request.optString("coupon"), request.optInt("subsidy")))
                        .put("notice", user.getString("notice"));
            case "pay/order":
                return order(user, request.getInt("channel"), request.getJSONObject("payinfo"));
            default:
                throw new StubError("未知接口");
        }
    }

    public static JSONArray usableCoupons(JSONObject user, int money) throws JSONException {
        JSONArray usable = new JSONArray();
        JSONArray coupons = user.getJSONArray("coupons");
        for (int i = 0; i < coupons.length(); i++) {
            if (coupons.getJSONObject(i).getInt("min_money") <= money) {
                usable.put(coupons.getJSONObject(i));
            }
        }
        return usable;
    }

    // What is to be paid, in fen, after a usable coupon or the subsidy's percent off.
    public static int amount(JSONObject user, int money, String couponId, int subsidy) throws JSONException {
        if (subsidy == 1) {
            JSONObject info = user.getJSONObject("subsidy");
            if (!info.has("percent")) {
                throw new StubError("补贴不可用");
            }
            return money * (100 - info.getInt("percent")) / 100;
        }
        if (couponId.isEmpty()) {
            return money;
        }
        JSONArray usable = usableCoupons(user, money);
        for (int i = 0; i < usable.length(); i++) {
            if (usable.getJSONObject(i).getString("coupon_id").equals(couponId)) {
                return money - usable.getJSONObject(i).getInt("value");
            }
        }
        throw new StubError("代金券不可用");
    }

    public static JSONObject order(JSONObject user, int channel, JSONObject payInfo) throws JSONException {
        String couponId = payInfo.optString("coupon");
        int amount = amount(user, payInfo.getInt("money"), couponId, payInfo.optInt("subsidy"));
        JSONObject answer = new JSONObject().put("pay_outorderid", "order-" + (++orderCount))
                .put("pay_type", data.getJSONObject("pay_types").getInt(String.valueOf(channel)));
        if (channel == 34 || channel == 35) {
            // 金币 or 黑金: paid from the user's balance, in yuan
            JSONObject account = user.getJSONObject("account");
            String key = channel == 34 ? "coin_balance" : "black_gold_balance";
            long balance = Math.round(account.getDouble(key) * 100);
            if (balance < amount) {
                return answer.put("pay_result", 2).put("pay_msg", "余额不足");
            }
            account.put(key, (balance - amount) / 100.0);
            answer.put("pay_result", 1).put("account", account);
        } else if (billingPaid) {
            answer.put("pay_result", 3);
        } else {
            return answer.put("pay_result", 4).put("pay_msg", "支付未完成");
        }
        JSONArray coupons = user.getJSONArray("coupons");
        for (int i = 0; i < coupons.length(); i++) {
            if (coupons.getJSONObject(i).getString("coupon_id").equals(couponId)) {
                coupons.remove(i);
                break;
            }
        }
        return answer;
    }

    public static class StubError extends JSONException {
        public StubError(String message) {
            super(message);
        }
    }
}

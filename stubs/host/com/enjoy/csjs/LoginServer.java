// Stand-in for the game's login server that RequestAddress names (a game server, not rebuilt):
// a plain HTTP server on a free loopback port. It answers the audit post with a status, checks
// the login, order and payment posts' gwsign against gwSecret, and keeps the orders it made.
package com.enjoy.csjs;

import com.mivivan.myapplication.GameUtils;
import com.mivivan.myapplication.RequestAddress;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class LoginServer {
    private final HttpServer server;
    // what the audit post is answered with; a test may set its own
    public volatile String auditAnswer = "{\"status\":1,\"update_type\":0}";
    // the server's copy of the secret it shares with the app (gwSecret)
    public volatile String secret = "sample-secret";
    // cp order id -> the order's post
    public final Map<String, TreeMap<String, String>> orders = new ConcurrentHashMap<>();

    public LoginServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/login-server/audit/", exchange -> answer(exchange, auditAnswer));
        server.createContext("/login-server/login/", exchange -> {
            TreeMap<String, String> data = read(exchange);
            if (!signed(data)) {
                answer(exchange, "{\"code\":1,\"msg\":\"bad sign\"}");
                return;
            }
            long now = System.currentTimeMillis() / 1000;
            JSONObject login = new JSONObject(Map.of("code", 0, "uid", data.get("uid"),
                    "token", UUID.randomUUID().toString(), "loginTime", now, "needDot", 0,
                    "supportPay", "google", "moneyType", data.get("moneyType"),
                    "extra", new JSONObject(Map.of("serverTime", now))));
            answer(exchange, login.toString());
        });
        server.createContext("/login-server/order/", exchange -> {
            TreeMap<String, String> data = read(exchange);
            if (!signed(data)) {
                answer(exchange, "{\"code\":1,\"msg\":\"bad sign\"}");
                return;
            }
            String orderId = "cp" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            orders.put(orderId, data);
            answer(exchange, new JSONObject(Map.of("code", 0, "cpOrderId", orderId,
                    "payNotifyUrl", base() + "/login-server/notify/" + orderId)).toString());
        });
        server.createContext("/login-server/pay/", exchange -> {
            TreeMap<String, String> data = read(exchange);
            answer(exchange, orders.containsKey(data.get("cp_order_id")) ? "success" : "unknown order");
        });
        server.start();
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // points RequestAddress's four URLs at this server
    public void pointRequestAddress() {
        RequestAddress.auditStateUrl = base() + "/login-server/audit/";
        RequestAddress.verifyLoginUrl = base() + "/login-server/login/";
        RequestAddress.getOrderUrl = base() + "/login-server/order/";
        RequestAddress.payback = base() + "/login-server/pay/";
    }

    public void stop() {
        server.stop(0);
    }

    private boolean signed(TreeMap<String, String> data) {
        String sign = data.remove("gwsign");
        return sign != null && sign.equals(GameUtils.generateMd5(data, secret));
    }

    // a JSON object or a form, as GameUtils.sendPost sends them
    private static TreeMap<String, String> read(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        TreeMap<String, String> data = new TreeMap<>();
        if (body.startsWith("{")) {
            try {
                JSONObject json = new JSONObject(body);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    data.put(key, json.isNull(key) ? null : json.get(key).toString());
                }
            } catch (Exception e) {
                throw new IOException(e);
            }
        } else {
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    data.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
                }
            }
        }
        return data;
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

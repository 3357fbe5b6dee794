// Stand-in for the game's servers: the publisher SDK's API server, the game's login server and the activation server.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class StandInServer {

    private final HttpServer server;
    private final Map<String, String> uidByDevice = new HashMap<>();
    private final Map<String, String> tokenByUid = new HashMap<>();
    private final Map<String, JSONObject> roleByUid = new HashMap<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    private int nextUid = 100001;
    private int nextOrder = 1;
    private JSONObject activation;

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public static StandInServer start() throws IOException {
        StandInServer s = new StandInServer();
        s.server.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized JSONObject activation() {
        return activation;
    }

    public synchronized JSONObject role(String uid) {
        return roleByUid.get(uid);
    }

    public synchronized String liveToken(String uid) {
        return tokenByUid.get(uid);
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String reply;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            reply = route(ex.getRequestURI().getPath(), body).toString();
        } catch (Exception e) {
            status = 500;
            reply = "{\"result\":false,\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JSONObject route(String path, String body) throws Exception {
        if (path.equals("/v2/system/init")) {
            activation = new JSONObject(body);
            return new JSONObject().put("code", 0).put("data", activation);
        }
        Map<String, String> form = parseForm(body);
        if (path.equals("/login.php")) {
            String uid = form.get("uid");
            String token = form.get("token");
            if (uid != null && token != null && token.equals(tokenByUid.get(uid))) {
                return new JSONObject().put("code", "0").put("data", new JSONObject().put("user_id", uid));
            }
            return new JSONObject().put("code", "1").put("msg", "invalid token");
        }
        String dataField = form.get("data");
        String sign = form.get("sign");
        if (dataField == null || sign == null) {
            return fail("sign mismatch");
        }
        JSONObject data = new JSONObject(new String(Base64.getMimeDecoder().decode(dataField), StandardCharsets.UTF_8));
        if (!sign.equals(sign(data))) {
            return fail("sign mismatch");
        }
        switch (path) {
            case "/v1/system/init":
                return ok(new JSONObject()
                        .put("productCode", data.opt("productCode"))
                        .put("gameSetting", new JSONObject().put("isSinglePlayer", false))
                        .put("afDevKey", "dev-" + data.optString("productCode")));
            case "/v1/user/registerVisitor": {
                String deviceId = data.optString("deviceId");
                if (deviceId.isEmpty()) {
                    return fail("missing deviceId");
                }
                String uid = uidByDevice.computeIfAbsent(deviceId, d -> String.valueOf(nextUid++));
                String token = UUID.randomUUID().toString().replace("-", "");
                tokenByUid.put(uid, token);
                return ok(new JSONObject().put("uid", uid).put("userName", "visitor" + uid).put("token", token));
            }
            case "/v1/auth/setGameRoleInfo": {
                String uid = uidOf(data);
                if (uid == null) {
                    return fail("invalid token");
                }
                JSONObject role = new JSONObject(data.toString());
                role.remove("authToken");
                roleByUid.put(uid, role);
                return ok(new JSONObject());
            }
            case "/v1/auth/createOrder": {
                String uid = uidOf(data);
                if (uid == null) {
                    return fail("invalid token");
                }
                String orderNo = "QG" + nextOrder++;
                orders.put(orderNo, new JSONObject().put("uid", uid).put("request", data));
                return ok(new JSONObject().put("orderNo", orderNo));
            }
            case "/v1/user/postGooglePlayVerify": {
                if (uidOf(data) == null) {
                    return fail("invalid token");
                }
                JSONObject purchase = new JSONObject(data.optString("purchaseData", "{}"));
                boolean known = orders.containsKey(purchase.optString("obfuscatedProfileId"));
                return ok(new JSONObject().put("message", known ? "AsyRequestSuccess" : "order not found"));
            }
            default:
                return fail("unknown path");
        }
    }

    /** The uid whose live token is the request's authToken, or null. */
    private String uidOf(JSONObject data) {
        String token = data.optString("authToken");
        for (Map.Entry<String, String> e : tokenByUid.entrySet()) {
            if (token.equals(e.getValue())) {
                return e.getKey();
            }
        }
        return null;
    }

    /** MD5 hex of the sorted key=value pairs joined by '&', null and "" values left out. */
    private static String sign(JSONObject data) throws Exception {
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = data.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            Object value = data.opt(key);
            if (value == null || value == JSONObject.NULL || "".equals(String.valueOf(value))) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(key).append('=').append(String.valueOf(value));
        }
        byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static JSONObject ok(JSONObject data) throws Exception {
        return new JSONObject().put("result", true).put("data", data);
    }

    private static JSONObject fail(String error) throws Exception {
        return new JSONObject().put("result", false).put("error", error);
    }
}

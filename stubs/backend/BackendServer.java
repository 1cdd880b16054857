/*
 * Stand-in for the app's own backend server (the pickup API, the rent API with its file storage and
 * the tracking endpoint), which cannot be reached here: a JDK HttpServer on 127.0.0.1 that keeps
 * users, tokens, service conversations, payment requests, tracking events and uploaded files in
 * memory. Addresses: url() + PICKUP, url() + RENT, url() + TRACK, stored files at url() + "files/".
 */
package backend;

import com.avos.avoscloud.im.v2.ChatServer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.LinkedHashMap;

public class BackendServer {
    public static final String PICKUP = "pickup1.6/", RENT = "rent7.5.9/", TRACK = "track/log";
    public static final String WX_APP_ID = "wx4f0c2a7d9e1b3c58", WX_PARTNER_ID = "1488812301";
    private static final String MERCHANT_KEY = "b7c1e9a04d2f6385e0a1c7d9f2b4e6a8";

    public static class User {
        public String cust_id, name, avatar, mobile, email, password, identity_formated, staff_status_formated, staff_status_color;
        public int identity_flag;

        public String chatId() {
            return "PICKUP_" + cust_id;
        }
    }

    /** One request as it arrived: method, path, headers and its query/form parameters. */
    public static class Received {
        public String method, path;
        public Headers headers;
        public Map<String, String> params;
    }

    public final Map<String, User> users = new ConcurrentHashMap<>();
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    public final Map<String, String> serviceConversations = new ConcurrentHashMap<>();
    public final Map<String, String> prepayIds = new ConcurrentHashMap<>();
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final List<Map<String, Object>> events = new CopyOnWriteArrayList<>();
    public final List<Received> received = new CopyOnWriteArrayList<>();
    public final User service;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer server;
    private int nextId = 0, nextFile = 1;

    public BackendServer() {
        service = addUser("在线客服", "4008000000", "service@pickup.example", null);
        service.identity_flag = 1;
        service.identity_formated = "客服";
        service.staff_status_formated = "在线";
        service.staff_status_color = "#2ECC71";
        nextId = 1000;
        addUser("张三", "13800000000", "zhangsan@pickup.example", "123456");
    }

    public synchronized User addUser(String name, String mobile, String email, String password) {
        User u = new User();
        u.cust_id = String.valueOf(++nextId);
        u.name = name;
        u.mobile = mobile;
        u.email = email;
        u.password = password;
        users.put(u.cust_id, u);
        return u;
    }

    public BackendServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                send(ex, 500, map("error_code", 500, "message", String.valueOf(e)));
            }
        });
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Points the app's three address settings at this server. */
    public void setAppProperties() {
        System.setProperty("pickup.api.url", url() + PICKUP);
        System.setProperty("rent.api.url", url() + RENT);
        System.setProperty("stats.url", url() + TRACK);
    }

    public Received lastRequest(String pathEnd) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i).path.endsWith(pathEnd)) return received.get(i);
        }
        return null;
    }

    private synchronized void handle(HttpExchange ex) throws Exception {
        Received r = new Received();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        r.headers = ex.getRequestHeaders();
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(r.headers.getFirst("Content-Type"));
        r.params = form(ex.getRequestURI().getRawQuery());
        if (type.startsWith("application/x-www-form-urlencoded")) r.params.putAll(form(new String(body, "UTF-8")));
        received.add(r);
        String cookie = r.headers.getFirst("Cookie");
        if (cookie == null || !cookie.contains("sid=")) {
            ex.getResponseHeaders().add("Set-Cookie", "sid=" + UUID.randomUUID() + "; Path=/; Max-Age=2592000");
        }
        String p = r.path;
        Map<String, String> q = r.params;
        User u = users.get(String.valueOf(tokens.get(String.valueOf(r.headers.getFirst("X-Client-Authorization")))));
        if (p.startsWith("/files/") && files.containsKey(p.substring(7))) {
            byte[] data = files.get(p.substring(7));
            ex.getResponseHeaders().add("Content-Type", URLConnection.guessContentTypeFromName(p));
            ex.sendResponseHeaders(200, data.length);
            ex.getResponseBody().write(data);
            ex.close();
        } else if (p.endsWith("/" + TRACK)) {
            List<?> batch = gson.fromJson(URLDecoder.decode(q.get("json"), "UTF-8"), List.class);
            for (Object e : batch) events.add((Map<String, Object>) e);
            ok(ex, null);
        } else if (p.startsWith("/" + PICKUP)) {
            pickup(ex, p.substring(PICKUP.length() + 1), q, u);
        } else if (p.startsWith("/" + RENT)) {
            rent(ex, p.substring(RENT.length() + 1), q, u, type, body);
        } else {
            send(ex, 404, map("error_code", 404, "message", "请求地址不存在"));
        }
    }

    private void pickup(HttpExchange ex, String p, Map<String, String> q, User u) throws Exception {
        if (p.equals("login")) {
            User found = null;
            for (User x : users.values()) {
                if (x.mobile.equals(q.get("mobile")) && x.password != null && x.password.equals(q.get("password"))) found = x;
            }
            if (found == null) {
                send(ex, 200, map("error_code", 1001, "message", "手机号或密码错误"));
                return;
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, found.cust_id);
            send(ex, 200, map("error_code", 0, "cust_id", found.cust_id, "avatar", found.avatar, "name", found.name,
                    "type", "mobile", "norbeza_token", token, "access_token", token, "email", found.email,
                    "mobile", found.mobile, "jump", false, "customerServiceId", service.cust_id,
                    "im_cust_id", found.chatId(), "is_publish_roommate", 0));
        } else if (p.equals("ImConversation/m")) {
            List<Object> list = new ArrayList<>();
            for (String id : String.valueOf(q.get("ids")).split(",")) {
                User x = byChatId(id);
                if (x != null) list.add(map("id", id, "nickname", x.name, "avatar", x.avatar));
            }
            ok(ex, list);
        } else if (u == null) {
            send(ex, 200, map("error_code", 401, "error_type", "unauthorized", "message", "请先登录"));
        } else if (p.equals("ImConversation/reuqestServiceConversation")) {
            String conv = serviceConversations.get(u.cust_id);
            if (conv == null) {
                List<Object> members = Arrays.asList(memberInfo(u), memberInfo(service));
                Map<String, Object> attrs = new LinkedHashMap<>();
                attrs.put("members", gson.toJson(members));
                conv = ChatServer.createConversation(service.name, Arrays.asList(u.chatId(), service.chatId()), attrs);
                serviceConversations.put(u.cust_id, conv);
            }
            ok(ex, map("conv_id", conv));
        } else if (p.equals("ImConversation/info")) {
            List<String> ids = ChatServer.getMembers(q.get("conv_id"));
            if (ids == null || !ids.contains(u.chatId())) {
                send(ex, 200, map("error_code", 404, "message", "会话不存在"));
                return;
            }
            List<Object> members = new ArrayList<>();
            for (String id : ids) {
                User x = byChatId(id);
                if (x == null) continue;
                int cust = Integer.parseInt(x.cust_id);
                members.add(map("id", id, "cust_id", cust, "user_id", cust, "nickname", x.name, "avatar", x.avatar,
                        "identity", x.identity_flag, "identity_flag", x.identity_flag, "identity_formated", x.identity_formated,
                        "staff_status_formated", x.staff_status_formated, "staff_status_color", x.staff_status_color,
                        "banned", false, "muted", false));
            }
            ok(ex, map("conv_id", q.get("conv_id"), "member_id", q.get("member_id"), "members", members));
        } else if (p.equals("pay")) {
            if (!"Wechat".equals(q.get("method_param")) || q.get("order_id") == null || q.get("order_id").isEmpty()) {
                send(ex, 200, map("error_code", 400, "message", "不支持的支付方式或订单号为空"));
                return;
            }
            String prepay = "wx" + System.currentTimeMillis() + UUID.randomUUID().toString().substring(0, 8);
            prepayIds.put(q.get("order_id"), prepay);
            String nonce = UUID.randomUUID().toString().replace("-", "");
            String ts = String.valueOf(System.currentTimeMillis() / 1000);
            String sign = md5("appid=" + WX_APP_ID + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + WX_PARTNER_ID
                    + "&prepayid=" + prepay + "&timestamp=" + ts + "&key=" + MERCHANT_KEY);
            ok(ex, map("appid", WX_APP_ID, "partnerid", WX_PARTNER_ID, "prepayid", prepay, "package", "Sign=WXPay",
                    "noncestr", nonce, "timestamp", ts, "sign", sign));
        } else {
            send(ex, 404, map("error_code", 404, "message", "请求地址不存在"));
        }
    }

    private void rent(HttpExchange ex, String p, Map<String, String> q, User u, String type, byte[] body) throws Exception {
        if (p.equals("api/upload/image")) {
            String image = String.valueOf(q.get("image"));
            int comma = image.indexOf(";base64,");
            if (!image.startsWith("data:image/") || comma < 0) {
                send(ex, 200, map("error_code", 400, "message", "图片格式错误"));
                return;
            }
            String url = store(image.substring(11, comma), Base64.getDecoder().decode(image.substring(comma + 8)));
            if ("1".equals(q.get("type")) && u != null) u.avatar = url;
            ok(ex, map("url", url));
        } else if (p.equals("api/Rent/upload_certification")) {
            String s = new String(body, "ISO-8859-1");
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            int at = s.indexOf("name=\"file\"");
            if (!type.startsWith("multipart/form-data") || at < 0) {
                send(ex, 200, map("error_code", 400, "message", "缺少文件"));
                return;
            }
            int start = s.indexOf("\r\n\r\n", at) + 4;
            String head = s.substring(at, start);
            int dot = head.lastIndexOf('.', head.indexOf("\r\n"));
            String ext = dot < 0 ? "jpg" : head.substring(dot + 1, head.indexOf('"', dot));
            String url = store(ext, Arrays.copyOfRange(body, start, s.indexOf("\r\n" + boundary, start)));
            ok(ex, map("url", url, "file_id", nextFile - 1));
        } else {
            send(ex, 404, map("error_code", 404, "message", "请求地址不存在"));
        }
    }

    private String store(String ext, byte[] data) {
        String name = (nextFile++) + "." + ext;
        files.put(name, data);
        return url() + "files/" + name;
    }

    private User byChatId(String chatId) {
        return chatId.startsWith("PICKUP_") ? users.get(chatId.substring(7)) : null;
    }

    private Map<String, Object> memberInfo(User u) {
        return map("id", u.chatId(), "nickname", u.name, "avatar", u.avatar);
    }

    private void ok(HttpExchange ex, Object data) throws IOException {
        send(ex, 200, map("error_code", 0, "message", "success", "data", data));
    }

    private void send(HttpExchange ex, int code, Object json) throws IOException {
        byte[] out = gson.toJson(json).getBytes("UTF-8");
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        ex.close();
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, String> form(String s) throws UnsupportedEncodingException {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) sb.append(String.format("%02X", b & 0xff));
        return sb.toString();
    }
}

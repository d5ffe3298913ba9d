/*
 * A small working replacement for the SDK's HTTP backend (a server that can't be had); its state
 * (accounts, tokens, SMS codes, sub-accounts, orders, activations, init settings) is kept in memory.
 * JDK only, one file: `java stubs/backend/BackendStub.java 8080 [init.json]`, or BackendStub.start(0)
 * from tests. The SDK reaches it through http.proxyHost/http.proxyPort, so only the request path counts:
 * /sdk.php/<endpoint>, /api/<endpoint> (JuHe), /static/*.png.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendStub {

    static final String JUHE_SECRET = "juhe-stand-in-secret";

    /** One account; sub-accounts have a pid (the parent's user_id). */
    static class Account {
        String userId, account, password, token, phone = "", realName = "", idcard = "";
        String pid, nickname, number;
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> byId = new LinkedHashMap<String, Account>();
    private final Map<String, Account> byAccount = new HashMap<String, Account>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Map<String, String> orders = new HashMap<String, String>(); // order_number -> status
    private final Map<String, Integer> activations = new HashMap<String, Integer>();
    private final Map<String, Object> init = new LinkedHashMap<String, Object>();
    private int initStatus = 1;
    private String initMsg = "初始化成功";
    private boolean ageTips = true;
    private boolean promotion = false;
    private int nextUserId = 100001;
    private int nextOrder = 1;
    private HttpServer server;

    public BackendStub() {
        init.putAll(obj("login_status", 1, "verification_status", 0, "logo", "http://sdk-debug.example/static/logo.png",
                "icon_place", 50, "activity_swith", 1, "appid", "", "version_code", 0,
                "version_url", "http://sdk-debug.example/download", "version_content", "", "version_title", ""));
    }

    public static BackendStub start(int port) throws IOException {
        BackendStub stub = new BackendStub();
        stub.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        stub.server.createContext("/", stub::handle);
        stub.server.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackendStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        if (args.length > 1) {
            stub.loadInit(args[1]);
        }
        System.out.println("BackendStub listening on 127.0.0.1:" + stub.port());
    }

    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized int activations(String device) {
        Integer n = activations.get(device);
        return n == null ? 0 : n;
    }

    public synchronized void setInit(String key, Object value) { init.put(key, value); }

    public synchronized void setInitStatus(int status, String msg) {
        initStatus = status;
        initMsg = msg;
    }

    public synchronized void setAgeTips(boolean on) { ageTips = on; }

    public synchronized void setPromotion(boolean on) { promotion = on; }

    /** Registers an account and answers its user_id (null when the account exists). */
    public synchronized String register(String account, String password) {
        if (byAccount.containsKey(account)) {
            return null;
        }
        return newAccount(account, password).userId;
    }

    public synchronized void bindPhone(String userId, String phone) {
        byId.get(userId).phone = phone;
    }

    /** Reads a flat JSON object of string/number values into the init settings. */
    public synchronized void loadInit(String path) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|(-?\\d+(?:\\.\\d+)?))").matcher(text);
        while (m.find()) {
            if (m.group(2) != null) {
                init.put(m.group(1), m.group(2).replaceAll("\\\\(.)", "$1")); // \" \\ \/
            } else if (m.group(3).contains(".")) {
                init.put(m.group(1), Double.valueOf(m.group(3)));
            } else {
                init.put(m.group(1), Integer.valueOf(m.group(3)));
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/static/")) {
                byte[] png = image(path.substring("/static/".length()));
                if (png != null) {
                    send(ex, "image/png", png);
                    return;
                }
            }
            Map<String, String> form = new HashMap<String, String>();
            parseForm(ex.getRequestURI().getRawQuery(), form);
            parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), form);
            Map<String, Object> answer;
            if (path.startsWith("/sdk.php/")) {
                answer = sdk(path.substring("/sdk.php/".length()), form);
            } else if (path.startsWith("/api/")) {
                answer = juhe(path.substring("/api/".length()), form);
            } else {
                answer = fail("unknown endpoint");
            }
            send(ex, "application/json; charset=utf-8", toJson(answer).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private synchronized Map<String, Object> sdk(String endpoint, Map<String, String> f) {
        Account a;
        switch (endpoint) {
            case "init/init":
                if (initStatus != 1) {
                    return obj("status", initStatus, "return_msg", initMsg);
                }
                Map<String, Object> answer = obj("status", 1, "return_msg", initMsg);
                answer.putAll(init);
                return answer;
            case "init/active":
                activations.put(f.get("device"), activations(f.get("device")) + 1);
                return ok("激活成功");
            case "user/login":
                a = byAccount.containsKey(f.get("account")) ? byAccount.get(f.get("account")) : byPhone(f.get("account")); // a bound phone logs in too
                if (a == null || !a.password.equals(f.get("password"))) {
                    return fail("账号或密码错误");
                }
                return obj("status", 1, "return_msg", "登录成功", "user_id", a.userId, "token", newToken(a));
            case "user/register":
                if (byAccount.containsKey(f.get("account"))) {
                    return fail("账号已存在");
                }
                a = newAccount(f.get("account"), f.get("password"));
                return obj("status", 1, "return_msg", "注册成功", "user_id", a.userId, "token", a.token);
            case "user/rapid_register":
                return obj("status", 1, "data", obj("account", unusedAccount("u"), "password", randomString(8)));
            case "sms/send_sms":
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(f.get("phone"), code);
                System.out.println("[sms] " + f.get("phone") + " -> " + code);
                return ok("发送成功");
            case "user/phone_login":
                String phone = f.get("phone");
                if (f.get("code") == null || !f.get("code").equals(smsCodes.get(phone))) {
                    return fail("验证码错误");
                }
                smsCodes.remove(phone);
                a = byPhone(phone);
                if (a == null) {
                    a = newAccount(byAccount.containsKey(phone) ? unusedAccount("p") : phone, randomString(8));
                    a.phone = phone;
                }
                return obj("status", 1, "return_msg", "登录成功", "user_id", a.userId,
                        "password", a.password, "token", newToken(a));
            case "user/user_info":
                a = byId.containsKey(f.get("user_id")) ? byId.get(f.get("user_id")) : byAccount.get(f.get("account"));
                if (a == null) {
                    return fail("用户不存在");
                }
                return obj("status", 1, "id", a.userId, "account", a.account,
                        "phone", a.phone, "real_name", a.realName, "idcard", a.idcard);
            case "user/user_phone":
                if ((a = byId.get(f.get("user_id"))) == null) {
                    return fail("用户不存在");
                }
                return obj("status", 1, "phone", a.phone, "account", a.account);
            case "user/idcard_change":
                if ((a = byId.get(f.get("user_id"))) == null) {
                    return fail("用户不存在");
                }
                a.idcard = str(f.get("idcard"));
                a.realName = str(f.get("real_name"));
                return ok("认证成功");
            case "user/child_list":
                List<Object> list = new ArrayList<Object>();
                for (Account c : children(f.get("pid"))) {
                    list.add(obj("user_id", c.userId, "nickname", c.nickname, "number", c.number));
                }
                return obj("status", 1, "data", list);
            case "user/child_register":
                if (!byId.containsKey(f.get("pid"))) {
                    return fail("主账号不存在");
                }
                int number = children(f.get("pid")).size() + 1;
                a = newAccount(unusedAccount("c"), randomString(8));
                a.pid = f.get("pid");
                a.nickname = str(f.get("nickname"));
                a.number = String.valueOf(number);
                return ok("创建成功");
            case "user/child_login":
                a = byId.get(f.get("user_id"));
                if (a == null || a.pid == null) {
                    return fail("小号不存在");
                }
                String parentToken = byId.get(a.pid).token;
                if (parentToken == null || !parentToken.equals(f.get("token"))) {
                    return fail("登录已失效，请重新登录");
                }
                return obj("status", 1, "return_msg", "登录成功", "user_id", a.userId, "account", a.account);
            case "pay/spend_add":
                if (!byId.containsKey(f.get("user_id"))) {
                    return fail("用户不存在");
                }
                String orderNumber = "SP" + System.currentTimeMillis() + String.format("%04d", nextOrder++);
                orders.put(orderNumber, "unpaid");
                return obj("status", 1, "return_msg", "下单成功", "order_number", orderNumber);
            case "pay/order_query":
                if (!orders.containsKey(f.get("order_number"))) {
                    return fail("订单不存在");
                }
                return ok("未支付");
            default:
                return fail("unknown endpoint");
        }
    }

    private synchronized Map<String, Object> juhe(String endpoint, Map<String, String> f) {
        if (!sign(f).equals(f.get("sign"))) {
            return obj("success", false, "message", "签名错误");
        }
        switch (endpoint) {
            case "age_appropriate_tips/query":
                if (!ageTips) {
                    return obj("success", false, "message", "适龄提示未开启");
                }
                return obj("success", true, "message", "ok", "data", obj("pos_x", 0.05, "pos_y", 0.1,
                        "icon", "http://juhe-debug.example/static/icon.png",
                        "content_url", "http://juhe-debug.example/age_tips.html"));
            case "wangzhuan_activity/activity_detail":
                return promotion ? obj("success", true, "message", "ok") : obj("success", false, "message", "活动未开启");
            default:
                return fail("unknown endpoint");
        }
    }

    private Account newAccount(String account, String password) {
        Account a = new Account();
        a.userId = String.valueOf(nextUserId++);
        a.account = account;
        a.password = password;
        a.token = randomHex();
        byId.put(a.userId, a);
        byAccount.put(account, a);
        return a;
    }

    private String newToken(Account a) {
        a.token = randomHex();
        return a.token;
    }

    private List<Account> children(String pid) {
        List<Account> list = new ArrayList<Account>();
        for (Account a : byId.values()) {
            if (a.pid != null && a.pid.equals(pid)) {
                list.add(a);
            }
        }
        return list;
    }

    private Account byPhone(String phone) {
        for (Account a : byId.values()) {
            if (a.phone.equals(phone)) {
                return a;
            }
        }
        return null;
    }

    private String unusedAccount(String prefix) {
        String name;
        do {
            name = prefix + String.format("%08d", random.nextInt(100000000));
        } while (byAccount.containsKey(name));
        return name;
    }

    private String randomString(int length) {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private String randomHex() {
        return String.format("%032x", new BigInteger(128, random));
    }

    /** md5 hex of the sorted, URL-encoded fields except sign, followed by the app secret. */
    static String sign(Map<String, String> form) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(form).entrySet()) {
            if (e.getKey().equals("sign")) {
                continue;
            }
            sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(encode(e.getValue()));
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            return String.format("%032x", new BigInteger(1, md5.digest((sb + JUHE_SECRET).getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> ok(String msg) {
        return obj("status", 1, "return_msg", msg);
    }

    private static Map<String, Object> fail(String msg) {
        return obj("status", 0, "return_msg", msg);
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parseForm(String text, Map<String, String> into) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Small solid-colour PNGs (logo blue, icon orange), drawn on demand. */
    private static byte[] image(String name) throws IOException {
        switch (name) {
            case "logo.png": return png(120, 40, 0x1E88E5);
            case "icon.png": return png(48, 48, 0xFF9800);
            default: return null;
        }
    }

    private static byte[] png(int width, int height, int rgb) throws IOException {
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static String toJson(Object v) {
        if (v == null) {
            return "null";
        } else if (v instanceof Number || v instanceof Boolean) {
            return v.toString();
        } else if (v instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sb.length() > 1 ? "," : "").append(quote(e.getKey().toString())).append(':').append(toJson(e.getValue()));
            }
            return sb.append('}').toString();
        } else if (v instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object o : (List<?>) v) {
                sb.append(sb.length() > 1 ? "," : "").append(toJson(o));
            }
            return sb.append(']').toString();
        }
        return quote(v.toString());
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }
}

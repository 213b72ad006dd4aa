/*
 * Stand-in for the SDK's web server (a sign-in and billing service that can't be had here).
 * A small HTTP server on this machine, state in memory, answering each ApiClient call in the
 * {"code":0,"message":"…","data":…} envelope from what it is sent, and serving plain pages for the
 * game, user-center, notice, coupon and pay addresses. It sends no SMS: the codes it would text are
 * printed on its console. Orders stay unpaid: it bills nothing.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class SdkServer {
    static class Account {
        String uid, userName, password, phone = "", realName = "", idCard = "", age = "", token, wxUid;
        boolean couponClaimed;
        final List<String[]> subs = new ArrayList<>();
    }

    public static class Order {
        String orderId, uid, money;
        boolean paid;
    }

    private static SdkServer instance;

    /** switches: maintenance (every call refused), and the init config's floatStatus, bindPhone, bindAuthentication, notice, autoPass, checkloginTime */
    public final Map<String, String> config = new HashMap<>();
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Account> tokens = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final String base;
    private HttpServer server;
    private int nextUid = 10000;

    SdkServer(String base) {
        this.base = base;
        config.put("floatStatus", "yes");
        config.put("bindPhone", "tips");
        config.put("bindAuthentication", "tips");
        config.put("notice", "yes");
        config.put("autoPass", "yes");
        config.put("checkloginTime", "5");
    }

    /** The server at the address the app is pointed at (system property sdk.base.url), started once. */
    public static synchronized SdkServer ensureStarted() throws IOException {
        if (instance == null) {
            String base = System.getProperty("sdk.base.url", "http://127.0.0.1:18080/");
            URI uri = URI.create(base);
            SdkServer s = new SdkServer(base);
            s.server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
            s.server.createContext("/", s::handle);
            s.server.start();
            System.out.println("[sdk-server] listening on " + base);
            instance = s;
        }
        return instance;
    }

    public static void main(String[] args) throws IOException {
        ensureStarted();
    }

    /** The last code this server would have texted to the phone. */
    public String codeFor(String phone) {
        return codes.get(phone);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            String ac = p.getOrDefault("ac", "");
            if (path.endsWith("coupon.png")) {
                send(ex, "image/png", couponPng());
            } else if (path.endsWith("api.php") && !(ac.equals("pay") && p.containsKey("cpOrderId"))) {
                JSONObject answer;
                synchronized (this) {
                    answer = api(ac, p);
                }
                send(ex, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                String html;
                synchronized (this) {
                    html = page(ac, p, ex.getRequestHeaders().getFirst("Cookie"));
                }
                send(ex, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("code", 0).put("message", "success").put("data", data);
    }

    private static JSONObject fail(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }

    public JSONObject api(String ac, Map<String, String> p) throws JSONException {
        if ("yes".equals(config.get("maintenance"))) {
            return fail(503, "服务器维护中");
        }
        switch (ac) {
            case "version":
                return ok(initConfig());
            case "captcha":
                return captcha(p);
            case "login":
                return login(p);
            case "auth":
                Account byAuth = tokens.get(p.get("auth"));
                return byAuth == null ? fail(1184, "登录已失效，请重新登录") : ok(session(byAuth));
            case "checklogin":
                return checkLogin(p.get("auth"));
            case "idcard":
                return idCard(p);
            case "user":
                return bindPhone(p);
            case "forget":
                return forget(p);
            case "account":
                return subsidiary(p);
            case "checkyhq":
                return coupon(p.get("loginId"));
            case "pay":
                Order order = newOrder(p.get("loginId"), p.get("gold"));
                return order == null ? fail(1010, "订单信息有误")
                        : ok(new JSONObject().put("orderId", order.orderId).put("money", order.money).put("status", "unpaid"));
            default:
                return fail(404, "unknown action " + ac);
        }
    }

    private JSONObject initConfig() throws JSONException {
        JSONObject baseInfo = new JSONObject()
                .put("floatBallInfo", new JSONObject().put("status", config.get("floatStatus")))
                .put("quickReg", "yes")
                .put("autoPass", config.get("autoPass"))
                .put("notice", config.get("notice"))
                .put("bindPhone", config.get("bindPhone"))
                .put("bindAuthentication", config.get("bindAuthentication"))
                .put("noticeUrl", base + "index.php?ac=notice")
                .put("checkloginTime", config.get("checkloginTime"))
                .put("quickName", freeName());
        JSONArray areas = new JSONArray()
                .put(new JSONObject().put("code", "86").put("name", "中国").put("orderBy", "1"))
                .put(new JSONObject().put("code", "852").put("name", "中国香港").put("orderBy", "2"));
        JSONArray loginTypes = new JSONArray();
        for (String type : new String[]{"account", "phone", "weixin"}) {
            loginTypes.put(new JSONObject().put("type", type));
        }
        return new JSONObject().put("baseInfo", baseInfo).put("mobileAreas", areas).put("loginTypes", loginTypes)
                .put("shareTypes", new JSONArray()).put("payTypes", new JSONArray())
                .put("agreement", base + "index.php?ac=agreement")
                .put("privacyPolicy", base + "index.php?ac=privacy")
                .put("kefuInfo", new JSONObject().put("kefuUrl", base + "index.php?ac=kefu"));
    }

    private String freeName() {
        String name;
        do {
            name = "yy" + (100000 + random.nextInt(900000));
        } while (accounts.containsKey(name));
        return name;
    }

    private JSONObject captcha(Map<String, String> p) throws JSONException {
        String phone = p.getOrDefault("phone", "");
        if (!phone.matches("\\d{5,15}")) {
            return fail(1005, "手机号格式错误");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[sdk-server] code for " + phone + " (" + p.get("type") + "): " + code);
        return ok("验证码已发送至" + phone);
    }

    private boolean codeMatches(Map<String, String> p) {
        String code = codes.get(p.getOrDefault("phone", ""));
        if (code != null && code.equals(p.get("code"))) {
            codes.remove(p.get("phone"));
            return true;
        }
        return false;
    }

    private Account create(String userName, String password) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.userName = userName;
        a.password = password;
        accounts.put(userName, a);
        return a;
    }

    private JSONObject login(Map<String, String> p) throws JSONException {
        String type = p.getOrDefault("type", "");
        String userName = p.getOrDefault("userName", "");
        String password = p.getOrDefault("password", "");
        Account a;
        switch (type) {
            case "account":
                a = accounts.get(userName);
                if (a == null) {
                    return fail(1002, "账号不存在");
                }
                if (!a.password.equals(password)) {
                    return fail(1001, "密码错误");
                }
                break;
            case "quickreg":
                if (!userName.matches("[A-Za-z0-9_]{6,20}") || !password.matches("[A-Za-z0-9]{6,20}")) {
                    return fail(1011, "账号或密码格式错误");
                }
                if (accounts.containsKey(userName)) {
                    return fail(1003, "账号已被注册");
                }
                a = create(userName, password);
                break;
            case "weixin":
                if (p.getOrDefault("uid", "").isEmpty()) {
                    return fail(1012, "微信授权信息有误");
                }
                String wxUid = p.get("uid");
                a = find(x -> wxUid.equals(x.wxUid));
                if (a == null) {
                    a = create(userName, password);
                    a.wxUid = wxUid;
                }
                break;
            case "phone":
                if (!codeMatches(p)) {
                    return fail(1004, "验证码错误");
                }
                a = byPhone(p.get("phone"));
                if (a == null) {
                    a = create(p.get("phone"), "");
                    a.phone = p.get("phone");
                }
                break;
            default:
                return fail(1013, "不支持的登录方式");
        }
        if (a.token != null) {
            tokens.put(a.token, null);
        }
        a.token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(a.token, a);
        return ok(session(a));
    }

    private Account byPhone(String phone) {
        return find(a -> a.phone.equals(phone));
    }

    private Account byUid(String uid) {
        return find(a -> a.uid.equals(uid));
    }

    private Account find(java.util.function.Predicate<Account> test) {
        for (Account a : accounts.values()) {
            if (test.test(a)) {
                return a;
            }
        }
        return null;
    }

    private JSONObject session(Account a) throws JSONException {
        JSONArray cookies = new JSONArray()
                .put(new JSONObject().put("name", "yyj_auth").put("value", a.token))
                .put(new JSONObject().put("name", "yyj_uid").put("value", a.uid));
        JSONObject userInfo = new JSONObject().put("uid", a.uid).put("userName", a.userName)
                .put("realName", a.realName).put("idCard", a.idCard).put("age", a.age).put("telphone", a.phone);
        return new JSONObject().put("cookies", cookies).put("userInfo", userInfo);
    }

    private JSONObject checkLogin(String auth) throws JSONException {
        if (auth == null || !tokens.containsKey(auth)) {
            return fail(1184, "登录已失效，请重新登录");
        }
        Account a = tokens.get(auth);
        String status = "ok", tips = "";
        if (a == null) {
            status = "logout";
            tips = "账号已在其他设备登录";
        } else if (a.idCard.isEmpty()) {
            status = "idcord";
            tips = "请完成实名认证";
        } else if (a.phone.isEmpty()) {
            status = "phone";
            tips = "请绑定手机号";
        } else if (Integer.parseInt(a.age) < 18) {
            status = "close";
            tips = "未成年人今日游戏时间已结束";
        }
        return ok(new JSONObject().put("status", status).put("tips", tips));
    }

    private JSONObject idCard(Map<String, String> p) throws JSONException {
        Account a = tokens.get(p.get("token"));
        if (a == null) {
            return fail(1184, "登录已失效，请重新登录");
        }
        String name = p.getOrDefault("name", "").trim();
        String id = p.getOrDefault("idNumber", "").trim().toUpperCase();
        Integer age = ageOf(id);
        if (name.isEmpty() || age == null) {
            return fail(1006, "身份证号码有误");
        }
        a.realName = name;
        a.idCard = id;
        a.age = String.valueOf(age);
        return ok(new JSONObject().put("realName", a.realName).put("idCard", a.idCard).put("age", a.age));
    }

    /** Age from an 18-character ID number with a valid check digit and birth date, else null. */
    static Integer ageOf(String id) {
        if (!id.matches("\\d{17}[\\dX]")) {
            return null;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        if ("10X98765432".charAt(sum % 11) != id.charAt(17)) {
            return null;
        }
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            LocalDate today = LocalDate.now();
            return birth.isAfter(today) ? null : Period.between(birth, today).getYears();
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private JSONObject bindPhone(Map<String, String> p) throws JSONException {
        Account a = tokens.get(p.get("token"));
        if (a == null) {
            return fail(1184, "登录已失效，请重新登录");
        }
        Account owner = byPhone(p.getOrDefault("phone", ""));
        if (owner != null && owner != a) {
            return fail(1007, "该手机号已绑定其他账号");
        }
        if (!codeMatches(p)) {
            return fail(1004, "验证码错误");
        }
        a.phone = p.get("phone");
        return ok("绑定成功");
    }

    private JSONObject forget(Map<String, String> p) throws JSONException {
        Account a = byPhone(p.getOrDefault("phone", ""));
        if (a == null) {
            return fail(1008, "该手机号未绑定账号");
        }
        if (!codeMatches(p)) {
            return fail(1004, "验证码错误");
        }
        a.password = p.getOrDefault("newPassword", "");
        return ok("密码已重置");
    }

    private JSONObject subsidiary(Map<String, String> p) throws JSONException {
        Account a = tokens.get(p.get("token"));
        if (a == null) {
            return fail(1184, "登录已失效，请重新登录");
        }
        String action = p.getOrDefault("action", "");
        if (action.equals("add")) {
            a.subs.add(new String[]{a.uid + "-" + (a.subs.size() + 1), p.getOrDefault("nickname", "")});
        } else if (action.equals("edit")) {
            String[] sub = null;
            for (String[] s : a.subs) {
                if (s[0].equals(p.get("id"))) {
                    sub = s;
                }
            }
            if (sub == null) {
                return fail(1009, "小号不存在");
            }
            sub[1] = p.getOrDefault("nickname", "");
        } else if (!action.equals("list")) {
            return fail(1014, "不支持的操作");
        }
        if (a.subs.isEmpty()) {
            a.subs.add(new String[]{a.uid + "-1", ""});
        }
        JSONArray list = new JSONArray();
        for (String[] s : a.subs) {
            list.put(new JSONObject().put("id", s[0]).put("name", s[1]).put("status", "no"));
        }
        return ok(list);
    }

    private JSONObject coupon(String uid) throws JSONException {
        Account a = byUid(uid);
        if (a == null) {
            return fail(1015, "用户不存在");
        }
        return ok(new JSONObject().put("showpopup", String.valueOf(!a.couponClaimed))
                .put("dumpUrl", base + "index.php?ac=coupon&uid=" + uid)
                .put("yhqPopupPic", base + "static/coupon.png"));
    }

    private Order newOrder(String uid, String money) {
        if (byUid(uid) == null || money == null || !money.matches("\\d+(\\.\\d{1,2})?") || Double.parseDouble(money) <= 0) {
            return null;
        }
        Order o = new Order();
        o.orderId = "YY" + System.currentTimeMillis() + orders.size();
        o.uid = uid;
        o.money = money;
        orders.put(o.orderId, o);
        return o;
    }

    private String page(String ac, Map<String, String> p, String cookie) {
        Account a = null;
        for (String part : (cookie == null ? "" : cookie).split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].contains("auth")) {
                a = tokens.get(kv[1]);
            }
        }
        String who = a == null ? "未登录" : a.userName;
        String body;
        switch (ac) {
            case "play":
                body = "<h3>游戏 " + p.get("id") + "</h3><p>玩家：" + who + "</p>"
                        + "<button onclick=\"SDK.pay('1','一区','" + (a == null ? "" : a.uid) + "','" + who
                        + "','6','cp" + System.currentTimeMillis() + "','')\">充值 6 元</button>";
                break;
            case "float":
                body = "<h3>用户中心</h3><p>账号：" + who + "</p><a href=\"?ac=float&op=logout\">退出登录</a>";
                break;
            case "notice":
                body = "<h3>公告</h3><p>欢迎来到游戏，祝您游戏愉快。</p><a href=\"?ac=dismiss\">我知道了</a>";
                break;
            case "coupon":
                Account owner = byUid(p.getOrDefault("uid", ""));
                if (owner != null) {
                    owner.couponClaimed = true;
                }
                body = owner == null ? "<p>用户不存在</p>" : "<h3>优惠券已领取</h3>";
                break;
            case "pay":
                Order order = newOrder(p.get("uid"), p.get("money"));
                body = order == null ? "<p>订单信息有误</p><button onclick=\"SDK.payError()\">返回</button>"
                        : "<h3>订单 " + order.orderId + "</h3><p>" + p.get("goodsName") + "：" + order.money
                        + " 元</p><p>待支付</p><button onclick=\"SDK.payError()\">取消支付</button>";
                break;
            default:
                body = "<h3>" + ac + "</h3><p>本页为说明文字。</p>";
        }
        return "<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>";
    }

    private static byte[] couponPng() throws IOException {
        BufferedImage image = new BufferedImage(300, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xE53935));
        g.fillRect(0, 0, 300, 180);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}

/*
 * Stand-in for the app's server, which is not part of this project and can't be had.
 * It serves the routes the app calls (../shared/backend-api.md), computed from its own in-memory
 * state on the JDK's HTTP server. The AI routes are a plain stand-in for a language model: they
 * answer from the request they got. Payments are a billing stand-in: every order stays unpaid.
 * Start: `java com.zallania.stub.BackendStub [port]` (README); tests start it on a free port.
 */
package com.zallania.stub;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs an HTTP JSON service on the JDK server whose handlers read and change the public in-memory
 * lists and maps of accounts, tokens, devices, card keys, orders and commissions. The constructor
 * seeds an admin, a level-1 agent, three card keys and one reward task, then registers the routes;
 * start must run before url or stop. Serve is synchronized, so requests touch that state one at a
 * time. Dispatch takes the first route whose method and whole-path regex match, and fills a Req
 * with the bearer token, the Host-based base URL and the parsed body. A String result goes out as
 * HTML and any other result as JSON; a Fail becomes its code and body, and any other exception a
 * 500.
 */
public final class BackendStub {

    /** An error reply: non-2xx with {"error": message} (plus extra fields). */
    static final class Fail extends RuntimeException {
        final int code; final JSONObject body;
        Fail(int code, String msg) { this(code, new JSONObject()); put(body, "error", msg); }
        Fail(int code, JSONObject body) { super(body.optString("error")); this.code = code; this.body = body; }
    }

    /** One request: its path groups, JSON body, and the base URL it came in on. */
    final class Req {
        Matcher path; JSONObject body; String token = ""; String base;
        JSONObject user() {
            Integer id = tokens.get(token);
            if (id == null) throw new Fail(401, "请先登录");
            return byId(id);
        }
        JSONObject agent() {
            JSONObject u = user();
            if (!"agent".equals(u.optString("role"))) throw new Fail(403, "仅代理商可用");
            return u;
        }
    }

    interface Handler { Object handle(Req q) throws Exception; }

    private static final class Route {
        final String method; final Pattern pattern; final Handler handler;
        Route(String method, String regex, Handler handler) { this.method = method; this.pattern = Pattern.compile(regex); this.handler = handler; }
    }

    // ── state (tests read it; test code alone may mark an order paid) ──
    public final List<JSONObject> users = new ArrayList<>();
    public final Map<String, Integer> tokens = new HashMap<>();
    public final Map<String, JSONObject> devices = new LinkedHashMap<>();
    public final List<JSONObject> commissions = new ArrayList<>();
    public final Map<String, JSONObject> cardKeys = new LinkedHashMap<>();
    public final List<String> seededCardKeys = new ArrayList<>();
    public final Map<String, JSONObject> orders = new LinkedHashMap<>();
    public final List<JSONObject> usage = new ArrayList<>();
    /** AI uses a day for a merchant bound to an agent. */
    public int agentDailyQuota = 20;
    public boolean gatewayOn = true;
    /** Video and digital-human generation tasks by id: {kind, status, resultUrl}; nothing here can generate them. */
    public final Map<String, JSONObject> tasks = new LinkedHashMap<>();
    /** Reward tasks by id: {title, reward}. */
    public final Map<Integer, JSONObject> rewardTasks = new LinkedHashMap<>();

    /** The server's price list, in points (yuan × 2 × 100). */
    static final Map<String, Integer> PRICES = new HashMap<>();
    static {
        for (String f : new String[]{"海报", "菜品精修", "场景扩图", "实景改造"}) PRICES.put(f, 32);
        for (String f : new String[]{"多平台文案生成", "探店脚本撰写", "AI活动策划", "月度总结"}) PRICES.put(f, 10);
        for (String f : new String[]{"达人邀约", "团购优化", "打卡裂变", "同行对标"}) PRICES.put(f, 6);
        for (String f : new String[]{"标题标签推荐", "翻译", "同城热点", "评价管理"}) PRICES.put(f, 4);
        PRICES.put("节日内容库", 5); PRICES.put("数字人", 1500); PRICES.put("AI剪辑", 200); PRICES.put("短视频AI制作", 200);
    }
    static final int[][] PACKAGES = {{10, 1000}, {50, 5200}, {100, 10800}};

    private final List<Route> routes = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;
    private HttpServer server;

    public BackendStub() {
        seed();
        route("POST", "/api/auth/login-all", this::loginAll);
        route("POST", "/api/auth/register", this::register);
        route("POST", "/api/auth/login", q -> session(login(q.body.optString("phone"), q.body.optString("password")).get(0)));
        route("POST", "/api/auth/admin/login", this::adminLogin);
        route("GET", "/api/user/me", this::me);
        route("PUT", "/api/user/store", this::putStore);
        route("POST", "/api/user/location", this::location);
        route("POST", "/api/device/sync", this::deviceSync);
        route("GET", "/api/agent/dashboard", this::dashboard);
        route("GET", "/api/agent/qrcode", this::qrcode);
        route("GET", "/api/agent/sub-agents", this::subAgents);
        route("POST", "/api/agent/sub-agents", this::createSubAgent);
        route("PUT", "/api/agent/sub-agents/(\\d+)", this::updateSubAgent);
        route("GET", "/api/agent/merchants", this::merchants);
        route("GET", "/api/agent/commissions", this::agentCommissions);
        route("POST", "/api/ai/chat", this::chat);
        route("POST", "/api/device/consume", this::consume);
        route("POST", "/api/recharge/cardkey", q -> redeem(q.user(), q.body.optString("code")));
        route("POST", "/api/device/recharge/cardkey", q -> redeem(device(q.body.optString("device_id")), q.body.optString("code")));
        route("GET", "/api/config", this::config);
        route("POST", "/api/recharge/gateway/create", this::gatewayCreate);
        route("GET", "/api/recharge/gateway/order/(\\w+)", this::gatewayOrder);
        route("GET", "/pay/checkout/(\\w+)", this::checkout);
        route("POST", "/api/pay/(wechat|alipay)/create", this::payCreate);
        route("GET", "/api/pay/order/(\\w+)", q -> orderStatus(order(q.path.group(1))));
        route("GET", "/api/ai/video/status/([^/]+)", q -> taskStatus("video", q));
        route("GET", "/api/ai/digital-human/status/([^/]+)", q -> taskStatus("digital_human", q));
        route("POST", "/api/user/tasks/claim/(\\d+)", this::claim);
    }

    private void route(String method, String regex, Handler h) { routes.add(new Route(method, regex, h)); }

    private void seed() {
        JSONObject admin = newUser("13800000000", "admin123", "admin", "平台管理员");
        put(admin, "username", "admin");
        JSONObject agent = newUser("13900000001", "agent123", "agent", "一级代理");
        makeAgent(agent, 1, 30, 0, 0);
        for (int i = 0; i < 3; i++) seededCardKeys.add(issueCardKey((i + 1) * 1000));
        JSONObject drama = obj("title", "看完一集短剧");
        put(drama, "reward", 50);
        rewardTasks.put(1, drama);
    }

    // ── accounts ──
    private JSONObject newUser(String phone, String password, String role, String nickname) {
        JSONObject u = new JSONObject();
        put(u, "id", nextId++); put(u, "phone", phone); put(u, "password", password); put(u, "role", role);
        put(u, "nickname", nickname == null || nickname.isEmpty() ? "用户" + phone.substring(phone.length() - 4) : nickname);
        put(u, "balance", 0); put(u, "total_consumed", 0);
        put(u, "store", new JSONObject());
        users.add(u);
        return u;
    }

    private void makeAgent(JSONObject u, int level, int commissionRate, int subRate, int parentId) {
        put(u, "level", level); put(u, "status", "active"); put(u, "commission_rate", commissionRate);
        put(u, "sub_rate", subRate); put(u, "commission_balance", 0); put(u, "parent_id", parentId);
        put(u, "qr_token", Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()));
    }

    public JSONObject byId(int id) {
        for (JSONObject u : users) if (u.optInt("id") == id) return u;
        throw new Fail(404, "账号不存在");
    }

    public JSONObject byPhone(String phone, String role) {
        for (JSONObject u : users) if (u.optString("phone").equals(phone) && u.optString("role").equals(role)) return u;
        return null;
    }

    private static JSONObject publicUser(JSONObject u) {
        JSONObject o = new JSONObject();
        for (String k : new String[]{"id", "phone", "role", "nickname", "balance"}) put(o, k, u.opt(k));
        return o;
    }

    private JSONObject session(JSONObject u) {
        JSONObject o = new JSONObject();
        put(o, "token", newToken(u)); put(o, "user", publicUser(u));
        return o;
    }

    private String newToken(JSONObject u) {
        String t = UUID.randomUUID().toString();
        tokens.put(t, u.optInt("id"));
        return t;
    }

    private List<JSONObject> login(String phone, String password) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject u : users) if (u.optString("phone").equals(phone) && u.optString("password").equals(password)) out.add(u);
        if (out.isEmpty()) throw new Fail(401, "手机号或密码错误");
        return out;
    }

    private Object loginAll(Req q) {
        JSONArray accounts = new JSONArray();
        for (JSONObject u : login(q.body.optString("phone"), q.body.optString("password"))) {
            JSONObject a = publicUser(u);
            put(a, "token", newToken(u));
            accounts.put(a);
        }
        return obj("accounts", accounts);
    }

    private Object adminLogin(Req q) {
        String name = q.body.optString("user");
        for (JSONObject u : users) {
            if ("admin".equals(u.optString("role")) && (name.equals(u.optString("username")) || name.equals(u.optString("phone")))
                    && u.optString("password").equals(q.body.optString("password"))) return session(u);
        }
        throw new Fail(401, "管理员账号或密码错误");
    }

    private static void checkAccount(String phone, String password) {
        if (!phone.matches("^1\\d{10}$")) throw new Fail(400, "请输入有效的 11 位手机号");
        if (password.length() < 6) throw new Fail(400, "密码至少 6 位");
    }

    private Object register(Req q) {
        String phone = q.body.optString("phone"), password = q.body.optString("password"), ref = q.body.optString("ref");
        checkAccount(phone, password);
        if (byPhone(phone, "user") != null) throw new Fail(409, "该手机号已注册");
        JSONObject agent = null;
        if (!ref.isEmpty()) {
            for (JSONObject u : users) if (ref.equals(u.optString("qr_token")) && "active".equals(u.optString("status"))) agent = u;
            if (agent == null) throw new Fail(400, "邀请码无效");
        }
        JSONObject u = newUser(phone, password, "user", q.body.optString("nickname"));
        if (agent != null) put(u, "agent_id", agent.optInt("id"));
        return session(u);
    }

    private Object me(Req q) {
        JSONObject u = q.user();
        JSONObject o = obj("user", publicUser(u));
        put(o, "store", u.optJSONObject("store"));
        return o;
    }

    private Object putStore(Req q) {
        JSONObject store = q.user().optJSONObject("store");
        for (String k : new String[]{"name", "category", "city", "district", "address"}) if (q.body.has(k)) put(store, k, q.body.optString(k));
        return obj("ok", true);
    }

    private Object location(Req q) {
        JSONObject u = q.user();
        put(u, "lat", q.body.optDouble("lat")); put(u, "lng", q.body.optDouble("lng"));
        return obj("ok", true);
    }

    // ── devices ──
    private JSONObject device(String id) {
        if (id.isEmpty()) throw new Fail(400, "缺少 device_id");
        return devices.computeIfAbsent(id, k -> obj("balance", 0));
    }

    private Object deviceSync(Req q) {
        JSONObject d = device(q.body.optString("device_id"));
        for (String k : new String[]{"model", "brand", "os", "sdk", "screen"}) put(d, k, q.body.opt(k));
        JSONObject o = obj("balance", d.optInt("balance"));
        JSONObject m = q.body.has("phone") ? byPhone(q.body.optString("phone"), "user") : null;
        put(o, "agentQuotaExhausted", m != null && m.has("agent_id") && quotaUsed(m) >= agentDailyQuota);
        return o;
    }

    private int quotaUsed(JSONObject m) {
        return now().substring(0, 10).equals(m.optString("quota_day")) ? m.optInt("quota_used") : 0;
    }

    /** Charges a feature's price to the phone's account (else the device), keeps the agent quota and pays commission. */
    private Object consume(Req q) {
        String feature = q.body.optString("feature"), phone = q.body.optString("phone");
        JSONObject payer = byPhone(phone, "user");
        if (payer == null) for (JSONObject u : users) if (u.optString("phone").equals(phone)) payer = u;
        if (payer == null) payer = device(q.body.optString("device_id"));
        int cost = PRICES.getOrDefault(feature, 0);
        boolean ai = cost > 0 || "Lyke Chat".equals(feature);
        boolean limited = payer.has("agent_id");
        if (limited && ai && quotaUsed(payer) >= agentDailyQuota) {
            JSONObject b = obj("code", "AGENT_QUOTA_EXHAUSTED");
            put(b, "error", "今日AI使用额度已用完");
            throw new Fail(403, b);
        }
        if (payer.optInt("balance") < cost) {
            JSONObject b = obj("balance", payer.optInt("balance"));
            put(b, "error", "积分不足");
            throw new Fail(402, b);
        }
        put(payer, "balance", payer.optInt("balance") - cost);
        put(payer, "total_consumed", payer.optInt("total_consumed") + cost);
        if (ai && limited) { put(payer, "quota_used", quotaUsed(payer) + 1); put(payer, "quota_day", now().substring(0, 10)); }
        JSONObject use = obj("feature", feature);
        put(use, "cost", cost); put(use, "phone", phone); put(use, "created_at", now());
        usage.add(use);
        if (limited && cost > 0) payCommission(payer, byId(payer.optInt("agent_id")), feature, cost);
        JSONObject o = obj("balance", payer.optInt("balance"));
        put(o, "agentQuotaLimited", limited);
        put(o, "agentQuota", limited ? Math.max(0, agentDailyQuota - quotaUsed(payer)) : 0);
        return o;
    }

    /** A level-1 agent earns its commission rate of the cost; under a level-2 agent that pool is split by sub_rate. */
    private void payCommission(JSONObject merchant, JSONObject agent, String feature, int cost) {
        JSONObject top = agent.optInt("level") == 1 ? agent : byId(agent.optInt("parent_id"));
        int pool = Math.round(cost * top.optInt("commission_rate") / 100f);
        int share = agent == top ? 0 : Math.round(pool * agent.optInt("sub_rate") / 100f);
        if (agent != top) credit(agent, 2, share, merchant, feature, cost);
        credit(top, 1, pool - share, merchant, feature, cost);
    }

    private void credit(JSONObject agent, int level, int amount, JSONObject merchant, String feature, int cost) {
        if (amount <= 0) return;
        put(agent, "commission_balance", agent.optInt("commission_balance") + amount);
        JSONObject c = obj("agent_id", agent.optInt("id"));
        put(c, "nickname", merchant.optString("nickname")); put(c, "phone", merchant.optString("phone"));
        put(c, "level", level); put(c, "amount", amount); put(c, "feature", feature); put(c, "cost", cost);
        put(c, "created_at", now());
        commissions.add(c);
    }

    // ── recharge ──
    private Object redeem(JSONObject account, String code) {
        JSONObject key = cardKeys.get(code.replaceAll("[^0-9]", ""));
        if (key == null) throw new Fail(404, "卡密无效");
        if (key.optBoolean("used")) throw new Fail(409, "该卡密已被使用");
        put(key, "used", true);
        put(account, "balance", account.optInt("balance") + key.optInt("points"));
        return obj("balance", account.optInt("balance"));
    }

    private Object config(Req q) {
        JSONArray packages = new JSONArray();
        for (int[] p : PACKAGES) {
            JSONObject o = obj("money", p[0]);
            put(o, "points", p[1]); put(o, "label", p[0] + "元");
            packages.put(o);
        }
        JSONObject o = obj("payChannels", obj("gateway", gatewayOn));
        put(o, "payPackages", packages); put(o, "pointsPerYuan", 100);
        return o;
    }

    private JSONObject newOrder(String type, int money, int points) {
        JSONObject o = obj("outTradeNo", "LK" + System.currentTimeMillis() + random.nextInt(1000));
        put(o, "type", type); put(o, "money", money); put(o, "points", points); put(o, "status", "unpaid");
        orders.put(o.optString("outTradeNo"), o);
        return o;
    }

    private JSONObject order(String no) {
        JSONObject o = orders.get(no);
        if (o == null) throw new Fail(404, "订单不存在");
        return o;
    }

    private static JSONObject orderStatus(JSONObject order) {
        JSONObject o = obj("status", order.optString("status"));
        put(o, "points", order.optInt("points"));
        return o;
    }

    private Object gatewayCreate(Req q) {
        JSONObject u = q.user();
        if (!gatewayOn) return failOk("支付通道暂未开放");
        for (int[] p : PACKAGES) if (p[0] == q.body.optInt("money")) {
            JSONObject order = newOrder(q.body.optString("type"), p[0], p[1]);
            put(order, "user_id", u.optInt("id"));
            JSONObject o = obj("ok", true);
            put(o, "outTradeNo", order.optString("outTradeNo"));
            put(o, "payUrl", q.base + "/pay/checkout/" + order.optString("outTradeNo"));
            return o;
        }
        return failOk("充值档位不存在");
    }

    private static JSONObject failOk(String error) {
        JSONObject o = obj("ok", false);
        put(o, "error", error);
        return o;
    }

    /** A paid gateway order credits its account once, when its status is first read as paid. */
    private Object gatewayOrder(Req q) {
        JSONObject order = order(q.path.group(1)), u = q.user();
        if (order.optInt("user_id") != u.optInt("id")) throw new Fail(404, "订单不存在");
        if ("paid".equals(order.optString("status")) && !order.optBoolean("credited")) {
            put(order, "credited", true);
            put(u, "balance", u.optInt("balance") + order.optInt("points"));
        }
        return orderStatus(order);
    }

    private Object checkout(Req q) {
        JSONObject o = order(q.path.group(1));
        return "<html><head><meta charset='utf-8'><title>收银台</title></head><body style='font-family:sans-serif;text-align:center'>"
                + "<h2>收银台（支付服务替身）</h2><p>订单 " + o.optString("outTradeNo") + "</p><p>金额 " + o.optInt("money") + " 元 · "
                + o.optInt("points") + " 积分 · " + ("wxpay".equals(o.optString("type")) ? "微信" : "支付宝") + "</p>"
                + "<p>状态：" + ("paid".equals(o.optString("status")) ? "已支付" : "未支付") + "</p>"
                + "<p>这是支付服务的替身，不会完成真实支付。</p></body></html>";
    }

    /** WeChat / Alipay orders: billing can't be had, so they stay unpaid. */
    private Object payCreate(Req q) {
        int money = q.body.optInt("money");
        if (money < 10 || money > 1000) throw new Fail(400, "单笔充值 10 ~ 1000 元");
        JSONObject order = newOrder(q.path.group(1), money, money * 100);
        JSONObject o = obj("ok", true);
        put(o, "outTradeNo", order.optString("outTradeNo"));
        return o;
    }

    // ── agent back office ──
    private List<JSONObject> where(String key, int value) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject u : users) if (u.has(key) && u.optInt(key) == value) out.add(u);
        return out;
    }

    private Object dashboard(Req q) {
        JSONObject a = q.agent();
        JSONObject agent = new JSONObject();
        for (String k : new String[]{"level", "status", "commission_rate", "sub_rate", "commission_balance"}) put(agent, k, a.opt(k));
        int total = 0;
        for (JSONObject c : commissions) if (c.optInt("agent_id") == a.optInt("id")) total += c.optInt("amount");
        JSONObject stats = obj("merchantCount", where("agent_id", a.optInt("id")).size());
        put(stats, "totalCommission", total);
        put(stats, "subAgentCount", where("parent_id", a.optInt("id")).size());
        JSONObject o = obj("agent", agent);
        put(o, "stats", stats);
        return o;
    }

    private Object qrcode(Req q) throws Exception {
        JSONObject a = q.agent();
        String url = q.base + "/register?ref=" + a.optString("qr_token");
        BitMatrix m = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 0, 0);
        StringBuilder svg = new StringBuilder("<svg xmlns='http://www.w3.org/2000/svg' width='240' height='240' viewBox='0 0 "
                + m.getWidth() + " " + m.getHeight() + "' shape-rendering='crispEdges'><rect width='100%' height='100%' fill='#fff'/>");
        for (int y = 0; y < m.getHeight(); y++)
            for (int x = 0; x < m.getWidth(); x++)
                if (m.get(x, y)) svg.append("<rect x='").append(x).append("' y='").append(y).append("' width='1' height='1'/>");
        JSONObject o = obj("qr_svg", svg.append("</svg>").toString());
        put(o, "register_url", url); put(o, "qr_token", a.optString("qr_token"));
        return o;
    }

    private Object subAgents(Req q) {
        JSONArray list = new JSONArray();
        for (JSONObject s : where("parent_id", q.agent().optInt("id"))) {
            JSONObject o = new JSONObject();
            for (String k : new String[]{"id", "nickname", "phone", "status", "sub_rate", "commission_balance"}) put(o, k, s.opt(k));
            put(o, "merchant_count", where("agent_id", s.optInt("id")).size());
            list.put(o);
        }
        return obj("subAgents", list);
    }

    private static int rate(JSONObject body) {
        int r = body.optInt("sub_rate", -1);
        if (r < 0 || r > 100) throw new Fail(400, "比例需 0-100");
        return r;
    }

    private Object createSubAgent(Req q) {
        JSONObject a = q.agent();
        if (a.optInt("level") != 1) throw new Fail(403, "仅一级代理商可创建下级");
        String phone = q.body.optString("phone"), password = q.body.optString("password");
        checkAccount(phone, password);
        int subRate = rate(q.body);
        if (byPhone(phone, "agent") != null) throw new Fail(409, "该手机号已是代理商");
        JSONObject s = newUser(phone, password, "agent", q.body.optString("nickname"));
        makeAgent(s, 2, a.optInt("commission_rate"), subRate, a.optInt("id"));
        JSONObject o = obj("ok", true);
        put(o, "id", s.optInt("id")); put(o, "qr_token", s.optString("qr_token"));
        return o;
    }

    private Object updateSubAgent(Req q) {
        JSONObject s = byId(Integer.parseInt(q.path.group(1)));
        if (s.optInt("parent_id") != q.agent().optInt("id")) throw new Fail(404, "下级代理商不存在");
        if (q.body.has("status")) {
            String st = q.body.optString("status");
            if (!"active".equals(st) && !"disabled".equals(st)) throw new Fail(400, "状态无效");
            put(s, "status", st);
        }
        if (q.body.has("sub_rate")) put(s, "sub_rate", rate(q.body));
        return obj("ok", true);
    }

    private Object merchants(Req q) {
        JSONArray list = new JSONArray();
        for (JSONObject m : where("agent_id", q.agent().optInt("id"))) {
            JSONObject o = new JSONObject(), store = m.optJSONObject("store");
            for (String k : new String[]{"nickname", "phone", "balance", "total_consumed"}) put(o, k, m.opt(k));
            for (String k : new String[]{"category", "city", "district"}) put(o, k, store.optString(k));
            list.put(o);
        }
        return obj("merchants", list);
    }

    private Object agentCommissions(Req q) {
        int id = q.agent().optInt("id");
        JSONArray list = new JSONArray();
        for (int i = commissions.size() - 1; i >= 0; i--) if (commissions.get(i).optInt("agent_id") == id) list.put(commissions.get(i));
        return obj("commissions", list);
    }

    // ── AI (no language model: answers from the request it got) ──
    private Object chat(Req q) {
        String msg = q.body.optString("message").trim();
        if (msg.isEmpty()) throw new Fail(400, "消息不能为空");
        return obj("reply", "【AI 替身】收到你的 " + msg.codePointCount(0, msg.length()) + " 字内容：「" + msg + "」。"
                + "建议围绕其中的要点写清门店特色、适合人群和到店理由。");
    }

    // ── generation tasks and reward tasks ──
    private Object taskStatus(String kind, Req q) {
        JSONObject t = tasks.get(q.path.group(1));
        if (t == null || !kind.equals(t.optString("kind"))) throw new Fail(404, "任务不存在");
        JSONObject o = obj("status", t.optString("status"));
        put(o, "resultUrl", t.optString("resultUrl"));
        return o;
    }

    /** Pays a reward task once per account. */
    private Object claim(Req q) {
        JSONObject u = q.user(), task = rewardTasks.get(Integer.parseInt(q.path.group(1)));
        if (task == null) throw new Fail(404, "任务不存在");
        JSONArray claimed = u.optJSONArray("claimed_tasks");
        if (claimed == null) put(u, "claimed_tasks", claimed = new JSONArray());
        if (claimed.toString().contains("\"" + q.path.group(1) + "\"")) throw new Fail(409, "该任务已领取");
        claimed.put(q.path.group(1));
        put(u, "balance", u.optInt("balance") + task.optInt("reward"));
        JSONObject o = obj("ok", true);
        put(o, "reward", task.optInt("reward")); put(o, "balance", u.optInt("balance"));
        return o;
    }

    // ── card keys ──
    public String issueCardKey(int points) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 16; i++) code.append(random.nextInt(10));
        JSONObject key = obj("points", points);
        put(key, "used", false);
        cardKeys.put(code.toString(), key);
        return code.toString();
    }

    // ── HTTP ──
    public BackendStub start(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    private synchronized void serve(HttpExchange ex) throws java.io.IOException {
        int code = 200; String type = "application/json; charset=utf-8"; String out;
        try {
            Object r = dispatch(ex);
            if (r instanceof String) { out = (String) r; type = "text/html; charset=utf-8"; }
            else out = r.toString();
        } catch (Fail f) {
            code = f.code; out = f.body.toString();
        } catch (Exception e) {
            code = 500; out = obj("error", "服务器错误：" + e).toString();
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    private Object dispatch(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        for (Route r : routes) {
            Matcher m = r.pattern.matcher(path);
            if (!r.method.equals(ex.getRequestMethod()) || !m.matches()) continue;
            Req q = new Req();
            q.path = m;
            q.base = "http://" + ex.getRequestHeaders().getFirst("Host");
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.startsWith("Bearer ")) q.token = auth.substring(7);
            String text = read(ex.getRequestBody());
            q.body = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
            return r.handler.handle(q);
        }
        throw new Fail(404, "接口不存在：" + path);
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        in.transferTo(bo);
        return bo.toString(StandardCharsets.UTF_8);
    }

    static JSONObject obj(String k, Object v) { JSONObject o = new JSONObject(); put(o, k, v); return o; }

    static void put(JSONObject o, String k, Object v) {
        try { o.put(k, v); } catch (Exception e) { throw new IllegalArgumentException(e); }
    }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    public static void main(String[] args) throws Exception {
        BackendStub stub = new BackendStub().start(args.length > 0 ? Integer.parseInt(args[0]) : 8787);
        System.out.println("Backend stand-in listening on " + stub.url());
        System.out.println("admin: phone 13800000000 (user admin) / password admin123");
        System.out.println("level-1 agent: phone 13900000001 / password agent123, invite token " + stub.byPhone("13900000001", "agent").optString("qr_token"));
        System.out.println("unused card keys: " + stub.seededCardKeys);
        Thread.currentThread().join();
    }
}

/*
 * Keeps the user's points balance and gates paid features, charging locally first and letting the
 * backend correct the result. The balance lives in AuthManager when AuthManager reports a login,
 * and in SecurePrefs otherwise. getBalance and setBalance pick the store, so read-modify-write
 * steps go through both. deductFeature resolves an alias, prices the feature, checks a stored
 * AI-quota flag and the balance, deducts, then calls reportUsage. That call's asynchronous reply
 * overwrites the balance and the flag, and syncDevice and rechargeCardkeyServer write the same
 * storage.
 */
package com.zallania.app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.zallania.app.net.BackendClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Points/balance manager. Balance is kept in points (100 points = 1 yuan).
 * Online features cost ONLINE_MAX_YUAN × 2 in points; all other features cost 0.
 *
 * 未登录时余额存于 SecurePrefs，已登录时由 AuthManager 保存。
 * 余额、用量与充值码通过后端 /api/device/* 与 /api/recharge/cardkey 同步。
 */
public class PointsManager {

    /**
     * Name of the SharedPreferences file opened in the constructor; the balance, login token and
     * quota flag are kept through SecurePrefs instead.
     */
    private static final String PREFS = "lyke_points";
    public static final int YUAN_TO_POINTS = 100;

    private static final String KEY_BALANCE = "balance";
    // 本地功能 0 成本
    public static final int LOCAL_COST = 0;

    // Online price per call, in yuan
    private static final Map<String, Double> ONLINE_MAX_YUAN = new HashMap<>();
    static {
        // isOnlineFeature and getCost match these keys exactly after resolveAlias, and a name
        // missing here counts as free. Example: 0.16 yuan gives round(0.16 × 2 × 100) = 32 points,
        // 7.5 gives 1500, and 0.025 gives 5.
        ONLINE_MAX_YUAN.put("海报",           0.16);
        ONLINE_MAX_YUAN.put("菜品精修",       0.16);
        ONLINE_MAX_YUAN.put("场景扩图",       0.16);
        ONLINE_MAX_YUAN.put("实景改造",       0.16);
        ONLINE_MAX_YUAN.put("数字人",         7.5);
        ONLINE_MAX_YUAN.put("多平台文案生成", 0.05);
        ONLINE_MAX_YUAN.put("探店脚本撰写",   0.05);
        ONLINE_MAX_YUAN.put("AI活动策划",     0.05);
        ONLINE_MAX_YUAN.put("达人邀约",       0.03);
        ONLINE_MAX_YUAN.put("团购优化",       0.03);
        ONLINE_MAX_YUAN.put("节日内容库",     0.025);
        ONLINE_MAX_YUAN.put("打卡裂变",       0.03);
        ONLINE_MAX_YUAN.put("标题标签推荐",   0.02);
        ONLINE_MAX_YUAN.put("翻译",           0.02);
        ONLINE_MAX_YUAN.put("月度总结",       0.05);
        ONLINE_MAX_YUAN.put("同城热点",       0.02);
        ONLINE_MAX_YUAN.put("同行对标",       0.03);
        ONLINE_MAX_YUAN.put("评价管理",       0.02);
        ONLINE_MAX_YUAN.put("AI剪辑",         1.00);
        ONLINE_MAX_YUAN.put("短视频AI制作",   1.00);
    }

    /**
     * Names for which isFreeProvider uses ApiConfig's image check instead of its text check.
     */
    private static final Set<String> IMAGE_FEATURES = new HashSet<>();
    static {
        IMAGE_FEATURES.add("海报"); IMAGE_FEATURES.add("菜品精修");
        IMAGE_FEATURES.add("场景扩图"); IMAGE_FEATURES.add("实景改造");
        IMAGE_FEATURES.add("数字人"); IMAGE_FEATURES.add("AI剪辑");
    }

    private static final String KEY_LOGIN = "login_token";
    /**
     * Stored as an int: 1 means the backend reported the AI quota as used up, 0 means it did not.
     * deductFeature refuses paid calls while it is 1, and syncDevice and reportUsage rewrite it.
     */
    private static final String KEY_AGENT_QUOTA_EXHAUSTED = "agent_quota_exhausted";

    /** AI 额度用完时的统一提示 */
    public static final String AGENT_QUOTA_MESSAGE = "今日AI使用额度已用完，如有疑问请联系您的业务经理。";

    private final Context ctx;
    private final SharedPreferences sp;
    private final ApiConfig apiConfig;
    private final AuthManager auth;

    public PointsManager(Context ctx) {
        this.ctx = ctx;
        this.sp = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.apiConfig = new ApiConfig(ctx);
        this.auth = new AuthManager(ctx);
    }

    /**
     * The store read depends on AuthManager's login state at call time, so a value saved while
     * logged out is not the one returned after login. A missing local value reads as 0.
     */
    public int getBalance() {
        if (auth.isLoggedIn()) return auth.getBalance();  // 登录用户：服务器为准
        return SecurePrefs.getInt(ctx, KEY_BALANCE, 0);   // 未登录：本地兜底
    }

    /**
     * Negative points subtract, and the result is clamped at 0. Adding -50 to a balance of 30
     * stores and returns 0, not -20.
     */
    public int addPoints(int points) {
        int cur = getBalance() + points;
        if (cur < 0) cur = 0;
        setBalance(cur);
        return cur;
    }

    /**
     * Writes to the same store getBalance reads. No clamping happens here; only addPoints floors
     * the value at 0.
     */
    public void setBalance(int points) {
        if (auth.isLoggedIn()) { auth.setBalance(points); return; }  // 登录：写入 AuthManager
        SecurePrefs.putInt(ctx, KEY_BALANCE, points);
    }

    /**
     * Deduct a fixed cost from balance. Returns true if charged, false if insufficient balance.
     * NOTE: prefer deductFeature() for per-feature pricing.
     */
    public boolean deduct(int points) {
        // A zero or negative cost succeeds without touching the balance or reporting usage.
        // Otherwise usage is reported with a null feature, which getCost prices at 0, so a later
        // quota refusal refunds nothing.
        if (points <= 0) return true;
        int cur = getBalance();
        if (cur < points) return false;
        setBalance(cur - points);
        reportUsage(null, false);  // 通用扣费，无特定 feature
        return true;
    }

    /**
     * Look up cost by feature, deduct if sufficient.
     * Local features cost 0 (always proceed). Online features check balance against cost.
     * Returns true if allowed to proceed (charged or free), false otherwise.
     */
    public boolean deductFeature(String feature, boolean defaultOnline) {
        // The login gate comes before pricing, so a logged-out user is refused every feature
        // except the chat name, even a free one.
        if (feature == null) return false;
        // 未登录时只放行 Lyke Chat
        if (!auth.isLoggedIn() && !"Lyke Chat".equals(feature)) return false;
        // The alias is resolved only for this test; getCost resolves it again on its own. A name
        // that is not a priced key after mapping counts as local.
        boolean online = isOnlineFeature(resolveAlias(feature));
        // The chat name has no price but skips this free branch. It still passes the quota check
        // below, at a cost of 0 points.
        if (!online && !"Lyke Chat".equals(feature)) {
            // 本地/免费功能：不扣费，仍上报用量
            reportUsage(feature, defaultOnline);
            return true;
        }
        // ONLINE → 价格×2（100点/元）
        int cost = getCost(feature);
        // AI 额度用完 → 拦截并提示，不扣费
        if (SecurePrefs.getInt(ctx, KEY_AGENT_QUOTA_EXHAUSTED, 0) == 1) {
            // The quota flag is checked before the balance, so an exhausted quota shows the
            // message and refuses even an affordable or zero-cost call, without charging.
            Toast.makeText(ctx, AGENT_QUOTA_MESSAGE, Toast.LENGTH_LONG).show();
            return false;
        }
        int cur = getBalance();
        if (cur < cost) return false;
        // The deduction happens locally before the server hears of it. reportUsage's reply then
        // overwrites the balance, and a 403 quota reply refunds this same cost through addPoints.
        setBalance(cur - cost);
        reportUsage(feature, defaultOnline);
        return true;
    }

    /** 本地功能成本为 0，永远 return true。 */
    public boolean deductLocal(boolean defaultOnline) {
        return true;
    }

    /** true = feature has an online price in ONLINE_MAX_YUAN. */
    public boolean isOnlineFeature(String feature) {
        return ONLINE_MAX_YUAN.containsKey(feature);
    }

    /** Image features follow ApiConfig.isZhipuImage(), text features ApiConfig.isZhipuText(). */
    private boolean isFreeProvider(String feature) {
        if (IMAGE_FEATURES.contains(feature)) {
            return apiConfig.isZhipuImage();
        }
        return apiConfig.isZhipuText();
    }

    /** Pricing in points: ONLINE → ONLINE_MAX_YUAN × 2 × YUAN_TO_POINTS; otherwise 0. */
    public int getCost(String feature) {
        // Aliases resolve first, so '剪辑' is priced as 'AI剪辑': round(1.00 × 2 × 100) = 200 points.
        // Unknown and null names cost LOCAL_COST, which is 0.
        String f = resolveAlias(feature);
        if (!isOnlineFeature(f)) return LOCAL_COST;
        // Math.round absorbs floating-point error: 0.025 × 2 × 100 may not be exactly 5, but it
        // rounds to 5.
        return (int) Math.round(ONLINE_MAX_YUAN.get(f) * 2 * YUAN_TO_POINTS);
    }

    /** Same as getCost(feature); the online flag is not used. */
    public int getCostExplicit(String feature, boolean online) {
        return getCost(feature);
    }

    // Maps short feature names to ONLINE_MAX_YUAN keys.
    private String resolveAlias(String feature) {
        // Unlisted names pass through unchanged, and null becomes the empty string, which matches
        // no priced key.
        if (feature == null) return "";
        switch (feature) {
            case "文案":     return "多平台文案生成";
            case "脚本":     return "探店脚本撰写";
            case "活动":     return "AI活动策划";
            case "检测":     return "违规词检测";
            case "数据":
            case "数据复盘": return "数据复盘";
            case "裂变":     return "打卡裂变";
            case "剪辑":     return "AI剪辑";
            case "团购优化": return "团购优化";
            default:         return feature;
        }
    }

    /** 在线价(元)；无定价 → 0。 */
    public double getMaxYuan(String feature) {
        // Looks the name up as given, without resolveAlias, so '文案' returns 0.0 while '多平台文案生成'
        // returns 0.05.
        Double y = ONLINE_MAX_YUAN.get(feature);
        return y == null ? 0.0 : y;
    }

    /** Can the user afford this feature right now? */
    public boolean canAfford(String feature) {
        // Compares only price against balance, leaving out the login gate and quota flag that
        // deductFeature applies. Example: a balance of 30 cannot afford '海报' at 32 points.
        int cost = getCost(feature);
        return getBalance() >= cost;
    }

    /**
     * Voucher redemption is not supported here; always returns -1.
     * Card keys go through rechargeCardkeyServer().
     */
    public int redeemVoucher(String code) {
        if (code == null) return -1;
        String trimmed = code.trim().replaceAll("[\\s-]", "");
        if (trimmed.isEmpty()) return -1;
        return -1;
    }

    // ---------- 账户同步 / 充值 / 用量上报 ----------

    /** 本机是否有已登录凭证（login_token）。 */
    public boolean isLoggedIn() {
        // Checks only for a login_token entry in SecurePrefs. The balance and charging code in
        // this class asks AuthManager.isLoggedIn instead.
        return SecurePrefs.contains(ctx, KEY_LOGIN);
    }

    /** 写入登录凭证。 */
    public void setLoginToken(String token) {
        SecurePrefs.putString(ctx, KEY_LOGIN, token);
    }

    /** 同步结果：成功与否 + 余额 + 错误信息。 */
    public interface SyncCallback {
        void onResult(boolean ok, int balance, String error);
    }

    /**
     * 异步 POST /api/device/sync：未登录时用云端余额覆盖本地，并记录 AI 额度是否用完。
     * 失败时保持本地余额。
     */
    public void syncDevice() {
        syncDevice(null);
    }

    /**
     * The request is built synchronously and posted asynchronously. Any exception while building
     * it, such as a JSON error, reports failure to the callback at once with the local balance.
     */
    public void syncDevice(final SyncCallback callback) {
        try {
            final String deviceId = DeviceFingerprint.getDeviceId(ctx);
            // An empty token is passed, so the body's device_id identifies the caller, plus the
            // phone number when logged in.
            BackendClient client = new BackendClient(new ApiConfig(ctx).getBackendUrl(), "");
            JSONObject body = new JSONObject();
            body.put("device_id", deviceId);
            // 设备硬件信息
            body.put("model", DeviceFingerprint.getModel());
            body.put("brand", DeviceFingerprint.getBrand());
            body.put("os", DeviceFingerprint.getOs());
            body.put("sdk", DeviceFingerprint.getSdk());
            body.put("screen", DeviceFingerprint.getScreen(ctx));
            // 已登录时带上手机号
            try {
                if (auth.isLoggedIn()) {
                    String phone = auth.getPhone();
                    if (phone != null && !phone.isEmpty()) body.put("phone", phone);
                }
            } catch (Throwable ignored) {}

            client.post("/api/device/sync", body, (code, json, error) -> {
                if (code >= 200 && code < 300 && json != null) {
                    // 未登录：以云端设备余额为准
                    if (!auth.isLoggedIn()) {
                        // A missing balance field reads as 0 and overwrites the local balance. A
                        // logged-in balance stays with AuthManager and is not touched here.
                        int cloud = json.optInt("balance", 0);
                        setBalance(cloud);
                    }
                    // 后端下发 AI 额度是否已用完
                    boolean exhausted = json.optBoolean("agentQuotaExhausted", false);
                    // A 2xx reply without agentQuotaExhausted clears the flag, since the default
                    // is false.
                    SecurePrefs.putInt(ctx, KEY_AGENT_QUOTA_EXHAUSTED, exhausted ? 1 : 0);
                    // For a logged-in user the balance passed on is whatever AuthManager already
                    // holds, not a cloud value.
                    if (callback != null) callback.onResult(true, getBalance(), null);
                } else {
                    // 失败：保持本地余额
                    if (callback != null) callback.onResult(false, getBalance(), error);
                }
            });
        } catch (Exception e) {
            if (callback != null) callback.onResult(false, getBalance(), e.getMessage());
        }
    }

    /**
     * 异步上报一次用量到 /api/device/consume，并按返回结果同步余额与 AI 额度状态。
     */
    public void reportUsage(String feature, boolean online) {
        // Every exception while building the request is swallowed and nothing is returned, so a
        // local charge stands unless a reply arrives.
        try {
            final String deviceId = DeviceFingerprint.getDeviceId(ctx);
            BackendClient client = new BackendClient(new ApiConfig(ctx).getBackendUrl(), "");
            JSONObject body = new JSONObject();
            body.put("device_id", deviceId);
            body.put("feature", feature != null ? feature : "");
            // Carries the caller's online flag as 1 or 0; deduct always sends 0.
            body.put("lab", online ? 1 : 0);
            // 已登录时带上手机号
            try {
                if (auth.isLoggedIn()) {
                    String phone = auth.getPhone();
                    if (phone != null && !phone.isEmpty()) body.put("phone", phone);
                }
            } catch (Throwable ignored) {}
            client.post("/api/device/consume", body, (code, json, error) -> {
                if (code >= 200 && code < 300 && json != null) {
                    // The server balance replaces the local one, and the current value is kept if
                    // the field is absent. A 402 reply below without a balance field sets the
                    // local balance to 0.
                    setBalance(json.optInt("balance", getBalance()));
                    // agentQuota 为剩余额度
                    if (json.optBoolean("agentQuotaLimited", false)) {
                        // A missing agentQuota defaults to 1, which clears the flag, while 0 or
                        // below sets it. A reply that does not mark the quota as limited clears
                        // it.
                        int rem = json.optInt("agentQuota", 1);
                        SecurePrefs.putInt(ctx, KEY_AGENT_QUOTA_EXHAUSTED, rem > 0 ? 0 : 1);
                    } else {
                        SecurePrefs.putInt(ctx, KEY_AGENT_QUOTA_EXHAUSTED, 0);
                    }
                } else if (code == 402 && json != null) {
                    // 402 余额不足：按返回余额修正本地
                    setBalance(json.optInt("balance", 0));
                } else if (code == 403 && json != null && "AGENT_QUOTA_EXHAUSTED".equals(json.optString("code", ""))) {
                    // AI 额度用完：标记并提示，退还已扣积分
                    SecurePrefs.putInt(ctx, KEY_AGENT_QUOTA_EXHAUSTED, 1);
                    // The refund uses the price of the reported feature, so a 403 for '海报' adds
                    // back 32 points. Free or null features cost 0 and get nothing back.
                    int cost = getCost(feature);
                    if (cost > 0) addPoints(cost);
                    Toast.makeText(ctx, AGENT_QUOTA_MESSAGE, Toast.LENGTH_LONG).show();
                }
                // 其他情况：不处理
            });
        } catch (Exception ignored) { }
    }

    /**
     * 充值码兑换：
     * - 已登录 → POST /api/recharge/cardkey（带登录 token）
     * - 未登录 → POST /api/device/recharge/cardkey（带 device_id）
     * 成功用返回余额覆盖本地；失败通过 callback 返回 error。
     */
    public void rechargeCardkeyServer(String code, final SyncCallback callback) {
        // The code is only trimmed, and a null code is still posted as the empty string.
        try {
            final String deviceId = DeviceFingerprint.getDeviceId(ctx);
            // Login state is read once, so the token, endpoint and body all follow the same
            // decision.
            final boolean loggedIn = auth.isLoggedIn();
            final String jwt = loggedIn ? auth.getToken() : "";
            BackendClient client = new BackendClient(new ApiConfig(ctx).getBackendUrl(), jwt);
            JSONObject body = new JSONObject();
            if (loggedIn) {
                body.put("code", code != null ? code.trim() : "");
                // Sends only the code and relies on the token. On success the balance from the
                // reply, 0 if absent, is written locally and passed to the callback.
                client.post("/api/recharge/cardkey", body, (rc, json, error) -> {
                    if (rc >= 200 && rc < 300 && json != null) {
                        int balance = json.optInt("balance", 0);
                        setBalance(balance);
                        if (callback != null) callback.onResult(true, balance, null);
                    } else {
                        if (callback != null) callback.onResult(false, getBalance(), error);
                    }
                });
            } else {
                // Without a login the device fingerprint identifies the account and no token is
                // sent. On failure the callback gets the unchanged local balance and the error
                // text.
                body.put("device_id", deviceId);
                body.put("code", code != null ? code.trim() : "");
                client.post("/api/device/recharge/cardkey", body, (rc, json, error) -> {
                    if (rc >= 200 && rc < 300 && json != null) {
                        int balance = json.optInt("balance", 0);
                        setBalance(balance);
                        if (callback != null) callback.onResult(true, balance, null);
                    } else {
                        if (callback != null) callback.onResult(false, getBalance(), error);
                    }
                });
            }
        } catch (Exception e) {
            if (callback != null) callback.onResult(false, getBalance(), e.getMessage());
        }
    }
}

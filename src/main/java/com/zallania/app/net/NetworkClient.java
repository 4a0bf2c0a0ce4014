/*
 * Wraps a BackendClient for recharge orders, one-shot status reads of generation tasks and a
 * static location report. A recharge posts to the channel's create endpoint, then reads the
 * order's status on a main-looper Handler until it is paid or the reads run out, and reports
 * through a PayCallback. The client starts with an empty token, so setAuthToken must come before
 * calls that need a login.
 */
package com.zallania.app.net;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.zallania.app.data.ApiConfig;
import com.zallania.app.data.AuthManager;

import org.json.JSONObject;

/** Higher-level server calls on top of BackendClient. */
public class NetworkClient {

    /** A WeChat / Alipay recharge's outcome. */
    public interface PayCallback {
        void onPaid(int points);
        void onError(String msg);
    }

    /** One reading of a generation task: status "completed", "failed" or still running, and its result URL. */
    public interface StatusOnceCallback {
        void onResult(String status, String result);
        void onError(String msg);
    }

    /** After the order is created its status is read this many times, this far apart. */
    private static final int PAY_POLLS = 3;
    /**
     * With PAY_POLLS at 3, the first read starts about 2 s after the order reply and each later
     * one 2 s after the previous reply, so a payment has roughly 6 s plus request time to show as
     * paid.
     */
    private static final long PAY_POLL_MS = 2000;

    private final BackendClient bc;
    private final Handler main = new Handler(Looper.getMainLooper());

    public NetworkClient(ApiConfig cfg) {
        bc = new BackendClient(cfg.getBackendUrl(), "");
    }

    public void setAuthToken(String token) { bc.setToken(token); }

    public void createWxOrder(int yuan, PayCallback cb) { createPayOrder("wechat", yuan, cb); }

    public void createAliOrder(int yuan, PayCallback cb) { createPayOrder("alipay", yuan, cb); }

    /** Creates the order on the server, then reads its status until it is paid or the polls run out. */
    private void createPayOrder(String channel, int yuan, PayCallback cb) {
        try {
            JSONObject body = new JSONObject();
            body.put("money", yuan);
            bc.post("/api/pay/" + channel + "/create", body, (code, j, err) -> {
                // Only an HTTP 200 whose JSON has ok set starts polling, and the order is then
                // tracked by its outTradeNo.
                if (code == 200 && j != null && j.optBoolean("ok")) pollPayOrder(j.optString("outTradeNo"), PAY_POLLS, cb);
                else cb.onError(err != null ? err : "下单失败");
            });
        } catch (Exception e) { cb.onError(e.getMessage()); }
    }

    public void queryVideoStatusOnce(String taskId, String model, StatusOnceCallback cb) {
        // Uri.encode escapes the task id and model, so characters such as / or & cannot change the
        // path or add query parameters.
        bc.get("/api/ai/video/status/" + Uri.encode(taskId) + "?model=" + Uri.encode(model), (code, j, err) -> statusOnce(code, j, err, cb));
    }

    public void queryDigitalHumanStatusOnce(String taskId, StatusOnceCallback cb) {
        bc.get("/api/ai/digital-human/status/" + Uri.encode(taskId), (code, j, err) -> statusOnce(code, j, err, cb));
    }

    private static void statusOnce(int code, JSONObject j, String err, StatusOnceCallback cb) {
        if (code == 200 && j != null) cb.onResult(j.optString("status"), j.optString("resultUrl"));
        else cb.onError(err != null ? err : "查询失败");
    }

    private void pollPayOrder(String outTradeNo, int left, PayCallback cb) {
        // The delay is posted on the main-thread Handler, so each request is started from the main
        // thread whichever thread delivered the previous reply.
        main.postDelayed(() -> bc.get("/api/pay/order/" + outTradeNo, (code, j, err) -> {
            // Example: called with left 3, an unpaid answer recurses with 2, then 1; at 1 the next
            // unpaid answer ends with 订单未支付 on HTTP 200, otherwise with the client's error.
            if (code == 200 && j != null && "paid".equals(j.optString("status"))) cb.onPaid(j.optInt("points"));
            else if (left > 1) pollPayOrder(outTradeNo, left - 1, cb);
            else cb.onError(code == 200 ? "订单未支付" : err);
        }), PAY_POLL_MS);
    }

    /** Posts the phone's last known location with the session's token; without permission or a fix it does nothing. */
    public static void reportPhoneLocation(Context ctx) {
        try {
            if (ctx.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ctx.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) return;
            LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
            Location loc = null;
            // getProviders(true) lists only enabled providers, and the loop keeps the fix with the
            // latest timestamp among them.
            for (String p : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(p);
                if (l != null && (loc == null || l.getTime() > loc.getTime())) loc = l;
            }
            AuthManager auth = new AuthManager(ctx);
            if (loc == null || !auth.isLoggedIn()) return;
            JSONObject body = new JSONObject();
            body.put("lat", loc.getLatitude());
            body.put("lng", loc.getLongitude());
            // A fresh BackendClient carries the stored token and the reply is ignored; any
            // exception in the method is swallowed.
            new BackendClient(new ApiConfig(ctx).getBackendUrl(), auth.getToken())
                    .post("/api/user/location", body, (code, json, err) -> { });
        } catch (Exception ignored) { }
    }
}

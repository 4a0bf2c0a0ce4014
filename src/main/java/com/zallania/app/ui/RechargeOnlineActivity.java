/*
 * Runs the online top-up flow on one screen: it fetches the server config, shows a payment-type
 * chip row and one button per package, posts an order for the tapped package, loads the returned
 * checkout URL in an embedded WebView, and polls the order until the server reports it paid. Each
 * stage clears the content container and rebuilds it, so only one stage is visible at a time. The
 * stages share state through fields: the chosen pay type, the order number and expected points
 * from order creation, and the finished flag that stops polling. onDestroy cancels pending polls
 * and frees the WebView.
 */
package com.zallania.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.app.LykeApp;
import com.zallania.app.R;
import com.zallania.app.data.ApiConfig;
import com.zallania.app.data.AuthManager;
import com.zallania.app.data.PointsManager;
import com.zallania.app.net.BackendClient;
import com.zallania.app.util.UiKit;

import org.json.JSONArray;
import org.json.JSONObject;

// 在线充值：
// 取档位 → 选聚合通道 → 创建订单 → WebView 打开支付收银台 → 轮询订单状态 → 自动到账。
public class RechargeOnlineActivity extends Activity {

    private BackendClient backendClient;
    private PointsManager points;
    /**
     * Main-looper handler that schedules every poll and the delayed close. onDestroy clears it.
     */
    private final Handler pollHandler = new Handler(Looper.getMainLooper());

    private LinearLayout content;
    private WebView webView;
    private TextView tvBalance;

    /**
     * Empty until an order succeeds. Polling is skipped while it stays empty.
     */
    private String curOutTradeNo = "";
    /**
     * Points expected for the current order. They are used when the paid response has no points
     * field.
     */
    private int curPoints = 0;
    /**
     * Starts as alipay to match the chip that buildPackages creates as active.
     */
    private String payType = "alipay";
    /**
     * Set once payment is confirmed or the screen is destroyed. A poll run that sees it set does
     * nothing.
     */
    private boolean finished = false;

    private Runnable pollTask;

    /**
     * Translucent white and blue tints for the dark-theme glass surfaces. Alpha 20 of 255 is about
     * 8% opacity.
     */
    private static final int GLASS_BG = Color.argb(20, 255, 255, 255);
    private static final int GLASS_BORDER = Color.argb(26, 255, 255, 255);
    private static final int GLASS_INPUT = Color.argb(14, 255, 255, 255);
    private static final int GLASS_ACCENT = Color.argb(26, 140, 180, 255);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        LykeApp.setupWindow(this);

        ApiConfig apiConfig = new ApiConfig(this);
        AuthManager auth = new AuthManager(this);
        // The client is built with the token read at creation, and every later request in this
        // screen reuses it.
        backendClient = new BackendClient(apiConfig.getBackendUrl(), auth.getToken());
        points = new PointsManager(this);

        ((TextView) findViewById(R.id.tv_recharge_title)).setText("💳 在线充值");
        tvBalance = findViewById(R.id.tv_recharge_balance);
        tvBalance.setText("💎 " + points.getBalance());
        findViewById(R.id.btn_back).setOnClickListener(v -> onBackPressed());

        content = findViewById(R.id.recharge_content);
        loadConfig();
    }

    // ──────────── 1. 取档位 + 通道开关 ────────────

    private void loadConfig() {
        content.removeAllViews();
        addInfo("正在加载充值档位…");
        backendClient.get("/api/config", (status, body, error) -> {
            // Any non-2xx status or missing body is treated as unreachable. UI updates go through
            // runOnUiThread so they run on the main thread whichever thread runs the callback.
            if (status < 200 || status >= 300 || body == null) {
                runOnUiThread(() -> { content.removeAllViews(); addInfo("无法连接服务器，请稍后重试"); });
                return;
            }
            JSONObject channels = body.optJSONObject("payChannels");
            // A missing payChannels object or gateway flag counts as closed.
            boolean gatewayOn = channels != null && channels.optBoolean("gateway", false);
            JSONArray packages = body.optJSONArray("payPackages");
            // Defaults to 100 points per yuan. It only matters for packages that omit points.
            int pointsPerYuan = body.optInt("pointsPerYuan", 100);

            // A closed gateway, or a missing or empty package list, shows the closed notice
            // instead of buttons.
            if (!gatewayOn || packages == null || packages.length() == 0) {
                runOnUiThread(() -> { content.removeAllViews(); addInfo("支付通道暂未开放，请联系客服或改用卡券充值"); });
                return;
            }
            runOnUiThread(() -> buildPackages(packages, pointsPerYuan));
        });
    }

    private void buildPackages(JSONArray packages, int pointsPerYuan) {
        content.removeAllViews();
        addInfo("聚合支付 · 资金由平台直接结算，支付成功后自动到账");

        // 支付类型切换
        LinearLayout typeRow = new LinearLayout(this);
        typeRow.setOrientation(LinearLayout.HORIZONTAL);
        typeRow.setPadding(0, 0, 0, dp(12));
        // Alipay starts active, matching payType's initial value. Each chip's listener sets
        // payType and swaps the two chips' styles.
        TextView btnAlipay = makeTypeChip("支付宝", true);
        TextView btnWx = makeTypeChip("微信", false);
        btnAlipay.setOnClickListener(v -> {
            payType = "alipay";
            btnAlipay.setBackground(glassChipActive());
            btnAlipay.setTextColor(UiKit.textOn(UiKit.accent(this)));
            btnWx.setBackground(glassChip());
            btnWx.setTextColor(UiKit.textPrimary(this));
        });
        btnWx.setOnClickListener(v -> {
            payType = "wxpay";
            btnWx.setBackground(glassChipActive());
            btnWx.setTextColor(UiKit.textOn(UiKit.accent(this)));
            btnAlipay.setBackground(glassChip());
            btnAlipay.setTextColor(UiKit.textPrimary(this));
        });
        typeRow.addView(btnAlipay);
        typeRow.addView(btnWx);
        content.addView(typeRow);

        for (int i = 0; i < packages.length(); i++) {
            JSONObject pkg = packages.optJSONObject(i);
            // Non-object entries are skipped rather than ending the list.
            if (pkg == null) continue;
            int money = pkg.optInt("money", 0);
            // When points is absent it is derived: money 30 at the default rate gives 30 × 100 =
            // 3000 points, and the label defaults to 30元.
            int pkgPoints = pkg.optInt("points", money * pointsPerYuan);
            String label = pkg.optString("label", money + "元");

            TextView item = new TextView(this);
            item.setText(label + "　≈ " + pkgPoints + " 积分");
            item.setTextSize(16);
            item.setTextColor(UiKit.textPrimary(this));
            item.setTypeface(Typeface.DEFAULT_BOLD);
            item.setGravity(Gravity.CENTER);
            item.setBackground(glassChip());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dp(54));
            lp.setMargins(0, 0, 0, dp(12));
            item.setLayoutParams(lp);
            // money and pkgPoints are captured per iteration, so each button orders its own
            // package. payType is read at tap time.
            item.setOnClickListener(v -> createOrder(money, pkgPoints));
            content.addView(item);
        }

        TextView hint = new TextView(this);
        hint.setText("点击档位后将在内置浏览器打开收银台，支付完成自动到账");
        hint.setTextSize(11);
        hint.setTextColor(UiKit.textMuted(this));
        hint.setGravity(Gravity.CENTER);
        hint.setPadding(0, dp(8), 0, 0);
        content.addView(hint);
    }

    // ──────────── 2. 创建订单 ────────────

    private void createOrder(int money, int pkgPoints) {
        // Stored before the request so the poll can fall back to it.
        curPoints = pkgPoints;
        content.removeAllViews();
        addInfo("正在创建订单…");
        // The try covers JSONObject.put, which can throw JSONException. Network failures arrive
        // through the callback instead.
        try {
            JSONObject body = new JSONObject();
            body.put("money", money);
            body.put("type", payType);
            backendClient.post("/api/recharge/gateway/create", body, (status, responseBody, error) -> {
                if (status >= 200 && status < 300 && responseBody != null
                        && responseBody.optBoolean("ok", false)) {
                    curOutTradeNo = responseBody.optString("outTradeNo", "");
                    String payUrl = responseBody.optString("payUrl", "");
                    runOnUiThread(() -> openCheckout(payUrl));
                    return;
                }
                // Prefers the server's error field, then the callback's error string, and shows
                // 未知错误 when both are null.
                String msg = responseBody != null
                        ? responseBody.optString("error", error) : error;
                runOnUiThread(() -> { content.removeAllViews(); addInfo("创建订单失败：" + (msg != null ? msg : "未知错误")); });
            });
        } catch (Exception e) {
            runOnUiThread(() -> { content.removeAllViews(); addInfo("创建订单异常：" + e.getMessage()); });
        }
    }

    // ──────────── 3. WebView 收银台 + 轮询 ────────────

    private void openCheckout(String payUrl) {
        content.removeAllViews();
        TextView hint = new TextView(this);
        hint.setText("请在下方完成支付，成功后自动到账");
        hint.setTextSize(13);
        hint.setTextColor(UiKit.textSecondary(this));
        hint.setPadding(0, 0, 0, dp(8));
        content.addView(hint);

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        LinearLayout.LayoutParams wlp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(420));
        webView.setLayoutParams(wlp);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Web pages stay in the WebView; a wallet app's own scheme (weixin://, alipays://)
                // is handed to that app.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        UiKit.toast(RechargeOnlineActivity.this, "未安装对应的支付应用");
                    }
                }
                // Returning true stops the WebView from handling the URL itself. http and https
                // pages are loaded explicitly above, so both branches are fully handled here.
                return true;
            }
        });
        // An empty payUrl leaves the WebView blank, but polling still starts.
        if (!payUrl.isEmpty()) webView.loadUrl(payUrl);
        content.addView(webView);

        TextView statusText = new TextView(this);
        // The fixed id lets the poll callback find this label through findViewById. The lookup
        // returns null once the content is rebuilt, which the callback checks.
        statusText.setId(101);
        statusText.setText("支付状态：等待支付…");
        statusText.setTextSize(12);
        statusText.setTextColor(UiKit.textMuted(this));
        statusText.setGravity(Gravity.CENTER);
        statusText.setPadding(0, dp(10), 0, 0);
        content.addView(statusText);

        startPolling();
    }

    private void startPolling() {
        // Inside the lambda, this refers to the anonymous Runnable, so postDelayed(this, 3000)
        // reposts the same task.
        pollTask = new Runnable() {
            @Override
            public void run() {
                // Checked on every run, so a run that was posted before payment was confirmed or
                // before onDestroy exits without sending a request.
                if (finished || curOutTradeNo.isEmpty()) return;
                backendClient.get("/api/recharge/gateway/order/" + curOutTradeNo,
                        (status, body, error) -> {
                    // Any status other than paid, and any failed request, just schedules another
                    // check. There is no retry limit, so polling continues until the order is paid
                    // or the screen is destroyed.
                    if (status >= 200 && status < 300 && body != null
                            && "paid".equals(body.optString("status"))) {
                        int paid = body.optInt("points", curPoints);
                        // Credits the points locally. The returned value is displayed as the new
                        // balance.
                        int newBalance = points.addPoints(paid);
                        runOnUiThread(() -> {
                            tvBalance.setText("💎 " + newBalance);
                            TextView st = findViewById(101);
                            if (st != null) st.setText("支付成功！到账 " + paid + " 积分");
                            toast("充值成功，到账 " + paid + " 积分");
                        });
                        finished = true;
                        pollHandler.removeCallbacks(pollTask);
                        // Timeline: the first check runs 2.5 s after checkout opens and later
                        // checks every 3 s. A paid result at the second check credits at about 5.5
                        // s and closes the screen 1.5 s later.
                        pollHandler.postDelayed(() -> finish(), 1500);
                        return;
                    }
                    pollHandler.postDelayed(this, 3000);
                });
            }
        };
        pollHandler.postDelayed(pollTask, 2500);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the checkout page's history and leaves the screen only when there is
        // none.
        if (webView != null && webView.canGoBack()) { webView.goBack(); return; }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        finished = true;
        // Passing null removes every pending poll and the delayed finish. A response already in
        // flight may still repost the task, but that run returns at once because finished is set
        // just above.
        pollHandler.removeCallbacksAndMessages(null);
        if (webView != null) { webView.destroy(); webView = null; }
        super.onDestroy();
    }

    // ──────────── 工具方法 ────────────

    private void addInfo(String message) {
        // Appends a status card. Callers clear content first when the card should replace the
        // current stage.
        TextView tv = new TextView(this);
        tv.setText(message);
        tv.setTextSize(13);
        tv.setTextColor(UiKit.textSecondary(this));
        tv.setBackground(glassBg());
        tv.setPadding(dp(18), dp(16), dp(18), dp(16));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, dp(12));
        tv.setLayoutParams(lp);
        content.addView(tv);
    }

    private TextView makeTypeChip(String text, boolean active) {
        TextView chip = new TextView(this);
        chip.setText(text);
        chip.setTextSize(14);
        chip.setGravity(Gravity.CENTER);
        chip.setPadding(dp(20), dp(10), dp(20), dp(10));
        chip.setBackground(active ? glassChipActive() : glassChip());
        chip.setTextColor(active ? UiKit.textOn(UiKit.accent(this)) : UiKit.textPrimary(this));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        lp.setMargins(dp(4), 0, dp(4), 0);
        chip.setLayoutParams(lp);
        return chip;
    }

    private Drawable glassBg() {
        // Light themes get a mostly opaque white fill with a dark border. Other themes use the
        // translucent constants.
        if (UiKit.isLight(this)) {
            return UiKit.liquidGlass(this, 0xd9ffffff, 24, 0x55000000, 1);
        }
        return UiKit.liquidGlass(this, GLASS_BG, 24, GLASS_BORDER, 1);
    }

    private Drawable glassChip() {
        if (UiKit.isLight(this)) {
            int tint = UiKit.accent(this) & 0xFFFFFF;
            return UiKit.liquidGlass(this, 0x33ffffff | tint, 20, tint | 0x66ffffff, 1);
        }
        return UiKit.liquidGlass(this, GLASS_ACCENT, 20, Color.argb(38,140,180,255), 1);
    }

    private Drawable glassChipActive() {
        // The active chip is filled with the accent colour, and its text colour comes from
        // UiKit.textOn for that fill.
        return UiKit.liquidGlass(this, UiKit.accent(this), 20, Color.argb(38,140,180,255), 1);
    }

    /**
     * Converts dp to pixels by truncating: at density 2.75, dp(54) is 148.5, which gives 148.
     */
    private int dp(int dp) { return (int)(dp * getResources().getDisplayMetrics().density); }
    private void toast(String m) { android.widget.Toast.makeText(this, m, android.widget.Toast.LENGTH_SHORT).show(); }
}

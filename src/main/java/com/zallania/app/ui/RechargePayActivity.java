/*
 * Payment top-up screen. It reads a channel extra that defaults to wechat and builds its form into
 * the layout's content container. On confirm it checks for a whole-yuan amount and asks
 * NetworkClient to create a WeChat or Alipay order for it. Quick-pick chips fill the amount field
 * and refresh a points preview at 100 points per yuan. When the order callback reports paid
 * points, they are added through PointsManager, the balance label is refreshed and the screen
 * closes; an error only shows a toast. onCreate must set channel, client and points before buildUI
 * or doRecharge can use them.
 */
package com.zallania.app.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.app.LykeApp;
import com.zallania.app.R;
import com.zallania.app.data.ApiConfig;
import com.zallania.app.data.PointsManager;
import com.zallania.app.net.NetworkClient;
import com.zallania.app.util.UiKit;

/**
 * 微信/支付宝支付充值页。
 * 跟卡券充值（RechargeVoucherActivity）分开。
 */
public class RechargePayActivity extends Activity {

    /**
     * Inclusive bounds in yuan that doRecharge enforces. They are also built into the header
     * subtitle and the input hint, so changing them updates that text too.
     */
    private static final int MIN_YUAN = 10;
    private static final int MAX_YUAN = 1000;
    /**
     * Six quick-pick amounts, which fill the 3-column grid as two rows of three.
     */
    private static final int[] FIXED = {10, 20, 50, 100, 300, 500};

    // 液态玻璃配色
    private static final int GLASS_BG       = Color.argb(20, 255, 255, 255);
    /**
     * Low-alpha dark-theme tints (alpha 26 of 255, about 10%) used as fills by glassBg and
     * glassChip. In the light theme glassBg keeps only their RGB, for the border.
     */
    private static final int GLASS_ACCENT   = Color.argb(26, 140, 180, 255);
    private static final int GLASS_WARN     = Color.argb(26, 255, 180, 100);
    private static final int GLASS_BORDER   = Color.argb(26, 255, 255, 255);
    private static final int GLASS_INPUT    = Color.argb(14, 255, 255, 255);
    private static final int TEXT_WHITE   = 0xFFFFFFFF;
    private static final int TEXT_70      = 0xB3FFFFFF;
    private static final int TEXT_45      = 0x73FFFFFF;
    private static final int ACCENT_WARN  = 0xFFFFB464;
    private static final int ACCENT       = 0xFF8CB4FF;
    /** 微信绿主色 */
    private static final int ACCENT_GREEN = 0xFF50C896;

    /**
     * Compared only against "wechat"; any other value is treated as Alipay. Set once in onCreate
     * and read by buildUI and doRecharge.
     */
    private String channel;
    private NetworkClient client;
    private PointsManager points;
    /**
     * Created in buildUI. The chips write it and doRecharge reads it, so buildUI must run before
     * either.
     */
    private EditText amountInput;
    private TextView tvBalance;

    @Override
    protected void onCreate(Bundle s) {
        super.onCreate(s);
        setContentView(R.layout.activity_recharge);
        LykeApp.setupWindow(this);

        // A missing extra falls back to WeChat, so channel is non-null from here on and the equals
        // calls on it cannot throw NullPointerException.
        channel = getIntent().getStringExtra("channel");
        if (channel == null) channel = "wechat";

        client = new NetworkClient(new ApiConfig(this));
        points = new PointsManager(this);

        ((TextView) findViewById(R.id.tv_recharge_title)).setText(
                channel.equals("wechat") ? "💚 微信充值" : "💙 支付宝充值");
        tvBalance = findViewById(R.id.tv_recharge_balance);
        tvBalance.setText("💎 " + points.getBalance());

        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        // The form is built in code into the layout's recharge_content container, and buildUI
        // clears that container first.
        buildUI((LinearLayout) findViewById(R.id.recharge_content));
    }

    private void buildUI(LinearLayout c) {
        // Clearing first means a repeat call replaces the form instead of stacking a second copy.
        c.removeAllViews();

        boolean isWx = channel.equals("wechat");

        // ── 头部卡片
        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(dp(18), dp(16), dp(18), dp(16));
        header.setBackground(glassBg(GLASS_WARN));
        header.setLayoutParams(lp());

        ImageView icon = new ImageView(this);
        icon.setImageResource(isWx ? R.drawable.ic_recharge_wechat : R.drawable.ic_recharge_alipay);
        int iconDp = dp(40);
        icon.setLayoutParams(new ViewGroup.LayoutParams(iconDp, iconDp));
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        header.addView(icon);

        LinearLayout txt = new LinearLayout(this);
        txt.setOrientation(LinearLayout.VERTICAL);
        txt.setPadding(dp(12), 0, 0, 0);
        // Zero width with weight 1 lets the text column take whatever row width is left after the
        // 40dp icon.
        txt.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView t = new TextView(this);
        t.setText(isWx ? "微信支付充值" : "支付宝支付充值");
        t.setTextSize(16);
        t.setTextColor(UiKit.textPrimary(this));
        t.setTypeface(Typeface.DEFAULT_BOLD);
        txt.addView(t);
        TextView s = new TextView(this);
        // The rate stated here matches updateEquivalent, which computes yuan * 100.
        s.setText("1 元 = 100 积分　|　单笔充值 " + MIN_YUAN + " ~ " + MAX_YUAN + " 元");
        s.setTextSize(12);
        s.setTextColor(UiKit.accentWarm(this));
        s.setPadding(0, dp(4), 0, 0);
        txt.addView(s);
        header.addView(txt);
        c.addView(header);

        // ── 金额输入卡片
        LinearLayout inputCard = new LinearLayout(this);
        inputCard.setOrientation(LinearLayout.VERTICAL);
        inputCard.setPadding(dp(18), dp(18), dp(18), dp(18));
        inputCard.setBackground(glassBg(GLASS_BG));
        inputCard.setLayoutParams(lp());

        TextView l1 = new TextView(this);
        l1.setText("充值金额（元）");
        l1.setTextSize(13);
        l1.setTextColor(UiKit.textSecondary(this));
        inputCard.addView(l1);

        amountInput = new EditText(this);
        // Allows digits only, but a long run such as 99999999999 overflows int; doRecharge catches
        // that and reports it as a format error.
        amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        amountInput.setHint("请输入 " + MIN_YUAN + " ~ " + MAX_YUAN + " 之间的金额");
        amountInput.setTextSize(22);
        amountInput.setTextColor(UiKit.textPrimary(this));
        amountInput.setHintTextColor(UiKit.textMuted(this));
        amountInput.setBackground(glassBg(GLASS_INPUT));
        amountInput.setPadding(dp(16), dp(12), dp(16), dp(12));
        amountInput.setSingleLine(true);
        inputCard.addView(amountInput);

        // Preview label. Only the chips rewrite it through updateEquivalent, so until one is
        // tapped it shows no number, and typing does not change it.
        TextView equivalent = new TextView(this);
        points.getBalance();
        equivalent.setText("≈ 到账 积分（按 1元=100 计算）");
        equivalent.setId(99);
        equivalent.setTextSize(11);
        equivalent.setTextColor(UiKit.textMuted(this));
        equivalent.setPadding(0, dp(6), 0, 0);
        inputCard.addView(equivalent);

        c.addView(inputCard);

        // ── 快捷金额
        TextView hint = new TextView(this);
        hint.setText("快捷选择");
        hint.setTextSize(13);
        hint.setTextColor(UiKit.textSecondary(this));
        hint.setPadding(0, dp(16), 0, dp(8));
        c.addView(hint);

        GridLayout quickGrid = new GridLayout(this);
        quickGrid.setColumnCount(3);
        quickGrid.setRowCount(2);
        quickGrid.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        for (final int amt : FIXED) {
            TextView btn = new TextView(this);
            btn.setText(amt + "元");
            btn.setTextSize(15);
            btn.setTextColor(UiKit.textPrimary(this));
            btn.setGravity(Gravity.CENTER);
            btn.setBackground(glassChip());
            GridLayout.LayoutParams gp = new GridLayout.LayoutParams();
            // Width 0 plus a column weight of 1f makes the three chips in a row share the grid
            // width equally.
            gp.width = 0;
            gp.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            gp.setMargins(dp(4), dp(4), dp(4), dp(4));
            btn.setLayoutParams(gp);
            btn.setPadding(dp(8), dp(14), dp(8), dp(14));
            // Each listener captures its own loop amount, fills the field with it, moves the
            // cursor to the end of the text and refreshes the preview. Example: tapping 50 sets
            // "50" and shows 5000 points.
            btn.setOnClickListener(v -> {
                amountInput.setText(String.valueOf(amt));
                amountInput.setSelection(amountInput.getText().length());
                updateEquivalent(equivalent, amt);
            });
            quickGrid.addView(btn);
        }
        c.addView(quickGrid);

        // ── 充值按钮
        TextView rechargeBtn = new TextView(this);
        rechargeBtn.setText("确认充值");
        rechargeBtn.setTextSize(16);
        // 主色：微信绿 / 支付宝蓝
        rechargeBtn.setTextColor(UiKit.textOn(isWx ? UiKit.accentGreen(this) : UiKit.accent(this)));
        rechargeBtn.setTypeface(Typeface.DEFAULT_BOLD);
        rechargeBtn.setGravity(Gravity.CENTER);
        rechargeBtn.setBackground(glassBtnFilled(isWx ? UiKit.accentGreen(this) : UiKit.accent(this)));
        LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(50));
        bp.setMargins(0, dp(24), 0, dp(8));
        rechargeBtn.setLayoutParams(bp);
        // Only this button starts an order; the chips just fill the field.
        rechargeBtn.setOnClickListener(v -> doRecharge());
        c.addView(rechargeBtn);

        TextView note = new TextView(this);
        note.setText("支付由服务器处理，完成后自动到账");
        note.setTextSize(11);
        note.setTextColor(UiKit.textMuted(this));
        note.setGravity(Gravity.CENTER);
        c.addView(note);
    }

    /**
     * Checks run in order: empty, not an int, below MIN_YUAN, above MAX_YUAN. The first failure
     * shows a toast and returns, so "5" or "1500" never creates an order. Both callback branches
     * go through runOnUiThread before they touch views or show toasts.
     */
    private void doRecharge() {
        String input = amountInput.getText().toString().trim();
        if (input.isEmpty()) { toast("请输入充值金额"); return; }
        int yuan;
        // Catches NumberFormatException, which includes int overflow on very long digit strings.
        try { yuan = Integer.parseInt(input); } catch (Exception e) { toast("金额格式不正确"); return; }
        if (yuan < MIN_YUAN) { toast("最低充值 " + MIN_YUAN + " 元"); return; }
        if (yuan > MAX_YUAN) { toast("最高充值 " + MAX_YUAN + " 元"); return; }

        NetworkClient.PayCallback cb = new NetworkClient.PayCallback() {
            @Override
            public void onPaid(int pts) {
                runOnUiThread(() -> {
                    int newBalance = points.addPoints(pts);
                    tvBalance.setText("💎 " + newBalance);
                    toast("充值成功！到账 " + pts + " 积分，当前 " + newBalance);
                    finish();
                });
            }
            @Override
            public void onError(String msg) {
                // On error the screen stays open and the typed amount is kept, so the user can
                // retry.
                runOnUiThread(() -> toast("充值失败：" + msg));
            }
        };

        // Any channel other than "wechat" creates an Alipay order.
        if (channel.equals("wechat")) {
            client.createWxOrder(yuan, cb);
        } else {
            client.createAliOrder(yuan, cb);
        }
    }

    /**
     * A null label is ignored. Example: 300 yuan gives 30000 points; the largest chip, 500, gives
     * 50000, far from int overflow.
     */
    private void updateEquivalent(TextView tv, int yuan) {
        if (tv == null) return;
        int pts = yuan * 100;
        tv.setText("≈ 到账 " + pts + " 积分（按 1元=100 计算）");
    }

    // ── Helpers ──

    private LinearLayout.LayoutParams lp() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, dp(12));
        return lp;
    }

    /**
     * In the light theme the fill is mostly-opaque white (alpha 0xD9), and the border keeps the
     * tint's RGB at alpha 0x55, so GLASS_WARN gives border 0x55FFB464. In the dark theme the tint
     * itself is the fill, with the shared faint white border.
     */
    private Drawable glassBg(int tint) {
        if (UiKit.isLight(this)) {
            return UiKit.liquidGlass(this, 0xD9FFFFFF, 24, 0x55000000 | (tint & 0xFFFFFF), 1);
        }
        return UiKit.liquidGlass(this, tint, 24, GLASS_BORDER, 1);
    }

    /**
     * In the light theme both fill and border take the accent's RGB, at alphas 0x33 and 0x66. In
     * the dark theme the fill is GLASS_ACCENT and the border is the same blue at the stronger
     * alpha 38.
     */
    private Drawable glassChip() {
        if (UiKit.isLight(this)) {
            int ink = UiKit.accent(this) & 0xFFFFFF;
            return UiKit.liquidGlass(this, 0x33FFFFFF | ink, 20, 0x66FFFFFF | ink, 1);
        }
        return UiKit.liquidGlass(this, GLASS_ACCENT, 20, Color.argb(38, 140, 180, 255), 1);
    }

    /**
     * Solid button background in the given channel or accent color, drawn with the shared border.
     */
    private Drawable glassBtnFilled(int color) {
        return UiKit.liquidGlass(this, color, 28, GLASS_BORDER, 1);
    }

    /**
     * Converts dp to pixels by truncation; for example 18dp at density 2.75 is 49.5, which becomes
     * 49px.
     */
    private int dp(int d) { return (int)(d * getResources().getDisplayMetrics().density); }
    private void toast(String m) { Toast.makeText(this, m, Toast.LENGTH_SHORT).show(); }
}

/*
 * Voucher top-up screen. The user types a card key that the field reformats into dash-separated
 * groups of four, up to 16 digits. The verify button first tries to redeem the key locally through
 * PointsManager and, if that fails, sends it to PointsManager's server check. Either success path
 * shows the resulting balance, toasts it and closes the screen; a server failure shows its error
 * or a retry prompt. It uses the same recharge layout and content container as the payment screen,
 * and onCreate and buildUI must set points and codeInput before any verify tap.
 */
package com.zallania.app.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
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

/** 卡券充值：输入卡密 → 校验 → 积分到账。 */
public class RechargeVoucherActivity extends Activity {

    /** 液态玻璃配色 */
    private static final int GLASS_BG       = Color.argb(20, 255, 255, 255);
    private static final int GLASS_ACCENT   = Color.argb(26, 140, 180, 255);
    /**
     * Dark-theme tints used as fills by glassBg. In the light theme only their RGB is kept, for
     * borders.
     */
    private static final int GLASS_WARN     = Color.argb(26, 255, 180, 100);
    private static final int GLASS_BORDER   = Color.argb(26, 255, 255, 255);
    /** 输入框底 */
    private static final int GLASS_INPUT    = Color.argb(14, 255, 255, 255);
    private static final int TEXT_WHITE     = 0xFFFFFFFF;
    private static final int TEXT_70        = 0xB3FFFFFF;
    private static final int TEXT_45        = 0x73FFFFFF;
    private static final int ACCENT_WARN    = 0xFFFFB464;
    private static final int ACCENT         = 0xFF8CB4FF;

    /**
     * Serves both the local redeem and the server fallback in doVerify.
     */
    private PointsManager points;
    private NetworkClient client;
    /**
     * Created in buildUI; the TextWatcher keeps its text in grouped-dash form.
     */
    private EditText codeInput;
    private TextView tvBalance;

    @Override
    protected void onCreate(Bundle s) {
        super.onCreate(s);
        setContentView(R.layout.activity_recharge);
        LykeApp.setupWindow(this);
        client = new NetworkClient(new ApiConfig(this));
        points = new PointsManager(this);

        ((TextView) findViewById(R.id.tv_recharge_title)).setText("🎫 卡券充值");
        // Balance label from the layout, updated on either success path just before the screen
        // finishes.
        tvBalance = findViewById(R.id.tv_recharge_balance);
        tvBalance.setText("💎 " + points.getBalance());

        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        buildUI((LinearLayout) findViewById(R.id.recharge_content));
    }

    private void buildUI(LinearLayout c) {
        // Clearing first means a repeat call replaces the form instead of stacking a second copy.
        c.removeAllViews();

        // ── 头部卡片
        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(dp(18), dp(16), dp(18), dp(16));
        header.setBackground(glassBg(GLASS_WARN));
        header.setLayoutParams(lp());

        ImageView icon = new ImageView(this);
        icon.setImageResource(R.drawable.ic_recharge_voucher);
        int iconDp = dp(40);
        icon.setLayoutParams(new ViewGroup.LayoutParams(iconDp, iconDp));
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        header.addView(icon);

        LinearLayout t = new LinearLayout(this);
        t.setOrientation(LinearLayout.VERTICAL);
        t.setPadding(dp(12), 0, 0, 0);
        // Zero width with weight 1 lets the text column fill the space beside the 40dp icon.
        t.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView title = new TextView(this);
        title.setText("卡券充值");
        title.setTextSize(16);
        title.setTextColor(UiKit.textPrimary(this));
        title.setTypeface(Typeface.DEFAULT_BOLD);
        t.addView(title);
        TextView s = new TextView(this);
        s.setText("输入充值卡密，点击「验券」与服务器核对，成功即到账");
        s.setTextSize(12);
        s.setTextColor(UiKit.accentWarm(this));
        s.setPadding(0, dp(4), 0, 0);
        t.addView(s);
        header.addView(t);
        c.addView(header);

        // ── 卡密输入卡片
        LinearLayout codeCard = new LinearLayout(this);
        codeCard.setOrientation(LinearLayout.VERTICAL);
        codeCard.setPadding(dp(18), dp(18), dp(18), dp(18));
        codeCard.setBackground(glassBg(GLASS_BG));
        codeCard.setLayoutParams(lp());

        TextView l = new TextView(this);
        l.setText("充值卡密");
        l.setTextSize(13);
        l.setTextColor(UiKit.textSecondary(this));
        codeCard.addView(l);

        codeInput = new EditText(this);
        codeInput.setHint("0000-0000-0000-0000");
        codeInput.setTextSize(18);
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.setTextColor(UiKit.textPrimary(this));
        codeInput.setHintTextColor(UiKit.textMuted(this));
        codeInput.setBackground(glassBg(GLASS_INPUT));
        codeInput.setPadding(dp(16), dp(14), dp(16), dp(14));
        // The filters set next cap the text at 19 characters, which is 16 digits plus 3 dashes,
        // and keep only digits and '-' from each inserted span, so a pasted "1234 5678" arrives as
        // "12345678".
        codeInput.setSingleLine(true);
        // 只放行数字和短横线
        codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(19),
            (src, st, en, dst, ds, de) -> { StringBuilder b = new StringBuilder(); for (int i = st; i < en; i++) { char ch = src.charAt(i); if ((ch >= '0' && ch <= '9') || ch == '-') b.append(ch); } return b.toString(); }});
        // 自动按 4 位一组插入短横线，最多 16 位数字
        codeInput.addTextChangedListener(new TextWatcher() {
            // Only afterTextChanged does any work; the other two methods are required by the
            // interface.
            @Override public void beforeTextChanged(CharSequence s2, int a, int b2, int c2) {}
            @Override public void onTextChanged(CharSequence s2, int a, int b2, int c2) {}
            @Override public void afterTextChanged(Editable e) {
                // Rebuilds the text from its digits alone: it strips everything else, keeps the
                // first 16, then adds a dash before every fourth digit. Example: "123456789"
                // becomes "1234-5678-9".
                String raw = e.toString().replaceAll("[^0-9]", "");
                if (raw.length() > 16) raw = raw.substring(0, 16);
                StringBuilder formatted = new StringBuilder();
                for (int i = 0; i < raw.length(); i++) {
                    if (i > 0 && i % 4 == 0) formatted.append('-');
                    formatted.append(raw.charAt(i));
                }
                String res = formatted.toString();
                // Writing back only when the text differs ends the cycle. setText fires this
                // watcher again, which then finds matching text and does nothing. The cursor
                // always jumps to the end, even after an edit in the middle.
                if (!res.equals(e.toString())) {
                    codeInput.setText(res);
                    codeInput.setSelection(res.length());
                }
            }
        });
        codeCard.addView(codeInput);

        TextView hint = new TextView(this);
        // The hint names 16 digits, but doVerify itself rejects only an empty code.
        hint.setText("请输入 16 位充值卡密，短横线无需手动输入");
        hint.setTextSize(11);
        hint.setTextColor(UiKit.textMuted(this));
        hint.setPadding(0, dp(8), 0, 0);
        codeCard.addView(hint);

        c.addView(codeCard);

        // ── 验证按钮
        TextView verifyBtn = new TextView(this);
        verifyBtn.setText("验券");
        verifyBtn.setTextSize(16);
        verifyBtn.setTextColor(UiKit.textOn(UiKit.accent(this)));
        verifyBtn.setTypeface(Typeface.DEFAULT_BOLD);
        verifyBtn.setGravity(Gravity.CENTER);
        verifyBtn.setBackground(glassBtnFilled(UiKit.accent(this)));
        LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(50));
        bp.setMargins(0, dp(24), 0, dp(8));
        verifyBtn.setLayoutParams(bp);
        // Verification starts only from this tap.
        verifyBtn.setOnClickListener(v -> doVerify());
        c.addView(verifyBtn);

        TextView note = new TextView(this);
        note.setText("验券由服务器核对，成功后自动到账");
        note.setTextSize(11);
        note.setTextColor(UiKit.textMuted(this));
        note.setGravity(Gravity.CENTER);
        c.addView(note);
    }

    /**
     * Only an empty code is rejected here, so a partial code such as "1234-5" is still checked. A
     * redeemVoucher result of 0 or more counts as success and is shown as the balance. A negative
     * result sends the same dashed code to the server.
     */
    private void doVerify() {
        String code = codeInput.getText().toString().trim();
        if (code.isEmpty()) { toast("请输入充值卡密"); return; }
        // 1) 先本地校验卡券，成功时返回当前积分
        int local = points.redeemVoucher(code);
        if (local >= 0) { tvBalance.setText("💎 " + local); toast("充值成功！当前积分：" + local); finish(); return; }
        // 2) 本地未通过则交由服务器核对卡密
        points.rechargeCardkeyServer(code, new PointsManager.SyncCallback() {
            // ok chooses the branch. The balance is shown as given, and a null err falls back to a
            // generic retry message. runOnUiThread wraps the work because it touches views.
            @Override public void onResult(boolean ok, int balance, String err) {
                runOnUiThread(() -> {
                    if (ok) {
                        tvBalance.setText("💎 " + balance);
                        toast("充值成功！当前积分：" + balance);
                        finish();
                    } else {
                        toast("验券失败：" + (err != null ? err : "请稍后重试"));
                    }
                });
            }
        });
    }

    // ── Helpers ──

    private LinearLayout.LayoutParams lp() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, dp(12));
        return lp;
    }

    /**
     * In the light theme the fill is near-opaque white, and the border takes the tint's RGB at
     * alpha 0x55, so GLASS_BG gives 0x55FFFFFF. In the dark theme the tint is the fill, with the
     * faint shared border.
     */
    private Drawable glassBg(int tint) {
        if (UiKit.isLight(this)) {
            return UiKit.liquidGlass(this, 0xD9FFFFFF, 24, 0x55000000 | (tint & 0xFFFFFF), 1);
        }
        return UiKit.liquidGlass(this, tint, 24, GLASS_BORDER, 1);
    }

    /**
     * Solid accent-colored background for the verify button, drawn with the shared border.
     */
    private Drawable glassBtnFilled(int color) {
        return UiKit.liquidGlass(this, color, 28, GLASS_BORDER, 1);
    }

    /**
     * Converts dp to pixels by truncation; for example 16dp at density 3 gives 48px.
     */
    private int dp(int d) { return (int)(d * getResources().getDisplayMetrics().density); }
    private void toast(String m) { Toast.makeText(this, m, Toast.LENGTH_SHORT).show(); }
}

/*
 * Builds Android views and drawables in code so screens share one look, choosing text and accent
 * colors from the current light or dark theme. Every themed getter asks isLight on each call, and
 * the builders (card, button, input, header and the rest) combine text(), dp() and cardBg, which
 * hands off to liquidGlass for a rounded GradientDrawable. All members are static and no mutable
 * state is kept, so colors are fixed when a view is built and do not follow a later theme change.
 * Builders attach LinearLayout.LayoutParams, so their sizes and margins are meant for a
 * LinearLayout parent.
 */
package com.zallania.app.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.app.LykeApp;

/**
 * 统一 UI 组件与样式工具。
 * 提供语义颜色、卡片/按钮/输入框的统一构建，保证全 App 视觉一致。
 * 颜色会根据 LykeApp 的主题（dark/light）自动切换。
 */
public class UiKit {

    // ── 背景层次 ──
    public static final int GLASS_BG = Color.argb(20, 255, 255, 255);
    /**
     * Alpha 26 of 255 gives about a tenth opacity over the named tint; GLASS_BG uses 20 and
     * GLASS_INPUT 14 for fainter layers.
     */
    public static final int GLASS_ACCENT = Color.argb(26, 140, 180, 255);
    public static final int GLASS_WARN = Color.argb(26, 255, 180, 100);
    public static final int GLASS_DANGER = Color.argb(26, 255, 100, 100);
    public static final int GLASS_SUCCESS = Color.argb(26, 80, 200, 150);
    public static final int GLASS_BORDER = Color.argb(26, 255, 255, 255);
    public static final int GLASS_INPUT = Color.argb(14, 255, 255, 255);

    // ── 文字（静态深色模式默认） ──
    public static final int TEXT_WHITE = 0xFFFFFFFF;
    public static final int TEXT_70 = 0xB3FFFFFF;    // 70%
    public static final int TEXT_45 = 0x73FFFFFF;    // 45%
    private static final int TXT_DARK = 0xFF1A1A1F;  // 浅色模式主文字
    /**
     * Alpha 0x99 (153) and 0x80 (128) give the light-mode secondary and muted tiers, matching the
     * 70% and 45% tiers of the dark constants above.
     */
    private static final int TXT_DARK_2 = 0x991A1A1F;
    private static final int TXT_DARK_3 = 0x801A1A1F;

    // ── 主题类型判断 ──
    public static boolean isLight(Context c) {
        // Each themed color getter branches on this one call, so all of them agree for a given
        // Context at the moment they run.
        return LykeApp.themeIsLight(c);
    }

    // ── 主题化颜色 ──
    public static int textPrimary(Context c) {
        return isLight(c) ? TXT_DARK : TEXT_WHITE;
    }

    public static int textSecondary(Context c) {
        return isLight(c) ? TXT_DARK_2 : TEXT_70;
    }

    public static int textMuted(Context c) {
        return isLight(c) ? TXT_DARK_3 : TEXT_45;
    }

    public static int glassFill(Context c) {
        // In light mode the alpha byte is zero, so the fill is fully transparent and only the
        // border from glassBorder shows; dark mode uses alpha 0x1E.
        return isLight(c) ? 0x00FCFDFF : 0x1EFFFFFF;
    }

    public static int glassBorder(Context c) {
        return isLight(c) ? 0x1A000000 : 0x33FFFFFF;
    }

    // ── 强调色 ──
    public static final int ACCENT_PURPLE = 0xFFB48CFF;
    public static final int ACCENT_WARN = 0xFFFFB464;
    public static final int ACCENT_RED = 0xFFFF6464;
    public static final int ACCENT_GREEN = 0xFF50C896;
    public static final int ACCENT = 0xFF8CB4FF;

    public static int accent(Context c) {
        return isLight(c) ? 0xFF2F6BFF : 0xFF5B8CFF;
    }

    public static int accentWarm(Context c) {
        return isLight(c) ? 0xFFB26A00 : ACCENT_WARN;
    }

    public static int accentRed(Context c) {
        return isLight(c) ? 0xFFD0392B : ACCENT_RED;
    }

    public static int accentGreen(Context c) {
        return isLight(c) ? 0xFF1E8A5E : ACCENT_GREEN;
    }

    public static int accentPurple(Context c) {
        return isLight(c) ? 0xFF6A3FB0 : ACCENT_PURPLE;
    }

    // ── 自动前景颜色（文字在按钮上） ──
    public static int textOn(int bg) {
        // Alpha is ignored; each channel is scaled to 0..1 and weighted. For 0xFF8CB4FF:
        // 0.549*0.2126 + 0.706*0.7152 + 1.0*0.0722 ≈ 0.69, above 0.5, so dark text is chosen.
        double lum = ((bg >> 16) & 0xFF) / 255.0 * 0.2126
                + ((bg >> 8) & 0xFF) / 255.0 * 0.7152
                + (bg & 0xFF) / 255.0 * 0.0722;
        return lum > 0.5 ? TXT_DARK : TEXT_WHITE;
    }

    // 变暗（结果不透明）
    private static int darken(int cc, float f) {
        // Scales each channel by f and rounds, then forces alpha to 255 whatever the input alpha
        // was; f = 0.8 on 0xFF8CB4FF gives 112, 144, 204.
        int r = Math.round(((cc >> 16) & 0xFF) * f);
        int g = Math.round(((cc >> 8) & 0xFF) * f);
        int b = Math.round((cc & 0xFF) * f);
        return Color.argb(255, r, g, b);
    }

    public static int dp(Context c, int v) {
        // The cast truncates rather than rounds: at density 2.75, 1 dp becomes 2 px, and 0 dp is
        // always 0.
        return (int) (v * c.getResources().getDisplayMetrics().density);
    }

    // ── 液态玻璃（Liquid Glass）核心构建方法 ──
    public static Drawable liquidGlass(Context c, int fillColor, int rDp, int strokeColor, int strokeDp) {
        float r = dp(c, rDp);
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(fillColor);
        gd.setCornerRadius(r);
        // A strokeDp of 0 or less draws no border, which is how button gets a borderless pill.
        if (strokeDp > 0) {
            gd.setStroke(dp(c, strokeDp), strokeColor);
        }
        return gd;
    }

    // ── 便捷构建器（基于液态玻璃） ──
    public static Drawable glass(Context c, int rDp) {
        // Uses a 1 dp border in the theme border color over the theme fill.
        return liquidGlass(c, glassFill(c), rDp, glassBorder(c), 1);
    }

    /**
     * Argument order differs from liquidGlass: the radius comes last, and the stroke width is
     * fixed at 1 dp.
     */
    public static Drawable glassTint(Context c, int tint, int stroke, int rDp) {
        return liquidGlass(c, tint, rDp, stroke, 1);
    }

    public static Drawable cardBg(Context c, int fill, int rDp, int stroke, int strokeDp) {
        return liquidGlass(c, fill, rDp, stroke, strokeDp);
    }

    /** 液态玻璃主卡片 */
    public static LinearLayout card(Context c, int bg) {
        // Vertical stack with 16 dp padding, an 18 dp corner radius and a 12 dp bottom margin, so
        // consecutive cards are spaced apart.
        LinearLayout ll = new LinearLayout(c);
        ll.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(c, 16);
        ll.setPadding(pad, pad, pad, pad);
        ll.setBackground(cardBg(c, bg, 18, glassBorder(c), 1));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, dp(c, 12));
        ll.setLayoutParams(lp);
        return ll;
    }

    /** 文本视图 */
    public static TextView text(Context c, String s, int sizeSp, int color, boolean bold) {
        TextView tv = new TextView(c);
        // A null string shows as empty instead of reaching setText; the int size is taken in sp.
        tv.setText(s == null ? "" : s);
        tv.setTextSize(sizeSp);
        tv.setTextColor(color);
        if (bold) {
            tv.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return tv;
    }

    public static TextView title(Context c, String s) {
        // The 8 dp bottom padding separates the title from the content that follows.
        TextView tv = text(c, s, 20, textPrimary(c), true);
        tv.setPadding(0, 0, 0, dp(c, 8));
        return tv;
    }

    public static TextView subtitle(Context c, String s) {
        return text(c, s, 13, textSecondary(c), false);
    }

    /** 标签 + 值 行 */
    public static LinearLayout labelValue(Context c, String label, String value) {
        LinearLayout row = new LinearLayout(c);
        row.setOrientation(LinearLayout.VERTICAL);
        TextView tvLabel = text(c, label, 12, textMuted(c), false);
        // A null or empty value shows as "-" so the row keeps its height.
        TextView tvVal = text(c, value == null || value.isEmpty() ? "-" : value, 15, textPrimary(c), false);
        tvVal.setPadding(0, dp(c, 2), 0, 0);
        row.addView(tvLabel);
        row.addView(tvVal);
        return row;
    }

    /** 横向键值行 */
    public static LinearLayout row(Context c, String label, String value, int valColor) {
        LinearLayout ll = new LinearLayout(c);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setGravity(Gravity.CENTER_VERTICAL);
        TextView tvLabel = text(c, label, 14, textSecondary(c), false);
        TextView tvVal = text(c, value == null || value.isEmpty() ? "-" : value, 14, valColor, false);
        tvVal.setGravity(Gravity.END);
        // The label gets width 0 with weight 1, so it takes all remaining width and pushes the
        // value to the right edge.
        LinearLayout.LayoutParams lpL = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        LinearLayout.LayoutParams lpV = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvLabel.setLayoutParams(lpL);
        tvVal.setLayoutParams(lpV);
        ll.addView(tvLabel);
        ll.addView(tvVal);
        return ll;
    }

    /** 液态玻璃渲染的药丸按钮 */
    public static TextView button(Context c, String label, int bg, Runnable onClick) {
        // The label color is derived from the fill by textOn so it stays readable on any bg.
        TextView tv = text(c, label, 15, textOn(bg), true);
        tv.setGravity(Gravity.CENTER);
        // A 26 dp radius on a 48 dp tall view is more than half the height, so both ends are fully
        // round.
        tv.setBackground(cardBg(c, bg, 26, 0, 0));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(c, 48));
        lp.setMargins(0, dp(c, 8), 0, dp(c, 4));
        tv.setLayoutParams(lp);
        if (onClick != null) {
            tv.setOnClickListener(v -> onClick.run());
        }
        return tv;
    }

    /** 描边按钮 */
    public static TextView outlineButton(Context c, String label, int strokeColor, Runnable onClick) {
        // The stroke color doubles as the label color, keeping text and outline the same.
        TextView tv = text(c, label, 14, strokeColor, true);
        tv.setGravity(Gravity.CENTER);
        // A 22 dp radius is exactly half of the 44 dp height, giving round ends.
        tv.setBackground(cardBg(c, GLASS_BG, 22, strokeColor, 1));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(c, 44));
        lp.setMargins(0, dp(c, 6), 0, dp(c, 4));
        tv.setLayoutParams(lp);
        if (onClick != null) {
            tv.setOnClickListener(v -> onClick.run());
        }
        return tv;
    }

    /** 液态玻璃渲染输入框 */
    public static EditText input(Context c, String hint, int inputType) {
        EditText et = new EditText(c);
        et.setHint(hint);
        et.setHintTextColor(textMuted(c));
        et.setTextColor(textPrimary(c));
        et.setTextSize(15);
        // Set before the input type: setSingleLine replaces the transformation method, and the
        // input type then puts back a password mask. Only the multi-line flag makes it multi-line.
        et.setSingleLine((inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == 0);
        et.setInputType(inputType);
        // The border takes the theme color while the fill stays the fixed faint GLASS_INPUT.
        et.setBackground(cardBg(c, GLASS_INPUT, 14, glassBorder(c), 1));
        et.setPadding(dp(c, 14), dp(c, 12), dp(c, 14), dp(c, 12));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, dp(c, 6), 0, dp(c, 6));
        et.setLayoutParams(lp);
        return et;
    }

    /**
     * TYPE_CLASS_TEXT has no multi-line flag, so this overload always gives a single-line plain
     * text field.
     */
    public static EditText input(Context c, String hint) {
        return input(c, hint, InputType.TYPE_CLASS_TEXT);
    }

    /** 页面头：返回 + 标题 */
    public static LinearLayout header(Context c, String title, Runnable onBack, View... extras) {
        LinearLayout ll = new LinearLayout(c);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setGravity(Gravity.CENTER_VERTICAL);
        ll.setPadding(0, dp(c, 4), 0, dp(c, 12));
        // The back label is always present; it only reacts to taps when onBack is non-null.
        TextView back = text(c, "‹ 返回", 15, accent(c), true);
        back.setPadding(0, 0, dp(c, 12), 0);
        if (onBack != null) {
            back.setOnClickListener(v -> onBack.run());
        }
        ll.addView(back);
        TextView t = text(c, title, 19, textPrimary(c), true);
        // Weight 1 lets the title fill the gap between the back label and any extras.
        t.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        ll.addView(t);
        // Extras are appended after the title in argument order; a null array or null entries are
        // skipped.
        if (extras != null) {
            for (View v : extras) {
                if (v != null) {
                    ll.addView(v);
                }
            }
        }
        return ll;
    }

    public static View spacer(Context c, int dp) {
        View v = new View(c);
        // Full width, height converted from dp; used only to add vertical gaps in a vertical
        // LinearLayout.
        v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                dp(c, dp)));
        return v;
    }

    public static void toast(Context c, String s) {
        // Uses the short display duration.
        Toast.makeText(c, s, Toast.LENGTH_SHORT).show();
    }
}

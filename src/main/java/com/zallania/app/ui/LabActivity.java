/*
 * Fills the lab_content container of activity_lab with a warning banner, a hint line and four
 * tappable feature cards. Each card opens FeatureActivity with a feature key, a display title and
 * a lab flag set to true. onCreate must look up content before the two builders run, because every
 * builder appends its views to it in call order. The banner and cards get their backgrounds from
 * makeGlassBg, which switches to a white translucent fill in the light theme and keeps only the
 * caller's hue for the border.
 */
package com.zallania.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.app.LykeApp;
import com.zallania.app.R;
import com.zallania.app.util.UiKit;

/**
 * ★ 实验室 — 单独页面
 *
 * 实验功能：
 * 1. 同城热点 — 热搜词排行 + 借势内容生成
 * 2. 数据复盘 — 到店转化分析 + 内容效果排行
 * 3. 月度数据总结 — 月度宣传总结 + 优化建议
 * 4. 快速录入数据 — 录入各平台数据，自动分析效果
 */
public class LabActivity extends Activity {

    // ── 液态玻璃配色 ──
    private static final int GLASS_BG = Color.argb(20, 255, 255, 255);
    /**
     * Alpha 26 of 255 gives a tint of about 10% opacity. In the dark theme these colours are the
     * fill; in the light theme makeGlassBg keeps only their RGB.
     */
    private static final int GLASS_ACCENT = Color.argb(26, 140, 180, 255);
    private static final int GLASS_WARN = Color.argb(26, 255, 180, 100);
    private static final int GLASS_PURPLE = Color.argb(26, 180, 140, 255);
    private static final int GLASS_BORDER = Color.argb(26, 255, 255, 255);
    private static final int TEXT_WHITE = 0xFFFFFFFF;
    private static final int TEXT_45 = 0x73FFFFFF;
    private static final int ACCENT_WARN = 0xFFFFB464;

    /**
     * Null until onCreate assigns it, so buildWarningBanner and buildLabFeatures must run after
     * that assignment or they throw.
     */
    private LinearLayout content;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_lab);
        LykeApp.setupWindow(this);

        content = findViewById(R.id.lab_content);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());

        // 顶部警告
        buildWarningBanner();

        // 实验功能列表
        buildLabFeatures();
    }

    // ── 顶部警告横幅 ──

    private void buildWarningBanner() {
        TextView warning = new TextView(this);
        warning.setText("实验中功能，未来将上线，当前可能无法使用或不稳定。\n" +
                "\uD83D\uDCA1 计费说明：实验室功能按标准费率计费（与正式功能一致，不再额外加价）。");
        warning.setTextSize(13);
        warning.setTextColor(UiKit.accentWarm(this));
        warning.setBackground(makeGlassBg(GLASS_WARN));
        warning.setPadding(dp(16), dp(14), dp(16), dp(14));
        // The banner spans the full width and is as tall as its text, with a 16dp gap below it.
        LinearLayout.LayoutParams wp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        wp.setMargins(0, 0, 0, dp(16));
        warning.setLayoutParams(wp);
        content.addView(warning);

        // 分隔提示
        TextView hint = new TextView(this);
        hint.setText("以下为实验室功能，点击即可进入使用（按标准费率计费）：");
        hint.setTextSize(12);
        hint.setTextColor(UiKit.textMuted(this));
        hint.setPadding(0, 0, 0, dp(10));
        content.addView(hint);
    }

    // ── 实验功能列表 ──

    private void buildLabFeatures() {
        // 1. 同城热点
        addLabFeature("同城热点",
                "热搜词排行 + 借势内容生成",
                "同城热点", "\uD83D\uDD25");

        // 2. 数据复盘
        addLabFeature("数据复盘",
                "到店转化分析 + 内容效果排行",
                "数据复盘", "\uD83D\uDCC8");

        // 3. 月度数据总结
        addLabFeature("月度数据总结",
                "自动生成月度宣传总结与优化建议",
                "月度总结", "\uD83D\uDCCA");

        // 4. 快速录入数据
        addLabFeature("快速录入数据",
                "录入各平台数据，自动分析效果",
                "快速录入", "\u2328\uFE0F");

    }

    /**
     * The card is a horizontal row: a fixed icon square, then a text column that takes the rest of
     * the width. featureKey is what FeatureActivity receives and can differ from the shown title:
     * "月度数据总结" is displayed, but "月度总结" is sent.
     */
    private void addLabFeature(String title, String desc, String featureKey, String emoji) {
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.HORIZONTAL);
        card.setGravity(Gravity.CENTER_VERTICAL);
        card.setPadding(dp(16), dp(14), dp(16), dp(14));
        card.setBackground(makeGlassBg(GLASS_PURPLE));
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p.setMargins(0, 0, 0, dp(10));
        card.setLayoutParams(p);

        // 图标容器（液态玻璃样式）
        LinearLayout iconWrap = new LinearLayout(this);
        iconWrap.setOrientation(LinearLayout.VERTICAL);
        iconWrap.setGravity(Gravity.CENTER);
        // The icon box is square; at a density of 3.0 it is 138px on each side.
        int iconSize = dp(46);
        iconWrap.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
        {
            GradientDrawable iconBg = new GradientDrawable();
            iconBg.setCornerRadius(dp(14));
            // The light theme uses a darker purple (106, 63, 176) with alpha 40 for the fill and
            // 70 for the stroke, so the box still shows against a pale background. The dark theme
            // reuses the faint GLASS_PURPLE.
            if (UiKit.isLight(this)) {
                iconBg.setColor(Color.argb(40, 106, 63, 176));
                iconBg.setStroke(1, Color.argb(70, 106, 63, 176));
            } else {
                iconBg.setColor(GLASS_PURPLE);
                iconBg.setStroke(1, Color.argb(38, 180, 140, 255));
            }
            iconWrap.setBackground(iconBg);
        }
        TextView icon = new TextView(this);
        icon.setTextSize(22);
        icon.setText(emoji);
        icon.setGravity(Gravity.CENTER);
        iconWrap.addView(icon);
        card.addView(iconWrap);

        // 文字
        LinearLayout col = new LinearLayout(this);
        col.setOrientation(LinearLayout.VERTICAL);
        col.setPadding(dp(14), 0, 0, 0);
        // Width 0 with weight 1 makes the column take all the width left after the icon, so long
        // descriptions wrap instead of pushing the card wider.
        col.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        TextView t1 = new TextView(this);
        t1.setText(title);
        t1.setTextSize(15);
        t1.setTextColor(UiKit.textPrimary(this));
        t1.setTypeface(Typeface.DEFAULT_BOLD);
        col.addView(t1);

        TextView t2 = new TextView(this);
        // The same suffix is added to every description, whatever the feature.
        t2.setText(desc + "（实验中 · 10×计费）");
        t2.setTextSize(12);
        t2.setTextColor(UiKit.accentWarm(this));
        t2.setPadding(0, dp(4), 0, 0);
        col.addView(t2);
        card.addView(col);

        // 点击 — 跳转到对应功能并带上实验标记
        card.setOnClickListener(v -> {
            Intent i = new Intent(this, FeatureActivity.class);
            i.putExtra("feature", featureKey);
            i.putExtra("title", title);
            i.putExtra("lab", true);
            startActivity(i);
        });

        content.addView(card);
    }



    private Drawable makeGlassBg() {
        return makeGlassBg(GLASS_BG);
    }

    /**
     * In the light theme the border keeps bgColor's RGB and forces its alpha to 0x55. For example,
     * GLASS_PURPLE 0x1AB48CFF becomes the border 0x55B48CFF, over a fixed 0xD9FFFFFF fill. Radius
     * 18 and stroke 1 are passed unchanged to UiKit.liquidGlass.
     */
    private Drawable makeGlassBg(int bgColor) {
        if (UiKit.isLight(this)) {
            // 浅色：白色半透明液态玻璃 + 同色细边
            return UiKit.liquidGlass(this, 0xD9FFFFFF, 18, (bgColor & 0x00FFFFFF) | 0x55000000, 1);
        }
        return UiKit.liquidGlass(this, bgColor, 18, GLASS_BORDER, 1);
    }

    /**
     * The cast truncates: 14dp at density 2.75 gives 38.5, which becomes 38px.
     */
    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }
}

/*
 * Home page whose build method rebuilds the whole content: the balance and account card, login or
 * logout, fixed buttons to other pages, a theme switch and the list of productions. build runs on
 * each onResume and when a ProductionManager.ACTION_UPDATED broadcast arrives. Such broadcasts are
 * received only between onResume and onPause. A cloud refresh starts once in onCreate when logged
 * in.
 */
package com.zallania.app.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zallania.app.LykeApp;
import com.zallania.app.data.ApiConfig;
import com.zallania.app.data.AuthManager;
import com.zallania.app.data.CloudSync;
import com.zallania.app.data.DbHelper;
import com.zallania.app.data.PointsManager;
import com.zallania.app.data.ProductionManager;
import com.zallania.app.util.UiKit;

import java.util.List;

/** 首页：积分余额、登录状态，以及没有其他入口的各个页面。 */
public class MainActivity extends Activity {
    private AuthManager auth;
    private LinearLayout root;
    /**
     * Held in a field so the same instance can be unregistered in onPause.
     */
    private final BroadcastReceiver productionsUpdated = new BroadcastReceiver() {
        @Override public void onReceive(Context c, Intent i) { build(); }
    };

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        auth = new AuthManager(this);
        ScrollView sv = new ScrollView(this);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(UiKit.dp(this, 18), UiKit.dp(this, 28), UiKit.dp(this, 18), UiKit.dp(this, 28));
        sv.addView(root);
        setContentView(sv);
        LykeApp.setupWindow(this);
        if (auth.isLoggedIn()) CloudSync.refresh(this);
    }

    @Override protected void onResume() {
        super.onResume();
        IntentFilter f = new IntentFilter(ProductionManager.ACTION_UPDATED);
        // The flag overload exists from API 33, and RECEIVER_NOT_EXPORTED keeps other apps from
        // delivering this action to the page.
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(productionsUpdated, f, Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(productionsUpdated, f);
        // Building here rather than in onCreate means balance, login state and productions are
        // re-read each time the page comes back, for example after recharging or logging in.
        build();
    }

    @Override protected void onPause() {
        // Must stay paired with the register in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(productionsUpdated);
        super.onPause();
    }

    private void build() {
        // Every call starts from an empty root, so repeated builds never duplicate views.
        root.removeAllViews();
        root.addView(UiKit.title(this, "来客 AI 工作台"));
        LinearLayout card = UiKit.card(this, UiKit.glassFill(this));
        card.addView(UiKit.row(this, "积分余额", new PointsManager(this).getBalance() + " 积分", UiKit.accentWarm(this)));
        card.addView(UiKit.row(this, "账号", auth.isLoggedIn() ? auth.getPhone() : "未登录", UiKit.textPrimary(this)));
        root.addView(card);
        if (auth.isLoggedIn()) {
            // Rebuilding after logout switches the card to 未登录 and brings back the 登录 button.
            root.addView(UiKit.outlineButton(this, "退出登录", UiKit.accentRed(this), () -> { auth.logout(); build(); }));
        } else {
            root.addView(UiKit.button(this, "登录", UiKit.accent(this), () -> startActivity(new Intent(this, LoginActivity.class))));
        }
        root.addView(UiKit.button(this, "Lyke Chat", UiKit.accentPurple(this), () -> startActivity(new Intent(this, ChatActivity.class))));
        root.addView(UiKit.button(this, "实验室", UiKit.accentPurple(this), () -> startActivity(new Intent(this, LabActivity.class))));
        root.addView(UiKit.button(this, "在线充值", UiKit.accent(this), () -> startActivity(new Intent(this, RechargeOnlineActivity.class))));
        root.addView(UiKit.button(this, "微信充值", UiKit.accentGreen(this), () -> startActivity(new Intent(this, RechargePayActivity.class).putExtra("channel", "wechat"))));
        root.addView(UiKit.button(this, "支付宝充值", UiKit.accent(this), () -> startActivity(new Intent(this, RechargePayActivity.class).putExtra("channel", "alipay"))));
        root.addView(UiKit.button(this, "卡券充值", UiKit.accentWarm(this), () -> startActivity(new Intent(this, RechargeVoucherActivity.class))));
        root.addView(UiKit.outlineButton(this, "切换主题", UiKit.accent(this), () -> {
            // Picks the opposite of the current look as reported by UiKit.isLight, stores it,
            // notifies LykeApp and rebuilds.
            new ApiConfig(this).setTheme(UiKit.isLight(this) ? LykeApp.THEME_DARK : LykeApp.THEME_LIGHT);
            LykeApp.notifyThemeChanged(this);
            build();
        }));

        List<DbHelper.Production> productions = ProductionManager.getAll(this);
        // The heading appears only when there is at least one production.
        if (!productions.isEmpty()) root.addView(UiKit.subtitle(this, "我的作品"));
        for (DbHelper.Production p : productions) {
            boolean done = ProductionManager.STATUS_DONE.equals(p.status);
            LinearLayout row = UiKit.row(this, kindName(p.kind) + " · " + p.title, statusName(p.status), done ? UiKit.accentGreen(this) : UiKit.textSecondary(this));
            row.setPadding(0, UiKit.dp(this, 8), 0, UiKit.dp(this, 8));
            // Only finished productions are tappable. Images open as "image", and every other
            // kind, digital human included, opens as "video", with both the remote URL and the
            // local path passed.
            if (done) row.setOnClickListener(v -> startActivity(new Intent(this, MediaViewerActivity.class)
                    .putExtra(MediaViewerActivity.EXTRA_KIND, ProductionManager.KIND_IMAGE.equals(p.kind) ? "image" : "video")
                    .putExtra(MediaViewerActivity.EXTRA_URL, p.remoteUrl)
                    .putExtra(MediaViewerActivity.EXTRA_PATH, p.localPath)
                    .putExtra(MediaViewerActivity.EXTRA_TITLE, p.title)));
            root.addView(row);
        }
    }

    private static String kindName(String kind) {
        if (ProductionManager.KIND_IMAGE.equals(kind)) return "图片";
        // Any kind other than image or digital human is labelled 视频.
        return ProductionManager.KIND_DIGITAL_HUMAN.equals(kind) ? "数字人" : "视频";
    }

    private static String statusName(String status) {
        if (ProductionManager.STATUS_DONE.equals(status)) return "已完成";
        // Any status other than done or failed, unknown ones included, shows as 生成中.
        return ProductionManager.STATUS_FAILED.equals(status) ? "失败" : "生成中";
    }
}

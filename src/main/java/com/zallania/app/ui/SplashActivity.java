/*
 * Shows a theme-dependent gradient splash with the logo, a tagline and a spinner, then starts two
 * startup side tasks. After a fixed delay it routes to a home screen. Corpus warm-up runs on its
 * own thread, while device sync runs inline on the main thread. Each side task catches Throwable
 * and only logs it. The delayed task skips routing if the activity is already finishing, picks the
 * admin, agent or main screen from the login state, and clears the task.
 */
package com.zallania.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallania.app.LykeApp;
import com.zallania.app.data.AuthManager;
import com.zallania.app.data.PointsManager;
import com.zallania.app.engine.TemplateLibrary;

/**
 * 启动页：品牌图标 + 标语 + 加载环，3 秒后按登录状态与角色进入对应首页。
 *
 * 启动时预热语料、同步设备；这两步出错都只记日志，不阻塞跳转。
 */
public class SplashActivity extends Activity {
    /**
     * The countdown starts when postDelayed is called, which is after syncDevice returns. Time
     * spent syncing therefore adds to the visible splash time.
     */
    private static final int SPLASH_DELAY_MS = 3000;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        AuthManager auth = new AuthManager(this);

        // 渐变背景 + 居中 logo
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        boolean light = LykeApp.themeIsLight(this);
        // The colour stops run diagonally from top-left to bottom-right, and the palette depends
        // on the light-theme check.
        GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                light ? new int[]{0xFFF2F4F8, 0xFFE8ECF3, 0xFFF2F4F8}
                      : new int[]{0xFF1A1A2E, 0xFF0A0B0C, 0xFF2B1B4D});
        bg.setCornerRadius(0f);
        root.setBackground(bg);

        // logo 宽 230dp，高为宽的 2/3；FIT_CENTER 保持完整 logo 不裁切
        ImageView logo = new ImageView(this);
        // At density 3 the logo is 690 px wide and (int)(690 × 0.667) = 460 px tall.
        int logoPx = (int) (getResources().getDisplayMetrics().density * 230f);
        logo.setImageResource(getResources().getIdentifier("lyke_logo", "drawable", getPackageName()));
        LinearLayout.LayoutParams logoLp = new LinearLayout.LayoutParams(logoPx, (int)(logoPx * 0.667));
        logo.setLayoutParams(logoLp);
        logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(logo);

        // 标语
        TextView tagline = new TextView(this);
        tagline.setText("门店自媒体智能创作平台");
        tagline.setTextSize(14);
        tagline.setTextColor(light ? 0x991A1A1F : 0x99FFFFFF);
        tagline.setGravity(Gravity.CENTER);
        // This bottom padding of 48 is raw pixels, not dp, so the gap shrinks on dense screens.
        tagline.setPadding(0, 0, 0, 48);
        root.addView(tagline);

        // 底部加载环
        ProgressBar spin = new ProgressBar(this, null, android.R.attr.progressBarStyleSmall);
        spin.setIndeterminate(true);
        LinearLayout.LayoutParams spinLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        spinLp.gravity = Gravity.CENTER;
        spin.setLayoutParams(spinLp);
        root.addView(spin);

        setContentView(root);
        LykeApp.setupWindow(this);

        // ── 启动 hook（失败安全，不阻塞主页跳转）──
        // 1) 语料预热：在子线程访问 CATEGORIES，提前完成 TemplateLibrary 的类初始化
        new Thread(() -> {
            try {
                // Reading the static array forces TemplateLibrary's class initialisation on this
                // thread. A failure shows up as a Throwable such as ExceptionInInitializerError,
                // which is only logged.
                int n = TemplateLibrary.CATEGORIES.length; // 触发 CATEGORIES 初始化
                Log.i("ZallaNia", "语料预热完成，品类数=" + n);
            } catch (Throwable t) {
                Log.e("ZallaNia", "语料预热失败", t);
            }
        }, "corpus-prewarm").start();
        // 2) 设备同步
        try {
            // This call runs synchronously on the main thread before the routing task is even
            // posted.
            new PointsManager(this).syncDevice();
        } catch (Throwable t) {
            Log.e("ZallaNia", "设备同步失败（不影响启动）", t);
        }

        // 3) 3秒后跳转：已登录按角色进对应后台；未登录进首页
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // Back during the splash finishes it, and then the app is not reopened.
            if (isFinishing()) return;
            Intent it;
            // Logged-in users go to the admin or agent activity when homeTarget returns exactly
            // "admin" or "agent"; any other value, and every logged-out user, goes to
            // MainActivity.
            if (auth.isLoggedIn()) {
                String target = auth.homeTarget();
                if ("admin".equals(target)) it = new Intent(this, AdminBackstageActivity.class);
                else if ("agent".equals(target)) it = new Intent(this, AgentBackstageActivity.class);
                else it = new Intent(this, MainActivity.class);
            } else it = new Intent(this, MainActivity.class);
            // Clearing the task removes the splash, so Back from the home screen does not show it
            // again.
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(it); finish();
        }, SPLASH_DELAY_MS);
    }
}

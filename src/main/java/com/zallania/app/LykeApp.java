package com.zallania.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zallania.app.data.ApiConfig;
import com.zallania.app.data.ProductionManager;
import com.zallania.app.ui.ChatActivity;
import com.zallania.app.util.PosterComposer;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Application root — global theme engine observer + uncaught crash handler.
 *
 * • Registers {@link ActivityLifecycleCallbacks} so every Activity adopts a
 *   runtime theme change automatically: it re-applies the theme (window background,
 *   status/navigation bars) and, if it was built for a different theme,
 *   recreates itself — keeping each live page visually in sync.
 * • Installs a default uncaught-exception handler that persists the FULL stack
 *   trace to files/lyke_crash.log so a crashed flow can be diagnosed.
 */
public class LykeApp extends Application implements Application.ActivityLifecycleCallbacks {

    /** Theme ids. */
    public static final int THEME_LIGHT = 0;
    public static final int THEME_DARK  = 1;

    // Modern theme background / accent colours
    private static final int BG_LIGHT     = 0xFFF2F4F8;
    private static final int BG_DARK      = 0xFF0A0A0C;
    private static final int ACCENT_LIGHT = 0xFF2F6BFF;
    private static final int ACCENT_DARK  = 0xFF5B8CFF;

    /** Bumped every time the theme changes so late/background pages can check for staleness. */
    private static int sThemeVersion = 0;

    /** Per-activity theme version recorded at build/apply time (avoids redundant rebuilds on resume). */
    private final Map<Activity, Integer> builtVersions = new WeakHashMap<>();

    /** Current global theme id. */
    public static int theme(Context c) {
        // The persisted setting is read again on every call, so there is no cached theme to
        // invalidate.
        return new ApiConfig(c).getTheme();
    }

    /** True when the LIGHT (浅色) theme is active. */
    public static boolean themeIsLight(Context c) {
        // Any stored value other than THEME_LIGHT is treated as dark.
        return theme(c) == THEME_LIGHT;
    }

    /** Theme-aware accent colour for ambient accents. */
    public static int themeAccent(Context c) {
        return themeIsLight(c) ? ACCENT_LIGHT : ACCENT_DARK;
    }

    /** Monotonic key that increments on each theme change — compare to detect theme-built views. */
    public static int themeVersion() {
        return sThemeVersion;
    }

    /** True when the theme has changed since {@code version}. */
    public static boolean themeChangedSince(int version) {
        return sThemeVersion != version;
    }

    /**
     * Call after the theme value has been persisted; bumps the theme version and re-applies the
     * theme to {@code current}. Other activities built on an older version are recreated on resume.
     */
    public static void notifyThemeChanged(Activity current) {
        // The bump also marks the current activity as stale, since builtVersions is not updated
        // here, so it is recreated on its next resume too.
        sThemeVersion++;
        applyTheme(current);
        setupWindow(current);
    }

    // ── Lifecycle ────────────────────────────────────────────────────────────

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        installCrashHandler();
        ProductionManager.resumePendingOnce(this);
        PosterComposer.initTypeface(this);
    }

    // ── Crash handler ────────────────────────────────────────────────────────

    private void installCrashHandler() {
        // Captured before replacing it, so the default crash behaviour still runs after the log is
        // written.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            // Logging failures are swallowed so the chained handler always runs.
            try { writeCrashLog(this, "thread=" + thread.getName(), throwable); }
            catch (Throwable ignored) { }
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            } else {
                throw new RuntimeException(throwable);
            }
        });
    }

    public static void writeCrashLog(Context ctx, String tag, Throwable t) {
        try {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            File f = new File(ctx.getFilesDir(), "lyke_crash.log");
            // Opened in append mode, so the file grows across crashes, with each entry ending in a
            // "----" line.
            try (FileWriter fw = new FileWriter(f, true)) {
                fw.write("ZallaNia crash @ " + new Date() + "  [" + tag + "]\n");
                fw.write(sw.toString());
                fw.write("\n----\n");
            }
        } catch (Throwable ignored) { }
    }

    // ── Window / status bars ─────────────────────────────────────────────────

    /**
     * Configure the system status bar and navigation bar for the current theme.
     * Also clears any translucent bar flags so the bars are drawn with the theme colour.
     */
    public static void setupWindow(Activity a) {
        try {
            final Window w = a.getWindow();

            // Remove flags that create gaps / force insets
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // The bar colour calls below only take effect with this flag set and the translucent
            // flags cleared.
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            boolean light = themeIsLight(a);
            int statusBg  = light ? BG_LIGHT : BG_DARK;
            int navBg     = light ? BG_LIGHT : BG_DARK;
            w.setStatusBarColor(statusBg);
            w.setNavigationBarColor(navBg);

            // Dark icons on light background, light icons on dark background
            int flags = w.getDecorView().getSystemUiVisibility();
            if (light) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                       | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            } else {
                // This clears both bits, the same as flags &= ~(LIGHT_STATUS | LIGHT_NAVIGATION).
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
            w.getDecorView().setSystemUiVisibility(flags);
        } catch (Exception ignored) { }
    }

    /**
     * Set the root content view background to the current theme's surface colour.
     */
    public static void applyTheme(Activity a) {
        ViewGroup content = a.findViewById(android.R.id.content);
        // This does nothing before a content view has been set.
        if (content == null || content.getChildCount() == 0) return;
        View root = content.getChildAt(0);
        root.setBackgroundColor(themeIsLight(a) ? BG_LIGHT : BG_DARK);
    }

    // ── ActivityLifecycleCallbacks ───────────────────────────────────────────

    @Override public void onActivityCreated(Activity a, Bundle s) {}
    @Override public void onActivityStarted(Activity a) {}

    @Override
    public void onActivityResumed(Activity a) {
        applyTheme(a);
        setupWindow(a);
        Integer built = builtVersions.get(a);
        int live = sThemeVersion;
        // On the first resume of an activity the current version is only recorded, so that resume
        // never triggers a recreate.
        if (built == null) {
            builtVersions.put(a, live);
        } else if (built != live) {
            builtVersions.put(a, live);
            // ChatActivity is never recreated. It only gets the background and bar colours
            // re-applied by the two calls above.
            if (!(a instanceof ChatActivity)) a.recreate();
        }
    }

    @Override public void onActivityPaused(Activity a) {}
    @Override public void onActivityStopped(Activity a) {}
    @Override public void onActivitySaveInstanceState(Activity a, Bundle outState) {}
    @Override public void onActivityDestroyed(Activity a) {}
}

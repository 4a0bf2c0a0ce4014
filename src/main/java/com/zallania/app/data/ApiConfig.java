package com.zallania.app.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.zallania.app.LykeApp;

/** App settings kept in SharedPreferences: backend address, theme and AI provider switches. */
public class ApiConfig {

    public static final String PREFS = "lyke_config";
    public static final String KEY_BACKEND_URL = "backend_url";
    /** The server stand-in's port on this machine (README). */
    public static final String DEFAULT_BACKEND_URL = "http://127.0.0.1:8787";

    private final SharedPreferences sp;

    public ApiConfig(Context ctx) {
        this.sp = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getBackendUrl() { return sp.getString(KEY_BACKEND_URL, DEFAULT_BACKEND_URL); }

    public int getTheme() { return sp.getInt("theme", LykeApp.THEME_DARK); }

    public void setTheme(int theme) { sp.edit().putInt("theme", theme).apply(); }

    public boolean isZhipuImage() { return sp.getBoolean("zhipu_image", false); }

    public boolean isZhipuText() { return sp.getBoolean("zhipu_text", false); }
}

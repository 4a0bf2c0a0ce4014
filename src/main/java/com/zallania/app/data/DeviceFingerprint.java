/*
 * Produces a per-install device identifier and a few hardware descriptors for backend requests.
 * getDeviceId returns the value cached in SharedPreferences when it has at least 16 characters.
 * Otherwise it joins ANDROID_ID, several Build fields and, when readable, the serial with '|'
 * separators. It hashes that string with SHA-256 and caches the first 40 hex characters. The other
 * getters read Build and the display metrics afresh on each call.
 */
package com.zallania.app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 本地设备指纹：按 ANDROID_ID + 硬件信息拼接后做 SHA-256，
 * 一经算出就持久化到 SharedPreferences。
 */
public class DeviceFingerprint {

    private static final String PREFS = "lyke_device";
    private static final String KEY_FP = "fingerprint";

    public static String getDeviceId(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String cached = sp.getString(KEY_FP, null);
        // Shorter or absent cached values are recomputed and overwritten, so the fallback
        // 'dev-unknown' (11 characters) is stored but never reused.
        if (cached != null && cached.length() >= 16) return cached;

        StringBuilder raw = new StringBuilder();
        // 1) ANDROID_ID
        String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null) raw.append(androidId);
        // 2) 硬件特征
        raw.append("|").append(android.os.Build.BRAND)
                .append("|").append(android.os.Build.MODEL)
                .append("|").append(android.os.Build.DEVICE)
                .append("|").append(android.os.Build.BOARD)
                .append("|").append(android.os.Build.PRODUCT)
                .append("|").append(android.os.Build.MANUFACTURER);
        // 3) Build serial（无权限时取不到则跳过）
        String serial = "";
        try {
            // getSerial throws when the app lacks permission to read it. The catch leaves the
            // serial empty, so it is simply left out of the hashed input.
            serial = android.os.Build.getSerial();
        } catch (Throwable ignore) {}
        if (serial != null && !serial.isEmpty()) raw.append("|").append(serial);

        String hash = sha256(raw.toString());
        if (hash == null || hash.isEmpty()) {
            // 极端情况：用 ANDROID_ID 兜底
            hash = "dev-" + (androidId == null ? "unknown" : androidId);
        }
        // 截断到 40 字符
        if (hash.length() > 40) hash = hash.substring(0, 40);
        // The digest is 64 hex characters, cut to 40 above before caching; apply writes the
        // preference asynchronously.
        sp.edit().putString(KEY_FP, hash).apply();
        return hash;
    }

    /** 返回本地设备硬件信息 */
    public static String getModel() { return android.os.Build.MODEL; }
    public static String getBrand() { return android.os.Build.BRAND; }
    public static String getOs() { return "Android " + android.os.Build.VERSION.RELEASE; }
    public static String getSdk() { return String.valueOf(android.os.Build.VERSION.SDK_INT); }
    public static String getScreen(Context ctx) {
        try {
            DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
            return dm.widthPixels + "x" + dm.heightPixels;
        } catch (Throwable t) { return ""; }
    }

    private static String sha256(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] b = md.digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            // Each of the 32 digest bytes becomes two lowercase hex digits, negative bytes
            // included, giving 64 characters.
            for (byte x : b) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) { return null; }
    }
}

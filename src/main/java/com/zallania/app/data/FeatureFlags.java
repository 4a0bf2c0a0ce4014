/*
 * Decides whether a feature is shown. When serverKey maps the name and the server map holds a
 * non-null entry for that key, the entry wins. Otherwise defaultOn decides, and it hides exactly
 * two names by default.
 */
package com.zallania.app.data;

import java.util.Map;

/** Controls feature visibility. Defaults + optional server-driven overrides. */
public final class FeatureFlags {
    private FeatureFlags() {}

    /** 服务端按 featureFlags(如 tts / shortVideo / digitalHuman)逐项覆盖；未下发的保持默认。 */
    private static volatile Map<String, Boolean> serverOverride = null;

    private static boolean defaultOn(String feature) {
        // 数字人、短视频AI制作默认隐藏
        if ("数字人".equals(feature)) return false;
        return !"短视频AI制作".equals(feature);
    }

    /** 应用服务端下发的开关。空则仍走默认。 */
    public static void applyServerFlags(Map<String, Boolean> flags) {
        if (flags == null || flags.isEmpty()) return;
        // The whole map is replaced, not merged, so a later call drops keys that an earlier one
        // had. A null or empty map leaves the previous override in place.
        serverOverride = flags;
    }

    private static String serverKey(String feature) {
        if ("数字人".equals(feature)) return "digitalHuman";
        if ("短视频AI制作".equals(feature)) return "shortVideo";
        if ("语音合成".equals(feature) || "TTS".equals(feature)) return "tts";
        return null;
    }

    public static boolean isVisible(String feature) {
        if (feature == null) return true;
        String k = serverKey(feature);
        if (k != null && serverOverride != null && serverOverride.containsKey(k)) {
            Boolean b = serverOverride.get(k);
            if (b != null) return b;
        }
        return defaultOn(feature);
    }
}

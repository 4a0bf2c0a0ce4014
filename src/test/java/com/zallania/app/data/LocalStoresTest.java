/*
 * Tests the small local stores: HistoryStore, FeatureFlags, DeviceFingerprint, SecurePrefs and
 * RegionData. None of them uses the backend. HistoryStore, DeviceFingerprint and SecurePrefs keep
 * their data in the app's storage, so these tests write and read through separate calls or
 * instances. FeatureFlags keeps its state statically, so its test puts the two keys it changes
 * back in a finally block.
 */
package com.zallania.app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LocalStoresTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test public void historyKeepsNonBlankEntriesNewestFirst() throws Exception {
        HistoryStore h = new HistoryStore(ctx);
        h.add("文案", "  ");
        h.add("文案", null);
        // Blank and null entries are dropped, not stored.
        assertTrue(h.getAll().isEmpty());
        h.add("文案", "第一条");
        Thread.sleep(5);   // ids are creation times
        h.add("海报", "第二条");
        Thread.sleep(5);   // ids are creation times
        h.add("脚本", "第三条");
        // A new instance reads what the first one wrote, so entries are persisted and ordered
        // newest first.
        List<HistoryStore.Record> all = new HistoryStore(ctx).getAll();
        assertEquals(List.of("第三条", "第二条", "第一条"), List.of(all.get(0).content, all.get(1).content, all.get(2).content));
        // Deleting by id removes only the middle entry; the other two keep their order.
        h.deleteOne(all.get(1).id);
        assertEquals(List.of("第三条", "第一条"), List.of(h.getAll().get(0).content, h.getAll().get(1).content));
        h.deleteAll();
        assertTrue(h.getAll().isEmpty());
    }

    @Test public void featureFlagsDefaultsAndServerOverrides() {
        assertFalse(FeatureFlags.isVisible("数字人"));
        assertFalse(FeatureFlags.isVisible("短视频AI制作"));
        assertTrue(FeatureFlags.isVisible("海报"));
        // A null feature name counts as visible.
        assertTrue(FeatureFlags.isVisible(null));
        // An empty server map changes nothing.
        FeatureFlags.applyServerFlags(new HashMap<>());
        assertFalse(FeatureFlags.isVisible("数字人"));
        Map<String, Boolean> flags = new HashMap<>();
        flags.put("digitalHuman", true);
        // The server uses its own keys: digitalHuman turns on 数字人 and tts turns off TTS.
        flags.put("tts", false);
        FeatureFlags.applyServerFlags(flags);
        try {
            assertTrue(FeatureFlags.isVisible("数字人"));
            assertFalse("keys the server leaves out keep their default", FeatureFlags.isVisible("短视频AI制作"));
            assertFalse(FeatureFlags.isVisible("TTS"));
            assertTrue(FeatureFlags.isVisible("海报"));
        } finally {
            Map<String, Boolean> defaults = new HashMap<>();
            defaults.put("digitalHuman", false);
            defaults.put("tts", true);
            // Sets digitalHuman back to false and tts back to true, so other tests in the same run
            // start from these values.
            FeatureFlags.applyServerFlags(defaults);
        }
    }

    @Test public void deviceIdIsStableOnceComputed() {
        String id = DeviceFingerprint.getDeviceId(ctx);
        // The id is 40 lowercase hex characters.
        assertTrue(id, id.matches("[0-9a-f]{40}"));
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "changed-android-id");
        // Changing ANDROID_ID after the first call does not change the id, because the computed
        // value is kept.
        assertEquals(id, DeviceFingerprint.getDeviceId(ctx));
        ctx.getSharedPreferences("lyke_device", Context.MODE_PRIVATE).edit().clear().commit();
        // Clearing the lyke_device prefs forces a recompute from the changed ANDROID_ID, which
        // gives a different id.
        assertNotEquals(id, DeviceFingerprint.getDeviceId(ctx));
    }

    @Test public void securePrefsRoundTripWithThePlainFallback() {
        SecurePrefs.putString(ctx, "k", "值 value");
        SecurePrefs.putInt(ctx, "n", 42);
        assertEquals("值 value", SecurePrefs.getString(ctx, "k", "def"));
        assertEquals(42, SecurePrefs.getInt(ctx, "n", 0));
        String raw = ctx.getSharedPreferences("zallania_secure", Context.MODE_PRIVATE).getString("k", "");
        // Robolectric has no keystore, so SecurePrefs stores values with a ~PLAIN~ prefix instead
        // of encrypting them.
        assertTrue("no keystore here, so the value is kept marked plain", raw.startsWith("~PLAIN~"));
        ctx.getSharedPreferences("zallania_secure", Context.MODE_PRIVATE).edit().putString("n", "not-base64").commit();
        // A value that cannot be decoded makes getInt return the caller's default (7), but
        // getString returns "" rather than its default.
        assertEquals(7, SecurePrefs.getInt(ctx, "n", 7));
        assertEquals("", SecurePrefs.getString(ctx, "n", "def"));
        // Putting null removes the key, so contains is false and getString falls back to the
        // default.
        SecurePrefs.putString(ctx, "k", null);
        assertFalse(SecurePrefs.contains(ctx, "k"));
        assertEquals("def", SecurePrefs.getString(ctx, "k", "def"));
        SecurePrefs.clear(ctx);
        assertFalse(SecurePrefs.contains(ctx, "n"));
    }

    @Test public void regionDataLevels() {
        assertEquals("北京市", RegionData.getProvinces().get(0));
        assertTrue(RegionData.getCities("广东省").contains("深圳市"));
        List<String> sz = RegionData.getDistricts("广东省", "深圳市");
        // 深圳市 has 6 districts, and 南山区 is listed first.
        assertEquals(6, sz.size());
        assertEquals("南山区", sz.get(0));
        sz.add("copy only");
        // The returned list is a copy: adding to it does not change the next lookup.
        assertEquals(6, RegionData.getDistricts("广东省", "深圳市").size());
        assertTrue(RegionData.getCities("火星").isEmpty());
        // An unknown province or city gives an empty list, not null.
        assertTrue(RegionData.getDistricts("广东省", "火星市").isEmpty());
    }
}

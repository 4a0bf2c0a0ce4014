/*
 * Stores string and int values in a private SharedPreferences file, encrypting each one with an
 * AES-GCM key kept in Android Keystore under a fixed alias. encrypt produces Base64 of the IV
 * followed by the ciphertext and tag, and decrypt splits that at the 12-byte IV. When encryption
 * throws, the value is written as a marker prefix plus the plain text, and decrypt returns the
 * text after that prefix. Ints are stored as encrypted decimal strings, so both kinds share one
 * file and one format.
 */
package com.zallania.app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * SecurePrefs：敏感字段的应用层加密封装。
 *
 * <ul>
 *   <li><b>安全存储</b>：Cipher 用 <b>AES-256-GCM</b>；密钥由
 *       {@link KeyGenerator}(AES/GCM) 经 {@link KeyGenParameterSpec} 生成并放进
 *       <b>Android Keystore</b>。</li>
 *   <li><b>Keystore 不可用降级</b>：加密失败时以 <code>~PLAIN~</code> 前缀 + 明文存储，
 *       读出时识别并兼容，不丢数据。</li>
 * </ul>
 *
 * <p>set/get 仅做字符串序列化与加解密：解密失败返回空串，int 解析失败返回默认值。</p>
 */
public final class SecurePrefs {

    private static final String SP_NAME = "zallania_secure";
    private static final String KS_ALIAS = "lyke_secure_aes";
    private static final String ALGO = "AES/GCM/NoPadding";
    /**
     * decrypt assumes the first 12 bytes are the IV, which matches the GCM IV the cipher generates
     * in encrypt.
     */
    private static final int GCM_IV_LEN = 12;
    /**
     * Tag length in bits, which is 16 bytes appended to each ciphertext.
     */
    private static final int GCM_TAG_LEN = 128;
    /** Keystore 不可用时的明文降级标记前缀。 */
    private static final String PLAIN_PREFIX = "~PLAIN~";

    private SecurePrefs() {}

    private static SharedPreferences sp(Context ctx) {
        return ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    // ---------------- Keystore 密钥 ----------------

    private static SecretKey getOrCreateKey() throws Exception {
        KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
        // The Keystore must be loaded before aliases can be queried.
        ks.load(null);
        // Reusing the existing key keeps earlier values readable. A newly generated key would make
        // decrypt return empty strings for them.
        if (ks.containsAlias(KS_ALIAS)) {
            return (SecretKey) ks.getKey(KS_ALIAS, null);
        }
        KeyGenerator kg = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        // The key is limited to GCM with no padding at 256 bits, matching ALGO.
        kg.init(new KeyGenParameterSpec.Builder(KS_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256)
                .build());
        return kg.generateKey();
    }

    // ---------------- 加解密 ----------------

    /** 加密明文为 Base64(IV || ciphertext+tag)；失败返回带 PLAIN 标记的明文。 */
    private static String encrypt(String plain) {
        try {
            SecretKey key = getOrCreateKey();
            Cipher cipher = Cipher.getInstance(ALGO);
            // No IV is supplied, so the cipher creates a new one for each call, which is read back
            // through getIV.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] iv = cipher.getIV();
            byte[] ct = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // For the five-byte text "hello", out holds 12 IV bytes, 5 ciphertext bytes and 16 tag
            // bytes, 33 in all.
            byte[] out = new byte[iv.length + ct.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(ct, 0, out, iv.length, ct.length);
            // NO_WRAP keeps the output on one line and matches the flag used when decoding.
            return android.util.Base64.encodeToString(out, android.util.Base64.NO_WRAP);
        } catch (Exception e) {
            // Keystore 不可用 → 明文降级（标记前缀，读出兼容）
            return PLAIN_PREFIX + plain;
        }
    }

    /** 解密；失败返回空串。 */
    private static String decrypt(String stored) {
        // Values marked by the fallback are returned without touching the Keystore.
        if (stored.startsWith(PLAIN_PREFIX)) {
            return stored.substring(PLAIN_PREFIX.length());
        }
        try {
            SecretKey key = getOrCreateKey();
            byte[] data = android.util.Base64.decode(stored, android.util.Base64.NO_WRAP);
            // Any decoding, key or tag failure below lands in the catch and yields an empty
            // string.
            byte[] iv = Arrays.copyOfRange(data, 0, GCM_IV_LEN);
            byte[] ct = Arrays.copyOfRange(data, GCM_IV_LEN, data.length);
            Cipher cipher = Cipher.getInstance(ALGO);
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(GCM_TAG_LEN, iv));
            return new String(cipher.doFinal(ct), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    // ---------------- 对外 API ----------------

    public static void putString(Context ctx, String key, String value) {
        // A null value removes the key, so a later getString returns the caller's default.
        if (value == null) {
            sp(ctx).edit().remove(key).apply();
            return;
        }
        sp(ctx).edit().putString(key, encrypt(value)).apply();
    }

    public static String getString(Context ctx, String key, String def) {
        String stored = sp(ctx).getString(key, null);
        if (stored == null) return def;
        String dec = decrypt(stored);
        // decrypt returns an empty string on failure, so a value that exists but cannot be read
        // gives an empty string rather than def.
        return dec == null ? def : dec;
    }

    public static void putInt(Context ctx, String key, int value) {
        sp(ctx).edit().putString(key, encrypt(String.valueOf(value))).apply();
    }

    public static int getInt(Context ctx, String key, int def) {
        String stored = sp(ctx).getString(key, null);
        if (stored == null) return def;
        try {
            String dec = decrypt(stored);
            // An empty string from a failed decryption makes parseInt throw, which returns def.
            return Integer.parseInt(dec);
        } catch (Exception e) {
            return def;
        }
    }

    public static boolean contains(Context ctx, String key) {
        // Only checks that a value is stored; it is true even when that value can no longer be
        // decrypted.
        return sp(ctx).contains(key);
    }

    public static void clear(Context ctx) {
        // Removes every stored value; the Keystore key stays and is reused by the next write.
        sp(ctx).edit().clear().apply();
    }
}

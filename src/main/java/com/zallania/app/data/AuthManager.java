/*
 * Keeps the login session as two SecurePrefs strings: a token, and the user object serialised as
 * JSON. Login state, phone, balance and role are all derived from these two strings. Every getter
 * re-reads and re-parses what is stored, so results follow the latest save, setBalance or logout.
 */
package com.zallania.app.data;

import android.content.Context;

import org.json.JSONObject;

/** The login session: token and user profile, kept with SecurePrefs. */
public class AuthManager {

    private static final String KEY_TOKEN = "login_token";
    private static final String KEY_USER = "login_user";

    private final Context ctx;

    public AuthManager(Context ctx) { this.ctx = ctx; }

    public void save(String token, JSONObject user) {
        // A null token is stored as "", which isLoggedIn reads as logged out.
        SecurePrefs.putString(ctx, KEY_TOKEN, token == null ? "" : token);
        SecurePrefs.putString(ctx, KEY_USER, (user == null ? new JSONObject() : user).toString());
    }

    public boolean isLoggedIn() { return !getToken().isEmpty(); }

    public String getToken() { return SecurePrefs.getString(ctx, KEY_TOKEN, ""); }

    public JSONObject getUser() {
        // Unparseable stored text falls back to an empty object, so the opt getters below return
        // their defaults.
        try { return new JSONObject(SecurePrefs.getString(ctx, KEY_USER, "{}")); }
        catch (Exception e) { return new JSONObject(); }
    }

    public String getPhone() { return getUser().optString("phone", ""); }

    public int getBalance() { return getUser().optInt("balance", 0); }

    /**
     * Rewrites the whole stored user JSON with the new balance; if anything throws, the old value
     * stays.
     */
    public void setBalance(int balance) {
        try {
            JSONObject u = getUser();
            u.put("balance", balance);
            SecurePrefs.putString(ctx, KEY_USER, u.toString());
        } catch (Exception ignored) { }
    }

    public boolean isAgent() { return "agent".equals(getUser().optString("role")); }

    /** "admin", "agent", or "main" for every other role. */
    public String homeTarget() {
        String role = getUser().optString("role");
        return "admin".equals(role) || "agent".equals(role) ? role : "main";
    }

    public void logout() {
        SecurePrefs.putString(ctx, KEY_TOKEN, null);
        SecurePrefs.putString(ctx, KEY_USER, null);
    }
}

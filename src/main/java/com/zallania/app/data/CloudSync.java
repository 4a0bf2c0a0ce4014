/*
 * Copies the signed-in user's profile and store details between the backend and local storage, and
 * does nothing when AuthManager reports no login. refresh fetches the profile and saves the user
 * object under the existing token. It then copies the non-empty store fields into DbHelper,
 * storing category under the key type. uploadStore reads the same five fields back out of
 * DbHelper, sends them, and ignores the reply.
 */
package com.zallania.app.data;

import android.content.Context;

import com.zallania.app.net.BackendClient;

import org.json.JSONObject;

/** Pulls the logged-in user + store profile from the cloud into local storage. */
public final class CloudSync {
    private CloudSync() {}

    public static void refresh(Context ctx) {
        AuthManager auth = new AuthManager(ctx);
        if (!auth.isLoggedIn()) return;
        BackendClient c = new BackendClient(new ApiConfig(ctx).getBackendUrl(), auth.getToken());
        // The request completes asynchronously, so refresh returns before anything is stored. A
        // non-200 reply or a null body changes nothing.
        c.get("/api/user/me", (code, json, error) -> {
            if (code == 200 && json != null) {
                JSONObject u = json.optJSONObject("user");
                if (u != null) auth.save(auth.getToken(), u);
                JSONObject s = json.optJSONObject("store");
                if (s != null) {
                    DbHelper db = new DbHelper(ctx);
                    put(db, s, "name", "name"); put(db, s, "category", "type");
                    put(db, s, "city", "city"); put(db, s, "district", "district");
                    put(db, s, "address", "address");
                }
            }
        });
    }

    /** Push local store profile to cloud. */
    public static void uploadStore(Context ctx) {
        AuthManager auth = new AuthManager(ctx);
        if (!auth.isLoggedIn()) return;
        DbHelper db = new DbHelper(ctx);
        try {
            JSONObject j = new JSONObject();
            j.put("name", db.getStoreInfo("name"));
            j.put("category", db.getStoreInfo("type"));
            j.put("city", db.getStoreInfo("city"));
            j.put("district", db.getStoreInfo("district"));
            j.put("address", db.getStoreInfo("address"));
            new BackendClient(new ApiConfig(ctx).getBackendUrl(), auth.getToken())
                    .put("/api/user/store", j, (c, js, e2) -> { });
        } catch (Exception ignored) { }
    }

    /**
     * Empty or missing server values are skipped, so a blank field on the server never erases a
     * value already saved locally.
     */
    private static void put(DbHelper db, JSONObject s, String key, String dbKey) {
        String v = s.optString(key, "");
        if (!v.isEmpty()) db.setStoreInfo(dbKey, v);
    }
}

package com.zallania.app.net;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.zallania.app.data.ApiConfig;
import com.zallania.app.data.AuthManager;

import org.json.JSONObject;

/** Higher-level server calls on top of BackendClient. */
public class NetworkClient {

    /** Posts the phone's last known location with the session's token; without permission or a fix it does nothing. */
    public static void reportPhoneLocation(Context ctx) {
        try {
            if (ctx.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ctx.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) return;
            LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
            Location loc = null;
            for (String p : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(p);
                if (l != null && (loc == null || l.getTime() > loc.getTime())) loc = l;
            }
            AuthManager auth = new AuthManager(ctx);
            if (loc == null || !auth.isLoggedIn()) return;
            JSONObject body = new JSONObject();
            body.put("lat", loc.getLatitude());
            body.put("lng", loc.getLongitude());
            new BackendClient(new ApiConfig(ctx).getBackendUrl(), auth.getToken())
                    .post("/api/user/location", body, (code, json, err) -> { });
        } catch (Exception ignored) { }
    }
}

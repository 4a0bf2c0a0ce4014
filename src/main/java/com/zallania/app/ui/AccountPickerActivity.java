/*
 * Lists the accounts passed as a JSON array in the "accounts_json" extra, one tappable card each
 * showing nickname, role and phone. A tap hands that account object to LoginActivity.applyAndRoute
 * together with this screen's AuthManager.
 */
package com.zallania.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zallania.app.LykeApp;
import com.zallania.app.data.AuthManager;
import com.zallania.app.util.UiKit;

import org.json.JSONArray;
import org.json.JSONObject;

/** 一个手机号下有多个账号时选择登录哪一个；选中后与单账号登录一样保存并进入对应首页。 */
public class AccountPickerActivity extends Activity {

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        AuthManager auth = new AuthManager(this);
        ScrollView sv = new ScrollView(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(UiKit.dp(this, 18), UiKit.dp(this, 28), UiKit.dp(this, 18), UiKit.dp(this, 28));
        sv.addView(root);
        setContentView(sv);
        LykeApp.setupWindow(this);

        root.addView(UiKit.header(this, "选择账号", this::finish));
        root.addView(UiKit.subtitle(this, "该手机号下有多个账号，请选择要登录的账号"));
        JSONArray accounts;
        // A missing or malformed extra makes the JSONArray constructor throw, so the page then
        // shows only the header and subtitle.
        try { accounts = new JSONArray(getIntent().getStringExtra("accounts_json")); }
        catch (Exception e) { accounts = new JSONArray(); }
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject acc = accounts.optJSONObject(i);
            // Entries that are not JSON objects are skipped.
            if (acc == null) continue;
            LinearLayout card = UiKit.card(this, UiKit.glassFill(this));
            card.addView(UiKit.row(this, acc.optString("nickname", "-"), roleName(acc.optString("role")), UiKit.accent(this)));
            card.addView(UiKit.subtitle(this, acc.optString("phone", "")));
            card.setOnClickListener(v -> LoginActivity.applyAndRoute(this, auth, acc));
            root.addView(card);
        }
    }

    /**
     * Follows the same split as AuthManager.homeTarget: admin and agent get their own labels, and
     * every other role, including an empty one, shows as 商户.
     */
    private static String roleName(String role) {
        if ("admin".equals(role)) return "管理员";
        if ("agent".equals(role)) return "代理商";
        return "商户";
    }
}

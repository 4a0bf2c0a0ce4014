/*
 * Collects a phone number and password, sends them to BackendClient.loginAll, and acts on the
 * accounts the server returns. With exactly one account, its token and profile are saved through
 * AuthManager and the user goes to an admin, agent or main home screen, chosen by auth.homeTarget.
 * With several accounts, the whole array is handed as JSON to AccountPickerActivity and this
 * screen closes. The home screen is launched with the task cleared, so Back never returns to
 * login.
 */
package com.zallania.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zallania.app.LykeApp;
import com.zallania.app.data.ApiConfig;
import com.zallania.app.data.AuthManager;
import com.zallania.app.net.BackendClient;
import com.zallania.app.net.NetworkClient;
import com.zallania.app.util.UiKit;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends Activity {
    /**
     * Both are created in onCreate. attemptLogin reads the backend URL from apiConfig, and
     * applyAndRoute writes the session through auth.
     */
    private AuthManager auth;
    private ApiConfig apiConfig;

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        apiConfig = new ApiConfig(this);
        auth = new AuthManager(this);

        ScrollView sv = new ScrollView(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(UiKit.dp(this,18), UiKit.dp(this,28), UiKit.dp(this,18), UiKit.dp(this,28));
        sv.addView(root);
        setContentView(sv);
        LykeApp.setupWindow(this);

        root.addView(UiKit.title(this, "登录来客 AI"));
        root.addView(UiKit.subtitle(this, "登录后进入创作工作台或对应的管理后台"));

        root.addView(UiKit.subtitle(this, "手机号"));
        EditText phone = UiKit.input(this, "请输入注册手机号", android.text.InputType.TYPE_CLASS_PHONE);
        root.addView(phone);
        root.addView(UiKit.subtitle(this, "密码"));
        EditText pass = UiKit.input(this, "请输入密码", android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
        root.addView(pass);

        root.addView(UiKit.button(this, "登 录", UiKit.accent(this), () -> {
            // Only the phone number is trimmed. Spaces in the password are kept and sent as typed.
            String p = phone.getText().toString().trim();
            String pw = pass.getText().toString();
            if (p.isEmpty() || pw.isEmpty()) { UiKit.toast(this, "请输入手机号和密码"); return; }
            attemptLogin(p, pw);
        }));

        TextView regLink = UiKit.text(this, "还没有账号？立即注册", 14, UiKit.accent(this), true);
        regLink.setGravity(Gravity.CENTER);
        regLink.setPadding(0, dp(18), 0, 0);
        regLink.setOnClickListener(v -> startActivity(new Intent(this, RegisterActivity.class)));
        root.addView(regLink);
    }

    private void attemptLogin(String phone, String pass) {
        // The token is empty because no session exists yet; loginAll is what produces the tokens.
        BackendClient bc = new BackendClient(apiConfig.getBackendUrl(), "");
        bc.loginAll(phone, pass, (code, body, err) -> {
            // Success needs both HTTP 200 and a parsed body. Any other result shows the callback's
            // error text, or a generic message when that is null.
            if (code == 200 && body != null) {
                JSONArray accounts = body.optJSONArray("accounts");
                if (accounts == null || accounts.length() == 0) {
                    UiKit.toast(this, "登录失败：未返回有效账号");
                    return;
                }
                // One account skips the picker. With two or more, the choice is left to
                // AccountPickerActivity, and this activity finishes so Back does not return to it.
                if (accounts.length() == 1) {
                    JSONObject acc = accounts.optJSONObject(0);
                    if (acc == null) { UiKit.toast(this, "登录失败：账号数据异常"); return; }
                    applyAndRoute(this, auth, acc);
                } else {
                    Intent i = new Intent(this, AccountPickerActivity.class);
                    i.putExtra("accounts_json", accounts.toString());
                    startActivity(i);
                    finish();
                }
            } else {
                UiKit.toast(this, err != null ? err : "登录失败");
            }
        });
    }

    /** Saves the chosen account as the session and opens its home; AccountPickerActivity shares it. */
    static void applyAndRoute(Activity a, AuthManager auth, JSONObject selected) {
        try {
            // Missing fields fall back to defaults: token "", role "user", balance 0; optInt("id")
            // gives 0 when the id is absent.
            String token = selected.optString("token", "");
            JSONObject user = new JSONObject();
            user.put("id", selected.optInt("id"));
            user.put("phone", selected.optString("phone", ""));
            user.put("role", selected.optString("role", "user"));
            user.put("nickname", selected.optString("nickname", ""));
            user.put("balance", selected.optInt("balance", 0));
            // The session is saved before route() runs, because route reads homeTarget from the
            // same AuthManager.
            auth.save(token, user);
            NetworkClient.reportPhoneLocation(a);
        } catch (Exception e) {
            UiKit.toast(a, "登录失败：账号数据异常");
            return;
        }
        route(a, auth);
    }

    private static void route(Activity a, AuthManager auth) {
        // Only the exact strings "admin" and "agent" pick a back-office screen; any other value,
        // including null, opens MainActivity.
        String t = auth.homeTarget();
        Intent i;
        if ("admin".equals(t)) i = new Intent(a, AdminBackstageActivity.class);
        else if ("agent".equals(t)) i = new Intent(a, AgentBackstageActivity.class);
        else i = new Intent(a, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        a.startActivity(i);
        a.finish();
    }

    private int dp(int v) { return UiKit.dp(this, v); }
}

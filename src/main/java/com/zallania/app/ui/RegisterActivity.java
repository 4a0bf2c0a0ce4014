/*
 * Builds the registration form in code inside a ScrollView, and the button handler checks phone
 * and password locally before any network call. Only input that passes those checks is sent to the
 * backend register call. A 200 reply with a body saves the returned token and user, triggers
 * location reporting and replaces the whole task with the main screen. Any other result only
 * toasts the error text or a generic failure message and leaves the form as it is.
 */
package com.zallania.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zallania.app.LykeApp;
import com.zallania.app.data.ApiConfig;
import com.zallania.app.data.AuthManager;
import com.zallania.app.net.BackendClient;
import com.zallania.app.net.NetworkClient;
import com.zallania.app.util.UiKit;

/** 注册账号：昵称（选填）/手机号/密码 + 可选邀请码，成功后保存登录态并进入首页。 */
public class RegisterActivity extends Activity {
    /**
     * cfg supplies the backend URL, and auth stores the login state once registration succeeds.
     */
    private ApiConfig cfg;
    private AuthManager auth;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        // Both fields are set before the button lambda is created, because the lambda reads them
        // later.
        cfg = new ApiConfig(this); auth = new AuthManager(this);
        ScrollView sv = new ScrollView(this);
        LinearLayout root = new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(UiKit.dp(this, 18), UiKit.dp(this, 28), UiKit.dp(this, 18), UiKit.dp(this, 28));
        sv.addView(root); setContentView(sv); LykeApp.setupWindow(this);

        root.addView(UiKit.header(this, "注册账号", () -> finish()));
        root.addView(UiKit.subtitle(this, "成为来客 AI 商户，开启门店自媒体创作"));

        root.addView(UiKit.subtitle(this, "昵称"));
        EditText et = UiKit.input(this, "店铺/昵称（选填）"); root.addView(et);

        root.addView(UiKit.subtitle(this, "手机号"));
        EditText em = UiKit.input(this, "11 位手机号");
        em.setInputType(android.text.InputType.TYPE_CLASS_PHONE);
        root.addView(em);

        root.addView(UiKit.subtitle(this, "密码（至少 6 位）"));
        EditText ep = UiKit.input(this, "设置登录密码", android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
        root.addView(ep);

        root.addView(UiKit.subtitle(this, "确认密码"));
        EditText ec = UiKit.input(this, "再次输入密码", android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
        root.addView(ec);

        root.addView(UiKit.subtitle(this, "邀请码（选填）"));
        EditText eiv = UiKit.input(this, "代理商二维码令牌，填后归属该代理商");
        root.addView(eiv);

        root.addView(UiKit.button(this, "注 册", UiKit.accentGreen(this), () -> {
            String name = et.getText().toString().trim();
            String phone = em.getText().toString().trim();
            // The passwords are not trimmed, so spaces count toward the 6-character minimum and
            // must match exactly.
            String pwd = ep.getText().toString();
            String pwd2 = ec.getText().toString();
            String inviteToken = eiv.getText().toString().trim();
            // The phone must be "1" followed by exactly ten digits: "13812345678" passes, while
            // "+8613812345678" or a 10-digit number fail.
            if (!phone.matches("^1\\d{10}$")) { UiKit.toast(this, "请输入有效的 11 位手机号"); return; }
            if (pwd.length() < 6) { UiKit.toast(this, "密码至少 6 位"); return; }
            if (!pwd.equals(pwd2)) { UiKit.toast(this, "两次密码不一致"); return; }

            // An empty token is passed because the user is not logged in before registering.
            new BackendClient(cfg.getBackendUrl(), "").register(phone, pwd, name, inviteToken, (code, j, err) -> {
                // A non-200 code, or a 200 with a null body, falls through to the failure toast.
                if (code == 200 && j != null) {
                    auth.save(j.optString("token"), j.optJSONObject("user"));
                    NetworkClient.reportPhoneLocation(this); // 注册成功 → 定位上报
                    UiKit.toast(this, "注册成功");
                    // NEW_TASK together with CLEAR_TASK drops this screen and anything under it,
                    // so Back from the main screen cannot return to the form.
                    Intent it = new Intent(this, MainActivity.class); it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK); startActivity(it); finish();
                } else UiKit.toast(this, err != null ? err : "注册失败");
            });
        }));
    }
}

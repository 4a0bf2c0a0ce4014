/*
 * Shows the stored admin's role, nickname and phone with a logout link. The session is checked
 * first: anyone not logged in, or whose role is not admin, is sent to the login screen before any
 * layout is built.
 */
package com.zallania.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zallania.app.LykeApp;
import com.zallania.app.data.AuthManager;
import com.zallania.app.util.UiKit;

import org.json.JSONObject;

/** 管理后台：仅管理员可进入，显示当前管理员账号，可退出。 */
public class AdminBackstageActivity extends Activity {

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        AuthManager auth = new AuthManager(this);
        // The return after goLogin stops onCreate, so no admin content is set up for other roles.
        if (!auth.isLoggedIn() || !"admin".equals(auth.homeTarget())) { goLogin(); return; }
        ScrollView root = new ScrollView(this);
        LinearLayout page = new LinearLayout(this); page.setOrientation(LinearLayout.VERTICAL);
        page.setPadding(UiKit.dp(this,12),UiKit.dp(this,14),UiKit.dp(this,12),UiKit.dp(this,14));
        root.addView(page); setContentView(root); LykeApp.setupWindow(this);

        TextView logout = UiKit.text(this,"退出",14,UiKit.accentRed(this),true);
        logout.setPadding(UiKit.dp(this,8),UiKit.dp(this,4),UiKit.dp(this,8),UiKit.dp(this,4));
        logout.setOnClickListener(v->{ auth.logout(); goLogin(); });
        page.addView(UiKit.header(this,"管理后台",null,logout));

        JSONObject u = auth.getUser();
        LinearLayout card = UiKit.card(this,UiKit.GLASS_BG);
        card.addView(UiKit.row(this,"身份","管理员",UiKit.textPrimary(this)));
        // optString without a default gives "" for missing fields, so those rows show blank.
        card.addView(UiKit.row(this,"昵称",u.optString("nickname"),UiKit.textPrimary(this)));
        card.addView(UiKit.row(this,"手机号",u.optString("phone"),UiKit.textPrimary(this)));
        page.addView(card);
    }

    /**
     * NEW_TASK with CLEAR_TASK empties the task so back from login cannot return here, and finish
     * closes this page as well.
     */
    private void goLogin(){ Intent i=new Intent(this,LoginActivity.class); i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK); startActivity(i); finish(); }
}

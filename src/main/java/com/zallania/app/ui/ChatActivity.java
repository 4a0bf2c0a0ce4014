/*
 * Runs a chat page: each send trims the input, charges the "Lyke Chat" feature through
 * PointsManager, echoes the message, posts it to /api/ai/chat and appends either the reply or an
 * error line. Messages live only in the view hierarchy, so they are gone when the activity is
 * recreated.
 */
package com.zallania.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zallania.app.LykeApp;
import com.zallania.app.data.ApiConfig;
import com.zallania.app.data.AuthManager;
import com.zallania.app.data.PointsManager;
import com.zallania.app.net.BackendClient;
import com.zallania.app.util.UiKit;

import org.json.JSONObject;

/** Lyke Chat：与 AI 助手对话；每条消息先过积分检查，再发往服务器，回复追加在下方。 */
public class ChatActivity extends Activity {
    private LinearLayout messages;
    private ScrollView scroll;
    private EditText input;
    private PointsManager points;
    private BackendClient bc;

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        points = new PointsManager(this);
        // The BackendClient keeps the token read here, so a login made while this page is open is
        // not picked up until it is recreated.
        bc = new BackendClient(new ApiConfig(this).getBackendUrl(), new AuthManager(this).getToken());

        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setPadding(UiKit.dp(this, 14), UiKit.dp(this, 14), UiKit.dp(this, 14), UiKit.dp(this, 14));
        page.addView(UiKit.header(this, "Lyke Chat", this::finish));
        scroll = new ScrollView(this);
        // Height 0 with weight 1 lets the scroll area take all the height left after the header,
        // input and button.
        scroll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        messages = new LinearLayout(this);
        messages.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(messages);
        page.addView(scroll);
        input = UiKit.input(this, "问问 Lyke：文案、活动、经营都可以");
        page.addView(input);
        page.addView(UiKit.button(this, "发送", UiKit.accent(this), this::send));
        setContentView(page);
        LykeApp.setupWindow(this);
        addMessage("Lyke", "你好，我是 Lyke，有什么可以帮你？", false);
    }

    private void send() {
        String msg = input.getText().toString().trim();
        if (msg.isEmpty()) { UiKit.toast(this, "请输入消息"); return; }
        // Charging happens before the message is shown or sent; on a false result the method
        // returns and leaves the input untouched.
        if (!points.deductFeature("Lyke Chat", false)) return;
        addMessage("我", msg, true);
        input.setText("");
        try {
            JSONObject body = new JSONObject();
            body.put("message", msg);
            // A 200 reply without a reply field shows as an empty message, since optString yields
            // "".
            bc.post("/api/ai/chat", body, (code, j, err) -> addMessage("Lyke",
                    code == 200 && j != null ? j.optString("reply") : "发送失败：" + (err == null ? "请稍后重试" : err), false));
        } catch (Exception e) { UiKit.toast(this, "发送失败"); }
    }

    private void addMessage(String who, String text, boolean mine) {
        TextView tv = UiKit.text(this, who + "：" + text, 15, UiKit.textPrimary(this), false);
        tv.setBackground(UiKit.cardBg(this, mine ? UiKit.GLASS_ACCENT : UiKit.glassFill(this), 14, UiKit.glassBorder(this), 1));
        tv.setPadding(UiKit.dp(this, 12), UiKit.dp(this, 10), UiKit.dp(this, 12), UiKit.dp(this, 10));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, UiKit.dp(this, 8));
        tv.setLayoutParams(lp);
        messages.addView(tv);
        // The scroll is posted so it runs after the new view has been laid out; scrolling at once
        // would stop short of the message just added.
        scroll.post(() -> scroll.fullScroll(View.FOCUS_DOWN));
    }
}

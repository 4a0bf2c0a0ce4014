/*
 * Builds a page whose body depends on the "feature" extra: four known names get data sections read
 * from DbHelper, and any other name gets only the button and answer. Everything written through
 * section and line, plus chart points and saved entries, also goes into the shown buffer. generate
 * charges points, then sends the title and that buffer as one chat message, shows the reply and
 * stores it in history.
 */
package com.zallania.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.app.LykeApp;
import com.zallania.app.R;
import com.zallania.app.data.ApiConfig;
import com.zallania.app.data.AuthManager;
import com.zallania.app.data.DbHelper;
import com.zallania.app.data.HistoryStore;
import com.zallania.app.data.PointsManager;
import com.zallania.app.net.BackendClient;
import com.zallania.app.util.ChartView;
import com.zallania.app.util.UiKit;

import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 功能页：标题来自 extra "title"，先展示 extra "feature" 对应的本地数据，
 * 再「生成」：计费（extra "lab" 为实验室标记）后把标题与所示数据发给 AI，结果显示并存入历史。
 */
public class FeatureActivity extends Activity {
    private String feature, title;
    private boolean lab;
    private DbHelper db;
    private LinearLayout content;
    /** The data the page shows, sent to the AI with the title. */
    private final StringBuilder shown = new StringBuilder();
    private TextView answer;

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_feature);
        LykeApp.setupWindow(this);
        feature = getIntent().getStringExtra("feature");
        // A null feature becomes "" so the switch below cannot throw; "" matches no case.
        if (feature == null) feature = "";
        title = getIntent().getStringExtra("title");
        if (title == null) title = feature;
        lab = getIntent().getBooleanExtra("lab", false);
        db = new DbHelper(this);

        ((TextView) findViewById(R.id.tv_feature_title)).setText(title);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        content = findViewById(R.id.feature_content);

        switch (feature) {
            case "同城热点": buildHotTopics(); break;
            case "数据复盘": buildReview(); break;
            case "月度总结": buildMonthly(); break;
            case "快速录入": buildQuickEntry(); break;
        }
        // The button is added right before answer, so answer is the last child and the button the
        // one before it; buildQuickEntry relies on this.
        content.addView(UiKit.button(this, "生成", UiKit.accentPurple(this), this::generate));
        answer = UiKit.text(this, "", 14, UiKit.textPrimary(this), false);
        content.addView(answer);
    }

    /**
     * Each section heading goes both to the screen and, on its own line, into the text sent to the
     * AI.
     */
    private void section(String s) { content.addView(UiKit.subtitle(this, s)); shown.append(s).append('\n'); }

    private void line(String label, String value) {
        content.addView(UiKit.row(this, label, value, UiKit.textPrimary(this)));
        shown.append(label).append('：').append(value).append('\n');
    }

    private void buildHotTopics() {
        section("热搜词排行");
        List<Map<String, String>> topics = db.getHotTopics();
        for (int i = 0; i < topics.size(); i++) line((i + 1) + ". " + topics.get(i).get("keyword"), topics.get(i).get("heat") + " 热度");
    }

    private void buildReview() {
        section("内容效果排行（按播放）");
        for (Map<String, String> s : db.getContentStats()) line(s.get("title"), s.get("views") + " 播放 · " + s.get("likes") + " 赞");
        section("本周到店人数");
        List<Float> values = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        for (Map<String, String> r : db.getDataRecords("到店人数")) {
            // Each value must parse as a float; a non-numeric value throws out of onCreate.
            values.add(Float.parseFloat(r.get("value")));
            // The "-到店人数" suffix is stripped for the chart label, so a metric named A-到店人数 is
            // labelled A.
            labels.add(r.get("metric").replace("-到店人数", ""));
            // The chart is not text, so its points are also written into the buffer as label and
            // value pairs.
            shown.append(labels.get(labels.size() - 1)).append(' ').append(r.get("value")).append('\n');
        }
        ChartView chart = new ChartView(this);
        chart.setLight(UiKit.isLight(this));
        chart.setData(values, labels);
        chart.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiKit.dp(this, 200)));
        content.addView(chart);
    }

    private void buildMonthly() {
        LocalDate today = LocalDate.now();
        // The range runs from the first of the current month to today, both as ISO yyyy-MM-dd
        // strings from LocalDate.toString; the map's size is shown as the day count.
        Map<String, Double> rev = db.getRevenuesBetween(today.withDayOfMonth(1).toString(), today.toString());
        double total = 0;
        for (double v : rev.values()) total += v;
        section(today.getMonthValue() + " 月营收");
        line("营收合计", String.format("%.2f 元", total));
        line("记账天数", rev.size() + " 天");
        int views = 0, likes = 0, comments = 0, shares = 0;
        List<Map<String, String>> stats = db.getContentStats();
        for (Map<String, String> s : stats) {
            // The four counters are int sums of stored strings, and each must parse as an integer.
            views += Integer.parseInt(s.get("views")); likes += Integer.parseInt(s.get("likes"));
            comments += Integer.parseInt(s.get("comments")); shares += Integer.parseInt(s.get("shares"));
        }
        section("内容合计");
        line("内容条数", stats.size() + " 条");
        line("播放", views + "");
        line("点赞 / 评论 / 分享", likes + " / " + comments + " / " + shares);
    }

    private void buildQuickEntry() {
        section("录入一个平台的数据");
        EditText platform = UiKit.input(this, "平台（如 抖音）"), name = UiKit.input(this, "内容标题");
        String[] hints = {"点赞", "评论", "分享", "播放"};
        EditText[] nums = new EditText[hints.length];
        content.addView(platform);
        content.addView(name);
        for (int i = 0; i < hints.length; i++) {
            nums[i] = UiKit.input(this, hints[i], android.text.InputType.TYPE_CLASS_NUMBER);
            content.addView(nums[i]);
        }
        content.addView(UiKit.button(this, "保存", UiKit.accent(this), () -> {
            String p = platform.getText().toString().trim(), t = name.getText().toString().trim();
            // v holds likes, comments, shares and views in the order of hints, and they are passed
            // to addContentStat in that order.
            int[] v = new int[hints.length];
            if (p.isEmpty() || t.isEmpty()) { UiKit.toast(this, "请填写平台和标题"); return; }
            try {
                // One blank or non-numeric field aborts the save before anything is written to the
                // database.
                for (int i = 0; i < hints.length; i++) v[i] = Integer.parseInt(nums[i].getText().toString().trim());
            } catch (NumberFormatException e) { UiKit.toast(this, "点赞、评论、分享、播放请填写数字"); return; }
            db.addContentStat(p, t, v[0], v[1], v[2], v[3]);
            // at is the index of the 生成 button, so each saved row goes just above it and below
            // earlier saved rows. With the button at 9 and answer at 10, the row lands at 9 and
            // pushes the button to 10.
            int at = content.indexOfChild(answer) - 1;
            content.addView(UiKit.row(this, "已录入 " + p + " · " + t, v[3] + " 播放", UiKit.accentGreen(this)), at);
            shown.append(p).append(' ').append(t).append("：点赞 ").append(v[0]).append(" 评论 ").append(v[1])
                    .append(" 分享 ").append(v[2]).append(" 播放 ").append(v[3]).append('\n');
            UiKit.toast(this, "已保存");
        }));
    }

    private void generate() {
        PointsManager points = new PointsManager(this);
        // deductFeature both checks and charges. Only when it fails are the two causes told apart,
        // and if neither applies no toast is shown.
        if (!points.deductFeature(feature, lab)) {
            if (!new AuthManager(this).isLoggedIn()) UiKit.toast(this, "请先登录后使用");
            else if (!points.canAfford(feature)) UiKit.toast(this, "积分不足，请先充值");
            return;
        }
        answer.setText("生成中…");
        try {
            JSONObject body = new JSONObject();
            body.put("message", title + "\n" + shown);
            new BackendClient(new ApiConfig(this).getBackendUrl(), new AuthManager(this).getToken()).post("/api/ai/chat", body, (code, j, err) -> {
                if (code == 200 && j != null) {
                    answer.setText(j.optString("reply"));
                    // Only successful replies are saved to history, keyed by the feature name,
                    // which is "" when no extra was given.
                    new HistoryStore(this).add(feature, j.optString("reply"));
                } else answer.setText("生成失败：" + (err == null ? "请稍后重试" : err));
            });
        } catch (Exception e) { answer.setText("生成失败"); }
    }
}

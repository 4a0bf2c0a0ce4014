/*
 * Exercises FeatureActivity pages, opened from the lab screen or directly by feature key: their
 * seeded data, the quick data entry form, and paid generation. Generation needs a session, charges
 * points through the backend stub, and stores each answer in HistoryStore. The tests therefore
 * check balances on both the stub and the device.
 */
package com.zallania.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.zallania.app.AppTest;
import com.zallania.app.data.DbHelper;
import com.zallania.app.data.HistoryStore;
import com.zallania.app.data.PointsManager;

import org.json.JSONObject;
import org.junit.Test;

import java.time.LocalDate;
import java.util.List;

public class FeatureTest extends AppTest {

    /**
     * A lab card must start FeatureActivity with the lab flag set and the card's text as the
     * title; the started Intent is then launched so the page can be inspected.
     */
    private Activity openFromLab(String card) throws Exception {
        Activity lab = launch(LabActivity.class);
        click(lab, card);
        Intent i = nextStarted();
        assertTrue(i.getBooleanExtra("lab", false));
        assertEquals(card, i.getStringExtra("title"));
        return launch(i);
    }

    /**
     * Launches a feature page directly, with the key also used as the title, without going through
     * the lab screen.
     */
    private static Activity feature(String key) throws Exception {
        return launch(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), FeatureActivity.class)
                .putExtra("feature", key).putExtra("title", key).putExtra("lab", true));
    }

    @Test public void eachLabCardOpensItsPageWithItsData() throws Exception {
        // Today's revenue is saved first, so the monthly summary shows it as 1234.50 yuan.
        new DbHelper(ctx).saveRevenue(LocalDate.now().toString(), 1234.5, "");
        Activity hot = openFromLab("同城热点");
        assertTrue(texts(hot).containsAll(List.of("同城热点", "1. #上海美食探店", "9800 热度", "生成")));
        List<String> review = texts(openFromLab("数据复盘"));
        assertTrue(review.indexOf("抖音-探店视频") < review.indexOf("微信-会员活动"));
        assertTrue(review.contains("本周到店人数"));
        Activity month = openFromLab("月度数据总结");
        // The lab card's title differs from the feature key it opens.
        assertEquals("月度总结", month.getIntent().getStringExtra("feature"));
        assertTrue(texts(month).containsAll(List.of("1234.50 元", "5 条", "13680")));
        assertTrue(texts(openFromLab("快速录入数据")).contains("保存"));
    }

    @Test public void quickEntryIsCheckedSavedAndRankedInReview() throws Exception {
        Activity entry = feature("快速录入");
        // Saving first checks that platform and title are present, then that all four count fields
        // are numbers; the play count written in Chinese numerals is refused.
        click(entry, "保存");
        assertEquals("请填写平台和标题", toast());
        type(entry, "平台（如 抖音）", "视频号");
        type(entry, "内容标题", "视频号-开业直播");
        for (String h : new String[]{"点赞", "评论", "分享"}) type(entry, h, "10");
        type(entry, "播放", "九千");
        click(entry, "保存");
        assertEquals("点赞、评论、分享、播放请填写数字", toast());
        type(entry, "播放", "9999");
        click(entry, "保存");
        assertEquals("已保存", toast());
        assertTrue(texts(entry).contains("已录入 视频号 · 视频号-开业直播"));

        List<String> review = texts(feature("数据复盘"));
        // The new entry, with 9999 plays, must be the first row right under the ranking heading.
        assertEquals(review.indexOf("内容效果排行（按播放）") + 1, review.indexOf("视频号-开业直播"));
        assertTrue(review.contains("9999 播放 · 10 赞"));
    }

    @Test public void generateChargesPricedFeaturesAndKeepsTheAnswer() throws Exception {
        JSONObject session = register("13600000021", null);
        // The balance is set to 100 on both the stub user and the session before signing in, so
        // the device starts with the same figure.
        stub.byPhone("13600000021", "user").put("balance", 100);
        session.getJSONObject("user").put("balance", 100);
        signIn(session);

        Activity hot = feature("同城热点");
        click(hot, "生成");
        waitForText(hot, "【AI 替身】");
        assertTrue(texts(hot).toString().contains("1. #上海美食探店：9800 热度"));
        // From the expected balances, hot topics costs 4 points and the monthly summary 10 (96
        // down to 86), while the review generation leaves the balance at 86.
        waitUntil(() -> new PointsManager(ctx).getBalance() == 96);
        assertEquals("同城热点", new HistoryStore(ctx).getAll().get(0).feature);

        click(feature("月度总结"), "生成");
        waitUntil(() -> stub.byPhone("13600000021", "user").optInt("balance") == 86);
        Activity review = feature("数据复盘");
        click(review, "生成");
        waitForText(review, "【AI 替身】");
        assertEquals(86, new PointsManager(ctx).getBalance());
        // All three generations are kept in history, including the one that charged nothing.
        assertEquals(3, new HistoryStore(ctx).getAll().size());
    }

    @Test public void generateIsRefusedLoggedOut() throws Exception {
        // When logged out, generation stops before any request, so the stub records no usage and
        // history stays empty.
        Activity hot = feature("同城热点");
        click(hot, "生成");
        assertEquals("请先登录后使用", toast());
        assertTrue(stub.usage.isEmpty());
        assertTrue(new HistoryStore(ctx).getAll().isEmpty());
    }
}

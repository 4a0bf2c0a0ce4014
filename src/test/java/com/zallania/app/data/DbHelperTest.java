/*
 * Tests DbHelper against Robolectric's SQLite. Each test opens a helper on the application context
 * and works on its tables through DbHelper's methods, with raw SQL only where a test needs rows
 * the helper API does not make. The tests cover the seeded demo data, the upcoming-slot list built
 * from weekly schedules, revenue per date, material expiry, competitor insights, the sync
 * snapshot, production status and task ids, and an upgrade from a hand-built version-2 file.
 * `today` uses ISO yyyy-MM-dd form, the same form as the date keys passed to the helper.
 */
package com.zallania.app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {
    private Context ctx;
    private DbHelper db;
    private final String today = LocalDate.now().toString();

    @Before public void open() {
        ctx = RuntimeEnvironment.getApplication();
        db = new DbHelper(ctx);
    }

    @Test public void freshInstallSeedsTheDemoStore() {
        // A missing key reads as "", not null, as the next assertion shows.
        assertEquals("Lyke AI示范店", db.getStoreInfo("name"));
        assertEquals("", db.getStoreInfo("no-such-key"));
        List<Map<String, String>> all = db.getAllSchedules();
        // Seeding gives 14 schedule rows, ordered so the first falls on 周一 and the last on 周日.
        assertEquals(14, all.size());
        assertEquals("周一", all.get(0).get("day"));
        assertEquals("周日", all.get(13).get("day"));
        assertEquals("#上海美食探店", db.getHotTopics().get(0).get("keyword"));
        assertEquals("抖音-探店视频", db.getContentStats().get(0).get("title"));
        assertEquals(7, db.getDataRecords("到店人数").size());
        // A null tag returns every customer (3); a tag filters them down (1 for 熟客).
        assertEquals(3, db.getCustomers(null).size());
        assertEquals(1, db.getCustomers("熟客").size());
    }

    @Test public void upcomingSchedulesTakeTodaysRemainingSlotsThenTheFollowingDays() {
        // Zero-padded HH:mm, so plain string order is time order: "09:05" < "10:00".
        String now = String.format("%02d:%02d", LocalTime.now().getHour(), LocalTime.now().getMinute());
        List<String> expected = new ArrayList<>();
        for (Map<String, String> s : db.getSchedulesOfDay(DbHelper.todayDayName()))
            if (s.get("time").compareTo(now) >= 0) expected.add("今天 " + s.get("time"));
        // The next two days follow: k=1 is labelled 明天 and k=2 by weekday name. The modulo wraps
        // the week, e.g. index 6 + 1 becomes 0. The test needs at least 4 expected slots in total.
        for (int k = 1; k <= 2; k++)
            for (Map<String, String> s : db.getSchedulesOfDay(DbHelper.WEEK_DAYS[(DbHelper.todayIndex() + k) % 7]))
                expected.add((k == 1 ? "明天" : DbHelper.WEEK_DAYS[(DbHelper.todayIndex() + k) % 7]) + " " + s.get("time"));
        List<Map<String, String>> up = db.getUpcomingSchedules(4);
        assertEquals(4, up.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(expected.get(i), up.get(i).get("when") + " " + up.get(i).get("time"));
            // "rel" must have one of three forms: minutes left, hours from now, or days from now.
            assertTrue(up.get(i).get("rel"), up.get(i).get("rel").matches("还有 \\d+ 分钟|\\d+ 小时后|\\d+ 天后"));
        }
    }

    @Test public void revenueIsSavedOverwrittenAndReadByRange() {
        String yesterday = LocalDate.now().minusDays(1).toString(), lastMonth = LocalDate.now().minusMonths(1).toString();
        db.saveRevenue(today, 100, "午市");
        // A second save for the same date replaces the first: 150.5, not 250.5. A null note is
        // accepted.
        db.saveRevenue(today, 150.5, null);
        db.saveRevenue(yesterday, 80, "");
        db.saveRevenue(lastMonth, 60, "");
        assertEquals(150.5, db.getRevenue(today), 0);
        Map<String, Double> range = db.getRevenuesBetween(yesterday, today);
        // Both bounds are inclusive, so yesterday and today come back and last month is left out.
        assertEquals(2, range.size());
        assertEquals(80.0, range.get(yesterday), 0);
        // With the bounds reversed, the result is empty rather than an error.
        assertTrue(db.getRevenuesBetween(today, yesterday).isEmpty());
        db.deleteRevenue(today);
        // After deletion, a date with no row reads as 0.
        assertEquals(0, db.getRevenue(today), 0);
    }

    @Test public void expiredMaterialsAreCleanedUp() {
        db.addMaterial("门头照", "image", "/p/a.jpg", 10, "门店");
        SQLiteDatabase w = db.getWritableDatabase();
        for (String expire : new String[]{LocalDate.now().minusDays(8).toString(), LocalDate.now().minusDays(7).toString()})
            w.execSQL("INSERT INTO materials (name, expire_at) VALUES (?, ?)", new Object[]{"old " + expire, expire});
        // A row with no expire_at never counts as expired.
        w.execSQL("INSERT INTO materials (name) VALUES (?)", new Object[]{"no expiry"});
        db.cleanupExpiredMaterials();
        List<String> names = new ArrayList<>();
        for (Map<String, String> m : db.getMaterials()) names.add(m.get("name"));
        // Four rows go in and three remain. Only the one that expired 8 days ago is removed; a row
        // expired exactly 7 days ago is kept.
        assertEquals(3, names.size());
        assertFalse(names.contains("old " + LocalDate.now().minusDays(8)));
    }

    @Test public void competitorInsightKeepsTheLatest() {
        db.saveCompetitorInsight("火锅", "上海", "旧结论");
        db.saveCompetitorInsight("火锅", "上海", "新结论");
        db.saveCompetitorInsight(null, null, "无品类");
        // Saving twice for the same category and city keeps the later conclusion.
        assertEquals("新结论", db.getCompetitorInsight("火锅", "上海"));
        assertEquals("", db.getCompetitorInsight("火锅", "北京"));
        // Null category and city form their own key; an unknown pair reads as "".
        assertEquals("无品类", db.getCompetitorInsight(null, null));
    }

    @Test public void snapshotHoldsFilledStoreFieldsAndTodaysRevenue() {
        db.setStoreInfo("phone", "");
        Map<String, String> snap = db.snapshotForSync();
        // A store field set to "" is left out of the snapshot entirely.
        assertFalse(snap.containsKey("phone"));
        assertEquals("上海", snap.get("city"));
        // Today's revenue is the double's string form: "0.0" with no row, "88.0" after saving 88.
        assertEquals("0.0", snap.get("revenue_today"));
        db.saveRevenue(today, 88, "");
        assertEquals("88.0", db.snapshotForSync().get("revenue_today"));
    }

    @Test public void pendingProductionsAreGeneratingWithATaskId() {
        long noTask = db.insertProduction("video", "无任务", "", "generating", "", "");
        // With a null status this row still counts as pending, while the row with an empty task id
        // does not.
        long withTask = db.insertProduction("video", "有任务", "t1", null, "p", "{}");
        long done = db.insertProduction("video", "已完成", "t2", "generating", "", "");
        // Marking a row done takes it off the pending list and records remoteUrl.
        db.updateProductionStatus(done, "done", "http://x/v.mp4", null, null);
        List<DbHelper.Production> pending = db.getPendingProductions();
        assertEquals(1, pending.size());
        assertEquals(withTask, pending.get(0).id);
        db.setProductionTaskId(noTask, "t3");
        // Giving the no-task row a task id puts it on the pending list: 2 rows.
        assertEquals(2, db.getPendingProductions().size());
        // The done row, inserted and updated last, comes first in getProductions.
        assertEquals(done, db.getProductions().get(0).id);
        assertEquals("http://x/v.mp4", db.getProduction(done).remoteUrl);
        db.deleteAllProductions();
        assertTrue(db.getProductions().isEmpty());
    }

    @Test public void upgradeFromVersionTwoKeepsDataAndAddsTheNewTables() {
        db.close();
        // The helper is closed and its file deleted, so the next open finds the hand-built file
        // under the same name.
        ctx.deleteDatabase("zallania.db");
        SQLiteDatabase v2 = SQLiteDatabase.openOrCreateDatabase(ctx.getDatabasePath("zallania.db"), null);
        v2.execSQL("CREATE TABLE store_info (key TEXT PRIMARY KEY, value TEXT)");
        v2.execSQL("CREATE TABLE materials (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, type TEXT, path TEXT, size INTEGER, created_at TEXT, tags TEXT)");
        v2.execSQL("INSERT INTO store_info (key, value) VALUES (?, ?)", new Object[]{"name", "老店"});
        // Version 2 with no expire_at column and no revenue, insight or production tables, so
        // opening it runs the upgrade.
        v2.setVersion(2);
        v2.close();

        DbHelper upgraded = new DbHelper(ctx);
        // Rows written under version 2 survive the upgrade.
        assertEquals("老店", upgraded.getStoreInfo("name"));
        upgraded.saveRevenue(today, 10, "");
        assertEquals(10, upgraded.getRevenue(today), 0);
        upgraded.addMaterial("新素材", "image", "/p", 1, "");
        // Materials added after the upgrade get an expire_at value.
        assertFalse(upgraded.getMaterials().get(0).get("expire_at").isEmpty());
        upgraded.saveCompetitorInsight("a", "b", "c");
        assertEquals("c", upgraded.getCompetitorInsight("a", "b"));
        assertTrue(upgraded.insertProduction("image", "t", "", "done", "", "") > 0);
    }
}

/*
 * Keeps a local SQLite store for a shop-marketing app: posting schedules, content stats, store
 * settings, materials, trending topics, customers, metric records, drafts, competitors, reviews,
 * daily revenue, cached competitor insights and generated productions. The helper creates every
 * table and seeds sample rows on first install. It migrates older files in onUpgrade, and onOpen
 * re-creates the productions table whenever the database is writable. Most list reads go through
 * queryList, which turns each row into a String map with NULL shown as "". Writes open the
 * writable database per call and use update-then-insert where a key must stay unique.
 */
package com.zallania.app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds no mutable fields of its own; each method opens the database through getReadableDatabase
 * or getWritableDatabase when it runs, so callers need no open/close sequence.
 */
public class DbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "zallania.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored old version; any file
     * older than 2 is wiped and rebuilt there.
     */
    private static final int VERSION = 5;
    // v5: +productions 表

    // 排期表排序用的 day 列 SQL CASE 片段 (中文星期 → 序号 1-7, 未识别兜底 8)
    private static final String DAY_ORDER =
            "CASE day WHEN '周一' THEN 1 WHEN '周二' THEN 2 WHEN '周三' THEN 3 " +
            "WHEN '周四' THEN 4 WHEN '周五' THEN 5 WHEN '周六' THEN 6 " +
            "WHEN '周日' THEN 7 ELSE 8 END";

    /**
     * A null factory means the default cursor is used; the file is opened or created only on the
     * first get*Database call, which also triggers onCreate, onUpgrade or onOpen.
     */
    public DbHelper(Context ctx) {
        super(ctx, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet; onUpgrade also calls it after
        // dropping tables for files older than 2.
        db.execSQL("CREATE TABLE schedules (id INTEGER PRIMARY KEY AUTOINCREMENT, day TEXT, time TEXT, platform TEXT, type TEXT, topic TEXT, status TEXT DEFAULT 'pending', created_at TEXT)");
        db.execSQL("CREATE TABLE content_stats (id INTEGER PRIMARY KEY AUTOINCREMENT, platform TEXT, title TEXT, likes INTEGER DEFAULT 0, comments INTEGER DEFAULT 0, shares INTEGER DEFAULT 0, views INTEGER DEFAULT 0, date TEXT)");
        db.execSQL("CREATE TABLE store_info (key TEXT PRIMARY KEY, value TEXT)");
        db.execSQL("CREATE TABLE materials (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, type TEXT, path TEXT, size INTEGER, created_at TEXT, tags TEXT, expire_at TEXT)");
        db.execSQL("CREATE TABLE hot_topics (id INTEGER PRIMARY KEY AUTOINCREMENT, keyword TEXT, heat INTEGER, category TEXT, city TEXT, updated_at TEXT)");
        db.execSQL("CREATE TABLE customer_visits (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, phone TEXT, type TEXT, last_visit TEXT, notes TEXT, status TEXT)");
        db.execSQL("CREATE TABLE data_records (id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, metric TEXT, value REAL, platform TEXT)");
        db.execSQL("CREATE TABLE drafts (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, title TEXT, content TEXT, created_at TEXT, updated_at TEXT)");
        db.execSQL("CREATE TABLE competitors (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, platform TEXT, account_id TEXT, followers INTEGER, avg_likes INTEGER, notes TEXT)");
        db.execSQL("CREATE TABLE reviews (id INTEGER PRIMARY KEY AUTOINCREMENT, platform TEXT, reviewer TEXT, rating REAL, content TEXT, reply TEXT, date TEXT, status TEXT)");
        // v3: 营收记录 + 竞品洞察缓存
        db.execSQL("CREATE TABLE revenue_records (id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT UNIQUE, amount REAL DEFAULT 0, note TEXT, updated_at TEXT)");
        db.execSQL("CREATE TABLE competitor_insights (id INTEGER PRIMARY KEY AUTOINCREMENT, biz_type TEXT, city TEXT, result TEXT, created_at TEXT)");
        // v5: 原创内容 + 制作进度 (升级安装由 onUpgrade/onOpen 兜底;fresh 安装走这里)
        ensureProductionsTable(db);
        // Sample rows are written only here, so upgraded installs that keep their data never
        // receive them.
        seedData(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
        // Files older than 2 lose all data: the ten original tables are dropped and onCreate
        // rebuilds every table and re-seeds them. The return skips the later check, since onCreate
        // already created productions.
        if (oldV < 2) {
            db.execSQL("DROP TABLE IF EXISTS schedules");
            db.execSQL("DROP TABLE IF EXISTS content_stats");
            db.execSQL("DROP TABLE IF EXISTS store_info");
            db.execSQL("DROP TABLE IF EXISTS materials");
            db.execSQL("DROP TABLE IF EXISTS hot_topics");
            db.execSQL("DROP TABLE IF EXISTS customer_visits");
            db.execSQL("DROP TABLE IF EXISTS data_records");
            db.execSQL("DROP TABLE IF EXISTS drafts");
            db.execSQL("DROP TABLE IF EXISTS competitors");
            db.execSQL("DROP TABLE IF EXISTS reviews");
            onCreate(db);
            return;
        } else if (oldV < 3) { // v2 → v3 增量迁移(保留既有数据)
            // Each step is wrapped in its own try so an existing column or table does not stop the
            // rest; any error is swallowed, not just the duplicate case.
            try { db.execSQL("ALTER TABLE materials ADD COLUMN expire_at TEXT"); } catch (Exception ignored) {} // 已存在忽略
            try { db.execSQL("CREATE TABLE IF NOT EXISTS revenue_records (id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT UNIQUE, amount REAL DEFAULT 0, note TEXT, updated_at TEXT)"); } catch (Exception ignored) {}
            try { db.execSQL("CREATE TABLE IF NOT EXISTS competitor_insights (id INTEGER PRIMARY KEY AUTOINCREMENT, biz_type TEXT, city TEXT, result TEXT, created_at TEXT)"); } catch (Exception ignored) {}
            // A start version of 2 runs this and the call below it; the repeat is harmless because
            // the statement is IF NOT EXISTS.
            ensureProductionsTable(db);
        }
        // v5: 新增 productions 表(如 onUpgrade 未被触发,onOpen 也会兜底补建,幂等)
        if (oldV < 5) ensureProductionsTable(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // 每次打开时补建 productions 表(IF NOT EXISTS,幂等)
        super.onOpen(db);
        // CREATE cannot run on a read-only handle, so it is skipped there; this runs on every
        // open, after any onCreate or onUpgrade.
        if (!db.isReadOnly()) ensureProductionsTable(db);
    }

    private static void ensureProductionsTable(SQLiteDatabase db) {
        // The status default 'generating' is the value getPendingProductions filters on.
        db.execSQL("CREATE TABLE IF NOT EXISTS productions (id INTEGER PRIMARY KEY AUTOINCREMENT, kind TEXT, title TEXT, remote_url TEXT, local_path TEXT, thumb_path TEXT, status TEXT DEFAULT 'generating', task_id TEXT, prompt TEXT, meta TEXT, created_at TEXT)");
    }

    private void seedData(SQLiteDatabase db) {
        // One ContentValues object is reused for every seed row; each clear() before the next row
        // keeps columns from leaking into another table's insert.
        ContentValues cv = new ContentValues();
        // 门店信息
        cv.put("key", "name"); cv.put("value", "Lyke AI示范店"); db.insert("store_info", null, cv);
        cv.clear(); cv.put("key", "type"); cv.put("value", "餐饮-火锅"); db.insert("store_info", null, cv);
        cv.clear(); cv.put("key", "city"); cv.put("value", "上海"); db.insert("store_info", null, cv);
        cv.clear(); cv.put("key", "address"); cv.put("value", "静安区南京西路1688号"); db.insert("store_info", null, cv);
        cv.clear(); cv.put("key", "phone"); cv.put("value", "021-88886666"); db.insert("store_info", null, cv);

        // 排期(示例数据):周一~周日各两条
        String today = LocalDate.now().toString();
        // Fourteen rows, two per weekday, each a day name and a zero-padded HH:mm time in the form
        // the schedule queries compare as text.
        String[][] schedules = {
                {"周一", "09:00", "抖音", "短视频", "周一特惠·午市套餐上线", "done", today},
                {"周一", "18:00", "小红书", "图文", "店内环境实拍·氛围感种草", "done", today},
                {"周二", "10:00", "微信", "图文", "周二会员日·储值有礼", "pending", today},
                {"周二", "12:00", "抖音", "短视频", "后厨实拍·食材展示", "pending", today},
                {"周三", "09:00", "小红书", "图文", "周三闺蜜日·双人同行半价", "pending", today},
                {"周三", "19:00", "快手", "短视频", "招牌菜制作过程全记录", "pending", today},
                {"周四", "10:00", "视频号", "短视频", "周四探店日·达人合作视频", "pending", today},
                {"周四", "18:00", "抖音", "短视频", "新菜品首发·限时尝鲜价", "pending", today},
                {"周五", "09:00", "小红书", "图文", "周末去哪儿·必打卡餐厅推荐", "pending", today},
                {"周五", "16:00", "抖音", "短视频", "周五下班·犒劳自己一顿好的", "pending", today},
                {"周六", "10:00", "全平台", "短视频", "周末特惠·家庭套餐上线", "pending", today},
                {"周六", "19:00", "抖音", "短视频", "周六夜生活·深夜食堂氛围", "pending", today},
                {"周日", "09:00", "小红书", "图文", "周日早午餐·悠闲时光", "pending", today},
                {"周日", "12:00", "微信", "图文", "下周预告·精彩活动抢先看", "pending", today},
        };
        // Array positions 0 to 6 map in order to day, time, platform, type, topic, status and
        // created_at.
        for (String[] s : schedules) {
            cv.clear(); cv.put("day", s[0]); cv.put("time", s[1]); cv.put("platform", s[2]);
            cv.put("type", s[3]); cv.put("topic", s[4]); cv.put("status", s[5]); cv.put("created_at", s[6]);
            db.insert("schedules", null, cv);
        }

        // 热点话题
        String[][] topics = {
                {"#上海美食探店", "9800", "美食", "上海", today},
                {"#周末去哪儿吃", "8500", "生活", "上海", today},
                {"#深夜食堂", "7200", "美食", "上海", today},
                {"#火锅控的快乐", "6800", "美食", "上海", today},
                {"#必打卡餐厅", "6100", "旅游", "上海", today},
                {"#闺蜜聚餐推荐", "5400", "生活", "上海", today},
                {"#性价比之王", "4900", "消费", "上海", today},
                {"#新店开业", "4300", "生活", "上海", today},
        };
        for (String[] t : topics) {
            // Heat is kept as a string in the array and parsed, so every entry must be a plain
            // integer.
            cv.clear(); cv.put("keyword", t[0]); cv.put("heat", Integer.parseInt(t[1]));
            cv.put("category", t[2]); cv.put("city", t[3]); cv.put("updated_at", t[4]);
            db.insert("hot_topics", null, cv);
        }

        // 内容数据
        String[][] stats = {
                {today, "抖音-火锅教程", "156", "23", "45", "3200"},
                {today, "小红书-环境种草", "89", "12", "67", "2100"},
                {today, "微信-会员活动", "45", "8", "34", "980"},
                {today, "快手-招牌菜", "78", "15", "28", "1800"},
                {today, "抖音-探店视频", "234", "45", "89", "5600"},
        };
        for (String[] s : stats) {
            // The platform is the title text before the first '-', e.g. "A-B" stores platform "A".
            // Each title must contain a dash, or indexOf returns -1 and substring throws.
            cv.clear(); cv.put("platform", s[1].substring(0, s[1].indexOf('-'))); cv.put("title", s[1]);
            cv.put("likes", Integer.parseInt(s[2])); cv.put("comments", Integer.parseInt(s[3]));
            cv.put("shares", Integer.parseInt(s[4])); cv.put("views", Integer.parseInt(s[5]));
            cv.put("date", s[0]); db.insert("content_stats", null, cv);
        }

        // 每周各天到店人数示例数据
        String[] days = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
        // values[i] pairs with days[i]. Each metric is written as "<weekday>-到店人数", which is the
        // form getDataRecords matches with LIKE.
        double[] values = {42, 38, 55, 47, 68, 89, 72};
        for (int i = 0; i < 7; i++) {
            cv.clear(); cv.put("date", today); cv.put("metric", days[i] + "-到店人数");
            cv.put("value", values[i]); cv.put("platform", "门店"); db.insert("data_records", null, cv);
        }

        // 会员客户(示例数据)
        String[][] customers = {
                {"张女士", "138****1234", "熟客", "2024-07-28", "喜欢麻辣锅底", "active"},
                {"李先生", "139****5678", "新客", "2024-07-30", "首次到店", "new"},
                {"王先生", "137****9012", "沉睡", "2024-07-01", "3个月未到店", "sleeping"},
        };
        for (String[] c : customers) {
            cv.clear(); cv.put("name", c[0]); cv.put("phone", c[1]); cv.put("type", c[2]);
            cv.put("last_visit", c[3]); cv.put("notes", c[4]); cv.put("status", c[5]);
            db.insert("customer_visits", null, cv);
        }
    }

    // 周几索引
    public static final String[] WEEK_DAYS = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    /**
     * getDayOfWeek runs Monday=1 to Sunday=7, so subtracting 1 gives 0 to 6 to index WEEK_DAYS; a
     * Wednesday gives 3-1=2, which is '周三'. It uses the device clock and default time zone.
     */
    public static int todayIndex() { return LocalDate.now().getDayOfWeek().getValue() - 1; }

    public static String todayDayName() { return WEEK_DAYS[todayIndex()]; }

    // ===== 排期查询 =====
    public List<Map<String, String>> getTodaySchedules() {
        // Times sort as text, which matches clock order only while they are zero-padded HH:mm.
        return queryList("SELECT * FROM schedules WHERE day=? ORDER BY time", new String[]{todayDayName()});
    }

    public List<Map<String, String>> getAllSchedules() {
        // 按 周一→周日→未识别 排序(day 为中文,字符串序不对);CASE 映射为序号
        return queryList("SELECT * FROM schedules ORDER BY " + DAY_ORDER + ", time", null);
    }

    /** 指定周几的排期,按时间升序 */
    public List<Map<String, String>> getSchedulesOfDay(String day) {
        // Unknown or null-free day names simply return an empty list.
        return queryList("SELECT * FROM schedules WHERE day=? ORDER BY time", new String[]{day});
    }

    /**
     * 即将发布的排期:先取今天剩余时段,不足再顺延到后续周几,共取 limit 条。
     * 每条附加 "when"(今天/明天/周X)与 "rel"(相对时间)供卡片显示。
     */
    public List<Map<String, String>> getUpcomingSchedules(int limit) {
        List<Map<String, String>> out = new ArrayList<>();
        LocalTime now = LocalTime.now();
        // Zero-padded to match stored HH:mm, so String.compareTo matches clock order, e.g. "09:00"
        // < "14:30".
        String nowHm = String.format(Locale.CHINA, "%02d:%02d", now.getHour(), now.getMinute());
        int ti = todayIndex();
        for (Map<String, String> s : getSchedulesOfDay(WEEK_DAYS[ti])) {
            String tm = s.get("time");
            // A slot at the current minute still counts as upcoming because of >= 0; rows with a
            // null time are skipped.
            if (tm != null && tm.compareTo(nowHm) >= 0) {
                s.put("when", "今天"); s.put("rel", relLabel(now, tm, 0)); out.add(s);
                // Today alone can fill the quota, so no later days are queried.
                if (out.size() >= limit) return out;
            }
        }
        // k runs from 1 to 7, and (ti + k) % 7 wraps around the week. At k=7 it lands on today
        // again, which stands for next week's same day, and that day's slots are all included with
        // a distance of about a week.
        for (int k = 1; k <= 7 && out.size() < limit; k++) {
            int di = (ti + k) % 7;
            for (Map<String, String> s : getSchedulesOfDay(WEEK_DAYS[di])) {
                // Rows from queryList are fresh HashMaps, so adding the display keys changes no
                // shared or stored data.
                s.put("when", k == 1 ? "明天" : WEEK_DAYS[di]);
                s.put("rel", relLabel(now, s.get("time"), k));
                out.add(s);
                // Only ends the inner loop; the outer loop condition then stops further days.
                if (out.size() >= limit) break;
            }
        }
        return out;
    }

    /** 相对时间标签:距发布还多久(k=0 当天用 now 推算,k>0 用日偏移);已过返回空 */
    private static String relLabel(LocalTime now, String time, int k) {
        try {
            // Expects "H:mm"; a null, missing minute or non-numeric part throws and is caught
            // below, giving "".
            String[] hm = time.split(":");
            // Minutes from now to the slot, with k whole days added. With now 14:30, "09:00" and
            // k=1: 540 + 1440 - 870 = 1110, so the label is "18 小时后".
            int mins = Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]) + k * 24 * 60
                    - (now.getHour() * 60 + now.getMinute());
            // A negative value only occurs for k=0 with a past time, which gets an empty label.
            if (mins < 0) return "";
            if (mins < 60) return "还有 " + mins + " 分钟";
            if (mins < 24 * 60) return (mins / 60) + " 小时后";
            // Integer division rounds down, so 2000 minutes shows as 1 day.
            return (mins / (24 * 60)) + " 天后";
        } catch (Exception ignored) { return ""; }
    }

    public void updateScheduleStatus(long id, String status) {
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        // An unknown id updates nothing without error; status is stored as given, with no check
        // against known values.
        getWritableDatabase().update("schedules", cv, "id=?", new String[]{String.valueOf(id)});
    }

    // ===== 内容数据 =====
    public List<Map<String, String>> getContentStats() {
        // Highest view count comes first; sorting is numeric because the column is INTEGER.
        return queryList("SELECT * FROM content_stats ORDER BY views DESC", null);
    }

    public void addContentStat(String platform, String title, int likes, int comments, int shares, int views) {
        ContentValues cv = new ContentValues();
        cv.put("platform", platform); cv.put("title", title);
        cv.put("likes", likes); cv.put("comments", comments);
        cv.put("shares", shares); cv.put("views", views);
        // The date is stamped automatically as ISO yyyy-MM-dd; callers cannot back-date a stat.
        cv.put("date", LocalDate.now().toString());
        getWritableDatabase().insert("content_stats", null, cv);
    }

    // ===== 门店信息 =====
    public String getStoreInfo(String key) {
        // key is the primary key, so at most one row matches. A missing key returns "", and a row
        // holding NULL returns null from getString.
        Cursor c = getReadableDatabase().rawQuery("SELECT value FROM store_info WHERE key=?", new String[]{key});
        try {
            if (c.moveToFirst()) return c.getString(0);
        } finally {
            c.close();
        }
        return "";
    }

    public void setStoreInfo(String key, String value) {
        ContentValues cv = new ContentValues();
        cv.put("value", value);
        // update returns the number of changed rows; 0 means the key is absent, so the key is
        // added to the same values and inserted. Both calls get the helper's cached writable
        // database.
        if (getWritableDatabase().update("store_info", cv, "key=?", new String[]{key}) == 0) {
            cv.put("key", key);
            getWritableDatabase().insert("store_info", null, cv);
        }
    }

    // ===== 素材库 =====
    public List<Map<String, String>> getMaterials() {
        // created_at holds only a date, so items added on the same day come back in no defined
        // order.
        return queryList("SELECT * FROM materials ORDER BY created_at DESC", null);
    }

    // ===== 热点话题 =====
    public List<Map<String, String>> getHotTopics() {
        // Only the ten hottest topics are returned.
        return queryList("SELECT * FROM hot_topics ORDER BY heat DESC LIMIT 10", null);
    }

    // ===== 会员客户 =====
    public List<Map<String, String>> getCustomers(String type) {
        // A null or empty type means no filter; the same test picks the matching argument array
        // below so placeholders and arguments always agree.
        String sql = (type != null && !type.isEmpty())
                ? "SELECT * FROM customer_visits WHERE type=? ORDER BY last_visit DESC"
                : "SELECT * FROM customer_visits ORDER BY last_visit DESC";
        return queryList(sql, type != null && !type.isEmpty() ? new String[]{type} : null);
    }

    // ===== 数据仪表盘 =====
    public List<Map<String, String>> getDataRecords(String metric) {
        // The metric is wrapped in % for a substring match, e.g. "到店人数" matches all seven seeded
        // weekday rows; % or _ inside metric act as wildcards, and an empty metric matches every
        // row.
        return queryList("SELECT * FROM data_records WHERE metric LIKE ? ORDER BY date", new String[]{"%" + metric + "%"});
    }

    public void addDataRecord(String date, String metric, double value, String platform) {
        ContentValues cv = new ContentValues();
        cv.put("date", date); cv.put("metric", metric); cv.put("value", value); cv.put("platform", platform);
        getWritableDatabase().insert("data_records", null, cv);
    }

    // ===== 草稿箱 =====
    public List<Map<String, String>> getDrafts() {
        return queryList("SELECT * FROM drafts ORDER BY updated_at DESC", null);
    }

    public long saveDraft(String type, String title, String content) {
        ContentValues cv = new ContentValues();
        cv.put("type", type); cv.put("title", title); cv.put("content", content);
        // created_at and updated_at share one timestamp, so a new draft starts unmodified. ISO
        // LocalDateTime text sorts chronologically in getDrafts.
        String now = LocalDateTime.now().toString();
        cv.put("created_at", now); cv.put("updated_at", now);
        // Returns the new row id, or -1 if SQLiteDatabase.insert fails.
        return getWritableDatabase().insert("drafts", null, cv);
    }

    // ===== 竞品 / 评价 =====
    public List<Map<String, String>> getCompetitors() {
        // Competitors with the most followers come first.
        return queryList("SELECT * FROM competitors ORDER BY followers DESC", null);
    }
    public List<Map<String, String>> getReviews() {
        // date is TEXT, so the order is chronological only for consistently formatted dates.
        return queryList("SELECT * FROM reviews ORDER BY date DESC", null);
    }

    // ===== 营收记录 (v3) =====
    public void saveRevenue(String date, double amount, String note) {
        ContentValues cv = new ContentValues();
        // A null note is stored as "" so reads never see NULL there.
        cv.put("date", date); cv.put("amount", amount); cv.put("note", note == null ? "" : note);
        cv.put("updated_at", LocalDateTime.now().toString());
        // Update by date first and insert only when no row changed; this upsert keeps one row per
        // day alongside the UNIQUE constraint. The date strings must match exactly, so all callers
        // should use one format.
        if (getWritableDatabase().update("revenue_records", cv, "date=?", new String[]{date}) == 0) {
            getWritableDatabase().insert("revenue_records", null, cv);
        }
    }
    public double getRevenue(String date) {
        Cursor c = getReadableDatabase().rawQuery("SELECT amount FROM revenue_records WHERE date=?", new String[]{date});
        // Days with no row read as 0, the same as a stored zero.
        try { if (c.moveToFirst()) return c.getDouble(0); } finally { c.close(); }
        return 0;
    }
    /** 最近 N 条营收 date→amount(按日期降序取) */
    public Map<String, Double> getRecentRevenues(int limit) {
        Map<String, Double> m = new HashMap<>();
        // The result is a HashMap, so it drops the DESC order; callers that need dates in order
        // must sort the keys.
        Cursor c = getReadableDatabase().rawQuery("SELECT date, amount FROM revenue_records ORDER BY date DESC LIMIT ?", new String[]{String.valueOf(limit)});
        try { while (c.moveToNext()) m.put(c.getString(0), c.getDouble(1)); } finally { c.close(); }
        return m;
    }
    /** 区间营收 date→amount (start/end 含,yyyy-MM-dd 字典序=日期序) */
    public Map<String, Double> getRevenuesBetween(String startDate, String endDate) {
        Map<String, Double> m = new HashMap<>();
        // BETWEEN includes both ends and compares text, so this works only for zero-padded
        // yyyy-MM-dd values.
        Cursor c = getReadableDatabase().rawQuery("SELECT date, amount FROM revenue_records WHERE date BETWEEN ? AND ?",
                new String[]{startDate, endDate});
        try { while (c.moveToNext()) m.put(c.getString(0), c.getDouble(1)); } finally { c.close(); }
        return m;
    }
    public void deleteRevenue(String date) {
        // Deleting a date with no row is a no-op.
        getWritableDatabase().delete("revenue_records", "date=?", new String[]{date});
    }

    // ===== 素材过期清理 (删除 expire_at 早于 7 天前的素材) =====
    public void cleanupExpiredMaterials() {
        // Removes rows whose expire_at is more than seven days past. An item added on day D gets
        // expire_at D+7 from addMaterial, so it is removed once cleanup runs on day D+15 or later.
        // Rows with NULL expire_at, such as those from before the v3 column, are never removed.
        String cutoff = LocalDate.now().minusDays(7).toString();
        getWritableDatabase().delete("materials", "expire_at IS NOT NULL AND expire_at < ?", new String[]{cutoff});
    }

    // ===== 素材 CRUD (expire_at = +7天) =====
    public void addMaterial(String name, String type, String path, long size, String tags) {
        ContentValues cv = new ContentValues();
        cv.put("name", name); cv.put("type", type); cv.put("path", path); cv.put("size", size);
        cv.put("created_at", LocalDate.now().toString()); cv.put("tags", tags);
        // Expiry is fixed at seven days after the add date; cleanupExpiredMaterials applies a
        // further seven-day grace period.
        cv.put("expire_at", LocalDate.now().plusDays(7).toString());
        getWritableDatabase().insert("materials", null, cv);
    }
    public void deleteMaterial(long id) {
        // Removes only the row; the file at path is left on disk.
        getWritableDatabase().delete("materials", "id=?", new String[]{String.valueOf(id)});
    }

    // ===== 竞品洞察缓存 (key=biz_type+city,取最新一条) =====
    public String getCompetitorInsight(String bizType, String city) {
        // Null arguments become "" to match how saveCompetitorInsight stores them. The highest id
        // is the latest save because AUTOINCREMENT ids only grow. Returns "" when nothing is
        // cached.
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT result FROM competitor_insights WHERE biz_type=? AND city=? ORDER BY id DESC LIMIT 1",
                new String[]{bizType == null ? "" : bizType, city == null ? "" : city});
        try { if (c.moveToFirst()) return c.getString(0); } finally { c.close(); }
        return "";
    }
    public void saveCompetitorInsight(String bizType, String city, String result) {
        ContentValues cv = new ContentValues();
        cv.put("biz_type", bizType == null ? "" : bizType); cv.put("city", city == null ? "" : city);
        cv.put("result", result); cv.put("created_at", LocalDateTime.now().toString());
        // Every save adds a row and never replaces older ones; the getter reads only the newest.
        getWritableDatabase().insert("competitor_insights", null, cv);
    }

    /** 本地门店信息快照(非空门店字段 + 今日营收) */
    public Map<String, String> snapshotForSync() {
        Map<String, String> m = new HashMap<>();
        // The same five keys the seed writes. Missing, NULL or empty values are left out of the
        // map, so they are absent, not blank.
        for (String k : new String[]{"name", "type", "city", "address", "phone"}) {
            String v = getStoreInfo(k);
            if (v != null && !v.isEmpty()) m.put(k, v);
        }
        // Today's revenue is always included, as the text of a double, e.g. "0.0" when no row
        // exists.
        double rev = getRevenue(LocalDate.now().toString());
        m.put("revenue_today", String.valueOf(rev));
        return m;
    }

    private List<Map<String, String>> queryList(String sql, String[] args) {
        List<Map<String, String>> list = new ArrayList<>();
        // Column names become map keys, so SELECT * yields keys equal to the table's column names.
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                Map<String, String> row = new HashMap<>();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // NULL becomes "", so callers cannot tell a stored empty string from a missing
                    // value; numeric columns come back as text from Cursor.getString.
                    row.put(c.getColumnName(i), c.getString(i) == null ? "" : c.getString(i));
                }
                list.add(row);
            }
        } finally {
            c.close();
        }
        return list;
    }

    // ===== 原创内容 productions (v5) =====
    public static class Production {
        public long id;
        public String kind = "", title = "", remoteUrl = "", localPath = "", thumbPath = "", status = "", taskId = "", prompt = "", meta = "", createdAt = "";
    }

    public long insertProduction(String kind, String title, String taskId, String status, String prompt, String meta) {
        ContentValues cv = new ContentValues();
        cv.put("kind", kind == null ? "" : kind);
        cv.put("title", title == null ? "" : title);
        cv.put("task_id", taskId == null ? "" : taskId);
        // A null status defaults to "generating". A null taskId is stored as "", so the row is not
        // pending until setProductionTaskId adds a real id.
        cv.put("status", status == null ? "generating" : status);
        cv.put("prompt", prompt == null ? "" : prompt);
        cv.put("meta", meta == null ? "" : meta);
        cv.put("created_at", LocalDateTime.now().toString());
        return getWritableDatabase().insert("productions", null, cv);
    }

    public void updateProductionStatus(long id, String status, String remoteUrl, String localPath, String thumbPath) {
        ContentValues cv = new ContentValues();
        // Each null argument leaves its column unchanged, so callers can update only the fields
        // they have.
        if (status != null) cv.put("status", status);
        if (remoteUrl != null) cv.put("remote_url", remoteUrl);
        if (localPath != null) cv.put("local_path", localPath);
        if (thumbPath != null) cv.put("thumb_path", thumbPath);
        // An unknown id changes nothing.
        getWritableDatabase().update("productions", cv, "id=?", new String[]{String.valueOf(id)});
    }

    public void setProductionTaskId(long id, String taskId) {
        ContentValues cv = new ContentValues();
        // A null id is stored as "", which takes the row out of getPendingProductions.
        cv.put("task_id", taskId == null ? "" : taskId);
        getWritableDatabase().update("productions", cv, "id=?", new String[]{String.valueOf(id)});
    }

    public List<Production> getProductions() {
        List<Production> list = new ArrayList<>();
        // The column list is fixed in this order because rowToProduction reads by position 0 to
        // 10.
        Cursor c = getReadableDatabase().rawQuery("SELECT id,kind,title,remote_url,local_path,thumb_path,status,task_id,prompt,meta,created_at FROM productions ORDER BY id DESC", null);
        try { while (c.moveToNext()) list.add(rowToProduction(c)); } finally { c.close(); }
        return list;
    }

    /** 进行中(generating 且有 task_id)的作品 */
    public List<Production> getPendingProductions() {
        List<Production> list = new ArrayList<>();
        // Only rows still generating with a non-empty task id are returned, newest first.
        Cursor c = getReadableDatabase().rawQuery("SELECT id,kind,title,remote_url,local_path,thumb_path,status,task_id,prompt,meta,created_at FROM productions WHERE status='generating' AND task_id IS NOT NULL AND task_id <> '' ORDER BY id DESC", null);
        try { while (c.moveToNext()) list.add(rowToProduction(c)); } finally { c.close(); }
        return list;
    }

    public Production getProduction(long id) {
        Cursor c = getReadableDatabase().rawQuery("SELECT id,kind,title,remote_url,local_path,thumb_path,status,task_id,prompt,meta,created_at FROM productions WHERE id=?", new String[]{String.valueOf(id)});
        // Returns null, not an empty Production, when the id does not exist.
        try { return c.moveToFirst() ? rowToProduction(c) : null; } finally { c.close(); }
    }

    public void deleteProduction(long id) {
        getWritableDatabase().delete("productions", "id=?", new String[]{String.valueOf(id)});
    }

    public void deleteAllProductions() {
        // Clears every row; because of AUTOINCREMENT, later rows still get new, higher ids instead
        // of reusing old ones.
        getWritableDatabase().delete("productions", null, null);
    }

    /**
     * Reads by column position, so it works only with cursors selecting the eleven columns in the
     * order used by the three queries above.
     */
    private Production rowToProduction(Cursor c) {
        Production p = new Production();
        p.id = c.getLong(0);
        p.kind = c.getString(1) == null ? "" : c.getString(1);
        p.title = c.getString(2) == null ? "" : c.getString(2);
        p.remoteUrl = c.getString(3) == null ? "" : c.getString(3);
        p.localPath = c.getString(4) == null ? "" : c.getString(4);
        p.thumbPath = c.getString(5) == null ? "" : c.getString(5);
        p.status = c.getString(6) == null ? "" : c.getString(6);
        p.taskId = c.getString(7) == null ? "" : c.getString(7);
        p.prompt = c.getString(8) == null ? "" : c.getString(8);
        p.meta = c.getString(9) == null ? "" : c.getString(9);
        p.createdAt = c.getString(10) == null ? "" : c.getString(10);
        return p;
    }
}

/*
 * Keeps a list of generated texts as a JSON array in history.json under the app's files directory.
 * Every change reads the whole file through getAll, edits the list in memory and rewrites the file
 * via save. The public methods are synchronized on the instance, so each read-modify-write on one
 * HistoryStore finishes before the next begins. Record ids are creation times in milliseconds,
 * which gives the newest-first order.
 */
package com.zallania.app.data;

import android.content.Context;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Local AI generation history, stored as a JSON array in a private file.
 */
public class HistoryStore {

    private static final String FILE = "history.json";
    private final File dir;

    public static class Record {
        public long id;
        public String feature;
        public String content;
        public String createdAt;

        public Record(long id, String feature, String content, String createdAt) {
            this.id = id; this.feature = feature; this.content = content; this.createdAt = createdAt;
        }

        public JSONObject toJson() {
            try {
                JSONObject o = new JSONObject();
                o.put("id", id);
                o.put("feature", feature == null ? "" : feature);
                o.put("content", content == null ? "" : content);
                o.put("createdAt", createdAt == null ? "" : createdAt);
                return o;
            } catch (Exception e) { return new JSONObject(); }
        }

        /**
         * Missing fields come back as 0 or empty strings rather than null, matching what toJson
         * writes for null fields.
         */
        public static Record fromJson(JSONObject o) {
            return new Record(o.optLong("id"), o.optString("feature"),
                    o.optString("content"), o.optString("createdAt"));
        }
    }

    public HistoryStore(Context ctx) { this.dir = ctx.getFilesDir(); }

    private File file() { return new File(dir, FILE); }

    public synchronized List<Record> getAll() {
        List<Record> out = new ArrayList<>();
        File f = file();
        // A missing file reads as an empty history.
        if (!f.exists()) return out;
        // Any read or parse error ends the loop and returns whatever was collected, possibly empty
        // and unsorted. The next add or deleteOne writes that list back to the file.
        try {
            StringBuilder sb = new StringBuilder();
            try (FileReader r = new FileReader(f)) {
                char[] buf = new char[1024]; int n;
                while ((n = r.read(buf)) > 0) sb.append(buf, 0, n);
            }
            JSONArray arr = new JSONArray(sb.toString());
            for (int i = 0; i < arr.length(); i++) out.add(Record.fromJson(arr.getJSONObject(i)));
            // newest first
            Collections.sort(out, new Comparator<Record>() {
                @Override public int compare(Record a, Record b) { return Long.compare(b.id, a.id); }
            });
        } catch (Exception ignored) {}
        return out;
    }

    public synchronized void add(String feature, String content) {
        if (content == null || content.trim().isEmpty()) return;
        List<Record> all = getAll();
        long now = System.currentTimeMillis();
        // The formatted time is for display only; ordering and deletion use the numeric id.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(now));
        // Inserting at the front keeps the list newest first, since the new millisecond id is the
        // largest.
        all.add(0, new Record(now, feature, content, time));
        save(all);
    }

    public synchronized void deleteOne(long id) {
        List<Record> all = getAll();
        List<Record> kept = new ArrayList<>();
        // Removes every record with that id, so records made in the same millisecond go together.
        // An unknown id rewrites the file unchanged.
        for (Record r : all) if (r.id != id) kept.add(r);
        save(kept);
    }

    public synchronized void deleteAll() { save(new ArrayList<>()); }

    /**
     * Reached only from the synchronized methods above. A failed write is swallowed silently.
     */
    private void save(List<Record> list) {
        try {
            JSONArray arr = new JSONArray();
            for (Record r : list) arr.put(r.toJson());
            try (FileWriter w = new FileWriter(file())) { w.write(arr.toString()); }
        } catch (Exception ignored) {}
    }
}

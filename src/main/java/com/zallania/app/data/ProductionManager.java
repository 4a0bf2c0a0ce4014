/*
 * Keeps a local table of generated outputs through DbHelper and finishes unfinished server jobs by
 * polling them in the background. Each static method opens its own DbHelper, and every change
 * except setTaskId ends by broadcasting ACTION_UPDATED so screens can reload. A job row starts as
 * generating through addPending and receives its task id through setTaskId. poll or resumePending
 * then query the server on a worker thread until the job completes, fails or runs out of attempts,
 * and the row is closed through markDone or markFailed. Images skip that path: addImage writes
 * them as done at once.
 */
package com.zallania.app.data;

import android.content.Context;
import android.content.Intent;

import com.zallania.app.net.NetworkClient;

import java.util.List;

import org.json.JSONObject;

/**
 * ProductionManager：产出记录的本地持久层 + 未完成任务的续轮询。
 *
 * <ul>
 *   <li>进行中的任务写成 generating 行，拿到 taskId 后由 {@link #poll} 在后台轮询。</li>
 *   <li>轮询到成功 → status=done + 结果地址入库；失败或超时 → status=failed。</li>
 *   <li>每次变更都广播 {@link #ACTION_UPDATED}。</li>
 * </ul>
 *
 * <p>图片无 taskId，一产生立即落库（status=done）。</p>
 */
public class ProductionManager {

    public static final String KIND_IMAGE = "image";
    public static final String KIND_DIGITAL_HUMAN = "digital_human";
    public static final String KIND_VIDEO = "video";

    public static final String STATUS_GENERATING = "generating";
    public static final String STATUS_DONE = "done";
    public static final String STATUS_FAILED = "failed";

    public static final String ACTION_UPDATED = "com.zallania.app.ACTION_PRODUCTION_UPDATED";

    private static DbHelper db(Context context) {
        return new DbHelper(context);
    }

    // ---------- 写入 ----------

    /** 新增图片产出（立即 done）。 */
    public static long addImage(Context context, String prompt, String imageUrl,
                                String cloudUrl, String meta) {
        // The row is inserted already done with an empty task id. The second call puts cloudUrl in
        // the slot markDone uses for the video address and imageUrl in the cover slot, turning
        // null into an empty string.
        long id = db(context).insertProduction(KIND_IMAGE, prompt, "", STATUS_DONE,
                "", meta);
        db(context).updateProductionStatus(id, STATUS_DONE, cloudUrl == null ? "" : cloudUrl,
                imageUrl == null ? "" : imageUrl, null);
        notify(context);
        return id;
    }

    /** 新增 pending 产出（generating，taskId 待设）。 */
    public static long addPending(Context context, String kind, String prompt,
                                  String model, String meta) {
        // The task id starts empty, so resumePending skips this row until setTaskId fills it.
        long id = db(context).insertProduction(kind, prompt, "",
                STATUS_GENERATING, "", meta == null ? "" : meta);
        notify(context);
        return id;
    }

    /** 已拿到 taskId，回写（供轮询认领）。 */
    public static void setTaskId(Context context, long id, String taskId) {
        // No broadcast is sent here. A null id is stored as an empty string, which resumePending
        // treats the same as having no task.
        db(context).setProductionTaskId(id, taskId == null ? "" : taskId);
    }

    public static void markDone(Context context, long id, String videoUrl,
                                String coverUrl, String localUrl) {
        // Null video or cover addresses become empty strings; localUrl is passed on unchanged.
        db(context).updateProductionStatus(id, STATUS_DONE, videoUrl == null ? "" : videoUrl,
                coverUrl == null ? "" : coverUrl, localUrl);
        notify(context);
    }

    public static void markFailed(Context context, long id, String reason) {
        // Blanks the result address and passes null for the cover and local fields.
        db(context).updateProductionStatus(id, STATUS_FAILED, "", null, null);
        notify(context);
    }

    // ---------- 读取 ----------

    public static List<DbHelper.Production> getAll(Context context) {
        return db(context).getProductions();
    }

    public static List<DbHelper.Production> getPending(Context context) {
        return db(context).getPendingProductions();
    }

    public static DbHelper.Production getById(Context context, long id) {
        return db(context).getProduction(id);
    }

    public static void delete(Context context, long id) {
        db(context).deleteProduction(id);
        notify(context);
    }

    public static void deleteAll(Context context) {
        db(context).deleteAllProductions();
        notify(context);
    }

    /**
     * Broadcast errors are swallowed, so a failed notify never interrupts the database write
     * before it.
     */
    private static void notify(Context context) {
        try {
            context.sendBroadcast(new Intent(ACTION_UPDATED));
        } catch (Exception ignored) {
        }
    }

    // ---------- 续轮询 ----------

    private static boolean sResumed = false;

    /** 每进程只 resume 一次（重复调用幂等）。 */
    public static synchronized void resumePendingOnce(Context context) {
        // The flag is set before the resume runs, so a resume that throws still counts as the one
        // attempt for this process.
        if (sResumed) return;
        sResumed = true;
        try { resumePending(context); } catch (Throwable ignored) {}
    }

    /** 把所有带 taskId 的 pending 项续轮询完。 */
    public static void resumePending(Context context) {
        List<DbHelper.Production> pending = getPending(context);
        for (DbHelper.Production p : pending) {
            // Rows still waiting for setTaskId have nothing to poll yet.
            if (p.taskId == null || p.taskId.isEmpty()) continue;
            // Each call starts its own thread, so five pending rows give five independent pollers.
            poll(context, p);
        }
    }

    /**
     * 对单条 pending 做独立后台轮询（固定间隔，最多 60 次）。成功落库 + 广播刷新。
     */
    public static void poll(Context context, DbHelper.Production p) {
        // The client and auth token are created once on the caller's thread and reused for every
        // attempt of this job.
        final NetworkClient client = new NetworkClient(new ApiConfig(context));
        client.setAuthToken(new AuthManager(context).getToken());
        final long prodId = p.id;
        final String kind = p.kind;
        final String task = p.taskId;
        // The model id is only sent for video queries.
        final String modelId = modelFromMeta(p.meta);
        new Thread(() -> {
            try {
                // 短轮询：~9s/次，最多 60 次（≈9 分钟总上限）
                for (int i = 0; i < 60; i++) {
                    // Digital-human jobs wait 10 s and others 9 s, so a job can give up after
                    // about 60 × 10 = 600 s of sleep, plus up to 30 s of waiting per query.
                    final long gap = KIND_DIGITAL_HUMAN.equals(kind) ? 10000 : 9000;
                    Thread.sleep(gap);
                    // Single-element arrays let the anonymous callback hand its values back to
                    // this thread after the wait.
                    final String[] status = {""};
                    final String[] result = {""};
                    final String[] err = {null};
                    final Object lock = new Object();
                    NetworkClient.StatusOnceCallback cb = new NetworkClient.StatusOnceCallback() {
                        @Override public void onResult(String st, String res) {
                            status[0] = st; result[0] = res;
                            synchronized (lock) { lock.notifyAll(); }
                        }
                        @Override public void onError(String msg) {
                            err[0] = msg;
                            synchronized (lock) { lock.notifyAll(); }
                        }
                    };
                    if (KIND_DIGITAL_HUMAN.equals(kind)) {
                        client.queryDigitalHumanStatusOnce(task, cb);
                    } else {
                        client.queryVideoStatusOnce(task, modelId, cb);
                    }
                    // If no callback arrives within 30 s, status stays empty and the loop moves on
                    // to the next attempt.
                    synchronized (lock) {
                        try { lock.wait(30000); } catch (Exception ignored) {}
                    }
                    String st = status[0];
                    // Any of the three success words closes the job, and result[0] is stored as
                    // the video address. Other values, including an empty status, keep the loop
                    // going.
                    if ("completed".equals(st) || "succeeded".equals(st) || "success".equals(st)) {
                        markDone(context, prodId, result[0], null, null);
                        return;
                    }
                    if ("failed".equals(st)) {
                        markFailed(context, prodId, err[0] == null ? "生成失败" : err[0]);
                        return;
                    }
                }
                // Reached only after 60 attempts without a final status.
                markFailed(context, prodId, "轮询超时（请到历史产出重试）");
            } catch (Exception e) {
                // An interrupted sleep or any other exception also ends the job as failed.
                markFailed(context, prodId, e.getMessage() == null ? "轮询异常" : e.getMessage());
            }
        }).start();
    }

    /**
     * Null, empty or non-JSON meta yields an empty model. A meta string of {"model":"m1"} yields
     * m1.
     */
    private static String modelFromMeta(String meta) {
        try { return new JSONObject(meta == null ? "" : meta).optString("model", ""); }
        catch (Exception e) { return ""; }
    }
}

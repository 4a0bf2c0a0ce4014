/*
 * Tests the productions list on the home screen and MediaViewerActivity, pending generation tasks
 * whose status comes from the backend stub, and the short-drama reward. Productions are created
 * through ProductionManager and listed on the home screen. Opening one starts the viewer, and a
 * long press on its media copies the file into the public pictures or movies folder.
 */
package com.zallania.app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.zallania.app.AppTest;
import com.zallania.app.data.DbHelper;
import com.zallania.app.data.ProductionManager;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class MediaTest extends AppTest {

    private static View media(Activity viewer) {
        // The media view is taken as the first child of the root layout inside the content frame,
        // so this breaks if that nesting changes.
        return ((ViewGroup) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    private static byte[] savedIn(String folder) throws Exception {
        // Expects exactly one file in the public folder and returns its bytes, so each saved copy
        // can be compared with its source.
        File[] files = Environment.getExternalStoragePublicDirectory(folder).listFiles();
        assertEquals(1, files.length);
        return Files.readAllBytes(files[0].toPath());
    }

    @Test public void finishedProductionsOpenFullScreenAndLongPressSavesThem() throws Exception {
        File image = new File(ctx.getFilesDir(), "poster.png"), video = new File(ctx.getFilesDir(), "clip.mp4");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        Files.write(video.toPath(), new byte[]{4, 5, 6, 7});
        // addImage keeps the meta JSON unchanged, and getById returns it as stored.
        long poster = ProductionManager.addImage(ctx, "开业海报", image.getPath(), "", "{\"size\":\"800x1200\"}");
        assertEquals("{\"size\":\"800x1200\"}", ProductionManager.getById(ctx, poster).meta);
        // The video is added as pending and then marked done with a file URI, so both productions
        // show as finished.
        long v = ProductionManager.addPending(ctx, ProductionManager.KIND_VIDEO, "开业视频", "m1", "{}");
        ProductionManager.markDone(ctx, v, video.toURI().toString(), null, null);

        Activity home = launch(MainActivity.class);
        assertTrue(texts(home).containsAll(java.util.List.of("我的作品", "图片 · 开业海报", "视频 · 开业视频", "已完成")));
        click(home, "图片 · 开业海报");
        Activity viewer = launch(nextStarted());
        media(viewer).performLongClick();
        // Saving runs in the background, so the toast is polled.
        waitUntil(() -> toast().equals("已保存到相册"));
        assertArrayEquals(new byte[]{1, 2, 3}, savedIn(Environment.DIRECTORY_PICTURES));

        click(home, "视频 · 开业视频");
        Intent open = nextStarted();
        assertEquals("video", open.getStringExtra(MediaViewerActivity.EXTRA_KIND));
        media(launch(open)).performLongClick();
        // The second save is detected by the toast count reaching 2, because its text is the same
        // as the first.
        waitUntil(() -> org.robolectric.shadows.ShadowToast.shownToastCount() == 2);
        assertArrayEquals(new byte[]{4, 5, 6, 7}, savedIn(Environment.DIRECTORY_MOVIES));

        // A URL pointing to a missing file fails to save, and the toast starts with the failure
        // prefix.
        Activity missing = launch(new Intent(ctx, MediaViewerActivity.class).putExtra(MediaViewerActivity.EXTRA_URL, "file:///nowhere/x.jpg"));
        media(missing).performLongClick();
        waitUntil(() -> toast().startsWith("保存失败："));
    }

    @Test public void pendingTasksEndDoneOrFailedFromTheServersState() throws Exception {
        long video = ProductionManager.addPending(ctx, ProductionManager.KIND_VIDEO, "开业视频", "m1", "{\"model\":\"m1\"}");
        long human = ProductionManager.addPending(ctx, ProductionManager.KIND_DIGITAL_HUMAN, "店长口播", "dh", "");
        assertTrue("no task id yet, so nothing to poll", ProductionManager.getPending(ctx).isEmpty());
        // Each task then gets an id and a running state in the stub, which the home screen shows
        // as in progress.
        ProductionManager.setTaskId(ctx, video, "v1");
        ProductionManager.setTaskId(ctx, human, "d1");
        stub.tasks.put("v1", json("kind", "video", "status", "running"));
        stub.tasks.put("d1", json("kind", "digital_human", "status", "running"));

        Activity home = launch(MainActivity.class);
        assertTrue(texts(home).contains("生成中"));
        // resumePending starts polling. The stub states change afterwards, so polling must pick up
        // completion with a result URL for the video and failure for the digital human.
        ProductionManager.resumePending(ctx);
        stub.tasks.get("v1").put("status", "completed").put("resultUrl", "http://media.example/v1.mp4");
        stub.tasks.get("d1").put("status", "failed");
        waitUntil(() -> texts(home).contains("失败") && texts(home).contains("已完成"));
        DbHelper.Production done = ProductionManager.getById(ctx, video);
        assertEquals(ProductionManager.STATUS_DONE, done.status);
        assertEquals("http://media.example/v1.mp4", done.remoteUrl);
        assertEquals(ProductionManager.STATUS_FAILED, ProductionManager.getById(ctx, human).status);
    }

    @Test public void shortDramaCompletionClaimsItsRewardOnce() throws Exception {
        signIn(register("13600000031", null));
        // The same reward task is completed twice: the first completion credits 50 points, the
        // second is refused, and the stub balance stays at 50.
        for (String expected : new String[]{"已领取 +50 积分（余额 50）", "该任务已领取"}) {
            Activity drama = launch(new Intent(ctx, ShortDramaActivity.class)
                    .putExtra(ShortDramaActivity.EXTRA_VIDEO_URL, "http://media.example/ep1.mp4")
                    .putExtra(ShortDramaActivity.EXTRA_TASK_ID, 1));
            VideoView vv = (VideoView) ((ViewGroup) ((ViewGroup) drama.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
            // Completion is triggered through the VideoView's completion listener with a null
            // player, standing in for the end of playback.
            shadowOf(vv).getOnCompletionListener().onCompletion(null);
            waitUntil(() -> toast().equals(expected));
        }
        assertEquals(50, stub.byPhone("13600000031", "user").getInt("balance"));
    }
}

/*
 * Tests VideoAnalyzer against Robolectric's fake MediaMetadataRetriever. video registers metadata
 * and three frames for one path. The tests check the analysis map and its per-second segments,
 * frame and thumbnail extraction, and how a file that can't be read is reported.
 */
package com.zallania.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoAnalyzerTest {
    /**
     * The fake metadata and frames are registered under this path, so each analyzer call must pass
     * the same string.
     */
    private static final String PATH = "/sdcard/shop.mp4";

    /** A sharp black-and-white checkerboard, or a flat colour when cell is 0. */
    private static Bitmap frame(int cell, int color) {
        Bitmap b = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        // The parity of x / cell + y / cell picks black or white; cell 3 gives more edges than
        // cell 8, which makes frame(3, 0) the sharper image.
        for (int y = 0; y < 120; y++)
            for (int x = 0; x < 120; x++)
                b.setPixel(x, y, cell == 0 ? color : ((x / cell + y / cell) % 2 == 0 ? 0xFF000000 : 0xFFFFFFFF));
        return b;
    }

    private static void video() {
        // Registers 3000 ms of 1080×1920 video at a bitrate of 4000000. Frame times are in
        // microseconds: a fine checkerboard at 0 s, a coarse one at 1 s and flat red at 2 s.
        DataSource ds = DataSource.toDataSource(PATH);
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1080");
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1920");
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_BITRATE, "4000000");
        ShadowMediaMetadataRetriever.addFrame(ds, 0, frame(3, 0));
        ShadowMediaMetadataRetriever.addFrame(ds, 1_000_000, frame(8, 0));
        ShadowMediaMetadataRetriever.addFrame(ds, 2_000_000, frame(0, 0xFFCC2222));
    }

    @SuppressWarnings("unchecked")
    @Test public void analyzeReadsMetadataAndRatesEachSecond() {
        video();
        // 3000 ms must yield three segments at 0, 1000 and 2000 ms.
        Map<String, Object> r = VideoAnalyzer.analyze(PATH);
        assertNull(r.get("error"));
        assertEquals(3000L, r.get("durationMs"));
        assertEquals(1080, r.get("width"));
        assertEquals(4000000L, r.get("bitrate"));
        // Types matter to assertEquals: duration and bitrate must be Long, width an Integer and
        // rotation the string "0".
        assertEquals("0", r.get("rotation"));
        assertEquals(3, r.get("segmentCount"));
        List<Map<String, Object>> seg = (List<Map<String, Object>>) r.get("segments");
        assertEquals(2000L, seg.get(2).get("timeMs"));
        // The flat red frame has no edges, so it is the only blurry segment, which gives
        // blurryCount 1.
        assertEquals(true, seg.get(2).get("blurry"));
        // A checkerboard that is half black and half white averages (0 + 255) / 2 = 127.5, checked
        // within 1.0.
        assertEquals(127.5, (Double) seg.get(0).get("brightness"), 1.0);
        // The coarser checkerboard stays in the first scene and the red frame starts a new one,
        // which makes two scenes in all.
        assertEquals(false, seg.get(1).get("isNewScene"));
        assertEquals(true, seg.get(2).get("isNewScene"));
        assertEquals(1L, r.get("blurryCount"));
        assertEquals(2L, r.get("sceneCount"));
        List<Map<String, Object>> best = (List<Map<String, Object>>) r.get("bestSegments");
        assertEquals(2, best.size());
        // assertSame requires the very map object of segment 0, not an equal copy.
        assertSame("the finer checkerboard is the sharpest", seg.get(0), best.get(0));
    }

    @Test public void framesAndThumbnails() {
        video();
        Bitmap f = VideoAnalyzer.extractFrame(PATH, 2000);
        // Asking for 2000 ms must return the red frame.
        assertEquals(0xFFCC2222, f.getPixel(5, 5));
        // With two thumbnails, the second must be the red frame; a count of 0 gives an empty list.
        List<Bitmap> thumbs = VideoAnalyzer.extractThumbnails(PATH, 2);
        assertEquals(2, thumbs.size());
        assertEquals(0xFFCC2222, thumbs.get(1).getPixel(5, 5));
        assertTrue(VideoAnalyzer.extractThumbnails(PATH, 0).isEmpty());
    }

    @Test public void unreadableVideoReportsItsError() {
        // Reading this path throws. analyze must report the exception's message under "error",
        // extractFrame must return null and extractThumbnails an empty list.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/sdcard/broken.mp4"), new IllegalArgumentException("无法读取"));
        assertEquals("无法读取", VideoAnalyzer.analyze("/sdcard/broken.mp4").get("error"));
        assertNull(VideoAnalyzer.extractFrame("/sdcard/broken.mp4", 0));
        assertTrue(VideoAnalyzer.extractThumbnails("/sdcard/broken.mp4", 3).isEmpty());
    }
}

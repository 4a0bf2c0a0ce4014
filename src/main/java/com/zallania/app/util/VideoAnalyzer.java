/*
 * Reads a video file's metadata and samples frames to score each one for sharpness, brightness and
 * scene change, returning the results as a string-keyed map; it also pulls single frames or evenly
 * spaced thumbnails. Each public method opens its own MediaMetadataRetriever and releases it in a
 * finally block, so no state is shared between calls. analyze runs each sampled frame through the
 * private helpers, which read a centered crop of at most 200 or 100 pixels per side, and it
 * compares each frame's 64-bin color histogram with the previous decoded frame's. Bitmaps returned
 * by extractFrame and extractThumbnails are not recycled here.
 */
package com.zallania.app.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频帧分析器。
 * 提取视频时长、分辨率、码率，逐帧计算分割数量、清晰度、场景变化。
 * 依赖 MediaMetadataRetriever（Android 原生，无需额外依赖）。
 */
public class VideoAnalyzer {

    /**
     * 获取视频元数据，并每秒采样一帧分析清晰度、亮度与场景变化。
     */
    public static Map<String, Object> analyze(String videoPath) {
        Map<String, Object> result = new HashMap<>();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Missing metadata becomes 0; a value that is not a number throws and ends up as the
            // "error" entry below.
            long durationMs = duration != null ? Long.parseLong(duration) : 0;
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            int w = width != null ? Integer.parseInt(width) : 0;
            int h = height != null ? Integer.parseInt(height) : 0;
            String bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            long bps = bitrate != null ? Long.parseLong(bitrate) : 0;
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

            result.put("durationMs", durationMs);
            result.put("width", w);
            result.put("height", h);
            result.put("bitrate", bps);
            result.put("rotation", rotation != null ? rotation : "0");

            // 每秒取 1 帧
            int stepMs = 1000;
            List<Map<String, Object>> segments = new ArrayList<>();
            Bitmap prevFrame = null;
            int[] prevHist = null;

            // getFrameAtTime takes microseconds, so both bound and step are multiplied by 1000;
            // 3500 ms samples at 0, 1, 2 and 3 seconds (four frames), and a zero duration samples
            // none.
            for (long t = 0; t < durationMs * 1000; t += stepMs * 1000) {
                Bitmap frame = retriever.getFrameAtTime(t, MediaMetadataRetriever.OPTION_CLOSEST);
                // An undecodable frame is skipped; index uses the list size so indices stay
                // contiguous, and prevHist still holds the last decoded frame.
                if (frame == null) continue;

                Map<String, Object> seg = new HashMap<>();
                seg.put("index", segments.size());
                seg.put("timeMs", t / 1000);

                // 清晰度
                double sharp = computeSharpness(frame);
                // Rounds to two decimals: 123.456 becomes 12345.6, rounds to 12346, giving 123.46.
                seg.put("sharpness", Math.round(sharp * 100.0) / 100.0);
                // The threshold applies to the variance already divided by 10 in computeSharpness.
                seg.put("blurry", sharp < 50);

                // 亮度
                double bright = computeBrightness(frame);
                seg.put("brightness", Math.round(bright * 100.0) / 100.0);

                // 场景变化
                int[] hist = computeHistogram(frame);
                if (prevHist != null) {
                    double diff = histogramDiff(prevHist, hist);
                    seg.put("sceneChange", Math.round(diff * 100.0) / 100.0);
                    // A distance above 0.4 marks a new scene; the first decoded frame always
                    // counts as one with change 0.
                    seg.put("isNewScene", diff > 0.4);
                } else {
                    seg.put("sceneChange", 0.0);
                    seg.put("isNewScene", true);
                }

                segments.add(seg);
                // Only the histogram of the previous frame is still needed, so its bitmap is
                // recycled once the new frame takes its place; the identity check keeps the
                // current frame alive.
                if (prevFrame != null && prevFrame != frame) prevFrame.recycle();
                prevFrame = frame;
                prevHist = hist;
            }

            // The last frame is recycled here; segments hold only numbers, never bitmaps.
            if (prevFrame != null) prevFrame.recycle();

            result.put("segments", segments);
            result.put("segmentCount", segments.size());
            // Averages the already rounded sharpness values; no segments gives 0.
            result.put("avgSharpness", segments.isEmpty() ? 0 : segments.stream().mapToDouble(s -> (Double) s.get("sharpness")).average().orElse(0));
            result.put("blurryCount", segments.stream().filter(s -> (Boolean) s.get("blurry")).count());
            result.put("sceneCount", segments.stream().filter(s -> (Boolean) s.get("isNewScene")).count());

            // Top 5 最清晰帧建议
            List<Map<String, Object>> ranked = new ArrayList<>(segments);
            // Works on a copy so segments keep their order; blurry frames are dropped, the rest
            // sorted by sharpness descending and at most five kept, so eight frames with three
            // blurry yield five.
            ranked.removeIf(s -> (Boolean) s.get("blurry"));
            ranked.sort((a, b) -> Double.compare((Double) b.get("sharpness"), (Double) a.get("sharpness")));
            result.put("bestSegments", ranked.subList(0, Math.min(5, ranked.size())));

        } catch (Exception e) {
            // Keys stored before the failure remain alongside "error".
            result.put("error", e.getMessage());
        } finally {
            try { retriever.release(); } catch (Exception ignored) {}
        }
        return result;
    }

    /**
     * 提取指定毫秒时间点的帧为 Bitmap。
     */
    public static Bitmap extractFrame(String videoPath, long timeMs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // Converts milliseconds to microseconds; any failure returns null instead of throwing.
            return retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
        } catch (Exception e) {
            return null;
        } finally {
            try { retriever.release(); } catch (Exception ignored) {}
        }
    }

    /**
     * 生成缩略图列表（均匀采样）。
     */
    public static List<Bitmap> extractThumbnails(String videoPath, int count) {
        List<Bitmap> thumbnails = new ArrayList<>();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long durationMs = durationStr != null ? Long.parseLong(durationStr) : 0;
            // Dividing by count + 1 spaces frames evenly while skipping both ends: 10000 ms with
            // count 4 gives 2, 4, 6 and 8 seconds.
            long step = durationMs / (count + 1);
            for (int i = 1; i <= count; i++) {
                Bitmap bmp = retriever.getFrameAtTime(i * step * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
                if (bmp != null) thumbnails.add(bmp);
            }
        } catch (Exception ignored) {
        } finally {
            try { retriever.release(); } catch (Exception ignored) {}
        }
        return thumbnails;
    }

    // ---- 内部分析方法 ----

    private static double computeSharpness(Bitmap bmp) {
        // 拉普拉斯方差快速估算
        int w = Math.min(bmp.getWidth(), 200);
        // Reads a centered crop of at most 200x200 and converts it to luma with the
        // 0.299/0.587/0.114 weights.
        int h = Math.min(bmp.getHeight(), 200);
        int offsetX = (bmp.getWidth() - w) / 2;
        int offsetY = (bmp.getHeight() - h) / 2;
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, offsetX, offsetY, w, h);
        double[] gray = new double[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            gray[i] = 0.299 * ((p >> 16) & 0xff) + 0.587 * ((p >> 8) & 0xff) + 0.114 * (p & 0xff);
        }
        double sum = 0, sumSq = 0; int count = 0;
        for (int y = 1; y < h - 1; y++) {
            for (int x = 1; x < w - 1; x++) {
                int idx = y * w + x;
                // Four-neighbour Laplacian, so the one-pixel border is skipped: a 200x200 crop
                // gives 198*198 = 39204 samples, and a side under 3 gives none and a score of 0.
                double lap = 4 * gray[idx] - gray[idx-1] - gray[idx+1] - gray[idx-w] - gray[idx+w];
                lap = Math.abs(lap);
                sum += lap; sumSq += lap * lap; count++;
            }
        }
        if (count == 0) return 0;
        double mean = sum / count;
        // Variance of the absolute Laplacian values, divided by 10 so the blur threshold of 50
        // applies to the scaled value.
        return (sumSq / count - mean * mean) / 10.0;
    }

    private static double computeBrightness(Bitmap bmp) {
        // Mean luma, 0 to 255, over a centered crop of at most 100x100.
        int w = Math.min(bmp.getWidth(), 100);
        int h = Math.min(bmp.getHeight(), 100);
        int offsetX = (bmp.getWidth() - w) / 2;
        int offsetY = (bmp.getHeight() - h) / 2;
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, offsetX, offsetY, w, h);
        double sum = 0;
        for (int p : pixels) {
            sum += 0.299 * ((p >> 16) & 0xff) + 0.587 * ((p >> 8) & 0xff) + 0.114 * (p & 0xff);
        }
        return sum / pixels.length;
    }

    private static int[] computeHistogram(Bitmap bmp) {
        int[] hist = new int[64]; // 简化的 4x4x4 颜色空间
        int w = Math.min(bmp.getWidth(), 100);
        int h = Math.min(bmp.getHeight(), 100);
        int offsetX = (bmp.getWidth() - w) / 2;
        int offsetY = (bmp.getHeight() - h) / 2;
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, offsetX, offsetY, w, h);
        for (int p : pixels) {
            // Dividing a channel by 64 gives 0..3, so r*16+g*4+b spans 0..63; pixel (200,100,30)
            // maps to 3,1,0 and bin 52.
            int r = ((p >> 16) & 0xff) / 64;
            int g = ((p >> 8) & 0xff) / 64;
            int b = (p & 0xff) / 64;
            hist[r * 16 + g * 4 + b]++;
        }
        return hist;
    }

    private static double histogramDiff(int[] h1, int[] h2) {
        int sum1 = 0, sum2 = 0;
        for (int v : h1) sum1 += v;
        for (int v : h2) sum2 += v;
        // An empty histogram reports no change rather than dividing by zero.
        if (sum1 == 0 || sum2 == 0) return 0;
        double diff = 0;
        for (int i = 0; i < h1.length; i++) {
            double p = (double) h1[i] / sum1;
            double q = (double) h2[i] / sum2;
            // Bins are first turned into proportions so crops of different size compare; the sum
            // of (p-q)^2/(p+q) is halved, giving 0 for identical histograms and 1 for ones with no
            // shared bins.
            if (p + q > 0) diff += (p - q) * (p - q) / (p + q);
        }
        return diff / 2.0;
    }
}

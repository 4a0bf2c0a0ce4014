/*
 * Saves images and videos to the shared Pictures or Movies folder, from either a local file or a
 * URL. The four public methods only choose the source and folder and share one save routine. The
 * copy runs on a new thread, the finished file is handed to MediaScannerConnection so the gallery
 * indexes it, and a main-thread toast reports the result.
 */
package com.zallania.app.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/** Copies or downloads images and videos into the shared Pictures / Movies folders and lets the gallery see them. */
public final class MediaSaver {
    private MediaSaver() {}

    /**
     * Opening is deferred so the file open or network connection also happens on the worker
     * thread, and its errors become the failure toast.
     */
    private interface Source { InputStream open() throws IOException; }

    public static void saveImageFileToGallery(Context ctx, File file, String name) {
        save(ctx, () -> new FileInputStream(file), Environment.DIRECTORY_PICTURES, name);
    }

    public static void saveImageFromUrl(Context ctx, String url, String name) {
        save(ctx, () -> new URL(url).openStream(), Environment.DIRECTORY_PICTURES, name);
    }

    public static void saveVideoToGallery(Context ctx, String url, String name) {
        save(ctx, () -> new URL(url).openStream(), Environment.DIRECTORY_MOVIES, name);
    }

    public static void saveVideoFileToGallery(Context ctx, File file, String name) {
        save(ctx, () -> new FileInputStream(file), Environment.DIRECTORY_MOVIES, name);
    }

    /** Off the main thread; the toast says 已保存到相册 or why it failed. */
    private static void save(Context ctx, Source source, String folder, String name) {
        // The application context is captured so the thread and toast do not keep an Activity
        // alive.
        Context app = ctx.getApplicationContext();
        new Thread(() -> {
            String msg = "已保存到相册";
            try (InputStream in = source.open()) {
                File dir = Environment.getExternalStoragePublicDirectory(folder);
                if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("无法创建目录 " + dir);
                // A file with the same name in that folder is overwritten.
                File out = new File(dir, name);
                try (OutputStream os = new FileOutputStream(out)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) os.write(buf, 0, n);
                }
                MediaScannerConnection.scanFile(app, new String[]{out.getPath()}, null, null);
            } catch (Exception e) {
                // Exceptions without a message fall back to their simple class name.
                msg = "保存失败：" + (e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage());
            }
            String m = msg;
            // Toast needs a Looper thread, so it is posted to the main looper.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(app, m, Toast.LENGTH_SHORT).show());
        }).start();
    }
}

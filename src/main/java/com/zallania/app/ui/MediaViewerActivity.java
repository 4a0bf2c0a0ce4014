/*
 * Shows one image or video full-screen on a black background, choosing between them by the kind
 * extra read in onCreate. Only "video" builds a VideoView; any other kind, including none, builds
 * an ImageView. The kind, path and url fields are read once and then shared by the builders and
 * the save methods. Tapping closes the screen, a long press saves the media through MediaSaver,
 * and a hint overlay at the bottom explains both gestures.
 */
package com.zallania.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.zallania.app.LykeApp;
import com.zallania.app.util.MediaSaver;

import java.io.File;
import java.net.URL;

/**
 * 内置全屏查看/播放 — 图片查看+长按保存相册；视频播放+长按保存相册。
 * 通过 Intent extra: EXTRA_PATH (本地文件) 或 EXTRA_URL (远程 URL), EXTRA_KIND (image/video)。
 */
public class MediaViewerActivity extends Activity {

    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_KIND = "kind";
    public static final String EXTRA_TITLE = "title";

    /**
     * Any of these may be null when the caller leaves out the extra, so every reader checks before
     * using them.
     */
    private String kind, path, url;

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        Intent in = getIntent();
        kind = in.getStringExtra(EXTRA_KIND);
        path = in.getStringExtra(EXTRA_PATH);
        url = in.getStringExtra(EXTRA_URL);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        if ("video".equals(kind)) buildVideo(root);
        else buildImage(root);
        setContentView(root);
        LykeApp.setupWindow(this);
    }

    private void buildImage(FrameLayout root) {
        ImageView iv = new ImageView(this);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // A local path is used only if the file exists; otherwise the code falls back to the URL,
        // and then to a placeholder icon.
        if (path != null && new File(path).exists()) {
            iv.setImageBitmap(BitmapFactory.decodeFile(path));
        } else if (url != null && !url.isEmpty()) {
            // The download runs on a worker thread because Android forbids network access on the
            // main thread. The result is posted back with runOnUiThread, since views may only be
            // changed on the UI thread.
            new Thread(() -> {
                try (java.io.InputStream in = new URL(url).openStream()) {
                    Bitmap bm = BitmapFactory.decodeStream(in);
                    runOnUiThread(() -> {
                        // decodeStream returns null when the bytes are not a decodable image, so
                        // the placeholder is shown in that case too.
                        if (bm != null) iv.setImageBitmap(bm);
                        else iv.setImageResource(android.R.drawable.ic_menu_report_image);
                    });
                } catch (Exception e) {
                    runOnUiThread(() -> iv.setImageResource(android.R.drawable.ic_menu_report_image));
                }
            }).start();
        } else {
            iv.setImageResource(android.R.drawable.ic_menu_report_image);
        }
        iv.setOnClickListener(v -> finish());
        iv.setOnLongClickListener(v -> { saveImage(); return true; });
        root.addView(iv);
        addHint(root, "点按关闭 · 长按保存图片");
    }

    private void buildVideo(FrameLayout root) {
        VideoView vv = new VideoView(this);
        vv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        Uri source = null;
        if (path != null && !path.isEmpty()) {
            source = Uri.parse("file://" + path);
        } else if (url != null && !url.isEmpty()) {
            source = Uri.parse(url);
        }
        // With no source the VideoView stays empty, but the tap-to-close and long-press handlers
        // are still attached.
        if (source != null) vv.setVideoURI(source);
        MediaController mc = new MediaController(this);
        mc.setAnchorView(vv);
        vv.setMediaController(mc);
        // Playback starts only once the media is prepared, so calling start earlier is not needed.
        vv.setOnPreparedListener(mp -> vv.start());
        vv.requestFocus();
        vv.setOnClickListener(v -> finish());
        vv.setOnLongClickListener(v -> { saveVideo(); return true; });
        root.addView(vv);
        addHint(root, "点按关闭 · 长按保存视频");
    }

    private void addHint(FrameLayout root, String text) {
        TextView hint = new TextView(this);
        hint.setText(text); hint.setTextSize(12); hint.setTextColor(0xCCFFFFFF);
        hint.setPadding(0, dp(8), 0, dp(8));
        hint.setGravity(Gravity.CENTER);
        // FrameLayout draws later children on top, so this wrap-content label sits over the bottom
        // centre of the full-screen media.
        hint.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        root.addView(hint);
    }

    private void saveImage() {
        if (path != null && new File(path).exists()) {
            // The current time in milliseconds gives each save a new name, such as
            // lyke_<millis>.jpg, so repeated saves do not overwrite each other.
            MediaSaver.saveImageFileToGallery(this, new File(path), "lyke_" + System.currentTimeMillis() + ".jpg");
        } else if (url != null && !url.isEmpty()) {
            MediaSaver.saveImageFromUrl(this, url, "lyke_" + System.currentTimeMillis() + ".jpg");
        } else toast("无可保存的图片");
    }

    /**
     * The order here is the reverse of saveImage: a non-empty URL is saved first, and the local
     * file only when no URL is given.
     */
    private void saveVideo() {
        if (url != null && !url.isEmpty()) {
            MediaSaver.saveVideoToGallery(this, url, "lyke_" + System.currentTimeMillis() + ".mp4");
        } else if (path != null && new File(path).exists()) {
            MediaSaver.saveVideoFileToGallery(this, new File(path), "lyke_" + System.currentTimeMillis() + ".mp4");
        } else toast("无可保存的视频");
    }

    private void toast(String s) { Toast.makeText(this, s, Toast.LENGTH_SHORT).show(); }
    /**
     * Same truncating conversion as elsewhere: 8dp at density 2.75 gives 22px.
     */
    private int dp(int v) { return (int)(v * getResources().getDisplayMetrics().density); }
}

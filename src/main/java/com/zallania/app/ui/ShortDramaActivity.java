/*
 * Plays a video URL passed in the launching Intent full-screen in a VideoView and overlays a back
 * button. When a download link is also passed, a second button opens that link in an external
 * viewer. When playback completes, doClaim asks the backend to claim the task's points. The
 * claimed flag lets only one claim request run at a time and is cleared only when a request fails
 * with an error. All three extras are read in onCreate before any view is built, because the
 * builders and doClaim read them from fields.
 */
package com.zallania.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.zallania.app.LykeApp;
import com.zallania.app.data.ApiConfig;
import com.zallania.app.data.AuthManager;
import com.zallania.app.net.BackendClient;
import com.zallania.app.util.UiKit;

import org.json.JSONObject;

/**
 * 短剧观看页。用系统 VideoView 播放传入的视频 URL，播完后领取任务积分。
 * 传入下载链接时显示「点击链接下载APP观看全剧」按钮。
 */
public class ShortDramaActivity extends Activity {
    /**
     * Callers put these keys on the Intent. A missing task id becomes -1, which turns off
     * claiming.
     */
    public static final String EXTRA_VIDEO_URL    = "video_url";
    public static final String EXTRA_DOWNLOAD_URL = "download_url";
    public static final String EXTRA_TASK_ID     = "task_id";

    private String videoUrl, downloadUrl;
    private int taskId = -1;
    /**
     * This flag is set before the request is sent. A second completion, for example a replay
     * through the media controller, therefore sends no duplicate request while the first is
     * pending or after it succeeded.
     */
    private boolean claimed = false;
    private AuthManager auth;
    private BackendClient backendClient;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        Intent it = getIntent();
        videoUrl = it.getStringExtra(EXTRA_VIDEO_URL);
        downloadUrl = it.getStringExtra(EXTRA_DOWNLOAD_URL);
        taskId = it.getIntExtra(EXTRA_TASK_ID, -1);
        auth = new AuthManager(this);
        // The client is built once with the token held at creation time.
        backendClient = new BackendClient(new ApiConfig(this).getBackendUrl(), auth.getToken());

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xFF000000);
        // FrameLayout draws later children on top, so the video goes first and the close and
        // download buttons sit above it.
        buildVideo(root);
        buildClose(root);
        if (downloadUrl != null && !downloadUrl.isEmpty()) buildDownloadButton(root);
        setContentView(root);
        LykeApp.setupWindow(this);
    }

    private void buildVideo(FrameLayout root) {
        VideoView vv = new VideoView(this);
        vv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // With no URL the VideoView is still added without a source, and the placeholder text
        // below covers its centre.
        if (videoUrl != null && !videoUrl.isEmpty()) vv.setVideoURI(Uri.parse(videoUrl));
        MediaController mc = new MediaController(this);
        mc.setAnchorView(vv); vv.setMediaController(mc);
        // Looping is turned off so playback can end and the completion listener can fire to
        // trigger the claim.
        vv.setOnPreparedListener(mp -> { mp.setLooping(false); vv.start(); });
        vv.setOnCompletionListener(mp -> doClaim());
        vv.requestFocus();
        root.addView(vv);
        if (videoUrl == null || videoUrl.isEmpty()) {
            TextView placeholder = new TextView(this);
            placeholder.setText("视频地址未配置");
            placeholder.setTextSize(15); placeholder.setTextColor(0xCCFFFFFF);
            placeholder.setGravity(Gravity.CENTER);
            root.addView(placeholder, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    private void buildClose(FrameLayout root) {
        TextView close = new TextView(this);
        close.setText("‹ 返回");
        close.setTextSize(16); close.setTextColor(0xFFFFFFFF);
        close.setBackgroundColor(0x66000000);
        close.setPadding(dp(14), dp(8), dp(14), dp(8));
        close.setOnClickListener(v -> finish());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
        lp.setMargins(dp(12), dp(12), 0, 0);
        close.setLayoutParams(lp);
        root.addView(close);
    }

    private void buildDownloadButton(FrameLayout root) {
        TextView dl = new TextView(this);
        dl.setText("点击链接下载APP观看全剧");
        dl.setTextSize(14); dl.setTypeface(null, Typeface.BOLD);
        dl.setTextColor(0xFFFFFFFF); dl.setBackgroundColor(UiKit.accent(this));
        dl.setGravity(Gravity.CENTER);
        dl.setPadding(dp(16), dp(11), dp(16), dp(11));
        dl.setOnClickListener(v -> {
            // The catch covers devices with no app that can handle the link; downloadUrl is
            // non-empty whenever this button exists.
            try { startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl))); }
            catch (Exception e) { toast("无法打开下载链接"); }
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        lp.setMargins(0, 0, dp(14), dp(22));
        dl.setLayoutParams(lp);
        root.addView(dl);
    }

    private void doClaim() {
        // No request is sent when the task was already claimed, there is no task, or the user is
        // logged out. A task id of 5 while logged out only toasts completion, and a task id of -1
        // shows nothing.
        if (claimed || taskId <= 0 || !auth.isLoggedIn()) {
            if (taskId > 0) toast("观看完成");
            return;
        }
        claimed = true;
        backendClient.post("/api/user/tasks/claim/" + taskId, new JSONObject(), (code, j, err) -> {
            // For {"ok":true,"reward":10,"balance":120} the toast reads "已领取 +10 积分（余额 120）". A
            // missing balance becomes -1, and the bracketed part is dropped.
            if (code >= 200 && j != null && j.optBoolean("ok", false)) {
                int reward = j.optInt("reward", 0);
                int balance = j.optInt("balance", -1);
                String msg = "已领取 +" + reward + " 积分" + (balance >= 0 ? "（余额 " + balance + "）" : "");
                toast(msg);
            } else if (code == 409) {
                toast("该任务已领取");
            } else if (err != null) {
                // 领取失败：重置状态，下次播完可再试
                claimed = false;
                toast("领取失败：" + err);
            } else {
                toast("观看完成");
            }
        });
    }

    private void toast(String s) { Toast.makeText(this, s, Toast.LENGTH_SHORT).show(); }
    /**
     * dp values are truncated, not rounded: with density 2.75, dp(14) is 38.5 and becomes 38 px.
     */
    private int dp(int v) { return (int) (v * getResources().getDisplayMetrics().density); }
}

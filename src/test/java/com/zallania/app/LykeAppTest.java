/*
 * App-wide behaviour checked through real activities and the application object. The theme test
 * switches theme from the home screen and checks its colours, the stored theme and that a stopped
 * older activity is recreated. The crash test runs LykeApp.onCreate over a test handler, then
 * checks that crashes are passed on and appended to a log file. The poster test checks that
 * PosterComposer's output depends on the typeface the app loads at start.
 */
package com.zallania.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallania.app.data.ApiConfig;
import com.zallania.app.ui.LabActivity;
import com.zallania.app.ui.MainActivity;
import com.zallania.app.util.PosterComposer;
import com.zallania.app.util.UiKit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class LykeAppTest extends AppTest {

    @Test public void themeSwitchPersistsRethemesHomeAndRecreatesOlderPages() {
        ActivityController<LabActivity> lab = Robolectric.buildActivity(LabActivity.class).setup();
        // The lab activity is left stopped, so it is in the background when the theme changes and
        // is only resumed afterwards.
        lab.pause().stop();
        Activity home = launch(MainActivity.class);
        // The app starts in the dark theme before any switch.
        assertFalse(UiKit.isLight(home));
        click(home, "切换主题");
        assertTrue(UiKit.isLight(home));
        // The content root's background must become the light colour 0xFFF2F4F8 right away,
        // without restarting the home screen.
        assertEquals(0xFFF2F4F8, ((ColorDrawable) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0).getBackground()).getColor());
        // The title is reached by position (root, first child, first child, first child), so a
        // change to the home layout's nesting breaks this lookup.
        TextView title = (TextView) ((ViewGroup) ((ViewGroup) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getChildAt(0);
        assertEquals("来客 AI 工作台", title.getText().toString());
        assertEquals(UiKit.textPrimary(home), title.getCurrentTextColor());
        // The colour is checked against both UiKit's value and a literal, so a change to either
        // one is caught.
        assertEquals(0xFF1A1A1F, title.getCurrentTextColor());

        LabActivity before = lab.get();
        lab.restart().resume();
        // Idling runs the recreate posted on resume, after which the old instance is destroyed.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue("a page built for the old theme is recreated", before.isDestroyed());
        assertEquals(LykeApp.THEME_LIGHT, new ApiConfig(ctx).getTheme());
    }

    @Test public void crashIsLoggedThenHandedOn() throws Exception {
        Throwable[] handedOn = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // This handler must be installed before onCreate, so the app's handler finds it as the
        // previous one and passes crashes on to it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
        try {
            ((LykeApp) ctx).onCreate();   // installs its handler over the one above
            // A second crash checks that passing on keeps working after the first one and that the
            // log is appended to, not rewritten.
            for (String msg : new String[]{"first crash", "second crash"}) {
                Thread t = new Thread(() -> { throw new IllegalStateException(msg); }, "worker");
                t.start();
                // join() returns only after the dying thread has run the uncaught handler, so
                // handedOn is set by the time it is read.
                t.join();
                assertEquals(msg, handedOn[0].getMessage());
            }
        } finally {
            // The original default handler is restored, even if an assertion fails, so later tests
            // don't report crashes through this one.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        String log = new String(Files.readAllBytes(new File(ctx.getFilesDir(), "lyke_crash.log").toPath()), "UTF-8");
        assertTrue(log.indexOf("first crash") < log.indexOf("second crash"));
        assertTrue(log.contains("[thread=worker]"));
        // Every entry ends with a "----" line, so the log ends with it after the last crash.
        assertTrue(log.endsWith("----\n"));
    }

    /**
     * NATIVE graphics makes text really rasterize into the bitmap, so the two posters can differ
     * pixel by pixel.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test public void posterTitlesUseTheFontTheAppLoads() throws Exception {
        Field brand = PosterComposer.class.getDeclaredField("brandTypeface");
        brand.setAccessible(true);
        assertTrue("loaded when the app starts", brand.get(null) != null);
        Map<String, String> data = new HashMap<>();
        data.put("title", "WELCOME 开业大吉");
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF886644);
        Bitmap withFont = PosterComposer.compose(photo, data, null, null, 0);
        Object loaded = brand.get(null);
        // Clears the private static typeface and restores it after the second compose, so both
        // posters are drawn from the same photo and data.
        brand.set(null, null);
        Bitmap without = PosterComposer.compose(photo, data, null, null, 0);
        brand.set(null, loaded);
        // The posters differ only by the typeface, so a difference shows the loaded font is what
        // draws the title.
        assertFalse(withFont.sameAs(without));
    }
}

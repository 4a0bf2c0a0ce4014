/*
 * Checks the launch flow: the splash shows its slogan and syncs exactly one device to the backend
 * stub, then starts MainActivity, whose texts show the signed-out home screen; the template
 * library must hold over 200 categories.
 */
package com.zallania.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.zallania.app.AppTest;
import com.zallania.app.engine.TemplateLibrary;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class StartTest extends AppTest {

    @Test public void splashSyncsDeviceAndLandsOnHome() throws Exception {
        Activity splash = launch(SplashActivity.class);
        assertTrue(texts(splash).contains("门店自媒体智能创作平台"));
        waitUntil(() -> stub.devices.size() == 1);
        // Runs work posted on the main looper within the next three seconds, so the intent the
        // splash starts is recorded before nextStarted reads it.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Activity home = launch(next);
        assertTrue(texts(home).containsAll(java.util.List.of("来客 AI 工作台", "0 积分", "未登录", "登录", "Lyke Chat")));
        assertTrue(TemplateLibrary.CATEGORIES.length > 200);
    }
}

package com.zallania.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zallania.app.data.ApiConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

/**
 * Starts the app in its host, Robolectric (README): launches the manifest's launcher activity
 * against the running server stand-in and prints each screen it reaches, with its visible texts.
 * Not part of the test run; start it with -Dtest=AppRun.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test public void run() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        System.out.println("backend: " + new ApiConfig(ctx).getBackendUrl());
        Intent next = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        for (int screen = 0; next != null && screen < 5; screen++) {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity a = Robolectric.buildActivity(cls, next).setup().get();
            for (int i = 0; i < 50; i++) {   // let the server's replies arrive
                shadowOf(Looper.getMainLooper()).idle();
                LockSupport.parkNanos(20_000_000L);
            }
            System.out.println("== " + cls.getSimpleName() + " ==");
            for (String t : AppTest.texts(a.getWindow().getDecorView())) System.out.println("  " + t);
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
    }
}

/*
 * Drives the account screens under Robolectric against the backend stub: registration with its
 * input checks, choosing between two accounts on one phone, the admin back office, and a refused
 * login. The AppTest helpers type into fields found by hint, click views by their text, and read
 * the latest toast or the next started Intent. The tests therefore depend on exact on-screen
 * strings.
 */
package com.zallania.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.zallania.app.AppTest;
import com.zallania.app.data.AuthManager;

import org.json.JSONObject;
import org.junit.Test;

public class AccountsTest extends AppTest {

    @Test public void registerRefusesBadInputThenLandsHomeLoggedIn() throws Exception {
        // Location permission and a last-known GPS fix are set before the screen opens, so
        // registration can attach coordinates; the test later checks them on the stored merchant.
        shadowOf((android.app.Application) ctx)
                .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23); fix.setLongitude(121.47); fix.setTime(1);
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        Activity reg = launch(RegisterActivity.class);
        type(reg, "店铺/昵称（选填）", "小面馆");
        type(reg, "11 位手机号", "12345");
        // Each bad field blocks registration with its own toast: a short phone, a password under 6
        // characters, then a mismatched confirmation. The user count staying at its starting 2
        // shows that no account was created.
        click(reg, "注 册");
        assertEquals("请输入有效的 11 位手机号", toast());
        type(reg, "11 位手机号", "13612345678");
        type(reg, "设置登录密码", "12345");
        assertTrue("typed password is masked", input(reg.getWindow().getDecorView(), "设置登录密码").getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);
        click(reg, "注 册");
        assertEquals("密码至少 6 位", toast());
        type(reg, "设置登录密码", "123456");
        type(reg, "再次输入密码", "123457");
        click(reg, "注 册");
        assertEquals("两次密码不一致", toast());
        assertEquals(2, stub.users.size());

        type(reg, "再次输入密码", "123456");
        click(reg, "注 册");
        Intent[] next = new Intent[1];
        // Registration finishes asynchronously, so the test polls for the next started activity
        // and keeps it from the lambda so it is read only once.
        waitUntil(() -> (next[0] = nextStarted()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(new AuthManager(ctx).isLoggedIn());
        Activity home = launch(next[0]);
        assertTrue(texts(home).containsAll(java.util.List.of("13612345678", "退出登录")));
        JSONObject merchant = stub.byPhone("13612345678", "user");
        assertEquals("小面馆", merchant.getString("nickname"));
        // The coordinates reach the server after the account exists, so the test waits for them
        // instead of asserting at once.
        waitUntil(() -> merchant.has("lat"));
        assertEquals(121.47, merchant.getDouble("lng"), 1e-6);

        click(home, "退出登录");
        assertFalse(new AuthManager(ctx).isLoggedIn());
        assertTrue(texts(home).contains("未登录"));
    }

    @Test public void phoneWithTwoAccountsGetsThePicker() throws Exception {
        // The same phone is registered as a merchant and then added by the agent as a sub-agent.
        // Logging in with it returns two accounts, and the picker lists both with their roles.
        call("POST", "/api/auth/register", null, json("phone", "13611112222", "password", "pass1234", "nickname", "米线店"));
        String agentToken = call("POST", "/api/auth/login", null, json("phone", "13900000001", "password", "agent123")).getString("token");
        call("POST", "/api/agent/sub-agents", agentToken, json("phone", "13611112222", "password", "pass1234", "nickname", "二级小王", "sub_rate", 20));

        Activity picker = login("13611112222", "pass1234");
        assertTrue(picker instanceof AccountPickerActivity);
        assertTrue(texts(picker).containsAll(java.util.List.of("米线店", "商户", "二级小王", "代理商")));
        click(picker, "二级小王");
        Intent next = nextStarted();
        assertEquals(AgentBackstageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(new AuthManager(ctx).isAgent());
    }

    @Test public void adminLandsOnBackOfficeAndLogsOut() throws Exception {
        // login() is expected to return the screen reached after signing in, which for the admin
        // is the back office.
        Activity admin = login("13800000000", "admin123");
        assertTrue(admin instanceof AdminBackstageActivity);
        assertTrue(texts(admin).containsAll(java.util.List.of("管理后台", "平台管理员", "13800000000")));
        click(admin, "退出");
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(new AuthManager(ctx).isLoggedIn());
        // Without an admin session the back office sends the user to login.
        launch(AdminBackstageActivity.class);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test public void wrongPasswordIsRefused() throws Exception {
        Activity login = launch(LoginActivity.class);
        type(login, "请输入注册手机号", "13900000001");
        type(login, "请输入密码", "nope");
        click(login, "登 录");
        // The refusal comes back from the server asynchronously, so the toast is polled.
        waitUntil(() -> toast().equals("手机号或密码错误"));
        assertFalse(new AuthManager(ctx).isLoggedIn());
    }
}

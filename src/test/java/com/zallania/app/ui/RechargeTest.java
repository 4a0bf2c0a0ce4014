/*
 * Covers the recharge screens: card keys, the two pay-channel screens of RechargePayActivity, and
 * the gateway checkout in RechargeOnlineActivity. Money moves through the backend stub, whose
 * orders and seeded card keys the tests read and change directly. A credited balance must show
 * both in the stub and in PointsManager on the device.
 */
package com.zallania.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.zallania.app.AppTest;
import com.zallania.app.R;
import com.zallania.app.data.PointsManager;

import org.json.JSONObject;
import org.junit.Test;

public class RechargeTest extends AppTest {

    /**
     * Reads the balance label that every recharge screen shares under the same view id.
     */
    private static String balanceShown(Activity a) { return ((TextView) a.findViewById(R.id.tv_recharge_balance)).getText().toString(); }

    private Activity pay(String channel) throws Exception {
        return launch(new Intent(ctx, RechargePayActivity.class).putExtra("channel", channel));
    }

    @Test public void cardKeyCreditsOnceAndShowsOnEveryRechargeScreen() throws Exception {
        register("13600000001", null);
        login("13600000001", "123456");
        String key = stub.seededCardKeys.get(0);

        Activity voucher = launch(RechargeVoucherActivity.class);
        click(voucher, "验券");
        assertEquals("请输入充值卡密", toast());
        type(voucher, "0000-0000-0000-0000", key);
        // The key field inserts a dash after every group of four digits except the last, so the
        // shown text is compared with the key reformatted by the same pattern.
        assertEquals(key.replaceAll("(\\d{4})(?!$)", "$1-"), input(voucher.getWindow().getDecorView(), "0000-0000-0000-0000").getText().toString());
        click(voucher, "验券");
        waitUntil(() -> toast().equals("充值成功！当前积分：1000"));
        assertEquals(1000, stub.byPhone("13600000001", "user").getInt("balance"));

        // After the credit, every recharge screen must show the same balance.
        for (Activity a : new Activity[]{pay("wechat"), pay("alipay"), launch(RechargeOnlineActivity.class), launch(RechargeVoucherActivity.class)})
            assertEquals("💎 1000", balanceShown(a));
        Activity home = launch(MainActivity.class);
        assertTrue(texts(home).contains("1000 积分"));

        Activity again = launch(RechargeVoucherActivity.class);
        type(again, "0000-0000-0000-0000", key);
        click(again, "验券");
        // A used key and an unknown key each get their own refusal, and the balance stays at 1000.
        waitUntil(() -> toast().equals("验券失败：该卡密已被使用"));
        type(again, "0000-0000-0000-0000", "1111222233334444");
        click(again, "验券");
        waitUntil(() -> toast().equals("验券失败：卡密无效"));
        assertEquals(1000, new PointsManager(ctx).getBalance());
    }

    /**
     * Without a login, the card key credits the device record in the stub rather than a user.
     */
    @Test public void loggedOutCardKeyCreditsTheDevice() throws Exception {
        Activity voucher = launch(RechargeVoucherActivity.class);
        type(voucher, "0000-0000-0000-0000", stub.seededCardKeys.get(1));
        click(voucher, "验券");
        waitUntil(() -> toast().equals("充值成功！当前积分：2000"));
        assertEquals(2000, stub.devices.values().iterator().next().getInt("balance"));
        assertEquals(2000, new PointsManager(ctx).getBalance());
    }

    @Test public void wechatAndAlipayEndUnpaidAndAmountsAreChecked() throws Exception {
        Activity wx = pay("wechat");
        assertTrue(texts(wx).contains("微信支付充值"));
        // The amount checks run before any order is made: empty, non-numeric, below 10 and above
        // 1000 each have their own toast, and stub.orders stays empty.
        String[][] refused = {{"", "请输入充值金额"}, {"ab", "金额格式不正确"}, {"9", "最低充值 10 元"}, {"1001", "最高充值 1000 元"}};
        for (String[] r : refused) {
            type(wx, "请输入 10 ~ 1000 之间的金额", r[0]);
            click(wx, "确认充值");
            assertEquals(r[1], toast());
        }
        assertTrue(stub.orders.isEmpty());
        // The preset fills in 20, and an order is created but never paid, so the screen reports it
        // as unpaid.
        click(wx, "20元");
        click(wx, "确认充值");
        waitUntil(() -> toast().equals("充值失败：订单未支付"));
        assertEquals("wechat", stub.orders.values().iterator().next().getString("type"));

        Activity ali = pay("alipay");
        assertTrue(texts(ali).contains("支付宝支付充值"));
        type(ali, "请输入 10 ~ 1000 之间的金额", "50");
        click(ali, "确认充值");
        waitUntil(() -> toast().equals("充值失败：订单未支付"));
        assertEquals(0, new PointsManager(ctx).getBalance());
    }

    @Test public void paidWechatOrderCreditsYuanTimesHundred() throws Exception {
        Activity wx = pay("wechat");
        // Once the order is marked paid in the stub, the screen's polling credits 20 yuan as 2000
        // points, 100 points per yuan.
        type(wx, "请输入 10 ~ 1000 之间的金额", "20");
        click(wx, "确认充值");
        waitUntil(() -> stub.orders.size() == 1);
        stub.orders.values().iterator().next().put("status", "paid");   // test code alone marks it paid
        waitUntil(() -> toast().equals("充值成功！到账 2000 积分，当前 2000"));
        assertEquals(2000, new PointsManager(ctx).getBalance());
    }

    @Test public void gatewayOffShowsNotice() {
        // With the gateway switched off in the stub, the online screen shows the closed-channel
        // notice.
        stub.gatewayOn = false;
        Activity online = launch(RechargeOnlineActivity.class);
        waitForText(online, "支付通道暂未开放，请联系客服或改用卡券充值");
    }

    @Test public void gatewayOrderOpensCheckoutAndCreditsWhenPaid() throws Exception {
        signIn(register("13600000002", null));
        Activity online = launch(RechargeOnlineActivity.class);
        // The 50-yuan package is listed at about 5200 points. Choosing the channel and then the
        // package creates a wxpay order and loads its checkout page in a WebView.
        waitForText(online, "50元　≈ 5200 积分");
        click(online, "微信");
        click(online, "50元　≈ 5200 积分");
        waitForText(online, "支付状态：等待支付…");
        JSONObject order = stub.orders.values().iterator().next();
        assertEquals("wxpay", order.getString("type"));
        WebView checkout = findWebView(online);
        assertTrue(shadowOf(checkout).getLastLoadedUrl().endsWith("/pay/checkout/" + order.getString("outTradeNo")));
        // A wallet-scheme URL inside the checkout is passed to the system as an Intent rather than
        // loaded in the WebView.
        shadowOf(checkout).getWebViewClient().shouldOverrideUrlLoading(checkout, "weixin://wap/pay?prepayid=1");
        assertEquals("the wallet app is opened", "weixin://wap/pay?prepayid=1", nextStarted().getDataString());
        int[] rounds = {0};
        waitUntil(() -> ++rounds[0] > 60);   // six seconds of polling: still unpaid
        assertTrue(texts(online).contains("支付状态：等待支付…"));
        assertEquals(0, new PointsManager(ctx).getBalance());
        // Once the order is paid, polling credits the 5200 points to both the device and the stub
        // user.
        order.put("status", "paid");
        waitForText(online, "支付成功！到账 5200 积分");
        assertEquals(5200, new PointsManager(ctx).getBalance());
        assertEquals(5200, stub.byPhone("13600000002", "user").getInt("balance"));
    }

    /**
     * Returns the first WebView among the direct children of the recharge content area, or null if
     * there is none.
     */
    private static WebView findWebView(Activity a) {
        android.view.ViewGroup c = a.findViewById(R.id.recharge_content);
        for (int i = 0; i < c.getChildCount(); i++) if (c.getChildAt(i) instanceof WebView) return (WebView) c.getChildAt(i);
        return null;
    }
}

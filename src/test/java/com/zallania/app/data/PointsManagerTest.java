/*
 * Tests PointsManager against BackendStub. Deductions change the device balance at once, then a
 * usage report to the stub can correct the balance (402) or refund it and mark the agent quota as
 * used up (403). merchant() registers through the stub, gives the same balance to the stub record
 * and the saved session, and signs in. The stub record it returns can be changed later to make the
 * server disagree. The last two tests follow a charge into agent commissions, in the agent back
 * office screen and across a two-level split.
 */
package com.zallania.app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zallania.app.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

public class PointsManagerTest extends AppTest {

    /**
     * A new PointsManager every time; the balance and quota flags live in AuthManager and
     * SecurePrefs, so each instance sees the same state.
     */
    private PointsManager pm() { return new PointsManager(ctx); }

    /** A merchant on the stand-in with this many points, signed in on the device. */
    private JSONObject merchant(String phone, String ref, int points) throws Exception {
        JSONObject session = register(phone, ref);
        stub.byPhone(phone, "user").put("balance", points);
        // Device and stub start with the same balance, so any later difference comes from the
        // test.
        session.getJSONObject("user").put("balance", points);
        signIn(session);
        return stub.byPhone(phone, "user");
    }

    @Test public void syncDeviceTakesTheServersBalanceWhenLoggedOut() throws Exception {
        // The stub's device records are keyed by this device's id; when logged out, syncDevice
        // takes that balance.
        stub.devices.put(DeviceFingerprint.getDeviceId(ctx), json("balance", 700));
        pm().syncDevice();
        waitUntil(() -> pm().getBalance() == 700);
    }

    @Test public void deductFeatureByLoginAndPrice() throws Exception {
        JSONObject m = merchant("13600000011", null, 40);
        assertTrue("free features pass", pm().deductFeature("快速录入", true));
        assertEquals(40, pm().getBalance());
        // 海报 costs 32 and is charged locally before any reply: 40 - 32 = 8.
        assertTrue(pm().deductFeature("海报", false));
        assertEquals("charged at once", 8, pm().getBalance());
        // Both uses are reported, the free one first, and the stub's balance ends at 8 too.
        waitUntil(() -> m.optInt("balance") == 8 && stub.usage.size() == 2);
        assertEquals("快速录入", stub.usage.get(0).getString("feature"));
        // 8 is below 32, so the charge is refused and the balance stays 8.
        assertFalse("short of points", pm().deductFeature("海报", false));
        assertEquals(8, pm().getBalance());

        new AuthManager(ctx).logout();
        assertFalse("logged out, only Lyke Chat passes", pm().deductFeature("海报", false));
        assertTrue(pm().deductFeature("Lyke Chat", false));
        // The Lyke Chat use after logout is reported as well, giving a third usage record.
        waitUntil(() -> stub.usage.size() == 3);
    }

    @Test public void agentQuotaRunsOutAndBlocks() throws Exception {
        stub.agentDailyQuota = 1;
        merchant("13600000012", agentRef(), 100);
        assertTrue(pm().deductFeature("同城热点", true));
        // The stub's reply after the one allowed use sets agent_quota_exhausted in SecurePrefs.
        waitUntil(() -> SecurePrefs.getInt(ctx, "agent_quota_exhausted", 0) == 1);   // the server's reply is in
        // Once marked, the same feature is refused and the toast shows AGENT_QUOTA_MESSAGE.
        waitUntil(() -> !pm().deductFeature("同城热点", true) && toast().equals(PointsManager.AGENT_QUOTA_MESSAGE));
        // Only the first use was charged: 100 - 96 = 4 points.
        assertEquals(96, pm().getBalance());

        // A new session on the device learns the used-up quota from the device sync.
        SecurePrefs.clear(ctx);
        merchant("13600000013", agentRef(), 100);
        // The stub record shows the quota used today, in yyyy-MM-dd form, while this device has no
        // exhausted flag, since SecurePrefs was cleared.
        stub.byPhone("13600000013", "user").put("quota_used", 1).put("quota_day", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
        boolean[] synced = {false};
        pm().syncDevice((ok, balance, err) -> synced[0] = ok);
        waitUntil(() -> synced[0]);
        // After the sync, even 海报 is refused.
        assertFalse(pm().deductFeature("海报", false));
    }

    @Test public void reportUsageLetsTheServerWin() throws Exception {
        JSONObject m = merchant("13600000014", agentRef(), 1000);
        m.put("balance", 10);   // the server knows better
        assertTrue(pm().deductFeature("海报", false));
        // The device charges 1000 - 32 = 968, the stub replies 402, and the device takes the
        // stub's 10.
        waitUntil(() -> pm().getBalance() == 10);   // 402 corrects the balance

        stub.agentDailyQuota = 0;
        m.put("balance", 500);
        new AuthManager(ctx).setBalance(500);
        assertTrue(pm().deductFeature("海报", false));
        // With the quota set to 0, the device still charges 500 - 32 = 468 before the stub
        // replies.
        assertEquals(468, pm().getBalance());
        waitUntil(() -> toast().equals(PointsManager.AGENT_QUOTA_MESSAGE));   // 403 refunds and marks the quota
        // The 403 reply refunds the 32 points and marks the quota, so later quota features are
        // refused; the stub's balance is never charged.
        assertEquals(500, pm().getBalance());
        assertFalse(pm().deductFeature("同城热点", true));
        assertEquals(500, m.getInt("balance"));
    }

    @Test public void pricedFeatureCommissionShowsInTheAgentBackOffice() throws Exception {
        merchant("13600000015", agentRef(), 100);
        assertTrue(pm().deductFeature("海报", false));
        // One 海报 charge of 32 from a merchant bound to the agent makes one commission record.
        waitUntil(() -> stub.commissions.size() == 1);

        Activity office = login("13900000001", "agent123");
        waitForText(office, "累计分润");
        assertTrue(texts(office).containsAll(List.of("10 积分", "1 家")));
        click(office, "商户");
        waitForText(office, "累计消费");
        // The merchant's balance is 100 - 32 = 68, and its total spending is 32.
        assertTrue(texts(office).containsAll(List.of("余额 68 积分", "32 积分")));
        click(office, "分润");
        // The 32-point charge gives the agent 10 points of first-level commission.
        waitForText(office, "一级 分润 10 积分");
        assertTrue(texts(office).contains("海报 花费 32 积分"));
    }

    @Test public void levelTwoCommissionSplitsTheParentsPool() throws Exception {
        String token = call("POST", "/api/auth/login", null, json("phone", "13900000001", "password", "agent123")).getString("token");
        // Creates a sub-agent with sub_rate 40 under the agent; its qr_token binds the next
        // merchant to it.
        String subRef = call("POST", "/api/agent/sub-agents", token, json("phone", "13700000016", "password", "123456", "sub_rate", 40)).getString("qr_token");
        merchant("13600000016", subRef, 300);
        assertTrue(pm().deductFeature("AI剪辑", false));   // 200 points: pool 60, sub-agent 40% of it
        waitUntil(() -> stub.commissions.size() == 2);
        assertEquals(24, stub.byPhone("13700000016", "agent").getInt("commission_balance"));
        // From the 60-point pool, the sub-agent gets 40% = 24 and the parent agent the other 36.
        assertEquals(36, stub.byPhone("13900000001", "agent").getInt("commission_balance"));
    }
}

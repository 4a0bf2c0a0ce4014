/*
 * Covers the agent back office: its five tabs, managing sub-agents, and merchants who register
 * with an agent's invite token. Data is seeded through the same HTTP API the app uses or written
 * straight into stub collections. The office is then opened by logging in, and each tab's loaded
 * text is awaited before asserting, because the tabs fill from network calls.
 */
package com.zallania.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zallania.app.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

public class AgentBackstageTest extends AppTest {

    /**
     * Logs in as the seeded first-level agent and returns its session token for direct API calls.
     */
    private String agentToken() throws Exception {
        return call("POST", "/api/auth/login", null, json("phone", "13900000001", "password", "agent123")).getString("token");
    }

    @Test public void fiveTabsShowTheServersData() throws Exception {
        JSONObject agent = stub.byPhone("13900000001", "agent");
        // Registering with the agent's qr_token as ref ties the merchant to that agent, which the
        // dashboard then counts as one merchant.
        String merchantToken = call("POST", "/api/auth/register", null,
                json("phone", "13622223333", "password", "123456", "nickname", "茶饮小铺", "ref", agent.getString("qr_token"))).getString("token");
        call("PUT", "/api/user/store", merchantToken, json("name", "茶饮小铺", "category", "奶茶店", "city", "杭州", "address", "文三路 1 号"));
        // A commission row is written straight into the stub, so the commission tab and the
        // dashboard total have something to show.
        stub.commissions.add(json("agent_id", agent.getInt("id"), "nickname", "茶饮小铺", "phone", "13622223333", "level", 1,
                "amount", 3, "feature", "海报", "cost", 32, "created_at", "2026-12-16 10:00:00"));

        Activity office = login("13900000001", "agent123");
        assertTrue(office instanceof AgentBackstageActivity);
        waitForText(office, "累计分润");
        // The dashboard is expected to show level and status, the 30% rate, one merchant, 3 points
        // of commission and zero sub-agents.
        assertTrue(texts(office).containsAll(List.of("仪表盘", "二维码", "下级", "商户", "分润", "一级代理商（正常）", "30%", "1 家", "3 积分", "0 位")));

        click(office, "二维码");
        waitForText(office, "邀请令牌");
        assertTrue(texts(office).contains(agent.getString("qr_token")));
        assertTrue(texts(office).toString().contains("/register?ref=" + agent.getString("qr_token")));

        click(office, "下级");
        waitForText(office, "（暂无下级代理商）");
        // Once the empty-list placeholder has appeared, the loading text must be gone.
        assertFalse(texts(office).contains("加载中…"));

        click(office, "商户");
        waitForText(office, "茶饮小铺 · 13622223333");
        assertTrue(texts(office).containsAll(List.of("奶茶店 杭州", "余额 0 积分")));

        click(office, "分润");
        waitForText(office, "一级 分润 3 积分");
        assertTrue(texts(office).contains("海报 花费 32 积分"));
    }

    @Test public void subAgentIsCreatedRerated_andDisabled() throws Exception {
        Activity office = login("13900000001", "agent123");
        waitForText(office, "累计分润");
        click(office, "下级");
        waitForText(office, "（暂无下级代理商）");
        click(office, "＋ 创建二级代理商");
        // The dialog fields are filled as hint and value pairs and then confirmed; the invite
        // token in the toast must match the one the stub stored for the new agent.
        confirmDialog("手机号", "13733334444", "初始密码（≥6位）", "abc123", "昵称（选填）", "小李", "你给下级的分润比例 0-100（%）", "40");
        waitForText(office, "小李 · 13733334444");
        assertTrue(toast().startsWith("已创建，邀请令牌：" + stub.byPhone("13733334444", "agent").getString("qr_token")));
        assertTrue(texts(office).containsAll(List.of("二级代理商（正常）", "40%")));

        click(office, "改分润比例");
        confirmDialog("你给该下级的分润比例 0-100（%）", "25");
        waitForText(office, "25%");
        assertEquals("比例已更新", toast());

        click(office, "禁用");
        waitForText(office, "二级代理商（禁用）");
        assertTrue(texts(office).contains("启用"));
        assertEquals("disabled", stub.byPhone("13733334444", "agent").getString("status"));

        click(office, "改分润比例");
        // A rate above 100 is refused with a toast.
        confirmDialog("你给该下级的分润比例 0-100（%）", "101");
        assertEquals("比例需 0-100", toast());
    }

    @Test public void merchantRegisteredWithSubAgentTokenShowsUnderItsMerchants() throws Exception {
        // A sub-agent is created at a 50% rate, and its token is then typed into the register
        // screen.
        JSONObject sub = call("POST", "/api/agent/sub-agents", agentToken(), json("phone", "13744445555", "password", "sub123", "nickname", "二级老赵", "sub_rate", 50));

        Activity reg = launch(RegisterActivity.class);
        type(reg, "店铺/昵称（选填）", "赵记面馆");
        type(reg, "11 位手机号", "13655556666");
        type(reg, "设置登录密码", "123456");
        type(reg, "再次输入密码", "123456");
        type(reg, "代理商二维码令牌，填后归属该代理商", sub.getString("qr_token"));
        click(reg, "注 册");
        waitUntil(() -> nextStarted() != null);

        Activity office = login("13744445555", "sub123");
        waitForText(office, "二级代理商（正常）");
        assertTrue(texts(office).containsAll(List.of("上级给分润比例", "50%", "1 家")));
        // A second-level agent's office has no sub-agent tab.
        assertTrue(!texts(office).contains("下级"));
        click(office, "商户");
        waitForText(office, "赵记面馆 · 13655556666");

        // An unknown ref token makes registration fail with status 400, which call() is expected
        // to report in _status.
        assertEquals(400, call("POST", "/api/auth/register", null, json("phone", "13655557777", "password", "123456", "ref", "nope")).getInt("_status"));
    }
}

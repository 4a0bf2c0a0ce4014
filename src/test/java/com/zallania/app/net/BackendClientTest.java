/*
 * Checks how BackendClient maps responses, using a throwaway local HTTP server, then checks
 * CloudSync moving the store profile between the app database and the backend stub from AppTest.
 * The client reports through a callback, so result() blocks with waitUntil until the callback has
 * fired and returns the code, parsed JSON and error together.
 */
package com.zallania.app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;
import com.zallania.app.AppTest;
import com.zallania.app.data.AuthManager;
import com.zallania.app.data.CloudSync;
import com.zallania.app.data.DbHelper;

import org.json.JSONObject;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class BackendClientTest extends AppTest {

    private static Object[] result(BackendClient c, String path) {
        // Slot 3 is set last in the callback and acts as the done flag; it works even when the
        // callback leaves the JSON or error slot null.
        Object[] r = new Object[4];
        c.get(path, (code, json, err) -> { r[0] = code; r[1] = json; r[2] = err; r[3] = true; });
        waitUntil(() -> r[3] != null);
        return r;
    }

    @Test public void statusAndErrorMapping() throws Exception {
        String[] auth = new String[1];
        // Port 0 lets the system pick a free port. The handler records the Authorization header of
        // the latest request and answers by path with plain text, a 409 JSON error, or an empty
        // 500.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", ex -> {
            auth[0] = ex.getRequestHeaders().getFirst("Authorization");
            String p = ex.getRequestURI().getPath();
            int code = p.equals("/text") ? 200 : p.equals("/conflict") ? 409 : 500;
            byte[] body = (p.equals("/text") ? "hello" : p.equals("/conflict") ? "{\"error\":\"冲突\",\"code\":7}" : "").getBytes(StandardCharsets.UTF_8);
            // For an empty body the length is passed as -1, which HttpServer takes to mean no
            // response body.
            ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        s.start();
        try {
            BackendClient c = new BackendClient("http://127.0.0.1:" + s.getAddress().getPort() + "/", "tok");
            Object[] text = result(c, "/text");
            assertEquals(200, text[0]);
            assertNull("2xx that is not JSON", text[1]);
            assertNull(text[2]);
            assertEquals("Bearer tok", auth[0]);

            Object[] conflict = result(c, "/conflict");
            assertEquals(409, conflict[0]);
            assertEquals("冲突", conflict[2]);
            assertEquals(7, ((JSONObject) conflict[1]).getInt("code"));

            // With the token cleared, no Authorization header is sent at all. An error response
            // without a body falls back to a generic message that carries the status code.
            c.setToken("");
            Object[] empty = result(c, "/empty");
            assertEquals("请求失败 (500)", empty[2]);
            assertNull("no token, no header", auth[0]);
        } finally {
            s.stop(0);
        }
        // A connection to loopback port 1 is expected to fail; a transport failure reports code -1
        // with a non-empty error.
        Object[] down = result(new BackendClient("http://127.0.0.1:1", ""), "/x");
        assertEquals(-1, down[0]);
        assertFalse(((String) down[2]).isEmpty());
    }

    @Test public void cloudSyncPullsAndPushesTheStore() throws Exception {
        JSONObject session = register("13600000041", null);
        // The store fields and the balance are set on the server first. refresh then pulls them,
        // with the server's category landing in the local type field and the balance in
        // AuthManager.
        call("PUT", "/api/user/store", session.getString("token"), json("name", "云端小馆", "category", "面馆", "city", "成都", "district", "锦江区", "address", "春熙路 8 号"));
        stub.byPhone("13600000041", "user").put("balance", 321);
        signIn(session);
        DbHelper db = new DbHelper(ctx);
        CloudSync.refresh(ctx);
        waitUntil(() -> db.getStoreInfo("name").equals("云端小馆"));
        assertEquals("面馆", db.getStoreInfo("type"));
        assertEquals("锦江区", db.getStoreInfo("district"));
        assertEquals(321, new AuthManager(ctx).getBalance());

        // After local edits, uploadStore pushes the profile. The category was not edited locally,
        // so it keeps the value that was pulled.
        db.setStoreInfo("name", "本地改名");
        db.setStoreInfo("city", "重庆");
        db.setStoreInfo("district", "渝中区");
        CloudSync.uploadStore(ctx);
        JSONObject store = stub.byPhone("13600000041", "user").getJSONObject("store");
        waitUntil(() -> store.optString("district").equals("渝中区"));
        assertEquals("本地改名", store.getString("name"));
        assertEquals("重庆", store.getString("city"));
        assertEquals("面馆", store.getString("category"));

    }
}

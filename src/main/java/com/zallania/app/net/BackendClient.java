/*
 * Sends JSON HTTP requests to a configurable base URL and hands each result back on the Android
 * main thread. Each public call builds a body if needed and starts a new worker thread. There, raw
 * makes a blocking HttpURLConnection request with an optional bearer token and timeouts, and the
 * body text is parsed into the ApiCallback arguments. The result is posted through a Handler bound
 * to the main looper. baseUrl and token are shared mutable fields that every later request reads.
 */
package com.zallania.app.net;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

// 后端客户端
public class BackendClient {

    /**
     * statusCode -1 means no HTTP response was read. On 2xx, json is null if the body is not JSON,
     * and error is null too. On any other code, error is never null or empty, and json is the
     * error body when that is JSON.
     */
    public interface ApiCallback {
        void onResult(int statusCode, JSONObject json, String error);
    }

    private String baseUrl;
    /**
     * Never null; an empty string means no Authorization header is sent.
     */
    private String token;
    /**
     * Bound to the main looper, so callbacks posted from the worker threads run on the UI thread.
     */
    private final Handler mainHandler;

    public BackendClient(String baseUrl, String token) {
        this.baseUrl = (baseUrl == null ? "" : baseUrl).replaceAll("/+$", "");
        this.token = token == null ? "" : token;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Null clears the token, so later requests go out without an Authorization header.
     */
    public void setToken(String token) { this.token = token == null ? "" : token; }
    public void setBaseUrl(String baseUrl) { this.baseUrl = (baseUrl == null ? "" : baseUrl).replaceAll("/+$", ""); }

    // ===== 通用请求(统一附带鉴权头,统一超时) =====
    public void get(String path, ApiCallback cb) { request("GET", path, null, cb); }
    public void post(String path, JSONObject body, ApiCallback cb) { request("POST", path, body, cb); }
    public void put(String path, JSONObject body, ApiCallback cb) { request("PUT", path, body, cb); }

    /** 上传用更长的超时 */
    public void upload(String path, JSONObject body, ApiCallback cb) {
        // Same flow as request, but with a 60 s connect timeout and a 240 s read timeout.
        new Thread(() -> {
            try {
                Resp resp = raw("POST", path, body, 60000, 240000);
                int code = resp.code; String text = resp.body;
                JSONObject json = null; String error = null;
                if (code >= 200 && code < 300) {
                    try { json = new JSONObject(text); } catch (Exception ignored) { }
                } else {
                    // For a JSON error body, json keeps that body and error takes its "error"
                    // field or the whole text; e.g. {"msg":"x"} gives error equal to the raw text.
                    try { JSONObject err = json = new JSONObject(text); error = err.optString("error", text); }
                    catch (Exception ignored) { error = text; }
                    // Covers an error response with no body, e.g. a 500 with nothing in its error
                    // stream gives "请求失败 (500)".
                    if (error == null || error.isEmpty()) error = "请求失败 (" + code + ")";
                }
                final JSONObject fJson = json; final String fError = error;
                mainHandler.post(() -> cb.onResult(code, fJson, fError));
            } catch (Exception e) {
                // Any exception, including a timeout or a malformed URL, is reported as status -1
                // with its message or the fixed fallback text.
                final String msg = e.getMessage() == null ? "网络错误，请检查服务器地址" : e.getMessage();
                mainHandler.post(() -> cb.onResult(-1, null, msg));
            }
        }).start();
    }

    private void request(String method, String path, JSONObject body, ApiCallback cb) {
        new Thread(() -> {
            try {
                // Uses the default timeouts of 20 s to connect and 30 s to read.
                Resp resp = raw(method, path, body);
                int code = resp.code; String text = resp.body;
                JSONObject json = null; String error = null;
                if (code >= 200 && code < 300) {
                    try { json = new JSONObject(text); } catch (Exception ignored) { }
                } else {
                    try { JSONObject err = json = new JSONObject(text); error = err.optString("error", text); }
                    catch (Exception ignored) { error = text; }
                    if (error == null || error.isEmpty()) error = "请求失败 (" + code + ")";
                }
                final JSONObject fJson = json; final String fError = error;
                mainHandler.post(() -> cb.onResult(code, fJson, fError));
            } catch (Exception e) {
                final String msg = e.getMessage() == null ? "网络错误，请检查服务器地址" : e.getMessage();
                mainHandler.post(() -> cb.onResult(-1, null, msg));
            }
        }).start();
    }

    private Resp raw(String method, String path, JSONObject body) throws Exception {
        return raw(method, path, body, 20000, 30000);
    }

    private Resp raw(String method, String path, JSONObject body, int connectMs, int readMs) throws Exception {
        URL url = new URL(baseUrl + path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod(method);
        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        conn.setRequestProperty("Accept", "application/json");
        // The header is added only when a token is set, so login calls made before setToken go out
        // unauthenticated.
        if (!token.isEmpty()) conn.setRequestProperty("Authorization", "Bearer " + token);
        conn.setConnectTimeout(connectMs);
        conn.setReadTimeout(readMs);
        if (body != null) {
            conn.setDoOutput(true);
            // The body must be written before getResponseCode, which sends the request; it is
            // encoded as UTF-8 JSON text.
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body.toString().getBytes(StandardCharsets.UTF_8));
                os.flush();
            }
        }
        int code = conn.getResponseCode();
        // Non-2xx bodies come from the error stream, which can be null; readStream turns that into
        // "".
        String text = readStream(code >= 200 && code < 300 ? conn.getInputStream() : conn.getErrorStream());
        conn.disconnect();
        Resp resp = new Resp(); resp.code = code; resp.body = text; return resp;
    }

    private static String readStream(InputStream stream) throws IOException {
        if (stream == null) return "";
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            StringBuilder sb = new StringBuilder(); String line;
            while ((line = reader.readLine()) != null) sb.append(line);
            return sb.toString();
        }
    }

    // ===== 鉴权 =====
    public void login(String phone, String password, ApiCallback cb) {
        try { JSONObject b = new JSONObject(); b.put("phone", phone); b.put("password", password);
            // If building the body throws, the callback runs at once on the calling thread instead
            // of through mainHandler.
            post("/api/auth/login", b, cb); } catch (Exception e) { cb.onResult(-1, null, e.getMessage()); }
    }
    public void loginAll(String phone, String password, ApiCallback cb) {
        try { JSONObject b = new JSONObject(); b.put("phone", phone); b.put("password", password);
            post("/api/auth/login-all", b, cb); } catch (Exception e) { cb.onResult(-1, null, e.getMessage()); }
    }
    public void register(String phone, String password, String nickname, String ref, ApiCallback cb) {
        try { JSONObject b = new JSONObject(); b.put("phone", phone); b.put("password", password);
            // nickname and ref are sent only when non-null and non-empty, so the server sees them
            // as absent otherwise.
            if (nickname != null && !nickname.isEmpty()) b.put("nickname", nickname);
            if (ref != null && !ref.isEmpty()) b.put("ref", ref);
            post("/api/auth/register", b, cb); } catch (Exception e) { cb.onResult(-1, null, e.getMessage()); }
    }

    public void adminLogin(String user, String password, ApiCallback cb) {
        try { JSONObject b = new JSONObject(); b.put("user", user); b.put("password", password);
            post("/api/auth/admin/login", b, cb); } catch (Exception e) { cb.onResult(-1, null, e.getMessage()); }
    }

    /**
     * Holds the status code and decoded body text that raw returns to upload and request.
     */
    private static class Resp { int code; String body; }
}

/*
 * Base class for the app's Robolectric tests. Before each test it starts a new BackendStub and
 * writes that stub's URL into the app's prefs, so the screens under test call it; after each test
 * it stops the stub. Screens are driven through their real views: launch builds an activity,
 * waitUntil pumps the main looper while replies arrive on worker threads, and texts, find, click
 * and type locate views by text or hint. login chains these steps into one flow. call, register
 * and signIn set up server-side and device-side state directly, skipping the UI.
 */
package com.zallania.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zallania.app.data.ApiConfig;
import com.zallania.stub.BackendStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** Base of the app's tests: a fresh server stand-in on a free port, and helpers that drive real screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Created anew for every test in startStub and stopped in stopStub, so no test sees another's
     * users, usage or commissions.
     */
    protected BackendStub stub;
    protected Context ctx;

    @Before public void startStub() throws Exception {
        // Port 0 gets a free port, so the URL is only known after start.
        stub = new BackendStub().start(0);
        ctx = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the stub URL is in place before any activity or
        // ApiConfig reads it.
        ctx.getSharedPreferences(ApiConfig.PREFS, Context.MODE_PRIVATE).edit()
                .putString(ApiConfig.KEY_BACKEND_URL, stub.url()).commit();
    }

    @After public void stopStub() { stub.stop(); }

    /**
     * setup() drives the activity through create, start, resume and visible, so its views are laid
     * out and its start-up requests are sent.
     */
    protected static <T extends Activity> T launch(Class<T> cls) { return Robolectric.buildActivity(cls).setup().get(); }

    protected static Activity launch(Intent intent) throws Exception {
        // The class is loaded from the intent's component, so only explicit intents such as those
        // from nextStarted can be launched; asSubclass rejects a non-Activity class.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** The next activity the app started, or null. */
    protected static Intent nextStarted() { return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); }

    /** Runs main-looper work, its clock moving 100 ms a round, until cond holds; the stand-in answers on worker threads. */
    protected static void waitUntil(BooleanSupplier cond) { waitUntil(cond, () -> ""); }

    private static void waitUntil(BooleanSupplier cond, java.util.function.Supplier<String> state) {
        boolean reached = false;
        // The condition is checked before every round, including the first, and `reached` keeps
        // the last result. With 1500 rounds of 100 ms, the looper clock can move up to 150 s.
        for (int i = 0; i < 1500 && !(reached = cond.getAsBoolean()); i++) {
            // Advancing the looper clock runs posted and delayed main-thread work that is due,
            // such as callbacks handing back stub replies.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            // Sleeps 20 ms of real time so worker threads serving or reading the stub can make
            // progress between rounds.
            java.util.concurrent.locks.LockSupport.parkNanos(20_000_000L);
        }
        // The message is built even on success, so the state supplier must be cheap and must not
        // throw.
        assertTrue("condition not reached " + state.get(), reached);
    }

    protected static void waitForText(Activity a, String text) {
        // Matches a substring of the list's toString, so a text can match part of one view's text,
        // or span two neighbours joined by ", ". The failure message adds the latest toast.
        waitUntil(() -> texts(a).toString().contains(text), () -> text + " not in " + texts(a) + ", toast " + toast());
    }

    /**
     * Reads the latest toast twice; with no toast shown yet it returns "".
     */
    protected static String toast() { return ShadowToast.getTextOfLatestToast() == null ? "" : ShadowToast.getTextOfLatestToast().toString(); }

    protected static List<String> texts(Activity a) { return texts(a.getWindow().getDecorView()); }

    /** The texts of every shown TextView under v, in layout order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        // EditTexts are left out, so typed values don't show up among a screen's texts; empty
        // texts are dropped too.
        if (v instanceof TextView && !(v instanceof EditText) && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    private static View find(View v, java.util.function.Predicate<View> p) {
        if (p.test(v)) return v;
        // A view is tested before its children, and children are searched from last to first, so a
        // matching parent wins and the later of two matching siblings wins. Unlike collect, hidden
        // views are searched too.
        if (v instanceof ViewGroup) for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
            View f = find(((ViewGroup) v).getChildAt(i), p);
            if (f != null) return f;
        }
        return null;
    }

    /** Clicks the last-laid-out view whose text is exactly text. */
    protected static void click(View root, String text) {
        View v = find(root, x -> x instanceof TextView && !(x instanceof EditText) && text.equals(((TextView) x).getText().toString()));
        assertTrue("no view " + text + " in " + texts(root), v != null);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    protected static void click(Activity a, String text) { click(a.getWindow().getDecorView(), text); }

    protected static EditText input(View root, String hint) {
        EditText e = (EditText) find(root, x -> x instanceof EditText && ((EditText) x).getHint() != null && hint.equals(((EditText) x).getHint().toString()));
        assertTrue("no input " + hint, e != null);
        return e;
    }

    protected static void type(View root, String hint, String value) { input(root, hint).setText(value); }

    protected static void type(Activity a, String hint, String value) { type(a.getWindow().getDecorView(), hint, value); }

    /** Fills the latest dialog's inputs (hint, value pairs) and presses its positive button. */
    protected static void confirmDialog(String... hintValues) {
        // Takes the most recently shown dialog. hintValues must come in pairs; an odd count throws
        // on the missing value.
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        for (int i = 0; i < hintValues.length; i += 2) type(d.getWindow().getDecorView(), hintValues[i], hintValues[i + 1]);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work posted by the button's handler before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the login screen and opens the screen it routes to. */
    protected static Activity login(String phone, String password) throws Exception {
        Activity login = launch(com.zallania.app.ui.LoginActivity.class);
        type(login, "请输入注册手机号", phone);
        type(login, "请输入密码", password);
        click(login, "登 录");
        // A one-slot array lets the lambda store the intent. Each poll takes the intent off
        // Robolectric's started-activities queue, so the one kept here is the only copy.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextStarted()) != null);
        return launch(next[0]);
    }

    /** A direct call to the stand-in, for setting up state as another user would. */
    protected JSONObject call(String method, String path, String token, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(stub.url() + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) { os.write(body.toString().getBytes(StandardCharsets.UTF_8)); }
        }
        // Any status below 300 counts as success and is read from the input stream; anything else
        // is read from the error stream.
        boolean ok = c.getResponseCode() < 300;
        // The \A delimiter makes the whole body one token; an empty body becomes "{}".
        try (Scanner s = new Scanner(ok ? c.getInputStream() : c.getErrorStream(), "UTF-8").useDelimiter("\\A")) {
            JSONObject j = new JSONObject(s.hasNext() ? s.next() : "{}");
            // The HTTP status is added under "_status" so callers can check refusals without a
            // separate return value.
            j.put("_status", c.getResponseCode());
            return j;
        }
    }

    /** Registers a merchant on the stand-in (bound to the agent whose invite token is ref, if any). */
    protected JSONObject register(String phone, String ref) throws Exception {
        // The nickname takes the phone's characters from index 7 onward, e.g. "13600000011" gives
        // "店0011", so phone must have at least 7 characters. A null ref is sent as "".
        return call("POST", "/api/auth/register", null, json("phone", phone, "password", "123456", "nickname", "店" + phone.substring(7), "ref", ref == null ? "" : ref));
    }

    /** Saves a session the stand-in issued, as the login screen does. */
    protected void signIn(JSONObject session) {
        // optString gives "" when the session has no token, and optJSONObject gives null when it
        // has no user.
        new com.zallania.app.data.AuthManager(ctx).save(session.optString("token"), session.optJSONObject("user"));
    }

    /**
     * Looks up the agent account with this phone in the stub's data and returns its qr_token, for
     * use as the ref in register.
     */
    protected String agentRef() throws Exception { return stub.byPhone("13900000001", "agent").getString("qr_token"); }

    protected static JSONObject json(Object... kv) throws Exception {
        JSONObject o = new JSONObject();
        // Arguments are key/value pairs; keys must be Strings and an odd count throws. With
        // Android's JSONObject, a null value removes the key instead of storing it.
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }
}

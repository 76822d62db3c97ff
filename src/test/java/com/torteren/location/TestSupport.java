/*
 * backend() starts one server per JVM and points the api.base system property at its port. The
 * helpers log in with plain HTTP calls straight to that server, then copy the session into
 * UserManager as the app would. launchMain records every launcher so that settle can stop its
 * timers later. settle then waits until HttpUtil's executor has stayed idle for several polls.
 * waitUntil drives the main looper, so callbacks posted there run while it waits.
 */
package com.torteren.location;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torteren.location.ui.FindMainActivity;
import com.torteren.location.util.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torteren.location.model.UserManager;
import com.torteren.location.model.response.ResLogin;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;

/**
 * Shared by the tests: the backend stand-in started once in this JVM on a free port (api.base
 * points the app at it), logging in as the login screen does, and waiting for network callbacks.
 */
public final class TestSupport {
    /**
     * Created lazily and never stopped here, so every test in the JVM shares its users and data.
     */
    private static BackendServer backend;
    private static final List<FindMainActivity> launched = new ArrayList<>();

    public static synchronized BackendServer backend() {
        if (backend == null) {
            backend = new BackendServer(0);
            backend.start();
            // Set only after start, so the property always names a server that is already running.
            System.setProperty("api.base", "http://127.0.0.1:" + backend.port());
        }
        return backend;
    }

    /** The launcher, created and resumed; its red-point timer is stopped by the next settle(). */
    public static ActivityController<FindMainActivity> launchMain() {
        ActivityController<FindMainActivity> controller = Robolectric.buildActivity(FindMainActivity.class).setup();
        // Kept until the next settle, which stops its timers and forgets it.
        launched.add(controller.get());
        return controller;
    }

    /**
     * Stops the timers of launchers that earlier tests left running and lets the replies still in
     * flight arrive: a 1002 reply logs out whoever is logged in when it lands.
     */
    public static void settle() {
        for (FindMainActivity activity : launched) {
            activity.stopRefreshTimer();
            if (activity.mapFragment != null) {
                activity.mapFragment.stopTimerTask();
            }
        }
        launched.clear();
        ThreadPoolExecutor pool;
        try {
            // The executor is a private static field of HttpUtil, read by reflection so its active
            // count can be watched. A missing or renamed field fails the test at once.
            java.lang.reflect.Field field = HttpUtil.class.getDeclaredField("EXECUTOR");
            field.setAccessible(true);
            pool = (ThreadPoolExecutor) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        int[] quiet = {0};
        // The active count must be 0 on five polls in a row, and any busy poll resets the tally.
        // Each poll idles the main looper and sleeps about 20 ms, so the pool has to stay quiet
        // for roughly 100 ms. For example, the counts 0, 0, 1, 0, 0, 0, 0, 0 pass on the eighth
        // poll.
        waitUntil(() -> (quiet[0] = pool.getActiveCount() == 0 ? quiet[0] + 1 : 0) >= 5);
    }

    /** Logs the phone in through the backend and stores the session as LoginActivity does. */
    public static ResLogin login(String phone) {
        // Runs first, so no reply still in flight can log out the session set below.
        settle();
        call("/api/v3/login/sms_code", "phone=" + phone, null);
        // The backend returns the code issued by the sms_code call, so the login needs no message.
        String code = backend().codeFor(phone);
        JSONObject reply = call("/api/v3/login/login", "phone=" + phone + "&code=" + code, null);
        ResLogin login = JSON.parseObject(reply.getString("data"), ResLogin.class);
        // Cleared first, so nothing of an earlier user survives into the new session.
        UserManager.getInstance().clear();
        UserManager.getInstance().setUserManagerFromResLogin(login);
        return login;
    }

    /** Makes the two users care for each other: a invites b, b accepts. Leaves nobody logged in. */
    public static void befriend(String phoneA, String phoneB) {
        // The tokens are used only for these calls; neither user is stored in UserManager.
        String tokenA = loginToken(phoneA);
        String tokenB = loginToken(phoneB);
        call("/api/v3/center/invite", "phone=" + phoneB, tokenA);
        // Answers the first invitation listed for b, so b should have no other pending invitation.
        int recid = call("/api/v3/center/invite_msg", null, tokenB).getJSONArray("data").getJSONObject(0).getIntValue("recid");
        call("/api/v3/center/invite_answer", "recid=" + recid + "&agree=1", tokenB);
    }

    /** Posts one position for the user, as LocationService uploads it. */
    public static void uploadPosition(String phone, double lat, double lng, long timeSeconds) {
        // The JSON is built by hand: time is in seconds, and lat and lng use Java's double text
        // form.
        String body = "{\"battery\":80,\"network\":\"Wifi\",\"positions\":[{\"time\":" + timeSeconds
                + ",\"lng\":" + lng + ",\"lat\":" + lat + ",\"speed\":0}]}";
        send("POST", "/api/v3/track/position2", "application/json", body, loginToken(phone));
    }

    /** Idles the main looper until the condition holds; fails after 10 s. */
    public static void waitUntil(BooleanSupplier condition) {
        // The deadline uses wall-clock time. The condition is checked right after each idle, so a
        // condition already true returns after the first pass.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not reached in 10 s");
    }

    /**
     * Makes the same two calls as login but only returns the token, storing nothing.
     */
    private static String loginToken(String phone) {
        call("/api/v3/login/sms_code", "phone=" + phone, null);
        String form = "phone=" + phone + "&code=" + backend().codeFor(phone);
        return call("/api/v3/login/login", form, null).getJSONObject("data").getString("token");
    }

    /** A form POST (or a GET when form is null) straight to the backend. */
    public static JSONObject call(String path, String form, String token) {
        return form == null ? send("GET", path, null, null, token)
                : send("POST", path, "application/x-www-form-urlencoded", form, token);
    }

    private static JSONObject send(String method, String path, String type, String body, String token) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend().port() + path).openConnection();
            c.setRequestMethod(method);
            if (token != null) {
                // The token is sent URL-encoded in a header named token.
                c.setRequestProperty("token", URLEncoder.encode(token, "UTF-8"));
            }
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", type);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // getInputStream throws for an HTTP error status, and the catch below turns that into
            // an AssertionError with the cause.
            try (InputStream in = c.getInputStream()) {
                return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

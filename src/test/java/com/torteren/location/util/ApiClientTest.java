package com.torteren.location.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.torteren.location.TestSupport;
import com.torteren.location.model.UserManager;
import com.torteren.location.ui.Login.LoginActivity;
import com.torteren.location.ui.UserCenter.UnlockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import unnamed.HttpCallback;
import unnamed.SessionManager;

/** ApiClient's mapping of reply codes, UserManager's fallbacks to the stored session. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private String result;

    private String handle(int status, String message, String body) {
        result = null;
        ApiClient.handleResponse(activity, status, message, body, new HttpCallback() {
            @Override
            public void onSuccess(int code, String data) {
                result = "ok " + code + " " + data;
            }

            @Override
            public void onFailure(int code, String msg, String b) {
                result = "fail " + code + " " + msg;
            }
        });
        return result;
    }

    private String nextStarted() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void codesAreMapped() {
        assertEquals("ok 1 {\"a\":2}", handle(0, "", "{\"code\":1,\"data\":{\"a\":2}}"));
        assertEquals("fail 1005 出错了", handle(0, "", "{\"code\":1005,\"data\":\"出错了\"}"));
        assertNull(nextStarted());
        assertEquals("fail 1003 请开通", handle(0, "", "{\"code\":1003,\"data\":\"请开通\"}"));
        assertEquals(UnlockActivity.class.getName(), nextStarted());
        assertTrue(handle(0, "", "<html>").startsWith("fail -1"));
        assertEquals("fail -1 HTTP 500", handle(-1, "HTTP 500", null));

        UserManager.getInstance().setToken("t1");
        assertEquals("fail 1002 请登录", handle(0, "", "{\"code\":1002,\"data\":\"请登录\"}"));
        assertEquals(LoginActivity.class.getName(), nextStarted());
        assertEquals("", SessionManager.getInstance().getString("sp_token", ""));
        assertFalse(UserManager.getInstance().isLogin());
    }

    @Test
    public void freshUserManagerReadsStoredSession() {
        UserManager.getInstance().setCid("c9");
        UserManager.getInstance().setToken("t9");
        UserManager.getInstance().clear();
        assertEquals("c9", UserManager.getInstance().getCid());
        assertEquals("t9", UserManager.getInstance().getToken());
        assertTrue(UserManager.getInstance().isLogin());
        SessionManager.getInstance().logout();
        assertFalse(UserManager.getInstance().isLogin());
        assertEquals("", UserManager.getInstance().getCid());
    }

    @Test
    public void badlySignedProfileSendsToLogin() throws Exception {
        TestSupport.backend();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] reply = ("{\"code\":1,\"data\":{\"cid\":\"c1\",\"nickname\":\"n\",\"isvip\":true,"
                    + "\"vip_expired_at\":1,\"sign\":\"bad\"}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        String base = System.getProperty("api.base");
        System.setProperty("api.base", "http://127.0.0.1:" + server.getAddress().getPort());
        final int[] status = {1};
        try {
            ApiClient.fetchUserProfile(activity, new ApiClient.ResultCallback() {
                @Override
                public void onResult(int s, String code, String r) {
                    status[0] = s;
                }
            });
            TestSupport.waitUntil(() -> status[0] != 1);
        } finally {
            System.setProperty("api.base", base);
            server.stop(0);
        }
        assertEquals(-1, status[0]);
        assertEquals(LoginActivity.class.getName(), nextStarted());
    }
}

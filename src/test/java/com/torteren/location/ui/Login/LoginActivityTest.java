/*
 * Runs LoginActivity against the TestSupport backend. Each test starts logged out with a fresh
 * activity, types a phone and a code into the two fields, then clicks. An empty phone is refused
 * locally with a toast and no navigation. A code requested from the server and read back from the
 * backend logs the user in and opens FindMainActivity as a new, cleared task. A wrong code shows
 * the server's message and leaves the screen in place without a session.
 */
package com.torteren.location.ui.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.radara.location.R;
import com.torteren.location.TestSupport;
import com.torteren.location.model.UserManager;
import com.torteren.location.ui.FindMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.SessionManager;

/** Logging in through the login screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity activity;

    @Before
    public void setUp() {
        TestSupport.backend();
        // Logging out before the activity is built makes it start without a session.
        SessionManager.getInstance().logout();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Fills both fields; the login click reads whatever they hold at that moment.
     */
    private void type(String phone, String code) {
        ((EditText) activity.findViewById(R.id.et_login_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.et_login_code)).setText(code);
    }

    @Test
    public void emptyPhoneIsRefused() {
        type("", "1234");
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // Refused before any request is made: only a toast appears and nothing is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void codeFromServerLogsIn() {
        String phone = "13900000101";
        type(phone, "");
        activity.findViewById(R.id.btn_get_code).performClick();
        // The toast confirms that the code request completed, so the backend now holds a code for
        // this phone.
        TestSupport.waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        type(phone, TestSupport.backend().codeFor(phone));
        activity.findViewById(R.id.btn_login).performClick();
        // Login is asynchronous; the activity finishing marks its completion.
        TestSupport.waitUntil(() -> activity.isFinishing());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FindMainActivity.class.getName(), started.getComponent().getClassName());
        // Exactly NEW_TASK | CLEAR_TASK, so the main screen replaces the whole task rather than
        // stacking on top of the login screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
        assertEquals(phone, UserManager.getInstance().getPhone());
        assertTrue(UserManager.getInstance().isLogin());
    }

    @Test
    public void wrongCodeShowsServerMessageAndStays() {
        String phone = "13900000102";
        type(phone, "");
        activity.findViewById(R.id.btn_get_code).performClick();
        TestSupport.waitUntil(() -> TestSupport.backend().codeFor(phone) != null);
        // Prefixing "x" guarantees the code never matches.
        type(phone, "x" + TestSupport.backend().codeFor(phone));
        activity.findViewById(R.id.btn_login).performClick();
        // The toast shown is the server's error message, not text from the app.
        TestSupport.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(UserManager.getInstance().isLogin());
    }
}

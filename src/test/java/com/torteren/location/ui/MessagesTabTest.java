/*
 * Tests the messages tab, MessageFragment, inside FindMainActivity. The invitations sub-tab lists
 * a pending invitation, and accepting it marks it status 2 and clears the stored fapply flag.
 * After that the inviter and the accepter appear in each other's care lists. Sub-tabs are switched
 * by delivering index and subIndex through onNewIntent, which swaps the list's adapter. The static
 * helpers are shared with the other tab tests: token and invite act as another user straight
 * through the API without touching the app's session, and row lays a RecyclerView out so that a
 * row view can be clicked.
 */
package com.torteren.location.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.radara.location.R;
import com.torteren.location.TestSupport;
import com.torteren.location.model.UserManager;
import com.torteren.location.model.response.ResRedPoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.MessageFragment;
import unnamed.SessionManager;

/** Invitations listed and accepted (both then care for each other), notices by subIndex, flags stored. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTabTest {

    @Before
    public void setUp() {
        TestSupport.backend();
        UserManager.getInstance().clear();
        ResRedPoint.getInstance().clear();
    }

    static String token(String phone) {
        // Requests an SMS code, reads it from the backend, and logs in with it; the token comes
        // from the login response's data object.
        TestSupport.call("/api/v3/login/sms_code", "phone=" + phone, null);
        String form = "phone=" + phone + "&code=" + TestSupport.backend().codeFor(phone);
        return TestSupport.call("/api/v3/login/login", form, null).getJSONObject("data").getString("token");
    }

    static void invite(String from, String to) {
        TestSupport.call("/api/v3/center/invite", "phone=" + to, token(from));
    }

    static View row(RecyclerView rv, int position) {
        // A RecyclerView creates child views only during layout; without a measure and layout,
        // findViewByPosition finds nothing.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void invitationAcceptedNoticesListedFlagsStored() {
        TestSupport.befriend("13800020001", "13800020002");
        invite("13800020003", "13800020001");
        TestSupport.login("13800020001");
        Intent intent = new Intent().putExtra("index", 3).putExtra("subIndex", 0);
        ActivityController<FindMainActivity> c = TestSupport.launchMain();
        FindMainActivity a = c.get();
        // Delivered after launch through onNewIntent: tab 3, sub-tab 0, which lists invitations.
        c.newIntent(intent);
        MessageFragment f = a.thirdFragment;
        TestSupport.waitUntil(() -> f.invites.size() == 1);
        assertEquals("13800020003", f.invites.get(0).getPhone());
        View accept = row(f.recyclerView, 0).findViewById(R.id.btn_accept);
        assertEquals(View.VISIBLE, accept.getVisibility());
        accept.performClick();
        // After acceptance the invitation stays in the list with status 2 rather than being
        // removed.
        TestSupport.waitUntil(() -> f.invites.size() == 1 && f.invites.get(0).getStatus() == 2);
        // Accepting also resets the stored fapply flag to "0".
        TestSupport.waitUntil(() -> "0".equals(SessionManager.getInstance().getString("fapply", null)));

        // Both now care for each other.
        a.findViewById(R.id.main_tab_0).performClick();
        TestSupport.waitUntil(() -> a.firstFragment.rows.stream().anyMatch(p -> "13800020003".equals(p.getPhone())));
        // The acceptance is mutual: the inviter's own special-care list now contains the
        // accepter's phone.
        assertTrue(TestSupport.call("/api/v3/center/spec_care", null, token("13800020003")).getString("data").contains("13800020001"));

        // Sub-tab 1 switches the same fragment to notices.
        c.newIntent(new Intent().putExtra("index", 3).putExtra("subIndex", 1));
        TestSupport.waitUntil(() -> f.notices.size() == 1);
        assertEquals(1, f.subIndex);
        // The notices come from the fragment's separate notice adapter, which is now attached to
        // the list.
        assertTrue(f.recyclerView.getAdapter() == f.noticeAdapter);
        TestSupport.waitUntil(() -> "1".equals(SessionManager.getInstance().getString("sys_msg", null)));
    }
}

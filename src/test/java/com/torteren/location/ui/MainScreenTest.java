/*
 * Covers FindMainActivity's five tabs, which are shown and hidden as fragments, its launch
 * behaviour, the message red dot and the update prompt. The index and subIndex extras choose the
 * tab and the messages sub-tab, both at start and through onNewIntent, and the chosen tab survives
 * a recreate. The red dot follows the flags polled by fetchRedPoint: it is hidden on opening the
 * message tab, which stores the flags in SessionManager, and stays hidden while they are
 * unchanged. tearDown resets the server's latest version so that an update dialog does not reach
 * later tests.
 */
package com.torteren.location.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.radara.location.R;
import com.torteren.location.TestSupport;
import com.torteren.location.model.UserManager;
import com.torteren.location.model.response.ResRedPoint;
import com.torteren.location.server.LocationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import unnamed.SessionManager;

/** The launcher, its tabs, the message red dot and the update check. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Before
    public void setUp() {
        TestSupport.backend();
        TestSupport.settle();
        UserManager.getInstance().clear();
        ResRedPoint.getInstance().clear();
    }

    @After
    public void tearDown() {
        // Undoes the "9.9.9" set by the update test.
        TestSupport.backend().setLatestVersion("1.0.0", 0);
        TestSupport.settle();
    }

    static boolean shown(Fragment f) {
        // Null or not-yet-added fragments count as not shown, so tabs that were never opened pass
        // as hidden.
        return f != null && f.isAdded() && !f.isHidden();
    }

    static void idle() {
        // Runs pending main-thread work such as fragment transactions before the test checks
        // visibility.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherShowsCareTabAndStartsLocationService() {
        FindMainActivity a = TestSupport.launchMain().get();
        idle();
        assertEquals(0, a.currentTab);
        assertTrue(shown(a.firstFragment));
        List<Intent> services = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
        // Any started-service intent naming LocationService is enough.
        assertTrue(services.stream().anyMatch(i -> LocationService.class.getName().equals(i.getComponent().getClassName())));

        // A start with an index extra opens that tab.
        FindMainActivity sos = Robolectric.buildActivity(FindMainActivity.class, new Intent().putExtra("index", 1)).setup().get();
        idle();
        sos.stopRefreshTimer();
        assertEquals(1, sos.currentTab);
        assertTrue(shown(sos.secondFragment));
        assertFalse(shown(sos.firstFragment));
    }

    @Test
    public void tabsSwitchAndIntentAndSavedTabAreHonoured() {
        ActivityController<FindMainActivity> c = TestSupport.launchMain();
        FindMainActivity a = c.get();
        int[] tabs = {R.id.main_tab_0, R.id.main_tab_1, R.id.main_tab_2, R.id.main_tab_3, R.id.main_tab_4};
        // Going from tab 4 down to 0 makes every click a real change of tab; the array order maps
        // tab 2 to mapFragment and tab 3 to thirdFragment.
        for (int i = 4; i >= 0; i--) {
            a.findViewById(tabs[i]).performClick();
            idle();
            assertEquals(i, a.currentTab);
            Fragment[] all = {a.firstFragment, a.secondFragment, a.mapFragment, a.thirdFragment, a.fourthFragment};
            for (int j = 0; j < 5; j++) {
                assertEquals("tab " + j + " after click " + i, j == i, shown(all[j]));
            }
            // The tab-3 icon is selected only while tab 3 is current.
            assertEquals(i == 3, a.findViewById(R.id.tab_3_iv).isSelected());
        }
        a = c.recreate().get();
        idle();
        // A plain recreate after tab 0 was last clicked brings back the care tab.
        assertTrue(shown(a.firstFragment));
        // Delivered through onNewIntent: index 3 opens the messages fragment and subIndex 1 picks
        // its second sub-tab.
        c.newIntent(new Intent(a, FindMainActivity.class).putExtra("index", 3).putExtra("subIndex", 1));
        idle();
        assertTrue(shown(a.thirdFragment));
        assertEquals(1, a.thirdFragment.subIndex);

        // The tab shown by the intent is the one saved: only it comes back after a recreate.
        FindMainActivity b = c.recreate().get();
        idle();
        assertEquals(3, b.currentTab);
        assertTrue(shown(b.thirdFragment));
        assertFalse(shown(b.firstFragment));
        assertTrue(b.findViewById(R.id.tab_3_iv).isSelected());
    }

    @Test
    public void redDotShowsForNewMessagesAndHidesOnceSeen() {
        // A invited B and B accepted: A has one system notice; C's invitation is pending.
        TestSupport.befriend("13800010001", "13800010002");
        TestSupport.login("13800010001");
        FindMainActivity a = TestSupport.launchMain().get();
        View dot = a.findViewById(R.id.iv_redDot);
        // The invitation is sent after launch, so it is still pending when the dot is polled.
        MessagesTabTest.invite("13800010003", "13800010001");
        a.fetchRedPoint();
        TestSupport.waitUntil(() -> dot.getVisibility() == View.VISIBLE);

        a.findViewById(R.id.main_tab_3).performClick();
        // Opening the message tab hides the dot at once, and then stores sys_msg "1", fapply "1"
        // and geo_msg "0".
        assertEquals(View.GONE, dot.getVisibility());
        TestSupport.waitUntil(() -> "1".equals(SessionManager.getInstance().getString("sys_msg", null))
                && "1".equals(SessionManager.getInstance().getString("fapply", null)));
        assertEquals("0", SessionManager.getInstance().getString("geo_msg", null));
        // Unchanged flags: the next poll hides the dot.
        a.showRedDot(true);
        a.fetchRedPoint();
        TestSupport.waitUntil(() -> dot.getVisibility() == View.GONE);
    }

    @Test
    public void newerVersionOnServerShowsUpdatePrompt() {
        TestSupport.backend().setLatestVersion("9.9.9", 0);
        TestSupport.launchMain();
        // The version check is asynchronous, so the test waits for a showing dialog.
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("9.9.9"));
    }
}

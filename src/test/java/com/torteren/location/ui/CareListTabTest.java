/*
 * Exercises the care tab's MyCarePeopleFragment inside FindMainActivity. The tab shows a single
 * log-in row when logged out. For a user who has not paid, it shows an unlock row followed by one
 * row per friend, and each row's click starts LoginActivity, UnlockActivity or TraceActivity. The
 * helper next drains the activity's queue of started activities until one of the wanted class
 * appears, which lets asynchronous clicks settle. Making the user VIP on the backend and reloading
 * removes the unlock row.
 */
package com.torteren.location.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.radara.location.R;
import com.torteren.location.TestSupport;
import com.torteren.location.model.UserManager;
import com.torteren.location.model.response.ResMyCarePeople;
import com.torteren.location.ui.Login.LoginActivity;
import com.torteren.location.ui.Map.TraceActivity;
import com.torteren.location.ui.MyCarePeople.AddMyCarePeopleActivity;
import com.torteren.location.ui.UserCenter.UnlockActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import unnamed.MyCarePeopleFragment;

/** The care tab's log-in row, unlock row and people rows, and where each leads. */
@RunWith(RobolectricTestRunner.class)
public class CareListTabTest {

    @Before
    public void setUp() {
        TestSupport.backend();
        // UserManager is a singleton; clearing it keeps a user from an earlier test out of the
        // tab.
        UserManager.getInstance().clear();
    }

    /** The next activity of that class the screen started itself (the 1002 log-out adds NEW_TASK). */
    static Intent next(ShadowActivity shadow, Class<?> cls) {
        // A one-element array lets the lambda hand the matching intent back out.
        Intent[] found = new Intent[1];
        TestSupport.waitUntil(() -> {
            // Every intent polled is consumed, including non-matching ones, so a later call never
            // sees an intent that an earlier call skipped.
            for (Intent i; (i = shadow.getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())
                        && (i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static RecyclerView list(MyCarePeopleFragment f) {
        // Needs the fragment's view to have been created, so it is only valid after the activity
        // is set up.
        return f.getView().findViewById(R.id.recyclerView);
    }

    @Test
    public void loggedOutShowsLogInRow() {
        FindMainActivity a = TestSupport.launchMain().get();
        MyCarePeopleFragment f = a.firstFragment;
        // Rows load asynchronously; a logged-out user gets exactly one row.
        TestSupport.waitUntil(() -> f.rows.size() == 1);
        assertEquals(ResMyCarePeople.UnLoginCell, f.rows.get(0).getItemType());
        // The shared row helper lays the list out first, so the view at that position exists
        // before it is clicked.
        MessagesTabTest.row(list(f), 0).performClick();
        next(shadowOf(a), LoginActivity.class);
    }

    @Test
    public void unpaidShowsUnlockRowThenPeopleWhoOpenTheirTrace() {
        TestSupport.befriend("13800030001", "13800030002");
        // The time is passed in seconds, matching the other upload calls.
        TestSupport.uploadPosition("13800030002", 30.55, 114.30, System.currentTimeMillis() / 1000);
        TestSupport.login("13800030001");
        FindMainActivity a = TestSupport.launchMain().get();
        ShadowActivity shadow = shadowOf(a);
        MyCarePeopleFragment f = a.firstFragment;
        // For an unpaid user the unlock row comes first, then the one friend.
        TestSupport.waitUntil(() -> f.rows.size() == 2);
        assertEquals(ResMyCarePeople.UnlockCell, f.rows.get(0).getItemType());
        ResMyCarePeople friend = f.rows.get(1);
        assertEquals("13800030002", friend.getPhone());
        MessagesTabTest.row(list(f), 0).performClick();
        next(shadow, UnlockActivity.class);
        MessagesTabTest.row(list(f), 1).performClick();
        // TraceActivity receives its arguments as a Bundle under the "bundle" extra, carrying the
        // friend's cid and last latitude.
        Bundle bundle = next(shadow, TraceActivity.class).getBundleExtra("bundle");
        assertEquals(friend.getCid(), bundle.getString("cid"));
        assertEquals(30.55, bundle.getDouble("lat"), 1e-6);
        a.findViewById(R.id.tv_add).performClick();
        next(shadow, AddMyCarePeopleActivity.class);

        // Once paid (a test's own call), a reload drops the unlock row.
        TestSupport.backend().setVip("13800030001", 1, System.currentTimeMillis() / 1000 + 86400);
        f.loadData(a, false);
        TestSupport.waitUntil(() -> f.rows.size() == 1 && f.rows.get(0).getItemType() == ResMyCarePeople.ItemCell);
    }
}

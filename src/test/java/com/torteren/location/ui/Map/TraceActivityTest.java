/*
 * Opens TraceActivity for a friend whose five positions are spaced so that each time range
 * captures a known number of points. It then checks the drawn polyline's point count, the replay
 * of the moving marker, the VIP gates on range buttons, refetching after a start time is picked,
 * and the stays listed by LocationTimeLineActivity. openTrace rebuilds the backend, uploads the
 * positions as the friend, and logs in as the viewer last, so the viewer holds the session. For a
 * VIP viewer it also waits for the profile fetch before the activity starts.
 */
package com.torteren.location.ui.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.radara.location.R;
import com.torteren.location.TestSupport;
import com.torteren.location.ui.UserCenter.UnlockActivity;
import com.torteren.location.util.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Calendar;

import unnamed.AppUtils;
import unnamed.TimeLineAdapter;

/** The trace (drawing, replay, VIP gates of the ranges, picked times) and the timeline. */
@RunWith(RobolectricTestRunner.class)
public class TraceActivityTest {
    /**
     * In seconds and fixed at class load; every uploaded time and expected value is an offset from
     * it.
     */
    private static final long NOW = System.currentTimeMillis() / 1000;

    /**
     * me and friend care for each other; the friend's positions: 10 days ago, then 2 h and 1 h ago
     * at one place, 10 and 5 min ago at another. Logs me in (VIP of vipLevel when above 0) and
     * opens the friend's trace as MapFragment.showTrace does, with the range type given.
     */
    private TraceActivity openTrace(String me, String friend, int vipLevel, int type) {
        TestSupport.backend();
        TestSupport.befriend(me, friend);
        // Logging in as the friend gives the cid that the trace bundle needs.
        String friendCid = TestSupport.login(friend).getCid();
        TestSupport.uploadPosition(friend, 22.5300, 114.0500, NOW - 10 * 86400);
        TestSupport.uploadPosition(friend, 22.5431, 114.0579, NOW - 2 * 3600);
        TestSupport.uploadPosition(friend, 22.5440, 114.0590, NOW - 3600);
        TestSupport.uploadPosition(friend, 22.5450, 114.0600, NOW - 600);
        TestSupport.uploadPosition(friend, 22.5451, 114.0601, NOW - 300);
        // VIP is set on the backend to expire a day after NOW.
        if (vipLevel > 0) TestSupport.backend().setVip(me, vipLevel, NOW + 86400);
        TestSupport.login(me);
        // The profile is fetched and awaited so that the app knows the VIP level before the
        // activity checks range gates; status 0 counts as loaded.
        if (vipLevel > 0) {
            boolean[] loaded = {false};
            ApiClient.fetchUserProfile(RuntimeEnvironment.getApplication(), new ApiClient.ResultCallback() {
                @Override
                public void onResult(int status, String code, String result) {
                    loaded[0] = status == 0;
                }
            });
            TestSupport.waitUntil(() -> loaded[0]);
        }
        Bundle bundle = new Bundle();
        bundle.putString("cid", friendCid);
        bundle.putString("phone", friend);
        bundle.putString("nickname", "");
        bundle.putBoolean("isMe", false);
        // Matches the newest uploaded position.
        bundle.putDouble("lng", 114.0601);
        bundle.putDouble("lat", 22.5451);
        bundle.putInt("type", type);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TraceActivity.class).putExtra("bundle", bundle);
        return Robolectric.buildActivity(TraceActivity.class, intent).setup().get();
    }

    private static void waitForTrack(TraceActivity a, int points) {
        // Waits both for the polyline to exist and for it to reach the expected count, since the
        // track arrives asynchronously.
        TestSupport.waitUntil(() -> a.trackPolyline != null && a.trackPolyline.getPoints().size() == points);
    }

    @Test
    public void unpaidUserSeesLastThreeHoursReplayedAndRangesSendToUnlock() {
        TraceActivity a = openTrace("13700000021", "13700000022", 0, 0);
        // The range covers three hours: the points at 2 h, 1 h, 10 min and 5 min ago give 4, and
        // the one from 10 days ago is left out; the polyline starts at the newest point, 22.5451.
        waitForTrack(a, 4);
        assertEquals(22.5451, a.trackPolyline.getPoints().get(0).latitude, 1e-6);
        assertTrue(a.movingMarker.isVisible());
        assertFalse(a.startMarker.isVisible());
        // Six seconds is enough for the replay to finish at the oldest point, 22.5431, after which
        // the moving marker hides and the start marker shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(22.5431, a.movingMarker.getPosition().latitude, 1e-6);
        assertFalse(a.movingMarker.isVisible());
        assertTrue(a.startMarker.isVisible());

        // Without VIP the 12-hour range sends the user to UnlockActivity and leaves no range
        // selected.
        a.findViewById(R.id.btn_12h).performClick();
        assertEquals(UnlockActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertNull(a.selectedRangeButton);
    }

    @Test
    public void vipLevelOneGets30DaysButNot60() {
        TraceActivity a = openTrace("13700000031", "13700000032", 1, 4);
        // Range type 4 preselects the 7-day button, which covers the same 4 recent points.
        assertSame(a.button7Days, a.selectedRangeButton);
        waitForTrack(a, 4);
        a.findViewById(R.id.btn_30d).performClick();
        assertSame(a.button30Days, a.selectedRangeButton);
        // Thirty days also takes in the 10-day-old point, giving 5.
        waitForTrack(a, 5);
        assertNull(shadowOf(a).getNextStartedActivity());

        // Level 1 does not cover 60 days, so this range is refused in the same way as for an
        // unpaid user.
        a.findViewById(R.id.btn_60d).performClick();
        assertEquals(UnlockActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertNull(a.selectedRangeButton);
    }

    @Test
    public void pickedStartTimeRefetches() {
        TraceActivity a = openTrace("13700000041", "13700000042", 1, 4);
        waitForTrack(a, 4);
        a.findViewById(R.id.tv_start_time).performClick();
        Calendar start = Calendar.getInstance();
        // Ninety minutes ago excludes the 2-hour point, leaving the 1 h, 10 min and 5 min points:
        // 3.
        start.setTimeInMillis((NOW - 90 * 60) * 1000);
        a.timePicker.setDate(start); // as the wheels are turned
        clickText(a.timePicker.getWindow().getDecorView(), "确定");
        waitForTrack(a, 3);
        // A hand-picked time clears the range selection.
        assertNull(a.selectedRangeButton);
    }

    /**
     * Depth-first search from the given view; clicks the first TextView whose text matches and
     * reports whether it clicked.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view.performClick();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (clickText(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void timelineListsTheStays() {
        TraceActivity a = openTrace("13700000051", "13700000052", 1, 4);
        waitForTrack(a, 4);
        a.findViewById(R.id.btn_to_time_line).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        LocationTimeLineActivity t = Robolectric.buildActivity(LocationTimeLineActivity.class, intent).setup().get();
        // Two stays: 2 h and 1 h ago at one place (1 hour 0 minutes), then 10 and 5 min ago at
        // another (5 minutes).
        TestSupport.waitUntil(() -> t.adapter != null && t.adapter.getItemCount() == 2);
        // The holder is created and bound by hand, so no layout pass is needed to read row texts.
        TimeLineAdapter.Holder row = t.adapter.createViewHolder(t.recyclerView, 0);
        t.adapter.bindViewHolder(row, 0);
        // A stay's time is its first point, 2 hours ago, formatted to the minute.
        assertEquals(AppUtils.formatTime((NOW - 2 * 3600) * 1000, "yyyy-MM-dd HH:mm"), row.time.getText().toString());
        assertEquals("停留1小时0分钟", row.stay.getText().toString());
        t.adapter.bindViewHolder(row, 1);
        assertEquals("停留5分钟", row.stay.getText().toString());
        assertFalse(row.address.getText().toString().isEmpty());
    }
}

/*
 * Walks a whole reminder flow across four activities: the list, the edit screen, the friend
 * chooser and the map place picker. Each launch for a result is taken from the caller's shadow and
 * built with start. Each finish is handed back with returnResult, much as the framework would pass
 * a result between real activities. A VIP account with one friend creates a reminder and sees it
 * as the only row. Reopening that row shows the stored title, friend and place, and a renamed save
 * updates the same row in place.
 */
package com.torteren.location.ui.UserCenter.MyRemindCoordinate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.radara.location.R;
import com.torteren.location.TestSupport;
import com.torteren.location.model.ChooseFriendModel;
import com.torteren.location.model.FriendsListManager;
import com.torteren.location.model.response.ResLogin;
import com.torteren.location.model.response.ResMyCarePeople;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

import unnamed.LocationSearch;

/**
 * A VIP with one friend adds a reminder (all friends, a nearby place from the map), sees it
 * listed, opens it and edits it in place.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindCoordinateListActivityTest {

    @Test
    public void addListAndEditReminder() throws Exception {
        // VIP status runs until one day from now, in epoch seconds plus 86400.
        TestSupport.backend().setVip("13920000001", 1, System.currentTimeMillis() / 1000 + 86400);
        TestSupport.befriend("13920000001", "13920000002");
        ResLogin me = TestSupport.login("13920000001");
        String friends = TestSupport.call("/api/v3/center/friends", null, me.getToken()).getString("data");
        // Seeds FriendsListManager with the server's friend list so the chooser and edit screens
        // have the one friend to show.
        FriendsListManager.getInstance().addAll(JSON.parseArray(friends, ResMyCarePeople.class));

        RemindCoordinateListActivity list = Robolectric.buildActivity(RemindCoordinateListActivity.class).setup().get();
        TestSupport.waitUntil(() -> !list.swipeRefreshLayout.isRefreshing());
        // The wait on the refresh spinner ensures the first load finished before asserting the
        // list starts empty.
        assertEquals(0, list.adapter.getData().size());

        list.findViewById(R.id.btn_add).performClick();
        RemindCoordinateEditActivity edit = start(list, RemindCoordinateEditActivity.class);
        ((EditText) edit.findViewById(R.id.et_title)).setText("家");

        edit.findViewById(R.id.tv_friends).performClick();
        ChooseFriendsActivity chooser = start(edit, ChooseFriendsActivity.class);
        TestSupport.waitUntil(() -> chooser.adapter != null);
        // Pull to refresh: the rows change only on the UI thread, and the spinner stops.
        ChooseFriendModel row = chooser.friendModels.get(0);
        chooser.swipeRefreshLayout.setRefreshing(true);
        // SwipeRefreshLayout has no public way to fire its listener, so the private mListener
        // field is read by reflection and invoked as a user's pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(chooser.swipeRefreshLayout)).onRefresh();
        Thread.sleep(300);
        // assertSame checks identity, so a list rebuilt off the main thread during the sleep would
        // fail here.
        assertSame(row, chooser.friendModels.get(0));
        TestSupport.waitUntil(() -> !chooser.swipeRefreshLayout.isRefreshing());
        chooser.findViewById(R.id.btn_complete).performClick();
        // Complete selects the friends; with one friend the selection holds exactly one cid.
        TestSupport.waitUntil(() -> chooser.selectedCids.size() == 1);
        chooser.findViewById(R.id.btn_back).performClick();
        // returnResult asserts RESULT_OK before passing the chooser's result to the edit screen.
        returnResult(chooser, edit);

        edit.findViewById(R.id.tv_address).performClick();
        ChooseMapAddressActivity map = start(edit, ChooseMapAddressActivity.class);
        // Locate goes to my own position, marked on the map, not to the caller's empty point.
        double lat = LocationSearch.latitude, lng = LocationSearch.longitude;
        // The static position is saved first and restored after the click, so later code sees the
        // original values.
        LocationSearch.latitude = 22.5;
        LocationSearch.longitude = 114.1;
        map.findViewById(R.id.btn_dingwei).performClick();
        // The camera target equals the injected latitude, showing the locate button reads
        // LocationSearch.
        assertEquals(22.5, map.aMap.getCameraPosition().target.latitude, 1e-6);
        LocationSearch.latitude = lat;
        LocationSearch.longitude = lng;
        // Moving the camera to a new point triggers a nearby-place search that fills
        // addressModels.
        map.aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(22.5431, 114.0579)));
        TestSupport.waitUntil(() -> map.addressModels.size() > 0);
        RecyclerView places = map.findViewById(R.id.recyclerView);
        TestSupport.waitUntil(() -> places.getChildCount() > 0);
        places.getChildAt(0).performClick();
        map.findViewById(R.id.btn_complete).performClick();
        returnResult(map, edit);
        // The first result the place search returns for that point is expected to be 市民中心, and it
        // becomes the reminder's description.
        assertEquals("市民中心", ((TextView) edit.findViewById(R.id.tv_desc)).getText().toString());

        edit.findViewById(R.id.btn_complete).performClick();
        TestSupport.waitUntil(edit::isFinishing);
        // Saving finishes the edit screen with RESULT_OK. Delivering that result makes the list
        // reload and show the new reminder.
        returnResult(edit, list);
        TestSupport.waitUntil(() -> list.adapter.getData().size() == 1);
        assertEquals("家", list.adapter.getItem(0).getTitle());
        assertEquals(1, list.adapter.getItem(0).getFriends().size());

        RecyclerView rows = list.findViewById(R.id.recyclerView);
        TestSupport.waitUntil(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).performClick();
        RemindCoordinateEditActivity again = start(list, RemindCoordinateEditActivity.class);
        EditText title = again.findViewById(R.id.et_title);
        assertEquals("家", title.getText().toString());
        // The friends line includes the friend's phone number, so the stored cid was mapped back
        // to the friend.
        assertTrue(((TextView) again.findViewById(R.id.tv_friends)).getText().toString().contains("13920000002"));
        assertEquals("市民中心", ((TextView) again.findViewById(R.id.tv_desc)).getText().toString());
        title.setText("老家");
        again.findViewById(R.id.btn_complete).performClick();
        TestSupport.waitUntil(again::isFinishing);
        returnResult(again, list);
        TestSupport.waitUntil(() -> "老家".equals(list.adapter.getItem(0).getTitle()));
        // The rename updated the existing reminder rather than adding a second one.
        assertEquals(1, list.adapter.getData().size());
    }

    /** Builds the activity the caller started for a result. */
    private static <T extends Activity> T start(Activity caller, Class<T> type) {
        // getNextStartedActivityForResult takes the next recorded request, so each start must
        // follow exactly one click that launched for a result.
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished activity's result back to its caller, as Android does. */
    private static void returnResult(Activity done, Activity caller) {
        ShadowActivity shadow = shadowOf(done);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // receiveResult invokes the caller's onActivityResult with the request code recorded for
        // done's intent; done.getIntent() is what Robolectric matches against.
        shadowOf(caller).receiveResult(done.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }
}

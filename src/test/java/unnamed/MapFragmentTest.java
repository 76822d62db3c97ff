package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapProbe;
import com.amap.api.maps.model.Marker;
import com.radara.location.R;
import com.torteren.location.TestSupport;
import com.torteren.location.model.FriendsListManager;
import com.torteren.location.model.MessageEvent;
import com.torteren.location.model.response.ResLogin;
import com.torteren.location.ui.FindMainActivity;
import com.torteren.location.ui.Map.TraceActivity;
import com.torteren.location.ui.UserCenter.UnlockActivity;
import com.torteren.location.util.ApiClient;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The map tab and finding by phone, on FindMainActivity's map tab against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {
    private FindMainActivity activity;
    private MapFragment fragment;

    /** me cares for friend (who uploaded a position), me logged in, map tab opened once with its list. */
    private ResLogin openMapTab(String me, String friend) {
        TestSupport.backend();
        TestSupport.befriend(me, friend);
        TestSupport.uploadPosition(friend, 22.5431, 114.0579, System.currentTimeMillis() / 1000 - 60);
        ResLogin login = TestSupport.login(me);
        // A stored session, no log-in in this run: the profile fetched at start loads the friends.
        EventBus.getDefault().removeStickyEvent(MessageEvent.class);
        activity = TestSupport.launchMain().get();
        activity.findViewById(R.id.main_tab_2).performClick();
        TestSupport.waitUntil(() -> activity.mapFragment != null && activity.mapFragment.adapter != null
                && activity.mapFragment.adapter.getItemCount() == 3);
        fragment = activity.mapFragment;
        return login;
    }

    private List<Marker> markers() {
        return MapProbe.markers(fragment.aMap);
    }

    @Test
    public void mapTabListsPeopleMarksFriendAndTogglesListAndMapType() {
        openMapTab("13700000001", "13700000002");
        assertEquals("-2", fragment.adapter.getItem(0).getCid());
        assertTrue(fragment.adapter.getItem(1).getIsUser());
        assertEquals("13700000002", fragment.adapter.getItem(2).getPhone());
        String friendCid = fragment.adapter.getItem(2).getCid();
        TestSupport.waitUntil(() -> markers().stream().anyMatch(m -> friendCid.equals(m.getObject())));

        View list = fragment.recyclerView;
        assertEquals(View.VISIBLE, list.getVisibility());
        fragment.getView().findViewById(R.id.iv_switch).performClick();
        assertEquals(View.GONE, list.getVisibility());
        fragment.getView().findViewById(R.id.iv_switch).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());

        fragment.getView().findViewById(R.id.btn_maptype).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(AMap.MAP_TYPE_SATELLITE, MapProbe.mapType(fragment.aMap));

        // Locate before the first fix does nothing.
        assertNull(fragment.location);
        fragment.getView().findViewById(R.id.btn_dingwei).performClick();
        // A marker of someone not in the friends map, with no search done, opens nothing.
        Marker marker = markers().stream().filter(m -> friendCid.equals(m.getObject())).findFirst().get();
        FriendsListManager.getInstance().addAll(new ArrayList<>());
        fragment.aMap.clickMarker(marker);
        // A tap after the user-info event, before the friends are loaded again.
        EventBus.getDefault().post(new MessageEvent("eb_user_info"));
        fragment.aMap.clickMarker(marker);
    }

    private Dialog search(String phone) {
        fragment.editText.setText(phone);
        Dialog before = ShadowDialog.getLatestDialog();
        fragment.getView().findViewById(R.id.btn_search).performClick();
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_detail) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for a start of the screen, passing over other starts (e.g. permission requests). */
    private void waitForStart(Class<?> screen) {
        TestSupport.waitUntil(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            return next != null && next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName());
        });
    }

    @Test
    public void searchPhoneBranches() {
        String me = "13700000011", friend = "13700000012";
        openMapTab(me, friend);
        fragment.getView().findViewById(R.id.btn_search).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        // a friend: marker and dialog with the address of the place; unpaid -> unlock screen
        Dialog dialog = search(friend);
        assertNotNull(fragment.traceMarker);
        assertEquals(22.5431, fragment.traceMarker.getPosition().latitude, 1e-6);
        String address = TestSupport.call("/v3/geocode/regeo?location=114.0579,22.5431", null, null)
                .getJSONArray("regeocodes").getJSONObject(0).getString("formatted_address");
        assertEquals(address, ((TextView) dialog.findViewById(R.id.tv_address)).getText().toString());
        dialog.findViewById(R.id.btn_detail).performClick();
        waitForStart(UnlockActivity.class);

        // a VIP opens the friend's trace
        TestSupport.backend().setVip(me, 1, System.currentTimeMillis() / 1000 + 86400);
        boolean[] loaded = {false};
        ApiClient.fetchUserProfile(activity, new ApiClient.ResultCallback() {
            @Override
            public void onResult(int status, String code, String result) {
                loaded[0] = status == 0;
            }
        });
        TestSupport.waitUntil(() -> loaded[0]);
        search(friend).findViewById(R.id.btn_detail).performClick();
        waitForStart(TraceActivity.class);

        // an unknown number: the server's message
        fragment.editText.setText("13799999999");
        fragment.getView().findViewById(R.id.btn_search).performClick();
        TestSupport.waitUntil(() -> "该号码未注册".equals(ShadowToast.getTextOfLatestToast()));

        // My own number before any device fix: the marker stands at the server's position.
        TestSupport.uploadPosition(me, 22.542, 114.058, System.currentTimeMillis() / 1000 - 30);
        search(me);
        assertEquals(22.542, fragment.traceMarker.getPosition().latitude, 1e-6);
        // The geofence poll redraws the search marker; a tap on it opens my trace.
        fragment.refreshMarkers();
        assertTrue(markers().contains(fragment.traceMarker));
        fragment.aMap.clickMarker(fragment.traceMarker);
        waitForStart(TraceActivity.class);
    }
}

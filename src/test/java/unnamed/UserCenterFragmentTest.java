package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.torteren.location.TestSupport;
import com.torteren.location.ui.UserCenter.FriendsPermissionActivity;
import com.torteren.location.ui.UserCenter.MyRemindCoordinate.RemindCoordinateListActivity;
import com.torteren.location.ui.UserCenter.UnlockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The user centre tab shows the profile from the server and opens its menu screens. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterFragmentTest {

    private UserCenterFragment open(String phone) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserCenterFragment fragment = new UserCenterFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        TestSupport.waitUntil(() -> fragment.adapter != null && phone.equals(fragment.tel.getText().toString()));
        return fragment;
    }

    private Intent click(UserCenterFragment fragment, int row) {
        fragment.recyclerView.findViewHolderForAdapterPosition(row).itemView.performClick();
        TestSupport.waitUntil(() -> shadowOf(fragment.requireActivity()).peekNextStartedActivity() != null);
        return shadowOf(fragment.requireActivity()).getNextStartedActivity();
    }

    @Test
    public void vipProfileMenuAndShare() {
        String phone = "13700008001";
        TestSupport.login(phone);
        TestSupport.backend().setVip(phone, 1, System.currentTimeMillis() / 1000 + 86400);
        UserCenterFragment fragment = open(phone);
        assertEquals("点击设置昵称", fragment.nickname.getText().toString());
        assertEquals(View.VISIBLE, fragment.vipIcon.getVisibility());
        assertFalse(fragment.vipExpiredAt.getText().toString().isEmpty());
        assertEquals(7, fragment.adapter.getItemCount());
        assertEquals(RemindCoordinateListActivity.class.getName(), click(fragment, 0).getComponent().getClassName());
        assertEquals(FriendsPermissionActivity.class.getName(), click(fragment, 1).getComponent().getClassName());
        Intent share = click(fragment, 4).getParcelableExtra(Intent.EXTRA_INTENT);
        com.alibaba.fastjson.JSONObject ver = TestSupport.call("/api/v3/checkver", null, null).getJSONObject("data");
        assertEquals(ver.getString("sms_msg") + ver.getString("share_url"), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void remindersNeedVip() {
        TestSupport.login("13700008002");
        UserCenterFragment fragment = open("13700008002");
        assertEquals(View.GONE, fragment.vipIcon.getVisibility());
        // A new view of the same fragment (detached, attached again) gets the menu again.
        fragment.getParentFragmentManager().beginTransaction().detach(fragment).commitNow();
        fragment.getParentFragmentManager().beginTransaction().attach(fragment).commitNow();
        TestSupport.waitUntil(() -> fragment.recyclerView.getAdapter() != null && fragment.recyclerView.getAdapter().getItemCount() == 7);
        assertEquals(UnlockActivity.class.getName(), click(fragment, 0).getComponent().getClassName());
        assertEquals("您还不是会员，请先开通会员", ShadowToast.getTextOfLatestToast());
    }
}

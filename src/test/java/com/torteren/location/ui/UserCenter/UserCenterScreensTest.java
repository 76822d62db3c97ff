/*
 * Covers several user-center screens against the test backend. Renaming goes through
 * NickNameActivity, both for a friend by cid and for oneself with an avatar picked and cropped
 * through simulated activity results. The settings test covers the agreement link, the hidden
 * version tap and log-off. Friend permissions covers hide, edit and delete. The emergency contacts
 * test covers validation, a three-contact cap, sending and deletion. Location settings must open
 * the system pages. Results are mostly checked against the server, via TestSupport.call or
 * ApiClient, or against the screen state the server reply produces. Helpers reach recycler rows
 * and confirm the latest alert dialog.
 */
package com.torteren.location.ui.UserCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.radara.location.R;
import com.torteren.location.TestSupport;
import com.torteren.location.model.UserManager;
import com.torteren.location.model.response.ResLogin;
import com.torteren.location.model.response.ResUser;
import com.torteren.location.ui.Login.LoginActivity;
import com.torteren.location.ui.UserCenter.Contacts.AddContactDialog;
import com.torteren.location.ui.UserCenter.Contacts.ContactsActivity;
import com.torteren.location.ui.WebActivity;
import com.torteren.location.util.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;

import unnamed.SessionManager;

/** Nickname/avatar, settings, friends' permissions, emergency contacts, location settings. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterScreensTest {

    private static View row(RecyclerView list, int position, int id) {
        // Returns null-pointer trouble if the row is not laid out yet, so callers wait for the
        // view holder first.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static void confirm() {
        // Clicks the positive button of the most recent AlertDialog, used for the delete and
        // log-off confirmations.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static NickNameActivity nickName(String cid) {
        // A friend's cid opens that friend's nickname; the test passes "-1" to edit the user's own
        // profile.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NickNameActivity.class).putExtra("cid", cid);
        return Robolectric.buildActivity(NickNameActivity.class, intent).setup().get();
    }

    @Test
    public void renameFriendAndSelfWithAvatar() throws Exception {
        ResLogin friend = TestSupport.login("13700008012");
        TestSupport.befriend("13700008011", "13700008012");
        // The friend logs in first so its account and cid exist; befriend links the two, and this
        // last login is the session used.
        ResLogin me = TestSupport.login("13700008011");
        NickNameActivity activity = nickName(friend.getCid());
        activity.nicknameEdit.setText("老王");
        activity.submitButton.performClick();
        TestSupport.waitUntil(activity::isFinishing);
        // Checked through care_list on the server, so the rename must have been saved, not just
        // shown.
        assertEquals("老王", TestSupport.call("/api/v3/center/care_list", null, me.getToken())
                .getJSONArray("data").getJSONObject(0).getString("nickname"));

        NickNameActivity own = nickName("-1");
        own.avatarButton.performClick();
        // Item 0 of the avatar dialog starts a picker for a result, which the test answers with a
        // file it writes itself.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        IntentForResult pick = shadowOf(own).getNextStartedActivityForResult();
        java.io.File photo = new java.io.File(own.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 200 by 200 bitmap saved as PNG gives the picker a real, decodable image.
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(own).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        IntentForResult crop = shadowOf(own).getNextStartedActivityForResult();
        // A picked image leads to a crop request with code 69.
        assertEquals(69, crop.requestCode);
        // The crop's output is simulated by copying the photo into cropImageFile before returning
        // RESULT_OK.
        java.nio.file.Files.copy(photo.toPath(), own.cropImageFile.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(own).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertTrue(own.iconChanged);
        own.nicknameEdit.setText("小明");
        own.submitButton.performClick();
        TestSupport.waitUntil(own::isFinishing);
        ResUser[] profile = new ResUser[1];
        // The profile arrives on a callback; the one-element array hands it back to the waiting
        // test.
        ApiClient.fetchUserProfile(own, new ApiClient.ResultCallback() {
            @Override
            public void onResult(int status, String code, String result) {
                profile[0] = JSON.parseObject(result, ResUser.class);
            }
        });
        TestSupport.waitUntil(() -> profile[0] != null);
        assertEquals("小明", profile[0].getNickname());
        // A non-empty headicon shows the new avatar was stored along with the nickname.
        assertFalse(profile[0].getHeadicon().isEmpty());
    }

    @Test
    public void settingsPagesVersionTapsAndLogOff() {
        TestSupport.login("13700008021");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.rcv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://service.example/html/user_protocal.html", web.getStringExtra("URL"));
        assertEquals("用户服务协议", web.getStringExtra("title"));
        // Row 0 opens WebActivity with the URL, title and a textZoom of 180 as extras.
        assertEquals(180, web.getIntExtra("textZoom", 0));

        // Ten seconds of main-looper time let pending work settle before the taps are counted.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        TextView version = activity.findViewById(R.id.tv_ver);
        // Four taps leave the label as it was and the fifth extends it, so the reveal happens on
        // exactly the fifth tap.
        for (int i = 0; i < 4; i++) {
            version.performClick();
        }
        assertFalse(version.getText().toString().contains("_android"));
        version.performClick();
        assertTrue(version.getText().toString().contains("_android222_0"));

        // Row 2 is log-off. Confirming it opens LoginActivity, clears the login and empties the
        // stored token.
        activity.rcv.findViewHolderForAdapterPosition(2).itemView.performClick();
        confirm();
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(UserManager.getInstance().isLogin());
        assertEquals("", SessionManager.getInstance().getString("sp_token", ""));
    }

    @Test
    public void friendsPermissionHideEditDelete() {
        ResLogin friend = TestSupport.login("13700008032");
        TestSupport.befriend("13700008031", "13700008032");
        TestSupport.login("13700008031");
        FriendsPermissionActivity activity = Robolectric.buildActivity(FriendsPermissionActivity.class).setup().get();
        TestSupport.waitUntil(() -> activity.careItems.size() == 1);
        row(activity.recyclerView, 0, R.id.btn_care_hide).performClick();
        // The button text and the hide flag change only after the server replies, hence the wait.
        TestSupport.waitUntil(() -> "已对TA隐藏".equals(((TextView) row(activity.recyclerView, 0, R.id.btn_care_hide)).getText().toString()));
        assertEquals(1, activity.careItems.get(0).getHide());
        row(activity.recyclerView, 0, R.id.btn_care_edit).performClick();
        // Edit opens the nickname screen for this friend by cid.
        assertEquals(friend.getCid(), shadowOf(activity).getNextStartedActivity().getStringExtra("cid"));
        row(activity.recyclerView, 0, R.id.btn_care_delete).performClick();
        confirm();
        TestSupport.waitUntil(() -> activity.careItems.isEmpty());
    }

    @Test
    public void contactsRefuseEmptyAddThreeSendDelete() {
        TestSupport.login("13700008041");
        ContactsActivity activity = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        TestSupport.waitUntil(() -> activity.addButton.getVisibility() == View.VISIBLE);
        // The first round also checks that an empty name, then an empty phone, is refused with a
        // toast before valid input is entered.
        for (int n = 1; n <= 3; n++) {
            activity.addButton.performClick();
            AddContactDialog dialog = (AddContactDialog) ShadowDialog.getLatestDialog();
            if (n == 1) {
                dialog.findViewById(R.id.btn_add).performClick();
                assertEquals("请输入联系人姓名", ShadowToast.getTextOfLatestToast());
                dialog.nicknameInput.setText("张三");
                dialog.findViewById(R.id.btn_add).performClick();
                assertEquals("请输入联系人手机号", ShadowToast.getTextOfLatestToast());
            }
            dialog.nicknameInput.setText("联系人" + n);
            // Appending n gives each contact a distinct number.
            dialog.phoneInput.setText("1380008004" + n);
            dialog.findViewById(R.id.btn_add).performClick();
            // count copies n because the lambda needs an effectively final variable.
            int count = n;
            TestSupport.waitUntil(() -> activity.contacts.size() == count);
        }
        // Three contacts hide the add button.
        assertEquals(View.INVISIBLE, activity.addButton.getVisibility());
        TestSupport.waitUntil(() -> activity.recyclerView.findViewHolderForAdapterPosition(2) != null);
        row(activity.recyclerView, 0, R.id.btn_contact_send).performClick();
        TestSupport.waitUntil(() -> "求助短信已发送".equals(ShadowToast.getTextOfLatestToast()));
        row(activity.recyclerView, 0, R.id.btn_contact_delete).performClick();
        // Deleting one brings the add button back, so three is the limit.
        TestSupport.waitUntil(() -> activity.contacts.size() == 2 && activity.addButton.getVisibility() == View.VISIBLE);
    }

    @Test
    public void locationSettingsOpenSystemPages() {
        LocationSettingActivity activity = Robolectric.buildActivity(LocationSettingActivity.class).setup().get();
        // Both texts open system settings pages for the app's own package through a package: URI.
        activity.batteryText.performClick();
        Intent battery = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
        assertEquals("package:com.radara.location", battery.getDataString());
        activity.permissionText.performClick();
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, app.getAction());
        assertEquals("package:com.radara.location", app.getDataString());
    }
}

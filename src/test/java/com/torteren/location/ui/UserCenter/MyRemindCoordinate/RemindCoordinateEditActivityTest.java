/*
 * Checks the order in which the reminder edit screen validates before saving. It opens a
 * new-reminder screen, presses complete, and reads the latest toast. Then it fills one field at a
 * time, the title and then a friends result, and checks that the toast moves on to the next
 * missing field. With no place chosen, the screen must stay open.
 */
package com.torteren.location.ui.UserCenter.MyRemindCoordinate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.radara.location.R;
import com.torteren.location.model.FriendsListManager;
import com.torteren.location.model.response.ResMyCarePeople;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

/** The edit screen refuses to save without a title, without friends, and without a place. */
@RunWith(RobolectricTestRunner.class)
public class RemindCoordinateEditActivityTest {

    @Test
    public void saveChecksEachEmptyField() {
        ResMyCarePeople friend = new ResMyCarePeople();
        friend.setCid("c1");
        friend.setNickname("小明");
        friend.setPhone("13900000001");
        // Puts the friend with cid c1 into the shared FriendsListManager, so the cid returned as a
        // result below matches a known friend.
        FriendsListManager.getInstance().addAll(Collections.singletonList(friend));
        Bundle bundle = new Bundle();
        bundle.putBoolean("isEdit", false);
        // The activity reads its options from a nested Bundle under the "bundle" extra; isEdit
        // false opens it for a new reminder.
        Intent intent = new Intent().putExtra("bundle", bundle);
        RemindCoordinateEditActivity edit = Robolectric.buildActivity(RemindCoordinateEditActivity.class, intent).setup().get();

        edit.findViewById(R.id.btn_complete).performClick();
        assertEquals(edit.getString(R.string.remind_add_check_title), ShadowToast.getTextOfLatestToast());

        ((EditText) edit.findViewById(R.id.et_title)).setText("家");
        edit.findViewById(R.id.btn_complete).performClick();
        assertEquals(edit.getString(R.string.remind_add_check_friends), ShadowToast.getTextOfLatestToast());

        Bundle friends = new Bundle();
        friends.putStringArrayList("friends", new ArrayList<>(Collections.singletonList("c1")));
        // Calls onActivityResult directly with the shape the friend chooser returns: a Bundle
        // under "bundle" whose "friends" list holds the chosen cids.
        edit.onActivityResult(1, RemindCoordinateEditActivity.RESULT_OK, new Intent().putExtra("bundle", friends));
        edit.findViewById(R.id.btn_complete).performClick();
        assertEquals(edit.getString(R.string.remind_add_check_address), ShadowToast.getTextOfLatestToast());
        // Every click so far hit a validation toast, so nothing was saved and the screen must not
        // finish.
        assertFalse(edit.isFinishing());
    }
}

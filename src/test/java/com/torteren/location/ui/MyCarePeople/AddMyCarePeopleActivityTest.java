/*
 * Drives AddMyCarePeopleActivity through its list, where adapter row 0 is the phone form and each
 * invited entry follows it in applyItems. Inviting a registered number adds a pending entry.
 * Inviting an unregistered number starts an SMS compose intent, whose body must match the
 * backend's texts. The delete button on row 1 then removes the entry. Every step waits on list
 * state because the activity updates it asynchronously.
 */
package com.torteren.location.ui.MyCarePeople;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.radara.location.R;
import com.torteren.location.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Inviting people to care for; unknown numbers get an SMS invite with the share text. */
@RunWith(RobolectricTestRunner.class)
public class AddMyCarePeopleActivityTest {

    private static void invite(AddMyCarePeopleActivity activity, String phone) {
        // Position 0 is the form row. findViewHolderForAdapterPosition returns null until that row
        // is laid out, so callers wait for it first.
        android.view.View top = activity.recyclerView.findViewHolderForAdapterPosition(0).itemView;
        ((EditText) top.findViewById(R.id.et_apply_phone)).setText(phone);
        top.findViewById(R.id.btn_apply_invite).performClick();
    }

    @Test
    public void inviteKnownUnknownAndDelete() {
        TestSupport.login("13700008052");
        // The first login only makes the invitee a registered account; the activity runs under
        // this later session.
        TestSupport.login("13700008051");
        AddMyCarePeopleActivity activity = Robolectric.buildActivity(AddMyCarePeopleActivity.class).setup().get();
        TestSupport.waitUntil(() -> activity.adapter != null && activity.recyclerView.findViewHolderForAdapterPosition(0) != null);
        invite(activity, "13700008052");
        TestSupport.waitUntil(() -> activity.applyItems.size() == 2);
        // The new entry sits at index 1, after the form row's slot.
        assertEquals("13700008052", activity.applyItems.get(1).getPhone());
        assertEquals(0, activity.applyItems.get(1).getStatus());

        TestSupport.waitUntil(() -> activity.recyclerView.findViewHolderForAdapterPosition(1) != null);
        invite(activity, "13700008059");
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        // The expected body comes from the same checkver data, not a literal, so the test follows
        // whatever text the backend returns.
        JSONObject ver = TestSupport.call("/api/v3/checkver", null, null).getJSONObject("data");
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13700008059", sms.getDataString());
        assertEquals(ver.getString("sms_msg") + ver.getString("share_url"), sms.getStringExtra("sms_body"));

        TestSupport.waitUntil(() -> activity.recyclerView.findViewHolderForAdapterPosition(1) != null);
        activity.recyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_apply_delete).performClick();
        // Deleting shrinks applyItems back to the form row alone.
        TestSupport.waitUntil(() -> activity.applyItems.size() == 1);
    }
}

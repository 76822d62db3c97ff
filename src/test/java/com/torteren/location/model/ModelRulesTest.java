/*
 * Checks two model rules under Robolectric, so that a real Parcel is available. A reminder written
 * to a Parcel and read back through its CREATOR must keep every field, its friends list and its
 * item type. FriendsListManager.addAll must replace its list rather than append to it, and its map
 * must keep a single entry per cid.
 */
package com.torteren.location.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Parcel;

import com.torteren.location.model.response.ResMyCarePeople;
import com.torteren.location.model.response.ResRemindCoordinate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The rules the reminder screens and the care lists rest on. */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    @Test
    public void reminderSurvivesTheParcelWithItsFriends() {
        ResRemindCoordinate reminder = new ResRemindCoordinate();
        reminder.setGeo_id(7);
        reminder.setTitle("学校");
        reminder.setDesc("放学");
        reminder.setAddress("福田区");
        reminder.setLng(114.0579);
        reminder.setLat(22.5431);
        reminder.setFriends(Arrays.asList("100001", "100002"));
        Parcel parcel = Parcel.obtain();
        reminder.writeToParcel(parcel, 0);
        // The read has to start where the write began; without rewinding, createFromParcel would
        // read from the end of the written data.
        parcel.setDataPosition(0);
        ResRemindCoordinate copy = ResRemindCoordinate.CREATOR.createFromParcel(parcel);
        assertEquals(7, copy.getGeo_id());
        assertEquals("学校", copy.getTitle());
        assertEquals("放学", copy.getDesc());
        assertEquals("福田区", copy.getAddress());
        assertEquals(114.0579, copy.getLng(), 0);
        assertEquals(22.5431, copy.getLat(), 0);
        assertEquals(Arrays.asList("100001", "100002"), copy.getFriends());
        // No item type was set on the original, yet the copy must report ItemCell.
        assertEquals(ResRemindCoordinate.ItemCell, copy.getItemType());
    }

    @Test
    public void friendsListIsReplacedAndLaterCidWinsInTheMap() {
        ResMyCarePeople first = new ResMyCarePeople();
        first.setCid("1");
        ResMyCarePeople again = new ResMyCarePeople();
        again.setCid("1");
        // The manager is a shared singleton, so the first addAll of two blank entries is what
        // shows that a later call replaces the list.
        FriendsListManager manager = FriendsListManager.getInstance();
        manager.addAll(Arrays.asList(new ResMyCarePeople(), new ResMyCarePeople()));
        manager.addAll(Arrays.asList(first, again));
        // A size of 2 proves replacement, since appending would give 4; both entries with cid "1"
        // collapse into one map entry that holds the later object.
        assertEquals(2, manager.getFriends().size());
        assertSame(again, manager.getFriendsMap().get("1"));
        assertEquals(1, manager.getFriendsMap().size());
    }
}

/*
 * Process-wide cache of the followed friends, kept both as an ordered list and as a map keyed by
 * cid. addAll replaces both views together. The getters hand out the live collections, so changes
 * made by callers show up in the cache.
 */
package com.torteren.location.model;

import com.torteren.location.model.response.ResMyCarePeople;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class FriendsListManager {

    private ArrayList<ResMyCarePeople> friends = new ArrayList<>();
    private Map<String, ResMyCarePeople> friendsMap = new HashMap<>();
    private static FriendsListManager mInstance;

    public static FriendsListManager getInstance() {

        if (mInstance == null) {
            mInstance = new FriendsListManager();
        }
        return mInstance;

    }

    public void addAll(Collection<ResMyCarePeople> collection) {
        clean();
        friends.addAll(collection);
        buildMap(collection);
    }

    public void buildMap(Collection<ResMyCarePeople> collection) {
        friendsMap.clear();
        for (ResMyCarePeople friend : collection) {
            // A later friend with the same cid overwrites the earlier one in the map, while the
            // list keeps both.
            friendsMap.put(friend.getCid(), friend);
        }
    }

    public void clean() {
        friends.clear();
        friendsMap.clear();
    }

    public ArrayList<ResMyCarePeople> getFriends() {
        return friends;
    }

    public Map<String, ResMyCarePeople> getFriendsMap() {
        return friendsMap;
    }


}

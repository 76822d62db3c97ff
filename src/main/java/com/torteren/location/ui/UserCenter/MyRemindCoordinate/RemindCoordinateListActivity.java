/*
 * Fetches the user's reminders from the geofence endpoint and shows them in a vertical list with
 * pull-to-refresh and an empty view. loadList is the single loading path: onCreate, the swipe
 * gesture and a successful edit all call it. Both of its callbacks turn the spinner off. Request
 * code 1 ties openEdit to onActivityResult, so a save on the edit screen triggers a reload.
 */
package com.torteren.location.ui.UserCenter.MyRemindCoordinate;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.radara.location.R;
import com.torteren.location.base.BaseActivity;
import com.torteren.location.model.FriendsListManager;
import com.torteren.location.model.response.ResMyCarePeople;
import com.torteren.location.model.response.ResRemindCoordinate;
import com.torteren.location.util.ApiClient;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.HttpCallback;

/**
 * Lists the user's place reminders; add opens RemindCoordinateEditActivity empty, a row opens it on
 * that reminder, and a save there reloads the list.
 */
public class RemindCoordinateListActivity extends BaseActivity {

    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Created with the activity, so one instance is set on the list and reused by every reload.
     */
    public RemindAdapter adapter = new RemindAdapter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_coordinate_list);

        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_add).setOnClickListener(v -> openEdit(null));

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // Inflated against the list without attaching it, so the adapter shows it only while it
        // holds no items.
        adapter.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view, recyclerView, false));
        // The clicked row's model is passed on, so the edit screen receives that reminder.
        adapter.setOnItemClickListener((a, view, position) -> openEdit(adapter.getItem(position)));

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this::loadList);
        loadList();
    }

    /** Opens the edit screen: a null model adds a new reminder, otherwise that one is edited. */
    public void openEdit(ResRemindCoordinate model) {
        Bundle bundle = new Bundle();
        // The edit screen gets an isEdit flag and, only when editing, the Parcelable model, all
        // inside one Bundle under the extra key bundle.
        bundle.putBoolean("isEdit", model != null);
        if (model != null) {
            bundle.putParcelable("model", model);
        }
        Intent in = new Intent(this, RemindCoordinateEditActivity.class);
        in.putExtra("bundle", bundle);
        startActivityForResult(in, 1);
    }

    public void loadList() {
        // Turns the spinner on for calls from onCreate and after a save; a pull gesture has
        // already turned it on itself.
        swipeRefreshLayout.setRefreshing(true);
        ApiClient.getRequest(this, "https://api.example/api/v3/track/geofence", null, new HttpCallback() {
            @Override
            public void onSuccess(int code, String data) {
                swipeRefreshLayout.setRefreshing(false);
                // Replaces the whole list with the parsed array, so a reload never appends
                // duplicates.
                adapter.setList(JSON.parseArray(data, ResRemindCoordinate.class));
            }

            @Override
            public void onFailure(int code, String message, String body) {
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(RemindCoordinateListActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from request 1 reloads; a cancelled edit keeps the list as it was.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            loadList();
        }
    }

    /** Reminder rows: title, place (name and address) and the friends' names. */
    public static class RemindAdapter extends BaseQuickAdapter<ResRemindCoordinate, BaseViewHolder> {

        public RemindAdapter() {
            super(R.layout.item_remind_coordinate, new ArrayList<>());
        }

        @Override
        protected void convert(BaseViewHolder holder, ResRemindCoordinate item) {
            // Each friend id is looked up in the shared friends map, and an id the map lacks is
            // shown raw. Example: friends [a1, b2] with only a1 known shows a1's formatted name
            // and phone, then b2, joined by a comma and two spaces.
            List<String> names = new ArrayList<>();
            if (item.getFriends() != null) {
                for (String cid : item.getFriends()) {
                    ResMyCarePeople friend = FriendsListManager.getInstance().getFriendsMap().get(cid);
                    names.add(friend == null ? cid : AppUtils.formatNamePhone(friend.getNickname(), friend.getPhone()));
                }
            }
            // Description and address are concatenated with two spaces between them, so a null
            // part shows as the text null.
            holder.setText(R.id.tv_title, item.getTitle())
                    .setText(R.id.tv_address, item.getDesc() + "  " + item.getAddress())
                    .setText(R.id.tv_friends, TextUtils.join(",  ", names));
        }
    }
}

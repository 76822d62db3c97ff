/*
 * Lets the user tick friends from the shared friends list and hands the ticked ids back to the
 * caller. The caller's ids arrive in the "bundle" extra under "friends" and seed selectedCids.
 * loadFriends builds one row model per friend on a new thread, ticking rows whose id is in
 * selectedCids, then swaps the rows into friendModels on the UI thread and binds or refreshes the
 * adapter. Row taps and the select-all button keep selectedCids, each model's isSelected flag and
 * the button label in step. The back button returns RESULT_OK with the current selectedCids in the
 * same bundle layout.
 */
package com.torteren.location.ui.UserCenter.MyRemindCoordinate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.torteren.location.base.BaseActivity;
import com.torteren.location.model.ChooseFriendModel;
import com.torteren.location.model.FriendsListManager;
import com.torteren.location.model.response.ResMyCarePeople;
import com.radara.location.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChooseFriendsAdapter;
import unnamed.DialogUtil;

public class ChooseFriendsActivity extends BaseActivity implements View.OnClickListener {

    public SwipeRefreshLayout swipeRefreshLayout;
    public ChooseFriendsAdapter adapter;
    public RecyclerView recyclerView;
    public Button completeButton;

    /**
     * Ids of the ticked friends. Ticks are rebuilt from this list whenever the rows are reloaded,
     * and the list is returned to the caller on back.
     */
    public ArrayList<String> selectedCids = new ArrayList<>();

    /**
     * The adapter is built on this same list object, so reloads clear and refill it rather than
     * replace it.
     */
    public List<ChooseFriendModel> friendModels = new ArrayList<>();

    /**
     * True when every friend is ticked. It picks the button label and the direction of the next
     * select-all press.
     */
    public boolean allSelected = false;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_friends);
        Intent in = getIntent();
        Bundle bundle = in.getBundleExtra("bundle");
        // The caller must put a "friends" list into the "bundle" extra. An empty list starts the
        // screen with nothing ticked.
        ArrayList<String> tmp = bundle.getStringArrayList("friends");

        selectedCids.addAll(tmp);

        ImageButton backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        completeButton = findViewById(R.id.btn_complete);
        completeButton.setOnClickListener(this);

        // Counts are compared, not ids. For example, 3 ticked of 3 friends gives true. With no
        // friends at all it stays false, so the check-all label shows.
        if (selectedCids.size()>0 && (selectedCids.size()==FriendsListManager.getInstance().getFriends().size())){
            allSelected = true;
        }

        if (allSelected){
            completeButton.setText(R.string.choose_friend_btn_all_uncheck);
        }else{
            completeButton.setText(R.string.choose_friend_btn_all_check);
        }


        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh reruns the full load, including the loading dialog.
                loadFriends();
            }
        });

        recyclerView = findViewById(R.id.recyclerView);

        loadFriends();


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                Intent result = new Intent();
                Bundle bundle = new Bundle();
                // The result is RESULT_OK whether or not the ticks changed, and it uses the same
                // "bundle"/"friends" keys the caller sent.
                bundle.putStringArrayList("friends",selectedCids);
                result.putExtra("bundle",bundle);
                setResult(RESULT_OK,result);
                finish();
                break;
            case R.id.btn_complete:
                toggleSelectAll();
                break;
        }
    }

    public final void loadFriends() {
        // The dialog is kept in the inherited loadingDialog field and dismissed in onFriendsLoaded
        // once the rows are in place.
        loadingDialog = DialogUtil.showLoading(this, getString(R.string.loading));

        // The rows are built off the UI thread, and buildFriendModels posts them back with
        // runOnUiThread.
        new Thread(this::buildFriendModels).start();
    }

    private void buildFriendModels() {

        // The list is rebuilt from scratch on each load, into a new list that replaces the
        // adapter's rows on the UI thread. Each row's tick comes from selectedCids, not from the
        // previous models.
        List<ChooseFriendModel> models = new ArrayList<>();
        List<ResMyCarePeople> friends = FriendsListManager.getInstance().getFriends();
        for (ResMyCarePeople friend : friends) {
            String cid = friend.getCid();

            ChooseFriendModel item = new ChooseFriendModel();
            item.cid = friend.getCid();
            item.nickname = friend.getNickname();
            item.phone = friend.getPhone();
            item.headicon = friend.getHeadicon();

            // Membership is a linear search in selectedCids, done once per friend.
            if (selectedCids.contains(cid)) {
                item.isSelected = true;
            }else{
                item.isSelected = false;
            }

            models.add(item);
        }

        runOnUiThread(() -> {
            friendModels.clear();
            friendModels.addAll(models);
            onFriendsLoaded();
        });
    }

    private void onFriendsLoaded() {
        refreshAdapter();
        // This stops the pull-to-refresh spinner. The call is also made after the first load, when
        // no spinner is showing.
        swipeRefreshLayout.setRefreshing(false);

        DialogUtil.dismiss(loadingDialog);
    }


    public final void toggleSelectAll() {

        loadingDialog = DialogUtil.showLoading(this, getString(R.string.loading));

        // The label flips at once. The models and selectedCids are changed on the UI thread too,
        // where the adapter reads them.
        allSelected = !allSelected;

        if (allSelected) {
            completeButton.setText(R.string.choose_friend_btn_all_uncheck);
        }else{
            completeButton.setText(R.string.choose_friend_btn_all_check);
        }

        applySelectAll();
    }

    /**
     * selectedCids is rebuilt from the rows. For example, with 2 of 5 ticked and allSelected just
     * flipped to true, all 5 rows are ticked and selectedCids holds 5 ids. When it is flipped to
     * false, the list ends up empty.
     */
    private void applySelectAll() {
        selectedCids.clear();
        for (ChooseFriendModel model : friendModels) {
            model.isSelected = allSelected;
            if (model.isSelected) {
                selectedCids.add(model.cid);
            }
        }

        // This is reached from a click, so the code is already on the UI thread. The dialog shown
        // in toggleSelectAll is therefore dismissed in the same pass.
        runOnUiThread(this::onSelectionApplied);
    }

    private void onSelectionApplied() {
        refreshAdapter();
        DialogUtil.dismiss(loadingDialog);
    }


    public final void toggleItemSelection(int position) {
        // Taps at positions outside the current rows are ignored.
        if (position < friendModels.size()) {
            ChooseFriendModel model = friendModels.get(position);
            model.isSelected = !model.isSelected;

            adapter.notifyDataSetChanged();

            if (model.isSelected) {
                selectedCids.add(model.cid);
            }else{
                // remove takes out the first matching id string.
                selectedCids.remove(model.cid);
            }

            // This is recomputed after every tap. For example, ticking the fifth of 5 friends
            // gives 5 == 5, so allSelected becomes true and the label switches to uncheck-all.
            if (selectedCids.size()>0 && selectedCids.size()==FriendsListManager.getInstance().getFriends().size()){
                allSelected = true;
            }else{
                allSelected = false;
            }

            if (allSelected){
                completeButton.setText(R.string.choose_friend_btn_all_uncheck);
            }else{
                completeButton.setText(R.string.choose_friend_btn_all_check);
            }
        }
    }

    /**
     * The first call creates the adapter over friendModels, wires row taps to toggleItemSelection
     * and attaches it with a vertical layout. Later calls only notify it, because the adapter
     * already holds the refilled list.
     */
    public final void refreshAdapter() {
        if (adapter == null) {
            adapter = new ChooseFriendsAdapter(friendModels);
            adapter.bindToRecyclerView(this);
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                    toggleItemSelection(position);
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            recyclerView.setAdapter(adapter);

        } else {

            adapter.notifyDataSetChanged();

        }
    }

}

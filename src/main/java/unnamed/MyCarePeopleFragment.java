/*
 * Fills rows, which the adapter shares, and calls notifyDataSetChanged after each change. A
 * logged-out user sees only the log-in row. A logged-in user first gets the profile refreshed,
 * then the list, with an unlock row first when the user is not VIP. The first load shows a loading
 * dialog; pull to refresh relies on its own spinner. Tapping a person fetches that person's
 * positions and opens the trace only if at least one exists.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.radara.location.R;
import com.torteren.location.model.FriendsListManager;
import com.torteren.location.model.MessageEvent;
import com.torteren.location.model.UserManager;
import com.torteren.location.model.response.ResMyCarePeople;
import com.torteren.location.model.response.ResTrackPosition;
import com.torteren.location.ui.Login.LoginActivity;
import com.torteren.location.ui.Map.TraceActivity;
import com.torteren.location.ui.MyCarePeople.AddMyCarePeopleActivity;
import com.torteren.location.ui.UserCenter.UnlockActivity;
import com.torteren.location.util.ApiClient;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tab 0, the people the user cares for: a log-in row when logged out, an unlock row when not VIP,
 * then one row per person from spec_care. A person opens the trace, "添加" opens
 * AddMyCarePeopleActivity.
 */
public class MyCarePeopleFragment extends Fragment {
    /**
     * Owned by the adapter as its data. It is always cleared and refilled in place, never
     * replaced.
     */
    public List<ResMyCarePeople> rows = new ArrayList<>();
    public MyCarePeopleAdapter adapter;
    public SwipeRefreshLayout refreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_care_people, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        adapter = new MyCarePeopleAdapter(rows);
        adapter.setOnItemClickListener((a, v, position) -> {
            ResMyCarePeople people = adapter.getItem(position);
            if (people.getItemType() == ResMyCarePeople.UnLoginCell) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else if (people.getItemType() == ResMyCarePeople.UnlockCell) {
                startActivity(new Intent(getActivity(), UnlockActivity.class));
            } else {
                showTrace(people);
            }
        });
        recyclerView.setAdapter(adapter);
        view.findViewById(R.id.tv_add).setOnClickListener(v -> startActivity(new Intent(getActivity(), AddMyCarePeopleActivity.class)));
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        // Pull to refresh already shows a spinner, so no loading dialog is shown.
        refreshLayout.setOnRefreshListener(() -> loadData(getActivity(), false));
        loadData(getActivity(), true);
        return view;
    }

    /**
     * While logged in the profile is fetched first, so the unlock row follows the current VIP
     * state; then the list is loaded.
     */
    public void loadData(final Context context, final boolean showLoading) {
        if (!UserManager.getInstance().isLogin()) {
            loadCareList(context, showLoading);
            return;
        }
        // Status 0 is success; only then is a sticky eb_user_info event posted, which a subscriber
        // registering later still receives. The list loads whatever the status, so a failed
        // profile fetch does not block it.
        ApiClient.fetchUserProfile(context, new ApiClient.ResultCallback() {
            @Override
            public void onResult(int status, String code, String result) {
                if (status == 0) {
                    EventBus.getDefault().postSticky(new MessageEvent("eb_user_info"));
                }
                loadCareList(context, showLoading);
            }
        });
    }

    public void loadCareList(final Context context, boolean showLoading) {
        if (adapter == null) {
            // Restored with its activity, the fragment has no view yet: onCreateView loads the list.
            return;
        }
        // Logged out: no request is made, so the swipe spinner is stopped here because no callback
        // will stop it.
        if (!UserManager.getInstance().isLogin()) {
            rows.clear();
            rows.add(new ResMyCarePeople(ResMyCarePeople.UnLoginCell));
            adapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);
            return;
        }
        // The dialog appears only on the first load; otherwise null is passed to dismiss later.
        final Dialog loadingDialog = showLoading ? DialogUtil.showLoading(context, context.getString(R.string.loading)) : null;
        ApiClient.fetchSpecCare(context, new ApiClient.ResultCallback() {
            @Override
            public void onResult(int status, String code, String result) {
                DialogUtil.dismiss(loadingDialog);
                // Both spinners end before the rows change, on success and on failure alike.
                refreshLayout.setRefreshing(false);
                rows.clear();
                // The VIP state is read here, after loadData's profile fetch has run, so the
                // unlock row follows it.
                if (!UserManager.getInstance().isIsvip()) {
                    rows.add(new ResMyCarePeople(ResMyCarePeople.UnlockCell));
                }
                // On failure the rows hold at most the unlock row, and result is shown as the
                // toast text.
                if (status == 0) {
                    List<ResMyCarePeople> people = JSON.parseArray(result, ResMyCarePeople.class);
                    FriendsListManager.getInstance().addAll(people);
                    rows.addAll(people);
                } else {
                    Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Opens TraceActivity at the person's newest position with the extras MapFragment.showTrace
     * passes (that one needs the map tab attached, which tab 0 cannot rely on).
     */
    public final void showTrace(final ResMyCarePeople people) {
        final Context context = getActivity();
        final Dialog loadingDialog = DialogUtil.showLoading(context, context.getString(R.string.loading));
        Map<String, String> map = new HashMap<>();
        // The person is named by cid under the frid key.
        map.put("frid", people.getCid());
        ApiClient.trackPosition(context, map, new HttpCallback() {
            @Override
            public void onSuccess(int code, String data) {
                DialogUtil.dismiss(loadingDialog);
                List<ResTrackPosition> positions = JSON.parseArray(data, ResTrackPosition.class);
                // An empty reply opens nothing and shows the no-position toast instead.
                if (positions.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("cid", people.getCid());
                    bundle.putString("phone", people.getPhone());
                    bundle.putString("nickname", people.getNickname());
                    // False marks the trace as another person's rather than the user's own.
                    bundle.putBoolean("isMe", false);
                    bundle.putDouble("lng", positions.get(0).getLng());
                    bundle.putDouble("lat", positions.get(0).getLat());
                    Intent intent = new Intent(context, TraceActivity.class);
                    intent.putExtra("bundle", bundle);
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, context.getString(R.string.toast_no_position), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int code, String message, String body) {
                // The dialog is dismissed on both paths, so it never stays up.
                DialogUtil.dismiss(loadingDialog);
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

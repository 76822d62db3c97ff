/*
 * Shows the invitation and notice lists in one RecyclerView and swaps its adapter when a sub tab
 * is picked. Every switch reloads that list from the server. After each load, failed or not,
 * storeRedPoint fetches the current red-point flags into the shared ResRedPoint instance, and
 * saveRedPoint copies three of them into SessionManager. Answering an invitation posts the answer
 * and, on success, reloads the current list. A switchSubTab call made before the view exists is
 * parked in the arguments and replayed by onCreateView.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.radara.location.R;
import com.torteren.location.model.response.ResInviteMsg;
import com.torteren.location.model.response.ResRedPoint;
import com.torteren.location.model.response.ResSystemNotice;
import com.torteren.location.util.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tab 3, messages: sub tab 0 lists invitations (a pending one can be accepted or refused), sub tab
 * 1 the system notices. Each time it is shown it stores the red-point flags it has shown, so
 * FindMainActivity hides the dot until the server's flags change.
 */
public class MessageFragment extends Fragment {
    /**
     * 0 is the invitation list and any other value the notice list; refreshData picks its URL and
     * parser from it.
     */
    public int subIndex = 0;
    public RecyclerView recyclerView;
    public TextView tabInvite;
    public TextView tabNotice;
    public TextView emptyView;
    /**
     * The adapters are built on these lists, and refreshData's empty check reads them after
     * setList, so it counts on each adapter keeping this very list as its data.
     */
    public List<ResInviteMsg> invites = new ArrayList<>();
    public List<ResSystemNotice> notices = new ArrayList<>();
    public InviteMsgAdapter inviteAdapter;
    public SystemNoticeAdapter noticeAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        tabInvite = view.findViewById(R.id.tv_tab_invite);
        tabNotice = view.findViewById(R.id.tv_tab_notice);
        emptyView = view.findViewById(R.id.tv_empty);
        tabInvite.setOnClickListener(v -> switchSubTab(0));
        tabNotice.setOnClickListener(v -> switchSubTab(1));
        inviteAdapter = new InviteMsgAdapter(invites);
        // Only taps on these two buttons reach the child click listener. Agree is true only for
        // the accept id, so any other id registered here would be sent as a refusal.
        inviteAdapter.addChildClickViewIds(R.id.btn_accept, R.id.btn_refuse);
        inviteAdapter.setOnItemChildClickListener((adapter, v, position) ->
                answerInvite(inviteAdapter.getItem(position), v.getId() == R.id.btn_accept));
        noticeAdapter = new SystemNoticeAdapter(notices);
        // Replays a sub tab parked by an earlier switchSubTab call; with no arguments the
        // invitation list opens first. The switch also triggers the first load.
        switchSubTab(getArguments() == null ? 0 : getArguments().getInt("subindex", 0));
        return view;
    }

    public void switchSubTab(int index) {
        subIndex = index;
        if (tabInvite == null) {
            // Restored with its activity, the fragment has no view yet: onCreateView shows this sub tab.
            Bundle bundle = new Bundle();
            bundle.putInt("subindex", index);
            setArguments(bundle);
            return;
        }
        int selected = getResources().getColor(R.color.theme_color);
        int normal = getResources().getColor(R.color.gray);
        // Exactly one tab is coloured as selected for 0 or 1; an index such as 2 leaves both grey
        // but still shows and loads the notices.
        tabInvite.setTextColor(index == 0 ? selected : normal);
        tabNotice.setTextColor(index == 1 ? selected : normal);
        recyclerView.setAdapter(index == 0 ? inviteAdapter : noticeAdapter);
        refreshData();
    }

    /** Reloads the list of the current sub tab, then stores the red-point flags. */
    public void refreshData() {
        // Captured once and reused by both callbacks and by storeRedPoint.
        final Context context = getActivity();
        // Fixed per request, so a reply that arrives after the user switched tabs still fills the
        // list it was asked for.
        final boolean invite = subIndex == 0;
        String url = invite ? "https://api.service.example/api/v3/center/invite_msg" : "https://api.service.example/api/v3/center/sys_msg";
        ApiClient.getRequest(context, url, null, new HttpCallback() {
            @Override
            public void onSuccess(int code, String data) {
                if (invite) {
                    // An empty array clears the list, which then shows emptyView below.
                    inviteAdapter.setList(JSON.parseArray(data, ResInviteMsg.class));
                } else {
                    noticeAdapter.setList(JSON.parseArray(data, ResSystemNotice.class));
                }
                emptyView.setVisibility((invite ? invites : notices).isEmpty() ? View.VISIBLE : View.GONE);
                // The flags are fetched only after the list is on screen, so the stored flags
                // match what the user has now seen.
                storeRedPoint(context);
            }

            @Override
            public void onFailure(int code, String message, String body) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                // Stored on failure too, so the dot is cleared even when the list could not be
                // loaded.
                storeRedPoint(context);
            }
        });
    }

    /**
     * Sends the row's recid with agree as 1 or 0. On success the current sub tab is reloaded,
     * which in turn stores the red-point flags again.
     */
    public final void answerInvite(ResInviteMsg msg, boolean agree) {
        final Context context = getActivity();
        Map<String, String> params = new HashMap<>();
        params.put("recid", "" + msg.getRecid());
        params.put("agree", agree ? "1" : "0");
        ApiClient.postForm(context, "https://api.service.example/api/v3/center/invite_answer", params, new HttpCallback() {
            @Override
            public void onSuccess(int code, String data) {
                refreshData();
            }

            @Override
            public void onFailure(int code, String message, String body) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Fetches the current flags and stores them under the names FindMainActivity reads. */
    public final void storeRedPoint(Context context) {
        ApiClient.getRequest(context, "https://api.tracker.example/api/v3/center/red_point", null, new HttpCallback() {
            @Override
            public void onSuccess(int code, String data) {
                // Copies the reply into the shared instance that saveRedPoint reads next.
                ResRedPoint.getInstance().setRedPointFromResRedPoint(JSON.parseObject(data, ResRedPoint.class));
                saveRedPoint();
            }

            @Override
            public void onFailure(int code, String message, String body) {
                // On failure the flags already held in memory are stored unchanged, so the values
                // from the last successful fetch stand.
                saveRedPoint();
            }
        });
    }

    /**
     * Static, so the flags can be stored without a fragment instance. The empty-string prefix
     * stores whatever each getter returns in its text form.
     */
    public static void saveRedPoint() {
        ResRedPoint redPoint = ResRedPoint.getInstance();
        SessionManager.getInstance().putString("fapply", "" + redPoint.getFapply());
        SessionManager.getInstance().putString("geo_msg", "" + redPoint.getGeo_msg());
        SessionManager.getInstance().putString("sys_msg", "" + redPoint.getSys_msg());
    }

    /** Invitation rows: who invites, when, and either the two answers (pending) or the outcome. */
    public static class InviteMsgAdapter extends BaseQuickAdapter<ResInviteMsg, BaseViewHolder> {
        public InviteMsgAdapter(List<ResInviteMsg> data) {
            super(R.layout.item_invite_msg, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, ResInviteMsg item) {
            // Status 0 means pending: the buttons show and the status text is hidden. Otherwise 1
            // and 3 pick their own texts, and every other status, for example 2, reads as agreed.
            boolean pending = item.getStatus() == 0;
            holder.setText(R.id.tv_content, getContext().getString(R.string.msg_invite_text, AppUtils.formatNamePhone(item.getNickname(), item.getPhone())));
            // The seconds are scaled to milliseconds for formatTime; 1700000000 becomes
            // 1700000000000.
            holder.setText(R.id.tv_time, AppUtils.formatTime(item.getCreate_time() * 1000, "yyyy-MM-dd HH:mm"));
            holder.setText(R.id.tv_status, item.getStatus() == 1 ? R.string.msg_status_refused_by_other
                    : item.getStatus() == 3 ? R.string.msg_status_refused : R.string.msg_status_agreed);
            holder.setGone(R.id.tv_status, pending);
            holder.setGone(R.id.btn_accept, !pending);
            holder.setGone(R.id.btn_refuse, !pending);
        }
    }

    /** Notice rows: the message and its time. */
    public static class SystemNoticeAdapter extends BaseQuickAdapter<ResSystemNotice, BaseViewHolder> {
        public SystemNoticeAdapter(List<ResSystemNotice> data) {
            super(R.layout.item_system_notice, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, ResSystemNotice item) {
            holder.setText(R.id.tv_content, item.getMessage());
            holder.setText(R.id.tv_time, AppUtils.formatTime(item.getCreate_time() * 1000, "yyyy-MM-dd HH:mm"));
        }
    }
}

/*
 * Shows the signed-in user's profile header and a fixed menu list, and opens other screens from
 * it. When the view is created, the fragment finds its views, fetches the profile from the server
 * and registers for bus events. The reply is stored in the UserManager singleton, then
 * updateUserInfo copies it into the header and refills userCenters, and initAdapter builds or
 * redraws the list over that same list. Pull-to-refresh and the "eb_load_user_info" event repeat
 * the fetch, while "eb_user_info" only redraws from the stored profile.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.torteren.location.base.BaseActivity;
import com.torteren.location.model.MessageEvent;
import com.torteren.location.model.UserCenter;
import com.torteren.location.model.UserManager;
import com.torteren.location.model.response.ResCheckver;
import com.torteren.location.model.response.ResUser;
import com.torteren.location.ui.UserCenter.Contacts.ContactsActivity;
import com.torteren.location.ui.UserCenter.FriendsPermissionActivity;
import com.torteren.location.ui.UserCenter.LocationSettingActivity;
import com.torteren.location.ui.UserCenter.MyRemindCoordinate.RemindCoordinateListActivity;
import com.torteren.location.ui.UserCenter.NickNameActivity;
import com.torteren.location.ui.UserCenter.SettingsActivity;
import com.torteren.location.ui.UserCenter.UnlockActivity;
import com.torteren.location.util.ApiClient;
import com.radara.location.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserCenterFragment extends Fragment {
    /**
     * Handed to the adapter by reference; updateUserInfo clears and refills it in place, so the
     * rows change only after notifyDataSetChanged in initAdapter.
     */
    public List<UserCenter> userCenters = new ArrayList<>();
    /**
     * These view references are set in onViewCreated and are null before it, while updateUserInfo
     * and the request callbacks write to them.
     */
    public TextView tel;
    public TextView nickname;
    public ImageView headIcon;
    public UserCenterAdapter adapter;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    public ImageView vipIcon;
    public TextView vipExpiredAt;

    /**
     * Builds the menu on the first call and returns the same list afterwards; the add order is the
     * display order, and the first constructor argument is the item id that the click switch in
     * initAdapter dispatches on.
     */
    public final List<UserCenter> getMenuItems(){
        if(menuItems == null){
            menuItems = new ArrayList<>();
            menuItems.add(new UserCenter(2, false, R.drawable.dingweiquanxian, R.string.userCenter_remind));
            menuItems.add(new UserCenter(12, false, R.drawable.ic_myfriends, R.string.userCenter_friends_permissionn));
            menuItems.add(new UserCenter(3, false, R.drawable.jinjilianxi, R.string.userCenter_jinji));
            menuItems.add(new UserCenter(4, false, R.drawable.yonghuzhinan, R.string.userCenter_guide));
            menuItems.add(new UserCenter(5, false, R.drawable.fenxiang, R.string.userCenter_share));
            menuItems.add(new UserCenter(6, false, R.drawable.kefu, R.string.userCenter_service));
            menuItems.add(new UserCenter(11, false, R.drawable.quanxian, R.string.userCenter_location));
        }
        return menuItems;
    }
    /**
     * Field initialisers run before any method can be called, so the lazy null check in
     * getMenuItems sees this initial value even though the field is declared after its getter.
     */
    public List<UserCenter> menuItems = null;

    /**
     * The first call for a view creates the adapter over the shared userCenters list and wires the
     * list and refresh listener. Later calls only redraw that list. Any exception is logged and
     * swallowed.
     */
    public final void initAdapter(Context context) {
        try {
            if(adapter == null){
                adapter = new UserCenterAdapter(context, R.layout.item_user_center, userCenters);
                // The refresh listener is attached only here, together with the adapter, so it is
                // set once for each view.
                initRefreshLayout(context);
                recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setAdapter(adapter);

                // Each click logs an analytics event named after the entry and then opens the
                // screen or action for its item id.
                adapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        UserCenter userCenter = (UserCenter) adapter.getItem(position);
                        int itemId = userCenter.getItemId();
                        // item ids as given to the menu entries
                        switch (itemId){
                            case 1:
                                MobclickAgent.onEventObject(getActivity(),"ad_usercenter_unlock", AnalyticsParams.forEvent("ad_usercenter_unlock"));
                                startActivity(new Intent(getActivity(), UnlockActivity.class));
                                break;
                            case 2:
                                MobclickAgent.onEventObject(getActivity(),"ad_usercenter_remind", AnalyticsParams.forEvent("ad_usercenter_remind"));
                                // Entry 2 requires VIP status: a non-VIP user gets a toast and is
                                // sent to the unlock screen instead.
                                if(!UserManager.getInstance().isIsvip()){
                                    Toast.makeText(context, context.getString(R.string.not_vip), Toast.LENGTH_SHORT).show();
                                    startActivity(new Intent(getActivity(), UnlockActivity.class));
                                }else{
                                    startActivity(new Intent(getActivity(), RemindCoordinateListActivity.class));
                                }
                                break;
                            case 12:
                                MobclickAgent.onEventObject(getActivity(),"ad_usercenter_friends_permission", AnalyticsParams.forEvent("ad_usercenter_friends_permission"));
                                startActivity(new Intent(getActivity(), FriendsPermissionActivity.class));
                                break;
                            case 5:
                                MobclickAgent.onEventObject(getActivity(),"ad_usercenter_share", AnalyticsParams.forEvent("ad_usercenter_share"));
                                // Sharing needs text from the server first, so shareApp makes a
                                // request before any chooser appears.
                                shareApp(getActivity());
                                break;
                            case 7:
                                MobclickAgent.onEventObject(getActivity(),"ad_usercenter_settings", AnalyticsParams.forEvent("ad_usercenter_settings"));
                                startActivity(new Intent(getActivity(), SettingsActivity.class));
                                break;
                            case 4:
                                MobclickAgent.onEventObject(getActivity(),"ad_usercenter_guide", AnalyticsParams.forEvent("ad_usercenter_guide"));
                                // Opens the guide in the app's web screen, titled with the menu
                                // entry's own string; entry 6 below follows the same pattern.
                                BaseActivity.startWebActivity(getActivity(),"https://docs.example/html/user_guide.html",getString(R.string.userCenter_guide),100);
                                break;
                            case 11:
                                MobclickAgent.onEventObject(getActivity(),"ad_usercenter_location", AnalyticsParams.forEvent("ad_usercenter_location"));
                                startActivity(new Intent(getActivity(), LocationSettingActivity.class));
                                break;
                            case 6:
                                MobclickAgent.onEventObject(getActivity(),"ad_usercenter_service", AnalyticsParams.forEvent("ad_usercenter_service"));
                                BaseActivity.startWebActivity(getActivity(),"https://docs.example/html/user_service.html",getString(R.string.userCenter_service),100);
                                break;
                            case 3:
                                MobclickAgent.onEventObject(getActivity(),"ad_usercenter_jinji", AnalyticsParams.forEvent("ad_usercenter_jinji"));
                                startActivity(new Intent(getActivity(), ContactsActivity.class));
                                break;
                        }
                    }
                });
            }else{
                // Later calls, such as the one after each finished profile request, only redraw
                // the rows, since userCenters was refilled in place.
                adapter.notifyDataSetChanged();
            }



        } catch (Exception e) {
            Log.e( "initAdapter异常了", "initAdapter异常了" );
            e.printStackTrace();
        }
    }

    public final void initRefreshLayout(Context context) {

        // Pull-to-refresh refetches with the loading dialog; the spinner is stopped in
        // loadUserInfo's callback whether the request succeeds or fails.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.e( "onRefresh: ", "initRefreshLayout刷新了" );
                loadUserInfo(context,true);
            }
        });
    }

    /**
     * Fetches the profile. On result code 0 it parses the JSON body into ResUser, stores it in
     * UserManager and redraws the header and menu; on any other code it shows the server's remark
     * as a toast. showLoading false is used by the bus-triggered refetch.
     */
    public final void loadUserInfo(final Context context, final boolean showLoading) {
        if(showLoading){
            BaseActivity.loadingDialog = DialogUtil.showLoading(context, context.getString(R.string.loading));
        }

        ApiClient.fetchUserProfile(context, new ApiClient.ResultCallback() {
            @Override
            public void onResult(int res, String remark, final String response) {
                // This runs on every result: it dismisses the shared static loading dialog,
                // whichever call opened it, and stops the pull-to-refresh spinner.
                DialogUtil.dismiss(BaseActivity.loadingDialog);
                refreshLayout.setRefreshing(false);
                // A parse or view error is logged and swallowed here so that the adapter step
                // below still runs.
                try{
                    if(0==res) {
                        ResUser resUser = JSON.parseObject(response, ResUser.class);
                        UserManager.getInstance().setUserManagerFromResUser(resUser);

                        updateUserInfo();

                    } else {
                        Log.e( "请求用户信息,服务器报错:", "res="+res+",remark="+remark+",response="+response );
                        Toast.makeText(context, remark, Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    Log.e( "请求用户信息异常了", "请求用户信息异常了" );
                    e.printStackTrace();
                }

                // Called on success and failure alike, so the list is built the first time even
                // when the request fails, in which case userCenters may still be empty.
                initAdapter(context);

            }
        });
    }

    /**
     * Copies the stored profile into the header and rebuilds userCenters from the menu items, but
     * does not notify the adapter itself. When the user is not logged in it returns at once,
     * leaving the header and list as they were.
     */
    public final void updateUserInfo() {
        if (!UserManager.getInstance().isLogin()) {
            return;
        }
        tel.setText(UserManager.getInstance().getPhone());
        String name = UserManager.getInstance().getNickname();
        // An empty or null nickname is replaced with the placeholder string, so the field never
        // shows blank.
        if (TextUtils.isEmpty(name)) {
            name = getString(R.string.userCenter_modi);
        }
        nickname.setText(name);
        String headicon = UserManager.getInstance().getHeadicon();
        // With no head icon URL, Glide is not called and the image view keeps whatever it showed
        // before.
        if(!TextUtils.isEmpty(headicon)) {
            Glide.with(getActivity())
                    .load(headicon)
                    .into(headIcon);
        }

        // The list is cleared here and refilled only at the end, after the VIP header has been
        // set.
        userCenters.clear();
        if(!UserManager.getInstance().isIsvip()){
            vipIcon.setVisibility(View.GONE);
            vipExpiredAt.setVisibility(View.GONE);
        }else{
            vipIcon.setVisibility(View.VISIBLE);
            // The stored expiry is in seconds; multiplying by the long literal 1000l gives
            // milliseconds as a long, so 1700000000 becomes 1700000000000 without int overflow.
            long vipExpiredAt_ = UserManager.getInstance().getVip_expired_at()*1000l;//秒
            vipExpiredAt.setText(AppUtils.formatTime(vipExpiredAt_,"yyyy-MM-dd HH:mm:ss"));
            vipExpiredAt.setVisibility(View.VISIBLE);
        }
        // The same cached menu entries are added on every call, so after the clear the list always
        // holds exactly seven entries.
        userCenters.addAll(getMenuItems());
    }

    /**
     * With sticky delivery, the last posted MessageEvent is handed over as soon as onViewCreated
     * registers. It arrives on the main thread, so both branches may touch views directly.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (TextUtils.equals(event.getMessage(), "eb_user_info")) {
            updateUserInfo();
        }else if(TextUtils.equals(event.getMessage(), "eb_load_user_info")){
            // Refetches without a loading dialog; the result still stops the refresh spinner and
            // redraws through initAdapter.
            loadUserInfo(getActivity(),false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_center, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //在Fragment销毁的时候，注销EventBus
        if(EventBus.getDefault().isRegistered(this)){
            Log.e( "UserCenterFragment: ", "onDestroyView:EventBus_unregister" );
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every view lookup happens before the fetch and the bus registration below, because both
        // can lead to writes into these views.
        recyclerView = view.findViewById(R.id.recyclerView);
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        // The hosting activity serves as the context for the dialogs, toasts, adapter and requests
        // started from this view.
        final Context context = getActivity();

        headIcon = view.findViewById(R.id.iv_headicon);
        tel = view.findViewById(R.id.tv_tel);
        nickname = view.findViewById(R.id.tv_nickname);

        vipIcon = view.findViewById(R.id.iv_vip);
        vipExpiredAt = view.findViewById(R.id.tv_vip_expired_at);

        // A new view needs its own adapter, layout manager and refresh listener, so initAdapter
        // builds them again.
        adapter = null;
        // Starts the first fetch with a loading dialog; initAdapter then runs in its callback,
        // after all the references above are set.
        loadUserInfo(context,true);

        ImageButton imageButton = view.findViewById(R.id.imgBtn_headBG);
        // Opens the nickname editor with the current icon URL and nickname, plus cid "-1", in the
        // extras.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String icon = UserManager.getInstance().getHeadicon();
                String nickName = UserManager.getInstance().getNickname();
                Intent intent = new Intent(getActivity(), NickNameActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("cid", "-1");
                bundle.putString("iconUrl", icon);
                bundle.putString("nickName", nickName);
                intent.putExtras(bundle);
                startActivity(intent, bundle);
            }
        });
        ImageView imageView = view.findViewById(R.id.iv_setting);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
            }
        });
        TextView unlock = view.findViewById(R.id.tv_unlock);
        unlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), UnlockActivity.class));
            }
        });

        // Registration comes last because sticky events are delivered during register, and their
        // handlers use the views found above.
        EventBus.getDefault().register(this);
    }

    /**
     * Shows a loading dialog and asks the server for version info. On success it shares the
     * returned message followed by the share URL as plain text through the system chooser; on
     * failure it dismisses the dialog and shows the error as a toast.
     */
    public final void shareApp(final Context context) {
        BaseActivity.loadingDialog = DialogUtil.showLoading(context, context.getString(R.string.loading));
        ApiClient.checkVersion(context, new HttpCallback() {
            @Override
            public void onSuccess(int res, String resultStr) {
                DialogUtil.dismiss(BaseActivity.loadingDialog);
                Log.e( "postFormDataAvatar:", resultStr );

                ResCheckver checkver = JSON.parseObject(resultStr, ResCheckver.class);

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");// 纯文本
                // The message and URL are joined directly, with no separator added between them.
                intent.putExtra(Intent.EXTRA_TEXT, checkver.getSms_msg()+checkver.getShare_url());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent, getString(R.string.shareTitle)));
            }

            @Override
            public void onFailure(int code, String err,String result) {
                DialogUtil.dismiss(BaseActivity.loadingDialog);
                // The result is concatenated with an empty string so a null response is logged as
                // text.
                Log.e( "postFormDataAvatar:", result + "" );
                Toast.makeText(context, err, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

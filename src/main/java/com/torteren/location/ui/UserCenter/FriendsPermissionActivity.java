/*
 * Shows the user's care list from the server and lets them delete a friend after a confirmation
 * dialog, or toggle that friend's hide flag. loadCareList refills careItems in place, and
 * setupAdapter builds the CareAdapter once. It wires this activity as the delete and hide listener
 * and opens NickNameActivity when a row's child view is clicked. Each successful delete or toggle
 * reloads the list, and so does a sticky EventBus message with text "eb_user_info". The EventBus
 * registration made in onCreate is removed in onDestroy.
 */
package com.torteren.location.ui.UserCenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.torteren.location.base.BaseActivity;
import com.torteren.location.model.MessageEvent;
import com.torteren.location.model.response.ResCareList;
import com.torteren.location.util.ApiClient;
import com.radara.location.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.CareAdapter;
import unnamed.CareItemListener;
import unnamed.ConfirmDialog;
import unnamed.DialogUtil;
import unnamed.HttpCallback;

public class FriendsPermissionActivity extends BaseActivity  implements  View.OnClickListener, CareItemListener {
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * This same list instance is given to the adapter; each load clears and refills it rather than
     * replacing it.
     */
    public List<ResCareList> careItems = new ArrayList<>();
    public RecyclerView recyclerView;
    public CareAdapter adapter;

    public final void requestDeleteFriend(ResCareList item) {
        // The callbacks dismiss this dialog, and on success they reload with false so that no
        // second dialog is opened.
        loadingDialog = DialogUtil.showLoading(this,getString(R.string.loading));
        Map paramMap = new HashMap();
        // frid carries the friend's cid as a string.
        paramMap.put("frid",""+item.getCid());
        ApiClient.postForm(this, "https://api.tracker-service.example/api/v3/center/friend_del",paramMap, new HttpCallback() {
            @Override
            public void onSuccess(int statusCode, String responseString) {
                DialogUtil.dismiss(loadingDialog);
                loadCareList(false);
            }
            @Override
            public void onFailure(int statusCode,String errMessage, String errCode) {
                DialogUtil.dismiss(loadingDialog);
                Toast.makeText(FriendsPermissionActivity.this,errMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public final void showDeleteDialog(Context context,final ResCareList item) {
        ConfirmDialog confirmDialog = new ConfirmDialog(context);
        confirmDialog.setTitle(getString(R.string.friend_delete_title));
        confirmDialog.setMessage(getString(R.string.friend_delete_tips));
        // Cancelling does nothing, so a friend is removed only when the confirm button calls
        // requestDeleteFriend.
        confirmDialog.setCancelButton(getString(R.string.friend_delete_cancel), new ConfirmDialog.OnCancelListener() {
            @Override
            public void onCancel(ConfirmDialog dialog) {
                // 取消操作
            }
        });
        confirmDialog.setConfirmButton(getString(R.string.friend_delete_confirm), new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm(ConfirmDialog dialog) {
                requestDeleteFriend(item);
            }
        });
        confirmDialog.show();
    }

    public final void loadCareList(boolean isCreate){
        // isCreate only decides whether a new loading dialog is shown; the fetch and list rebuild
        // are identical either way, and both callbacks dismiss whatever loadingDialog currently
        // refers to.
        if(isCreate){
            loadingDialog = DialogUtil.showLoading(this,getString(R.string.loading));
        }
        ApiClient.getRequest(this, "https://api.tracker-service.example/api/v3/center/care_list",null, new HttpCallback() {
            @Override
            public void onSuccess(int statusCode, String responseString) {
                DialogUtil.dismiss(loadingDialog);
                swipeRefreshLayout.setRefreshing(false);
                // No marker item is inserted here, so careItems holds only the parsed entries, and
                // the child-click handler indexes it directly with the adapter position.
                List<ResCareList> resultList = JSON.parseArray(responseString,ResCareList.class);
                careItems.clear();
                careItems.addAll(resultList);
                setupAdapter();
            }
            @Override
            public void onFailure(int statusCode,String errMessage, String errCode) {
                DialogUtil.dismiss(loadingDialog);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    public final void setupAdapter(){
        if(adapter == null){
            adapter = new CareAdapter(careItems);
            adapter.setDeleteListener(this);
            adapter.setHideListener(this);
            adapter.setEmptyViewId(R.id.content);
            adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    // The clicked row's cid, head icon URL and nickname are passed to
                    // NickNameActivity as extras.
                    ResCareList item = careItems.get(position);
                    Bundle bundle = new Bundle();
                    bundle.putString("cid",item.getCid());
                    bundle.putString("iconUrl",item.getHeadicon());
                    bundle.putString("nickName",item.getNickname());
                    Intent intent = new Intent(FriendsPermissionActivity.this,NickNameActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent,bundle);
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);
        }
        else{
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDeleteClick(ResCareList item) {
        showDeleteDialog(this,item);
    }

    //添加EventBus   接收消息---粘性操作
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(MessageEvent messageEvent) {
        // Because the subscription is sticky, an event posted before this screen registered is
        // still delivered on registration; only the eb_user_info message triggers a reload, and
        // that reload shows no loading dialog.
        if (TextUtils.equals(messageEvent.getMessage(), "eb_user_info")) {
            loadCareList(false);
        }
    }


    //切换好友查看定位的权限
    @Override
    public void onToggleHide(ResCareList item) {
        Log.e("onHideBtnPressed: ", "请求切换好友权限");
        Map paramMap = new HashMap();
        paramMap.put("frid",item.getCid());
        // hide is sent as 1 minus the current value, so a friend with hide 0 is sent 1 and one
        // with hide 1 is sent 0; the local item is left unchanged, and the reload on success shows
        // the server's state.
        paramMap.put("hide",""+(1-item.getHide()));
        // No loading dialog is shown for this request, so neither callback dismisses one.
        ApiClient.postForm(this, "https://api.tracker-service.example/api/v3/center/friends",paramMap, new HttpCallback() {
            @Override
            public void onSuccess(int statusCode, String responseString) {
                Toast.makeText(FriendsPermissionActivity.this, getString(R.string.toast__request_success), Toast.LENGTH_SHORT).show();
                loadCareList(false);
            }

            @Override
            public void onFailure(int statusCode,String errMessage, String errCode) {

                Toast.makeText(FriendsPermissionActivity.this, errMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        int vid = view.getId();
        if(vid == R.id.btn_back){
            finish();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_permission);
        ImageButton backBtn = findViewById(R.id.btn_back);
        backBtn.setOnClickListener(this);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh passes true, so the loading dialog appears on top of the
                // refresh spinner.
                loadCareList(true);
            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        loadCareList(true);
        // Registration happens after the first load has started, so a pending sticky eb_user_info
        // event delivered here starts a second loadCareList.
        EventBus.getDefault().register(this); //注册EventBus
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The check keeps unregister from being called when this subscriber is not registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}

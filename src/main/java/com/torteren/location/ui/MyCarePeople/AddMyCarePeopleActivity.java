/*
 * Shows the list of pending care applications fetched from the server and lets the user delete an
 * entry or invite a phone number. loadApplies fetches the list and rebuilds applyItems with a
 * leading TopCell marker entry. setupAdapter then either creates the ApplyAdapter once or only
 * notifies it, so the adapter and the activity share one list object. Deleting or inviting posts a
 * form and reloads the list on success. An invite that fails with status 1006 falls back to
 * sendInviteSms, which fetches version data to compose an SMS.
 */
package com.torteren.location.ui.MyCarePeople;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.torteren.location.base.BaseActivity;
import com.torteren.location.model.response.ResApplyItem;
import com.torteren.location.model.response.ResCheckver;
import com.torteren.location.util.ApiClient;
import com.radara.location.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApplyAdapter;
import unnamed.ApplyItemListener;
import unnamed.DialogUtil;
import unnamed.HttpCallback;

public class AddMyCarePeopleActivity extends BaseActivity  implements  View.OnClickListener, ApplyItemListener{
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The adapter holds this same list by reference, and loadApplies clears and refills it rather
     * than replacing it, so notifyDataSetChanged picks up the new contents.
     */
    public List<ResApplyItem> applyItems = new ArrayList<>();
    public RecyclerView recyclerView;
    public ApplyAdapter adapter;
    /**
     * Taken from the launching intent's "phone" extra, so it is null if that extra is absent; it
     * is handed to the adapter on every setupAdapter call.
     */
    public String phone;

    public final void loadApplies(){
        // The dialog is stored in the inherited loadingDialog field; both callbacks dismiss it and
        // stop the pull-to-refresh spinner, so either outcome leaves the screen idle.
        loadingDialog = DialogUtil.showLoading(this,getString(R.string.loading));
        ApiClient.getRequest(this, "https://api.tracker-service.example/api/v3/center/my_apply",null, new HttpCallback() {
            @Override
            public void onSuccess(int statusCode, String responseString) {
                DialogUtil.dismiss(loadingDialog);
                swipeRefreshLayout.setRefreshing(false);
                List<ResApplyItem> resultList = JSON.parseArray(responseString,ResApplyItem.class);
                // The list is rebuilt with a TopCell marker item first, so a response with 3
                // applications leaves applyItems with 4 entries and the marker at index 0.
                applyItems.clear();
                applyItems.add(new ResApplyItem(ResApplyItem.TopCell));
                applyItems.addAll(resultList);
                setupAdapter();
            }
            @Override
            public void onFailure(int statusCode,String errMessage, String errCode) {
                // On failure the previous list stays on screen and no error message is shown.
                DialogUtil.dismiss(loadingDialog);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    public final void setupAdapter(){
        // The adapter is created only on the first successful load; later loads reuse it and rely
        // on applyItems still being the same list instance.
        if(adapter == null){
            adapter = new ApplyAdapter(applyItems);
            adapter.setDeleteListener(this);
            adapter.setInviteListener(this);
            adapter.setPhone(phone);
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);
        }
        else{
            adapter.setPhone(phone);
            adapter.notifyDataSetChanged();
        }
    }
    public void sendInviteSms(String phoneNumber){
        ApiClient.checkVersion(this, new HttpCallback() {
            @Override
            public void onSuccess(int statusCode, String responseString) {
                // Dismisses the dialog that invitePhone left open, because its 1006 branch returns
                // before dismissing it.
                DialogUtil.dismiss(loadingDialog);
                try{
                    ResCheckver version = JSON.parseObject(responseString, ResCheckver.class);
                    // ACTION_SENDTO with an smsto: URI opens an SMS composer addressed to
                    // phoneNumber; the body is the server's message text followed directly by the
                    // share URL, with no separator.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
                    String smsBody = version.getSms_msg() + version.getShare_url();
                    intent.putExtra("sms_body", smsBody);
                    AddMyCarePeopleActivity.this.startActivity(intent);
                    // The list reloads right after the composer is launched, without waiting for
                    // the SMS to be sent.
                    loadApplies();
                }catch(Exception e){
                    // A parse failure or a missing SMS app is only logged; the user sees nothing.
                    e.printStackTrace();
                    Log.e("getcheckver:",e.getMessage() + "");
                }
            }            @Override
            public void onFailure(int statusCode,String errMessage, String errCode) {
                DialogUtil.dismiss(loadingDialog);
                Toast.makeText(AddMyCarePeopleActivity.this,errMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDeleteItem(ResApplyItem item) {
        loadingDialog = DialogUtil.showLoading(this,getString(R.string.loading));
        Map paramMap = new HashMap();
        // recid is sent as a string, and after a successful delete the whole list is fetched again
        // instead of the row being removed locally.
        paramMap.put("recid",""+item.getRecid());
        ApiClient.postForm(this, "https://api.tracker-service.example/api/v3/center/apply_del",paramMap, new HttpCallback() {
            @Override
            public void onSuccess(int statusCode, String responseString) {
                DialogUtil.dismiss(loadingDialog);
                loadApplies();
            }
            @Override
            public void onFailure(int statusCode,String errMessage, String errCode) {
                DialogUtil.dismiss(loadingDialog);
                Toast.makeText(AddMyCarePeopleActivity.this,errMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void invitePhone(String phoneNumber) {
        loadingDialog = DialogUtil.showLoading(this,getString(R.string.loading));
        Map paramMap = new HashMap();
        paramMap.put("phone",phoneNumber);
        ApiClient.postForm(this, "https://api.tracker-service.example/api/v3/center/invite",paramMap, new HttpCallback() {
            @Override
            public void onSuccess(int statusCode, String responseString) {
                DialogUtil.dismiss(loadingDialog);
                Toast.makeText(AddMyCarePeopleActivity.this,getString(R.string.toast__request_success), Toast.LENGTH_SHORT).show();
                loadApplies();
            }            @Override
            public void onFailure(int statusCode,String errMessage, String errCode) {
                // 1006: the number has no account yet, invite it by SMS instead
                if(statusCode==1006){
                    sendInviteSms(phoneNumber);
                    return;
                }
                DialogUtil.dismiss(loadingDialog);
                Toast.makeText(AddMyCarePeopleActivity.this,errMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onInviteItem(ResApplyItem item) {
        // The invite button on a row goes through the same server-invite and SMS-fallback flow as
        // a typed number.
        invitePhone(item.getPhone());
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
        setContentView(R.layout.activity_add_my_care_people);
        phone = getIntent().getStringExtra("phone");
        ImageButton backBtn = findViewById(R.id.btn_back);
        backBtn.setOnClickListener(this);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadApplies();
            }
        });
        recyclerView = findViewById(R.id.myCareRecyclerView);
        loadApplies();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}

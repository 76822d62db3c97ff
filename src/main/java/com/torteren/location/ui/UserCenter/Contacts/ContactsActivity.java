/*
 * Shows the user's saved contacts in a vertical list and lets the user add, message or delete
 * them. loadContacts fetches the list on create, on pull-to-refresh and after each successful add,
 * message or delete, and refreshAdapter then redraws it. Adding goes through AddContactDialog,
 * which calls back onContactAdded. Message and delete actions come from ContactsAdapter through
 * ContactActionListener and identify the contact by phone alone. The add button is shown only
 * while fewer than three contacts exist.
 */
package com.torteren.location.ui.UserCenter.Contacts;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.torteren.location.base.BaseActivity;
import com.torteren.location.model.response.ResContactPeople;
import com.torteren.location.util.ApiClient;
import com.radara.location.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppUtils;
import unnamed.ContactActionListener;
import unnamed.ContactsAdapter;
import unnamed.DialogUtil;
import unnamed.HttpCallback;

public class ContactsActivity extends BaseActivity implements View.OnClickListener  , ContactActionListener , AddContactDialog.OnContactAddedListener {

    public RecyclerView      recyclerView;
    public ContactsAdapter   contactAdapter;
    /**
     * The adapter is built on this same list object, so each load changes its contents in place
     * rather than replacing it.
     */
    public List<ResContactPeople>     contacts = new ArrayList<>();

    public Button            addButton;
    public SwipeRefreshLayout refreshLayout;

    public final void loadContacts() {

        // Each request stores its spinner in the shared loadingDialog field, and the request's
        // callback dismisses it.
        loadingDialog = DialogUtil.showLoading(this , getString(R.string.loading));

        ApiClient.getRequest(this, "https://api.locator-app.example/api/v3/center/contact", null, new HttpCallback() {
            @Override
            public void onSuccess(int code, String info) {
                DialogUtil.dismiss(loadingDialog);

                // The refresh indicator is stopped on both success and failure, so the
                // pull-to-refresh spinner ends whatever the outcome.
                refreshLayout.setRefreshing(false);

                List<ResContactPeople> temps = JSON.parseArray(info , ResContactPeople.class);

                // Clearing and refilling keeps the list reference the adapter holds, so
                // notifyDataSetChanged in refreshAdapter picks up the new rows.
                contacts.clear();
                contacts.addAll(temps);
                refreshAdapter();
            }
            @Override
            public void onFailure(int code, String errorMessage, String info) {
                DialogUtil.dismiss(loadingDialog);

                refreshLayout.setRefreshing(false);
            }
        });
    }

    public final void refreshAdapter() {

        // The adapter and layout manager are created only on the first successful load; later
        // loads just notify the adapter.
        if (contactAdapter == null){
            contactAdapter = new ContactsAdapter(contacts);
            contactAdapter.setActionListener(this);
            contactAdapter.setClickListener(this);
            recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            recyclerView.setAdapter(contactAdapter);
        }else {
            contactAdapter.notifyDataSetChanged();
        }
        // Caps the list at three contacts: with 2 contacts the add button is visible, and with 3
        // or more it is hidden.
        if(contacts.size() < 3) {
            addButton.setVisibility(View.VISIBLE);
        }
        else {
            addButton.setVisibility(View.INVISIBLE);
        }
    }

    public final void showAddContactDialog() {

        AddContactDialog addDialog = new AddContactDialog(this);
        // Passing this activity as the listener makes a successful add trigger onContactAdded and
        // a reload.
        addDialog.setListener(this);
        addDialog.show();
    }

    @Override
    public void onSendMessage(ResContactPeople data) {

        loadingDialog = DialogUtil.showLoading(this , getString(R.string.loading));

        Map<String, String> params = new HashMap<>();
        // The server identifies the contact to message by phone number alone.
        params.put("phone", data.getPhone());

        ApiClient.postForm(this, "https://api.locator-app.example/api/v3/center/contact_msg", params, new HttpCallback() {
            @Override
            public void onSuccess(int code, String info) {

                DialogUtil.dismiss(loadingDialog);

                Toast.makeText(ContactsActivity.this, AppUtils.getString(ContactsActivity.this, R.string.contacts_toast_success), Toast.LENGTH_SHORT).show();

                // Reloads the list after a successful send, as delete does.
                loadContacts();
            }
            @Override
            public void onFailure(int code, String errorMessage, String info) {
                DialogUtil.dismiss(loadingDialog);
                Toast.makeText(ContactsActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onDelete(ResContactPeople data) {

        loadingDialog = DialogUtil.showLoading(this , getString(R.string.loading));

        Map<String, String> map = new HashMap<>();
        map.put("phone", data.getPhone());

        ApiClient.postForm(this, "https://api.locator-app.example/api/v3/center/contact_del", map, new HttpCallback() {
            @Override
            public void onSuccess(int code, String info) {
                DialogUtil.dismiss(loadingDialog);
                loadContacts();
            }

            @Override
            public void onFailure(int code, String errorMessage, String info) {
                DialogUtil.dismiss(loadingDialog);
                Toast.makeText(ContactsActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onContactAdded() {
        loadContacts();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                showAddContactDialog();
                break;
            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);

        findViewById(R.id.btn_back).setOnClickListener(this);

        addButton = findViewById(R.id.btn_add);
        addButton.setOnClickListener(this);

        // The button stays hidden until the first load, when refreshAdapter shows or hides it
        // based on the contact count.
        addButton.setVisibility(View.INVISIBLE);

        // 下拉刷新
        refreshLayout =  findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh reuses loadContacts, which both stops the indicator and redraws the
        // list.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadContacts();
            }
        });

        recyclerView = findViewById(R.id.recyclerView);

        // 请求常用 联系人
        loadContacts();
    }
}

/*
 * Shows a friend's location timeline between two times as a vertical list with pull-to-refresh.
 * onCreate reads the time range and friend id from the launching intent, shows the formatted
 * times, wires the back button and refresh gesture, then starts the first load. loadTimeLine sends
 * a GET request with the raw range and friend id and shows a loading dialog until either callback
 * runs. On success the JSON array replaces the contents of timeLines and bindAdapter shows it; on
 * failure the previous list stays on screen.
 */
package com.torteren.location.ui.Map;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.torteren.location.base.BaseActivity;
import com.torteren.location.model.response.ResLocationTimeLine;
import com.torteren.location.util.ApiClient;
import com.radara.location.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.DialogUtil;
import unnamed.HttpCallback;
import unnamed.TimeLineAdapter;

public class LocationTimeLineActivity extends BaseActivity implements View.OnClickListener{
    public String startFormat;
    public String endFormat;
    public String startStr;
    public String endStr;
    public String friendId;
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public TimeLineAdapter adapter;
    /**
     * Backing list handed to the adapter once; later loads change its contents in place so the
     * same adapter keeps seeing current data.
     */
    public List<ResLocationTimeLine> timeLines = new ArrayList<>();

    public final void loadTimeLine(){
        // Stored on the shared BaseActivity field so both callbacks below can dismiss it.
        BaseActivity.loadingDialog = DialogUtil.showLoading(LocationTimeLineActivity.this, getString(R.string.loading));
        Map<String, String> params = new HashMap<>();
        params.put("start", startStr);
        params.put("end",endStr);
        params.put("frid", friendId);
        ApiClient.getRequest(LocationTimeLineActivity.this, "https://api.example/api/v3/track/timeline", params, new HttpCallback() {
            @Override
            public void onSuccess(int resultCode, String responseString) {
                DialogUtil.dismiss(BaseActivity.loadingDialog);
                refreshLayout.setRefreshing(false);
                List<ResLocationTimeLine> timeLineJson = JSON.parseArray(responseString, ResLocationTimeLine.class);
                // Cleared before the copy so a refresh replaces rather than appends: 5 old entries
                // and 3 new ones leave 3.
                timeLines.clear();
                if (timeLineJson.size() > 0){
                    timeLines.addAll(timeLineJson);
                }
                // The parsed size equals timeLines' size after the copy, so the count matches the
                // list the adapter holds.
                bindAdapter(timeLineJson.size());
            }

            @Override
            public void onFailure(int errorCode, String requestId, String errorMessage) {
                DialogUtil.dismiss(BaseActivity.loadingDialog);
                // Failure leaves timeLines and the adapter untouched, so the last successful
                // result stays visible.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    public final void bindAdapter(int count){
        // The first call creates the adapter and layout manager; later calls only update the count
        // and redraw.
        if (adapter == null){
            adapter = new TimeLineAdapter(timeLines);
            adapter.setCount(count);
            recyclerView.setLayoutManager(new LinearLayoutManager(LocationTimeLineActivity.this, RecyclerView.VERTICAL, false));
            recyclerView.setAdapter(adapter);
        }else {
            adapter.setCount(count);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_time_line);
        // "startFormat" and "endFormat" are only displayed, "startStr" and "endStr" are sent as
        // the request range, and "cid" becomes friendId.
        Bundle extra = getIntent().getExtras();
        startFormat = extra.getString("startFormat");
        endFormat = extra.getString("endFormat");
        startStr = extra.getString("startStr");
        endStr = extra.getString("endStr");
        friendId = extra.getString("cid");
        TextView tvStartTime = findViewById(R.id.tv_start_time);
        TextView tvEndTime = findViewById(R.id.tv_end_time);
        tvStartTime.setText(startFormat);
        tvEndTime.setText(endFormat);
        ImageButton btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTimeLine();
            }
        });
        // Assigned before the first load because bindAdapter uses recyclerView when a response
        // arrives.
        recyclerView = findViewById(R.id.recyclerView);
        loadTimeLine();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back){
            finish();
        }
    }
}

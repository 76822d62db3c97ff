/*
 * Lets the user pick a place by moving a map and choosing from points of interest around its
 * centre, then returns the pick to the caller. onCreate reads the current name, address and
 * coordinates from the "bundle" extra, marks the user's position and centres the camera on the
 * given point, or on the user's position when no place was given. Each time the camera stops, a
 * one-second timer debounces a 200 m POI search around the map centre. onPoiSearched fills
 * addressModels, and showAddressList binds or refreshes the list. Tapping a row sets
 * selectedAddress, and the complete button returns it. The MapView lifecycle calls are forwarded
 * from the activity's own.
 */
package com.torteren.location.ui.UserCenter.MyRemindCoordinate;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.torteren.location.base.BaseActivity;
import com.torteren.location.model.ChooseAddressModel;
import com.radara.location.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppUtils;
import unnamed.ChooseAddressAdapter;
import unnamed.LocationSearch;

public class ChooseMapAddressActivity extends BaseActivity implements View.OnClickListener, AMap.OnCameraChangeListener, PoiSearch.OnPoiSearchListener {


    public MapView mapView;
    public AMap aMap;

    public SwipeRefreshLayout swipeRefreshLayout;
    public ChooseAddressAdapter adapter;
    public RecyclerView recyclerView;

    /**
     * These are the coordinates passed in, used only to choose the starting camera target.
     */
    public double latitude,longitude;

    /**
     * This is set only by tapping a row and cleared on every accepted search result. Complete
     * returns nothing until a row is tapped again.
     */
    public ChooseAddressModel selectedAddress = null;
    public LatLonPoint centerPoint;
    public PoiSearch poiSearch;
    /**
     * This is reset to 1 on every search, so only the first page of results is ever fetched.
     */
    public int pageNum = 0;
    /**
     * The latest query is kept so onPoiSearched can tell its own result from a late one.
     */
    public PoiSearch.Query query;

    /**
     * These are the incoming name and address. A POI whose title and snippet equal both of them is
     * pre-ticked in the list.
     */
    public String placeName,placeAddress;

    public List<ChooseAddressModel> addressModels = new ArrayList<>();

    /**
     * A new Timer, each with its own background thread, is made per camera stop, and the previous
     * one is cancelled first.
     */
    public TimerTask debounceTask = null;
    public Timer debounceTimer = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_map_address);

        Intent in = getIntent();
        Bundle extras = in.getBundleExtra("bundle");
        placeName = extras.getString("name");
        placeAddress = extras.getString("address");
        // Bundle.getDouble gives 0.0 for a missing key. The positivity check in onCreate then
        // falls back to the user's position.
        longitude = extras.getDouble("lng");
        latitude = extras.getDouble("lat");

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh searches again around the current map centre.
                searchNearbyPois();
            }
        });

        recyclerView = findViewById(R.id.recyclerView);

        ImageButton backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        ImageView dingweiButton = findViewById(R.id.btn_dingwei);
        dingweiButton.setOnClickListener(this);

        Button completeButton = findViewById(R.id.btn_complete);
        completeButton.setOnClickListener(this);



        mapView = findViewById(R.id.mapView);
        // The MapView needs its onCreate with the saved state before getMap. The other lifecycle
        // calls are forwarded at the end of the class.
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();

            //隐藏定位按钮
            UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setZoomControlsEnabled(false);

            // Camera stops drive the debounced search through onCameraChangeFinish.
            aMap.setOnCameraChangeListener(this);
        }


        //标记当前位置
        markPoint(LocationSearch.latitude,LocationSearch.longitude);

        String selectName = AppUtils.getString(this, R.string.remind_add_please);
        LatLng selectPoint;
        // The given point is used only when the name is not the placeholder prompt string and both
        // coordinates are above zero. For example, a lat of 0.0 falls back to the user's position.
        if (!placeName.equals(selectName) && latitude>0 && longitude>0){
            selectPoint = new LatLng(latitude,longitude);
        }else{
            //定位到用户位置
            selectPoint = new LatLng(LocationSearch.latitude,LocationSearch.longitude);
        }

        // This sets zoom 18 with no tilt and no rotation.
        CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(selectPoint,18, 0, 0));
        aMap.moveCamera(update);





    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_dingwei:
                // This jumps to zoom 19, then animates to the user position marked in onCreate.
                aMap.moveCamera(CameraUpdateFactory.zoomTo(19));
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(LocationSearch.latitude, LocationSearch.longitude)));
                break;
            case R.id.btn_complete:

                // With nothing tapped, the activity finishes without setResult. The caller then
                // gets RESULT_CANCELED and keeps its old values.
                if (selectedAddress != null) {
                    Intent result = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("title", selectedAddress.title);
                    bundle.putString("subtitle", selectedAddress.subtitle);
                    bundle.putDouble("lng", selectedAddress.lng);
                    bundle.putDouble("lat", selectedAddress.lat);
                    result.putExtra("bundle", bundle);
                    setResult(RESULT_OK, result);
                }

                finish();
                break;
        }

    }

    /**
     * 在地图上标记一个点
     * */
    public final void markPoint(double lat,double lng){

        LatLng pointLatLng = new LatLng(lat,lng);

        MarkerOptions markerOptions = new MarkerOptions();

        markerOptions
                .position(pointLatLng)
                .anchor(0.5f, 0.5f);

        markerOptions.icon( BitmapDescriptorFactory.fromBitmap( BitmapFactory.decodeResource(getResources(), R.drawable.ic_dot) ) );

        aMap.addMarker(markerOptions);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

        // Every camera stop cancels the pending search. A search runs only once the map has stayed
        // still for 1000 ms, and the Timer's thread then hands it to the UI thread.
        if (debounceTimer !=null){
            debounceTimer.cancel();
            debounceTimer = null;
            debounceTask = null;
        }
        debounceTimer = new Timer();
        debounceTask = new TimerTask() {
            @Override
            public void run() {
                // 在指定延时后在地图中心点搜索周边信息
                runOnUiThread(ChooseMapAddressActivity.this::searchNearbyPois);
            }
        };
        debounceTimer.schedule(debounceTask, 1000);
    }

    /**
     * 搜索Poi
     */
    public final void searchNearbyPois() {
        // The search centre is wherever the camera points when the search runs, which after the
        // debounce is where it came to rest.
        LatLng currentLatLng = aMap.getCameraPosition().target;
        centerPoint = new LatLonPoint(currentLatLng.latitude, currentLatLng.longitude);

        pageNum = 1;

        // 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query = new PoiSearch.Query("", "", "");
        // With page size 5, at most five rows appear.
        query.setPageSize(5);
        query.setPageNum(pageNum);
        if (centerPoint != null) {
            poiSearch = new PoiSearch(ChooseMapAddressActivity.this, query);
            //设置回调数据的监听器
            poiSearch.setOnPoiSearchListener(this);
            // 设置按中心点和限制区域范围的搜索类型
            poiSearch.setBound(new PoiSearch.SearchBound(centerPoint, 200, true));
            //开始搜索
            poiSearch.searchPOIAsyn();
        }
    }


    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // The spinner stops for every reply, successful or not.
        swipeRefreshLayout.setRefreshing(false);

        // Only code 1000 is handled as success. Any other code shows a toast and leaves the
        // current list and selection as they were.
        if (rCode == 1000) {
            // A late result from an older search is dropped, so the current list and selection
            // stay.
            if (result != null && result.getQuery() != null && !result.getQuery().equals(query)) return;
            // A result with no query gets past the check above, so it clears the list and the list
            // is shown empty.
            addressModels.clear();
            selectedAddress = null;

            if (result != null && result.getQuery() != null) {
                if (result.getQuery().equals(query)) {// 是否是同一条

                    ArrayList<PoiItem> poiItems = result.getPois();// 取得第一页的poiitem数据
                    if (poiItems != null) {

                        for (PoiItem item:poiItems) {
                            ChooseAddressModel model = new ChooseAddressModel();
                            // The row title comes from the item's toString and the subtitle from
                            // its snippet.
                            model.title = item.toString();
                            model.subtitle = item.getSnippet();
                            model.lng = item.getLatLonPoint().getLongitude();
                            model.lat = item.getLatLonPoint().getLatitude();

                            // The pre-tick does not set selectedAddress, so complete still needs a
                            // tap to return anything.
                            if (model.title.equals(placeName) && model.subtitle.equals(placeAddress)) {
                                model.isSelected = true;
                            }else{
                                model.isSelected = false;
                            }

                            addressModels.add(model);
                        }
                    }
                }
            }
            showAddressList();
        } else {
            Toast.makeText(ChooseMapAddressActivity.this, "查询失败", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * The first call builds the adapter over addressModels, wires row taps and adds an empty view.
     * Later calls clear the highlighted position to match the selectedAddress that onPoiSearched
     * just cleared.
     */
    public final void showAddressList() {
        if (adapter == null) {
            adapter = new ChooseAddressAdapter(addressModels);
            adapter.bindToRecyclerView(this);
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                    // Taps at positions outside the current rows are ignored.
                    if (position< addressModels.size()) {
                        selectedAddress = addressModels.get(position);

                        ChooseMapAddressActivity.this.adapter.setSelectedPosition(position);
                        ChooseMapAddressActivity.this.adapter.notifyDataSetChanged();
                    }
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            recyclerView.setAdapter(adapter);

            // The empty view shows when a search yields no rows.
            View emptyView = getLayoutInflater().inflate(R.layout.empty_view, recyclerView, false);
            adapter.setEmptyView(emptyView);
        } else {
            adapter.setSelectedPosition(-1);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }


    @Override
    public void onDestroy() {
        mapView.onDestroy();

        // Cancelling here stops a pending debounce task from posting a search against the
        // destroyed map.
        if (debounceTimer != null) {
            debounceTimer.cancel();
            debounceTimer = null;
            debounceTask = null;
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
}

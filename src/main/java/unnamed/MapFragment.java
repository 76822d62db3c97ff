/*
 * Shows an AMap map with the device's location dot, markers for the user and for the people
 * returned by the geofence request, and a horizontal list of the user and their friends. While the
 * fragment is resumed on tab 2, a Timer requests geofence data every 15 seconds and rebuilds all
 * markers, and each location fix redraws the user's own marker. A sticky user-info event reloads
 * the friend list, which fills both the adapter list and FriendsListManager, and marker clicks
 * then look people up there. A phone search places a single search marker and opens a detail
 * dialog, and tapping a person requests their track position and opens TraceActivity.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.torteren.location.model.FriendsListManager;
import com.torteren.location.model.MessageEvent;
import com.torteren.location.model.UserManager;
import com.torteren.location.model.response.ResMyCarePeople;
import com.torteren.location.model.response.ResRegeocode;
import com.torteren.location.model.response.ResTraceLookFor;
import com.torteren.location.model.response.ResTrackPosition;
import com.torteren.location.ui.FindMainActivity;
import com.torteren.location.ui.Map.TraceActivity;
import com.torteren.location.ui.MyCarePeople.AddMyCarePeopleActivity;
import com.torteren.location.ui.UserCenter.UnlockActivity;
import com.torteren.location.util.ApiClient;
import com.torteren.location.util.GeoCodeHelper;
import com.radara.location.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MapFragment extends Fragment implements AMap.OnMarkerClickListener, DetailDialog.DetailDialogListener, MapTypeDialog.MapTypeListener {
    /**
     * Set from the host activity in onCreate; startTimerTask reads its currentTab to decide
     * whether polling runs.
     */
    public FindMainActivity activity;
    /**
     * Null until setContext is called from outside; the analytics event, showTrace's loading
     * dialog and the avatar loads in addPersonMarker all use it.
     */
    public Context context;
    public RecyclerView recyclerView;
    public EditText editText;
    public Timer timer;
    /**
     * Backs the adapter. Before the first friend load it holds only the user's entry; after a load
     * it holds the placeholder at index 0, the user at index 1, then the server's friends.
     */
    public List<ResMyCarePeople> friends = new ArrayList<>();
    /**
     * Source list for refreshMarkers: the user's entry first, then the entries from the latest
     * geofence response.
     */
    public List<ResMyCarePeople> geofences = new ArrayList<>();
    public MapPeopleAdapter adapter;
    public MapView mapView;
    public AMap aMap;
    /**
     * Last known device fix, first read from the map in onViewCreated and then replaced on each
     * fix; null until a fix exists.
     */
    public Location location;
    /**
     * Lets the camera centre on the user only once, on the first fix that arrives while the
     * fragment is visible.
     */
    public boolean firstLocate = true;
    public Marker selfMarker = null;
    /**
     * The single marker from a phone search; showTraceMarker replaces it and refreshMarkers
     * re-adds it after clearing the map.
     */
    public Marker traceMarker = null;
    /**
     * Lazily built by getSelfPeople and reset to null by the user-info event so the next call
     * rebuilds it from UserManager.
     */
    public ResMyCarePeople selfPeople;
    /**
     * Result of the latest phone search, read by showTraceMarker and onDetailClick.
     */
    public ResTraceLookFor traceLookFor;
    /**
     * Stays true until a friend load finds the list hidden and shows it; if the list is already
     * visible, the flag is left unchanged.
     */
    public boolean firstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = (FindMainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map view needs each lifecycle call forwarded to it by hand.
        mapView.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onViewCreated; the check avoids unregistering a
        // subscriber that was never registered.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Every marker object is a cid string, set either in addPersonMarker or in
        // showTraceMarker.
        String cid = ((String) marker.getObject());
        ResMyCarePeople friend;
        // The user's own entry is never in the friends map, so it is matched by cid before the map
        // lookup. getSelfPeople rebuilds the entry when the user-info event has cleared it.
        if (cid.equals(getSelfPeople().getCid())) {
            friend = selfPeople;
        } else {
            friend = FriendsListManager.getInstance().getFriendsMap().get(cid);
        }

        // A cid found in neither place opens the detail dialog only when the tapped marker is the
        // search marker; other markers do nothing.
        if (friend != null) {
            showTrace(friend);
        } else {
            //查看
            if (traceMarker != null && marker.getId().equals(traceMarker.getId())) {
                onDetailClick();
            }
        }

        // Returning false leaves the click to the map's default handling as well.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        Log.d("MapFragment", "onPause:stopTimerTask ");
        // Polling stops whenever the fragment is paused, and onResume restarts it only if the map
        // tab is current.
        stopTimerTask();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        Log.d("MapFragment", "onResume:startTimerTask ");
        startTimerTask();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mapView = view.findViewById(R.id.mapView);
        // The MapView must receive onCreate before getMap is called.
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setOnMarkerClickListener(this);
        }
        // The map's current fix is read before initMyLocation turns on the location layer;
        // updateSelfMarker ignores a null fix, and selfPeople is still null here, so no marker is
        // drawn yet.
        location = aMap.getMyLocation();
        updateSelfMarker(location);
        initMyLocation();
        recyclerView = view.findViewById(R.id.recyclerView);
        // Lets the list show the user before the first friend load replaces its contents.
        friends.add(getSelfPeople());


        adapter = new MapPeopleAdapter(getActivity(), friends);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, android.view.View view, int position) {
                // Guards against a stale position after the list has been replaced.
                if (position < friends.size()) {
                    ResMyCarePeople people = friends.get(position);
                    // the placeholder entry opens nothing
                    if ("-2".equals("" + people.getCid())) return;
                    showTrace(people);
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        // Registered last, after the adapter exists, because the sticky event is delivered during
        // registration and its handler calls loadFriends, which notifies the adapter.
        EventBus.getDefault().register(this);

        ImageView btnLocation = view.findViewById(R.id.btn_dingwei);
        btnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The zoom is applied first so the animated pan ends at street level on the last
                // stored fix. Before the first fix there is nowhere to go.
                if (location == null) return;
                aMap.moveCamera(CameraUpdateFactory.zoomTo(19));
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
            }
        });
        editText = view.findViewById(R.id.et_phone);
        Button btnSearch = view.findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //友盟点击事件埋点
                MobclickAgent.onEventObject(context, "ad_search_tel", AnalyticsParams.forEvent("ad_search_tel"));
                searchPhone();
            }
        });


        ImageView btnMapType = view.findViewById(R.id.btn_maptype);
        btnMapType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMapTypeDialog();
            }
        });
        ImageView switcher = view.findViewById(R.id.iv_switch);
        switcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the people list; loadFriends also reveals it on the first load.
                if (recyclerView.getVisibility() == View.VISIBLE) {
                    recyclerView.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Builds the fixed first list entry: not the user, empty nickname and phone, and cid "-2",
     * which the item click handler checks to ignore it.
     */
    public final ResMyCarePeople createPlaceholder() {
        ResMyCarePeople placeholder = new ResMyCarePeople();
        placeholder.setIsUser(false);
        placeholder.setNickname("");
        placeholder.setPhone("");
        placeholder.setCid("-2");
        return placeholder;
    }

    public void loadFriends() {
        final Context ctx = getActivity();

        // Rebuilds the list on success and shows the server's response text as a toast on failure.
        ApiClient.getRequest(ctx, "https://api.example/api/v3/center/friends", null, new HttpCallback() {
            @Override
            public void onSuccess(int statusCode, String response) {
                List<ResMyCarePeople> resFriends = JSON.parseArray(response, ResMyCarePeople.class);

                friends.clear();
                // The order placeholder, user, friends must match the adapter's layout and the cid
                // check in the item click handler.
                friends.add(createPlaceholder());
                friends.add(getSelfPeople());
                friends.addAll(resFriends);

                // The same parsed friends are registered with FriendsListManager, whose map
                // onMarkerClick and onDetailClick look up by cid or frid.
                FriendsListManager.getInstance().addAll(resFriends);
                adapter.notifyDataSetChanged();
                // The list is shown automatically only once; later loads leave the user's toggle
                // choice alone.
                if (firstLoad) {
                    if (recyclerView.getVisibility() != View.VISIBLE) {
                        recyclerView.setVisibility(View.VISIBLE);
                        firstLoad = false;
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String response, String error) {
                Toast.makeText(ctx, response, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The cached entry built from UserManager's nickname, phone, head icon and cid, marked as the
     * user so that markers and trace requests use the device fix and no frid.
     */
    public final ResMyCarePeople getSelfPeople() {
        if (selfPeople == null) {
            selfPeople = new ResMyCarePeople();
            selfPeople.setIsUser(true);
            selfPeople.setNickname(UserManager.getInstance().getNickname());
            selfPeople.setPhone(UserManager.getInstance().getPhone());
            selfPeople.setHeadicon(UserManager.getInstance().getHeadicon());
            selfPeople.setCid(UserManager.getInstance().getCid());
        }
        return selfPeople;
    }

    /**
     * Called from the polling timer. It replaces the geofence list with the user followed by the
     * server's entries and then redraws every marker.
     */
    public final void loadGeofence() {
        final Context ctx = getActivity();
        ApiClient.getRequest(ctx, "https://api.example/api/v3/center/geofence", null, new HttpCallback() {
            @Override
            public void onSuccess(int statusCode, String response) {
                List<ResMyCarePeople> peoples = JSON.parseArray(response, ResMyCarePeople.class);

                geofences.clear();
                geofences.add(getSelfPeople());
                geofences.addAll(peoples);
                refreshMarkers();
            }

            @Override
            public void onFailure(int statusCode, String response, String error) {
                // getActivity() returns null once the fragment is detached, and the toast is
                // skipped in that case.
                if (ctx != null) {
                    Toast.makeText(ctx, response, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Hides the map's own location button, zoom controls and compass because the layout provides
     * its own buttons. It then shows a styled location dot refreshed every 5000 ms and routes each
     * fix to updateLocation.
     */
    public final void initMyLocation() {
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setCompassEnabled(false);
        aMap.setMyLocationEnabled(true);
        MyLocationStyle locationStyle = new MyLocationStyle();
        locationStyle.interval(5000);
        locationStyle.radiusFillColor(Color.argb(10, 0, 0, 180));
        locationStyle.strokeWidth(5);
        locationStyle.strokeColor(Color.argb(180, 3, 145, 255));
        locationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_dot));
        locationStyle.myLocationType(5);
        locationStyle.anchor(0.5f, 0.5f);
        aMap.setMyLocationStyle(locationStyle);
        // Initial zoom before any fix is known; moveToLocation later only pans and keeps this
        // zoom.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16));

        aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                MapFragment.this.updateLocation(location);
            }
        });
    }

    /**
     * Pans without changing zoom; a null fix leaves the camera where it is.
     */
    public void moveToLocation() {
        if (location != null)
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
    }

    public final void searchPhone() {
        // Cleared first, so no earlier result is kept while the new search is pending.
        traceLookFor = null;

        // Strips all spaces, e.g. " 139 1234 5678 " becomes "13912345678", and the cleaned number
        // is written back into the field.
        String phone = editText.getText().toString().trim().replace(" ", "");
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(getActivity(), R.string.toast_need_input_phone, Toast.LENGTH_SHORT).show();
            return;
        } else {
            editText.setText(phone);
        }

        final Context ctx = getActivity();
        // The loading dialog is dismissed in both callbacks before anything else runs.
        final Dialog loadingDialog = DialogUtil.showLoading(ctx, ctx.getString(R.string.loading));

        // 查询好友轨迹
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);

        ApiClient.getRequest(ctx, "https://api.example/api/v3/track/lookfor", params, new HttpCallback() {
            @Override
            public void onSuccess(int statusCode, String response) {
                DialogUtil.dismiss(loadingDialog);
                ResTraceLookFor lookFor = JSON.parseObject(response, ResTraceLookFor.class);
                handleLookForResult(lookFor);
            }

            @Override
            public void onFailure(int statusCode, String response, String error) {
                DialogUtil.dismiss(loadingDialog);
                Log.e("系统通知失败: ", error + "");
                Toast.makeText(ctx, response, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void setContext(Context ctx) {
        this.context = ctx;
    }

    /**
     * Routes the search result. A non-friend gets a marker at once. A friend with positive
     * coordinates gets a reverse-geocoded address first. A friend without a position gets a fixed
     * address text and then the marker.
     */
    public final void handleLookForResult(ResTraceLookFor lookFor) {
        traceLookFor = lookFor;

        if (!traceLookFor.isIs_friend()) {
            showTraceMarker();
        } else {
            List<String> coords = new ArrayList<>();

            // Zero or negative coordinates count as no position; the geocode request takes
            // longitude first, e.g. lat 31.2 and lng 121.4 become "121.4,31.2".
            if (traceLookFor.getLat() > 0 && traceLookFor.getLng() > 0) {
                coords.add(traceLookFor.getLng() + "," + traceLookFor.getLat());

                GeoCodeHelper.reverseGeocode(getActivity(), coords, new GeoCodeHelper.RegeoCallback() {
                    @Override
                    public void onResult(int flag, String info, String data) {
                        // A non-zero flag means the geocode failed; the toast is shown and neither
                        // marker nor dialog appears.
                        if (flag != 0) {
                            Toast.makeText(getActivity(), "查询地理位置失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        List<ResRegeocode> lists = JSON.parseArray(data, ResRegeocode.class);
                        // Only the first geocode result is used; with none, the address from the
                        // server is kept.
                        if (lists.size() > 0) {
                            ResRegeocode resRegeocode = lists.get(0);
                            String address = resRegeocode.getFormatted_address();
                            traceLookFor.setAddress(address);
                        }
                        showTraceMarker();
                    }
                });
            } else {
                traceLookFor.setAddress("该好友暂无位置信息，无法查看轨迹");
                showTraceMarker();
            }
        }
    }

    /**
     * Removes any previous search marker first so that at most one exists. The dialog at the end
     * is shown even when the coordinates are not positive and no marker was placed.
     */
    public final void showTraceMarker() {
        if (traceMarker != null) {
            traceMarker.remove();
            traceMarker = null;
        }

        if (traceLookFor.getLat() > 0 && traceLookFor.getLng() > 0) {
            LatLng location;

            // When the searched number is the user's own, the marker uses the device fix if there
            // is one, and its object is the user's cid so onMarkerClick resolves it to selfPeople.
            if (this.location != null && UserManager.getInstance().getPhone().equals(traceLookFor.getPhone())) {
                location = new LatLng(this.location.getLatitude(), this.location.getLongitude());
            } else {
                location = new LatLng(traceLookFor.getLat(), traceLookFor.getLng());
            }
            // Only the marker uses the device fix for the user's own number; the camera below
            // still pans to the server's coordinates.
            MarkerOptions markerOption = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_annotation))
                    .position(location);
            traceMarker = aMap.addMarker(markerOption);
            if (UserManager.getInstance().getPhone().equals(traceLookFor.getPhone())) {
                traceMarker.setObject(UserManager.getInstance().getCid());
            } else {
                // For someone else the object is the frid, which onMarkerClick looks up in the
                // friends map; if that lookup misses, the tap falls through to onDetailClick.
                traceMarker.setObject(traceLookFor.getFrid());
            }
            // Friends are shown at street level (zoom 19); non-friends get a wider city-scale view
            // (zoom 12).
            if (traceLookFor.isIs_friend()) {
                aMap.moveCamera(CameraUpdateFactory.zoomTo(19));
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(traceLookFor.getLat(), traceLookFor.getLng())));
            } else {
                aMap.moveCamera(CameraUpdateFactory.zoomTo(12));
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(traceLookFor.getLat(), traceLookFor.getLng())));
            }
        }

        // The rounded values are written back into traceLookFor, so the dialog and any later reads
        // see them, not the raw server values.
        double lat = AppUtils.round(traceLookFor.getLat(), 5);
        double lng = AppUtils.round(traceLookFor.getLng(), 5);
        traceLookFor.setLat(lat);
        traceLookFor.setLng(lng);

        DetailDialog dialog = new DetailDialog(getActivity());
        dialog.setListener(this);
        dialog.setData(traceLookFor);
        dialog.show();
    }

    @Override
    public void onDetailClick() {
        // Four exclusive cases on VIP status and friendship. A VIP viewing a friend or themself
        // gets the trace, a non-VIP goes to UnlockActivity either way, and a VIP viewing a
        // non-friend goes to adding that phone number.
        if (UserManager.getInstance().isIsvip() && traceLookFor.isIs_friend()) {
            //是会员，可查看已定位好友最新位置轨迹

            //是自己
            if (traceLookFor.getPhone().equals(UserManager.getInstance().getPhone())) {
                showTrace(getSelfPeople());
            } else {
                //是好友
                ResMyCarePeople friend = FriendsListManager.getInstance().getFriendsMap().get(traceLookFor.getFrid());
                if (friend != null) {
                    showTrace(friend);
                } else {
                    Toast.makeText(getActivity(), getText(R.string.fir_err), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (!UserManager.getInstance().isIsvip() && traceLookFor.isIs_friend()) {
            //非会员，可购买
            Intent intent = new Intent(getActivity(), UnlockActivity.class);
            startActivity(intent);
        } else if (!UserManager.getInstance().isIsvip() && !traceLookFor.isIs_friend()) {
            //非会员，未添加好友，可购买
            Intent intent = new Intent(getActivity(), UnlockActivity.class);
            startActivity(intent);
        } else if (UserManager.getInstance().isIsvip() && !traceLookFor.isIs_friend()) {
            //会员，未添加好友，添加好友

            Intent intent = new Intent(getActivity(), AddMyCarePeopleActivity.class);
            intent.putExtra("phone", traceLookFor.getPhone());

            startActivity(intent);
        }
    }

    public final void showMapTypeDialog() {
        MapTypeDialog dialog = new MapTypeDialog(getActivity());
        dialog.setListener(this);
        dialog.show();
    }

    @Override
    public void onMapTypeSelected(int index) {
        // Indices 0 to 2 select normal, satellite and night maps; any other index leaves the map
        // type unchanged.
        switch (index) {
            case 0:
                aMap.setMapType(AMap.MAP_TYPE_NORMAL);  //标准地图
                break;
            case 1:
                aMap.setMapType(AMap.MAP_TYPE_SATELLITE);  //卫星图
                break;
            case 2:
                aMap.setMapType(AMap.MAP_TYPE_NIGHT);   //夜间视图
                break;
        }
    }

    public void startTimerTask() {
        // Polling runs only while the host's current tab is 2, so a fragment resumed behind
        // another tab stays idle.
        if (activity.currentTab != 2) {
            Log.d("MapFragment", "非地图Fragment不启动startTimerTask: ");
            return;

        }

        if (timer == null) {
            timer = new Timer();
        }
        // Runs at once and then every 15000 ms; each call adds another task to the same timer
        // until stopTimerTask cancels them all.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                Log.d("MapFragment", "startTimerTask: ");
                loadGeofence();
            }
        }, 0, 15000);
    }

    public void stopTimerTask() {
        if (timer != null) {
            Log.d("MapFragment", "stopTimerTask: ");
            // A cancelled Timer cannot take new tasks, so it is dropped and startTimerTask creates
            // a fresh one.
            timer.cancel();
            timer = null;
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (TextUtils.equals(event.getMessage(), "eb_user_info")) {
            if (UserManager.getInstance().isLogin()) {
                selfPeople = null;
                loadFriends();
            }
        }
    }

    public final void refreshMarkers() {
        if (aMap == null) return;

        // clear() removes every marker on the map, including the search marker, so that marker is
        // rebuilt from its own options and cid, and traceMarker then refers to the new one.
        aMap.clear();

        if (traceMarker != null) {
            Object cid = traceMarker.getObject();
            // The stored options and cid are taken from the old marker object, which stays
            // readable after the map has removed it.
            traceMarker = aMap.addMarker(traceMarker.getOptions());
            traceMarker.setObject(cid);
        }

        // When logged out, only the search marker remains after the clear.
        if (!UserManager.getInstance().isLogin()) {
            return;
        }

        for (ResMyCarePeople people : geofences) {
            // The user's marker uses the device fix, so it needs a positive stored fix; other
            // entries need positive server coordinates.
            if (people.getIsUser()) {
                if (location != null && location.getLatitude() > 0 && location.getLongitude() > 0) {
                    addPersonMarker(people);
                }
            } else if (people.getLat() > 0 && people.getLng() > 0) {
                addPersonMarker(people);
            }
        }
    }

    /**
     * Adds one avatar marker whose object is the person's cid. For the user it takes the device
     * fix and UserManager's cid, the same cid getSelfPeople stores, so onMarkerClick matches it.
     * Callers must make sure the fix is non-null for the user's entry.
     */
    public final void addPersonMarker(ResMyCarePeople people) {
        // Falls back to the phone number when the nickname is empty.
        final String name = !TextUtils.isEmpty(people.getNickname()) ? people.getNickname() : people.getPhone();
        final double lat = people.getIsUser() ? location.getLatitude() : people.getLat();
        final double lng = people.getIsUser() ? location.getLongitude() : people.getLng();
        final String icon = people.getHeadicon();
        final String cid = people.getIsUser() ? UserManager.getInstance().getCid() : people.getCid();

        View customView = getLayoutInflater().inflate(R.layout.item_map_header2, null);
        final TextView tvName = customView.findViewById(R.id.tv_nickname);
        final ImageView ivIcon = customView.findViewById(R.id.iv_icon);
        tvName.setText(name);

        // Without an icon URL the marker is added at once; otherwise it is added only when Glide
        // delivers the image, so it can appear after later map changes.
        if (TextUtils.isEmpty(icon)) {
            Marker marker = aMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).draggable(false).icon(BitmapDescriptorFactory.fromView(customView)));
            marker.setObject(cid);
            // Keeping this reference lets updateSelfMarker remove the old self marker before
            // drawing the next one.
            if (people.getIsUser()) this.selfMarker = marker;
        } else {
            Glide.with(context).load(icon)
                    .placeholder(R.drawable.ic_head_place)
                    .error(R.drawable.ic_head_place2)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            ivIcon.setImageDrawable(resource);
                            Marker marker = aMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).draggable(false).icon(BitmapDescriptorFactory.fromView(customView)));
                            marker.setObject(cid);

                            if (people.getIsUser()) MapFragment.this.selfMarker = marker;
                        }
                    });
        }
    }

    /**
     * The argument only gates the update, and the position comes from the stored field. Both
     * callers set that field to the same fix first. Nothing is drawn while selfPeople is still
     * null.
     */
    public final void updateSelfMarker(Location location) {
        if (location != null) {
            if (selfMarker != null) {
                selfMarker.remove();
                selfMarker = null;
            }

            if (this.location != null && this.location.getLatitude() > 0 && this.location.getLongitude() > 0) {
                if (selfPeople != null) {
                    addPersonMarker(selfPeople);
                }
            }
        }
    }

    /**
     * The fix is always stored, but marker and camera updates happen only while visible.
     * firstLocate stays set until a visible fix arrives, so the first centring waits for the
     * fragment to be shown.
     */
    public final void updateLocation(Location location) {
        this.location = location;

        if (isVisible()) {
            updateSelfMarker(location);
            if (firstLocate) {
                firstLocate = false;
                moveToLocation();
            }
        }
    }

    /**
     * Requests the person's track position: others are identified by their cid sent as frid, while
     * the user sends no parameters. It opens TraceActivity with the first returned position.
     */
    public final void showTrace(final ResMyCarePeople people) {
        final Dialog loadingDialog = DialogUtil.showLoading(context, context.getString(R.string.loading));

        Map<String, String> map = new HashMap<>();
        if (!people.getIsUser()) {
            map.put("frid", people.getCid());
        }
        ApiClient.trackPosition(context, map, new HttpCallback() {
            @Override
            public void onSuccess(int statusCode, String response) {
                DialogUtil.dismiss(loadingDialog);
                Log.d("~~~:", statusCode + "");
                List<ResTrackPosition> tpList;
                tpList = JSON.parseArray(response, ResTrackPosition.class);
                // An empty position list means nothing to trace, so only a toast is shown.
                if (tpList.size() > 0) {
                    ResTrackPosition trackPosition = tpList.get(0);

                    Intent intent = new Intent(getActivity(), TraceActivity.class);
                    Bundle bundle = new Bundle();
                    // The user's own entry passes an empty cid together with isMe set to true.
                    bundle.putString("cid", people.getIsUser() ? "" : people.getCid());
                    bundle.putString("phone", people.getPhone());
                    bundle.putString("nickname", people.getNickname());
                    bundle.putBoolean("isMe", people.getIsUser());
                    bundle.putDouble("lng", trackPosition.getLng());
                    bundle.putDouble("lat", trackPosition.getLat());
                    intent.putExtra("bundle", bundle);

                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.toast_no_position), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, String response, String error) {
                DialogUtil.dismiss(loadingDialog);
                Log.e("~~~:", statusCode + "");
                Toast.makeText(getActivity(), response, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

/*
 * Shows one person's location history on an AMap map. The activity reads the target's id, contact
 * details and last position from its launching intent, marks that position, and asks the server
 * for track points between startTime and endTime. The default range, the preset range buttons and
 * the custom start/end picker all set those two millisecond timestamps and then call fetchTrack.
 * drawTrack turns the response into trackPoints, a textured polyline and a replayed moving marker.
 * Preset ranges and the timeline screen require VIP status, the 30/60/90-day ranges also need a
 * minimum tier, and otherwise UnlockActivity opens.
 */
package com.torteren.location.ui.Map;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.utils.SpatialRelationUtil;
import com.amap.api.maps.utils.overlay.MovingPointOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.torteren.location.base.BaseActivity;
import com.torteren.location.model.UserManager;
import com.torteren.location.model.response.ResTrackPosition;
import com.torteren.location.ui.UserCenter.UnlockActivity;
import com.torteren.location.util.ApiClient;
import com.radara.location.R;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.HttpCallback;
import unnamed.ActionSheetDialog;
import unnamed.AnalyticsParams;
import unnamed.LocationSearch;
import unnamed.ResourceUtil;
import unnamed.OnTimeSelectListener;
import unnamed.TimePickerBuilder;
import unnamed.AppUtils;
import unnamed.TimePickerView;

/**
 * 轨迹
 */

public class TraceActivity extends BaseActivity implements View.OnClickListener {

    public Button button12Hours;
    public Button button24Hours;
    public Button button48Hours;
    public Button button7Days;
    public Button button30Days;
    public Button button60Days;
    public Button button90Days;

    /**
     * Icon that shows or hides the 30, 60 and 90 day buttons; its image flips in
     * toggleAreaVisibility.
     */
    public ImageView toggleAreaView;

    /**
     * Built lazily by getTimePicker and reused for both the start and end fields, so its
     * selectable range is fixed when it is first built.
     */
    public TimePickerView timePicker;

    public AMap aMap;
    public Marker startMarker;
    public Marker movingMarker;
    public MapView mapView;
    public Polyline trackPolyline;

    /**
     * Target position from the intent; it is used for the start marker, the camera, reverse
     * geocoding, re-centering and as the destination for external navigation.
     */
    public double latitude;
    public double longitude;
    /**
     * True when the track is the current user's own, which hides the navigate and call buttons and
     * uses a fixed title.
     */
    public boolean isSelf;
    public String nickname;
    public String phone;

    /**
     * Range bounds in epoch milliseconds; fetchTrack divides them by 1000 because the server gets
     * seconds.
     */
    public long startTime;
    public long endTime;

    public TextView startTimeView;
    public TextView endTimeView;
    public TextView addressView;

    /**
     * Preset button currently drawn as selected, or null after a custom time is picked, so only
     * one button is highlighted at a time.
     */
    public Button selectedRangeButton;

    public TextView titleView;
    public String trackId;
    /**
     * Filtered points of the last fetched track, shared by drawTrack, drawPolyline and
     * startMovingAnimation; startMovingAnimation overwrites one entry in place.
     */
    public List<LatLng> trackPoints = new ArrayList<>();

    public MovingPointOverlay movingOverlay;

    // 传递时间类型 : 1: 12小时  2: 24小时  3: 48小时  4: 7天
    // 5:30天   6:60天  7:90天 10：自定义时间
    public int timeRangeType = 0;
    /**
     * Which field the picker edits: 1 for start, anything else (2 in practice) for end;
     * onTimeSelect reads it after showTimePicker sets it.
     */
    public int timePickerTarget;
    /**
     * Starts true, so the call in onCreate flips it to false and the 30/60/90 day buttons begin
     * hidden.
     */
    public boolean areaVisible = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trace);
        Intent intent = getIntent();
        Bundle b = intent.getBundleExtra("bundle");
        trackId = b.getString("cid");
        phone = b.getString("phone");
        nickname = b.getString("nickname");
        longitude = b.getDouble("lng");
        latitude = b.getDouble("lat");
        isSelf = b.getBoolean("isMe");
        timeRangeType = b.getInt("type");
        // Only the custom type carries explicit bounds; preset types recompute them from the
        // current time in applyTimeRange.
        if (timeRangeType == 10) {
            startTime = b.getLong("startDateTime");
            endTime = b.getLong("endDateTime");
        }

        titleView = findViewById(R.id.tv_navTitle);
        addressView = findViewById(R.id.tv_address);
        ImageButton btnBack = findViewById(R.id.btn_back);
        ImageButton btnTimeLine = findViewById(R.id.btn_to_time_line);
        ImageView btnQuery = findViewById(R.id.iv_query);
        toggleAreaView = findViewById(R.id.btn_display);
        button12Hours = findViewById(R.id.btn_12h);
        button24Hours = findViewById(R.id.btn_24h);
        button48Hours = findViewById(R.id.btn_48h);
        button7Days = findViewById(R.id.btn_7d);
        button30Days = findViewById(R.id.btn_30d);
        button60Days = findViewById(R.id.btn_60d);
        button90Days = findViewById(R.id.btn_90d);

        startTimeView = findViewById(R.id.tv_start_time);
        endTimeView = findViewById(R.id.tv_end_time);

        // Must run after toggleAreaView and the 30/60/90 day buttons are bound, since it changes
        // their visibility and image.
        toggleAreaVisibility();

        btnBack.setOnClickListener(this);
        btnTimeLine.setOnClickListener(this);
        btnQuery.setOnClickListener(this);
        toggleAreaView.setOnClickListener(this);
        button12Hours.setOnClickListener(this);
        button24Hours.setOnClickListener(this);
        button48Hours.setOnClickListener(this);
        button7Days.setOnClickListener(this);
        button30Days.setOnClickListener(this);
        button60Days.setOnClickListener(this);
        button90Days.setOnClickListener(this);
        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);


        ImageView btnDingwei = findViewById(R.id.btn_dingwei);
        btnDingwei.setOnClickListener(this);

        ImageView btnDaohang = findViewById(R.id.btn_daohang);
        btnDaohang.setOnClickListener(this);

        ImageView btnDianhua = findViewById(R.id.btn_dianhua);
        btnDianhua.setOnClickListener(this);

        // Navigation and calling make no sense for one's own position, so those buttons are
        // removed from the layout.
        if (isSelf) {
            btnDaohang.setVisibility(View.GONE);
            btnDianhua.setVisibility(View.GONE);
        }
        mapView = findViewById(R.id.mapView);
        // MapView needs its lifecycle forwarded, starting with onCreate, before getMap is used.
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
            UiSettings settings = aMap.getUiSettings();
            settings.setMyLocationButtonEnabled(false);
            settings.setZoomControlsEnabled(false);
        }
        addStartMarker(latitude, longitude);

        LatLng latLng = new LatLng(latitude, longitude);
        // Camera is centered on the target at zoom 16 with no tilt or bearing; drawPolyline may
        // later animate it to fit the whole track.
        final CameraUpdate mCameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 16, 0, 0));
        aMap.moveCamera(mCameraUpdate);

        titleView.setText(isSelf ? getString(R.string.navtitle_myself) : AppUtils.getDisplayName(nickname, phone));

        // Address lookup is asynchronous; the callback only fills addressView and ignores the
        // result code.
        LocationSearch.reverseGeocode(this, new LatLonPoint(latitude, longitude), "", new LocationSearch.ReverseGeocodeCallback() {
            @Override
            public void onResult(int code, String message, String address) {
                addressView.setText(address);
            }
        });


        if (timeRangeType == 0) {
            endTime = System.currentTimeMillis();
            String endFormat = AppUtils.formatTime(endTime, "yyyy-MM-dd HH:mm");
            endTimeView.setText(endFormat);

            if (!UserManager.getInstance().isIsvip()) {
                // non-VIP users see the last three hours
                startTime = endTime - 10800000L;
            } else {
                // VIP default runs from the start of today, for example 00:00 to 14:30 when opened
                // at 14:30.
                Calendar cal = Calendar.getInstance();
                cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                startTime = cal.getTimeInMillis();
            }
            String startFormat = AppUtils.formatTime(startTime, "yyyy-MM-dd HH:mm");
            startTimeView.setText(startFormat);
            fetchTrack();
        } else {
            applyTimeRange();
        }
    }

    /**
     * Adds the static dot at the given position and keeps it in startMarker so the replay can hide
     * and show it.
     */
    public final void addStartMarker(double latitude, double longitude) {
        LatLng latLng = new LatLng(latitude, longitude);
        MarkerOptions options = new MarkerOptions();
        options.position(latLng);
        options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_dot)));
        startMarker = aMap.addMarker(options);
    }

    public final void drawPolyline() {

        List<LatLng> latLngs = trackPoints;

        trackPolyline = aMap.addPolyline(new PolylineOptions().
                addAll(latLngs).
                setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.ic_poly_texture))
                .useGradient(true)
                .width(18));
        trackPolyline.setColor(ResourceUtil.getColor(this, R.color.theme_color));

        // Bounds are built only for two or more points; with fewer the camera stays where it is.
        // The 50 is padding in pixels around the fitted track.
        if (latLngs.size() > 1) {
            // fit the camera to the whole track
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int i = 0; i < latLngs.size(); i++) {
                builder.include(latLngs.get(i));
            }
            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
        }
    }

    /**
     * Offers the external map apps from the map_btn_item array: index 0 opens AMap, 1 opens Baidu
     * Map, and any other index does nothing.
     */
    public final void showMapChooser() {
        ActionSheetDialog.show(
                this,
                getString(R.string.map_title),
                getResources().getStringArray(R.array.map_btn_item),
                null,
                new ActionSheetDialog.ActionSheetListener() {
                    @Override
                    public void onItemClick(int which) {
                        switch (which) {
                            case 0:
                                openAmap();
                                break;
                            case 1:
                                openBaiduMap();
                                break;
                        }
                    }
                },
                null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_to_time_line:

                MobclickAgent.onEventObject(this, "ad_time_line", AnalyticsParams.forEvent("ad_time_line"));

                // Non-VIP users get a toast and the unlock screen instead of the timeline; the
                // break leaves the switch.
                if (!UserManager.getInstance().isIsvip()) {
                    Toast.makeText(TraceActivity.this, getString(R.string.not_vip), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(TraceActivity.this, UnlockActivity.class));
                    break;
                }

                Intent traceIntent = new Intent(TraceActivity.this, LocationTimeLineActivity.class);
                Bundle mBundle = new Bundle();
                // The timeline screen receives the displayed text and the bounds in whole seconds
                // cast to int, plus the same tracked id used for fetching.
                mBundle.putString("startFormat", startTimeView.getText().toString());
                mBundle.putString("endFormat", endTimeView.getText().toString());
                mBundle.putString("startStr", (int) (startTime / 1000) + "");
                mBundle.putString("endStr", (int) (endTime / 1000) + "");
                mBundle.putString("cid", trackId);
                traceIntent.putExtras(mBundle);
                startActivity(traceIntent);
                break;
            case R.id.iv_query:
                MobclickAgent.onEventObject(this, "ad_trace_query", AnalyticsParams.forEvent("ad_trace_query"));
                // Replays the animation over the already loaded trackPoints without fetching
                // again.
                startMovingAnimation();
                break;
            case R.id.btn_display:
                toggleAreaVisibility();
                break;
            case R.id.btn_12h:
                MobclickAgent.onEventObject(this, "ad_12h", AnalyticsParams.forEvent("ad_12h"));
                timeRangeType = 1;
                applyTimeRange();
                break;
            case R.id.btn_24h:
                MobclickAgent.onEventObject(this, "ad_24h", AnalyticsParams.forEvent("ad_24h"));
                timeRangeType = 2;
                applyTimeRange();
                break;
            case R.id.btn_48h:
                MobclickAgent.onEventObject(this, "ad_48h", AnalyticsParams.forEvent("ad_48h"));
                timeRangeType = 3;
                applyTimeRange();
                break;
            case R.id.btn_7d:
                MobclickAgent.onEventObject(this, "ad_7d", AnalyticsParams.forEvent("ad_7d"));
                timeRangeType = 4;
                applyTimeRange();
                break;
            case R.id.btn_30d:
                MobclickAgent.onEventObject(this, "ad_30d", AnalyticsParams.forEvent("ad_30d"));
                timeRangeType = 5;
                applyTimeRange();
                break;
            case R.id.btn_60d:
                MobclickAgent.onEventObject(this, "ad_60d", AnalyticsParams.forEvent("ad_60d"));
                timeRangeType = 6;
                applyTimeRange();
                break;
            case R.id.btn_90d:
                MobclickAgent.onEventObject(this, "ad_90d", AnalyticsParams.forEvent("ad_90d"));
                timeRangeType = 7;
                applyTimeRange();
                break;
            case R.id.tv_start_time:
                showTimePicker(1);
                break;
            case R.id.tv_end_time:
                showTimePicker(2);
                break;
            case R.id.btn_dingwei:
                // Zoom jumps to 19 at once, then the center animates back to the target's stored
                // position.
                aMap.moveCamera(CameraUpdateFactory.zoomTo(19));
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(
                        latitude, longitude)));
                break;
            case R.id.btn_daohang:
                showMapChooser();
                break;
            case R.id.btn_dianhua:
                AppUtils.callPhone(this, phone);
                break;
        }
    }

    /**
     * Applies timeRangeType. Non-VIP users are redirected before anything changes, so no fetch
     * happens for them. VIP users lose the old highlight, pass a tier check, and for types 1 to 7
     * get endTime as now and startTime as now minus the range length.
     */
    public final void applyTimeRange() {
        if (!UserManager.getInstance().isIsvip()) {
            startActivity(new Intent(TraceActivity.this, UnlockActivity.class));
            return;
        }

        if (selectedRangeButton != null) {
            selectedRangeButton.setBackgroundResource(R.drawable.btn_trace_area_n);
            selectedRangeButton.setTextColor(ResourceUtil.getColor(this, R.color.theme_color));
            selectedRangeButton = null;
        }

        // Tier gate: 30 days needs a VIP level of at least 1, 60 days at least 2, and 90 days at
        // least 3. The old highlight was already cleared, so a refused choice leaves no button
        // selected.
        if ((timeRangeType == 5 && UserManager.getInstance().getVip() == 0) || (timeRangeType == 6 && UserManager.getInstance().getVip() <= 1) || (timeRangeType == 7 && UserManager.getInstance().getVip() <= 2)) {
            startActivity(new Intent(TraceActivity.this, UnlockActivity.class));
            return;
        }

        // range length in seconds
        long minusTime = 0;
        // Types outside 1 to 7 leave minusTime at 0 and select no button.
        switch (timeRangeType) {
            case 1:
                selectedRangeButton = button12Hours;
                minusTime = 43200L;
                break;
            case 2:
                selectedRangeButton = button24Hours;
                minusTime = 86400L;
                break;
            case 3:
                selectedRangeButton = button48Hours;
                minusTime = 172800L;
                break;
            case 4:
                selectedRangeButton = button7Days;
                minusTime = 604800L;
                break;
            case 5:
                selectedRangeButton = button30Days;
                minusTime = 2592000L;
                break;
            case 6:
                selectedRangeButton = button60Days;
                minusTime = 5184000L;
                break;
            case 7:
                selectedRangeButton = button90Days;
                minusTime = 7776000L;
                break;
        }

        if (selectedRangeButton != null) {
            selectedRangeButton.setBackgroundResource(R.drawable.btn_trace_area_s);
            selectedRangeButton.setTextColor(ResourceUtil.getColor(this, R.color.white));
        }

        // Type 10 keeps the bounds from the intent. Any other positive type, including unlisted
        // ones, resets endTime to now.
        if (timeRangeType > 0 && timeRangeType != 10) {
            endTime = System.currentTimeMillis();
        }

        String endFormat = AppUtils.formatTime(endTime, "yyyy-MM-dd HH:mm");
        endTimeView.setText(endFormat);

        if (timeRangeType > 0 && timeRangeType != 10) {
            // minusTime is in seconds, so it is scaled to milliseconds. For 12 hours: 43200 × 1000
            // = 43,200,000 ms before now. An unlisted type gives a zero-length range with start
            // equal to end.
            startTime = endTime - (minusTime * 1000);
        }

        String startFormat = AppUtils.formatTime(startTime, "yyyy-MM-dd HH:mm");
        startTimeView.setText(startFormat);
        fetchTrack();
    }

    /**
     * Flips areaVisible and shows or hides the three longest range buttons; the icon shows the
     * action the next tap will take.
     */
    public final void toggleAreaVisibility() {
        areaVisible = !areaVisible;
        if (areaVisible) {
            button30Days.setVisibility(View.VISIBLE);
            button60Days.setVisibility(View.VISIBLE);
            button90Days.setVisibility(View.VISIBLE);
            toggleAreaView.setImageResource(R.drawable.btn_area_hidden);
        } else {
            button30Days.setVisibility(View.GONE);
            button60Days.setVisibility(View.GONE);
            button90Days.setVisibility(View.GONE);
            toggleAreaView.setImageResource(R.drawable.btn_area_display);
        }
    }

    /**
     * Formats to minute precision in the device locale; onTimeSelect parses the result back, which
     * drops seconds from the picked time.
     */
    public final String formatDateTime(Date date) {
        String pattern = "yyyy-MM-dd HH:mm";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Records the target field first because the shared picker's callback reads timePickerTarget.
     * The picker opens on that field's current value.
     */
    public final void showTimePicker(int which) {
        timePickerTarget = which;
        TimePickerView picker = getTimePicker();
        if (which == 1) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(startTime));
            picker.setDate(calendar);
            picker.setTitleText("开始时间");
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(endTime));
            picker.setDate(calendar);
            picker.setTitleText("结束时间");
        }
        picker.show();
    }

    /**
     * The selectable range runs from 90 days before the first call up to that moment; the
     * computation uses a long literal so the millisecond product does not overflow int.
     */
    public final TimePickerView getTimePicker() {
        if (timePicker == null) {
            long thisTime = System.currentTimeMillis() - 90 * 24 * 3600 * 1000l;
            Calendar startDate = Calendar.getInstance();
            startDate.setTime(new Date(thisTime));

            timePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    // Format and parse to a string and back so the stored value matches the text
                    // shown, truncated to the minute.
                    String dateFormat = formatDateTime(date);
                    long value = AppUtils.parseTime(dateFormat, "yyyy-MM-dd HH:mm");

                    if (timePickerTarget == 1) {
                        startTime = value;
                        startTimeView.setText(dateFormat);
                    } else {
                        endTime = value;
                        endTimeView.setText(dateFormat);
                    }
                    // A custom choice no longer matches a preset, so the preset highlight is
                    // cleared before refetching.
                    if (selectedRangeButton != null) {
                        selectedRangeButton.setBackgroundResource(R.drawable.btn_trace_area_n);
                        selectedRangeButton.setTextColor(ResourceUtil.getColor(TraceActivity.this, R.color.theme_color));
                        selectedRangeButton = null;
                    }
                    fetchTrack();
                }
            })
                    .setType(new boolean[]{true, true, true, true, true, false})
                    .setRangDate(startDate, Calendar.getInstance())
                    .setItemVisibleCount(7)
                    .setSubmitText("确定")
                    .setCancelText("取消").build();
        }
        return timePicker;
    }

    /**
     * Sends the tracked id and both bounds in seconds. On success the JSON array is parsed into
     * ResTrackPosition objects and drawn; on failure the server's message is shown as a long
     * toast.
     */
    public final void fetchTrack() {
        Map<String, String> params = new HashMap<>();
        params.put("frid", trackId);
        params.put("start", String.valueOf(startTime / 1000));
        params.put("end", String.valueOf(endTime / 1000));
        ApiClient.trackPosition(this, params, new HttpCallback() {
            @Override
            public void onSuccess(int statusCode, String response) {
                Log.d("~~~:", statusCode + "");
                List<ResTrackPosition> trackPositions = JSON.parseArray(response, ResTrackPosition.class);
                drawTrack(trackPositions);
            }

            @Override
            public void onFailure(int statusCode, String errorMessage, String gErrorMessage) {
                Log.e("~~~:", statusCode + "");
                Toast.makeText(TraceActivity.this, errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The old polyline is always removed first. With two or more positions, points that have a
     * latitude or longitude of 0 or below are dropped before drawing and replay. For example,
     * three positions with one at lng 0 keep two points. A single position or none just clears
     * trackPoints.
     */
    public final void drawTrack(List<ResTrackPosition> trackPositions) {

        if (trackPolyline != null) {
            trackPolyline.remove();
        }
        if (trackPositions.size() > 1) {
            Iterator<ResTrackPosition> iterator = trackPositions.iterator();
            trackPoints.clear();
            while (iterator.hasNext()) {
                ResTrackPosition location = iterator.next();
                double latitude = location.getLat();
                double longitude = location.getLng();

                if (latitude > 0 && longitude > 0) {
                    LatLng p = new LatLng(latitude, longitude);
                    trackPoints.add(p);
                }
            }
            // If every point was filtered out, drawPolyline adds an empty line and
            // startMovingAnimation returns at its empty check.
            drawPolyline();
            startMovingAnimation();
        } else {
            trackPoints.clear();
        }
    }

    /**
     * 开始移动
     */
    public final void startMovingAnimation() {
        // Nothing to replay before a track with points has loaded.
        if (trackPoints.size() == 0) {
            return;
        }

        List<LatLng> drawList = trackPoints;
        // Marker and overlay are created once and reused by later replays; onDestroy releases the
        // overlay.
        if (movingOverlay == null) {
            movingMarker = aMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_dot)).anchor(0.5F, 0.5F));
            movingOverlay = new MovingPointOverlay(aMap, movingMarker);

            movingOverlay.setMoveListener(new MovingPointOverlay.MoveListener() {
                @Override
                public void move(final double progress) {
                    try {
                        TraceActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The listener posts to the UI thread before touching markers. At
                                // progress 0 the moving marker is hidden and the static dot is
                                // shown again.
                                if (progress == 0) {
                                    movingMarker.setVisible(false);
                                    startMarker.setVisible(true);
                                }
                            }
                        });
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });
        }

        // During the replay only the moving marker is visible; the listener above restores the
        // static dot.
        movingMarker.setVisible(true);
        startMarker.setVisible(false);

        //计算最近点的动画
        LatLng startPoint = drawList.get(0);
        // Finds the index of the point nearest the first point, writes the first point there, and
        // replays from that index to the end. The sublist is a view of trackPoints, not a copy.
        Pair<Integer, LatLng> pair = SpatialRelationUtil.calShortestDistancePoint(drawList, startPoint);
        drawList.set(pair.first, startPoint);
        List<LatLng> subList = drawList.subList(pair.first, drawList.size());

        movingOverlay.setPoints(subList);
        // Each replay lasts a fixed total of 5 regardless of how many points the track has.
        movingOverlay.setTotalDuration(5);
        movingOverlay.startSmoothMove();
        movingMarker.showInfoWindow();
    }

    @Override
    public void onDestroy() {
        // The overlay's listener is cleared before it is destroyed so no marker callback runs
        // against a finished activity.
        mapView.onDestroy();
        if (movingOverlay != null) {
            movingOverlay.setMoveListener(null);
            movingOverlay.destroy();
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

    /**
     * Opens AMap route planning to the target position when that package is installed, and
     * otherwise shows an install prompt. If no activity can handle the launch, the exception is
     * caught and nothing is shown.
     */
    public final void openAmap() {
        if (AppUtils.isAppInstalled(TraceActivity.this, "com.autonavi.minimap")) {
            try {
                String url = String.format("amapuri://route/plan/?dlat=%s&dlon=%s&dname=B&dev=0&t=0", latitude, longitude);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse(url));
                intent.setPackage("com.autonavi.minimap");
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        } else {
            Toast.makeText(TraceActivity.this, "请安装高德地图", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens Baidu Map driving directions from the device's last known position to the target, only
     * when that app is installed.
     */
    public final void openBaiduMap() {
        if (AppUtils.isAppInstalled(TraceActivity.this, "com.baidu.BaiduMap")) {
            try {
                // Origin comes from the static position held by LocationSearch, not from this
                // activity's fields.
                LatLng startLatLng = new LatLng(LocationSearch.latitude, LocationSearch.longitude);
                LatLng endLatLng = new LatLng(latitude, longitude);
                // Both origin and destination are shifted by the same fixed latitude and longitude
                // offsets before being put in the driving-direction URI.
                String uriString = String.format(
                        "baidumap://map/direction?origin=%s,%s&destination=%s,%s&mode=driving&src=com.torteren.guarda",
                        startLatLng.latitude + 0.006, startLatLng.longitude + 0.0065,
                        endLatLng.latitude + 0.006, endLatLng.longitude + 0.0065);
                Intent intent = new Intent();
                intent.setData(Uri.parse(uriString));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(TraceActivity.this, "请安装百度地图", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(TraceActivity.this, "请安装百度地图", Toast.LENGTH_SHORT).show();
        }
    }
}

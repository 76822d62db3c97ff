/*
 * Runs as a started Android service that keeps an AMap location client delivering continuous fixes
 * and passes each one on. Every fix reaches locationListener, which caches fixes with accuracy
 * under 500 and hands them to handleLocation. That method drops zero or unchanged coordinates,
 * broadcasts the point inside the app and, for a logged-in user, posts it to the server as JSON.
 * When the reporter is enabled at start, the listener also reports each fix's success or failure
 * to the LocationReporter. onStartCommand starts both the reporter and the client, and onDestroy
 * stops the client.
 */
package com.torteren.location.server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.torteren.location.model.UserManager;
import com.torteren.location.util.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.DefaultLocationReporter;
import unnamed.DeviceInfoProvider;
import unnamed.DeviceUtil;
import unnamed.LocateInfoProvider;
import unnamed.LocationReporter;

/**
 * The static last-position fields are shared by every instance and last as long as the process, so
 * a service recreated in the same process compares new fixes against the previous instance's last
 * stored point.
 */
public class LocationService extends Service {

    /**
     * 上一次定位上传时间
     */
    public long lastUploadTime;
    /**
     * 上一次定位信息
     */
    public AMapLocation lastLocation;
    /**
     * 上一次上传位置时间
     */
    public static long lastLocationTime;
    /**
     * 上一次上传位置的经度
     */
    public static double lastLongitude;
    /**
     * 上一次上传位置的纬度
     */
    public static double lastLatitude;
    /**
     * 是否可以上传数据
     */
    public static boolean canUpload = true;
    /**
     * ---------------定位相关----------------
     */
    public AMapLocationClient locationClient;
    /**
     * Replaced with a fresh options object on every startLocation call.
     */
    public AMapLocationClientOption locationOption;
    // 是否已开启上报
    public boolean isRequesting = false;

    /**
     * Gets per-fix success and failure callbacks, but only after onStartCommand has set
     * isRequesting.
     */
    public LocationReporter uploader = new DefaultLocationReporter();

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it runs only through startService.
        return null;
    }

    @Override
    public void onDestroy() {
        // Stops delivery of fixes; the client object itself is kept.
        stopLocation();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // The reporter starts only when it reports itself enabled; otherwise isRequesting stays
        // false and the listener skips all reporter callbacks.
        if (uploader.isEnabled(getApplicationContext())) {
            // 标记正在启动
            isRequesting = true;
            uploader.start(getApplicationContext());
        }
        // Runs on every start command; startLocation stops and restarts the existing client
        // instead of creating a second one.
        startLocation();
        // START_STICKY asks the system to recreate the service after it is killed; this method
        // passes the intent only to super, so a null intent on restart is not read here.
        return START_STICKY;
    }

    /**
     * 接收定位消息
     */
    public AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Accuracy is in metres: a 30 m fix is cached and processed, while an 800 m fix is
            // skipped here but still reaches the reporter below. A failed fix with zero
            // coordinates gets past this check and is then dropped by handleLocation.
            if (aMapLocation.getAccuracy() < 500) {
                LocationService.this.lastLocation = aMapLocation;
                handleLocation(aMapLocation);
            }
            // The reporter branch runs for every fix, accurate or not, once isRequesting is true.
            if (!isRequesting) {
                return;
            }
            // Error code 0 means success; failures pass the numeric error code along with failure
            // info.
            if (aMapLocation.getErrorCode() == 0) {
                uploader.onLocateSuccess(LocationService.this.getApplicationContext(), DeviceInfoProvider
                                .getInstance().getDeviceInfo(LocationService.this
                                        .getApplicationContext()),
                        LocateInfoProvider.getInstance()
                                .getSuccessInfo(LocationService.this
                                        .getApplicationContext()));
            } else {
                Log.d("Service:", String.valueOf(aMapLocation.getErrorCode()));
                uploader.onLocateFailure(
                        LocationService.this.getApplicationContext(),
                        aMapLocation.getErrorCode(),
                        DeviceInfoProvider.getInstance().getDeviceInfo(
                                LocationService.this.getApplicationContext()),
                        LocateInfoProvider.getInstance().getFailureInfo(
                                LocationService.this.getApplicationContext()));
            }
        }
    };

    /**
     * Decides whether a fix is broadcast and uploaded. After the early returns, the straight-line
     * distance from the stored point and the seconds since the stored time feed the gate below.
     */
    private void handleLocation(AMapLocation aMapLocation) {
        double longitude = aMapLocation.getLongitude();
        double latitude = aMapLocation.getLatitude();
        Log.d("Service", String.valueOf(longitude) + "-"
                + String.valueOf(latitude) + "-"
                + String.valueOf(aMapLocation.getTime()));
        // A longitude or latitude of exactly 0 counts as no fix, so a point like (0, 31.2) is
        // dropped.
        if (longitude != 0 && latitude != 0) {
            if (longitude == lastLongitude && latitude == lastLatitude) {
                return;
            }
        } else {
            return;
        }
        Log.d("Service", String.valueOf(aMapLocation.getSpeed()));
        // On the first fix the stored point is the static default (0, 0), so the distance is large
        // and the fix passes.
        float distance = AMapUtils.calculateLineDistance(new LatLng(lastLatitude, lastLongitude) ,new LatLng(latitude, longitude));

        // While lastLocationTime is still 0, this is the number of seconds since the epoch, far
        // above 30.
        long seconds = (System.currentTimeMillis() - lastLocationTime) / 1000;
        // Any nonzero movement passes on its own. Exact repeats of the stored point were dropped
        // above, so the 30 s and canUpload checks only matter when the distance rounds to 0.
        if(distance > 0 || seconds > 30 || isCanUpload()) {
            Log.d("Service", "geoFetch");
            processLocation(this, aMapLocation);
            Log.d("Service", "geoUpload");
            // canUpload is cleared before the upload, and this class never sets it back to true,
            // so after the first pass only distance or elapsed time can admit a fix.
            setCanUpload(false);
            uploadLocation(this, aMapLocation);
        }
    }

    /**
     * This static helper and uploadLocation take the service explicitly and forward to its
     * instance methods.
     */
    public static void processLocation(LocationService locationService, AMapLocation aMapLocation) {
        locationService.updateCachedLocation(aMapLocation);
    }

    /**
     * Broadcasts every accepted fix whether or not the user is logged in. The stored point and
     * time advance only for a logged-in user, so while logged out the comparison base stays fixed.
     */
    public final void updateCachedLocation(AMapLocation aMapLocation) {
        broadcastLocation(aMapLocation.getTime(), aMapLocation.getLongitude(), aMapLocation.getLatitude());
        if (UserManager.getInstance().isLogin()) {
            lastLatitude = aMapLocation.getLatitude();
            lastLongitude = aMapLocation.getLongitude();
            // The 30-second check uses the wall-clock time of processing, not the fix time from
            // getTime.
            lastLocationTime = System.currentTimeMillis();
        }
    }

    /**
     * 开启定位
     */
    public void startLocation() {
        // Stopping first means a client that is already running restarts with the fresh options.
        this.stopLocation();

        // The client is created once and reused across restarts.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(getApplicationContext());
        }

        locationOption = new AMapLocationClientOption();
        // Continuous mode keeps fixes coming until stopLocation; address lookup is requested as
        // well.
        locationOption.setOnceLocation(false);
        locationOption.setSensorEnable(true);
        locationOption.setNeedAddress(true);

        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(locationListener);

        locationClient.startLocation();
    }

    /**
     * 停止定位
     */
    public void stopLocation() {
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }

    /**
     * 广播位置变化
     */
    public final void broadcastLocation(long time, double longitude,
                                   double latitude) {
        // Payload format is "lng,lat#time", for example "121.47,31.23#t";
        // FindMainActivity.saveLastLocation splits it on '#' and then on ',' to read it back.
        String lastLocation = longitude + "," + latitude
                + "#" + time;

        Intent intent = new Intent("my_location_change_action");
        // Setting the package limits delivery to this app's own receivers.
        intent.setPackage(getPackageName());
        intent.putExtra("last_location", lastLocation);
        sendBroadcast(intent);
    }

    public static void uploadLocation(LocationService locationService, AMapLocation aMapLocation) {
        locationService.uploadPosition(aMapLocation);
    }

    /**
     * 上传位置
     */
    public final void uploadPosition(AMapLocation aMapLocation){
        // Nothing is uploaded for a logged-out user, although updateCachedLocation has already
        // broadcast the point.
        if (UserManager.getInstance().isLogin() == false) {
            return;
        }
        Context context = getApplicationContext();

        Map trAmap = new HashMap();
        // The fix time goes from milliseconds to whole seconds, so 12,345 ms becomes 12.
        trAmap.put("time", aMapLocation.getTime()/1000);
        trAmap.put("lng", aMapLocation.getLongitude());
        trAmap.put("lat", aMapLocation.getLatitude());
        trAmap.put("speed", aMapLocation.getSpeed());

        // Positions are sent as a list, here holding only the current fix.
        ArrayList list = new ArrayList();
        list.add(trAmap);

        Map requestMap = new HashMap<String, Object>();
        requestMap.put("battery", DeviceUtil.getBatteryLevel(context));
        requestMap.put("network", DeviceUtil.getNetworkType(context));
        requestMap.put("positions", list);
        String postBody = new JSONObject(requestMap).toJSONString();
        Log.i("Service", postBody);

        // Starts as an empty array, so the body is never null even if encoding throws.
        byte[] body = new byte[0];
        try {
            body = postBody.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The post is asynchronous; its callback runs later and only updates lastUploadTime.
        HttpUtil.postBody(context, "https://api.tracker.example/api/v3/track/position2", HttpUtil.buildCommonParams(context), body, new HttpUtil.StringCallback() {
            @Override
            public void onResult(int code, String message, String responseBody) {
                try {
                    Log.d("Service_Request2", responseBody);
                    JSONObject jsonObject = JSON.parseObject(responseBody);
                    // Only a server code of 1 records the upload time; other codes and parse
                    // errors are logged and otherwise ignored.
                    int retCode = jsonObject.getIntValue("code");
                    if (retCode == 1) {
                        setLastUploadTime(LocationService.this, System.currentTimeMillis());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    // 设置上一次上传时间
    public static long setLastUploadTime(LocationService locationService, long time) {
        // Each static setter like this one stores the value on the given instance and returns it.
        locationService.lastUploadTime =time;
        return time;
    }

    public static AMapLocation setLastLocation(
            LocationService locationService, AMapLocation aMapLocation) {
        locationService.lastLocation = aMapLocation;
        return aMapLocation;
    }

    public static boolean isRequesting(LocationService locationService) {
        return locationService.isRequesting;
    }

    public static LocationReporter getUploader(LocationService locationService) {
        return locationService.uploader;
    }

    /**
     * Static, so the flag is shared with any code in the process that calls setCanUpload.
     */
    public static boolean isCanUpload(){
        return canUpload;
    }

    public static boolean setCanUpload(boolean b){
        canUpload = b;
        return canUpload;
    }
}

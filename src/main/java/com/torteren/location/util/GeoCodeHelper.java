/*
 * Builds one batch regeo URL from all the points and fetches it through HttpUtil.getString without
 * common headers. The reply becomes a flag, an info text and a data string for a single callback.
 * Success needs status "1" and a non-null regeocodes list. That list is serialized back to a JSON
 * string so callers parse it themselves.
 */
package com.torteren.location.util;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torteren.location.model.response.ResAMapRegeo;

import java.net.URLEncoder;
import java.util.List;

/**
 * Reverse geocoding through the map service's regeo call: "lng,lat" points in, their addresses
 * (a JSON array of ResRegeocode) out.
 */
public class GeoCodeHelper {

    public interface RegeoCallback {
        /**
         * @param flag 0 on success, non-zero on failure
         * @param info the service's info text or the failure message
         * @param data on success the regeocodes as a JSON array string, else the raw reply
         */
        void onResult(int flag, String info, String data);
    }

    public static void reverseGeocode(Context context, List<String> locations, final RegeoCallback callback) {
        String url;
        try {
            // Points are joined with | and then URL-encoded as a whole, e.g. ["1,2","3,4"] becomes
            // 1%2C2%7C3%2C4.
            url = "https://restapi.map.example/v3/geocode/regeo?location="
                    + URLEncoder.encode(TextUtils.join("|", locations), "UTF-8") + "&batch=true";
        } catch (Exception e) {
            // A failure while building the URL reports synchronously on the caller's thread with
            // null data, unlike later results, which arrive on the main thread through HttpUtil.
            callback.onResult(-1, e.getMessage(), null);
            return;
        }
        HttpUtil.getString(context, url, null, new HttpUtil.StringCallback() {
            @Override
            public void onResult(int status, String message, String body) {
                if (status != 0) {
                    callback.onResult(-1, message, body);
                    return;
                }
                try {
                    ResAMapRegeo regeo = JSON.parseObject(body, ResAMapRegeo.class);
                    if ("1".equals(regeo.getStatus()) && regeo.getRegeocodes() != null) {
                        callback.onResult(0, regeo.getInfo(), JSON.toJSONString(regeo.getRegeocodes()));
                    } else {
                        callback.onResult(-1, regeo.getInfo(), body);
                    }
                } catch (Exception e) {
                    // Any exception while reading the reply, including one caused by a null parse
                    // result, is reported as -1 with the raw body.
                    callback.onResult(-1, e.getMessage(), body);
                }
            }
        });
    }
}

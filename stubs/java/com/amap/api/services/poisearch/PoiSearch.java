/*
 * Stand-in for the AMap search SDK (not served): searches the places file (classpath resource
 * /places.json, [{"name","address","lat","lng"}, ...]) for places inside the bound's radius whose name
 * or address holds the query's keyword, nearest first, one page of the query; the result (code 1000)
 * arrives on the main looper.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

public class PoiSearch {
    private static final int CODE_OK = 1000;
    private static final int CODE_FAILED = 1900;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;
        private int pageSize = 20;
        private int pageNum = 1;

        /** {@code category} and {@code city} are not used: the places file holds one city. */
        public Query(String keyword, String category, String city) {
            this.keyword = keyword == null ? "" : keyword;
        }

        public void setPageSize(int size) {
            pageSize = size;
        }

        /** Pages count from 1. */
        public void setPageNum(int num) {
            pageNum = num;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        /** Results are always sorted by distance, so {@code isDistanceSort} is not kept. */
        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
            this.radius = radiusInMeters;
        }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    /**
     * Unlike the AMap SDK, which searches its online service on a worker thread, this reads the
     * places file on the caller's thread and posts only the listener call. Any failure here, such
     * as a missing file or a place with no name, gives the one code CODE_FAILED and a null result.
     */
    public void searchPOIAsyn() {
        PoiResult result = null;
        int code = CODE_OK;
        try (InputStream in = PoiSearch.class.getResourceAsStream("/places.json")) {
            JSONArray places = JSON.parseArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            LatLng centre = bound == null ? null : new LatLng(bound.center.getLatitude(), bound.center.getLongitude());
            ArrayList<PoiItem> found = new ArrayList<>();
            HashMap<PoiItem, Float> distance = new HashMap<>();
            for (int i = 0; i < places.size(); i++) {
                JSONObject p = places.getJSONObject(i);
                String name = p.getString("name"), address = p.getString("address");
                LatLng at = new LatLng(p.getDoubleValue("lat"), p.getDoubleValue("lng"));
                float d = centre == null ? 0 : AMapUtils.calculateLineDistance(centre, at);
                if ((bound == null || d <= bound.radius) && (name.contains(query.keyword) || address.contains(query.keyword))) {
                    PoiItem item = new PoiItem(new LatLonPoint(at.latitude, at.longitude), name, address);
                    found.add(item);
                    distance.put(item, d);
                }
            }
            found.sort(Comparator.comparing(distance::get));
            int from = (Math.max(1, query.pageNum) - 1) * query.pageSize;
            result = new PoiResult(query, new ArrayList<>(found.subList(Math.min(from, found.size()), Math.min(from + query.pageSize, found.size()))));
        } catch (Exception e) {
            code = CODE_FAILED;
        }
        PoiResult answer = result;
        int rCode = code;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onPoiSearched(answer, rCode);
        });
    }
}

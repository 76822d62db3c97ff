/*
 * Sends requests to one API host and turns the JSON replies into callbacks. Every request goes
 * through HttpUtil with HttpUtil.buildCommonParams added, and a transport status of 0 means a body
 * came back. The body's integer code then picks the path: 1 is success, 1002 ends the session
 * through forceLogout, and in handleResponse 1003 also opens UnlockActivity. fetchUserProfile and
 * fetchSpecCare parse replies themselves and report through ResultCallback, while getRequest,
 * postMultipart and postForm route through handleResponse to an HttpCallback.
 */
package com.torteren.location.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torteren.location.model.UserManager;
import com.torteren.location.model.response.ResData;
import com.torteren.location.model.response.ResUser;
import com.torteren.location.ui.Login.LoginActivity;
import com.torteren.location.ui.UserCenter.UnlockActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AnalyticsParams;
import unnamed.HttpCallback;
import unnamed.SessionManager;

public class ApiClient {
    public static abstract class ResultCallback{
        /**
         *
         * @param status 状态码(0:成功,-1:失败)
         * @param code 返回码
         * @param result 返回内容
         */
        public abstract void onResult(int status, String code, String result);

    }

    /**
     * The reply goes through handleResponse, so code 1 reaches onSuccess with the data field.
     */
    public static void checkVersion(final Context context, final HttpCallback httpCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("appver", AnalyticsParams.getVersionName(context));
        params.put("product", AnalyticsParams.getProductName(context));
        getRequest(context, "https://api.service.example/api/v3/checkver", params, httpCallback);
    }

    public static void fetchUserProfile(final Context context, final ResultCallback callback) {
        HttpUtil.getString(context, "https://api.service.example/api/v3/center/user", HttpUtil.buildCommonParams(context), new HttpUtil.StringCallback() {
            @Override
            public void onResult(int status, String message, String body) {
                try {
                    if(status==0){
                        // Appending an empty string turns a null body into the text null before
                        // parsing, and a parse error falls to the catch below.
                        ResData resData= JSON.parseObject(body+"", ResData.class);
                        int code = resData.getCode();
                        // Code 1002 logs the user out and leaves the callback uncalled.
                        if(code==1002){
                            forceLogout(context);
                        }else if (code==1) {
                            ResUser resUser = JSON.parseObject(resData.getData()+"", ResUser.class);
                            String token = resUser.getToken();
                            UserManager.getInstance().setUserManagerFromResUser(resUser);
                            // An empty token in the reply keeps the stored one.
                            if(!TextUtils.isEmpty(token)){
                                UserManager.getInstance().setToken(resUser.getToken());
                            }
                            // The profile is passed on only when HttpUtil.verifySign accepts the
                            // id, nickname, VIP flag, VIP expiry and signature together; otherwise
                            // the callback gets -1 with the server code and LoginActivity is
                            // started.
                            if (HttpUtil.verifySign(resUser.getCid(),resUser.getNickname(),resUser.getIsvip(),resUser.getVip_expired_at(),resUser.getSign())){
                                callback.onResult(0,"",resData.getData()+"");
                            }else {
                                callback.onResult(-1,code+"","");
                                context.startActivity(new Intent(context, LoginActivity.class));
                            }
                        } else {
                            // A null data field throws here and is reported by the catch block as
                            // -1 with the fixed marker and the raw body.
                            String data= resData.getData().toString();
                            callback.onResult(-1,code+"",data);
                        }
                    }else{
                        callback.onResult(-1,message, body);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    callback.onResult(-1,"catch了",body);
                }
            }
        });

    }

    public static void trackPosition(Context context, Map<String, String> map, HttpCallback httpCallback){
        ApiClient.getRequest(context, "https://api.service.example/api/v3/track/position", map, httpCallback);
    }
    /**
     * Unlike fetchUserProfile, success re-serializes the data field with JSON.toJSONString, with
     * no signature check, and code 1002 again skips the callback.
     */
    public static void fetchSpecCare(final Context context, final ApiClient.ResultCallback callback) {
        HttpUtil.getString(context, "https://api.service.example/api/v3/center/spec_care", HttpUtil.buildCommonParams(context), new HttpUtil.StringCallback() {
            @Override
            public void onResult(int status, String message, String body) {
                if(status==0){
                    try {
                        ResData resData= JSON.parseObject(body, ResData.class);
                        int code = resData.getCode();
                        if(code==1002){
                            Log.e("getUserInfo: ","重新登录");
                            forceLogout(context);
                        }else{
                            if(code==1){
                                callback.onResult(0,code+"", JSON.toJSONString(resData.getData()));
                            }else{
                                String data = resData.getData().toString();
                                callback.onResult(-1,code+"", data);
                            }
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                        callback.onResult(-1,"catch了",body);
                    }
                }else{
                    Log.e("getUserInfo: ","服务器报错");
                    callback.onResult(-1,message, body);
                }
            }
        });

    }

    /**
     * 参数以 query 形式拼到 URL 后发起请求
     */
    public static void getRequest(final Context context,
                                   String url, Map<String, String> paramsMap, final HttpCallback callback) {
        // Builds url?k1=v1&k2=v2 with keys and values appended as given, without encoding, in the
        // map's iteration order; for example {appver=2} on .../checkver gives
        // .../checkver?appver=2.
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(url);
        if (paramsMap != null) {
            urlBuilder.append("?");
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                urlBuilder.append(key).append("=").append(value).append("&");
            }
            // Drops the trailing '&'; for an empty non-null map it drops the '?' instead, leaving
            // the bare URL.
            urlBuilder.deleteCharAt(urlBuilder.length() - 1);
        }
        HttpUtil.getString(context, urlBuilder.toString(), HttpUtil.buildCommonParams(context), new HttpUtil.StringCallback() {
            @Override
            public void onResult(int status, String message, String body) {
                handleResponse(context, status, message, body, callback);
            }
        });
    }

    /**
     * Only code 1 calls onSuccess, with the data field as a string; every other path calls
     * onFailure with a code, message text and the body.
     */
    public static void handleResponse(final Context context, int status, String message, String body, final HttpCallback callback) {
        if(status==0){
            try {
                JSONObject jsonObject = JSON.parseObject(body);
                // fastjson's getIntValue yields 0 when code is absent, so such a reply reaches the
                // final onFailure branch with code 0.
                int code = jsonObject.getIntValue("code");
                // onFailure is called before the logout or unlock screen starts.
                if(code==1002){
                    callback.onFailure(code, jsonObject.getString("data"),body);
                    forceLogout(context);
                } else if (code == 1003) {
                    callback.onFailure(code, jsonObject.getString("data"),body);
                    context.startActivity(new Intent(context, UnlockActivity.class));
                } else if(code==1){
                    callback.onSuccess(code, jsonObject.getString("data"));
                }else{
                    callback.onFailure( code, jsonObject.getString("data"),body);
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.onFailure(-1, e.getLocalizedMessage(), body);
            }
        }else{
            // The HTTP layer's message goes out as the onFailure text with code -1.
            Log.e("getUserInfo: ","服务器报错");
            callback.onFailure( -1, message, body);
        }
    }

    /**
     * 上传头像
     */
    public static void uploadAvatar(Context context, Map<String, String> queryParams, List<HttpUtil.FormPart> parts, HttpCallback callback) {
        postMultipart(context, "https://api.service.example/api/v3/center/avatar", queryParams, parts, callback);
    }

    /**
     * 参数拼到 URL，附带 parts 上传
     */
    public static void postMultipart(final Context context,
                                     String url, Map<String, String> paramsMap,
                                     List<HttpUtil.FormPart> parts, final HttpCallback callback) {
        // Same query-string building as getRequest, including the empty-map case; only the
        // transport differs, sending parts through HttpUtil.uploadMultipart.
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(url);
        if (paramsMap != null) {
            urlBuilder.append("?");
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                urlBuilder.append(key).append("=").append(value).append("&");
            }
            urlBuilder.deleteCharAt(urlBuilder.length() - 1);
        }
        HttpUtil.uploadMultipart(context, urlBuilder.toString(), HttpUtil.buildCommonParams(context), parts, new HttpUtil.StringCallback() {
            @Override
            public void onResult(int status, String message, String body) {
                handleResponse(context, status, message, body, callback);
            }
        });
    }

    /**
     * Unlike getRequest and postMultipart, paramsMap is handed to HttpUtil.postForm as its own
     * argument instead of being appended to the URL.
     */
    public static void postForm(final Context context, String url, Map<String, String> paramsMap, final HttpCallback callback) {
        HttpUtil.postForm(context, url, HttpUtil.buildCommonParams(context), paramsMap, new HttpUtil.StringCallback() {
            @Override
            public void onResult(int status, String message, String body) {
                handleResponse(context, status, message, body, callback);
            }
        });
    }

    /**
     * 清除会话并回到登录页
     */
    public static void forceLogout(Context context) {
        // The session is cleared first; NEW_TASK lets a non-Activity context start the screen, and
        // CLEAR_TASK removes the task's existing activities so only LoginActivity remains.
        SessionManager.getInstance().logout();
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

}

/*
 * Process-wide holder of the logged-in user's profile. cid and token are also written through
 * SessionManager, so getCid and getToken refill them from storage whenever the in-memory field is
 * empty, for example after clear(). The other profile fields live only in memory. isLogin relies
 * on that token fallback. The two setUserManagerFrom methods copy a response in and return this
 * for chaining.
 */
package com.torteren.location.model;

import android.text.TextUtils;
import android.util.Log;

import com.torteren.location.model.response.ResLogin;
import com.torteren.location.model.response.ResUser;

import unnamed.SessionManager;

public class UserManager {
    /**
     * cid : xxxxx
     * nickname : nick
     * phone : 1852xxxxxxx
     * isvip : 1/0
     * vip_expired_at : 1738823734 时间戳
     * token : XXXXXXX
     */


    private String cid;
    private String nickname;
    private String phone;
    private boolean isvip;
    private long vip_expired_at;
    private String token;
    private String headicon;
    private int vip;

    private static UserManager mInstance;

    /**
     * The instance is created lazily on the first call and again after clear(); the error log
     * marks each creation.
     */
    public static UserManager getInstance() {
        if (mInstance == null) {
            Log.e("UserManager重新创建: ", "");
            mInstance = new UserManager();
        }
        return mInstance;

    }

    /**
     * Drops the shared instance so the next getInstance starts with empty fields; cid and token
     * still come back through their getters from SessionManager.
     */
    public void clear() {
        if (mInstance != null) {
            mInstance = null;
        }
    }

    public String getCid() {
        // A null or empty cid falls back to the stored "sp_cid" value, with "" as the default
        // passed in, and the result is cached in the field.
        if (TextUtils.isEmpty(cid))
            cid = SessionManager.getInstance().getString("sp_cid","");
        return cid;
    }

    public String getHeadicon() {
        return headicon;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhone() {
        return phone;
    }

    public String getToken() {
        if (TextUtils.isEmpty(token))
            token = SessionManager.getInstance().getString("sp_token","");
        return token;
    }

    public int getVip() {
        return vip;
    }

    public long getVip_expired_at() {
        return vip_expired_at;
    }

    public boolean isIsvip() {
        return isvip;
    }

    public boolean isLogin() {
        // True when a token is in memory or, through getToken's fallback, in storage.
        return !TextUtils.isEmpty(getToken());
    }

    public void setCid(String cid) {
        this.cid = cid;
        SessionManager.getInstance().putString("sp_cid",cid);
    }

    public void setHeadicon(String headicon) {
        this.headicon = headicon;
    }

    public void setIsvip(boolean isvip) {
        this.isvip = isvip;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setToken(String token) {
        this.token = token;
        // Storage goes through saveToken, while getToken reads the "sp_token" key back.
        SessionManager.getInstance().saveToken(token);
    }

    /**
     * Copies every login field, token included, over the current values; headicon and vip are left
     * unchanged because the login response has no such fields.
     */
    public UserManager setUserManagerFromResLogin(ResLogin resLogin) {
        setCid(resLogin.getCid());
        setNickname(resLogin.getNickname());
        setPhone(resLogin.getPhone());
        setIsvip(resLogin.getIsvip());
        setVip_expired_at(resLogin.getVip_expired_at());
        setToken(resLogin.getToken());
        return this;

    }

    public UserManager setUserManagerFromResUser(ResUser resUser) {
        setCid(resUser.getCid());
        setNickname(resUser.getNickname());
        setPhone(resUser.getPhone());
        setIsvip(resUser.getIsvip());
        setVip_expired_at(resUser.getVip_expired_at());
        setVip(resUser.getVip());
        // An empty token in the user response keeps the current one, so a profile refresh does not
        // make isLogin turn false.
        if (!TextUtils.isEmpty(resUser.getToken())) {
            setToken(resUser.getToken());
        }
        setHeadicon(resUser.getHeadicon());
        return this;

    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public void setVip_expired_at(long vip_expired_at) {
        this.vip_expired_at = vip_expired_at;
    }
}

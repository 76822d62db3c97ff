/*
 * Carries a user profile returned by the server: identifiers, avatar, nickname, phone, signature,
 * session token and VIP data, each exposed through a getter and setter with no further logic. A
 * boolean VIP flag, an integer VIP field and a long expiry value are stored side by side, and the
 * class does not relate them to one another.
 */
package com.torteren.location.model.response;

public class ResUser {
    private String cid;
    private String headicon;
    private boolean isvip;
    private String nickname;
    private String phone;
    private String sign;
    private String token;
    private int vip;
    private long vip_expired_at;

    public String getCid() {
        return cid;
    }

    public String getHeadicon() {
        return headicon;
    }

    /**
     * Named getIsvip rather than isIsvip, so bean-style tools that map properties by getter name
     * see a property called isvip, matching setIsvip.
     */
    public boolean getIsvip() {
        return isvip;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhone() {
        return phone;
    }

    public String getSign() {
        return sign;
    }

    public String getToken() {
        return token;
    }

    public int getVip() {
        return vip;
    }

    public long getVip_expired_at() {
        return vip_expired_at;
    }

    public void setCid(String cid) {
        this.cid = cid;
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

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public void setVip_expired_at(long vip_expired_at) {
        this.vip_expired_at = vip_expired_at;
    }
}

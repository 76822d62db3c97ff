/*
 * Login response with the account id cid, nickname, phone, VIP flag, VIP expiry, session token and
 * a sign string. UserManager.setUserManagerFromResLogin copies all of these except sign, and
 * persists cid and token through SessionManager.
 */
package com.torteren.location.model.response;

public class ResLogin {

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
    /**
     * Seconds since the epoch, going by the ten-digit sample; UserManager stores it as the same
     * long without conversion.
     */
    private long vip_expired_at;
    private String token ;
    /**
     * Not copied by UserManager; it is reachable only through getSign.
     */
    private String sign;

    public String getCid() {
        return cid;
    }

    public boolean getIsvip() {
        return isvip;
    }


    public String getNickname() {
        return nickname;
    }

    public String getPhone() {
        return phone;
    }

    public String getToken() {
        return token;
    }

    public long getVip_expired_at() {
        return vip_expired_at;
    }

    public void setCid(String cid) {
        this.cid = cid;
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
    }

    public void setVip_expired_at(long vip_expired_at) {
        this.vip_expired_at = vip_expired_at;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}

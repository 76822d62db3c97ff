/*
 * Plain bean the JSON parser fills from the lookup reply, with a getter and setter for each field
 * named after the reply's snake_case keys. Missing numbers stay 0 and a missing is_friend stays
 * false.
 */
package com.torteren.location.model.response;

/**
 * Reply of track/lookfor: the person found by phone number, the last position and whether the
 * user already cares for them.
 */
public class ResTraceLookFor {

    private String phone;
    private String frid;
    private String nickname;
    /**
     * A reply without coordinates leaves 0.0 here, which is a real point on the map rather than an
     * absent value.
     */
    private double lat;
    private double lng;
    private String address;
    private boolean is_friend;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFrid() {
        return frid;
    }

    public void setFrid(String frid) {
        this.frid = frid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Named isIs_friend so the boolean bean property keeps the name is_friend.
     */
    public boolean isIs_friend() {
        return is_friend;
    }

    public void setIs_friend(boolean is_friend) {
        this.is_friend = is_friend;
    }
}

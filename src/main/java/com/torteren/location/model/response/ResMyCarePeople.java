/*
 * Person shown on the care map and list. It holds identity (cid, nickname, phone, head icon),
 * device state (battery, network), the last position time, coordinates, special and hide flags,
 * and isUser. Type picks one of three row layouts, ItemCell, UnlockCell or UnLoginCell, and the
 * no-argument constructor picks ItemCell. FriendsListManager caches these objects in a map keyed
 * by cid.
 */
package com.torteren.location.model.response;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ResMyCarePeople implements MultiItemEntity{

    /**
     * Row layout code returned by getItemType; it is set only by the constructors.
     */
    public int Type;
    public static final int ItemCell = 1;
    public static final int UnlockCell = 2;
    public static final int UnLoginCell = 3;
    /**
     * cid : xxxxx
     * nickname : nick
     * phone : 1852xxxxxxx
     * headicon : headicon
     * battery : 87
     * network : ""/Wifi
     * position : yyyy-MM-dd HH:mm:ss
     * special: true/false
     * lat : 23.123
     * lng : 23.123
     * hide : 1 隐藏状态, 0 没隐藏
     */

    private String cid;
    private String nickname;
    private String phone;
    private String headicon;
    /**
     * Battery level as an integer percentage, going by the sample 87.
     */
    private int battery;
    /**
     * Per the note this is either an empty string or "Wifi".
     */
    private String network;
    /**
     * Despite the name this is a time string in yyyy-MM-dd HH:mm:ss form, not a place; the
     * coordinates live in lat and lng.
     */
    private String position;
    private boolean special;
    private double lat;
    private double lng;
    /**
     * An int rather than a boolean, so test it against 1.
     */
    private int hide;// 1 隐藏状态 0 非隐藏状态
    /**
     * Not listed in the field notes; it starts as false and changes only through setIsUser.
     */
    private boolean isUser =false;

    public ResMyCarePeople() {
        Type = ItemCell;
    }

    public ResMyCarePeople(int Type) {
        this.Type = Type;
    }

    public int getBattery() {
        return battery;
    }

    public String getCid() {
        return cid;
    }

    public String getHeadicon() {
        return headicon;
    }

    public int getHide() {
        return hide;
    }

    public boolean getIsUser() {
        return isUser;
    }

    @Override
    public int getItemType() {
        return Type;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getNetwork() {
        return network;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhone() {
        return phone;
    }

    public String getPosition() {
        return position;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setHeadicon(String headicon) {
        this.headicon = headicon;
    }

    public void setHide(int hide) {
        this.hide = hide;
    }

    public void setIsUser(boolean user) {
        isUser = user;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public boolean getSpecial() {
        return special;
    }

    public void setSpecial(boolean special) {
        this.special = special;
    }
}

/*
 * Row model for the user-center menu. It holds an item id, an icon and a name, all stored as ints;
 * the name is not text. It also holds a VIP flag, a VIP badge image and an expiry string. The
 * four-argument constructor sets the id, VIP flag, icon and name. It leaves imgVip at 0 and
 * Vip_expired_at at null.
 */
package com.torteren.location.model;

public class UserCenter {

    public int getIcon() {
        return icon;
    }

    public int getImgVip() {
        return imgVip;
    }

    public boolean getIsvip() {
        return isvip;
    }

    public int getItemId() {
        return itemId;
    }

    public int getName() {
        return name;
    }

    public String getVip_expired_at() {
        return Vip_expired_at;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setImgVip(int imgVip) {
        this.imgVip = imgVip;
    }

    public void setIsvip(boolean isvip) {
        this.isvip = isvip;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setName(int name) {
        this.name = name;
    }

    public void setVip_expired_at(String vip_expired_at) {
        Vip_expired_at = vip_expired_at;
    }

    private int itemId;
    private boolean isvip;
    private int icon;
    private int imgVip;
    private int name;
    private String Vip_expired_at;
    public UserCenter(){
    }

    public UserCenter(int itemId,boolean isvip, int icon,int name){
        this.setItemId(itemId);
        this.setIsvip(isvip);
        this.setIcon(icon);
        this.setName(name);

    }


}

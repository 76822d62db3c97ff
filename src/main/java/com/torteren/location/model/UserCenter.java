package com.torteren.location.model;

/**
 * A plain holder of int values for a row; only getIsvip is a boolean.
 */
public class UserCenter {

    public int getImgJiesou() {
        return imgJiesou;
    }

    public int getImgVip() {
        return imgVip;
    }

    public boolean getIsvip() {
        return isvip;
    }

    public int getItemName() {
        return ItemName;
    }

    public int getJiesuo_name() {
        return Jiesuo_name;
    }

    public String getVip_expired_at() {
        return Vip_expired_at;
    }

    public void setImgJiesou(int imgJiesou) {
        this.imgJiesou = imgJiesou;
    }

    public void setImgVip(int imgVip) {
        this.imgVip = imgVip;
    }

    public void setIsvip(boolean isvip) {
        this.isvip = isvip;
    }

    public void setItemName(int itemName) {
        ItemName = itemName;
    }

    public void setJiesuo_name(int jiesuo_name) {
        Jiesuo_name = jiesuo_name;
    }

    public void setVip_expired_at(String vip_expired_at) {
        Vip_expired_at = vip_expired_at;
    }

    private int ItemName;
    private boolean isvip;
    private int imgJiesou;
    private int imgVip;
    private int Jiesuo_name;
    private String Vip_expired_at;
    public UserCenter(){
    }

    /**
     * This constructor leaves imgVip at 0 and Vip_expired_at null; set them separately if needed.
     */
    public UserCenter(int ItemName,boolean isvip, int imgJiesou,int Jiesuo_name){
        this.setItemName(ItemName);
        this.setIsvip(isvip);
        this.setImgJiesou(imgJiesou);
        this.setJiesuo_name(Jiesuo_name);

    }


}

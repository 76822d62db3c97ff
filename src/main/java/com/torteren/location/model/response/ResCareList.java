/*
 * Entry in the list of people the user cares for, holding cid, nickname, phone, head icon and a
 * hide flag. Type picks the adapter layout: TopCell (1) for a header, or ItemCell (2), the
 * no-argument default, for a person.
 */
package com.torteren.location.model.response;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ResCareList implements MultiItemEntity {

    public int Type;
    public static final int TopCell = 1;
    public static final int ItemCell = 2;
    /**
     * cid : xxxxx
     * nickname : nick
     * phone : 1852xxxxxxx
     * hide : 1 隐藏状态, 0 没隐藏
     * headicon: head icon
     */

    private String cid;
    private String nickname;
    private String phone;
    /**
     * Stored as an int, not a boolean: per the note, 1 means hidden and 0 means visible, so test
     * against 1.
     */
    private int hide;
    private String headicon;

    public ResCareList() {
        Type = ItemCell;
    }

    public ResCareList(int Type) {
        this.Type = Type;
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

    public void setHeadicon(String headicon) {
        this.headicon = headicon;
    }

    @Override
    public int getItemType() {
        return Type;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhone() {
        return phone;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setHide(int hide) {
        this.hide = hide;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}

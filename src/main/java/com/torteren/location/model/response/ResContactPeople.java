/*
 * Contact-list row with nickname, phone and a can_send flag, which the note documents as 1 for
 * true and 0 for false; Type is the adapter layout code, ItemCell by default.
 */
package com.torteren.location.model.response;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ResContactPeople implements MultiItemEntity {

    public int Type;
    public static final int ItemCell = 1;
    /**
     * can_send : true是1  false 是0
     */


    private String nickname;
    private String phone;
    private boolean can_send;

    public ResContactPeople() {
        Type = ItemCell;
    }

    public ResContactPeople(int Type) {
        this.Type = Type;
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

    public boolean isCan_send() {
        return can_send;
    }

    public void setCan_send(boolean can_send) {
        this.can_send = can_send;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }


}

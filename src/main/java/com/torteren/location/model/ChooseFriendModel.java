/*
 * List row for picking a friend, with nickname, head icon, phone, cid and a selection flag; Type
 * is the adapter layout code and defaults to ItemCell.
 */
package com.torteren.location.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ChooseFriendModel implements MultiItemEntity {

    public int Type ;
    public static final int ItemCell = 1;
    public String nickname;
    public String headicon;
    public String phone;
    public String cid;
    public boolean isSelected;

    public ChooseFriendModel() {
        Type = ItemCell;
    }

    public ChooseFriendModel(int Type) {
        this.Type = Type;
    }

    @Override
    public int getItemType() {
        return Type;
    }
}

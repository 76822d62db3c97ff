/*
 * One row of a friend-application list that can also serve as a header. Type TopCell (1) or
 * ItemCell (2) selects the layout, and the no-argument constructor picks ItemCell. Each row
 * carries the phone, a numeric status, the record id recid and whether the record is from today.
 */
package com.torteren.location.model.response;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ResApplyItem implements MultiItemEntity {

    public int Type;
    public static final int TopCell = 1;
    public static final int ItemCell = 2;
    /**
     * status : 1
     * recid : 2003
     * today : true
     */


    private String phone;
    private int status;
    private int recid;
    private boolean today;

    public ResApplyItem() {
        Type = ItemCell;
    }

    public ResApplyItem(int Type) {
        this.Type = Type;
    }

    @Override
    public int getItemType() {
        return Type;
    }

    public String getPhone() {
        return phone;
    }

    public int getRecid() {
        return recid;
    }

    public int getStatus() {
        return status;
    }

    public boolean isToday() {
        return today;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRecid(int recid) {
        this.recid = recid;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setToday(boolean today) {
        this.today = today;
    }
}

/*
 * Invitation message row. It holds the other person's phone, nickname and head icon, the creation
 * time, the status, and the ids frid and recid. Type is the adapter layout code and defaults to
 * ItemCell (1).
 */
package com.torteren.location.model.response;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ResInviteMsg implements MultiItemEntity {

    public int Type;
    public static final int ItemCell = 1;
    /**
     * create_time : 1553422143
     * status : 0:待处理  1对方拒绝 ，2.对方订阅，3自己拒绝，2自己订阅
     * recid : 2
     * headicon: head icon
     */


    private String phone;
    private String nickname;
    /**
     * Seconds since the epoch, going by the ten-digit sample, so multiply by 1000 before building
     * a Date or calling millisecond APIs.
     */
    private long create_time;
    /**
     * Per the note: 0 pending, 1 declined by the other party, 2 subscribed, 3 declined by the
     * user.
     */
    private int status;
    private String frid;
    private int recid;
    private String headicon;

    public ResInviteMsg() {
        Type = ItemCell;
    }

    public ResInviteMsg(int Type) {
        this.Type = Type;
    }

    public long getCreate_time() {
        return create_time;
    }

    public String getFrid() {
        return frid;
    }

    public String getHeadicon() {
        return headicon;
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

    public int getRecid() {
        return recid;
    }

    public int getStatus() {
        return status;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setFrid(String frid) {
        this.frid = frid;
    }

    public void setHeadicon(String headicon) {
        this.headicon = headicon;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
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
}

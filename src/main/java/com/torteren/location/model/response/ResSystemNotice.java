/*
 * Holds one system notice record (sender id, avatar, nickname, phone, message text, message id and
 * type, and creation time) behind plain getters and setters, and doubles as a row for a multi-type
 * list adapter through MultiItemEntity. The adapter picks a row layout from getItemType, which
 * returns the public Type field. The no-argument constructor sets that field to ItemCell, while
 * the other constructor lets a caller choose another row type.
 */
package com.torteren.location.model.response;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ResSystemNotice implements MultiItemEntity {
    /**
     * Default row type given by the no-argument constructor; the adapter matches layouts against
     * this value.
     */
    public static final int ItemCell = 1;

    private long create_time;
    private String fri_id;
    private String headicon;
    private String message;
    private int msg_id;
    private int msg_type;
    private String nickname;
    private String phone;
    /**
     * Public and mutable, so the row type can change after construction; getItemType reads it on
     * every call.
     */
    public int Type;

    public ResSystemNotice() {
        Type = ItemCell;
    }
    public ResSystemNotice(int type) {
        Type = type;
    }
    public long getCreate_time() {
        return create_time;
    }

    public String getFri_id() {
        return fri_id;
    }

    public String getHeadicon() {
        return headicon;
    }

    @Override
    public int getItemType() {
        return  Type;
    }

    public String getMessage() {
        return message;
    }

    public int getMsg_id() {
        return msg_id;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhone() {
        return phone;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setFri_id(String fri_id) {
        this.fri_id = fri_id;
    }

    public void setHeadicon(String headicon) {
        this.headicon = headicon;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMsg_id(int msg_id) {
        this.msg_id = msg_id;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}

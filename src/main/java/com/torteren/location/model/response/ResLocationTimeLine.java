/*
 * One stop in a location timeline, holding a start time, a stay duration and an address, shown as
 * the single ItemCell row type. Both times are raw longs, so turning them into the date text shown
 * in the note is the caller's job.
 */
package com.torteren.location.model.response;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ResLocationTimeLine implements MultiItemEntity {

    public int Type;
    public static final int ItemCell = 1;
    /**
     * startTime : yyyy-MM-dd HH:mm:ss 18:36:05-18:37:05
     * stayTime : 10203
     * address : String
     */

    private long startTime;
    private long stayTime;
    private String address;
    public ResLocationTimeLine() {
        Type = ItemCell;
    }

    public ResLocationTimeLine(int Type) {
        this.Type = Type;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public int getItemType() {
        return Type;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getStayTime() {
        return stayTime;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStayTime(long stayTime) {
        this.stayTime = stayTime;
    }
}

/*
 * Shared holder of unread markers for geo messages, system messages and friend applications, each
 * documented as 0 or 1. setRedPointFromResRedPoint swaps a received object in as the singleton, so
 * later getInstance calls return that object. References taken before the swap keep the old
 * values.
 */
package com.torteren.location.model.response;

import android.util.Log;

public class ResRedPoint {

    /**
     * geo_msg : 0/1
     * sys_msg : 0/1
     * fapply : 0/1
     */
    private static ResRedPoint mInstance;

    private int geo_msg;
    private int sys_msg;
    private int fapply;

    public static ResRedPoint getInstance() {
        if (mInstance == null) {
            Log.e("ResRedPoint重新创建: ", "");
            mInstance = new ResRedPoint();
        }
        return mInstance;

    }

    /**
     * Only resets the static reference; the next getInstance builds a new object with all three
     * markers at 0.
     */
    public void clear() {
        if (mInstance != null) {
            mInstance = null;
        }
    }

    public int getFapply() {

        return fapply;
    }

    public int getGeo_msg() {
        return geo_msg;
    }

    public int getSys_msg() {
        return sys_msg;
    }

    public void setFapply(int fapply) {
        this.fapply = fapply;
    }

    public void setGeo_msg(int geo_msg) {
        this.geo_msg = geo_msg;
    }

    /**
     * Acts as a static replace even though it is an instance method: the receiver's own fields
     * stay as they were.
     */
    public void setRedPointFromResRedPoint(ResRedPoint resRedPoint) {
        mInstance = resRedPoint;
    }

    public void setSys_msg(int sys_msg) {
        this.sys_msg = sys_msg;
    }

}

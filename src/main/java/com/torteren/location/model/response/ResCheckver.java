/*
 * Version-check response. It carries the latest version, the download URL with its MD5, and the
 * share link and text. It also has an SMS template and five int switches. Per the field notes, the
 * switches are 0/1 flags for forced update, reading contacts, reporting SMS, jumping to the
 * activity page and whether a new version exists. Callers therefore compare them with 1 rather
 * than treating them as booleans.
 */
package com.torteren.location.model.response;

public class ResCheckver {

    /**
     * version : 1.0
     * share_msg : 同享一段时间的天伦之乐
     * sms_msg : 有人想邀请您给 %s定位
     * force : 0 是否强制更新, 1 强制更新
     * collect : 0 是否允许读取通讯录 1 允许读取通讯录
     * report : 0 是否允许读取短信,上报 1 允许读取短信
     * isshow : 0. 是否允许跳转至activity.html?id=x
     * hasnew : 检测更新  1需要更新 0不需要
     */

    private String version;
    private String down_url;
    private String down_md5;
    private String share_url;
    private String share_msg;
    /**
     * Per the sample this text holds a %s placeholder, so it has to go through String.format with
     * a value before it is sent.
     */
    private String sms_msg;
    /**
     * 1 means the update is mandatory, 0 means it is optional.
     */
    private int force;
    private int collect;
    private int report;
    private int isshow;
    /**
     * 1 when an update is needed, 0 when not.
     */
    private int hasnew;

    public int getCollect() {
        return collect;
    }

    public String getDown_md5() {
        return down_md5;
    }

    public String getDown_url() {
        return down_url;
    }

    public int getForce() {
        return force;
    }

    public int getHasnew() {
        return hasnew;
    }

    public int getIsshow() {
        return isshow;
    }

    public int getReport() {
        return report;
    }

    public String getShare_msg() {
        return share_msg;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getSms_msg() {
        return sms_msg;
    }

    public String getVersion() {
        return version;
    }

    public void setCollect(int collect) {
        this.collect = collect;
    }

    public void setDown_md5(String down_md5) {
        this.down_md5 = down_md5;
    }

    public void setDown_url(String down_url) {
        this.down_url = down_url;
    }

    public void setForce(int force) {
        this.force = force;
    }

    public void setHasnew(int hasnew) {
        this.hasnew = hasnew;
    }

    public void setIsshow(int isshow) {
        this.isshow = isshow;
    }

    public void setReport(int report) {
        this.report = report;
    }

    public void setShare_msg(String share_msg) {
        this.share_msg = share_msg;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public void setSms_msg(String sms_msg) {
        this.sms_msg = sms_msg;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}

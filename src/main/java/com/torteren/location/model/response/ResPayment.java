/*
 * One purchasable plan option. It holds selling labels, discount text, a recommended flag,
 * original and current prices, the billing period, a per-day cost and a product id. Prices,
 * discount and daily cost are all strings, such as "100", "5折" or "0.82" in the sample. Any
 * arithmetic or comparison on them needs parsing first.
 */
package com.torteren.location.model.response;

import java.util.List;

public class ResPayment {

    /**
     * label :  ["2000人在关注","不到1万份月销量"]
     * discount : 5折
     * recommend : true 是推荐项目
     * ori_price : 250
     * price : 100
     * payment : 年付
     * daypay : 0.82
     * pro_id: 支付id，没有特殊定义，自定义本地定义和服务器比对
     */
    private List<String> labels;
    private String discount;
    /**
     * True marks the recommended option among those offered.
     */
    private boolean recommend;
    private String ori_price;
    private String price;
    private String payment;
    /**
     * Per-day cost as received, e.g. "0.82" for the yearly "100" in the sample; it is not computed
     * from price here.
     */
    private String daypay;
    /**
     * Product id defined locally and compared with the server's value; the note gives it no fixed
     * format.
     */
    private String pro_id;

    public String getDaypay() {
        return daypay;
    }

    public String getDiscount() {
        return discount;
    }

    public List<String> getLabels() {
        return labels;
    }

    public String getOri_price() {
        return ori_price;
    }

    public String getPayment() {
        return payment;
    }

    public String getPrice() {
        return price;
    }

    public String getPro_id() {
        return pro_id;
    }

    public boolean getRecommend() {
        return recommend;
    }

    public void setDaypay(String daypay) {
        this.daypay = daypay;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    public void setOri_price(String ori_price) {
        this.ori_price = ori_price;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPro_id(String pro_id) {
        this.pro_id = pro_id;
    }

    public void setRecommend(boolean recommend) {
        this.recommend = recommend;
    }
}

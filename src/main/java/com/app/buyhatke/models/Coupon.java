/*
 * One coupon offer, parsed by Gson, with its code, display text, link and success rate.
 */
package com.app.buyhatke.models;

import com.google.gson.annotations.Expose;

public class Coupon {

    @Expose
    private String coupon;
    /**
     * The success rate is a string kept exactly as sent; any numeric use needs parsing.
     */
    @Expose
    private String successRate;
    @Expose
    private String text;
    @Expose
    private String url;

    public String getCoupon() {
        return coupon;
    }

    public String getSuccessRate() {
        return successRate;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public void setSuccessRate(String successRate) {
        this.successRate = successRate;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

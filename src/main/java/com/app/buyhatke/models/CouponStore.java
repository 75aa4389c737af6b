/*
 * Gson model pairing a store's link and position with a coupon count.
 */
package com.app.buyhatke.models;

import com.google.gson.annotations.Expose;

public class CouponStore {

    /**
     * count is a String, so "10" sorts before "9" unless it is parsed first.
     */
    @Expose
    private String count;
    @Expose
    private String link;
    @Expose
    private String position;

    public String getCount() {
        return count;
    }

    public String getLink() {
        return link;
    }

    public String getPosition() {
        return position;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setPosition(String position) {
        this.position = position;
    }

}

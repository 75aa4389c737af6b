package com.app.buyhatke.models;

import com.google.gson.annotations.Expose;

/**
 * A coupon category; link names the list of its stores.
 */
public class CouponCategory {

    @Expose
    private String cat_id;
    @Expose
    private String cat_name;
    @Expose
    private String link;

    public String getCat_id() {
        return cat_id;
    }

    public String getCat_name() {
        return cat_name;
    }

    public String getLink() {
        return link;
    }
}

/*
 * Gson-filled flags that say which features the server offers for a product.
 */
package com.app.buyhatke.models;

import com.google.gson.annotations.Expose;

public class Availability {

    /**
     * All four are nullable Integers. A key absent from the JSON leaves null, and unboxing it, for
     * example in getAlertAvail() == 1, throws NullPointerException.
     */
    @Expose
    private Integer alertAvail;
    @Expose
    private Integer compAvail;
    @Expose
    private Integer couponAvail;
    @Expose
    private Integer graphAvail;

    public Integer getAlertAvail() {
        return alertAvail;
    }

    public Integer getCompAvail() {
        return compAvail;
    }

    public Integer getCouponAvail() {
        return couponAvail;
    }

    public Integer getGraphAvail() {
        return graphAvail;
    }

    public void setAlertAvail(Integer alertAvail) {
        this.alertAvail = alertAvail;
    }

    public void setCompAvail(Integer compAvail) {
        this.compAvail = compAvail;
    }

    public void setCouponAvail(Integer couponAvail) {
        this.couponAvail = couponAvail;
    }

    public void setGraphAvail(Integer graphAvail) {
        this.graphAvail = graphAvail;
    }
}

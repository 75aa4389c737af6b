package com.app.buyhatke.models;

import com.google.gson.annotations.Expose;

public class Store {

    /**
     * position is an Integer here, while CompareDatum and CouponStore keep position as a String. A
     * missing key gives null.
     */
    @Expose
    private Integer position;
    @Expose
    private String siteImage;
    @Expose
    private String siteName;
    @Expose
    private String url;

    public Integer getPosition() {
        return position;
    }

    public String getSiteImage() {
        return siteImage;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getUrl() {
        return url;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public void setSiteImage(String siteImage) {
        this.siteImage = siteImage;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}

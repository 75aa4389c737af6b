package com.app.buyhatke.models;

import com.google.gson.annotations.Expose;

/**
 * One search hit. rangeMin, rangeMax, min and max are the price bounds of the whole answer; every
 * hit carries them and the first one's are read.
 */
public class SearchResult {

    @Expose
    private String prod;
    @Expose
    private String image;
    @Expose
    private String link;
    @Expose
    private int position;
    @Expose
    private long price;
    @Expose
    private String siteName;
    @Expose
    private String siteImage;
    @Expose
    private Long rangeMin;
    @Expose
    private Long rangeMax;
    @Expose
    private Long min;
    @Expose
    private Long max;

    public String getProd() {
        return prod;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public int getPosition() {
        return position;
    }

    public long getPrice() {
        return price;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getSiteImage() {
        return siteImage;
    }

    public Long getRangeMin() {
        return rangeMin;
    }

    public Long getRangeMax() {
        return rangeMax;
    }

    public Long getMin() {
        return min;
    }

    public Long getMax() {
        return max;
    }
}

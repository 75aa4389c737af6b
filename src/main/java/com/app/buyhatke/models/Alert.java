/*
 * Plain model for one price alert, filled from JSON by Gson and read through its getters.
 */
package com.app.buyhatke.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Alert {

    @SerializedName("alert_id")
    @Expose
    private Long alertId;
    /**
     * Both prices are kept as the raw strings from JSON, so comparing curPrice with priceAdded to
     * detect a drop means parsing them first; unparseable text would throw NumberFormatException.
     */
    @SerializedName("cur_price")
    @Expose
    private String curPrice;
    @Expose
    private String image;
    @Expose
    private String link;
    @Expose
    private String position;
    @SerializedName("price_added")
    @Expose
    private String priceAdded;
    @Expose
    private String prod;

    public Long getAlertId() {
        return alertId;
    }

    public String getCurPrice() {
        return curPrice;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getPosition() {
        return position;
    }

    public String getPriceAdded() {
        return priceAdded;
    }

    public String getProd() {
        return prod;
    }

    public void setAlertId(Long alertId) {
        this.alertId = alertId;
    }

    public void setCurPrice(String curPrice) {
        this.curPrice = curPrice;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setPriceAdded(String priceAdded) {
        this.priceAdded = priceAdded;
    }

    public void setProd(String prod) {
        this.prod = prod;
    }
}

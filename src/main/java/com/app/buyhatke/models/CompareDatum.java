/*
 * One seller's offer in a price comparison, as parsed by Gson. Fields without @SerializedName must
 * match their JSON key exactly, case included, so "siteName" or "COD" has to appear in the JSON
 * spelled just so. Prices and delivery details stay strings exactly as received.
 */
package com.app.buyhatke.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CompareDatum {

    /**
     * Typed Object, so Gson keeps whatever JSON type arrives: a string stays a String, the number
     * 1 becomes the Double 1.0, and an object becomes a map. Callers must check the runtime type
     * before casting. EMI behaves the same way.
     */
    @Expose
    private Object COD;
    @Expose
    private Integer contDetails;
    @Expose
    private String coupon;
    /**
     * "del_cost" and "del_time" are renamed to camelCase here; the other keys map by their exact
     * field names.
     */
    @SerializedName("del_cost")
    @Expose
    private String delCost;
    @SerializedName("del_time")
    @Expose
    private String delTime;
    @Expose()
    private Object EMI;
    @Expose
    private String image;
    /**
     * inStock and isNew are nullable Integers; an absent key gives null, which throws when unboxed
     * in a numeric comparison.
     */
    @Expose
    private Integer inStock;
    @Expose
    private Integer isNew;
    @Expose
    private String link;
    @Expose
    private String position;
    /**
     * The price is text, so sorting offers by it as a string would put "999" after "1299"; it has
     * to be parsed to a number first.
     */
    @Expose
    private String price;
    @Expose
    private String prod;
    @SerializedName("seller_review")
    @Expose
    private String sellerReview;
    @Expose
    private String siteImage;
    @Expose
    private String siteName;

    public Object getCOD() {
        return COD;
    }

    public Integer getContDetails() {
        return contDetails;
    }

    public String getCoupon() {
        return coupon;
    }

    public String getDelCost() {
        return delCost;
    }

    public String getDelTime() {
        return delTime;
    }

    public Object getEMI() {
        return EMI;
    }

    public String getImage() {
        return image;
    }

    public Integer getInStock() {
        return inStock;
    }

    public Integer getIsNew() {
        return isNew;
    }

    public String getLink() {
        return link;
    }

    public String getPosition() {
        return position;
    }

    public String getPrice() {
        return price;
    }

    public String getProd() {
        return prod;
    }

    public String getSellerReview() {
        return sellerReview;
    }

    public String getSiteImage() {
        return siteImage;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setCOD(Object COD) {
        this.COD = COD;
    }

    public void setContDetails(Integer contDetails) {
        this.contDetails = contDetails;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public void setDelCost(String delCost) {
        this.delCost = delCost;
    }

    public void setDelTime(String delTime) {
        this.delTime = delTime;
    }

    public void setEMI(Object EMI) {
        this.EMI = EMI;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setInStock(Integer inStock) {
        this.inStock = inStock;
    }

    public void setIsNew(Integer isNew) {
        this.isNew = isNew;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProd(String prod) {
        this.prod = prod;
    }

    public void setSellerReview(String sellerReview) {
        this.sellerReview = sellerReview;
    }

    public void setSiteImage(String siteImage) {
        this.siteImage = siteImage;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }


}

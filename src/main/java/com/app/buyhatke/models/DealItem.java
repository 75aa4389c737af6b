/*
 * One deal entry parsed by Gson: product, prices, category and two links. It is the element type
 * of every list held by Deals.
 */
package com.app.buyhatke.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DealItem {

    @SerializedName("cat_link")
    @Expose
    private String catLink;
    @SerializedName("cat_name")
    @Expose
    private String catName;
    @Expose
    private String image;
    @Expose
    private String link;
    @Expose
    private String link2;
    @Expose
    private String MRP;
    /**
     * perDrop is a Double here, while RelatedDatum keeps it as a String. A JSON string value that
     * cannot be read as a number makes Gson fail for the whole response.
     */
    @Expose
    private Double perDrop;
    /**
     * The selling price stays a string, unlike perDrop; it must be parsed before being compared
     * with MRP.
     */
    @Expose
    private String price;
    @Expose
    private String prod;

    public String getCatLink() {
        return catLink;
    }

    public String getCatName() {
        return catName;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getLink2() {
        return link2;
    }

    public String getMRP() {
        return MRP;
    }

    public Double getPerDrop() {
        return perDrop;
    }

    public String getPrice() {
        return price;
    }

    public String getProd() {
        return prod;
    }

    public void setCatLink(String catLink) {
        this.catLink = catLink;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setLink2(String link2) {
        this.link2 = link2;
    }

    public void setMRP(String MRP) {
        this.MRP = MRP;
    }

    public void setPerDrop(Double perDrop) {
        this.perDrop = perDrop;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProd(String prod) {
        this.prod = prod;
    }
}

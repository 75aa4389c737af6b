/*
 * A related-deal entry from the dealsData list in MetaDatum, parsed by Gson.
 */
package com.app.buyhatke.models;

import com.google.gson.annotations.Expose;

public class RelatedDatum {

    @Expose
    private String image;
    @Expose
    private String link;
    /**
     * The JSON key is lowercase "mrp"; DealItem expects "MRP".
     */
    @Expose
    private String mrp;
    /**
     * Unlike DealItem, perDrop is a String, so values such as "12.5" or "" are kept as text, and
     * arithmetic needs Double.parseDouble, which throws on "".
     */
    @Expose
    private String perDrop;
    @Expose
    private String price;
    @Expose
    private String prod;

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getMrp() {
        return mrp;
    }

    public String getPerDrop() {
        return perDrop;
    }

    public String getPrice() {
        return price;
    }

    public String getProd() {
        return prod;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setMrp(String mrp) {
        this.mrp = mrp;
    }

    public void setPerDrop(String perDrop) {
        this.perDrop = perDrop;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProd(String prod) {
        this.prod = prod;
    }
}

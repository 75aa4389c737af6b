/*
 * A value object for one price-drop notification. It holds the product name, site icon URL, time
 * and three price strings, and offers getters and setters for each. It stores values only and
 * computes nothing.
 */
package com.app.buyhatke.models;

//Messages That Will be Displayed as Price Drop Notification
public class NotificationPriceDrop {

    private int id;
    private String time;
    private String webIconUrl;
    private String productName;
    private String currentPrice;
    private String setPrice;
    /**
     * priceDrop is stored as given and is never derived from currentPrice and setPrice, so
     * changing either price through its setter leaves priceDrop unchanged.
     */
    private String priceDrop;

    /**
     * Seven positional arguments, six of them Strings, so passing time and webIconUrl, or setPrice
     * and priceDrop, in the wrong order still compiles and shows the wrong text.
     */
    public NotificationPriceDrop(int id, String time, String webIconUrl, String productName, String currentPrice, String setPrice, String priceDrop) {
        this.id = id;
        this.time = time;
        this.webIconUrl = webIconUrl;
        this.productName = productName;
        this.currentPrice = currentPrice;
        this.setPrice = setPrice;
        this.priceDrop = priceDrop;
    }

    public String getCurrentPrice() {
        return currentPrice;
    }

    public int getId() {
        return id;
    }

    public String getPriceDrop() {
        return priceDrop;
    }

    public String getProductName() {
        return productName;
    }

    public String getSetPrice() {
        return setPrice;
    }

    public String getTime() {
        return time;
    }

    public String getWebIconUrl() {
        return webIconUrl;
    }

    public void setCurrentPrice(String currentPrice) {
        this.currentPrice = currentPrice;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPriceDrop(String priceDrop) {
        this.priceDrop = priceDrop;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setSetPrice(String setPrice) {
        this.setPrice = setPrice;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setWebIconUrl(String webIconUrl) {
        this.webIconUrl = webIconUrl;
    }
}

package com.app.buyhatke.models;

import com.google.gson.annotations.Expose;

/**
 * One point of a product's price history; GraphTab hands a list of them to graph.html as JSON.
 * date is "yyyy-MM-dd hh:mm:ss".
 */
public class GraphDatum {

    @Expose
    private String date;
    @Expose
    private Double price;

    public String getDate() {
        return date;
    }
}

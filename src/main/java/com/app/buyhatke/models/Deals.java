/*
 * Groups the deal lists of one response under fixed keys: top, hot and six numbered category
 * lists, each made of DealItem. Gson builds the object with its default constructor, so the
 * empty-list initializers run first and any key missing from the JSON stays an empty list rather
 * than null. Getters return the stored list itself, so changes a caller makes through them change
 * this object.
 */
package com.app.buyhatke.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Deals {


    /**
     * The initial empty list gives callers a safe loop over zero items. An explicit JSON null or a
     * null passed to a setter replaces it with null.
     */
    @Expose
    private List<DealItem> topDeals = new ArrayList<>();
    @Expose
    private List<DealItem> hotDeals = new ArrayList<>();
    @Expose
    private List<DealItem> catDeals1 = new ArrayList<>();
    @Expose
    private List<DealItem> catDeals2 = new ArrayList<>();
    @Expose
    private List<DealItem> catDeals3 = new ArrayList<>();
    @Expose
    private List<DealItem> catDeals4 = new ArrayList<>();
    @Expose
    private List<DealItem> catDeals5 = new ArrayList<>();
    @Expose
    private List<DealItem> catDeals6 = new ArrayList<>();


    /**
     * The six category lists are separate fields matched by their key names "catDeals1" to
     * "catDeals6". A seventh category needs a new field, getter and setter.
     */
    public List<DealItem> getCatDeals1() {
        return catDeals1;
    }

    public List<DealItem> getCatDeals2() {
        return catDeals2;
    }

    public List<DealItem> getCatDeals3() {
        return catDeals3;
    }

    public List<DealItem> getCatDeals4() {
        return catDeals4;
    }

    public List<DealItem> getCatDeals5() {
        return catDeals5;
    }

    public List<DealItem> getCatDeals6() {
        return catDeals6;
    }

    public List<DealItem> getHotDeals() {
        return hotDeals;
    }

    public List<DealItem> getTopDeals() {
        return topDeals;
    }

    public void setCatDeals1(List<DealItem> catDeals1) {
        this.catDeals1 = catDeals1;
    }

    public void setCatDeals2(List<DealItem> catDeals2) {
        this.catDeals2 = catDeals2;
    }

    public void setCatDeals3(List<DealItem> catDeals3) {
        this.catDeals3 = catDeals3;
    }

    public void setCatDeals4(List<DealItem> catDeals4) {
        this.catDeals4 = catDeals4;
    }

    public void setCatDeals5(List<DealItem> catDeals5) {
        this.catDeals5 = catDeals5;
    }

    public void setCatDeals6(List<DealItem> catDeals6) {
        this.catDeals6 = catDeals6;
    }

    public void setHotDeals(List<DealItem> hotDeals) {
        this.hotDeals = hotDeals;
    }

    public void setTopDeals(List<DealItem> topDeals) {
        this.topDeals = topDeals;
    }

}

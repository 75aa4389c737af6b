/*
 * The top-level container for a product lookup. Gson fills each list from its JSON key:
 * availability flags, comparison offers, graph points, prediction strings, related deals and
 * coupons. The field initializers mean absent keys leave empty lists, and the getters hand back
 * those same list objects.
 */
package com.app.buyhatke.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class MetaDatum {

    /**
     * Availability arrives as a list; a caller reading the flags usually takes the first element,
     * which fails on an empty list.
     */
    @Expose
    private List<Availability> availability = new ArrayList<Availability>();
    /**
     * The JSON key is "results", even though the items are CompareDatum offers.
     */
    @Expose
    private List<CompareDatum> results = new ArrayList<CompareDatum>();
    @Expose
    private List<GraphDatum> graphData = new ArrayList<GraphDatum>();
    /**
     * Prediction data is kept as raw strings, one per list entry.
     */
    @Expose
    private List<String> predData = new ArrayList<String>();
    /**
     * The key "dealsData" holds RelatedDatum items, not DealItem.
     */
    @Expose
    private List<RelatedDatum> dealsData = new ArrayList<>();
    @Expose
    private List<Coupon> coupData = new ArrayList<>();

    public List<Availability> getAvailability() {
        return availability;
    }

    public List<Coupon> getCoupData() {
        return coupData;
    }

    public List<RelatedDatum> getDealsData() {
        return dealsData;
    }

    public List<GraphDatum> getGraphData() {
        return graphData;
    }

    public List<String> getPredData() {
        return predData;
    }

    public List<CompareDatum> getResults() {
        return results;
    }

    public void setAvailability(List<Availability> availability) {
        this.availability = availability;
    }

    public void setCoupData(List<Coupon> coupData) {
        this.coupData = coupData;
    }

    public void setDealsData(List<RelatedDatum> dealsData) {
        this.dealsData = dealsData;
    }

    public void setGraphData(List<GraphDatum> graphData) {
        this.graphData = graphData;
    }

    public void setPredData(List<String> predData) {
        this.predData = predData;
    }

    public void setResults(List<CompareDatum> results) {
        this.results = results;
    }


}

/*
 * Holds the committed filter state that the drawer reads and writes back: the outer price bounds
 * the slider spans, the chosen range inside them, the site list, and a map and count of selected
 * sites keyed by Site.sitePosition. The class is plain getters and setters; none of them check
 * that rangeMin ≤ rangeMax or that the range sits within the outer bounds.
 */
package com.app.buyhatke.search;

import android.util.SparseArray;

import com.app.buyhatke.models.Site;

import java.util.ArrayList;

public class FilterParameters {
    /**
     * Outer bounds for the price slider. The drawer only reads them.
     */
    private long ultimateMin, ultimateMax;
    private long rangeMax, rangeMin;
    /**
     * Committed selections keyed by Site.sitePosition. The drawer writes into this map on OK, so
     * it must be set beforehand.
     */
    private SparseArray<Boolean> selectedSites;
    private int selectedSitesCount;
    private ArrayList<Site> sites;

    public long getRangeMax() {
        return rangeMax;
    }

    public long getRangeMin() {
        return rangeMin;
    }

    public SparseArray<Boolean> getSelectedSites() {
        return selectedSites;
    }

    public int getSelectedSitesCount() {
        return selectedSitesCount;
    }

    public ArrayList<Site> getSites() {
        return sites;
    }

    public long getUltimateMin() {
        return ultimateMin;
    }

    public long getUltimateMax() {
        return ultimateMax;
    }

    public void setRangeMax(long rangeMax) {
        this.rangeMax = rangeMax;
    }

    public void setRangeMin(long rangeMin) {
        this.rangeMin = rangeMin;
    }

    public void setSelectedSites(SparseArray<Boolean> selectedSites) {
        this.selectedSites = selectedSites;
    }

    public void setSelectedSitesCount(int selectedSitesCount) {
        this.selectedSitesCount = selectedSitesCount;
    }

    public void setSites(ArrayList<Site> sites) {
        this.sites = sites;
    }

    public void setUltimateMin(long ultimateMin) {
        this.ultimateMin = ultimateMin;
    }

    public void setUltimateMax(long ultimateMax) {
        this.ultimateMax = ultimateMax;
    }
}

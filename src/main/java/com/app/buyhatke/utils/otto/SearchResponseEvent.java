/*
 * Event bundling a SparseArray of Site objects keyed by int with two pairs of long price bounds, a
 * range pair and an ultimate pair. The references are final, but the SparseArray itself can still
 * be changed by anyone holding it.
 */
package com.app.buyhatke.utils.otto;

import android.util.SparseArray;

import com.app.buyhatke.models.Site;

public class SearchResponseEvent {
    public final SparseArray<Site> sites;
    public final long rangeMinPrice;
    public final long rangeMaxPrice;
    public final long ultimateMinPrice;
    public final long ultimateMaxPrice;

    public SearchResponseEvent(SparseArray<Site> sites, long rangeMinPrice,
            long rangeMaxPrice, long ultimateMinPrice, long ultimateMaxPrice) {
        this.sites = sites;
        this.rangeMinPrice = rangeMinPrice;
        this.rangeMaxPrice = rangeMaxPrice;
        this.ultimateMinPrice = ultimateMinPrice;
        this.ultimateMaxPrice = ultimateMaxPrice;
    }
}

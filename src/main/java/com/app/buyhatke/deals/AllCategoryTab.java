/*
 * Shows the first deals tab as a vertical list whose rows come from DealCategoryAdapter. The
 * adapter is built from whatever Deals the parent DealsFragment's controller holds when the view
 * is created. If nothing has loaded yet, the adapter gets null and shows placeholders.
 * DealsController later passes the parsed Deals to refreshAllCategoryTab, which swaps in a new
 * adapter. Taps on any deal inside a row come back through onItemClick, which opens the link in
 * WebViewActivity.
 */
package com.app.buyhatke.deals;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.buyhatke.R;
import com.app.buyhatke.models.Deals;
import com.app.buyhatke.utils.Constants;
import com.app.buyhatke.utils.DividerItemDecoration;
import com.app.buyhatke.webview.WebViewActivity;

public class AllCategoryTab extends Fragment implements DealsAdapter.ViewHolder.OnItemClickListener {

    private Constants.DealsTabType type;
    /**
     * Set by newInstance, then reset in onCreateView from getParentFragment.
     */
    DealsFragment parentFragment;
    public DealCategoryAdapter adapter;

    private RecyclerView recyclerView;

    private void init(DealsFragment fragment) {
        parentFragment = fragment;
    }

    public static AllCategoryTab newInstance(DealsFragment fragment) {
        AllCategoryTab f = new AllCategoryTab();
        f.init(fragment);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is cast to RecyclerView, so fragment_tab_all_category must have a
        // RecyclerView as its root.
        recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_tab_all_category, container, false);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL_LIST));
        // Reassigned because a fragment the system recreates goes through its no-argument
        // constructor and never runs init.
        parentFragment = (DealsFragment) getParentFragment();
        if (parentFragment != null) {
            try {
                Deals deals = parentFragment.getDealsController().getDeals();
                // Both branches build an adapter; with null Deals it binds placeholder strips
                // until data arrives.
                if (deals != null) {
                    adapter = new DealCategoryAdapter(getActivity(), deals, this);
                } else {
                    adapter = new DealCategoryAdapter(getActivity(), null, this);
                }
                recyclerView.setAdapter(adapter);
            } catch (Exception e) {
            }
        }
        return recyclerView;
    }

    @Override
    public void onItemClick(String link) {
        Log.e("Deals", "ClickUrl:" + link);
        // link is the deal's link2, passed up from DealsAdapter.ViewHolder.onClick and handed on
        // under the url extra.
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("url", link);
        getActivity().startActivity(intent);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Called from DealsController.onResponse. A fresh adapter replaces the old one, so every
     * category row rebinds. recyclerView is only set in onCreateView, so that must have run first.
     */
    public void refreshAllCategoryTab(Deals deals) {
        adapter = new DealCategoryAdapter(getActivity(), deals, this);
        recyclerView.setAdapter(adapter);
    }
}

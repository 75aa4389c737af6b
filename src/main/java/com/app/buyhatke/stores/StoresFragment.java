/*
 * Inflates the stores layout. Once the view exists, it creates a StoresController for this
 * fragment and asks it to fetch the stores. Resume and pause are passed on to the same controller.
 */
package com.app.buyhatke.stores;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.buyhatke.R;

/**
 * Stores tab: the grid of all stores.
 */
public class StoresFragment extends Fragment {
    private StoresController storesController;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stores, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created here after the view exists. onResume always runs after onViewCreated, so the
        // controller is set by the time onResume and onPause use it.
        storesController = new StoresController(this);
        storesController.fetchStores();
    }

    @Override
    public void onResume() {
        super.onResume();
        storesController.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        storesController.onPause();
    }
}

/*
 * A placeholder screen that adds nothing to the standard Fragment lifecycle: both overrides only
 * call the base class, and the base onCreateView returns null, so no view hierarchy is built.
 */
package com.app.buyhatke.itenary;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FlightComparison extends Fragment {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returning the base result (null) means the host shows nothing for this fragment;
        // inflating a layout here is what would give it content.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}

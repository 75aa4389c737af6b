/*
 * Shows the coupons layout. Once the view exists, it creates a CouponCategoryController for this
 * fragment and starts the category fetch; onPause passes the pause on to that controller.
 */
package com.app.buyhatke.coupons;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.buyhatke.R;

/**
 * Coupons tab: the grid of coupon categories.
 */
public class CouponsFragment extends Fragment {
    private CouponCategoryController couponCategoryController;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_coupons, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new controller and a new fetch are made each time the view is created, because
        // onViewCreated runs again whenever the view is rebuilt.
        couponCategoryController = new CouponCategoryController(this);
        couponCategoryController.fetchStoreForCouponCategories();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Depends on onViewCreated having run first, since that is the only place the controller
        // is created.
        couponCategoryController.onPause();
    }
}

/*
 * Inflates the coupons layout and, on each start, creates a new CouponsController and asks it to
 * fetch coupons for the stored store URL.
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
 * Shows coupons for one store URL, set through newInstance and kept in the arguments, so a
 * fragment the system recreates still has it.
 */
public class CouponStoreFragment extends Fragment{
    private String url;
    private CouponsController couponsController;

    public static CouponStoreFragment newInstance(String url){
        CouponStoreFragment couponStoreFragment = new CouponStoreFragment();
        couponStoreFragment.init(url);
        Bundle args = new Bundle();
        args.putString("url", url);
        couponStoreFragment.setArguments(args);
        return couponStoreFragment;
    }

    public void init(String url){
        this.url = url;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_coupons, container, false);
        // After the system recreates the fragment the field is null, so it is read back from the
        // arguments before onStart needs it.
        if (url == null)
            init(getArguments().getString("url"));
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new controller is made on each start, so none carries over between starts.
        couponsController = new CouponsController(this);

        try {
            // A NullPointerException from the fetch is swallowed, so the screen stays as inflated
            // and nothing tries again.
            couponsController.fetchStoreForCoupons(url);
        } catch (NullPointerException e) {

        }
    }
}

/*
 * Inflates the home screen and hands clicks on its banner, search bar and the two "more" links to
 * one HomeFragmentController, then styles the shared footer and wires its deals, coupons and
 * alerts entries to FooterClickListener. The activity controller must be injected through
 * newInstance before onCreateView, because init(View) passes it into the new
 * HomeFragmentController. On each resume the controller is set up again and resumed, and pause is
 * forwarded to it.
 */
package com.app.buyhatke;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class HomeFragment extends Fragment {
    private MainActivityController mActivityController;
    private HomeFragmentController mHomeFragmentController;

    private void init(View view) {
        // One controller is the click listener for all four views and receives whatever
        // mActivityController newInstance stored; without newInstance that is null.
        mHomeFragmentController = new HomeFragmentController((AppCompatActivity) getActivity(), mActivityController, this);
        view.findViewById(R.id.banner_diwali).setOnClickListener(mHomeFragmentController);
        view.findViewById(R.id.search_bar).setOnClickListener(mHomeFragmentController);
        view.findViewById(R.id.stores_more).setOnClickListener(mHomeFragmentController);
        view.findViewById(R.id.deals_more).setOnClickListener(mHomeFragmentController);
    }

    private void init(MainActivityController activityController) {
        this.mActivityController = activityController;
    }

    /**
     * Only path that sets mActivityController, so create the fragment through this factory rather
     * than the constructor.
     */
    public static HomeFragment newInstance(MainActivityController activityController) {
        HomeFragment f = new HomeFragment();
        f.init(activityController);
        return f;
    }

    private void seupFooter(View footer) {
        ((TextView) footer.findViewById(R.id.tv_prehome_home)).setTextColor(getResources().getColor(R.color.home_blue));
        ((ImageView) footer.findViewById(R.id.iv_prehome_deals)).setColorFilter(getResources().getColor(R.color.footer_selected));
        ((ImageView) footer.findViewById(R.id.iv_prehome_coupons)).setColorFilter(getResources().getColor(R.color.footer_selected));
        ((ImageView) footer.findViewById(R.id.iv_prehome_alerts)).setColorFilter(getResources().getColor(R.color.footer_selected));
        // The home label is tinted but gets no listener, while each of the other three entries
        // gets its own FooterClickListener bound to the hosting activity.
        footer.findViewById(R.id.prehome_deals).setOnClickListener(new FooterClickListener((AppCompatActivity) getActivity()));
        footer.findViewById(R.id.prehome_coupons).setOnClickListener(new FooterClickListener((AppCompatActivity) getActivity()));
        footer.findViewById(R.id.prehome_alerts).setOnClickListener(new FooterClickListener((AppCompatActivity) getActivity()));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        View view = inflator.inflate(R.layout.fragment_home, container, false);
        init(view);
        seupFooter(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Relies on the controller already existing, which onCreateView or onResume ensures before
        // any pause.
        mHomeFragmentController.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The controller may be missing if the fragment resumes without a fresh view inflation
        if (mHomeFragmentController == null) {
            init(getView());
        }
        // setup runs on every resume, not just the first, and always before the controller's
        // onResume.
        mHomeFragmentController.setup();
        mHomeFragmentController.onResume();
    }
}

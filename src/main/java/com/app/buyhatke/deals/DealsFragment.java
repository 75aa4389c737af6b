/*
 * Hosts the deals screen. When the view is built, it colours the footer, creates a DealsController
 * for the tab pager and starts the first fetch. Each resume fetches again if no Deals is held yet.
 * It also shows a retry dialog when the app reports no connection and sends a screen view to the
 * analytics tracker. Child tabs reach the loaded data through getDealsController.
 */
package com.app.buyhatke.deals;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.buyhatke.FooterClickListener;
import com.app.buyhatke.R;
import com.app.buyhatke.utils.AppController;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class DealsFragment extends Fragment {

    /**
     * Never changed here, so the pager opens on the all-category tab.
     */
    private int currentTab = 0;
    private DealsController dealsController;
    private Dialog dialog;


    /**
     * Highlights the deals entry and sends taps on the other three footer entries to
     * FooterClickListener.
     */
    private void setupFooter(View rootView) {
        TextView tvDeals = (TextView) rootView.findViewById(R.id.tv_prehome_deals);
        tvDeals.setTextColor(getResources().getColor(R.color.deals_red));

        ((ImageView) rootView.findViewById(R.id.iv_prehome_home)).setColorFilter(getResources().getColor(R.color.footer_selected));
        ((ImageView) rootView.findViewById(R.id.iv_prehome_coupons)).setColorFilter(getResources().getColor(R.color.footer_selected));
        ((ImageView) rootView.findViewById(R.id.iv_prehome_alerts)).setColorFilter(getResources().getColor(R.color.footer_selected));

        rootView.findViewById(R.id.prehome_home).setOnClickListener(new FooterClickListener((AppCompatActivity) getActivity()));
        rootView.findViewById(R.id.prehome_coupons).setOnClickListener(new FooterClickListener((AppCompatActivity) getActivity()));
        rootView.findViewById(R.id.prehome_alerts).setOnClickListener(new FooterClickListener((AppCompatActivity) getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_deals, container, false);
        setupFooter(view);

        // setupTabs runs before fetchDeals so the pager exists when onResponse looks up the tabs.
        dealsController = new DealsController(view, currentTab, this);
        dealsController.setupTabs();
        dealsController.fetchDeals();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Cancels the pending deals request; onResume fetches again if nothing was loaded.
        dealsController.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches only while nothing is loaded, so a request that onPause cancelled goes out again.
        dealsController.fetchDeals();
        // The check only shows the dialog. The request is scheduled regardless.
        if (!AppController.getInstance().isNetConnected()) {
            showError();
        }
        // Reports this fragment's class name as the current screen on every resume.
        Tracker mTracker = ((AppController) getActivity().getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
        mTracker.setScreenName(this.getClass().getSimpleName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }


    /**
     * Offers a retry when the app reports no connection. Ok calls fetchDeals again, which does
     * nothing once deals are loaded.
     */
    private void showError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("I think your Internet has got problems, you want to retry??");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dealsController.fetchDeals();
                dialog.dismiss();

            }
        });
        builder.setNegativeButton("Cancel ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // Back presses and outside taps don't close the dialog, so the user must pick Ok or
        // Cancel.
        builder.setCancelable(false);
        dialog = builder.show();
    }

    /**
     * Null until onCreateView has run; AllCategoryTab calls this from its own onCreateView.
     */
    DealsController getDealsController() {
        return dealsController;
    }

}

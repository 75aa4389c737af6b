/*
 * Shows the alerts screen. It inflates the layout, marks the alerts tab in the footer, and
 * connects a sort spinner and a grid/list toggle button to an AlertsController that it builds anew
 * on every start. The controller receives spinner selections and view toggles, and it is paused
 * and resumed with the fragment, so it must exist before onPause or onResume run; the
 * start-before-resume lifecycle order provides that. On each resume the fragment checks
 * connectivity, offers a retry dialog that calls the controller's onResume again, and reports a
 * screen view to analytics.
 */
package com.app.buyhatke.alerts;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.buyhatke.FooterClickListener;
import com.app.buyhatke.R;
import com.app.buyhatke.custom.AlertSpinner;
import com.app.buyhatke.utils.AppController;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;


public class AlertsFragment extends Fragment {

    private AlertsController controller;
    /**
     * Current layout mode, 1 or 2. A value of 1 puts the grid icon on the toggle button and any
     * other value puts the list icon there. It is passed to each new controller, so the mode
     * survives a stop and a later start.
     */
    private int isList = 1;
    private Button btnChangeView;
    /**
     * Dropdown position that is drawn highlighted; it is set from outside through setSelectedItem
     * and read whenever dropdown rows are drawn.
     */
    private int selectedItem = 0;
    /**
     * Holds the last retry dialog that showError displayed.
     */
    private Dialog dialog = null;

    public AlertsFragment() {

    }

    /**
     * Fills the spinner with the sort_options strings and makes the controller its selection
     * listener, so it must be called after the controller field is assigned.
     */
    private void initializeSpinner(AlertSpinner selector) {

        // Spinner Drop down elements
        final String[] sortOptions =
                getResources().getStringArray(R.array.sort_options);

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                getContext(),
                R.layout.spinner_text,
                sortOptions) {
            @Override
            public View getDropDownView(int position,
                                        @Nullable View convertView,
                                        @NonNull ViewGroup parent) {
                View mView = super.getDropDownView(position,
                        convertView, parent);

                // Rows can be recycled through convertView, so both branches set a background;
                // without that, a reused row that was once highlighted would keep its colour. With
                // selectedItem 2, row 2 is light blue and every other row is gray.
                if (position == selectedItem) {
                    mView.setBackgroundColor(Color.parseColor("#66D7E6"));
                } else {
                    mView.setBackgroundColor(Color.GRAY);
                }
                return mView;

            }
        };

        dataAdapter.setDropDownViewResource
                (android.R.layout.simple_spinner_dropdown_item);

        selector.setAdapter(dataAdapter);
        selector.setOnItemSelectedListener(controller);
    }
    /**
     * Marks the alerts tab as current by colouring its label and tints the other three tab icons.
     * Each of those tabs gets its own FooterClickListener, and the cast requires the host activity
     * to be an AppCompatActivity.
     */
    private void setupFooter(View view){
        ((TextView) view.findViewById(R.id.tv_prehome_alerts)).setTextColor(getResources().getColor(R.color.alerts_green));
        ((ImageView) view.findViewById(R.id.iv_prehome_deals)).setColorFilter(getResources().getColor(R.color.footer_selected));
        ((ImageView) view.findViewById(R.id.iv_prehome_coupons)).setColorFilter(getResources().getColor(R.color.footer_selected));
        ((ImageView) view.findViewById(R.id.iv_prehome_home)).setColorFilter(getResources().getColor(R.color.footer_selected));

        view.findViewById(R.id.prehome_deals).setOnClickListener(
                new FooterClickListener((AppCompatActivity) getActivity()));
        view.findViewById(R.id.prehome_coupons).setOnClickListener(
                new FooterClickListener((AppCompatActivity) getActivity()));
        view.findViewById(R.id.prehome_home).setOnClickListener(
                new FooterClickListener((AppCompatActivity) getActivity()));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Looks the button up on the view made by onCreateView, which already exists when onStart
        // is called.
        btnChangeView = (Button) getView().findViewById(R.id.btnChangeView);


        if(isList == 1) btnChangeView.setBackgroundResource(R.drawable.grid);
        else btnChangeView.setBackgroundResource(R.drawable.list);
        Log.d("gridController", " "+isList);
        // The listener reads the controller field at click time, so it reaches the controller
        // built just below and any later replacement.
        btnChangeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.changeView();
                // Toggles after the controller has switched its view: starting at 1, one click
                // gives 2 and the next click brings back 1.
                isList = isList == 1 ? 2 : 1;
                Log.d("grid", "ONSTART CALLED");
            }
        });

        // A new controller is built each time the fragment starts, seeded with the current mode,
        // and it must be assigned before initializeSpinner registers it.
        this.controller = new AlertsController(this, isList);

        AlertSpinner selector =
                (AlertSpinner) getView().findViewById(R.id.alerts_sort_spinner);
        initializeSpinner(selector);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        controller.onPause();

    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs before the connectivity check, so the controller is resumed even when the error
        // dialog then appears.
        controller.onResume();

        //check internet
        if (!AppController.getInstance().isNetConnected())
            showError();

        // Get tracker.
        Tracker t = ((AppController)getActivity().getApplication()).getTracker(
                AppController.TrackerName.APP_TRACKER);

        // Set screen name.
        t.setScreenName(getClass().getSimpleName());

        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_alerts, container, false);
        setupFooter(rootView);

        final AlertSpinner alertSpinner = (AlertSpinner) rootView.findViewById(R.id.alerts_sort_spinner);
        LinearLayout llSort = (LinearLayout) rootView.findViewById(R.id.ll_sort);
        // Tapping anywhere in the sort row opens the spinner's dropdown, not only the spinner
        // itself.
        llSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertSpinner.performClick();
            }
        });

        return rootView;
    }


    /**
     * Changes which row the adapter highlights the next time dropdown rows are drawn.
     */
    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }
//---------------------------------------- network interface -------------------------//

    private void showError() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Add the buttons
        builder.setTitle("I think your Internet has got problems, you want to retry??");
        // Ok retries by running the controller's resume step again. The dialog is not cancelable,
        // so back presses and outside taps do not close it and one of the two buttons must.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                controller.onResume();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("Cancel ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.setCancelable(false);
        // show builds and displays the dialog in one step; the result is kept in the field.
        dialog = builder.show();

    }

}

/*
 * Runs the product-search screen. It hides the host's action bar when attached and restores it and
 * the drawers when detached. Search work goes to a SearchController that onStart builds once and
 * then reuses as the click and key listener for the search box, back arrow, filter icon and view
 * toggle. The first query comes from the "searchQuery" argument if one is set, otherwise from the
 * item given to newInstance; with neither, saved recent searches fill a list. Voice and barcode
 * input launch other activities, and onActivityResult puts their text in the box and starts a
 * search. onResume and onPause assume onStart has already built the controller.
 */
package com.app.buyhatke.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.app.buyhatke.MainActivityController;
import com.app.buyhatke.R;
import com.app.buyhatke.database.DBHelper;
import com.app.buyhatke.models.RecentSearch;
import com.app.buyhatke.utils.AppController;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchFragment extends Fragment {

    /**
     * Request code for the speech recognizer; the barcode scan uses 0, and onActivityResult tells
     * the two results apart only by these codes.
     */
    protected static final int SPEECH_RESULT = 1;
    /**
     * Intent action handled by an external barcode scanner app; if nothing resolves it, the scan
     * button opens a store search instead.
     */
    static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";

    private static String TAG = "SearchFragment";
    /**
     * Set only through newInstance and kept in this field, not in the arguments; a null value
     * counts as empty because every check uses TextUtils.isEmpty.
     */
    private String item;
    private SearchController mSearchController;
    private MainActivityController mActivityController;
    /**
     * Passed by value to the SearchController constructor and never changed in this class, so it
     * stays 1.
     */
    private int isSearchList = 1;
    private Button btnChangeView;
    private DBHelper db;
    private SearchQueryAdapter searchQueryAdapter;
    private Dialog dialog;
    private Map map;

    /**
     * Called from onAttach; showActionBar undoes it in onDetach. The host must be an
     * AppCompatActivity or the cast throws.
     */
    private void hideActionBar() {
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        }
    }

    /**
     * Looks the box up through the activity, so search_box must be in the activity's view tree;
     * focus is cleared first, then the keyboard is hidden using the box's window token.
     */
    private void hideKeyboard() {
        getActivity().findViewById(R.id.search_box).clearFocus();
        EditText editText = (EditText) getActivity().findViewById(R.id.search_box);
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private void init(MainActivityController mActivityController, String item) {
        this.mActivityController = mActivityController;
        this.item = item;
    }

    /**
     * Locks the END-side filter drawer closed; any exception, such as a null drawer when the
     * layout has no drawer_layout, is swallowed.
     */
    private void lockFilterDrawer() {
        DrawerLayout drawer = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        try {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
        } catch (Exception e) {

        }
    }

    private void closeNavigationDrawer() {
        DrawerLayout drawer = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        try {
            drawer.closeDrawer(Gravity.START);
        } catch (Exception e) {
        }
    }

    /**
     * The controller and item go straight into fields through init rather than into a Bundle.
     */
    public static Fragment newInstance(MainActivityController mActivityController, String item) {
        SearchFragment fragment = new SearchFragment();
        fragment.init(mActivityController, item);
        return fragment;
    }

    /**
     * An empty item sends onCreateView to the keyboard branch and onStart to the recent-searches
     * branch.
     */
    public static SearchFragment newInstance(MainActivityController mActivityController) {
        SearchFragment fragment = new SearchFragment();
        fragment.init(mActivityController, "");
        return fragment;
    }

    /**
     * Adds FilterDrawerFragment under the tag "Filter" only when that tag is absent, so repeated
     * onStart calls do not stack copies.
     */
    private void setUpFilterDrawer() {
        if (getActivity().getSupportFragmentManager().findFragmentByTag("Filter") == null) {
            Log.d("DRAWER", "setUpFilterDrawer");
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.filter_drawer, new FilterDrawerFragment(),"Filter")
                    .commit();
        }
    }

    private void showActionBar() {
        // Guarded like hideActionBar, for a host activity without a support action bar.
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        }
    }

    /**
     * toggleSoftInput flips the keyboard state rather than forcing it open; onCreateView calls
     * this only when there is no preset item.
     */
    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    private void unlockFilterDrawer() {
        DrawerLayout drawer = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        try {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
        } catch (Exception e) {
        }
    }

    private void unlockNavigationDrawer() {
        DrawerLayout drawer = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        try {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
        } catch (Exception e) {
        }
    }

    /**
     * Null before the first onStart and after onDetach; onStart hands this to SearchQueryAdapter
     * as its click listener.
     */
    public SearchController getController() {
        return mSearchController;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the top recognition result is used; if it is blank, the box is left unchanged and
        // no search starts.
        if (requestCode == SPEECH_RESULT && resultCode == Activity.RESULT_OK) {
            ArrayList<String> results = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);
            String spokenText = "";
            AutoCompleteTextView searchQueryText = (AutoCompleteTextView) getView().findViewById(R.id.search_box);
            if (results.get(0).length() > 0) {
                spokenText = results.get(0);

                searchQueryText.setText(spokenText);
                // The box text is set before startSearch, so the search reads the spoken text.
                mSearchController.startSearch();
                mSearchController.showLoadingIcon();

            }
        }
        // Request code 0 is the barcode scan started by btnScan; the SCAN_RESULT text becomes the
        // search query.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            String contents = data.getStringExtra("SCAN_RESULT");
            String format = data.getStringExtra("SCAN_RESULT_FORMAT");
            // Handle successful scan

            AutoCompleteTextView searchQueryText = (AutoCompleteTextView) getView().findViewById(R.id.search_box);
            searchQueryText.setText(contents);
            mSearchController.startSearch();
            mSearchController.showLoadingIcon();
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hideActionBar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search, container, false);
        if (TextUtils.isEmpty(item)) {
            showKeyboard();
        } else {
            v.findViewById(R.id.searchQueryList).setVisibility(View.GONE);
            v.findViewById(R.id.progress_bar_search_frag).setVisibility(View.VISIBLE);
        }
        return v;
    }

    @Override
    public void onDetach() {
        showActionBar();
        lockFilterDrawer();
        unlockNavigationDrawer();
        super.onDetach();
        mSearchController = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.d("DRAWER", "SearchFragment onPause");

        hideKeyboard();
        mSearchController.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d("DRAWER", "SearchFragment onResume");

        mSearchController.onResume();

        // Add GA screen tracking name
        Tracker mTracker = ((AppController) getActivity().getApplication()).getTracker(
                AppController.TrackerName.APP_TRACKER);
        // The screen is reported to Analytics under the class's simple name.
        mTracker.setScreenName(getClass().getSimpleName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        View filter_icon = getView().findViewById(R.id.filter_icon);
        // The filter icon is bound again on every resume, and the filter drawer is unlocked only
        // while that icon is visible.
        filter_icon.setOnClickListener(mSearchController);
        if (filter_icon.getVisibility() == View.VISIBLE)
            unlockFilterDrawer();
    }

    /**
     * Read from the arguments key "searchQuery"; a non-empty value takes priority over item.
     */
    private String queryAppIndex;

    @Override
    public void onStart() {
        super.onStart();

        setUpFilterDrawer();

        final RecyclerView searchQueryList = (RecyclerView) getActivity().findViewById(R.id.searchQueryList);
        if (getArguments() != null) {
            queryAppIndex = getArguments().getString("searchQuery");
        }
        Log.d("Search AppIndexing", "Search Query IS " + queryAppIndex);
        AutoCompleteTextView searchBox = (AutoCompleteTextView) getView().findViewById(R.id.search_box);
        // The controller is built only when none exists. For example, with item "shoes" the first
        // onStart fills the box and calls processSearch, while a later onStart reuses the
        // controller and does not search again.
        if (mSearchController == null) {
            // compareTo("") != 0 is the non-empty test for the indexed query.
            if (queryAppIndex != null && queryAppIndex.compareTo("") != 0) {
                mSearchController = new SearchController(getActivity(), mActivityController, getView(), isSearchList, queryAppIndex);
            } else {
                mSearchController = new SearchController(getActivity(), mActivityController, getView(), isSearchList);
                if (!TextUtils.isEmpty(item)) {
                    searchBox.setText(item);
                    mSearchController.processSearch();
                }
            }
        }


        searchBox.setOnKeyListener(mSearchController);
        searchBox.setFocusableInTouchMode(true);
        getView().findViewById(R.id.back_arrow).setOnClickListener(mSearchController);
        getView().findViewById(R.id.filter_icon).setOnClickListener(mSearchController);

        searchQueryList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        searchQueryList.setLayoutManager(llm);

        // A new DBHelper is created on each onStart. The searches list is shared with the adapter,
        // and the remove button's handler clears that same list.
        db = new DBHelper(getActivity());
        final List<RecentSearch> searches = db.getAllSearches();

        // The adapter is always built but is attached to the list only in the recent-searches
        // branch below.
        searchQueryAdapter = new SearchQueryAdapter(searches, getActivity(), getController());


        btnChangeView = (Button) getView().findViewById(R.id.btnView);
        btnChangeView.setOnClickListener(mSearchController);

        Log.d("searchgrid", "initially searchlist value is " + isSearchList);

        // If app is opened with an indexed search result
        if (queryAppIndex != null && queryAppIndex.compareTo("") != 0) {
            // An indexed query hides both the history list and its clear button.
            searchQueryList.setVisibility(View.GONE);
            getView().findViewById(R.id.removeSearchBtn).setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(item) && searches.size() > 0) {
            // No preset item and at least one saved search: the history and its clear button are
            // shown and the adapter is attached.
            searchQueryList.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.removeSearchBtn).setVisibility(View.VISIBLE);
            searchQueryList.setAdapter(searchQueryAdapter);
            getView().findViewById(R.id.progress_bar_search_frag).setVisibility(View.GONE);
        } else {
            // Otherwise only the clear button is hidden, and the list keeps its current
            // visibility.
            getView().findViewById(R.id.removeSearchBtn).setVisibility(View.GONE);

        }

        getView().findViewById(R.id.removeSearchBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the stored searches, then empties the in-memory list the adapter reads,
                // then hides the button.
                db.deleteAllSearch();
                searchQueryAdapter.notifyDataSetChanged();
                searches.clear();
                getView().findViewById(R.id.removeSearchBtn).setVisibility(View.GONE);
            }
        });

        getView().findViewById(R.id.btnSpeak)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                                "en-US");
                        // If no activity can handle recognition, the failure is caught and shown
                        // as a toast instead of crashing.
                        try {
                            startActivityForResult(intent, SPEECH_RESULT);
                        } catch (Exception e) {
                            Toast t = Toast.makeText(getActivity(),
                                    "Error initializing speech to text engine", Toast.LENGTH_LONG);
                            t.show();
                        }
                    }
                });

        getView().findViewById(R.id.btnScan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(ACTION_SCAN);
                    i.putExtra("SCAN_MODE", "PRODUCT_MODE");
                    // Request code 0 routes the result to the scan branch of onActivityResult; the
                    // scan button is hidden once the scanner launches.
                    startActivityForResult(i, 0);
                    getView().findViewById(R.id.btnScan).setVisibility(View.GONE);
                } catch (ActivityNotFoundException e) {
                    // Reached only when no scanner app is installed; it opens a store search for
                    // the scanner package.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:com.google.zxing.client.android")));
                }
            }
        });
    }

}

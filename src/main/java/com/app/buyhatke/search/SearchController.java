/*
 * Drives the product search screen. A query comes from the search box, a picked suggestion or a
 * constructor argument. It is saved to the recent-search database, then either opens the deals
 * fragment (for one of six category words) or asks the search endpoint for results. Gson turns the
 * JSON array into searchResults; GetIndicesToShowTask picks the in-range indices and the sorted
 * site list, shows them as a list or two-column grid and fills the filter drawer. Closing the
 * drawer posts an Otto event, and CustomFilter then reruns over the same array and updates the
 * adapter in place. The bus must be registered in onResume for the @Subscribe methods to receive
 * anything.
 */
package com.app.buyhatke.search;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.app.buyhatke.HatkeSharedPrefManager;
import com.app.buyhatke.MainActivityController;
import com.app.buyhatke.R;
import com.app.buyhatke.contest.Timer;
import com.app.buyhatke.database.DBHelper;
import com.app.buyhatke.deals.DealsFragment;
import com.app.buyhatke.models.RecentSearch;
import com.app.buyhatke.models.SearchResult;
import com.app.buyhatke.models.Site;
import com.app.buyhatke.tracking.EventTracker;
import com.app.buyhatke.utils.AppController;
import com.app.buyhatke.utils.AppLogEvents;
import com.app.buyhatke.utils.DividerItemDecoration;
import com.app.buyhatke.utils.otto.AppAuthEvent;
import com.app.buyhatke.utils.otto.OpenCloseFilterEvent;
import com.app.buyhatke.webview.WebViewActivity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;

/**
 * One controller serves as the click, key and Volley listener and also as the adapter callbacks,
 * so the same instance is passed to SearchAdapter and to StringRequest in searchNow.
 */
public class SearchController implements View.OnClickListener, View.OnKeyListener,
        Response.ErrorListener, Response.Listener, SearchAdapter.ViewHolder.OnItemClickListener, SearchQueryAdapter.searchViewHolderClicks {


    private static final String TAG = "SearchController";
    private static final String APP_ID_KEY = "app_id";
    private static final String APP_AUTH_KEY ="app_auth" ;
    private DBHelper db;
    /**
     * The results from the last successful fetch. The index lists below are positions into this
     * array, so they are only valid while it stays unchanged.
     */
    private SearchResult[] searchResults;
    private static String url = "https://compare.shop.example/searchEngine2.php";
    /**
     * Display mode, where 1 means a vertical list and 2 means a two-column grid. changeView flips
     * between these two values, and the constructors set the starting value from their type
     * argument.
     */
    private int isSearchList = 1;
    private List<RecentSearch> recentSearchList = new ArrayList<>();

    private Activity mActivity;
    private View rootView;
    private SearchAdapter searchAdapter;

    /**
     * Positions into searchResults that pass the current price and site filter. Both background
     * tasks replace this list rather than clearing it.
     */
    private ArrayList<Integer> indicesToShow;

    private static String APP_ID = "app_id";
    private static String APP_AUTH = "app_auth";
    private String appId;
    private String appAuth;

    private HatkeSharedPrefManager sharedPref;

    private ArrayList<Site> sites;
    /**
     * Keyed by a result's site position, with true meaning the site is ticked in the filter.
     * GetIndicesToShowTask puts false for every site it finds.
     */
    private SparseArray<Boolean> selectedSites;

    /**
     * The range pair is the filter bounds that CustomFilter applies. The ultimate pair is the
     * overall min and max reported with the response, and is passed on to the filter drawer.
     */
    private long rangeMinPrice;
    private long rangeMaxPrice;
    private long ultimateMaxPrice;
    private long ultimateMinPrice;
    private AutoCompleteTextView searchBox;

    private FilterParameters filterParameters;

    /**
     * The indices last handed to the screen by either task. changeView redraws from this list, so
     * an applied filter survives switching between list and grid.
     */
    private ArrayList<Integer> result;
    /**
     * Only the values are used: startSearch compares the query against them with containsValue.
     * The integer keys are never read.
     */
    private Map categoryNames;
    private String queryAppIndex;

    private Button btnChangeView;

    /**
     * Builds the controller without starting a search. This constructor is the one that loads
     * sharedPref, which fetchObject and searchNow need for the app id and auth parameters.
     */
    public SearchController(Activity activity, MainActivityController mainActivityController, View rootView, int type) {
        this.mActivity = activity;
        this.rootView = rootView;
        this.isSearchList = type;

        sharedPref = HatkeSharedPrefManager.getInstance(activity);

        filterParameters = new FilterParameters();

        sites = new ArrayList<>();
        selectedSites = new SparseArray<>();

        searchBox = (AutoCompleteTextView) mActivity.findViewById(R.id.search_box);
        categoryNames = new HashMap();
        categoryNames.put(1,"camera");
        categoryNames.put(2,"apparels");
        categoryNames.put(3,"mobiles and tablets");
        categoryNames.put(4,"sunglasses");
        categoryNames.put(5,"jewellery");
        categoryNames.put(6,"storage devices");
    }

    /**
     * Starts a search for queryString straight away. This constructor does not set sharedPref
     * itself; it relies on startSearch(String), which loads it before any request is built.
     */
    public SearchController(Activity activity, MainActivityController mainActivityController, View rootView, int type, String queryString) {
        this.mActivity = activity;
        this.rootView = rootView;
        this.isSearchList = type;

        filterParameters = new FilterParameters();

        sites = new ArrayList<>();
        selectedSites = new SparseArray<>();

        searchBox = (AutoCompleteTextView) mActivity.findViewById(R.id.search_box);
        this.queryAppIndex = queryString;
        categoryNames = new HashMap();
        categoryNames.put(1,"camera");
        categoryNames.put(2,"apparels");
        categoryNames.put(3,"mobiles and tablets");
        categoryNames.put(4,"sunglasses");
        categoryNames.put(5,"jewellery");
        categoryNames.put(6,"storage devices");
        Log.i(TAG,"QUERY CONSTRUCTOR CALLED " );
        searchBox.setText(queryString);
        showLoadingIcon();
        mActivity.findViewById(R.id.removeSearchBtn).setVisibility(View.GONE);
        startSearch(queryString);
    }

    /**
     * Toggles the mode between 1 and 2. The button then shows the icon of the other mode, so list
     * mode shows the grid icon. The view is rebuilt from result, so the current filter is kept.
     */
    private void changeView() {
        Log.d("searchgrid","CHANGING VIEW");
        Button changeView = (Button) rootView.findViewById(R.id.btnView);
        if (isSearchList == 1) {
            isSearchList = 2;
            changeView.setBackgroundResource(R.drawable.list);
        }
        else if (isSearchList == 2){
            isSearchList = 1;
            changeView.setBackgroundResource(R.drawable.grid);
        }
        Log.d("searchgrid"," in changing view after click"+isSearchList);
        showRecyclerView(result);
    }

    private void closeFilterDrawer() {
        ((DrawerLayout) mActivity.findViewById(R.id.drawer_layout)).closeDrawer(Gravity.RIGHT);
    }

    /**
     * Requests results as a JSON array from the search endpoint, sending app id, auth, query,
     * platform and the device's Android id as URL parameters. An empty array shows the error card
     * and hides the spinner and the list. Any other array moves on to getIndices.
     */
    private void fetchObject(String query) {
        String requestUrl = Uri.parse(SearchController.url)
                .buildUpon()
                .appendQueryParameter(APP_ID_KEY, sharedPref.getAppId())
                .appendQueryParameter(APP_AUTH_KEY,sharedPref.getAppAuthId())
                .appendQueryParameter("searchQuery", query)
                .appendQueryParameter("platform","android")
                .appendQueryParameter("clientId",AppController.getInstance().getAndroidId())
                .build().toString();
        Log.d("SearchController", " fetchObject url:" + requestUrl);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                requestUrl,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            Log.d("SearchController", "fetchObject " + response.length() + " " + response.toString());
                            Gson gson = AppController.getInstance().getGson();
                            searchResults = gson.fromJson(String.valueOf(response),SearchResult[].class);
                            Log.d("SearchController", " fetchObject Got Search Results " + searchResults.toString());
                            // A Gson parse of "[]" gives a zero-length array, which lands here
                            // rather than in the error listener.
                            if (searchResults.length == 0) {
                                showErrorMessage();
                                hideLoadingIcon();
                                mActivity.findViewById(R.id.removeSearchBtn).setVisibility(View.GONE);
                                mActivity.findViewById(R.id.searchQueryList).setVisibility(View.GONE);
                            }
                            else {
                                getIndices();
                            }

                        } catch (JsonSyntaxException jse) {
                            Log.e(TAG, "Something is screwed up:" + jse.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("SearchController", "Error: fetchObject " + error.getMessage());
                showErrorMessage();
                hideLoadingIcon();
                mActivity.findViewById(R.id.searchQueryList).setVisibility(View.GONE);
            }
        }
        );
        // The request is tagged with this controller so that Volley can cancel it along with the
        // other requests from the same instance.
        jsonArrayRequest.setTag(this);
        // Volley's policy here starts at 10 s and allows 5 retries. With multiplier 1.0 each retry
        // doubles the timeout: 10, 20, 40, 80, 160 and 320 s.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(10000,5,1.0f));
        AppController.getInstance().getRequestQueue().add(jsonArrayRequest);
        EventTracker.trackSearchEvent(mActivity,query);
    }

    /**
     * The first result carries the price range and the min and max for the whole response, so
     * those values are read from index 0 only. The work is then handed to a background task.
     */
    private void getIndices() {
        Log.d("SearchController", "getting indices");
        if (searchResults == null || searchResults.length == 0)
            return;
        rangeMaxPrice = searchResults[0].getRangeMax().intValue();
        rangeMinPrice = searchResults[0].getRangeMin();
        ultimateMinPrice = searchResults[0].getMin().intValue();
        ultimateMaxPrice = searchResults[0].getMax().intValue();
        // The empty array argument is never read; the task works on the searchResults field.
        new GetIndicesToShowTask().execute(new SearchResult[0][]);
    }

    private void hideChangeViewButton() {
        rootView.findViewById(R.id.btnView).setVisibility(View.GONE);
    }

    private void hideErrorMessage() {
        rootView.findViewById(R.id.error_card).setVisibility(View.GONE);
    }

    private void hideFilterButton() {
        rootView.findViewById(R.id.filter_icon).setVisibility(View.GONE);
    }

    /**
     * Clears focus from the search box before hiding the soft keyboard. Both steps are guarded, so
     * a missing activity or search box only skips them.
     */
    private void hideKeyboard() {
        if(mActivity==null)
            return;
        if(mActivity.findViewById(R.id.search_box)!=null)
            mActivity.findViewById(R.id.search_box).clearFocus();

        EditText editText = (EditText) mActivity.findViewById(R.id.search_box);
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(editText!=null)
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private void hideLoadingIcon() {
        rootView.findViewById(R.id.progress_bar_search_frag).setVisibility(View.GONE);
    }

    /**
     * Locks the end-side filter drawer closed while a search runs. updateFilterDrawer unlocks it
     * once the new results have filled the filter parameters.
     */
    private void lockFilterDrawer() {
        DrawerLayout drawerLayout = (DrawerLayout) mActivity.findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
    }

    /**
     * Feeds the filtered indices to the adapter that already exists. It expects showRecyclerView
     * to have created searchAdapter and attached it to the list first.
     */
    private void onFilter() {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.searchQueryList);
        searchAdapter.updateData(searchResults, indicesToShow);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private void openFilterDrawer() {
        ((DrawerLayout) mActivity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.RIGHT);
    }

    /**
     * Posts a click record as form fields to the tracking log. The timestamp is formatted once,
     * here, so every retry of this request sends the same date.
     */
    private void searchItemClick(final String url){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        final String cDateTime = sdf.format(new Date());

        Log.d("dealitemclick",url);
        StringRequest searchItemClickLog=new StringRequest(Request.Method.POST, "https://tracking.shop.example/universalLog/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("serverresp",""+response.toString());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                })
        {
            // Volley calls getParams when it builds the POST body, and the map it returns is sent
            // form-encoded.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params=new HashMap<String, String>();
                params.put("type",AppLogEvents.LOG_TYPE);
                params.put("action", "SEARCH_ITEM_CLICK");
                params.put("url",url);
                params.put("platform","main_app");
                params.put("client_id", AppController.getInstance().getAndroidId());
                params.put("date",cDateTime);
                return params;
            }
        };
        searchItemClickLog.setTag(this);
        // Logging requests get a 20 s timeout and a single retry, with any failure silently
        // ignored by the empty error listener.
        searchItemClickLog.setRetryPolicy(new DefaultRetryPolicy(20000,1, 1.0f));
        AppController.getInstance().getRequestQueue().add(searchItemClickLog);
    }

    /**
     * Sends the same query as fetchObject, but as a StringRequest whose response is only logged by
     * onResponse. It also reports the search and updates the Timer search points.
     */
    private void searchNow(String query) {
        String requestUrl = Uri.parse(SearchController.url)
                .buildUpon()
                .appendQueryParameter(APP_ID_KEY, sharedPref.getAppId())
                .appendQueryParameter(APP_AUTH_KEY,sharedPref.getAppAuthId())
                .appendQueryParameter("searchQuery", query)
                .appendQueryParameter("platform","android")
                .appendQueryParameter("clientId",AppController.getInstance().getAndroidId())
                .build().toString();
        Log.d("SearchController", "url:" + requestUrl);
        StringRequest stringRequest = new StringRequest(requestUrl, this, this);
        stringRequest.setTag(this);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,5,1.0f));
        AppController.getInstance().getRequestQueue().add(stringRequest);
        EventTracker.trackSearchEvent(mActivity,query);
        // Called from startSearch(String) just before fetchObject. On that path trackSearchEvent
        // therefore runs twice for one query.
        Timer.searchPointsUpdate(mActivity);
    }

    /**
     * Posts the view mode the user chose as the value of a SEARCH_VIEW_PREFERRED record. The
     * request is built the same way as searchItemClick.
     */
    private void searchViewPreferenceLog(final String preference){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        final String cDateTime = sdf.format(new Date());

        Log.d("dealitemclick",url);
        StringRequest searchViewPreference=new StringRequest(Request.Method.POST, "https://tracking.shop.example/universalLog/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("serverresp",""+response.toString());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params=new HashMap<String, String>();
                params.put("type",AppLogEvents.LOG_TYPE);
                params.put("action", "SEARCH_VIEW_PREFERRED");
                params.put("value",preference);
                params.put("platform","main_app");
                params.put("client_id", AppController.getInstance().getAndroidId());
                params.put("date",cDateTime);
                return params;
            }
        };
        searchViewPreference.setTag(this);
        searchViewPreference.setRetryPolicy(new DefaultRetryPolicy(20000,1, 1.0f));
        AppController.getInstance().getRequestQueue().add(searchViewPreference);
    }

    /**
     * The icon shows the mode that a tap switches to, so isListView 1 sets the grid drawable. If
     * the button is missing from the layout, nothing happens.
     */
    private void showChangeViewBtn(int isListView) {
        btnChangeView = (Button) mActivity.findViewById(R.id.btnView);
        if (btnChangeView != null) {
            btnChangeView.setVisibility(View.VISIBLE);
            if (isListView == 1)
                btnChangeView.setBackgroundResource(R.drawable.grid);
            else
                btnChangeView.setBackgroundResource(R.drawable.list);
        }
    }

    private void showChangeViewButton() {
        rootView.findViewById(R.id.btnView).setVisibility(View.VISIBLE);
    }

    private void showErrorMessage() {
        rootView.findViewById(R.id.error_card).setVisibility(View.VISIBLE);
    }

    private void showFilterButton() {
        rootView.findViewById(R.id.filter_icon).setVisibility(View.VISIBLE);
    }

    /**
     * Forces the soft keyboard visible only when the search box actually takes focus.
     */
    private void showKeyboard() {
        if (mActivity.findViewById(R.id.search_box).requestFocus()){
            mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Hides the spinner and keyboard, then attaches a fresh adapter for the given indices using a
     * LinearLayoutManager in mode 1 or a two-column GridLayoutManager otherwise. It returns at
     * once if rootView is null.
     */
    private void showRecyclerView(ArrayList<Integer> indices) {
        Log.d("searchgrid","showRecyclerView"+this.rootView);
        if (this.rootView == null)
            return;

        hideLoadingIcon();

        hideKeyboard();

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.searchQueryList);
        if(isSearchList == 1){
            Log.d("searchgrid","list view");
            searchViewPreferenceLog("GRID");
            // The field is cleared just before the check, so each call builds a new SearchAdapter
            // with the current mode, results and indices.
            searchAdapter =null ;
            if (searchAdapter != null)
                searchAdapter.updateData(searchResults, indices);
            else {
                Log.d("searchgrid","setting adapter for list view"+searchResults);
                searchAdapter = new SearchAdapter(searchResults, indices, this, isSearchList);
                recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
                RecyclerView.ItemDecoration decoration = new DividerItemDecoration(mActivity, LinearLayoutManager.VERTICAL);
                // A divider is added only when the list has no decoration yet, so switching views
                // repeatedly does not stack dividers.
                if (recyclerView.getItemDecorationCount() == 0)
                    recyclerView.addItemDecoration(decoration);
                // appId and appAuth come from the last AppAuthEvent and are null if none has
                // arrived yet.
                searchAdapter.upgradeAppAuth(appId, appAuth);
                recyclerView.setAdapter(searchAdapter);
            }
        }
        else {
            searchAdapter =null ;
            Log.d("searchgrid","grid view");
            searchViewPreferenceLog("LIST");
            if (searchAdapter != null)
                searchAdapter.updateData(searchResults, indices);
            else {
                Log.d("searchgrid","setting adapter for grid view"+searchResults);
                searchAdapter = new SearchAdapter(searchResults, indices, this, isSearchList);
                // Grid mode uses two columns but keeps the same vertical divider.
                recyclerView.setLayoutManager(new GridLayoutManager(mActivity,2));
                RecyclerView.ItemDecoration decoration = new DividerItemDecoration(mActivity, LinearLayoutManager.VERTICAL);
                if (recyclerView.getItemDecorationCount() == 0)
                    recyclerView.addItemDecoration(decoration);
                searchAdapter.upgradeAppAuth(appId, appAuth);
                recyclerView.setAdapter(searchAdapter);
            }
        }
        recyclerView.setVisibility(View.VISIBLE);
        Log.e("SearchResul", "" + (searchResults == null ? "null" : searchResults.toString()));
    }

    private void unlockFilterDrawer() {
        DrawerLayout drawerLayout = (DrawerLayout) mActivity.findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.END);
    }

    /**
     * Hands the freshly built filterParameters to the fragment tagged "Filter", then unlocks the
     * drawer. It expects that fragment to be present in the activity.
     */
    private void updateFilterDrawer() {
        ((FilterDrawerFragment) ((AppCompatActivity) mActivity).getSupportFragmentManager().findFragmentByTag("Filter"))
                .initFilterParameters(filterParameters);
        unlockFilterDrawer();
    }

    /**
     * Setting the selected count to 0 makes CustomFilter skip the site check, so every site passes
     * until the count is changed.
     */
    private void updateFilterParameters() {
        filterParameters.setSites(sites);
        filterParameters.setSelectedSites(selectedSites);
        filterParameters.setSelectedSitesCount(0);
        filterParameters.setRangeMax(rangeMaxPrice);
        filterParameters.setRangeMin(rangeMinPrice);
        filterParameters.setUltimateMin(ultimateMinPrice);
        filterParameters.setUltimateMax(ultimateMaxPrice);
    }

    public void doFilter() {
        Log.d(TAG, "doFilter");
        new CustomFilter().execute();
    }

    /**
     * Delivered through the Otto bus while the controller is registered, between onResume and
     * onPause. The stored values are used for item click URLs and new adapters.
     */
    @Subscribe
    public void onAppAuthEvent(AppAuthEvent event) {
        this.appId = event.appId;
        this.appAuth = event.appAuth;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnView:
                changeView();
                break;
            case R.id.filter_icon:
                ((FilterDrawerFragment) ((AppCompatActivity) mActivity).getSupportFragmentManager().findFragmentByTag("Filter")).adapter.notifyDataSetChanged();
                openFilterDrawer();
                break;
            case R.id.back_arrow:
                ((AppCompatActivity) mActivity).getSupportFragmentManager().popBackStack();
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e(TAG, "Error in search" + error.getMessage());
    }

    /**
     * Opens the chosen result through the tracking redirect. The raw link is URL-encoded into the
     * link parameter, and the result's site position is passed as the "position" extra. The click
     * is also logged with the unencoded link.
     */
    @Override
    public void onItemClick(int position) {
        // Without an AppAuthEvent the registered app id from the preferences names the source.
        String newurl = "http://tracking.shop.example/Navigation/?link="
                + Uri.encode(searchResults[position].getLink())+"&source=app_search"
                + "_" + (appId != null ? appId : sharedPref.getAppId());
        Intent intentWebView = new Intent(mActivity, WebViewActivity.class);
        searchItemClick(searchResults[position].getLink());
        intentWebView.putExtra("url", newurl);
        intentWebView.putExtra("position", searchResults[position].getPosition());
        mActivity.startActivity(intentWebView);
    }

    /**
     * Only the release of Enter in the search box starts a search, and it returns true so the key
     * is consumed. Every other key, action or view returns false.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        int id = v.getId();
        if(event.getAction()== KeyEvent.ACTION_UP)
        switch (id) {
            case R.id.search_box:
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    processSearch();
                    return true;
                }
                return false;
        }


        return false;
    }

    /**
     * Only a close event is acted on here. The drawer is closed and the results are filtered again
     * with whatever the drawer has set.
     */
    @Subscribe
    public void onOpenCloseFilterEvent(OpenCloseFilterEvent event) {
        if (!event.toOpen) {
            closeFilterDrawer();
            doFilter();
        }
    }

    /**
     * Unregisters from the bus so that no events reach this controller while the screen is paused.
     * This call must pair with the register call in onResume.
     */
    public void onPause() {
        AppController.getInstance().getBus().unregister(this);
        hideKeyboard();
    }

    /**
     * Puts the chosen query in the box, places the cursor at its end, and searches. startSearch
     * reads the query back from the box.
     */
    @Override
    public void onQuerySelect(String query) {
        searchBox.setText(query);
        searchBox.setSelection(query.length());
        showLoadingIcon();
        startSearch();
    }

    /**
     * Removes the history entry; the helper is closed in finally even if the delete throws.
     */
    @Override
    public void onRemoveSelect(String query) {
        DBHelper db = new DBHelper(mActivity);
        try {
            db.deleteSearch(new RecentSearch(query));
        } finally {
            db.close();
        }
    }

    @Override
    public void onResponse(Object response) {
        Log.d(TAG, "onResponse");
    }

    /**
     * Registers on the bus first, so auth and filter events arrive. With no results, the list is
     * shown only when saved searches exist. With results, the existing adapter is reattached so
     * the earlier results reappear.
     */
    public void onResume() {
        AppController.getInstance().getBus().register(this);
        if (searchResults == null || searchResults.length == 0) {
            db = new DBHelper(mActivity);
            List<RecentSearch> recentSearchList = db.getAllSearches();
            if(recentSearchList.size()>0){
                rootView.findViewById(R.id.searchQueryList).setVisibility(View.VISIBLE);
            }}
        else {
            rootView.findViewById(R.id.removeSearchBtn).setVisibility(View.GONE);
            try{
                ((RecyclerView) rootView.findViewById(R.id.searchQueryList)).setAdapter(searchAdapter);
            }catch (Exception e){

            }
        }
    }

    /**
     * Entry point for the Enter key: hides the keyboard, shows the spinner, and searches using the
     * text in the box.
     */
    public void processSearch() {
        hideKeyboard();
        showLoadingIcon();
        startSearch();
    }

    public void showLoadingIcon() {
        rootView.findViewById(R.id.progress_bar_search_frag).setVisibility(View.VISIBLE);
    }

    /**
     * Searches with the text in the search box. It resets the buttons and error card, locks the
     * filter drawer, and saves the query in history. A category word then opens DealsFragment;
     * anything else goes to fetchObject.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void startSearch() {

        ImageView IvSpeak = (ImageView) mActivity.findViewById(R.id.btnSpeak);

        Button btnScan = (Button) mActivity.findViewById(R.id.btnScan);
        // Double quotes become spaces before trimming; for example "\"red shoes\"" turns into "red
        // shoes".
        String queryString = searchBox.getText().toString().replace('"', ' ').trim();
        btnScan.setVisibility(View.GONE);

        hideFilterButton();
        hideChangeViewButton();
        lockFilterDrawer();
        hideErrorMessage();

        DBHelper db = new DBHelper(mActivity);
        List<RecentSearch> recentSearches = db.getAllSearches();
        // Every stored entry that equals the query ignoring case triggers a delete of the current
        // query. The query is then added once below, which keeps history free of duplicates.
        for (RecentSearch search : recentSearches) {
            if (search.getRecent().compareToIgnoreCase(queryString) == 0) {
                Log.i(TAG, "DELETEING QUERY " + queryString);
                db.deleteSearch(new RecentSearch(queryString));
            } else {
                Log.i(TAG, "UNIQUE");
            }
        }

        // An empty query is searched but not saved to history.
        if(!queryString.isEmpty() && queryString!=null) {
            db.addSearchHistoryElements(new RecentSearch(queryString));
        }
        Log.i(TAG,"RECENT QUERY LIST IS " + recentSearches.toString());
        Log.i(TAG,"CURRENT QUERY IS " + queryString);

        RecyclerView recyclerView = (RecyclerView)mActivity.findViewById(R.id.searchQueryList);
        recyclerView.setVisibility(View.VISIBLE);

        // The match is exact and case-sensitive, so "camera" opens deals while "Camera" goes to
        // the search endpoint. Any earlier "Deals" entry is popped before the new one is added, so
        // they do not pile up on the back stack.
        if(categoryNames.containsValue(queryString)){
            hideLoadingIcon();
            ((AppCompatActivity) mActivity).getSupportFragmentManager().popBackStack("Deals", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            ((AppCompatActivity) mActivity).getSupportFragmentManager().beginTransaction().replace(R.id.search_deals_container, new DealsFragment(), "Deals").addToBackStack("Deals").commit();
        }
        else {
            mActivity.findViewById(R.id.removeSearchBtn).setVisibility(View.GONE);
            fetchObject(queryString);
        }
    }

    /**
     * Same flow as startSearch() for a given string, but it does not lock the filter drawer. For a
     * non-category query it sends both searchNow and fetchObject.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void startSearch(String queryString) {

        Button btnScan = (Button) mActivity.findViewById(R.id.btnScan);
        btnScan.setVisibility(View.GONE);

        // Loaded here because the query constructor never sets sharedPref, and both requests read
        // the app id and auth from it.
        this.sharedPref = HatkeSharedPrefManager.getInstance(mActivity);

        hideFilterButton();
        hideChangeViewButton();
        hideErrorMessage();

        DBHelper db = new DBHelper(mActivity);
        List<RecentSearch> recentSearches = db.getAllSearches();
        for (RecentSearch search : recentSearches) {
            if (search.getRecent().compareToIgnoreCase(queryString) == 0) {
                Log.i(TAG, "DELETEING QUERY " + queryString);
                db.deleteSearch(new RecentSearch(queryString));
            } else {
                Log.i(TAG, "UNIQUE");
            }
        }

        if(!queryString.isEmpty() && queryString!=null) {
            db.addSearchHistoryElements(new RecentSearch(queryString));
        }
        Log.i(TAG,"RECENT QUERY LIST IS " + recentSearches.toString());
        Log.i(TAG,"CURRENT QUERY IS " + queryString);

        if(categoryNames.containsValue(queryString)){
            hideLoadingIcon();
            ((AppCompatActivity) mActivity).getSupportFragmentManager().popBackStack("Deals", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            ((AppCompatActivity) mActivity).getSupportFragmentManager().beginTransaction().replace(R.id.search_deals_container, new DealsFragment(), "Deals").addToBackStack("Deals").commit();
        }
        else{
            mActivity.findViewById(R.id.removeSearchBtn).setVisibility(View.GONE);
            searchNow(queryString);
            fetchObject(queryString);
        }
    }

    /**
     * Orders sites by name. Because the TreeSet uses this order, two sites with the same name
     * count as one.
     */
    private class SortBySiteName implements Comparator<Site> {
        @Override
        public int compare(Site lhs, Site rhs) {
            return lhs.name.compareTo(rhs.name);
        }
    }

    /**
     * Recomputes indicesToShow off the main thread from the current filter parameters, then pushes
     * the new list to the existing adapter.
     */
    private class CustomFilter extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            Log.d(TAG, "filtering start");
            // A new list, so the one the adapter shows stays as it is until onPostExecute.
            indicesToShow = new ArrayList<>();

            // If min exceeds max, the bounds are swapped and written back; for example min 5000
            // and max 1000 become 1000 to 5000.
            long rangeMax = filterParameters.getRangeMax();
            long rangeMin = filterParameters.getRangeMin();

            // swap in case max < min
            if (rangeMax < rangeMin) {
                long temp = rangeMax;
                rangeMax = rangeMin;
                rangeMin = temp;
                filterParameters.setRangeMax(rangeMax);
                filterParameters.setRangeMin(rangeMin);
            }

            for (int i = 0; i < searchResults.length; i++) {
                if (searchResults[i].getPrice() < rangeMin)
                    continue;
                // The loop stops at the first price above the maximum, so results after it are
                // never checked.
                if (searchResults[i].getPrice() > rangeMax)
                    break;
                int sitePosition = searchResults[i].getPosition();
                // A selected count of 0 means no site filter. Otherwise a result is kept only when
                // its site position is ticked, and positions never put in the map read as false.
                if(filterParameters.getSelectedSitesCount()==0
                        || filterParameters.getSelectedSites().get(sitePosition,false)
                        ){
                    indicesToShow.add(i);
                }
            }

            return true;
        }

        @Override
        public void onPostExecute(Boolean successful) {
            // Stored in result so that a later list or grid toggle redraws the filtered set.
            result = indicesToShow;
            onFilter();
        }
    }

    /**
     * First pass over new results: collects the indices whose price is within the response's range
     * and the distinct sites sorted by name. It then shows the results and fills the filter
     * drawer.
     */
    private class GetIndicesToShowTask extends AsyncTask<SearchResult[], Void, ArrayList<Integer>> {

        @Override
        protected ArrayList<Integer> doInBackground(SearchResult[]... params) {
            // This runs off the main thread. sites and indicesToShow are filled as new lists, so the
            // ones the adapters show stay as they are until onPostExecute hands these over;
            // selectedSites is written in place.
            sites = new ArrayList<>();
            // Sites are added as results appear, and TreeSet.add keeps the first site of a given
            // name. For sites B, A, B, the list becomes A, B.
            TreeSet<Site> sortedSites = new TreeSet<>(new SortBySiteName());
            indicesToShow = new ArrayList<>();
            int i = 0;
            for (SearchResult x : searchResults) {
                if (x.getPrice() >= rangeMinPrice && x.getPrice() <= rangeMaxPrice) {
                    indicesToShow.add(i);
                }
                if (x.getSiteName() != null) {

                    sortedSites.add(new Site(x.getSiteName(),x.getSiteImage(),x.getPosition()));
                }
                i++;
            }

            // Each site is marked unselected, so the filter starts with nothing ticked.
            for(Site site:sortedSites){
                sites.add(site);
                selectedSites.put(site.sitePosition, false);
            }

            return indicesToShow;
        }

        /**
         * Back on the main thread, the steps run in this order: show the results, build
         * filterParameters, hand them to the drawer and unlock it, then reveal the filter and view
         * buttons.
         */
        @Override
        protected void onPostExecute(ArrayList<Integer> indices) {
            result = indices;
            showRecyclerView(indices);
            updateFilterParameters();
            updateFilterDrawer();
            showFilterButton();
            showChangeViewButton();
        }
    }
}

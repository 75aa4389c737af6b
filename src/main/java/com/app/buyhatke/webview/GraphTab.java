/*
 * Shows a product's price-history graph and price predictions in a fragment, driven by events from
 * the bus obtained through AppController. When a metadata event reports the graph as available,
 * the series is turned into JSON in webViewInput and a local HTML page is loaded into the WebView.
 * That page can read the JSON back through the JavaScript interface. The period buttons rebuild
 * webViewInput from graphData for a 30-day window, a 60-day window or the whole series, then
 * reload the page, while the three prediction slots switch which one is expanded. Every tap is
 * logged to a tracking endpoint, and the first flag limits graph setup to one successful metadata
 * event per page start.
 */
package com.app.buyhatke.webview;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.buyhatke.HatkeSharedPrefManager;
import com.app.buyhatke.R;
import com.app.buyhatke.models.GraphDatum;
import com.app.buyhatke.tracking.EventTracker;
import com.app.buyhatke.utils.AppController;
import com.app.buyhatke.utils.AppLogEvents;
import com.app.buyhatke.utils.Constants;
import com.app.buyhatke.utils.otto.MetaDataEvent;
import com.app.buyhatke.utils.otto.PageLoadEvent;
import com.app.buyhatke.utils.otto.PageStartEvent;
import com.app.buyhatke.utils.tape.NetworkTask;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as its own OnClickListener, so one onClick dispatches every view wired in onCreateView by
 * its view id.
 */
public class GraphTab extends Fragment implements View.OnClickListener{

    /**
     * JSON handed to the page through getInput; it is replaced before each loadUrl of the graph
     * page so a reload sees the current window.
     */
    private String webViewInput;
    /**
     * Prediction percentages as strings, in the order day, week, month, taken from the metadata
     * event.
     */
    private List<String> predictionData;
    /**
     * Full series from the last accepted metadata event; the one- and two-month views filter it
     * and the three-month view uses it whole.
     */
    private List<GraphDatum> graphData;
    /**
     * Scratch list for the filtered window, cleared and refilled on each one- or two-month tap.
     */
    private List<GraphDatum> fillGraph;
    private static final String TAG = "GraphTab";
    private static String CONFIRM = "Go for it.";
    private static String CANBUY = "Can buy.";
    private static String WAIT = "Nah, wait !";

    private static String CONFIRM_DETAIL = "Go for it. The price would remain more or less similar and no downward price trend is expected.";
    private static String CANBUY_DETAIL = "Can buy. You can buy it right now. There is a good chance that the price would remain similar. ";
    private static String WAIT_DETAIL = "Nah, wait ! The price is expected to drop in a while.";
    private String url;
    /**
     * True until a metadata event with an available graph has been handled since the last page
     * start; it gates onMetaDataEvent so later events for the same page do not reload the graph.
     */
    private boolean first=true;

    public GraphTab() {
        // Required empty public constructor
    }

    public void updateUrl(String urlinput){
        url = urlinput;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Button oneMonthButton = (Button) getView().findViewById(R.id.one_month_btn);
        Button twoMonthButton = (Button) getView().findViewById(R.id.two_month_btn);
        Button threeMonthButton = (Button) getView().findViewById(R.id.three_month_btn);
        // The chosen period button is painted solid blue (0xFF0066CC) and the other two are reset
        // to the button_rect drawable, so exactly one period looks selected.
        switch (id){
            case R.id.one_month_btn:
                // Each case logs the tap first and then updates the UI; the log request is queued
                // on Volley and does not hold up the redraw.
                graphItemClicked("one_month_btn");
                oneMonthButton.setBackgroundColor(0xFF0066CC);
                twoMonthButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_rect));
                threeMonthButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_rect));
                showOneMonthGraph();
                break;
            case R.id.two_month_btn:
                graphItemClicked("two_month_btn");
                twoMonthButton.setBackgroundColor(0xFF0066CC);
                oneMonthButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_rect));
                threeMonthButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_rect));
                showTwoMonthGraph();
                break;
            case R.id.three_month_btn:
                graphItemClicked("three_month_btn");
                threeMonthButton.setBackgroundColor(0xFF0066CC);
                twoMonthButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_rect));
                oneMonthButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_rect));
                showThreeMonthGraph();
                break;
            case R.id.graph_set_alert:
                graphItemClicked("graph_set_alert");
                doSetAlert();
                break;
            case R.id.prediction_day:
                graphItemClicked("prediction_day");
                // The prediction cases need predictionData to hold three numeric strings; the card
                // is shown only then (updatePredictionData). parseInt throws on non-numeric entries.
                showExpandedView(getView().findViewById(R.id.prediction_day), "2-3 Days", Integer.parseInt(predictionData.get(0)));
                showMinimizedView(getView().findViewById(R.id.prediction_week), "1 Week", Integer.parseInt(predictionData.get(1)));
                showMinimizedView(getView().findViewById(R.id.prediction_month), "1 month", Integer.parseInt(predictionData.get(2)));
                break;
            // The tapped slot is expanded and the other two minimized, so one slot is expanded at
            // a time; after the first tap the day title changes from the "Next 2-3 days" set in
            // updatePredictionData to "2-3 Days".
            case R.id.prediction_week:
                graphItemClicked("prediction_week");
                showMinimizedView(getView().findViewById(R.id.prediction_day), "2-3 Days", Integer.parseInt(predictionData.get(0)));
                showExpandedView(getView().findViewById(R.id.prediction_week), "1 Week", Integer.parseInt(predictionData.get(1)));
                showMinimizedView(getView().findViewById(R.id.prediction_month), "1 month", Integer.parseInt(predictionData.get(2)));
                break;
            case R.id.prediction_month:
                graphItemClicked("prediction_month");
                showMinimizedView(getView().findViewById(R.id.prediction_day), "2-3 Days", Integer.parseInt(predictionData.get(0)));
                showMinimizedView(getView().findViewById(R.id.prediction_week), "1 Week", Integer.parseInt(predictionData.get(1)));
                showExpandedView(getView().findViewById(R.id.prediction_month), "1 Month", Integer.parseInt(predictionData.get(2)));
                break;
        }
    }

    /**
     * Builds the alert request from the stored app id, auth id, device id and the hosting
     * activity's current page URL; the host must be a WebViewActivity or the cast throws.
     */
    private void doSetAlert(){
        WebView webView = (WebView) getView().findViewById(R.id.webview);
        HatkeSharedPrefManager hatkeSharedPrefManager = HatkeSharedPrefManager.getInstance(getContext());
        String pageUrl = ((WebViewActivity)getActivity()).getUrl();
        String appId = hatkeSharedPrefManager.getAppId();
        String appAuthId = hatkeSharedPrefManager.getAppAuthId();
        String alertUrl = "https://app-backend.example/application/setAlert.php";
        // appendQueryParameter percent-encodes each value, so a page URL containing its own ? and
        // & stays inside the url parameter.
        String mUrl = Uri.parse(alertUrl)
                .buildUpon()
                .appendQueryParameter("app_id", appId)
                .appendQueryParameter("app_auth", appAuthId)
                .appendQueryParameter("platform", "android")
                .appendQueryParameter("url", pageUrl)
                .appendQueryParameter("clientId",AppController.getInstance().getAndroidId())
                .toString();

        // The request goes through the app's network task queue instead of being sent here, and
        // the toast below appears right after queueing, before any response.
        NetworkTask task = new NetworkTask(mUrl, Constants.NetworkRequestType.SetAlert);
        AppController.getInstance().getNetworkTaskQueue().add(task);
        EventTracker.setAlertEvent(getActivity(),pageUrl);
        Toast.makeText(getActivity(),"Alert set",Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts a form-encoded log entry for a tap with the item name as its value; the response is
     * only logged and errors are ignored.
     */
    private void graphItemClicked(final String itemName){
        // The timestamp is taken at tap time, outside getParams, so each retry of this request
        // sends the same date.
        final String cDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
        Log.d("queryitemclick",itemName);
        StringRequest request = new StringRequest(Request.Method.POST, "https://tracking.app-backend.example/universalLog/" ,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        Log.d("serverresp",""+response.toString());
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", AppLogEvents.LOG_TYPE);
                params.put("action","GRAPH_ITEM_CLICK");
                params.put("value",itemName);
                params.put("platform","main_app");
                params.put("client_id",AppController.getInstance().getAndroidId());
                params.put("date",cDateTime);
                return params;
            }
        };
        // Tagged with this fragment so pending log requests can be cancelled together by tag.
        request.setTag(this);
        // 20-second timeout with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().getRequestQueue().add(request);

    }

    public class JavaScriptMethods {

        @JavascriptInterface
        public String getInput(){
            return webViewInput;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_graph_tab, container, false);

        // JavaScript must be enabled for the page to run and call getInput; DOM storage and zoom
        // are also enabled for the graph page.
        WebView myWebView = (WebView) view.findViewById(R.id.graph_web_view);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.getSettings().setBuiltInZoomControls(true);
        myWebView.getSettings().setSupportZoom(true);
        // Registers the interface so the page's JavaScript can reach it as a global object under
        // the given name.
        myWebView.addJavascriptInterface(new JavaScriptMethods(),"BuyHatke");
        Button oneMonthButton = (Button)view.findViewById(R.id.one_month_btn);
        oneMonthButton.setOnClickListener(this);
        Button twoMonthButton = (Button)view.findViewById(R.id.two_month_btn);
        twoMonthButton.setOnClickListener(this);
        Button threeMonthButton = (Button)view.findViewById(R.id.three_month_btn);
        // All seven clickable views share this fragment as their listener; the three-month button
        // is wired last but is handled the same way.
        view.findViewById(R.id.prediction_day).setOnClickListener(this);
        view.findViewById(R.id.prediction_week).setOnClickListener(this);
        view.findViewById(R.id.prediction_month).setOnClickListener(this);
        view.findViewById(R.id.graph_set_alert).setOnClickListener(this);
        threeMonthButton.setOnClickListener(this);
        return view;
    }

    @Subscribe
    public void onPageStartEvent(PageStartEvent event) {
        first=true;
    }

    @Subscribe
    public void onPageLoadEvent(PageLoadEvent event) {
        Log.d(TAG,"onPageLoadEvent");
        // Hide error
        View errorCard = getView().findViewById(R.id.error_card);
        errorCard.setVisibility(View.GONE);
    }

    @Subscribe
    public void onMetaDataEvent(MetaDataEvent event) {
        Integer graphAvailability = event.metaDatum.getAvailability().get(0).getGraphAvail();
        Log.d(TAG, "graphAvailability" + graphAvailability);
        Log.d("RelatedDealsTab", "OnMetaDataEvent First: " + first);
        // Once first is false, every further metadata event is ignored until the next page start,
        // whatever its availability.
        if(first) {
            if (graphAvailability != null && graphAvailability == 1) {
                View card = getView().findViewById(R.id.graph_card);
                card.setVisibility(View.VISIBLE);

                View predictionCard = getView().findViewById(R.id.prediction_card);
                predictionCard.setVisibility(View.VISIBLE);
                getView().findViewById(R.id.graph_set_alert).setVisibility(View.VISIBLE);

                // graphData keeps the whole series so the period buttons can filter it again
                // later; fillGraph starts empty.
                graphData = event.metaDatum.getGraphData();
                fillGraph = new ArrayList<GraphDatum>();
                Gson gson = AppController.getInstance().getGson();
                // The JSON is stored before loadUrl so the newly loaded page can read it through
                // getInput.
                webViewInput = gson.toJson(graphData);
                Log.d(TAG, "graphData:" + webViewInput);

                WebView myWebView = (WebView) getView().findViewById(R.id.graph_web_view);
                myWebView.loadUrl("file:///android_asset/graph.html");
                predictionData = event.metaDatum.getPredData();
                // Fills the prediction slots, or hides the prediction card made visible above when
                // the data is incomplete.
                updatePredictionData();

                // Cleared only on success; the else branch leaves first true so a later event for
                // the same page can still show the graph.
                first=false;
            } else {
                // Hide graph and prediction card
                getView().findViewById(R.id.graph_card).setVisibility(View.INVISIBLE);
                getView().findViewById(R.id.prediction_card).setVisibility(View.INVISIBLE);
                // Add no graph error message
                View errorCard = getView().findViewById(R.id.error_card);
                TextView errorMessage = (TextView) errorCard.findViewById(R.id.error_message);
                errorMessage.setText("No graph for this page");
                errorCard.setVisibility(View.VISIBLE);
                getView().findViewById(R.id.graph_set_alert).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Gives the slot weight 4 against 1 for minimized slots, so with one expanded and two
     * minimized the extra space splits 4:1:1 over a 50-pixel base width each. Only the long detail
     * text stays visible; the percent and the short verdict are hidden.
     */
    private void showExpandedView(View expandedView, String duration, int percentage) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(50, ViewGroup.LayoutParams.MATCH_PARENT, 4.0f);
        expandedView.setLayoutParams(layoutParams);
        TextView durationView = (TextView) expandedView.findViewById(R.id.prediction_title);
        durationView.setText(duration);

        new ExpandViewAnimation(durationView, 100, false);
        TextView percentView = (TextView) expandedView.findViewById(R.id.prediction_percent);
        percentView.setVisibility(View.GONE);
        TextView confirmView = (TextView) expandedView.findViewById(R.id.prediction_text);
        confirmView.setVisibility(View.GONE);
        TextView confirmDetail = (TextView) expandedView.findViewById(R.id.prediction_detail);
        confirmDetail.setVisibility(View.VISIBLE);
        setTextDetail(confirmDetail, percentage);
    }

    /**
     * Reverses showExpandedView with weight 1, the percent and short verdict shown and the detail
     * hidden; for 62 the percent reads "62%" and the verdict "Can buy.".
     */
    private void showMinimizedView(View minimizedView, String duration, int percentage) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(50, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        minimizedView.setLayoutParams(layoutParams);

        TextView durationView = (TextView) minimizedView.findViewById(R.id.prediction_title);
        durationView.setText(duration);
        TextView percentView = (TextView) minimizedView.findViewById(R.id.prediction_percent);
        percentView.setVisibility(View.VISIBLE);
        TextView confirmView = (TextView) minimizedView.findViewById(R.id.prediction_text);
        confirmView.setVisibility(View.VISIBLE);
        TextView confirmDetail = (TextView) minimizedView.findViewById(R.id.prediction_detail);
        confirmDetail.setVisibility(View.GONE);

        percentView.setText(String.valueOf(percentage) + "%");
        TextView predictionText = (TextView) minimizedView.findViewById(R.id.prediction_text);
        setTextSmall(predictionText, percentage);
    }

    /**
     * Thresholds are inclusive: 75 and above gives CONFIRM, 50 to 74 gives CANBUY, and anything
     * lower, negatives included, gives WAIT, so 75 shows "Go for it." and 74 shows "Can buy.".
     */
    private void setTextSmall(TextView textView, int percentage) {
        if(percentage >= 75) {
            textView.setText(CONFIRM);
        } else if(percentage >= 50) {
            textView.setText(CANBUY);
        } else {
            textView.setText(WAIT);
        }
    }

    /**
     * Uses the same 75 and 50 cutoffs as setTextSmall so the expanded and minimized wording agree,
     * with the percentage inserted into the sentence, e.g. 40 gives "There is a good 40% chance
     * ...".
     */
    private void setTextDetail(TextView textView, int percentage) {
        if(percentage >= 75) {
            textView.setText("There is a "+percentage+"% chance that the price would be more or less similar " +
                    "and no change is expected. So you can buy it now. ");
        } else if(percentage >= 50) {
            textView.setText("There is a "+percentage+"% chance of the price falling further. " +
                    "Set a price alert to get intimated when the price drops and save a lot. :) ");
        } else {
            textView.setText("There is a good "+percentage+"% chance of the price falling further. " +
                    "Set a price alert to get intimated when the price drops and make a purchase " +
                    "at the best price. :)");
        }
    }

    /**
     * Keeps the points whose day of year falls within 30 days before the last point. Dates are
     * read as yyyy-MM-dd hh:mm:ss, and graphData must be ordered oldest first because its first
     * and last entries define the range.
     */
    private void showOneMonthGraph(){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        Calendar cal = Calendar.getInstance();
        if(fillGraph!=null) {
            fillGraph.clear();
        }
        else{
            fillGraph = new ArrayList<GraphDatum>();
        }
        Gson gson = AppController.getInstance().getGson();
        if (graphData != null) {
            try {
                int endDay,startDay,day;
                final int size = graphData.size();
                // An empty graphData makes get(size-1) throw; the catch below absorbs it and
                // webViewInput keeps its previous JSON.
                cal.setTime(dateFormat.parse(graphData.get(size-1).getDate()));
                endDay = cal.get(Calendar.DAY_OF_YEAR);
                cal.setTime(dateFormat.parse(graphData.get(0).getDate()));
                startDay = cal.get(Calendar.DAY_OF_YEAR);
                Log.d("size","val="+">"+endDay+"  "+startDay);
                for (int i = 0; i < size; i++) {
                    cal.setTime(dateFormat.parse(graphData.get(i).getDate()));
                    day = cal.get(Calendar.DAY_OF_YEAR);
                    // Shift days past a year boundary so they compare after the first day
                    if(endDay<startDay){
                        endDay = endDay + 365;
                    }
                    if(day<startDay){
                        day = day+365;
                    }
                    // Across a new year, a first day of 350 and a last day of 20 give endDay 385
                    // and cutoff 355: a point on day 10 becomes 375 and is kept, while one on day
                    // 350 stays 350 and is dropped.
                    if(day>=(endDay-30)) {
                        Log.d("size","val="+">"+day);
                        fillGraph.add(graphData.get(i));
                    }
                }
               // Reached only if every date parsed; any parse failure skips this assignment, so
               // the page reloads with the previous window.
               webViewInput = gson.toJson(fillGraph);
            } catch (Exception e) {}
            // The page reloads even after an exception, but not when graphData is null.
            WebView myWebView = (WebView) getView().findViewById(R.id.graph_web_view);
            myWebView.loadUrl("file:///android_asset/graph.html");
        }
    }

    /**
     * Same filtering as showOneMonthGraph with a 60-day window: with endDay 385 the cutoff is 325,
     * so a point on day 330 is kept.
     */
    private void showTwoMonthGraph(){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        Calendar cal = Calendar.getInstance();
        if(fillGraph!=null) {
            fillGraph.clear();
        }
        else{
            fillGraph = new ArrayList<GraphDatum>();
        }
        Gson gson = AppController.getInstance().getGson();
        if (graphData != null) {
            try {
                int endDay,startDay,day;
                final int size = graphData.size();
                cal.setTime(dateFormat.parse(graphData.get(size-1).getDate()));
                endDay = cal.get(Calendar.DAY_OF_YEAR);
                cal.setTime(dateFormat.parse(graphData.get(0).getDate()));
                startDay = cal.get(Calendar.DAY_OF_YEAR);
                for (int i = 0; i < size; i++) {
                    cal.setTime(dateFormat.parse(graphData.get(i).getDate()));
                    day = cal.get(Calendar.DAY_OF_YEAR);
                    // Shift days past a year boundary so they compare after the first day
                    if(endDay<startDay){
                        endDay = endDay + 365;
                    }
                    if(day<startDay){
                        day = day+365;
                    }
                    if(day>=(endDay-60)) {
                        Log.d("size", "val=>" + day);
                        fillGraph.add(graphData.get(i));
                    }
                }
                webViewInput = gson.toJson(fillGraph);
                Log.d("size", "" + fillGraph.size());
            } catch (Exception e) {}
        }
        // Unlike the one-month view, the page reloads here even when graphData is null, with
        // webViewInput unchanged.
        WebView myWebView = (WebView) getView().findViewById(R.id.graph_web_view);
        myWebView.loadUrl("file:///android_asset/graph.html");
    }

    /**
     * Uses the whole graphData series with no date filtering; if graphData is null, Gson produces
     * the JSON text null.
     */
    private void showThreeMonthGraph(){
        Gson gson = AppController.getInstance().getGson();
        webViewInput = gson.toJson(graphData);
        WebView myWebView = (WebView) getView().findViewById(R.id.graph_web_view);
        myWebView.loadUrl("file:///android_asset/graph.html");
    }

    /**
     * Sets the initial layout, with the day slot expanded and the week and month slots minimized.
     */
    private void updatePredictionData() {
        View predictionCard = getView().findViewById(R.id.prediction_card);
        // The null checks guard only against missing entries; parseInt still throws on non-numeric
        // strings. Slot order is day, week, month. Without three entries the card is hidden, so its
        // slots cannot be tapped.
        if (predictionData != null && predictionData.size() == 3 && predictionData.get(0) != null && predictionData.get(1) != null && predictionData.get(2) != null) {
            showExpandedView(predictionCard.findViewById(R.id.prediction_day), "Next 2-3 days", Integer.parseInt(predictionData.get(0)));
            showMinimizedView(predictionCard.findViewById(R.id.prediction_week), "1 Week", Integer.parseInt(predictionData.get(1)));
            showMinimizedView(predictionCard.findViewById(R.id.prediction_month), "1 month", Integer.parseInt(predictionData.get(2)));
        } else {
            // GONE is used here, so the card takes no space, whereas the no-graph case uses
            // INVISIBLE.
            predictionCard.setVisibility(View.GONE);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Unregistering while paused keeps bus handlers, which call getView(), from running when
        // the fragment is not resumed; events posted in the meantime are not delivered here.
        AppController.getInstance().getBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        AppController.getInstance().getBus().register(this);
        //Google Analytics
        Tracker tracker = ((AppController) getActivity().getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
        // Sends a screen view named after this class's simple name each time the fragment resumes.
        tracker.setScreenName(getClass().getSimpleName());
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}

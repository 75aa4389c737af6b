/*
 * Drives the alerts tab. onResume fetches the user's alerts as JSON, Gson parses them into the
 * alerts list, and showAlerts sorts that list and rebuilds the RecyclerView adapter in the current
 * list or grid layout. A spinner selection, the view toggle and a successful removal each change
 * state and then call showAlerts, so the screen is redrawn from the alerts list. Requests are
 * tagged with this controller so that onPause can cancel any still pending.
 */
package com.app.buyhatke.alerts;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupMenu;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.buyhatke.HatkeSharedPrefManager;
import com.app.buyhatke.R;
import com.app.buyhatke.models.Alert;
import com.app.buyhatke.models.SiteInfo;
import com.app.buyhatke.utils.AppController;
import com.app.buyhatke.utils.Constants;
import com.app.buyhatke.webview.WebViewActivity;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the alerts tab: fetches the user's alerts, shows them as a list or a grid, sorts them by
 * the spinner's choice (newest, biggest price drop, price low to high, price high to low), opens a
 * tapped alert's product and removes one from its overflow menu.
 */
public class AlertsController implements AdapterView.OnItemSelectedListener, AlertsAdapter.ViewHolder.ClickListener {

    private static final String ALERTS_URL = "https://compare.shopmate.example/application/currentStatus.php";
    private final AlertsFragment fragment;
    /**
     * Map from site id to image, taken from AppController once when the controller is built and
     * copied into sites on each showAlerts.
     */
    private final HashMap<Integer, String> siteImages;
    /**
     * Built from siteImages and handed to the adapter. put overwrites existing keys, so refilling
     * it on every redraw does not make it grow.
     */
    private final SparseArray<SiteInfo> sites = new SparseArray<>();
    /**
     * Replaced whole by each successful fetch and edited in place by removals. Click positions
     * from the adapter index into this list, so it must keep the order the adapter was given.
     */
    private List<Alert> alerts = new ArrayList<>();
    /**
     * 1 means a single-column list and any other value a two-column grid; changeView switches
     * between 1 and 2.
     */
    private int isList;
    /**
     * Spinner position used by sort: 1 is the largest drop first, 2 is price ascending, 3 is price
     * descending, and 0 or any other value is alert id descending.
     */
    private int sortOrder;

    public AlertsController(AlertsFragment fragment, int isList) {
        this.fragment = fragment;
        this.isList = isList;
        siteImages = AppController.getInstance().getAllSites();
    }

    /**
     * Price drop since the alert was added, positive when the price fell; for example, added at
     * 1200 and now 999 gives 201. Both prices are strings and are parsed on every comparison.
     */
    private static double drop(Alert alert) {
        return Double.parseDouble(alert.getPriceAdded()) - Double.parseDouble(alert.getCurPrice());
    }

    private void sort() {
        // The list is sorted in place, and the same object goes to the adapter, so click positions
        // follow the sorted order.
        Collections.sort(alerts, new Comparator<Alert>() {
            @Override
            public int compare(Alert a, Alert b) {
                switch (sortOrder) {
                    case 1:
                        // The arguments are swapped so the larger drop comes first; drops of 201
                        // and 50 sort as 201, then 50.
                        return Double.compare(drop(b), drop(a));
                    case 2:
                        return Double.compare(Double.parseDouble(a.getCurPrice()), Double.parseDouble(b.getCurPrice()));
                    case 3:
                        return Double.compare(Double.parseDouble(b.getCurPrice()), Double.parseDouble(a.getCurPrice()));
                    default:
                        // The default case covers position 0 and orders by alert id with the
                        // arguments swapped, so the highest id comes first.
                        return b.getAlertId().compareTo(a.getAlertId());
                }
            }
        });
    }

    private void showAlerts() {
        View view = fragment.getView();
        // A response can arrive after the fragment's view is gone; in that case nothing is drawn.
        if (view == null) {
            return;
        }
        for (Map.Entry<Integer, String> site : siteImages.entrySet()) {
            sites.put(site.getKey(), new SiteInfo(site.getKey(), null, site.getValue()));
        }
        sort();
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.alerts_list);
        recyclerView.setLayoutManager(isList == 1 ? new LinearLayoutManager(fragment.getActivity())
                : new GridLayoutManager(fragment.getActivity(), 2));
        // A new adapter is made on every call instead of notifying the old one, so each change
        // redraws the whole list.
        recyclerView.setAdapter(new AlertsAdapter(alerts, sites, fragment, this, isList));
        // The empty-state view is shown exactly when there are no alerts, including after the last
        // one is removed.
        view.findViewById(R.id.alerts_empty).setVisibility(alerts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void fetchAlerts() {
        HatkeSharedPrefManager sharedPref = HatkeSharedPrefManager.getInstance(fragment.getActivity());
        String url = Uri.parse(ALERTS_URL).buildUpon()
                .appendQueryParameter("app_id", sharedPref.getAppId())
                .appendQueryParameter("app_auth", sharedPref.getAppAuthId())
                .appendQueryParameter("client_id", AppController.getInstance().getAndroidId())
                .appendQueryParameter("platform", "android").build().toString();
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The response must be a JSON array of alerts. Wrapping it in an ArrayList
                    // makes the list modifiable, which removeAlert relies on, because
                    // Arrays.asList alone is fixed-size.
                    alerts = new ArrayList<>(Arrays.asList(AppController.getInstance().getGson().fromJson(response, Alert[].class)));
                    showAlerts();
                } catch (JsonSyntaxException e) {
                    // On malformed JSON the previous alerts and screen stay as they were.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // The tag lets onPause cancel this request if the tab is left before the response arrives.
        request.setTag(this);
        AppController.getInstance().getRequestQueue().add(request);
    }

    private void removeAlert(final Alert alert) {
        HatkeSharedPrefManager sharedPref = HatkeSharedPrefManager.getInstance(fragment.getActivity());
        String url = Uri.parse(Constants.REMOVE_ALERT_URL).buildUpon()
                .appendQueryParameter("app_id", sharedPref.getAppId())
                .appendQueryParameter("app_auth", sharedPref.getAppAuthId())
                .appendQueryParameter("alert_id", String.valueOf(alert.getAlertId())).build().toString();
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The alert leaves the local list only after the server answers successfully; on
                // an error it stays shown.
                alerts.remove(alert);
                showAlerts();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        request.setTag(this);
        AppController.getInstance().getRequestQueue().add(request);
    }

    public void changeView() {
        // Switches 1 to 2 and any other value to 1; for example, 2 becomes 1, 1 becomes 2 and 0
        // becomes 1.
        isList = isList == 1 ? 2 : 1;
        // The button shows the layout the next tap switches to, so it shows the grid icon while in
        // list mode.
        fragment.getView().findViewById(R.id.btnChangeView)
                .setBackgroundResource(isList == 1 ? R.drawable.grid : R.drawable.list);
        showAlerts();
    }

    public void onPause() {
        AppController.getInstance().getRequestQueue().cancelAll(this);
    }

    public void onResume() {
        // The alerts are fetched again each time the tab resumes.
        fetchAlerts();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner position becomes the sort order directly, so the spinner's entries must stay
        // in the order that sort expects.
        sortOrder = position;
        fragment.setSelectedItem(position);
        showAlerts();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onItemClick(int viewHolderPosition) {
        // viewHolderPosition indexes the sorted list the adapter was built with.
        Alert alert = alerts.get(viewHolderPosition);
        Intent intent = new Intent(fragment.getActivity(), WebViewActivity.class);
        intent.putExtra("url", alert.getLink());
        intent.putExtra("position", alert.getPosition());
        fragment.startActivity(intent);
    }

    @Override
    public void onMenuButtonClick(View v, int viewHolderPosition) {
        final Alert alert = alerts.get(viewHolderPosition);
        PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
        // The menu has a single entry, so any item click removes the alert.
        popupMenu.getMenu().add("Remove");
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                removeAlert(alert);
                return true;
            }
        });
        popupMenu.show();
    }
}

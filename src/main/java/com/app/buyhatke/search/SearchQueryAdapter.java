/*
 * Shows recent searches as cards in a RecyclerView, bound straight to a list of RecentSearch that
 * the caller owns and that this adapter changes on removal. Each card reports taps to a
 * searchViewHolderClicks listener. The remove control passes the query text to onRemoveSelect and
 * drops the item from the list. Tapping the query calls onQuerySelect and also posts a
 * history-click event through Volley to a logging endpoint.
 */
package com.app.buyhatke.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.buyhatke.R;
import com.app.buyhatke.models.RecentSearch;
import com.app.buyhatke.utils.AppController;
import com.app.buyhatke.utils.AppLogEvents;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SearchQueryAdapter extends RecyclerView.Adapter<SearchQueryAdapter.QueryViewHolder> {
    private List<RecentSearch> recentSearchList;
    private Context context;
    /**
     * Receives every card tap; onStart passes the fragment's SearchController here.
     */
    searchViewHolderClicks mListener;
    private String TAG = "SearchQueryAdapter";

    /**
     * Both callbacks get only the query text, not the row id.
     */
    public interface searchViewHolderClicks {
        public void onRemoveSelect(String query);
        public void onQuerySelect(String query);
    }

    @Override
    public int getItemCount() {
        // Counts the caller's list, so a clear or change made elsewhere shows up after the next
        // notify.
        return (recentSearchList.size());
    }

    public SearchQueryAdapter(List<RecentSearch> recentSearchList, Context ctx, searchViewHolderClicks mListener) {
        this.recentSearchList = recentSearchList;
        context = ctx;
        this.mListener = mListener;
    }

    /**
     * Sends a POST and does not wait on it. The timestamp is formatted once, at tap time, in an
     * English locale, so a retry sends the same click time; the response is only logged and errors
     * are ignored.
     */
    private void queryClicked(final String query)
    {


        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        final String cDateTime = dateformat.format(new Date());
        Log.d("queryitemclick",query);
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://tracking.pricecompare.example/universalLog/", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("serverresp", "" + response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Form fields sent: log type, the fixed action name, the query text, a platform
                // label, the device's Android id and the click time.
                HashMap<String, String> hashMap = new HashMap<String, String>();

                hashMap.put("type", AppLogEvents.LOG_TYPE);
                hashMap.put("action", "SEARCH_HISTORY_CLICK");
                hashMap.put("value", query);
                hashMap.put("platform", "main_app");
                hashMap.put("client_id", AppController.getInstance().getAndroidId());
                hashMap.put("date", cDateTime);
                return hashMap;
            }
        };

        //Adding request to volley request queue
        strReq.setTag(this);
        // A 20000 ms timeout, one retry, and a backoff multiplier of 1.0, so the retry also waits
        // 20 seconds.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                1.0f));
        // Tagged with this adapter, so pending requests can be cancelled by tag through the shared
        // queue.
        AppController.getInstance().getRequestQueue().add(strReq);

    }

    @Override
    public void onBindViewHolder(QueryViewHolder holder, int position) {
        // Handlers capture the item rather than the position, so remove(query) drops that object
        // even if rows have shifted since binding.
        final RecentSearch query = recentSearchList.get(position);
        holder.queryText.setText((query.getRecent()));
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "REMOVE SELECTED FOR QUERY WITH ID " + query.getRecent() + " , " + query.getId());
                // The listener is told first, then the local list is changed, then the whole list
                // is redrawn.
                mListener.onRemoveSelect(query.getRecent());
                recentSearchList.remove(query);
                notifyDataSetChanged();
            }
        });
        holder.queryBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection is reported to the listener before the click is logged.
                mListener.onQuerySelect(query.getRecent());
                queryClicked(query.getRecent().toString());
            }
        });

    }

    @Override
    public QueryViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View itemView = LayoutInflater.
                from(context).
                inflate(R.layout.search_query_card, parent, false);

        return new QueryViewHolder(itemView);
    }

    public static class QueryViewHolder extends RecyclerView.ViewHolder {

        protected TextView queryText;
        protected LinearLayout removeButton;
        public searchViewHolderClicks mListener;
        protected LinearLayout queryBox;
        public QueryViewHolder(View v) {
            super(v);
            queryText = (TextView) v.findViewById(R.id.queryText);
            removeButton = (LinearLayout) v.findViewById(R.id.removeButton);
            queryBox = (LinearLayout) v.findViewById(R.id.queryBox);
            
        }
    }

    /**
     * Redraws every row, for callers that changed the shared list.
     */
    public void updateAdapter() {
        this.notifyDataSetChanged();
    }
}

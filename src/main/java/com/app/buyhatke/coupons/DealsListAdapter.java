/*
 * Feeds the deals list. Each row shows the text and success rate of one entry of the shared
 * coupons array, and dealsIndex picks which entries appear and in what order.
 */
package com.app.buyhatke.coupons;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.buyhatke.R;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Custom BaseAdapter for the ListView from which the Deals are shown in DealsTab
 */
public class DealsListAdapter extends BaseAdapter {
    private Context context;
    private JSONArray coupons;
    private LinkedList<Integer> dealsIndex;

    public DealsListAdapter(Context context, JSONArray coupons, LinkedList<Integer> dealsIndex) {
        this.context = context;
        this.coupons = coupons;
        this.dealsIndex = dealsIndex;
    }

    @Override
    public int getCount() {
        return dealsIndex.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Returns the index into coupons, not the row number. DealsTab's click handler uses this
        // id to find the tapped entry.
        return dealsIndex.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int relativePosition = dealsIndex.get(position);

        // A new row is inflated on every call, and convertView is never reused.
        convertView = inflater.inflate(R.layout.deals_list_item, parent, false);

        TextView deal = (TextView) convertView.findViewById(R.id.deal);
        TextView successPer = (TextView) convertView.findViewById(R.id.successPer);

        try {
            String dealText = coupons.getJSONObject(relativePosition).getString("text");
            String percent = coupons.getJSONObject(relativePosition).getString("successRate");

            // A rate longer than five characters is cut to its first four, e.g. "87.6543" becomes
            // "87.6". A five-character value such as "87.65" is kept whole.
            if (percent.length() > 5)
                percent = percent.substring(0, 4);
            deal.setText(dealText);
            successPer.setText(percent);

        } catch (JSONException e) {
            Log.d("couponsurl","here");

            e.printStackTrace();
        }

        return convertView;
    }
}

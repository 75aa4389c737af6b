/*
 * Feeds a ListView with a chosen subset of coupons from a JSONArray. couponIndex maps each row
 * position to an index into coupons, so the rows follow couponIndex order and leave out coupons it
 * does not list. getItemId returns that coupon index, and CouponTab's click handler uses it to
 * read the tapped coupon's fields.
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

public class CouponDetailListAdapter extends BaseAdapter {
    private JSONArray coupons;
    private Context context;
    /**
     * Its size is the row count. Each entry must be a valid index into coupons.
     */
    private LinkedList<Integer> couponIndex;


    public CouponDetailListAdapter(Context context, JSONArray coupons, LinkedList<Integer> couponIndex){
        this.context = context;
        this.coupons = coupons;
        this.couponIndex = couponIndex;
    }

    @Override
    public int getCount() {
        return couponIndex.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the row position itself, not a coupon object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // For example, with couponIndex [3, 7], row 1 has id 7, which points to
        // coupons.getJSONObject(7).
        return couponIndex.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int pos = couponIndex.get(position);
        View rowView = inflater.inflate(R.layout.coupon_detail_item, parent, false);
        TextView couponCode = (TextView) rowView.findViewById(R.id.coupon_code);
        TextView couponDescription = (TextView) rowView.findViewById(R.id.coupon_description);
        TextView successStats = (TextView) rowView.findViewById(R.id.successPercent);
        // All three values are read before any text is set. If any key is missing, none of the
        // three views is filled and the row keeps its layout defaults.
        try {
            String coupon = coupons.getJSONObject(pos).getString("coupon");
            String description = coupons.getJSONObject(pos).getString("text");
            String successRate = coupons.getJSONObject(pos).getString("successRate");

            couponCode.setText(coupon);
            couponDescription.setText(description);
            // Values up to 5 characters stay whole. Longer ones are cut to 4: "87.65" is kept,
            // while "87.6543" becomes "87.6".
            if(successRate.length()> 5)
                successRate = successRate.substring(0, 4);
            successStats.setText(successRate);

        } catch (JSONException e) {
            Log.d("couponsurl","here");
            e.printStackTrace();
        }


        return rowView;
    }
}

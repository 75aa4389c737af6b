/*
 * Shows coupon stores as clickable cells. Each store's position string is parsed to an int key
 * into siteList, whose value array gives the site name at [0] and the icon URL at [1]. The store's
 * count text is reworded into lines, and Picasso loads the icon through one shared rounded
 * transformation. Taps reach the OnItemClickListener with the adapter position, as in
 * CouponCategoryAdapter.
 */
package com.app.buyhatke.coupons;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.buyhatke.R;
import com.app.buyhatke.models.CouponCategory;
import com.app.buyhatke.models.CouponStore;
import com.app.buyhatke.utils.RoundedTransformation;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class CouponStoresAdapter extends RecyclerView.Adapter<CouponStoresAdapter.ViewHolder> {
    private CouponStore[] stores;
    private ViewHolder.OnItemClickListener onItemClickListener;
    private Context context;
    /**
     * The empty map set here is replaced by the constructor's argument.
     */
    private HashMap<Integer, String[]> siteList = new HashMap<>();
    private String result;
    private CouponCategory[] categories;
    private static final long cacheExpired = 2 * DateUtils.MINUTE_IN_MILLIS;
    private static final long cacheHitButRefreshed = 1 * DateUtils.MINUTE_IN_MILLIS;
    /**
     * One transformation instance serves every row.
     */
    private RoundedTransformation transformation = new RoundedTransformation(70, 0);


    public CouponStoresAdapter(CouponStore[] stores, ViewHolder.OnItemClickListener onItemClickListener,  HashMap<Integer, String[]> siteList) {
        this.stores = stores;
        this.onItemClickListener = onItemClickListener;
        this.siteList = siteList;
    }

    @Override
    public int getItemCount() {
        return stores.length;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // Throws on a non-numeric position. A key missing from siteList makes get return null, and
        // the array access below throws.
        int position = Integer.parseInt(stores[i].getPosition());
        Log.d("Name",siteList.toString());
        String siteImageUrl = siteList.get(position)[1];
        viewHolder.siteName.setText(siteList.get(position)[0]);
        // Each replacement is case-sensitive and applies to every match. For example, "5 Coupons
        // and 3 Deals" becomes "5 Coupons\n3 Offers".
        String details = stores[i].getCount().replace(" and ", "\n");
        details = details.replace("Deals","Offers");
        viewHolder.details.setText(details);
        // The placeholder shows until the image arrives. fit() makes Picasso wait for the view's
        // measured size, and centerInside scales the image to fit within it.
        Picasso.with(context).load(siteImageUrl).placeholder(R.drawable.ic_bag_v_rounded).transform(transformation).fit().centerInside().into(viewHolder.siteIcon);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Set before any bind, because RecyclerView creates a holder before binding it.
        // onBindViewHolder depends on this for Picasso.
        context = viewGroup.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.coupon_stores_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(itemView, i, onItemClickListener);
        itemView.setOnClickListener(viewHolder);
        return viewHolder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView categoryName;
        private OnItemClickListener onItemClickListener;
        private TextView siteName;
        private ImageView siteIcon;
        private TextView details;

        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }
        public ViewHolder(View view, int viewType, OnItemClickListener onItemClickListener) {
            super(view);
            this.onItemClickListener = onItemClickListener;
            siteName = (TextView) view.findViewById(R.id.coupon_store_name);
            siteIcon = (ImageView) view.findViewById(R.id.coupon_store_icon);
            siteIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // These ids must exist in coupon_stores_item, or the bind throws.
            details = (TextView) view.findViewById(R.id.coupon_text);
        }

        @Override
        public void onClick(View v) {
            // The position may be RecyclerView.NO_POSITION (-1) during removal or layout; such a
            // tap is dropped.
            if (getAdapterPosition() != RecyclerView.NO_POSITION)
                onItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }
}

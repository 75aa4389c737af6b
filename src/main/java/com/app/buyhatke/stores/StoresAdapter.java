/*
 * Shows an array of stores as clickable grid items, each with an icon loaded by Picasso and,
 * optionally, a shortened site name. RecyclerView first calls onCreateViewHolder, which captures
 * the parent's context and wires every holder to the one shared click listener. It then calls
 * onBindViewHolder, which fills that holder for a single position. A tap goes from the holder's
 * onClick to the listener with the adapter position, and the listener looks up the store itself.
 */
package com.app.buyhatke.stores;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.buyhatke.R;
import com.app.buyhatke.models.Store;
import com.app.buyhatke.utils.RoundedTransformation;
import com.squareup.picasso.Picasso;

public class StoresAdapter extends RecyclerView.Adapter<StoresAdapter.ViewHolder> {
    private Store[] stores;
    private Context context;
    /**
     * Fixed for the whole adapter, so a recycled holder never needs its name visibility reset when
     * it moves to another position.
     */
    private final boolean showText;
    /**
     * The item count is kept apart from the array. The second constructor must get a size no
     * larger than stores.length, or binding a position past the end throws
     * ArrayIndexOutOfBoundsException.
     */
    private int size;
    private ViewHolder.OnItemClickListener onItemClickListener;
    /**
     * A single transformation instance is shared by every image load in this adapter.
     */
    private RoundedTransformation transformation = new RoundedTransformation(80, 0);


    public StoresAdapter(Store[] stores, ViewHolder.OnItemClickListener onItemClickListener) {
        this.stores = stores;
        this.onItemClickListener = onItemClickListener;
        showText = true;
        size = stores.length;
    }
    public StoresAdapter(Store[] stores, ViewHolder.OnItemClickListener onItemClickListener, boolean showText, int size) {
        this.stores = stores;
        this.onItemClickListener = onItemClickListener;
        this.showText = showText;
        this.size = size;
    }

    @Override
    public int getItemCount() {
        return size;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if(showText) {
            String siteName = stores[position].getSiteName();

            // The checks run in order and the first match wins. For example, "Croma Retail"
            // becomes "Croma", and a name holding both "Shopnine" and "Croma" becomes "Shop19".
            // Any other name is shown as given.
            if (siteName.contains("Shopnine")) {
                siteName = "Shop19";
            } else if (siteName.contains("Croma")) {
                siteName = "Croma";
            } else if (siteName.contains("HomeShop")) {
                siteName = "HomeShop";
            }

            holder.siteName.setText(siteName);
        }
        else
            holder.siteName.setVisibility(View.GONE);


        String imgUrl = stores[position].getSiteImage();
        // context is non-null here because RecyclerView creates each holder through
        // onCreateViewHolder before binding it. The placeholder shows until the image arrives.
        // fit() waits for the ImageView to be measured and scales the image to that size, kept
        // within its bounds by centerInside.
        Picasso.with(context)
                .load(imgUrl)
                .placeholder(R.drawable.ic_bag_v_rounded)
                .transform(transformation)
                .centerInside()
                .fit()
                .into(holder.siteIcon);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context =  parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.store_item, parent, false);
        return new ViewHolder(view, viewType, onItemClickListener);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        private ImageView siteIcon;
        private TextView siteName;
        private OnItemClickListener onItemClickListener;

        public ViewHolder(View itemView, int viewType, OnItemClickListener onItemClickListener) {
            super(itemView);
            this.onItemClickListener = onItemClickListener;
            // The whole item view is the click target, not only the icon or the text.
            itemView.setOnClickListener(this);

            siteName = (TextView) itemView.findViewById(R.id.store_name);
            siteIcon = (ImageView) itemView.findViewById(R.id.store_icon);
        }

        @Override
        public void onClick(View v) {
            // This can be NO_POSITION (-1) while the adapter is updating; such a tap is dropped.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION)
                onItemClickListener.onItemClick(v, position);
        }

        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }
    }

}

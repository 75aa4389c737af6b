/*
 * Shows the filter's sites as a two-column-capable grid of tiles, each with a name and an icon,
 * tracking selection in a SparseArray keyed by Site.sitePosition that the caller owns.
 * onBindViewHolder reads that map to mark each tile selected. A tap, handled by the ViewHolder,
 * flips the map entry and the tile view, then reports the site's position to the listener. Icons
 * load through Picasso, from a rebased URL or a bundled fallback.
 */
package com.app.buyhatke.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.buyhatke.R;
import com.app.buyhatke.models.Site;
import com.app.buyhatke.utils.RoundedTransformation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class SearchFilterAdapter extends RecyclerView.Adapter<SearchFilterAdapter.ViewHolder> {
    /**
     * Shared by reference with the caller: taps write here, and the caller reads and clears it.
     */
    private SparseArray<Boolean> selectedSites;
    private ArrayList<Site> sites;
    private final ViewHolder.OnItemClickListener onItemClickListener;
    /**
     * Set in onCreateViewHolder, which runs before any bind, so Picasso always gets a context.
     */
    private Context context;
    private final static  String SITE_ICON_URL = "https://compare.shopsite.example/images/site_icons_m/";
    private RoundedTransformation transformation;

    public SearchFilterAdapter(ArrayList<Site> sites, SparseArray<Boolean> selectedSites, ViewHolder.OnItemClickListener onItemClickListener){
        this.sites = sites;
        this.selectedSites = selectedSites;
        this.transformation = new RoundedTransformation(80, 0);
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return sites.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RequestCreator creator;

        holder.siteName.setText(sites.get(position).name);

        String imageUrl = sites.get(position).imageUrl;
        // The stored URL's first 35 characters are dropped and the rest is appended to the icon
        // base URL, so the stored URL must have at least 35 characters.
        if(imageUrl != null && !TextUtils.isEmpty(imageUrl)){
            imageUrl = imageUrl.substring(35);
            imageUrl = SITE_ICON_URL + imageUrl;
            creator = Picasso.with(context).load(imageUrl);

        }
        else{
            // A missing or empty URL falls back to the bundled bag icon.
            creator = Picasso.with(context).load(R.drawable.ic_bag_v_rounded);
        }

        creator.into(holder.siteIcon);
        // Sites absent from the map show as unselected, which is how the emptied map from Clear
        // all renders.
        boolean selected = selectedSites.get(sites.get(position).sitePosition, false);
        holder.itemView.setSelected(selected);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).
                inflate(R.layout.filter_store_item, parent, false);
        // The holder gets the same list and map references, so its taps edit the adapter's data in
        // place.
        ViewHolder viewHolder = new ViewHolder(view, sites, selectedSites, onItemClickListener);

        view.setOnClickListener(viewHolder);
        return viewHolder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView siteName;
        public ImageView siteIcon;
        private final SparseArray<Boolean> selectedSites;
        private final OnItemClickListener onItemClickListener;
        private ArrayList<Site> sites;

        public interface OnItemClickListener{
            void onItemClick(int sitePosition);
        }


        public ViewHolder(View view, ArrayList<Site> sites,
                          SparseArray<Boolean> selectedSites, OnItemClickListener onItemClickListener){

            super(view);
            this.sites = sites;
            this.onItemClickListener = onItemClickListener;
            this.selectedSites = selectedSites;
            siteName = (TextView) view.findViewById(R.id.filter_site_name);
            siteIcon = (ImageView) view.findViewById(R.id.filter_site_icon);
        }

        @Override
        public void onClick(View view) {
            // The key is the site's own sitePosition, not the grid slot index.
            int sitePosition = sites.get(getAdapterPosition()).sitePosition;

            boolean selected = selectedSites.get(sitePosition, false);

            // The entry is toggled before the listener runs, because the listener reads the new
            // value from the map to adjust its count.
            selectedSites.put(sitePosition, !selected);
            view.setSelected(!selected);
            onItemClickListener.onItemClick(sitePosition);

        }


    }
}

/*
 * Holds the full results array plus a list of indices into it, so a filter or a new order changes
 * only the index list. onCreateViewHolder picks the layout from isSearchList and keeps the
 * parent's context for Picasso. onBindViewHolder maps each adapter position through indices to a
 * result. Each ViewHolder keeps a reference back to the adapter, so its click handler reads the
 * current indices and listener.
 */
package com.app.buyhatke.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.buyhatke.R;
import com.app.buyhatke.models.SearchResult;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Search results at the given indices, as list rows (isSearchList 1) or grid cells (2). A tap
 * reports the index into the full results array.
 */
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {

    private SearchResult[] results;
    /**
     * Indices into results in display order; its size is the item count, and every entry must be a
     * valid index into results. For example, [4, 0] shows results[4] first, and a tap on that row
     * reports 4.
     */
    private ArrayList<Integer> indices;
    private final ViewHolder.OnItemClickListener listener;
    /**
     * 1 selects the list row layout; any other value selects the grid cell.
     */
    private final int isSearchList;
    /**
     * Set when the first holder is created and used by binding for Picasso; a holder is always
     * created before it is bound.
     */
    private Context context;

    public SearchAdapter(SearchResult[] results, ArrayList<Integer> indices,
                         ViewHolder.OnItemClickListener listener, int isSearchList) {
        this.results = results;
        this.indices = indices;
        this.listener = listener;
        this.isSearchList = isSearchList;
    }

    /**
     * Replaces both references together, so the indices keep pointing into the array they were
     * built for.
     */
    public void updateData(SearchResult[] results, ArrayList<Integer> indices) {
        this.results = results;
        this.indices = indices;
    }

    /**
     * The rows open through the listener, which holds the ids, so they keep none.
     */
    public void upgradeAppAuth(String appId, String appAuth) {
    }

    @Override
    public int getItemCount() {
        return indices.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SearchResult result = results[indices.get(position)];
        holder.title.setText(result.getProd());
        // Shown as a whole amount after the rupee sign, so a price of 1499 becomes "₹1499".
        holder.price.setText("₹" + result.getPrice());
        holder.site.setText(result.getSiteName());
        // A null or empty url skips the Picasso load entirely.
        if (result.getImage() != null && !result.getImage().isEmpty()) {
            // fit() scales the image to the ImageView's measured size, and centerInside keeps the
            // whole image visible within it.
            Picasso.with(context).load(result.getImage()).fit().centerInside().into(holder.image);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(isSearchList == 1 ? R.layout.search_result_list_item
                : R.layout.search_result_grid_item, parent, false);
        return new ViewHolder(view, this);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final SearchAdapter adapter;
        private final ImageView image;
        private final TextView title;
        private final TextView price;
        private final TextView site;

        public ViewHolder(View view, SearchAdapter adapter) {
            super(view);
            this.adapter = adapter;
            image = (ImageView) view.findViewById(R.id.result_image);
            title = (TextView) view.findViewById(R.id.result_title);
            price = (TextView) view.findViewById(R.id.result_price);
            site = (TextView) view.findViewById(R.id.result_site);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns NO_POSITION while the item is being removed or before
            // layout has caught up, so such taps are dropped.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                // The listener gets the index into results, not the row's place on screen.
                adapter.listener.onItemClick(adapter.indices.get(position));
            }
        }

        public interface OnItemClickListener {
            void onItemClick(int position);
        }
    }
}

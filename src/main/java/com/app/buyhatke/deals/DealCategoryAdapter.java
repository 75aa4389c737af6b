/*
 * Builds the six category rows of the all-category tab, each a title over a horizontal
 * RecyclerView filled by its own DealsAdapter. With Deals present, position n (0 to 5) takes its
 * items from getCatDeals(n+1) and its title from that list's first item. With Deals null, every
 * row gets a placeholder DealsAdapter. The click listener received in the constructor is passed
 * unchanged to each nested data adapter.
 */
package com.app.buyhatke.deals;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.buyhatke.R;
import com.app.buyhatke.models.DealItem;
import com.app.buyhatke.models.Deals;

import java.util.List;

public class DealCategoryAdapter extends RecyclerView.Adapter<DealCategoryAdapter.ViewHolder> {


    private Context context;
    private DealsAdapter.ViewHolder.OnItemClickListener onItemClickListener;
    private Deals deals;
    /**
     * Holds only the nested adapter bound most recently; each bind overwrites it, so it tracks no
     * particular row.
     */
    public DealsAdapter adapter;

    public DealCategoryAdapter(Context context, Deals deals, DealsAdapter.ViewHolder.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        this.context = context;
        this.deals = deals;
    }

    /**
     * Position maps one-to-one to a category list; for example, position 2 binds getCatDeals3() in
     * card mode. The default branch uses the no-argument DealsAdapter, which shows placeholders.
     */
    private void setAdapter(ViewHolder holder, int position) {
        // type 1: deal cards with data
        switch (position) {
            case 0:
                adapter = new DealsAdapter(deals.getCatDeals1(), DealsAdapter.DATA_WITH_CARD, onItemClickListener);
                break;
            case 1:
                adapter = new DealsAdapter(deals.getCatDeals2(), DealsAdapter.DATA_WITH_CARD, onItemClickListener);
                break;
            case 2:
                adapter = new DealsAdapter(deals.getCatDeals3(), DealsAdapter.DATA_WITH_CARD, onItemClickListener);
                break;
            case 3:
                adapter = new DealsAdapter(deals.getCatDeals4(), DealsAdapter.DATA_WITH_CARD, onItemClickListener);
                break;
            case 4:
                adapter = new DealsAdapter(deals.getCatDeals5(), DealsAdapter.DATA_WITH_CARD, onItemClickListener);
                break;
            case 5:
                adapter = new DealsAdapter(deals.getCatDeals6(), DealsAdapter.DATA_WITH_CARD, onItemClickListener);
                break;
            default:
                adapter = new DealsAdapter();
                break;
        }
        holder.horizontalListView.setAdapter(adapter);
    }


    /**
     * The title is read from item 0 of the matching list, so each category list needs at least one
     * item. "Deals" remains only for positions outside 0 to 5.
     */
    private void setCategoryName(ViewHolder holder, int position) {
        String catName = "Deals";
        switch (position) {
            case 0:
                catName = deals.getCatDeals1().get(0).getCatName();
                break;
            case 1:
                catName = deals.getCatDeals2().get(0).getCatName();
                break;
            case 2:
                catName = deals.getCatDeals3().get(0).getCatName();
                break;
            case 3:
                catName = deals.getCatDeals4().get(0).getCatName();
                break;
            case 4:
                catName = deals.getCatDeals5().get(0).getCatName();
                break;
            case 5:
                catName = deals.getCatDeals6().get(0).getCatName();
                break;
            default:
                break;
        }
        holder.categoryName.setText(catName);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView categoryName;
        private RecyclerView horizontalListView;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            categoryName = (TextView) itemView.findViewById(R.id.deal_category_name);
            horizontalListView = (RecyclerView) itemView.findViewById(R.id.deal_category_horizontal_recycler);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // deals is fixed for this adapter instance; new data arrives as a new adapter from
        // AllCategoryTab.
        if (deals != null) {
            setCategoryName(holder, position);
            setAdapter(holder, position);
        } else {
            // type 0: placeholder cards while no data is loaded
            adapter = new DealsAdapter(null, DealsAdapter.NO_DATA_WITH_CARD, null);
            holder.horizontalListView.setAdapter(adapter);
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Replaces the context given to the constructor with the parent's context.
        context = parent.getContext();
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.card_deal_category, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView, viewType);
        // Each row gets its own horizontal layout manager, since a RecyclerView can't share one
        // with another.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        viewHolder.horizontalListView.setLayoutManager(linearLayoutManager);

        return viewHolder;
    }

    @Override
    public int getItemCount() {
        // Always six rows, matching the six category getters, whether or not data has loaded.
        return 6;
    }
}

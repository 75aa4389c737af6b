/*
 * Shows coupon categories as grid cells, each with the category name and an icon picked by
 * keywords in that name. onCreateViewHolder inflates a cell and makes its ViewHolder the cell's
 * click listener. onBindViewHolder fills the cell. A tap goes from the ViewHolder to the
 * OnItemClickListener given to the constructor, along with the cell's adapter position, which the
 * caller uses to index the same categories array.
 */
package com.app.buyhatke.coupons;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.buyhatke.R;
import com.app.buyhatke.models.CouponCategory;

public class CouponCategoryAdapter extends RecyclerView.Adapter<CouponCategoryAdapter.ViewHolder> {
    /**
     * Kept by reference and never copied. Its length is the item count, so a null array throws in
     * getItemCount.
     */
    private CouponCategory[] categories;
    private ViewHolder.OnItemClickListener onItemClickListener;
    private Context context;
    private static final long cacheExpired = 2 * DateUtils.MINUTE_IN_MILLIS;
    private static final long cacheHitButRefreshed = 1 * DateUtils.MINUTE_IN_MILLIS;

    public CouponCategoryAdapter(CouponCategory[] categories, ViewHolder.OnItemClickListener onItemClickListener) {
        this.categories = categories;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return categories.length;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // A null name would throw at the first contains call, after setText has already run.
        String  catname=categories[i].getCat_name();
        viewHolder.categoryName.setText(catname);
        // Matching is case-sensitive and the checks are not exclusive, so the last match wins. For
        // example, "Food and Kitchen" ends with the kitchen icon. A name matching no keyword shows
        // no icon, even in a recycled cell.
        viewHolder.categoryImage.setBackgroundResource(0);
        if(catname.contains("Baby"))
            viewHolder.categoryImage.setBackgroundResource(R.drawable.baby);
        if(catname.contains("Beauty"))
            viewHolder.categoryImage.setBackgroundResource(R.drawable.jewellery);
        if(catname.contains("Books"))
            viewHolder.categoryImage.setBackgroundResource(R.drawable.books);
        if(catname.contains("Electronics"))
            viewHolder.categoryImage.setBackgroundResource(R.drawable.electronics);
        if(catname.contains("Fashion"))
            viewHolder.categoryImage.setBackgroundResource(R.drawable.fashion);
        if(catname.contains("Flowers"))
            viewHolder.categoryImage.setBackgroundResource(R.drawable.gifts);
        if(catname.contains("Food"))
            viewHolder.categoryImage.setBackgroundResource(R.drawable.food);
        if(catname.contains("Health"))
            viewHolder.categoryImage.setBackgroundResource(R.drawable.health);

        if(catname.contains("Kitchen"))
            viewHolder.categoryImage.setBackgroundResource(R.drawable.kitchen);
        if(catname.contains("Miscellaneous"))
            viewHolder.categoryImage.setBackgroundResource(R.drawable.miscellaneous);
        if(catname.contains("Recharge"))
            viewHolder.categoryImage.setBackgroundResource(R.drawable.recharge);
        if(catname.contains("Travelling"))
            viewHolder.categoryImage.setBackgroundResource(R.drawable.travel);

        // Integer.parseInt throws NumberFormatException for an id that is not a plain decimal
        // integer, and that exception ends the bind.
        int catid=Integer.parseInt(categories[i].getCat_id());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Taken from the parent each time a cell is created, so it is set before any bind runs.
        context = viewGroup.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.coupon_store_category, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(itemView, i, onItemClickListener);
        // The whole cell is clickable, not only the icon or the text.
        itemView.setOnClickListener(viewHolder);
        return viewHolder;
    }

    /**
     * Holds the cell's two views so a bind does not look them up again, and forwards taps to the
     * listener passed in at creation.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView categoryName;
        private ImageView categoryImage;
        private OnItemClickListener onItemClickListener;

        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }

        public ViewHolder(View view, int viewType, OnItemClickListener onItemClickListener) {
            super(view);
            this.onItemClickListener = onItemClickListener;
            categoryName = (TextView) view.findViewById(R.id.category_name);
            // Both ids must exist in coupon_store_category, or these fields stay null and the bind
            // throws.
            categoryImage = (ImageView) view.findViewById(R.id.imgCat);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition() can be RecyclerView.NO_POSITION (-1) while the item is being
            // removed or laid out. Such a tap is dropped.
            if (getAdapterPosition() != RecyclerView.NO_POSITION)
                onItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }
}

/*
 * Feeds one strip of deals in one of four modes chosen by type. Two modes show real deals, as
 * cards or as plain items; the other two show six pulsing placeholders in either style. The
 * constructor fixes the mode and item count, and onCreateViewHolder picks the layout from the
 * mode. onBindViewHolder fills the title, struck-through MRP, price, drop percent and the image
 * loaded through Picasso. Each ViewHolder is its own item click listener and reports the tapped
 * item's link2 to the OnItemClickListener.
 */
package com.app.buyhatke.deals;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.buyhatke.R;
import com.app.buyhatke.models.DealItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class DealsAdapter extends RecyclerView.Adapter<DealsAdapter.ViewHolder> {

    private ViewHolder.OnItemClickListener onItemClickListener;
    private List<DealItem> dealItems;
    /**
     * Also picks the layout in onCreateViewHolder; the no-argument constructor leaves it at 0,
     * which is NO_DATA_WITH_CARD.
     */
    private int type;

    /**
     * Item count for the data modes; placeholder modes ignore it and report 6.
     */
    private int size;

    /**
     * Set only in onCreateViewHolder, so Picasso and the animations in bind use the context from
     * holder creation.
     */
    private Context context;

    private View view;

    /**
     * NO_DATA modes show placeholders, and WITH_CARD modes use the card layouts.
     */
    static final int NO_DATA_WITH_CARD = 0;
    static final int DATA_WITH_CARD = 1;
    static final int DATA_WITHOUT_CARD = 2;
    static final int NO_DATA_WITHOUT_CARD = 3;

    /**
     * With type left at 0, this adapter shows six placeholder cards.
     */
    public DealsAdapter() {
        this.dealItems = new ArrayList<>();
    }

    /**
     * size is read from the list only in the data modes, which need a non-null list. Placeholder
     * modes accept a null list.
     */
    public DealsAdapter(List<DealItem> dealItems, int type, ViewHolder.OnItemClickListener onItemClickListener) {
        this.dealItems = dealItems;
        this.type = type;
        this.onItemClickListener = onItemClickListener;
        if (type == DATA_WITH_CARD || type == DATA_WITHOUT_CARD)
            size = dealItems.size();
    }

    /**
     * Lets the caller show fewer items than the list holds. size must not exceed the list length,
     * because bind reads dealItems.get(position).
     */
    public DealsAdapter(List<DealItem> dealItems, int type, ViewHolder.OnItemClickListener onItemClickListener, int size) {
        this.dealItems = dealItems;
        this.type = type;
        this.onItemClickListener = onItemClickListener;
        this.size = size;
    }

    /**
     * Plain-item mode, showing the whole list.
     */
    public DealsAdapter(List<DealItem> dealItems, ViewHolder.OnItemClickListener onItemClickListener) {
        this.dealItems = dealItems;
        this.onItemClickListener = onItemClickListener;
        this.type = DATA_WITHOUT_CARD;
        this.size = dealItems.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (type == DATA_WITHOUT_CARD || type == DATA_WITH_CARD) {
            if (dealItems != null) {
                DealItem dealItem = dealItems.get(position);
                holder.title.setText(dealItem.getProd());
                // MRP is the old price, struck through by the flag the ViewHolder sets.
                holder.prevPrice.setText("₹" + dealItem.getMRP());
                holder.currentPrice.setText("₹" + dealItem.getPrice());
                // The drop is rounded to a whole number; for example, 37.6 shows as 38%.
                holder.priceDropPercent.setText(Math.round(dealItem.getPerDrop().doubleValue()) + "%");
                if (!TextUtils.isEmpty(dealItem.getImage())) {
                    // fit() scales to the ImageView's measured size, and centerInside keeps the
                    // whole image visible.
                    Picasso.with(context).load(dealItem.getImage()).fit().centerInside().into(holder.image);
                } else {
                    // A recycled row drops the previous deal's image and any load still pending.
                    Picasso.with(context).cancelRequest(holder.image);
                    holder.image.setImageDrawable(null);
                }
            }
        } else {
            try {
                // Placeholder rows restart the fade loop on every bind, in addition to the start
                // in the holder constructor.
                startAnimation(holder.rl, context);
            } catch (Exception e) {
            }
        }
    }

    // Loops a fade-out/fade-in animation on the placeholder view
    private static void startAnimation(final View v, Context context) {
        final Animation animFadeOut = AnimationUtils.loadAnimation(context, R.anim.anim_fade_out);
        final Animation animFadeIn = AnimationUtils.loadAnimation(context, R.anim.anim_fade_in);
        // Each animation's end starts the other, so the view keeps alternating until its animation
        // is replaced or cleared.
        v.startAnimation(animFadeOut);
        // Listeners attached after the start still fire, because the animation only advances on
        // later frames.
        animFadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.startAnimation(animFadeIn);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.startAnimation(animFadeOut);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        if (type == NO_DATA_WITH_CARD) {
            view = LayoutInflater.from(context).inflate(R.layout.dummy_deal_card, parent, false);
        } else if (type == DATA_WITH_CARD) {
            view = LayoutInflater.from(context).inflate(R.layout.card_deal, parent, false);
        } else if (type == DATA_WITHOUT_CARD) {
            view = LayoutInflater.from(context).inflate(R.layout.deal_item, parent, false);
        } else if (type == NO_DATA_WITHOUT_CARD) {
            view = LayoutInflater.from(context).inflate(R.layout.dummy_deal_card_2, parent, false);
        }
        // The holder keeps its own reference to the list and listener, and clicks read from those.
        ViewHolder viewHolder = new ViewHolder(view, type, dealItems, onItemClickListener, context);
        // The whole item view is clickable; the holder works out the tapped item from its adapter
        // position.
        view.setOnClickListener(viewHolder);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        // Placeholder modes always show six items, whatever size holds.
        if (type == NO_DATA_WITH_CARD || type == NO_DATA_WITHOUT_CARD)
            return 6;
        return size;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private List<DealItem> dealItems;
        private OnItemClickListener onItemClickListener;
        private TextView title;
        private ImageView image;
        private TextView currentPrice;
        private TextView prevPrice;
        private TextView priceDropPercent;
        private RelativeLayout rl;

        public ViewHolder(View itemView, int viewType, List<DealItem> dealItems, OnItemClickListener onItemClickListener, Context context) {
            super(itemView);
            this.dealItems = dealItems;
            this.onItemClickListener = onItemClickListener;
            title = (TextView) itemView.findViewById(R.id.deal_title);
            image = (ImageView) itemView.findViewById(R.id.deal_image);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            currentPrice = (TextView) itemView.findViewById(R.id.deal_current_price);
            prevPrice = (TextView) itemView.findViewById(R.id.deal_prev_price);
            priceDropPercent = (TextView) itemView.findViewById(R.id.deal_price_drop_percent);

            // viewType receives the adapter's mode, not a RecyclerView view type, so the
            // strike-through and the animation follow the mode.
            if (viewType == DATA_WITH_CARD || viewType == DATA_WITHOUT_CARD)
                prevPrice.setPaintFlags(prevPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            else if (viewType == NO_DATA_WITH_CARD || viewType == NO_DATA_WITHOUT_CARD) {
                // Only the placeholder layouts are looked up for rl, so rl stays null in the data
                // modes.
                rl = (RelativeLayout) itemView.findViewById(R.id.rl_deal_dummy_home);
                startAnimation(rl, context);

            }
        }

        @Override
        public void onClick(View v) {
            try {
                // getAdapterPosition can be -1 while layout is pending. The catch swallows any
                // exception from that, or from the null list and listener of placeholder mode.
                onItemClickListener.onItemClick(dealItems.get(getAdapterPosition()).getLink2());
            } catch (Exception e) {
            }
        }

        /**
         * AllCategoryTab implements this; url receives the deal's link2.
         */
        public interface OnItemClickListener {
            void onItemClick(final String url);
        }
    }
}

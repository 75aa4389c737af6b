/*
 * Binds Alert items into RecyclerView cards in a list or grid layout. Each card shows the title,
 * the current price, the change since the price was added (colored, with an up or down icon), the
 * product image, and a site logo looked up by id in the shared SparseArray. Clicks go through each
 * ViewHolder to the supplied ClickListener: the overflow icon fires the menu callback, and any
 * other click on the card fires the item callback, both with the holder's current adapter
 * position. The context used by the binding helpers is captured in onCreateViewHolder, which runs
 * before any bind.
 */
package com.app.buyhatke.alerts;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.buyhatke.R;
import com.app.buyhatke.models.Alert;
import com.app.buyhatke.models.SiteInfo;
import com.app.buyhatke.utils.RoundedTransformation;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AlertsAdapter extends RecyclerView.Adapter<AlertsAdapter.ViewHolder> {

    private List<Alert> alerts;
    private Context context;
    private AlertsFragment fragment;
    private ViewHolder.ClickListener listener;
    private final SparseArray<SiteInfo> sites;
    /**
     * 1 selects the list layout; any other value selects the grid layout.
     */
    private int isList ; //check grid or list
    /**
     * One instance is shared by every site-icon load.
     */
    private RoundedTransformation transformation = new RoundedTransformation(80, 0);

    public AlertsAdapter(List<Alert> alerts, SparseArray<SiteInfo> sites, AlertsFragment fragment,
                         ViewHolder.ClickListener listener, int isList) {
        this.alerts = alerts;
        this.fragment = fragment;
        this.listener = listener;
        this.sites = sites;
        this.isList = isList;

    }

    /**
     * The cast truncates toward zero, so 499.99 becomes 499.
     */
    private int getIntegerfromDouble(double priceDoubleValue){

        return  (int)priceDoubleValue;
    }

    /**
     * Both prices must be numeric strings, or parseDouble throws. They are truncated before
     * subtracting: current 499.9 and added 550.2 give 499 - 550 = -51, shown as "₹51" in the drop
     * color with the decrease icon. A difference of zero takes the rise branch.
     */
    private void setPriceChangeText(ViewHolder holder, Alert alert){
        String curPriceStr = alert.getCurPrice();
        double curPriceValue = Double.parseDouble(curPriceStr);
        int curPrice = getIntegerfromDouble(curPriceValue);
        String addedPriceStr = alert.getPriceAdded();
        double addedPriceValue = Double.parseDouble(addedPriceStr);
        int addedPrice = getIntegerfromDouble(addedPriceValue);
        int difference = curPrice - addedPrice;
        if(difference < 0){
            holder.productPriceChange.setText("₹" + Integer.toString(-difference));
            holder.productPriceChange.setTextColor(context.getResources().getColor(R.color.price_drop_text_color));
            holder.priceChangeIcon.setImageResource(R.mipmap.ic_price_decrease);
        }else{
            holder.productPriceChange.setText("₹" + Integer.toString(difference));
            holder.productPriceChange.setTextColor(context.getResources().getColor(R.color.price_rise_text_color));
            holder.priceChangeIcon.setImageResource(R.mipmap.ic_price_increase);
        }
    }

    /**
     * The alert's position string is parsed as the site id key. An unknown id shows the bundled
     * bag drawable, which also serves as placeholder and error image for a known site's logo.
     */
    private void setSiteIcon(ViewHolder holder, Alert alert){
        int siteId = Integer.parseInt(alert.getPosition());
        SiteInfo site = sites.get(siteId);
        if (site == null) {
            Picasso.with(context).load(R.drawable.ic_bag_v_rounded).fit().
                                    transform(transformation).into(holder.siteIcon);
        } else {
            Picasso.with(context).load(site.getImage()).fit().
                    placeholder(R.drawable.ic_bag_v_rounded).
                    error(R.drawable.ic_bag_v_rounded).
                    centerInside().
                    transform(transformation).into(holder.siteIcon);
        }

    }

    @Override
    public int getItemCount() {
        return alerts.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Alert alert = alerts.get(position);
        holder.productTitle.setText(alert.getProd());
        holder.productPrice.setText("₹"+alert.getCurPrice());
        setPriceChangeText(holder, alert);
        // The product image load is skipped when the image URL is the empty string.
        if (!"".equals(alert.getImage())) {
            Picasso.with(context).load(alert.getImage()).fit().centerInside().into(holder.productImage);
        }
        Log.d("chirkut", alert.getImage().toString() + "==  MY POSITION IS =="+position);
        // The menu icon's listener is set on every bind, while the whole card's listener is set
        // once when the holder is created.
        holder.menuIcon.setOnClickListener(holder);
        setSiteIcon(holder, alert);
    }

    /**
     * Stores the parent's context for the later bind helpers and chooses the layout from isList.
     */
    @Override
    public AlertsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View v;
        Log.d("grid", " "+isList);
        if(isList == 1) {
            v = LayoutInflater.from(context).inflate(R.layout.alerts_item, parent, false);
        }else{
            v = LayoutInflater.from(context).inflate(R.layout.alerts_item_grid, parent, false);
        }
        ViewHolder viewHolder= new ViewHolder(v, viewType, listener);
        v.setOnClickListener(viewHolder);
        return viewHolder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements
            Toolbar.OnMenuItemClickListener,
            View.OnClickListener {

        private ImageView siteIcon;
        private TextView productTitle;
        private TextView productPrice;
        private TextView productPriceChange;
        private ImageView productImage;
        private ImageView priceChangeIcon;
        private ImageView menuIcon;
        private ClickListener listener;

        public ViewHolder(View view, int viewType, ClickListener listener) {
            super(view);
            this.listener = listener;
            productTitle = (TextView) view.findViewById(R.id.alert_product_title);
            siteIcon = (ImageView) view.findViewById(R.id.alert_site_icon);
            siteIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            productPrice = (TextView) view.findViewById(R.id.alert_product_price);
            productPriceChange = (TextView) view.findViewById(R.id.alert_price_change_amount);
            productImage = (ImageView) view.findViewById(R.id.alert_product_image);
            priceChangeIcon = (ImageView) view.findViewById(R.id.alert_price_change_icon);
            menuIcon = (ImageView) view.findViewById(R.id.alert_overflow);

        }


        /**
         * Reports every menu item as handled without doing anything else.
         */
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            return true;
        }

        /**
         * Tells the overflow icon from the rest of the card by view id. The position is read at
         * click time, so it reflects any moves since binding.
         */
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.alert_overflow){
                listener.onMenuButtonClick(v, getAdapterPosition());
            }else{
                listener.onItemClick(getAdapterPosition());
            }
        }

        /**
         * Implemented by the adapter's creator; both callbacks receive the adapter position of the
         * clicked card.
         */
        public interface ClickListener {
            void onItemClick(int viewHolderPosition);
            void onMenuButtonClick(View v, int viewHolderPosition);
        }
    }
}

/*
 * Binds a list of related products to related_item rows in a RecyclerView, showing the name, the
 * original price struck through, the current price, the drop percentage and an image loaded with
 * Picasso. Row clicks go from the item view to its ViewHolder, which passes the view and adapter
 * position to the listener given to the constructor.
 */
package com.app.buyhatke.webview;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.buyhatke.R;
import com.app.buyhatke.models.RelatedDatum;
import com.app.buyhatke.utils.RoundedTransformation;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RelatedDealsAdapter extends RecyclerView.Adapter<RelatedDealsAdapter.ViewHolder> {
    private List<RelatedDatum> relatedData;
    private RoundedTransformation transformation = new RoundedTransformation(80, 0);
    /**
     * Taken from the parent in onCreateViewHolder and reused by onBindViewHolder for Picasso, so
     * binding relies on a holder having been created first.
     */
    private Context context;
    ViewHolder.OnItemClickListener listener;
    private String appId;
    private String appAuth;
    /**
     * The list is kept by reference, not copied; it must be non-null for getItemCount, and the
     * listener must be non-null for row clicks.
     */
    public RelatedDealsAdapter(List<RelatedDatum> relatedData, ViewHolder.OnItemClickListener listener) {
        this.relatedData = relatedData;
        this.listener = listener;
    }

    private int getIntegerfromDouble(double val){
        return (int)val;
    }

    @Override
    public RelatedDealsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.related_item, parent, false);
        ViewHolder vh = new ViewHolder(itemView, viewType, listener);
        // The holder itself is the click listener, so each click reports that holder's current
        // position.
        itemView.setOnClickListener(vh);
        return vh;
    }

    @Override
    public int getItemCount() {
        return relatedData.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Log.d("RelatedData", "Item: " + String.valueOf(relatedData.get(position)));
        Log.d("RelatedData", "Name: " + relatedData.get(position).getProd());
        holder.productName.setText(relatedData.get(position).getProd());
        // The MRP string is parsed as a double, so "1299" shows as ₹1299.0 and a non-numeric value
        // throws NumberFormatException; the strike-through flag is OR-ed onto the existing paint
        // flags.
        holder.productPrice.setText("\u20B9" + Double.parseDouble(relatedData.get(position).getMrp()));
        holder.productPrice.setPaintFlags(holder.productPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // Price and drop percentage are shown as their raw values, without parsing.
        holder.shippingPrice.setText("\u20B9" + relatedData.get(position).getPrice());
        holder.shippingTime.setText("Drop: " +relatedData.get(position).getPerDrop()+"%");

        // Only an empty image string skips the Picasso load; fit() sizes the image to the
        // ImageView's measured bounds.
        if(!"".equals(relatedData.get(position).getImage())) {
            Picasso.with(context).load(relatedData.get(position).getImage()).fit().centerInside().into(holder.productImage);
        }

    }

    /**
     * Looks up the row's views once per holder, so binding needs no further lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView productName;
        private TextView productPrice;
        private TextView shippingPrice;
        private TextView shippingTime;
        private ImageView productImage;
        private ViewHolder.OnItemClickListener mOnItemClickListener;

        public interface OnItemClickListener {
            void onItemClick(View v, int position);
        }
        public ViewHolder(View itemView, int itemType, ViewHolder.OnItemClickListener listener) {
            super(itemView);
            mOnItemClickListener = listener;
            productName = (TextView) itemView.findViewById(R.id.product_title);
            productPrice = (TextView) itemView.findViewById(R.id.product_price);
            shippingPrice = (TextView) itemView.findViewById(R.id.shipping_price);
            shippingTime = (TextView) itemView.findViewById(R.id.shipping_time);
            productImage = (ImageView) itemView.findViewById(R.id.product_image);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) when the item was
            // removed or an adapter update is pending, so listeners should check for it.
            mOnItemClickListener.onItemClick(view, getAdapterPosition());
        }
    }
}

/*
 * Binds a list of CompareDatum rows to a RecyclerView of comparison results, using one
 * search_result_item layout per row that shows title, price, shipping cost, delivery time, product
 * image and site icon. onCreateViewHolder inflates each row and keeps the parent's Context for
 * later Picasso loads and toasts. It also routes a tap on the row through ViewHolder.onClick to
 * the OnItemClickListener given to the constructor, which receives the adapter position. Each
 * row's alert button calls doSetAlert instead, which builds a request URL from the row's link plus
 * the app id and auth set by upgradeAppAuth, and queues it as a NetworkTask.
 */
package com.app.buyhatke.webview;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.buyhatke.R;
import com.app.buyhatke.models.CompareDatum;
import com.app.buyhatke.utils.AppController;
import com.app.buyhatke.utils.Constants;
import com.app.buyhatke.utils.RoundedTransformation;
import com.app.buyhatke.utils.tape.NetworkTask;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CompareAdapter extends RecyclerView.Adapter<CompareAdapter.ViewHolder> {
    /**
     * Held by reference, so getItemCount and every bind read the caller's list directly.
     */
    private List<CompareDatum> compareData;
    /**
     * Set only in onCreateViewHolder, so Picasso loads and the alert toast need a holder to have
     * been created first, which RecyclerView always does before any bind.
     */
    private Context context;
    /**
     * Null until upgradeAppAuth runs; both values go into every alert request as query parameters.
     */
    private String appId;
    private String appAuth;
    ViewHolder.OnItemClickListener listener;
    /**
     * One transformation instance is reused for every site icon load.
     */
    private RoundedTransformation transformation = new RoundedTransformation(80, 0);

    public CompareAdapter(List<CompareDatum> compareData, ViewHolder.OnItemClickListener listener) {
        this.compareData = compareData;
        this.listener = listener;
    }

    /**
     * Looks up the row's child views once at creation, so later binds only set their contents.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private OnItemClickListener mOnItemClickListener;
        private TextView productName;
        private TextView productPrice;
        private TextView shippingPrice;
        private TextView shippingTime;
        private ImageView productImage;
        private ImageView siteIcon;
        private Button alertIcon;

        public ViewHolder(View v, int viewType, OnItemClickListener listener) {
            super(v);
            mOnItemClickListener = listener;
            productName = (TextView) v.findViewById(R.id.product_title);
            productPrice = (TextView) v.findViewById(R.id.product_price);
            shippingPrice = (TextView) v.findViewById(R.id.shipping_price);
            shippingTime = (TextView) v.findViewById(R.id.shipping_time);
            productImage = (ImageView) v.findViewById(R.id.product_image);
            siteIcon = (ImageView) v.findViewById(R.id.site_icon);
            alertIcon = (Button) v.findViewById(R.id.set_alert);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current position at tap time, not the position it
            // had when bound.
            mOnItemClickListener.onItemClick(v, getAdapterPosition());
        }

        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }
    }

    private void doSetAlert(String alertLink) {
        Uri.Builder setAlertBuilder = Uri.parse("https://pricewatch.example/application/setAlert.php").buildUpon();
        setAlertBuilder.appendQueryParameter("app_id", appId);
        setAlertBuilder.appendQueryParameter("app_auth", appAuth);
        setAlertBuilder.appendQueryParameter("platform", "android");
        // appendQueryParameter encodes its value, so a product link that carries its own query
        // string stays a single parameter.
        setAlertBuilder.appendQueryParameter("url", alertLink);
        setAlertBuilder.appendQueryParameter("clientId", AppController.getInstance().getAndroidId());
        String alertUrl = setAlertBuilder.toString();
        Log.d("url", "Alert Url:" + alertLink);
        NetworkTask mAlertTask = new NetworkTask(alertUrl, Constants.NetworkRequestType.SetAlert);
        AppController.getInstance().getNetworkTaskQueue().add(mAlertTask);

        // The toast shows as soon as the task is queued, before any server response.
        Toast.makeText(context, "Alert set", Toast.LENGTH_SHORT).show();
    }

    private int getIntegerfromDouble(double d) {
        return (int) d;
    }

    private void setShipingPriceText(CompareAdapter.ViewHolder holder, int pos) {
        String delCost = compareData.get(pos).getDelCost();
        if (delCost != null) {
            // Example: "0" and "-1" both show Free Shipping, while "40" shows 40 above Shipping;
            // on null the view keeps the text it already had.
            if (delCost.equals("0") || delCost.equals("-1")) {
                holder.shippingPrice.setText("Free\nShipping");
            } else {
                holder.shippingPrice.setText(delCost + "\nShipping");
            }
        }
    }

    private void setShipingTimeText(CompareAdapter.ViewHolder holder, int pos) {
        String delTime = compareData.get(pos).getDelTime();
        if (delTime != null) {
            // "VARIABLE", "N/A" and the empty string all show N/A, the compareTo test being the
            // empty-string case; "3" shows 3 above DAYS.
            if (delTime.equals("VARIABLE") || delTime.equals("N/A") || delTime.compareTo("") == 0) {
                holder.shippingTime.setText("N/A");
            } else {
                holder.shippingTime.setText(delTime + "\nDAYS");
            }
        }
    }

    @Override
    public int getItemCount() {
        return compareData.size();
    }


    @Override
    public void onBindViewHolder(CompareAdapter.ViewHolder holder, final int position) {
        holder.productName.setText(compareData.get(position).getProd());
        // Parsing to double and concatenating prints a price of "1299" as ₹1299.0; a null or
        // non-numeric price throws here and the bind fails.
        holder.productPrice.setText("₹" + (Double.parseDouble(compareData.get(position).getPrice())));
        setShipingPriceText(holder, position);
        setShipingTimeText(holder, position);
        // Only a non-empty image address is loaded; otherwise the ImageView keeps what it showed
        // before.
        if (!"".equals(compareData.get(position).getImage())) {
            Picasso.with(context).load(compareData.get(position).getImage()).fit().centerInside().into(holder.productImage);
        }

        final String siteIconUrl = compareData.get(position).getSiteImage();

        // The listener captures the bind-time position and reads that row's link only when tapped.
        holder.alertIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSetAlert(compareData.get(position).getLink());
            }
        });
        // A site image path shorter than 35 characters makes substring throw; one of exactly 35
        // leaves only the icon folder.
        if (siteIconUrl != null) {
            // drop the first 35 characters of the site image path and load it from the icon host
            String newSiteIconUrl = "https://compare.pricewatch.example/images/site_icons_m/" + siteIconUrl.substring(35);
            Picasso.with(context).load(newSiteIconUrl).transform(transformation).fit().centerInside().into(holder.siteIcon);
        }
    }

    @Override
    public CompareAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View v = LayoutInflater.from(context).inflate(R.layout.search_result_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(v, viewType, listener);
        // The holder is the whole row's click listener, so a tap anywhere on it reaches the
        // constructor's listener.
        v.setOnClickListener(viewHolder);

        return viewHolder;
    }

    /**
     * Must be called before rows are bound for alerts to carry credentials; CompareTab calls it
     * right after creating the adapter.
     */
    public void upgradeAppAuth(String id, String auth) {
        this.appId = id;
        this.appAuth = auth;
    }

}

/*
 * Shows a product page scraped from a store's website. onCreateView reads the product URL from the
 * fragment arguments, binds the views and starts JSONParse, whose background step fetches the page
 * with Jsoup and fills the fragment's fields. onPostExecute then runs showPageContents on the main
 * thread to fill the views and wire the buy, alert and share buttons. Any exception there reveals
 * a retry button that replaces this fragment with a fresh one for the same URL. Scraped data
 * travels only through the fields, never through the task's result.
 */
package com.app.buyhatke.webview;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.buyhatke.HatkeSharedPrefManager;
import com.app.buyhatke.R;
import com.app.buyhatke.tracking.EventTracker;
import com.app.buyhatke.utils.AppController;
import com.app.buyhatke.utils.Constants;
import com.app.buyhatke.utils.tape.NetworkTask;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class FlipkartPageFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onCreateView and read by the scrape, the buy deep link, the alert request and the
     * share text.
     */
    String url;
    /**
     * Any of these stays null if the scrape stops before assigning it, since doInBackground
     * swallows every exception.
     */
    private String name, mrp, sp, imgUrl, specs, inStock, ratings, totalRating;
    private Button btnBuyFlipkart, btnRetry, btnSetAlert, btnShare;
    private ImageView imgProduct;
    private TextView txtProductName, specification, titleSpecification, txtMRP, txtSP, noOfRatings;
    private RatingBar rating;
    /**
     * Filled during the scrape; a retry builds a new fragment, so it starts again with an empty
     * buffer.
     */
    private StringBuffer specsText = new StringBuffer();
    private LinearLayout linearLayout;
    private JSONParse parse;

    private void doSetAlert() {
        // Credentials are read from shared preferences on every call.
        String appId = HatkeSharedPrefManager.getInstance(getContext()).getAppId();
        String appAuth = HatkeSharedPrefManager.getInstance(getContext()).getAppAuthId();
        Uri.Builder setAlertBuilder = Uri.parse("https://pricewatch.example/application/setAlert.php").buildUpon();
        setAlertBuilder.appendQueryParameter("app_id", appId);
        setAlertBuilder.appendQueryParameter("app_auth", appAuth);
        setAlertBuilder.appendQueryParameter("platform", "android");
        setAlertBuilder.appendQueryParameter("url", url);
        String alertUrl = setAlertBuilder.toString();
        NetworkTask mAlertTask = new NetworkTask(alertUrl, Constants.NetworkRequestType.SetAlert);
        AppController.getInstance().getNetworkTaskQueue().add(mAlertTask);

        // The tracking event and toast follow queuing without waiting for the request.
        EventTracker.setAlertEvent(getActivity(), url);
        Toast.makeText(getActivity(), "Alert set", Toast.LENGTH_SHORT).show();
    }

    private void shareUrl(){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET drops the share activity from this task if the task
        // is later reset from the launcher.
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        sendIntent.putExtra(Intent.EXTRA_TEXT, url + "  --Shared via PriceWatch http://link.pricewatch.example/EJ7");

        startActivity(Intent.createChooser(sendIntent, "Share link!"));
    }
    private void showPageContents() {
        linearLayout.setVisibility(View.VISIBLE);
        txtProductName.setText(name);
        Picasso.with(getActivity()).load(imgUrl).into(imgProduct);
        // An empty MRP or the literal text null hides the line; any other value, e.g. "Rs. 999",
        // shows as MRP: Rs. 999 struck through.
        if (mrp.isEmpty() || mrp.equalsIgnoreCase("null")) {
            txtMRP.setVisibility(View.GONE);
        } else {
            txtMRP.setVisibility(View.VISIBLE);
            txtMRP.setText("MRP: " + mrp);
            txtMRP.setPaintFlags(txtMRP.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        txtSP.setText("COST: " + sp);
        titleSpecification.setText(specs);
        specification.setText(specsText.toString());

        noOfRatings.setText(totalRating);
        // A page with no star text shows zero stars and a no-rating message; otherwise "4.2" sets
        // 4.2 stars, and a non-numeric value makes parseFloat throw into onPostExecute's catch.
        if (ratings.equalsIgnoreCase("")) {
            ratings = "0";
            noOfRatings.setText("No Rating For this Product");
        }
        rating.setVisibility(View.VISIBLE);
        rating.setRating(Float.parseFloat(ratings));
        // Case-insensitive match; any other value, an empty attribute included, shows the gray
        // out-of-stock label, while the click listener below is attached either way.
        if (!inStock.equalsIgnoreCase("In Stock")) {
            btnBuyFlipkart.setText("Out Of Stock");
            btnBuyFlipkart.setBackgroundColor(Color.GRAY);
        } else {
            btnBuyFlipkart.setText("BUY NOW");
            btnBuyFlipkart.setBackgroundColor(Color.parseColor("#ae773d"));
        }
        btnBuyFlipkart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PackageManager pm = getActivity().getPackageManager();
                try {
                    Intent intent = pm.getLaunchIntentForPackage("com.flipkart.android");
                    // A null launch intent means the store app is absent, so it is thrown as
                    // NameNotFoundException to reach the fallback that opens its Play Store
                    // listing.
                    if (intent == null) throw new PackageManager.NameNotFoundException();
                    intent.addCategory(Intent.ACTION_VIEW);
                    // The desktop host prefix is swapped for the deep-link prefix and two
                    // affiliate parameters are appended, so the installed app opens the same
                    // product.
                    intent.setData(Uri.parse(url.replace("http://www.flipkart.com", "http://dl.flipkart.com/dl") + "&affExtParam1=customFlip&affExtParam2=app"));
                    startActivity(intent);
                } catch (PackageManager.NameNotFoundException e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.flipkart.android"));
                    startActivity(intent);
                }
            }
        });
        btnSetAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSetAlert();
            }
        });
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareUrl();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only logs the clicked view's id.
        Log.d("flipkartclick", "here" + view.getId());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must carry the URL under this key, as the retry handler sets it; without
        // arguments this line throws.
        url = getArguments().getString("Flipkart");
        Log.d("flipkartpage", url);
        View view = inflater.inflate(R.layout.fragment_flipkart, container, false);
        imgProduct = (ImageView) view.findViewById(R.id.imgProduct);
        txtProductName = (TextView) view.findViewById(R.id.txtProductName);
        txtMRP = (TextView) view.findViewById(R.id.txtProductMRP);
        txtSP = (TextView) view.findViewById(R.id.txtSelling);
        titleSpecification = (TextView) view.findViewById(R.id.titleSpec);
        btnBuyFlipkart = (Button) view.findViewById(R.id.button);
        btnRetry = (Button) view.findViewById(R.id.btnRetry);
        btnSetAlert = (Button) view.findViewById(R.id.btnAlert);
        btnShare = (Button) view.findViewById(R.id.btnShare);
        specification = (TextView) view.findViewById(R.id.txtSp);
        rating = (RatingBar) view.findViewById(R.id.ratingBar);
        noOfRatings = (TextView) view.findViewById(R.id.basedOn);
        linearLayout = (LinearLayout) view.findViewById(R.id.linearBuy);
        // execute runs onPreExecute at once on this thread, and it touches btnRetry, so the task
        // must start only after the views are bound.
        parse = new JSONParse();
        parse.execute();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A scrape still running when the page is left would show its contents on no screen.
        parse.cancel(true);
    }

    private static String ua = "Mozilla/5.0 (X11; Linux i686) AppleWebKit/537.31 (KHTML, like Gecko) Chrome/30.0.1410.63 Safari/537.31";

    /**
     * The returned JSONObject is always empty and unused by onPostExecute.
     */
    private class JSONParse extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog pDialog;

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                // ignoreContentType lets non-HTML responses through, redirects are followed, and
                // the timeout is 120 * 1000 = 120000 ms, two minutes.
                Connection.Response response = Jsoup.connect(url)
                        .ignoreContentType(true)
                        .userAgent("Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:25.0) Gecko/20100101 Firefox/25.0")
                        .referrer("http://www.google.com").timeout(120 * 1000).followRedirects(true)
                        .execute();

                Document doc = response.parse();
                // first() returns null when its selector matches nothing, the next call then
                // throws, and the catch below ends the scrape, leaving this and every later field
                // null.
                name = doc.select("ul li strong").first().text();
                imgUrl = doc.select("div.imgWrapper").first().getElementsByAttribute("data-src").first().attr("data-src");
                mrp = doc.select("div.prices").first().select("span.price").text();
                sp = doc.select("div.prices").first().select("span[class=selling-price omniture-field]").text();
                specs = doc.select("div.productSpecs").first().select("h3.sectionTitle").text();

                Elements elements = doc.select("div.productSpecs");
                // Each spec table becomes a group header line, one key : value line per specsKey
                // cell, then a blank line.
                int length = elements.select("table.specTable").size();
                for (int i = 0; i < length; i++) {
                    String group = "<b>" + elements.select("table.specTable").get(i).select("th.groupHead").text() + "</b> ";
                    // The header passes through Html.fromHtml and is appended as plain text.
                    specsText.append(Html.fromHtml(group) + "\n");
                    for (int j = 0; j < elements.select("table.specTable").get(i).select("td.specsKey").size(); j++) {
                        String key = elements.select("table.specTable").get(i).select("td.specsKey").get(j).text();
                        // Keys and values are paired by index j; a table with fewer specsValue
                        // than specsKey cells makes get(j) throw, which skips the rest of the
                        // scrape.
                        String value = elements.select("table.specTable").get(i).select("td.specsValue").get(j).text();
                        if (key.isEmpty())
                            key = "";
                        if (value.isEmpty())
                            value = "";
                        specsText.append(key + "   :   " + value + "\n");
                    }
                    specsText.append("\n");
                }
                // Jsoup's attr returns an empty string when no matched element has the attribute,
                // which showPageContents treats as out of stock.
                inStock = doc.select("div.add-to-cart-container").attr("data-eVar14");
                totalRating = doc.select("div.ratingHistogram").select("p.subText").text();
                ratings = doc.select("div.ratingHistogram").select("div.bigStar").text();
            } catch (Exception e) {
                // Failures are only printed; showPageContents later meets whatever fields stayed
                // null.
                e.printStackTrace();
            }
            return new JSONObject();
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            pDialog.dismiss();
            // A null field or an unparsable rating makes showPageContents throw, turning this page
            // into the retry state.
            try {
                showPageContents();
            } catch (Exception e) {
                Toast.makeText(getActivity(), "Server Seems to Be Busy", Toast.LENGTH_SHORT).show();
                btnRetry.setVisibility(View.VISIBLE);
                btnRetry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Replacing R.id.frame with a new instance for the same URL reruns the
                        // whole scrape from fresh fields.
                        FlipkartPageFragment fpf = new FlipkartPageFragment();
                        FragmentManager fm = getFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        Bundle bundle = new Bundle();
                        bundle.putString("Flipkart", url);
                        fpf.setArguments(bundle);
                        ft.replace(R.id.frame, fpf);
                        ft.commit();
                    }
                });
            }
            super.onPostExecute(json);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Retry is hidden at the start of each run and shown again only if displaying the
            // result fails.
            btnRetry.setVisibility(View.GONE);
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Loading the Product Page...");
            pDialog.setIndeterminate(true);
            // Back closes only the dialog; the scrape keeps running and onPostExecute still
            // dismisses it.
            pDialog.setCancelable(true);
            pDialog.show();
        }
    }
}

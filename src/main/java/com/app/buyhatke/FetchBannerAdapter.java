/*
 * Feeds a ViewPager one image page per banner in a JSON array. Picasso loads each picture
 * asynchronously, and a tap opens the banner's link in WebViewActivity. Pages are created on
 * demand, added to the pager's container, and removed when the pager discards them. The page view
 * itself is the key object the pager hands back.
 */
package com.app.buyhatke;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.buyhatke.webview.WebViewActivity;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home banners, one page per element of the banner answer ({"image", "link"}); a tap opens the
 * banner's link in the web view.
 */
public class FetchBannerAdapter extends PagerAdapter {

    private final AppCompatActivity activity;
    private final JSONArray banners;

    public FetchBannerAdapter(AppCompatActivity activity, JSONArray banners) {
        this.activity = activity;
        this.banners = banners;
    }

    @Override
    public int getCount() {
        return banners.length();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The banner object is final so that the click listener built below can read its link when
        // the image is tapped.
        final JSONObject banner = banners.optJSONObject(position);
        ImageView image = (ImageView) LayoutInflater.from(activity).inflate(R.layout.banner_item, container, false);
        Picasso.with(activity).load(banner.optString("image")).into(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url", banner.optString("link"));
                activity.startActivity(intent);
            }
        });
        // The pager expects instantiateItem to attach the view itself. The returned view is later
        // matched by isViewFromObject and removed in destroyItem.
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

/*
 * Shows a ViewPager whose PagerAdapter inflates one page per text, with the image at the same
 * index. The adapter adds each view to the container itself and uses that view as the page key.
 * The next button moves forward one page at a time. On the last page it starts LoginActivity and
 * finishes this activity, so back does not return to the introduction.
 */
package com.app.buyhatke.walkthrough;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.buyhatke.LoginActivity;
import com.app.buyhatke.R;

/**
 * First-launch introduction: a few pages on what the app does; the button goes through the pages
 * and then on to the login.
 */
public class WalkThroughActivity extends AppCompatActivity {

    private static final String[] PAGES = {
            "Compare prices of a product across stores and buy where it is cheapest.",
            "Set a price alert and get notified when the price drops.",
            "Find the day's deals and coupons for your favourite stores."};
    /**
     * Paired with PAGES by index; the page count comes from PAGES, so this needs at least as many
     * entries.
     */
    private static final int[] IMAGES = {R.drawable.electronics, R.drawable.gifts, R.drawable.fashion};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walk_through);
        final ViewPager pager = (ViewPager) findViewById(R.id.walkthrough_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Inflated without attaching; the addView below attaches it, since instantiateItem
                // must add the page itself.
                View page = LayoutInflater.from(WalkThroughActivity.this).inflate(R.layout.walkthrough_page, container, false);
                ((ImageView) page.findViewById(R.id.walkthrough_image)).setImageResource(IMAGES[position]);
                ((TextView) page.findViewById(R.id.walkthrough_text)).setText(PAGES[position]);
                container.addView(page);
                // The view itself serves as the key object, which is why isViewFromObject compares
                // by identity.
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The pager calls this to drop pages that have moved out of its kept range.
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        findViewById(R.id.walkthrough_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With three pages, taps on pages 0 and 1 move forward and a tap on page 2 goes to
                // login. Swiping also changes getCurrentItem, so the button acts on whichever page
                // is showing.
                if (pager.getCurrentItem() < PAGES.length - 1) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                } else {
                    startActivity(new Intent(WalkThroughActivity.this, LoginActivity.class));
                    finish();
                }
            }
        });
    }
}

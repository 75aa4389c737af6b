/*
 * Sets up a toolbar with a back arrow and a ViewPager that gets one fragment per tab title. A
 * TabLayout is tied to the pager, so the tab labels come from getPageTitle.
 */
package com.app.buyhatke.notifications;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.app.buyhatke.R;

/**
 * Saved notifications, in two tabs: the offers (marketing pushes) and the price drops.
 */
public class Saved_NotificationActivity extends AppCompatActivity {

    /**
     * Its length sets the page count. Index 0 must stay the offers label, because getItem maps
     * position 0 to the marketing fragment and every other position to the price-drop one.
     */
    private static final String[] TITLES = {"Offers", "Price drops"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_notification);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_main));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_toolbar_back);
        ViewPager pager = (ViewPager) findViewById(R.id.saved_pager);
        // FragmentPagerAdapter keeps the fragments it creates in the fragment manager, so getItem
        // is asked for each page only when that page is first needed.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new SavedMarkeingNoificationFragment() : new SavedPriceDropNotificationFragment();
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        ((TabLayout) findViewById(R.id.saved_tabs)).setupWithViewPager(pager);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true marks the up press as handled, and finishing goes back to whichever
        // screen started this one.
        finish();
        return true;
    }
}

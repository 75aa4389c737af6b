/*
 * Supplies three deal tabs to a ViewPager, building each one lazily on first request and returning
 * the same instance afterwards. Positions 0, 1 and 2 map to AllCategoryTab, TopDealsTab and
 * HotDealsTab, and TITLES supplies both the count and the page titles.
 */
package com.app.buyhatke.deals;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class TabPagerAdapter extends FragmentStatePagerAdapter {
    private DealsFragment parentFragment;
    private AllCategoryTab allCategoryTab;
    private TopDealsTab topDealsTab;
    private HotDealsTab hotDealsTab;

    /**
     * The order must match the positions in getItem; the array's length is the page count.
     */
    private final String[] TITLES = {"Home","Top Deals","Hot Deals"};

    public TabPagerAdapter(FragmentManager fm,DealsFragment parentFragment){
        super(fm);
        this.parentFragment = parentFragment;
    }


    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return getAllCategoryTab();
            case 1:
                return getTopDealsTab();
            case 2:
                return getHotDealsTab();
            default:
                // Unreachable while getCount returns 3.
                return null;
        }
    }

    /**
     * Package-private so code in this package can reach the cached tab.
     */
    Fragment getAllCategoryTab() {
        if (allCategoryTab == null) {
            allCategoryTab = AllCategoryTab.newInstance(parentFragment);
        }
        return allCategoryTab;
    }

    Fragment getTopDealsTab() {
        if (topDealsTab == null) {
            topDealsTab = TopDealsTab.newInstance(parentFragment);
        }
        return topDealsTab;
    }

    Fragment getHotDealsTab() {
        if (hotDealsTab == null) {
            hotDealsTab = HotDealsTab.newInstance(parentFragment);
        }
        return hotDealsTab;
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // No bounds check; a position outside 0–2 throws ArrayIndexOutOfBoundsException.
        return TITLES[position];
    }

}

package com.app.buyhatke.webview;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The product page's tabs: the web page first, then the comparison with other stores and the
 * price graph. The web tab gets the price-drop prices, the comparison tab the app's ids.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private final String[] TITLES = {"Web", "Compare", "Price graph"};
    private final WebviewTab webviewTab = new WebviewTab();
    private final CompareTab compareTab = new CompareTab();
    private final GraphTab graphTab = new GraphTab();

    public TabPagerAdapter(FragmentManager fm, WebviewFragment parentFragment, String currentPrice, String setPrice) {
        super(fm);
        webviewTab.upgradePricing(currentPrice, setPrice);
    }

    public void upgradeAppAuth(String appId, String appAuth) {
        compareTab.updateAppAuth(appId, appAuth);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return webviewTab;
            case 1:
                return compareTab;
            default:
                return graphTab;
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}

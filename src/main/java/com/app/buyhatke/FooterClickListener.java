package com.app.buyhatke;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.app.buyhatke.utils.AppController;
import com.app.buyhatke.utils.otto.ShowNavigationDrawerFragmentEvent;

/**
 * Bottom tab bar: a tap on a footer item switches the main screen to that tab, through the same
 * event the Home screen's "more" buttons post.
 */
public class FooterClickListener implements View.OnClickListener {

    public FooterClickListener(AppCompatActivity activity) {
    }

    @Override
    public void onClick(View v) {
        int tab;
        switch (v.getId()) {
            case R.id.prehome_deals:
                tab = 3;
                break;
            case R.id.prehome_coupons:
                tab = 4;
                break;
            case R.id.prehome_alerts:
                tab = 5;
                break;
            default:
                tab = 1;
        }
        AppController.getInstance().getBus().post(new ShowNavigationDrawerFragmentEvent(tab));
    }
}

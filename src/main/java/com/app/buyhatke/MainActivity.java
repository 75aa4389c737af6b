package com.app.buyhatke;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.app.buyhatke.chat.ChatActivity;

/**
 * Main screen: a toolbar, the tab fragments in content_fragment, the navigation drawer on the left
 * and the search filter drawer on the right. MainActivityController does the work.
 */
public class MainActivity extends AppCompatActivity {

    private static final String MESSAGE_RECEIVED = "com.app.buyhatke.messageReceived";
    private static String couponStore;
    private MainActivityController mainActivityController;

    /**
     * Marks which coupon screen the Coupons tab shows.
     */
    public static void setCouponStore(String couponStore) {
        MainActivity.couponStore = couponStore;
    }

    /**
     * An image shared into the app, or a tap on a chat notification, goes on to the chat screen;
     * "frag" 2 from the contest page opens the Deals tab.
     */
    private void handleIntent(Intent intent) {
        if (intent.getIntExtra("frag", 0) == 2) {
            // Lets the Home tab added in onCreate be in place, so that opening Deals hides it.
            getSupportFragmentManager().executePendingTransactions();
            mainActivityController.openFragment(3);
        }
        if ("sendToChat".equals(intent.getStringExtra("sendToChat")) || MESSAGE_RECEIVED.equals(intent.getAction())) {
            Intent chat = new Intent(this, ChatActivity.class);
            chat.putExtra("url", intent.getStringExtra("url"));
            chat.putExtra("sharedImageUri", intent.getStringExtra("sharedImageUri"));
            startActivity(chat);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        mainActivityController = new MainActivityController(this, drawer, toolbar);
        drawer.addDrawerListener(mainActivityController);
        mainActivityController.syncState();
        if (savedInstanceState == null) {
            mainActivityController.openFragment(1);
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mainActivityController.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mainActivityController.onPause();
    }
}

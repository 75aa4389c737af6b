/*
 * Shows the stored notifications in a vertical RecyclerView, or an alert image when there are
 * none. It loads them through the same DbNotifications.getAllNotifications call that the marketing
 * screen uses, and no filtering is done here. Unlike that screen, no swipe-to-delete handler is
 * attached, so the list is read-only.
 */
package com.app.buyhatke.notifications;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.buyhatke.R;
import com.app.buyhatke.database.DbNotifications;
import com.app.buyhatke.database.NotificationType;

import java.util.List;

public class SavedPriceDropNotificationFragment extends Fragment {

    private List<NotificationType> notificationTypeList;
    private DbNotifications dbNotifications;

    private RecyclerView recycleNotification;
    private NotificationAdapter adapter;
    /**
     * Starts as a single space and only accumulates text for debug logging.
     */
    private String notifications = " ";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.save_pricedropnotification_fragment, container, false);

        dbNotifications = new DbNotifications(getActivity());
        notificationTypeList = dbNotifications.getAllNotifications();
        // Looks up the same view id as the marketing screen, so the price-drop layout must also
        // contain a view with that id.
        recycleNotification = (RecyclerView) v.findViewById(R.id.marketingNotificationList);
        recycleNotification.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycleNotification.setHasFixedSize(true);
        recycleNotification.setItemAnimator(new DefaultItemAnimator());

        Log.d("Notifications SAVE", "Saved Notifications List " + notificationTypeList.size() + notificationTypeList.toString()
        );


        if (notificationTypeList.size() > 0) {
            Log.d("Notifications SAVE", "Saved Notifications List ");

            for (NotificationType n : notificationTypeList) {
                // Appends on every pass, so each log line repeats all of the entries before it.
                notifications += "Id: " + n.getId() + "  , content>> : " + n.getTitle() + "  , url>> : " + n.getContent() + "\n ";
                Log.d("NOTIFICATIONS >> : ", notifications);
            }

            // Reads the database a second time; the adapter receives this fresh list rather than
            // the one loaded above.
            dbNotifications = new DbNotifications(getActivity());
            notificationTypeList = dbNotifications.getAllNotifications();

            Log.d("Notifications SAVE", "Saved Notifications List " + notificationTypeList.size() + notificationTypeList.toString()
            );

            recycleNotification.setVisibility(View.VISIBLE);

            adapter = new NotificationAdapter(notificationTypeList, getActivity());
            recycleNotification.setAdapter(adapter);
        } else {
            // An empty list hides the RecyclerView and shows the alert image instead.
            Log.d("Notifications SAVE", "Saved Notifications List " + notificationTypeList.size());
            ImageView imgAlert = (ImageView) v.findViewById(R.id.imgAlert);
            imgAlert.setVisibility(View.VISIBLE);
            recycleNotification.setVisibility(View.GONE);
        }


        return v;
    }

}

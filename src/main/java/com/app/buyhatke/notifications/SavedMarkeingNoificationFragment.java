/*
 * Lists every notification stored in the local DbNotifications database in a vertical
 * RecyclerView. Swiping an item left or right deletes it. onCreateView loads the list and shows
 * either the list or an alert image when it is empty, then attaches the swipe handler. The swipe
 * callback and the adapter share the same list object, so a deletion has to update the database,
 * that list and the adapter together.
 */
package com.app.buyhatke.notifications;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.buyhatke.R;
import com.app.buyhatke.database.DbNotifications;
import com.app.buyhatke.database.NotificationType;

import java.util.List;

public class SavedMarkeingNoificationFragment extends Fragment {

    private List<NotificationType> notificationTypeList;
    private DbNotifications dbNotifications;

    private RecyclerView recycleNotification;
    private NotificationAdapter adapter;
    /**
     * Starts as a single space and only collects text for debug logging; it is never shown on
     * screen.
     */
    private String notifications = " ";

    private void initSwipe() {
        // Drag flags of 0 disable reordering, which is why onMove simply returns false; only left
        // and right swipes are handled.
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The item is read from the list before it is removed, because the database delete
                // needs the object and the index no longer points at it afterwards.
                int swiped = viewHolder.getAdapterPosition();
                dbNotifications.deleteNotification(notificationTypeList.get(swiped));
                notificationTypeList.remove(swiped);
                // Redraws the whole list rather than animating only the removed row.
                adapter.notifyDataSetChanged();
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(recycleNotification);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.save_marketingnotification_fragment, container, false);


        dbNotifications = new DbNotifications(getActivity());
        notificationTypeList = dbNotifications.getAllNotifications();
        recycleNotification = (RecyclerView) v.findViewById(R.id.marketingNotificationList);
        recycleNotification.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycleNotification.setHasFixedSize(true);
        recycleNotification.setItemAnimator(new DefaultItemAnimator());

        Log.d("Notifications SAVE", "Saved Notifications List " + notificationTypeList.size() + notificationTypeList.toString()
        );


        if (notificationTypeList.size() > 0) {
            Log.d("Notifications SAVE", "Saved Notifications List ");

            for (NotificationType n : notificationTypeList) {
                // Each pass appends to the same string, so the log grows cumulatively; with three
                // items, the third log line holds all three entries.
                notifications += "Id: " + n.getId() + "  , content>> : " + n.getTitle() + "  , url>> : " + n.getContent() + "\n ";
                Log.d("NOTIFICATIONS >> : ", notifications);
            }

            // Reloads the list from the database and replaces the field, so the adapter and the
            // swipe callback both work on this fresh list object.
            dbNotifications = new DbNotifications(getActivity());
            notificationTypeList = dbNotifications.getAllNotifications();

            Log.d("Notifications SAVE", "Saved Notifications List " + notificationTypeList.size() + notificationTypeList.toString()
            );

            recycleNotification.setVisibility(View.VISIBLE);

            adapter = new NotificationAdapter(notificationTypeList, getActivity());
            recycleNotification.setAdapter(adapter);
        } else {
            // With no stored notifications the list is hidden and the alert image is shown
            // instead.
            Log.d("Notifications SAVE", "Saved Notifications List " + notificationTypeList.size());
            ImageView imgAlert = (ImageView) v.findViewById(R.id.imgAlert);
            imgAlert.setVisibility(View.VISIBLE);
            recycleNotification.setVisibility(View.GONE);
        }


        // Attached in both branches; when the list is empty it is hidden, so no swipe can reach
        // the callback.
        initSwipe();

        return v;
    }

}

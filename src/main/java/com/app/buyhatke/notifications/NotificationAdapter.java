/*
 * Binds saved notifications to RecyclerView cards and opens a tapped entry's link in the in-app
 * web view. Each card shows the stored title, content and time. The adapter keeps the list it is
 * given rather than a copy, so that list's size and order are what the RecyclerView shows.
 */
package com.app.buyhatke.notifications;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.buyhatke.R;
import com.app.buyhatke.database.NotificationType;
import com.app.buyhatke.webview.WebViewActivity;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {
    private List<NotificationType> notificationTypeList;
    private Context context;

    @Override
    public int getItemCount() {
        return notificationTypeList.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder notificationHolder, final int position) {
        final NotificationType notificationType = notificationTypeList.get(position);
        notificationHolder.notificationContent.setText(notificationType.getTitle());
        notificationHolder.txtnotificationContent.setText(notificationType.getContent());
        // The stored time holds a newline between date and clock time, so it renders on two lines.
        notificationHolder.txtNotificationTime.setText(notificationType.getNotificationTime());

        notificationHolder.notificationCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is looked up again at click time by the bound position, rather than
                // taken from notificationType.
                String url = notificationTypeList.get(position).getLink();
                Log.d("Notifications", "Clicking on item " + notificationType.getTitle());
                Intent productLink = new Intent(v.getContext(), WebViewActivity.class);
                productLink.putExtra("url", url);
                // Position is passed as the string "1", whereas the push path passes an int extra
                // under the same key.
                productLink.putExtra("position", "1");
                v.getContext().startActivity(productLink);

            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Replaces the constructor's context with the parent's, which is the one used to inflate
        // the card.
        context = parent.getContext();
        View notificationView = LayoutInflater.
                from(context).inflate(R.layout.notification_card, parent, false);
        return new ViewHolder(notificationView);
    }


    public NotificationAdapter(List<NotificationType> list, Context context) {
        this.notificationTypeList = list;
        this.context = context;
    }

    /**
     * Looks up the card's views once, so binding only sets text and the click listener.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView notificationContent;
        private TextView txtnotificationContent;
        private TextView txtNotificationTime;
        private CardView notificationCard;

        public ViewHolder(View itemView) {
            super(itemView);
            notificationContent = (TextView) itemView.findViewById(R.id.notificationContent);
            txtnotificationContent = (TextView) itemView.findViewById(R.id.txtnotificationContent);
            txtNotificationTime = (TextView) itemView.findViewById(R.id.txtnotificationtime);
            notificationCard = (CardView) itemView.findViewById(R.id.saveNotificationsCard);
        }
    }

}

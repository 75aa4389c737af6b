/*
 * Supplies the rows of the navigation drawer list. The first row is a header with the user's name
 * and email, and each later row is a text label taken from a fixed table by its position. The row
 * kind depends only on the position, and each kind inflates its own layout. Only label rows get
 * the click listener, so a tap reports the row's adapter position back to the caller.
 */
package com.app.buyhatke;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Navigation drawer rows: row 0 shows the user's name and email, rows 1-11 the entries
 * MainActivityController.openFragment handles at the same positions.
 */
public class DrawerListAdapter extends RecyclerView.Adapter<DrawerListAdapter.ViewHolder> {

    /**
     * Index 0 is null because position 0 is the header and never reads this table. The array
     * length is also the item count, so adding an entry adds a row.
     */
    private static final String[] ENTRIES = {null, "Home", "Stores", "Deals", "Coupons", "Alerts", "Settings",
            "Saved notifications", "Chat with us", "Feedback", "Refer and win", "About"};
    /**
     * View-type constants: getItemViewType returns them and onCreateViewHolder checks them to pick
     * the layout.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private final AppCompatActivity activity;
    private final String name;
    private final String email;
    private final ViewHolder.OnItemClickListener onItemClickListener;

    public DrawerListAdapter(AppCompatActivity activity, String name, String email,
                             ViewHolder.OnItemClickListener onItemClickListener) {
        this.activity = activity;
        this.name = name;
        this.email = email;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return ENTRIES.length;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (position == 0) {
            // A missing name shows "Guest" and a missing email an empty line, so the header never
            // displays the text "null".
            holder.name.setText(name == null ? "Guest" : name);
            holder.email.setText(email == null ? "" : email);
        } else {
            // Label rows index ENTRIES with their own position; for example, position 3 shows
            // "Deals".
            holder.name.setText(ENTRIES[position]);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (viewType == TYPE_HEADER) {
            // The null listener is what tells the ViewHolder constructor to look up the header's
            // two text views instead of the item label.
            return new ViewHolder(inflater.inflate(R.layout.drawer_header, parent, false), null);
        }
        return new ViewHolder(inflater.inflate(R.layout.drawer_item, parent, false), onItemClickListener);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView name;
        private TextView email;
        private OnItemClickListener onItemClickListener;

        /**
         * The listener doubles as the row-kind flag. Null means the header layout with name and
         * email views. Non-null means an item layout whose whole row gets this holder as its click
         * handler.
         */
        public ViewHolder(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView);
            this.onItemClickListener = onItemClickListener;
            if (onItemClickListener == null) {
                name = (TextView) itemView.findViewById(R.id.drawer_user_name);
                email = (TextView) itemView.findViewById(R.id.drawer_user_email);
            } else {
                name = (TextView) itemView.findViewById(R.id.drawer_item_text);
                itemView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current position in the adapter, so the listener
            // receives the same index that was used to read ENTRIES.
            onItemClickListener.onItemClick(v, getAdapterPosition());
        }

        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }
    }
}

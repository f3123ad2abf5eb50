/*
 * Turns a list of MessagesItem into RecyclerView rows. onCreateViewHolder inflates messages_item,
 * and its ViewHolder finds the three text views once. onBindViewHolder then fills those views from
 * the item at that position. The list is kept by reference, so the adapter shows whatever the list
 * holds at bind time, and getItemCount reads its size live so positions stay in range.
 */
package com.jaltetix.numbers.Adapters;

import amrmustafa.numbers.R;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltetix.numbers.Items.MessagesItem;

import java.util.ArrayList;

public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.ViewHolder> {

    Context context;
    ArrayList<MessagesItem> items;

    public MessagesAdapter(Context context, ArrayList<MessagesItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the layout's params are kept.
        View v = LayoutInflater.from(context).inflate(R.layout.messages_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MessagesItem item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.date.setText(item.getPubDate());
        holder.description.setText(item.getDescription());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView title, date, description;

        public ViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.title);
            date = (TextView) v.findViewById(R.id.date);
            description = (TextView) v.findViewById(R.id.description);
        }
    }
}

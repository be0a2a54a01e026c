/*
 * Shows message rows built from string arrays whose indexes hold date (0), time (1), body (2) and
 * title (3), and opens MessageDetails for the tapped message. getView binds recycled rows through
 * a holder stored under one tag key, and stores the row's array and its one-based position under
 * two more keys. The click listener reads these back, turns the position into a page number and an
 * index within a page of 20, and starts the detail screen for result with request code 1000,
 * passing the inbox flag along.
 */
package com.norletec.application.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.MessageDetails;
import com.norletec.application.utils.AppHelper;

import java.util.ArrayList;

public class MessageListAdapter extends BaseAdapter {
    Activity activity;
    ArrayList<String[]> items;
    boolean inbox;

    public MessageListAdapter(Activity activity, ArrayList<String[]> items, boolean inbox) {
        this.activity = activity;
        this.items = items;
        this.inbox = inbox;
    }

    /**
     * Adds the new arrays to the end of the same list the adapter was built with, so the caller's
     * list grows too.
     */
    public void appendItems(ArrayList<String[]> newItems, Activity activity) {
        for (int i = 0; i < newItems.size(); i++) {
            items.add(newItems.get(i));
        }
    }

    class ViewHolder {
        TextView title;
        TextView body;
        TextView date;
        TextView time;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Keyed tags let one row view carry the holder, the item's array and its position in
        // separate slots.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            convertView = inflater.inflate(R.layout.messages_inf, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.msgTitle);
            holder.body = (TextView) convertView.findViewById(R.id.msgBody);
            holder.date = (TextView) convertView.findViewById(R.id.msgDate);
            holder.time = (TextView) convertView.findViewById(R.id.msgTime);

            convertView.setTag(R.string.app_name, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.string.app_name);
        }
        holder.date.setText(items.get(position)[0]);
        String dateTime = items.get(position)[0] + " " + items.get(position)[1];
        // Only the time at index 1 goes through AppHelper.formatTime12h; the date at index 0 is
        // shown as it is.
        holder.time.setText(AppHelper.formatTime12h(items.get(position)[1]));
        holder.body.setText(items.get(position)[2]);
        holder.title.setText(items.get(position)[3]);

        // Data and position are tagged again on every bind because a recycled row now stands for a
        // different item, and the listener reads them from the clicked view.
        convertView.setTag(R.string.app_namee, items.get(position));
        convertView.setTag(R.id.routine_arg_statement, Integer.valueOf(position + 1));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                String[] data = (String[]) v.getTag(R.string.app_namee);
                int position = (int) v.getTag(R.id.routine_arg_statement);

                Intent intent = new Intent(activity, MessageDetails.class);
                intent.putExtra("ACC_DATA_KEY", data);
                // Pages hold 20 items; position is reduced to its index within the page
                int pageNumber = Double.valueOf(
                        Math.ceil(Double.valueOf(Double.parseDouble((position) + "") / Double.parseDouble("20")))).intValue();
                intent.putExtra("page", pageNumber);

                // Worked example: the item at index 44 is tagged 45, so the page is ceil(45 / 20)
                // = 3 and the loop reduces 45 to 5; index 19 is tagged 20, giving page 1, and
                // stays 20 because only values above 20 are reduced.
                if (position > 20) {
                    while (position > 20)
                        position = position - 20;
                }
                intent.putExtra("ROUTINE_ARG_STATEMENT_KEY", position);
                intent.putExtra("isInbox", inbox);
                activity.startActivityForResult(intent, 1000);
            }
        });

        return convertView;
    }

}

/*
 * Lists phone numbers and, when one is tapped, opens the dialer with that number filled in. Each
 * row's text view carries its number as a keyed tag, so the click handler dials the number
 * currently shown in that row, even after the view is reused. The holder kept in the row's tag
 * avoids repeated view lookups.
 */
package com.norletec.application.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norletec.application.R;

import java.util.ArrayList;

/**
 * Custom adapter for phone numbers; tapping a number opens the dialer.
 */


public class PhoneNumberAdapter extends BaseAdapter {

    private ArrayList<String> numbers;
    private LayoutInflater inflater;
    /**
     * Used to start the dialer; from a context that is not an Activity, Android requires
     * FLAG_ACTIVITY_NEW_TASK, which this code does not set.
     */
    private Context context;

    public PhoneNumberAdapter(Context context, ArrayList<String> numbers) {

        this.numbers = numbers;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public String getItem(int position) {
        // Returns the number string itself for the given position.
        return numbers.get(position);
    }

    @Override
    public long getItemId(int i) {
        // All rows share id 0, so selections must be identified by position.
        return 0;
    }

    @Override
    public int getCount() {
        return numbers.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        View v = convertView;
        PhoneNumberHolder holder;

        if (v == null) {

            v = inflater.inflate(R.layout.spinner_item_new, viewGroup, false);
            holder = new PhoneNumberHolder(v);

            v.setTag(holder);
        }

        else {
            holder = (PhoneNumberHolder) v.getTag();
        }
        //set values
        holder.phoneText.setText(numbers.get(position));
        // The tag is refreshed on each bind, so a reused view dials its new number rather than an
        // old one.
        holder.phoneText.setTag(R.id.tag_name, numbers.get(position));
        holder.phoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String pNumber = (String) v.getTag(R.id.tag_name);
                // ACTION_DIAL only opens the dialer with the number entered; the user still has to
                // place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + pNumber));
                context.startActivity(intent);
            }
        });

        return v;
    }

    private class PhoneNumberHolder {

        TextView    phoneText;

        private PhoneNumberHolder(View view) {

            // Looks up the row's text view once per inflated view.
            this.phoneText = (TextView) view.findViewById(R.id.textItem);
        }
    }
}

/*
 * Lists the user's accounts in a sticky-header list, each row under its own header showing the
 * holder's name, and lets the user pick one for a chequebook request. Each item is a String array
 * read as account number, name, currency and balance at indices 0 to 3. Tapping a row's choose
 * button works out which page of 20 rows, and which slot on that page, the row falls on. It then
 * starts the request screen for a result, passing the row's array and those two numbers. Row and
 * header views are reused through holder objects kept in each view's tag.
 */
package com.norletec.application.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.services.SubmitChequeBookRequestActivity;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Custom adapter for the accounts a chequebook can be requested for.
 */

public class ChequeBookAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    Activity                activity;
    /**
     * Row data shared with the caller by reference, so changes made to the list show up after the
     * list is redrawn.
     */
    ArrayList<String[]>     items;
    LayoutInflater          inflater;

    public ChequeBookAdapter(Activity activity, ArrayList<String[]> items) {

        this.activity = activity;
        this.items    = items;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Always null, because rows are read straight from items by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        ChequeBookHeaderHolder holder;

        if (v == null) {

            v = inflater.inflate(R.layout.tda_header_inf,parent,false);
            holder = new ChequeBookHeaderHolder();

            //init views
            holder.title = (TextView) v.findViewById(R.id.tda_title);

            //set tag
            v.setTag(holder);
        }

        else
            holder = (ChequeBookHeaderHolder) v.getTag();

        //set account name on header
        for (int i = 0 ; i < items.size() ; i ++)
            holder.title.setText(items.get(position)[1] + "'s Account");

        return v;
    }

    @Override
    public long getHeaderId(int position) {
        // Using the position as header id gives every row a distinct header, so the sticky list
        // never groups two rows under one name.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        View v = convertView;
        ChequeBookHolder holder;

        if (v == null) {

            v = inflater.inflate(R.layout.chequebook_inf,viewGroup, false);
            holder = new ChequeBookHolder();

            holder.accountNumber = (TextView) v.findViewById(R.id.accNumberVal);
            holder.accountName   = (TextView) v.findViewById(R.id.accNameVal);
            holder.currency      = (TextView) v.findViewById(R.id.currencyVal);
            holder.balance       = (TextView) v.findViewById(R.id.balanceVal);
            holder.accountDetailsButton = (LinearLayout) v.findViewById(R.id.accDetailsBtn);
            holder.chooseButton  = (LinearLayout) v.findViewById(R.id.chooseBtn);


            v.setTag(holder);
        }

        else
            holder = (ChequeBookHolder) v.getTag();

        //set values
        holder.accountName.setText(items.get(position)[1]);
        // Rows are bound in place each time, because a recycled view still shows the text of
        // whatever row it last displayed.
        holder.accountNumber.setText(items.get(position)[0]);
        holder.currency.setText(items.get(position)[2]);
        holder.balance.setText(items.get(position)[3]);
        // The row's array and position travel on the button as keyed tags, so the listener reads
        // them from the clicked view itself.
        holder.chooseButton.setTag(R.string.app_name, items.get(position));
        holder.chooseButton.setTag(R.id.routine_arg_statement, position);

        //set click listeners
        
        
     

		holder.chooseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    String[] bean = (String[]) view.getTag(R.string.app_name);
                    int temPosition = (Integer) view.getTag(R.id.routine_arg_statement);

                    Intent intent = new Intent(activity, SubmitChequeBookRequestActivity.class);

                    // page of 20 items the chosen position falls on, and its index within that page
                    int pagination = 0;
                    int screenPagination =0;
                    // Walks rows up to the chosen one, computing its 1-based page and 0-based
                    // slot; for position 45, page is ceil(46 / 20.0) = 3 and slot is 45 % 20 = 5.
                    for (int i = 0; i < items.size(); i++) {
                        int tpage = (int) Math.ceil((i + 1) / 20.0);
                        screenPagination = (i % 20);

                        if (Integer.valueOf(temPosition) == i) {
                             pagination = tpage;
                            break;
                        }
                    }

                    // Turns the slot into a 1-based number, so position 45 sends routineArg "6"
                    // with pagination "3".
                    screenPagination++; //actual screen pagination number
                    intent.putExtra("data_to_intent", bean);
                    intent.putExtra("routineArg", "" + screenPagination);
                    intent.putExtra("pagination", "" + pagination);
                    // Request code 1000 routes the outcome back to the hosting activity's
                    // onActivityResult.
                    activity.startActivityForResult(intent, 1000);

                }

                catch (Exception x) {
                    // Any failure while reading the tags or starting the screen is only printed,
                    // and the tap has no other effect.
                    x.printStackTrace();
                }

            }
        });

        // Clears any click listener on the row itself, so the choose button is the only tap
        // target.
        v.setOnClickListener(null);
        return v;
    }

    class ChequeBookHolder {

        TextView           accountNumber;
        TextView           accountName;
        TextView           currency;
        TextView           balance;
        LinearLayout       accountDetailsButton;
        LinearLayout       chooseButton;
    }

    class ChequeBookHeaderHolder {

        TextView title;
    }
}

/*
 * Feeds a spinner with account rows held as string arrays, drawing each row into the shared
 * spinner_item layout through a cached view holder. Row 0 acts as a prompt: its first element is
 * overwritten with a fixed label, so the caller's list must reserve that slot. Other rows show
 * element 0 followed by elements 3 and 2 in parentheses. getCount reports zero while the list is
 * null.
 */
package com.norletec.application.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norletec.application.R;

import java.util.ArrayList;

public class AccountSpinnerAdapter extends BaseAdapter {

    private ArrayList<String[]> accounts;
    private LayoutInflater inflater;
    private Activity activity;

    public AccountSpinnerAdapter(ArrayList<String[]> accounts, Activity activity) {
        this.activity = activity;
        this.accounts = accounts;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Copies the entries into a fresh list, so later adds or removes on the caller's list don't
     * change the adapter; the String arrays themselves stay shared.
     */
    public void setAccounts(ArrayList<String[]> accounts) {
        this.accounts = new ArrayList<>();
        this.accounts.addAll(accounts);
    }

    @Override
    public int getCount() {
        if (accounts == null)
            return 0;
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AccountSpinnerViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.spinner_item, null);

            viewHolder = new AccountSpinnerViewHolder();

            viewHolder.textView = (TextView) convertView.findViewById(R.id.textItem);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AccountSpinnerViewHolder) convertView.getTag();
        }

        // Writes the prompt into the stored array itself, so the label also replaces element 0 of
        // the caller's first row.
        if (position == 0) {
            accounts.get(position)[0] = "Select your Account";
            viewHolder.textView.setText(accounts.get(position)[0]);
        } else {
            try {
                // For a row {"A","b","c","d"} this shows "A (d c)"; every row past 0 needs at
                // least four elements.
                viewHolder.textView.setText(accounts.get(position)[0] + " (" + accounts.get(position)[3] + " " + accounts.get(position)[2] + ")");
            } catch(Exception e) {
                viewHolder.textView.setText(accounts.get(position)[0] + " (" + accounts.get(position)[3] + " " + accounts.get(position)[2] + ")");
            }
        }

        return convertView;
    }

    private class AccountSpinnerViewHolder {
        private TextView textView;
    }
}

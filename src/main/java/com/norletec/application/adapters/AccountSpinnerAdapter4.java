/*
 * Shows a list of string arrays in a spinner, each row as a masked account label. Row 0 is a
 * prompt: getView writes a fixed placeholder into its first element and shows only that. Every
 * other row shows the last digits of element 2 after five asterisks. With beneficiaryMode false it
 * shows the last six digits with spaces and dashes removed, followed by element 0. With
 * beneficiaryMode true it shows the last seven raw characters, followed by elements 4 and 3 in
 * brackets. The list is held by reference, so addItems and the prompt overwrite both change the
 * caller's list.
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

public class AccountSpinnerAdapter4 extends BaseAdapter {

    /**
     * Chooses the label format and prompt text in getView: false gives "Pick a Beneficiary" and
     * the name format, true gives "Select account" and the elements 4 and 3 format.
     */
    boolean beneficiaryMode;

    private ArrayList<String[]> items;
    private LayoutInflater inflater;
    private Activity activity;

    public AccountSpinnerAdapter4(ArrayList<String[]> items, Activity activity, boolean beneficiaryModeLocal) {

        this.activity = activity;
        this.items = items;
        this.beneficiaryMode = beneficiaryModeLocal;

        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Appends in order to the shared list without calling notifyDataSetChanged, so the caller must
     * refresh the spinner.
     */
    public void addItems(ArrayList<String[]> list) {
        for (int i = 0; i < list.size(); i++) {
            this.items.add(list.get(i));
        }
    }

    public ArrayList<String[]> getItems() {
        return items;
    }

    private class SpinnerHolder {
        private TextView label;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty spinner rather than throwing.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are not reachable through getItem; callers read them through getItems and the
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        SpinnerHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.spinner_item, null);

            holder = new SpinnerHolder();
            holder.label = (TextView) view.findViewById(R.id.textItem);
            view.setTag(holder);
        } else {
            holder = (SpinnerHolder) view.getTag();
        }

        String acc = "";
        if (!beneficiaryMode) {
            if (position == 0) {
                // The prompt text is written into the stored array itself, so the caller's row 0
                // loses its original first element.
                items.get(position)[0] = "Pick a Beneficiary";
                holder.label.setText("" + items.get(position)[0]);
            } else {
                try {
                    // Example: "12-34 5678" strips to "12345678"; the last six are "345678",
                    // giving "*****345678 - " plus element 0.
                    acc = items.get(position)[2].replace(" ", "").replace("-", "");
                    // A value shorter than six characters makes substring throw; the catch then
                    // shows the whole stripped value.
                    String lastDigits = acc.substring(acc.length() - 6, acc.length());
                    holder.label.setText("*****" + lastDigits + " - " + items.get(position)[0]);
                } catch (Exception e) {
                    holder.label.setText("*****" + acc + " - " +
                            items.get(position)[0]);
                    e.printStackTrace();
                }
            }
        } else {
            if (position == 0) {
                items.get(position)[0] = "Select account";
                holder.label.setText("" + items.get(position)[0]);
            } else {
                try {
                    acc = items.get(position)[2];
                    // Nothing is stripped here, and seven characters are kept: "0012345678" gives
                    // "2345678".
                    String lastDigits = acc.substring(acc.length() - 7, acc.length());
                    holder.label.setText("*****" + lastDigits + " (" +
                            items.get(position)[4] + " " + items.get(position)[3] + ")");
                } catch (Exception e) {
                    holder.label.setText("*****" + acc + " (" +
                            items.get(position)[4] + " " + items.get(position)[3] + ")");
                }
            }
        }

        return view;
    }
}

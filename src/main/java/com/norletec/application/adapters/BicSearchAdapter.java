/*
 * Backs a searchable list of string-array rows in one of three modes, "Swift", "Sort" or "Bank",
 * which is fixed at construction. The mode decides which columns are shown, which columns the
 * filter matches and what a tap returns. The filter always scans allItems, a copy taken in the
 * constructor, and replaces items with its matches, so the shown list shrinks and grows while the
 * source stays whole. Each row's array rides on its view as a tag. A tap hands that array back to
 * the hosting activity as its result and closes the activity, except for a Bank pick that is
 * already in blockedCountries.
 */
package com.norletec.application.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.utils.AppHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BicSearchAdapter extends BaseAdapter implements Filterable {

    private Activity activity;
    /**
     * Rows currently shown; each filter result replaces this whole list.
     */
    private ArrayList<String[]> items;
    /**
     * Country codes compared against column 0 of a tapped Bank row.
     */
    ArrayList<String> blockedCountries;
    private ArrayList<String[]> allItems;
    private LayoutInflater inflater;
    /**
     * Must be non-null because equals is called on it everywhere; a value other than Swift, Sort
     * or Bank inflates rows with no text bound, and taps on them do nothing.
     */
    String mode;

    public BicSearchAdapter(Activity activity,ArrayList<String[]> items,String mode,ArrayList<String> blockedCountries) {
        this.activity = activity;
        this.items = items;
        this.mode = mode;
        this.blockedCountries = blockedCountries;
        // Copying rather than sharing the caller's list keeps the filter source intact after
        // publishResults swaps items for a filtered list.
        allItems=new ArrayList<>();
        allItems.addAll(items);
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Appends to the shown list only and does not notify, so the caller must refresh the view.
     * allItems keeps the constructor snapshot, so the next filter pass, which reads allItems,
     * leaves these rows out.
     */
    public void addItems(ArrayList<String[]> theitems,Activity activity){
        for (int i = 0; i < theitems.size(); i++) {
            items.add(theitems.get(i));
        }
    }

    @Override
    public int getCount() {
        if(items == null) return 0;
        else return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are not exposed through getItem; taps read the row array from the view tag set in
        // getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public android.widget.Filter getFilter() {
        return new android.widget.Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // Runs on the Filter's worker thread and only reads allItems, building a new list
                // instead of touching items. The constraint is lowercased once and each cell per
                // row, so the match is a case-insensitive substring test; a null constraint throws
                // at toString.
                FilterResults results = new FilterResults();
                final ArrayList<String[]> filteredArrList = new ArrayList<String[]>();
                constraint = constraint.toString().toLowerCase();
                for (int i = 0; i < allItems.size(); i++) {
                    // Swift mode matches column 0 only: the constraint "ab" keeps a row whose
                    // column 0 is "XABC12" and drops a row that has "ab" only in column 1.
                    if(mode.equals("Swift")) {
                        try {
                            String dataName = allItems.get(i)[0];
                            String[] item = allItems.get(i);
                            if (dataName.toLowerCase().contains(constraint.toString())) {
                                filteredArrList.add(item);
                            }
                        } catch (Exception e) {
                            // A row too short for the index read, or a null cell, throws and is
                            // skipped here instead of ending the whole pass.
                            e.printStackTrace();
                        }
                    }
                    else if(mode.equals("Sort")){
                        try {
                            // Sort mode matches on column 1 or column 0.
                            String dataName = allItems.get(i)[1];
                            String postcode=allItems.get(i)[0];
                            String[] item = allItems.get(i);
                            if (dataName.toLowerCase().contains(constraint.toString()) || postcode.toLowerCase().contains(constraint.toString())) {
                                filteredArrList.add(item);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        try {
                            // Bank mode, and any unrecognised mode, matches on column 1 or column
                            // 0; column 0 is the value a Bank tap checks against blockedCountries.
                            String dataName = allItems.get(i)[1];
                            String countryCode=allItems.get(i)[0];
                            String[] item = allItems.get(i);
                            if (dataName.toLowerCase().contains(constraint.toString()) || countryCode.toLowerCase().contains(constraint.toString())) {
                                filteredArrList.add(item);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                results.count = filteredArrList.size();
                results.values = filteredArrList;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Runs on the UI thread; items becomes the new filtered list, so later addItems
                // calls append to that list and not to the caller's.
                items = (ArrayList<String[]>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every row uses the shared bic_layout_inf layout and shows only the block for the current
        // mode, hiding the other two. Holder fields are looked up only for that mode, and recycled
        // views still match because mode never changes after construction.
        BicSearchAdapter.BicSearchHolder holder ;
        if (convertView == null) {
            holder = new BicSearchAdapter.BicSearchHolder();
            convertView = inflater.inflate(R.layout.bic_layout_inf, null);
            holder.bicLayout = (LinearLayout) convertView.findViewById(R.id.bicLin);
            holder.sortLayout = (LinearLayout) convertView.findViewById(R.id.sortLin);
            holder.bankCountryLayout = (LinearLayout) convertView.findViewById(R.id.bankCountryLin);
            if(mode.equals("Swift")) {
                holder.bicCode = (TextView) convertView.findViewById(R.id.BIC_Code);
                holder.institution = (TextView) convertView.findViewById(R.id.inst);
                holder.branch = (TextView) convertView.findViewById(R.id.branch);
                holder.city = (TextView) convertView.findViewById(R.id.city);
                holder.bicLayout.setVisibility(View.VISIBLE);
                holder.sortLayout.setVisibility(View.GONE);
                holder.bankCountryLayout.setVisibility(View.GONE);
            }
            else if(mode.equals("Sort")){
                holder.sortName = (TextView) convertView.findViewById(R.id.sortName);
                holder.postCode = (TextView) convertView.findViewById(R.id.postCode);
                holder.bicLayout.setVisibility(View.GONE);
                holder.sortLayout.setVisibility(View.VISIBLE);
                holder.bankCountryLayout.setVisibility(View.GONE);
            }else if(mode.equals("Bank")){
                holder.bankCountry=(TextView) convertView.findViewById(R.id.bankCountry);
                holder.bicLayout.setVisibility(View.GONE);
                holder.sortLayout.setVisibility(View.GONE);
                holder.bankCountryLayout.setVisibility(View.VISIBLE);
            }
            convertView.setTag(holder);
        } else {
            holder = (BicSearchHolder) convertView.getTag();
        }
        if(mode.equals("Swift")) {
            holder.bicCode.setText(items.get(position)[0]);
            holder.institution.setText(items.get(position)[1]);
            holder.branch.setText(items.get(position)[2]);
            // Column 3 must be non-null; an empty value is shown as "-".
            if(!items.get(position)[3].equals("")) {
                holder.city.setText(items.get(position)[3]);
            }
            else {
                holder.city.setText("-");
            }
        }else if(mode.equals("Sort")){
            holder.sortName.setText(items.get(position)[1]);
            holder.postCode.setText(items.get(position)[0]);
        }
        else if(mode.equals("Bank")){
            // Sorts the shown list in place by column 1 on every bind before the row is read, so
            // positions follow alphabetical order. The comparator returns 0 when either name is
            // null, and because Collections.sort is stable those rows keep their relative order.
            Collections.sort(items, new Comparator<String[]>() {
                public int compare(String[] s1, String[] s2) {
                    try {
                        if(s1[1] != null && s2[1] != null) {
                            return s1[1].compareTo(s2[1]);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    return 0;
                }
            });
            holder.bankCountry.setText(items.get(position)[1]);
        }

        // Stored under R.id.acc_data at every bind, so the click handler reads the row that this
        // recycled view currently shows.
        convertView.setTag(R.id.acc_data, items.get(position));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] picked =(String[]) v.getTag(R.id.acc_data);
                Intent intent=new Intent();
                Bundle bundle = new Bundle();
                bundle.putStringArray("dataPick", picked);
                intent.putExtras(bundle);
                // Each mode finishes with its own result code so the caller can tell which kind of
                // pick arrived; the array travels in the bundle under "dataPick".
                if(mode.equals("Swift")) {
                    activity.setResult(329, intent);
                    activity.finish();
                }else if(mode.equals("Sort")){
                    activity.setResult(328, intent);
                    activity.finish();
                } else if (mode.equals("Bank")) {
                    // A Bank pick whose column 0 is already blocked leaves the activity open and
                    // only shows a message.
                    if(blockedCountries.contains(picked[0])){
                        AppHelper.showMessage(activity, "Country already blocked");
                    }else {
                        activity.setResult(327, intent);
                        activity.finish();
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Caches view lookups per row view; only the fields for the adapter's mode are filled.
     */
    private class BicSearchHolder {
        private LinearLayout bicLayout;
        private LinearLayout sortLayout;
        private LinearLayout bankCountryLayout;
        private TextView sortName;
        private TextView postCode;
        private TextView bicCode;
        private TextView institution;
        private TextView branch;
        private TextView city;
        private TextView bankCountry;
    }
}

/*
 * Backs a searchable list of NamedCode entries whose row layout depends on a type string: "Swift",
 * "Sort" or "Bank". The constructor keeps the given list as the displayed data and makes a
 * separate copy to search over. getFilter matches the search text against each entry's name or
 * code in that copy and swaps the matches into the displayed list. A row tap does something only
 * in "Bank" mode: an entry whose code is in the blocked list shows a toast, and any other entry is
 * returned to the calling activity, which then finishes.
 */
package com.norletec.application.adapters;

import android.app.Activity;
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
import com.norletec.application.model.NamedCode;
import com.norletec.application.utils.AppHelper;

import java.util.ArrayList;

public class BicAdapter extends BaseAdapter implements Filterable {

    /**
     * Displayed entries; getCount and getView read this list, and publishResults replaces it with
     * each filter result.
     */
    private ArrayList<NamedCode> data;
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Chooses the row mode by equals in getView and in the click handler, so it must be non-null;
     * any value other than the three leaves the section visibilities as the layout defines them.
     */
    String type;
    /**
     * Codes checked when a Bank row is tapped; an entry whose code appears here is refused with a
     * toast.
     */
    ArrayList<String> blockedCountries;
    /**
     * Snapshot of the constructor's items that every search runs over, so a shorter query typed
     * after a longer one can still find entries the earlier result dropped.
     */
    private ArrayList<NamedCode> filteredData;

    public BicAdapter(Activity activity, ArrayList<NamedCode> items, String type, ArrayList<String> countries){
        this.activity = activity;
        data = items;
        this.type = type;
        blockedCountries = countries;
        // Copies the references into a new list, so later replacement of data by filter results
        // leaves the search source intact.
        filteredData = new ArrayList<>();
        filteredData.addAll(data);
        inflater = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Appends to the displayed list only; the search copy is untouched, so appended entries drop
     * out after the next filter pass. No notifyDataSetChanged is called here, so the caller has to
     * trigger the refresh.
     */
    public void addItems(ArrayList<NamedCode> items, Activity activity){
        for(int i=0;i<items.size();i++){
            data.add(items.get(i));
        }
    }

    @Override
    public int getCount() {
        if (data == null)
            return 0;
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every position; a row's entry is reached through the keyed view tag set
        // in getView instead.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                ArrayList<NamedCode> tempList = new ArrayList<>();

                // Lowercasing both the query and the fields makes matching case-insensitive, e.g.
                // the query "Ab" matches the name "Tab" or the code "AB1".
                String constraintString = constraint.toString().toLowerCase();

                for (int i = 0; i < filteredData.size(); i++) {
                    // An entry with a null name or code throws inside the try and is logged and
                    // skipped, so one bad entry does not abort the whole search.
                    try {
                        String dataNames = filteredData.get(i).getName();
                        String dataCodes = filteredData.get(i).getCode();
                        NamedCode dataNAT = filteredData.get(i);
                        // Matches a substring at any position; an empty query matches every entry,
                        // because contains("") is true.
                        if (dataNames.toLowerCase().contains(constraintString.toString()) || dataCodes.toLowerCase().contains(constraintString.toString())) {
                            tempList.add(dataNAT);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                filterResults.count = tempList.size();
                filterResults.values = tempList;

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence contraint, FilterResults results) {
                // The match list becomes the displayed list, so any later addItems call appends to
                // this filtered list.
                data = (ArrayList<NamedCode>) results.values;
                notifyDataSetChanged();
            }
        };

        return filter;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {

        BicViewHolder viewHolder = null;
        View row = null;

        if (v == null) {
            viewHolder = new BicViewHolder();

            // Inflating with a null root means the layout's root element does not get its layout
            // parameters from the list.
            row = inflater.inflate(R.layout.bic_layout_inf, null);

            viewHolder.bicLayout	= (LinearLayout)row.findViewById(R.id.bicLin);
            viewHolder.sortLayout	= (LinearLayout)row.findViewById(R.id.sortLin);
            viewHolder.bankCountryLayout	= (LinearLayout)row.findViewById(R.id.bankCountryLin);

            // Only the matching section is made visible; the Swift and Sort modes look up their
            // text views but receive no text in this method.
            if(type.equals("Swift")){

                viewHolder.bicCode	= (TextView)row.findViewById(R.id.BIC_Code);
                viewHolder.institution			= (TextView)row.findViewById(R.id.inst);
                viewHolder.branch			= (TextView)row.findViewById(R.id.branch);
                viewHolder.city			= (TextView)row.findViewById(R.id.city);

                viewHolder.bicLayout.setVisibility(View.VISIBLE);
                viewHolder.sortLayout.setVisibility(View.GONE);
                viewHolder.bankCountryLayout.setVisibility(View.GONE);

            }else if(type.equals("Sort")){

                viewHolder.sortName	= (TextView)row.findViewById(R.id.sortName);
                viewHolder.postCode			= (TextView)row.findViewById(R.id.postCode);

                viewHolder.bicLayout.setVisibility(View.GONE);
                viewHolder.sortLayout.setVisibility(View.VISIBLE);
                viewHolder.bankCountryLayout.setVisibility(View.GONE);
            }else if(type.equals("Bank")){

                viewHolder.bankCountry	= (TextView)row.findViewById(R.id.bankCountry);

                viewHolder.bicLayout.setVisibility(View.GONE);
                viewHolder.sortLayout.setVisibility(View.GONE);
                viewHolder.bankCountryLayout.setVisibility(View.VISIBLE);
            }

            // The holder is stored so that recycled rows skip the lookups; because type is fixed
            // for the adapter, a reused row already has the right section visible.
            row.setTag(viewHolder);
        }else{
            row = v;
            viewHolder = (BicViewHolder)v.getTag();
        }

        // Bank mode is the only mode that sets text, and it shows the entry's name.
        if (type.equals("Bank")){
            viewHolder.bankCountry.setText(data.get(position).getName());
        }

        // A keyed tag keeps the entry the row currently shows, so the click handler reads the
        // right entry after the row is recycled for another position.
        row.setTag(R.id.acc_data, data.get(position));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NamedCode data_pick = (NamedCode)v.getTag(R.id.acc_data);
                Intent intent = new Intent();
                Bundle b = new Bundle();
                b.putSerializable("dataPick", data_pick);
                intent.putExtras(b);
                // In the other modes the intent is built but never delivered.
                if (type.equals("Bank")) {
                    if(blockedCountries.contains(data_pick.getCode())){
                        AppHelper.showToast(activity, "Country already blocked");
                    }else {
                        // Returns the chosen entry under the extra key "dataPick" with result code
                        // 327, then closes the activity.
                        activity.setResult(327, intent);
                        activity.finish();
                    }
                }
            }
        });

        return row;
    }

    /**
     * Holds the views of one row; only the fields of the adapter's mode are assigned, and the rest
     * stay null.
     */
    private class BicViewHolder{

        private LinearLayout bicLayout;
        private LinearLayout sortLayout;
        private LinearLayout bankCountryLayout;
        private TextView bicCode;
        private TextView institution;
        private TextView branch;
        private TextView city;
        private TextView sortName;
        private TextView postCode;
        private TextView bankCountry;
    }
}

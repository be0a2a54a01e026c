/*
 * Lists the parts of a split transaction, showing each part's sub-category name and a negated
 * amount in USD. Tapping a row asks the host SplitTransactionActivity to show a SplitDataFragment
 * for that item. The fragment is built from the key given at construction, the flag true, the
 * row's position and the item.
 */
package com.norletec.application.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.SplitTransactionActivity;
import com.norletec.application.ebanking_activities.enrollement.fragments.SplitDataFragment;
import com.norletec.application.model.SplitItem;
import com.norletec.application.utils.AppHelper;

import java.util.ArrayList;

public class SplitTransactionAdapter extends BaseAdapter {

    ArrayList<SplitItem> items;
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Passed unchanged to every SplitDataFragment opened from a row.
     */
    String dataKey;

    public SplitTransactionAdapter(ArrayList<SplitItem> data, Activity activity, String key){
        this.items = data;
        this.activity = activity;
        dataKey = key;
        this.inflater = LayoutInflater.from(activity);
    }

    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final SplitItem split;
        SplitViewHolder holder;
        View vi = convertView;

        if(convertView == null){
            vi = inflater.inflate(R.layout.split_transaction_display_item, parent, false);
            holder = new SplitViewHolder(vi);
            vi.setTag(holder);
        }else{
            holder = (SplitViewHolder) vi.getTag();
        }

        split = items.get(position);
        holder.subCategoryName.setText(split.getSubCategoryName());
        // Adds a leading minus and removes every ".00" substring from the formatted amount, so a
        // formatted 1,250.00 shows as -1,250 USD while 1,250.50 keeps its decimals.
        holder.amountCurrency.setText("-"+AppHelper.formatThousands(split.getAmount()).replace(".00","")+" USD");

        // The listener is replaced on every bind, so it captures the current position and item of
        // a reused row. The cast requires the adapter to live in a SplitTransactionActivity.
        vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SplitTransactionActivity)activity).showFragment(SplitDataFragment.newInstance(dataKey, true, position, split), "splitDataFragment");
            }
        });

        return vi;
    }

    public class SplitViewHolder {
        TextView subCategoryName;
        TextView amountCurrency;

        private SplitViewHolder(View vi) {
            subCategoryName = (TextView) vi.findViewById(R.id.tvSubCategoryName);
            amountCurrency = (TextView) vi.findViewById(R.id.tvAmountCurrency);
        }
    }
}

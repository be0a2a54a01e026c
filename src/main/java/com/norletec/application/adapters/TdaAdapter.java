/*
 * Shows IndexedValues rows in a sticky-header list. Each row gets its own header, which shows
 * column 7, and the row body shows columns 0 to 3. Tapping a row opens
 * TDARenewalAccountDetailsActivity for a result with the row's values, a page derived from the
 * item's index, a value derived from the row position and a renewal flag from column 8. addItems
 * appends to the held list and does not call notifyDataSetChanged itself.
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
import com.norletec.application.ebanking_activities.services.TDARenewalAccountDetailsActivity;
import com.norletec.application.model.IndexedValues;
import com.norletec.application.utils.AppHelper;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class TdaAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    Activity activity;
    ArrayList<IndexedValues> items;
    LayoutInflater inflater;

    public TdaAdapter(Activity activity, ArrayList<IndexedValues> items) {
        this.activity = activity;
        this.items = items;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The rows are added to the end of the list the adapter was built with, and that list is
     * shared with the caller. A null argument throws.
     */
    public void addItems(ArrayList<IndexedValues> items) {
        this.items.addAll(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids change when rows before a row are inserted.
        return position;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        final TdaHeaderHolder holder;
        if (convertView == null) {
            // The header layout is inflated only for a new view, and its title TextView is cached
            // in the tag for reuse.
            convertView = inflater.inflate(R.layout.tda_header_inf, parent, false);
            holder = new TdaHeaderHolder();
            holder.titleView = convertView.findViewById(R.id.tda_title);

            convertView.setTag(holder);
        } else {
            holder = (TdaHeaderHolder) convertView.getTag();
        }
        // The header shows column 7 of the item at this position.
        holder.titleView.setText(items.get(position).getValues()[7]);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Every position returns its own id. No two rows ever share a header, even when their
        // column 7 text matches.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final TdaItemHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tda_inf, viewGroup, false);
            holder = new TdaItemHolder();
            holder.currentAccountView = (TextView) convertView.findViewById(R.id.currentAccVal);
            holder.accountNumberView = (TextView) convertView.findViewById(R.id.accNumberVal);
            holder.currencyView = (TextView) convertView.findViewById(R.id.currencyVal);
            holder.balanceView = (TextView) convertView.findViewById(R.id.balanceVal);
            holder.detailsButton = (LinearLayout) convertView.findViewById(R.id.accDetailsBtn);

            convertView.setTag(holder);
        } else {
            holder = (TdaItemHolder) convertView.getTag();
        }
        // getView reads columns 0 to 3 and getHeaderView reads column 7, so each values array
        // needs at least eight entries.
        holder.currentAccountView.setText(items.get(position).getValues()[0]);
        holder.accountNumberView.setText(items.get(position).getValues()[1]);
        holder.currencyView.setText(items.get(position).getValues()[2]);
        holder.balanceView.setText(items.get(position).getValues()[3]);

        // Three tags carry the row to the click handler: the values array, position + 1 and the
        // item's index + 1. For example, position 0 with index 4 stores 1 and 5. The handler reads
        // them from the clicked view, so a recycled view sends the row it now shows.
        convertView.setTag(R.string.app_name, items.get(position).getValues());
        convertView.setTag(R.id.tag_name, (position + 1));
        convertView.setTag(R.id.routine_arg_statement, (items.get(position).getIndex() + 1));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String[] dataToTransfer = (String[]) view.getTag(R.string.app_name);
                    // The tags were stored as boxed Integers, and the casts unbox them back to
                    // int.
                    int prc = (int) view.getTag(R.id.routine_arg_statement);
                    int tag_name = (int) view.getTag(R.id.tag_name);

                    Intent intent = new Intent(activity, TDARenewalAccountDetailsActivity.class);
                    intent.putExtra("data_to_intent", dataToTransfer);
                    intent.putExtra("page", AppHelper.pageCount(prc));
                    intent.putExtra("routine_arg_statement", AppHelper.reduceMod20(tag_name));
                    // Only the exact string "Y" sets isRenewal true, and "y" or any other value
                    // gives false. A row shorter than nine columns or a null column 8 throws here.
                    // The catch below then prints the trace, and no activity starts.
                    if (dataToTransfer[8].equals("Y"))
                        intent.putExtra("isRenewal", true);
                    else
                        intent.putExtra("isRenewal", false);

                    activity.startActivityForResult(intent, 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return convertView;
    }

    class TdaItemHolder {
        TextView currentAccountView;
        TextView accountNumberView;
        TextView currencyView;
        TextView balanceView;
        LinearLayout detailsButton;
    }

    class TdaHeaderHolder {
        TextView titleView;
    }
}

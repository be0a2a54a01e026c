/*
 * Fills a popup list of portfolio names and, on a tap, asks the hosting activity to load the
 * chosen one before dismissing the popup. The host must be either a Menu_EbankingActivity, which
 * only sees the popup close, or a PortfolioActivity, since any other activity fails the cast in
 * the click handler.
 */
package com.norletec.application.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.Menu_EbankingActivity;
import com.norletec.application.ebanking_activities.PortfolioActivity;

import java.util.ArrayList;

public class PortfolioPopupAdapter2 extends BaseAdapter {

    private ArrayList<String> items;
    private LayoutInflater inflater;
    private Activity activity;
    PopupWindow popup;

    public PortfolioPopupAdapter2(Activity activity, ArrayList<String> items, PopupWindow popup) {
        this.items = items;
        this.activity = activity;
        this.popup=popup;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public String getItem(int position) {
        // Returns the label string itself, while getItemId is 0 for every row.
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    private class PopupViewHolder {
        TextView label;
        RelativeLayout container;

        private PopupViewHolder(View view) {
            label = (TextView) view.findViewById(R.id.textItem);
            container = (RelativeLayout) view.findViewById(R.id.rlItem);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PopupViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.portfolio_item_black, parent, false);
            holder = new PopupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PopupViewHolder) convertView.getTag();
        }
        holder.label.setText(items.get(position));
        // The position is stored on the container at every bind, so a recycled row's click reads
        // the row it now shows.
        holder.container.setTag(position);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                String value = items.get(position);
                if(!(activity instanceof Menu_EbankingActivity)) {
                    ((PortfolioActivity)activity).loadPortfolio(value);
                }
                // The popup is dismissed whichever branch ran.
                popup.dismiss();
            }
        });
        return convertView;
    }
}

/*
 * Turns statement rows, each a String array read by column index, into list rows that show a split
 * date, a transaction name and value date, and an amount prefixed by its currency. getView
 * inflates a row view or reuses one, keeping its TextViews in an AccountViewHolder stored under a
 * keyed tag. It then fills each group of fields in its own try block, so a malformed column leaves
 * only that group unset. addRows appends to the same list that getCount and getView read, so the
 * data grows in place.
 */
package com.norletec.application.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.utils.AppHelper;

import java.util.ArrayList;

public class AccountStatementAdapter extends BaseAdapter {

    Activity activity;
    /**
     * Columns are read by fixed index: 3 is the date, 5 the amount, 7 the currency, 16 the name
     * and 17 the value date.
     */
    ArrayList<String[]> rows;
    String accountName;

    public AccountStatementAdapter(Activity activity, ArrayList<String[]> rows, String accountName) {
        this.activity = activity;
        this.rows = rows;
        this.accountName = accountName;
    }

    @Override
    public int getCount() {
        return this.rows.size();
    }

    /**
     * Appends each new row, in order, to the shared rows list; BaseAdapter redraws only after
     * notifyDataSetChanged, which this method does not call.
     */
    public void addRows(ArrayList<String[]> newItems, Activity activity) {

        for (int i = 0; i < newItems.size(); i++) {

            rows.add(newItems.get(i));

        }
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        AccountViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.acc_stat_inf, null);

            holder = new AccountViewHolder();
            holder.dayText = (TextView) convertView.findViewById(R.id.dayDateTxt);
            holder.monthYearText = (TextView) convertView.findViewById(R.id.monthYearDateTxt);
            holder.transNameText = (TextView) convertView.findViewById(R.id.transNameTxt);
            holder.transDateText = (TextView) convertView.findViewById(R.id.transValueDateTxt);
            holder.transAmountText = (TextView) convertView.findViewById(R.id.transAmountTxt);

            // The holder goes under a keyed tag rather than the plain tag because the row data and
            // position are also stored as keyed tags on the same view further down.
            convertView.setTag(R.string.app_name, holder);
        } else {
            holder = (AccountViewHolder) convertView.getTag(R.string.app_name);
        }

        try {

            // column 3 holds the date as year-month-day
            if(rows.get(position)[3] != null && rows.get(position)[3].length() != 0) {
                // The third dash-separated part may carry trailing text such as a time, so only
                // its first two characters become the day; month and year are joined as
                // "month,year". A value with fewer than three parts throws, the exception is
                // caught below, and the date views keep whatever text they held.
                String day = rows.get(position)[3].split("-")[2].substring(0, 2);
                String monthYear = rows.get(position)[3].split("-")[1] + "," + rows.get(position)[3].split("-")[0];
                holder.dayText.setText(day);
                holder.monthYearText.setText(monthYear);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // A null name column throws here, so neither the name nor the value date is set for
            // this row.
            if (!rows.get(position)[16].isEmpty()) {
                holder.transNameText.setText(rows.get(position)[16]);
            } else {
                holder.transNameText.setText("");
            }

            holder.transDateText.setText(rows.get(position)[17]);

        } catch (Exception e) {
            e.printStackTrace();
        }


        try {

            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            SpannableString styledCurrency = new SpannableString(rows.get(position)[7]);
            String transAmountStr = "";
            SpannableString transAmount;

            try {
                // Every ".00" is removed before formatting, so "1500.00" is passed as "1500" and
                // whole amounts show no decimals. If formatting throws, the raw column 5 text is
                // shown instead.
                transAmountStr = AppHelper.formatThousands(rows.get(position)[5].replace(".00", ""));
                transAmount = new SpannableString(AppHelper.formatThousands(rows.get(position)[5].replace(".00", "")));

            } catch (Exception e) {
                e.printStackTrace();
                transAmountStr = rows.get(position)[5];
                transAmount = new SpannableString(rows.get(position)[5]);

            }

            // The currency code is drawn in black at 80% of the text size, followed by two spaces
            // and the amount.
            styledCurrency.setSpan(new ForegroundColorSpan(Color.BLACK), 0, rows.get(position)[7].length(), 0);
            styledCurrency.setSpan(new RelativeSizeSpan(0.8f), 0, rows.get(position)[7].length(), 0);

            // The sign comes from the raw column 5 text: any "-" selects the first colour and
            // anything else the second, and the span covers the whole displayed amount.
            if (rows.get(position)[5].contains("-")) {
                transAmount.setSpan(new ForegroundColorSpan(Color.parseColor("#9F2440")), 0, transAmountStr.length(), 0);
            } else {
                transAmount.setSpan(new ForegroundColorSpan(Color.parseColor("#72B925")), 0, transAmountStr.length(), 0);
            }

            stringBuilder.append(styledCurrency);
            stringBuilder.append("  ");
            stringBuilder.append(transAmount);

            holder.transAmountText.setText(stringBuilder);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The row array and its position are attached to the view under keyed tags, so code that
        // holds the view can read them back.
        convertView.setTag(R.id.acc_data, this.rows.get(position));
        convertView.setTag(R.id.tag_name, position);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


        return convertView;


    }

    /**
     * Holds a row's TextViews so findViewById runs only when a view is first inflated.
     */
    class AccountViewHolder {
        TextView dayText;
        TextView monthYearText;
        TextView transNameText;
        TextView transDateText;
        TextView transAmountText;
    }
}

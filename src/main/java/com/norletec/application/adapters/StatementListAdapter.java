/*
 * Shows statement transaction rows built from string arrays and opens POS_SWIFT_TransactionDetails
 * for the tapped row. The pos flag chooses the columns: without it, date, name, value date and
 * amount come from indexes 0, 1, 2 and 4, and the amount colour follows the inward flag. With it,
 * they come from 1, 5, 6 and 8, the amount follows the text at index 7, and both are coloured by
 * the amount's sign. Each row's array and position are tagged for the click listener, which
 * computes the page of 20 and forwards the constructor's values in the intent.
 */
package com.norletec.application.adapters;

import android.app.Activity;
import android.content.Intent;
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
import com.norletec.application.ebanking_activities.POS_SWIFT_TransactionDetails;
import com.norletec.application.utils.AppHelper;
import com.norletec.common.beans.AccountBean;

import java.util.ArrayList;

public class StatementListAdapter extends BaseAdapter {
    Activity activity;
    ArrayList<String[]> items;
    /**
     * Chooses which array indexes getView reads and how amounts are styled, and is passed to the
     * details screen as isPOS.
     */
    boolean pos;
    String routineArgs;
    /**
     * In non-POS mode this alone sets the amount colour; it is also passed on as isInward.
     */
    boolean inward;
    AccountBean accountBean;

    public StatementListAdapter(Activity activity, ArrayList<String[]> items, boolean pos
            , String routineArgs, AccountBean bean, boolean inward) {
        this.activity = activity;
        this.items = items;
        this.pos = pos;
        this.routineArgs = routineArgs;
        this.accountBean = bean;
        this.inward = inward;
    }

    /**
     * Adds the new arrays to the end of the same list the adapter was built with, so the caller's
     * list grows too.
     */
    public void appendItems(ArrayList<String[]> newItems, Activity activity) {
        for (int i = 0; i < newItems.size(); i++) {
            items.add(newItems.get(i));
        }
    }

    class ViewHolder {
        TextView dayDate;
        TextView monthYearDate;
        TextView transName;
        TextView transValueDate;
        TextView transAmount;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            convertView = inflater.inflate(R.layout.acc_stat_inf, null);

            holder = new ViewHolder();

            holder.dayDate = (TextView) convertView.findViewById(R.id.dayDateTxt);
            holder.monthYearDate = (TextView) convertView.findViewById(R.id.monthYearDateTxt);
            holder.transName = (TextView) convertView.findViewById(R.id.transNameTxt);
            holder.transValueDate = (TextView) convertView.findViewById(R.id.transValueDateTxt);
            holder.transAmount = (TextView) convertView.findViewById(R.id.transAmountTxt);

            // Keyed tags let the holder, the row's array and its position share one view without
            // clashing.
            convertView.setTag(R.string.app_name, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.string.app_name);
        }

        if (!this.pos) {
            // The date must have at least 3 characters. The first two are the day, index 2 is
            // skipped, and spaces in the rest become ", ". If the date is null or empty these
            // views are cleared.
            if (items.get(position)[0] != null && items.get(position)[0].length() != 0) {
                // Example: a date shaped "dd MMM yyyy" gives day "dd" and month-year "MMM, yyyy",
                // because index 2 (the first space) is skipped and the remaining space becomes ",
                // ".
                String day = items.get(position)[0].substring(0, 2);
                String monthYear = items.get(position)[0].substring(3, items.get(position)[0].length()).replace(" ", ", ");

                holder.dayDate.setText(day);
                holder.monthYearDate.setText(monthYear);
            } else {
                holder.dayDate.setText("");
                holder.monthYearDate.setText("");
            }
            holder.transName.setText(items.get(position)[1]);
            holder.transValueDate.setText(items.get(position)[2]);
            holder.transAmount.setText(items.get(position)[4]);

            // Here the sign of the amount is ignored: outward rows get one colour and inward rows
            // the other, the same pair the POS branch uses for negative and positive amounts.
            if (!inward)
                holder.transAmount.setTextColor(Color.parseColor("#9F2440"));
            else
                holder.transAmount.setTextColor(Color.parseColor("#72B925"));
        } else {
            // POS rows take their date from index 1, split by the same rule as above.
            if (items.get(position)[1] != null && items.get(position)[1].length() != 0) {
                String day = items.get(position)[1].substring(0, 2);
                String monthYear = items.get(position)[1].substring(3, items.get(position)[1].length()).replace(" ", ", ");
                holder.dayDate.setText(day);
                holder.monthYearDate.setText(monthYear);

            } else {
                holder.dayDate.setText("");
                holder.monthYearDate.setText("");
            }

            holder.transName.setText(items.get(position)[5]);
            holder.transValueDate.setText(items.get(position)[6]);
            // A ".00" is removed before formatting, so "1500.00" is passed as "1500"; any other
            // decimal part is kept.
            holder.transAmount.setText(AppHelper.formatThousands(items.get(position)[8].replace(".00", "")));

            // The styled text joins the index-7 text, shrunk to 0.8 of normal size, with the
            // formatted amount, separated by a space, with both parts in one colour.
            try {

                SpannableStringBuilder builder = new SpannableStringBuilder();

                SpannableString spannableText = new SpannableString(items.get(position)[7]);
                SpannableString spannableAmount = new SpannableString(AppHelper.formatThousands(items.get(position)[8].replace(".00", "")));
                spannableText.setSpan(new RelativeSizeSpan(0.8f), 0, items.get(position)[7].length(), 0);

                // A "-" anywhere in the raw amount marks it as negative and picks the first
                // colour; any other amount gets the second.
                if (items.get(position)[8].contains("-")) {
                    spannableAmount.setSpan(new ForegroundColorSpan(Color.parseColor("#9F2440")), 0, spannableAmount.length(), 0);
                    spannableText.setSpan(new ForegroundColorSpan(Color.parseColor("#9F2440")), 0, items.get(position)[7].length(), 0);
                } else {
                    spannableAmount.setSpan(new ForegroundColorSpan(Color.parseColor("#72B925")), 0, spannableAmount.length(), 0);
                    spannableText.setSpan(new ForegroundColorSpan(Color.parseColor("#72B925")), 0, items.get(position)[7].length(), 0);
                }

                builder.append(spannableText);
                builder.append(" ");
                builder.append(spannableAmount);
                holder.transAmount.setText(builder);
            } catch (Exception e) {
                // If building the styled text throws, for example when index 7 is null and its
                // length is read, the row falls back to the raw index-8 amount, coloured as a
                // whole by the same sign test.
                e.printStackTrace();
                holder.transAmount.setText(items.get(position)[8]);

                if (items.get(position)[8].contains("-"))
                    holder.transAmount.setTextColor(Color.parseColor("#9F2440"));
                else
                    holder.transAmount.setTextColor(Color.parseColor("#72B925"));
            }
        }
        // Tagged again on every bind so that a recycled row's listener sees the item it now shows.
        convertView.setTag(R.id.acc_data, items.get(position));
        convertView.setTag(R.id.tag_name, Integer.valueOf(position));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                // The stored index is zero-based and is made one-based here before paging: index
                // 44 becomes 45, giving page ceil(45 / 20) = 3 and position 5; index 19 becomes
                // 20, giving page 1 and position 20, since only values above 20 are reduced.
                int position = (int) v.getTag(R.id.tag_name);
                position += 1;
                String[] data = (String[]) v.getTag(R.id.acc_data);

                Intent intent = new Intent(activity, POS_SWIFT_TransactionDetails.class);
                intent.putExtra("transaction_details", data);
                intent.putExtra("isPOS", pos);
                intent.putExtra("isInward", inward);
                intent.putExtra("accountBean", accountBean);
                intent.putExtra("routine_args_stat", routineArgs);

                // Pages hold 20 items; position is reduced to its index within the page
                int pageNumber = Double.valueOf(
                        Math.ceil(Double.valueOf(Double.parseDouble((position) + "") / Double.parseDouble("20")))).intValue();
                intent.putExtra("page", pageNumber);

                if (position > 20) {
                    while (position > 20)
                        position = position - 20;
                }
                intent.putExtra("position", position);

                intent.putExtra("fromStatement", false);
                activity.startActivityForResult(intent, 1000);
            }
        });

        return convertView;
    }

}

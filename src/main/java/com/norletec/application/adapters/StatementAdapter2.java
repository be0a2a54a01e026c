/*
 * Shows account statement rows held as string arrays. The fields used are 0 date, 1 description, 2
 * value date, 4 signed amount, and 8 and 9 for routing. Each row shows the day and month-year
 * parts of the date, the description, the value date and the amount, coloured by sign and prefixed
 * with the account currency. Tapping a row opens a detail screen with request code 1000. The flags
 * and fromCheques decide which screen opens, and a page number plus a position within that page
 * are derived from 20 rows per page. Rows with an empty value date or a "NO ENT" amount are not
 * clickable.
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
import com.norletec.application.ebanking_activities.TransactionDetails;
import com.norletec.application.utils.AppHelper;
import com.norletec.common.beans.AccountBean;

import java.util.ArrayList;

public class StatementAdapter2 extends BaseAdapter {

    /**
     * The caller's list by reference; addRows appends into it and does not notify, so the caller
     * must refresh.
     */
    ArrayList<String[]> rows;
    Activity activity;
    String cardTitle;
    /**
     * Boxed flags passed straight into intents; fromCheques is unboxed on click, so it must not be
     * null.
     */
    Boolean fromLoan;
    Boolean fromHome;
    Boolean fromCheques;
    AccountBean account;

    public StatementAdapter2(Activity a, ArrayList<String[]> rows, AccountBean account,
                             String cardTitle, Boolean fromLoan, Boolean fromHome,
                             Boolean fromCheques) {
        this.activity = a;
        this.rows = rows;
        this.account = account;
        this.cardTitle = cardTitle;
        this.fromLoan = fromLoan;
        this.fromHome = fromHome;
        this.fromCheques = fromCheques;
    }

    public void addRows(ArrayList<String[]> newRows, Activity activity) {
        for (int i = 0; i < newRows.size(); i++) {
            rows.add(newRows.get(i));
        }
    }

    @Override
    public int getCount() {
        return rows.size();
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
    public View getView(final int pos, View convertView, ViewGroup parent) {
        StatementHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.acc_stat_inf, null);
            holder = new StatementHolder();
            holder.dayDate = (TextView) convertView.findViewById(R.id.dayDateTxt);
            holder.monthYearDate = (TextView) convertView.findViewById(R.id.monthYearDateTxt);
            holder.transName = (TextView) convertView.findViewById(R.id.transNameTxt);
            holder.valueDate = (TextView) convertView.findViewById(R.id.transValueDateTxt);
            holder.amount = (TextView) convertView.findViewById(R.id.transAmountTxt);

            // The holder goes under its own key because the row data and position use the acc_data
            // and tag_name keys.
            convertView.setTag(R.string.app_name, holder);
        } else {
            holder = (StatementHolder) convertView.getTag(R.string.app_name);
        }

        try {
            // For a value shaped "dd Mon yyyy" the day is "dd" and the rest becomes "Mon, yyyy".
            // An empty or null date skips this, so a recycled view keeps the previous row's date
            // text.
            if ((rows.get(pos)[0] != null) && (rows.get(pos)[0].length() != 0)) {

                String dayDate = rows.get(pos)[0].substring(0, 2);

                String monthYearDate = rows.get(pos)[0].substring(3, rows.get(pos)[0].length());

                monthYearDate = monthYearDate.replace(" ", ", ");

                holder.dayDate.setText(dayDate);
                holder.monthYearDate.setText(monthYearDate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            holder.transName.setText(rows.get(pos)[1]);
            holder.valueDate.setText(rows.get(pos)[2]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            SpannableStringBuilder s = new SpannableStringBuilder();

            SpannableString curr = new SpannableString(account.getCurr());

            SpannableString amt;
            String amtStr;
            try {
                // ".00" is removed before formatting; if formatting throws, the raw field is
                // shown. amtStr and amt come from the same text so the span length matches.
                amtStr = AppHelper.formatAmount(rows.get(pos)[4].replace(".00", ""));
                amt = new SpannableString(AppHelper.formatAmount(rows.get(pos)[4].replace(".00", "")));
            } catch (Exception e) {
                e.printStackTrace();
                amtStr = rows.get(pos)[4];
                amt = new SpannableString(rows.get(pos)[4]);
            }

            // The currency is drawn at 80% size.
            curr.setSpan(new RelativeSizeSpan(0.8f), 0, account.getCurr().length(), 0);


            // A "-" anywhere in the raw amount marks a debit and colours both currency and amount
            // with the first colour; otherwise the second colour is used.
            if (rows.get(pos)[4].contains("-")) {
                amt.setSpan(new ForegroundColorSpan(Color.parseColor("#9F2440")),
                        0, amtStr.length(), 0);
                curr.setSpan(new ForegroundColorSpan(Color.parseColor("#9F2440")),
                        0, account.getCurr().length(), 0);
            } else {
                amt.setSpan(new ForegroundColorSpan(Color.parseColor("#72B925")),
                        0, amtStr.length(), 0);

                curr.setSpan(new ForegroundColorSpan(Color.parseColor("#72B925")),
                        0, account.getCurr().length(), 0);
            }
            s.append(curr).append(" ").append(amt);


            holder.amount.setText(s);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The listener is cleared, not just left unset, because a recycled view may still
            // carry one from a clickable row. If this check throws, the row falls through and
            // becomes clickable.
            if (rows.get(pos)[2].equals("")) {
                convertView.setOnClickListener(null);
                return convertView;
            } else if (rows.get(pos)[4].contains("NO ENT")) {
                convertView.setOnClickListener(null);
                return convertView;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Row data and position are stored on the view so the shared listener reads the row
        // currently bound, not one captured when the view was created.
        convertView.setTag(R.id.acc_data, rows.get(pos));

        convertView.setTag(R.id.tag_name, pos);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] data = (String[]) view.getTag(R.id.acc_data);

                // 1-based row number; pages hold 20 rows and position is the row within its page
                int pos2 = ((int) view.getTag(R.id.tag_name)) + 1;

                if (!fromCheques) {
                    // Routing: both flags blank opens TransactionDetails, flag 8 equal to "y"
                    // opens POS_SWIFT_TransactionDetails with isInward false, and anything else
                    // opens it with isInward true. A row with fewer than ten fields throws here on
                    // click.
                    if (data[8].trim().isEmpty() && data[9].trim().isEmpty()) {
                        Intent intent = new Intent(activity, TransactionDetails.class);
                        intent.putExtra("transaction_details", data);
                        intent.putExtra("accountBean", account);
                        intent.putExtra("card_title", cardTitle);
                        intent.putExtra("fromLoan", fromLoan);
                        intent.putExtra("fromHome", fromHome);
                        intent.putExtra("fromChequesStatements", fromCheques);
                        // The page is ceil(pos2 / 20): pos2 45 gives 2.25, so page 3, and pos2 40
                        // gives page 2. Here page and position are sent as strings, while the
                        // POS_SWIFT branches send ints, so each receiver must read the matching
                        // type.
                        intent.putExtra("page", "" + Double.valueOf(Math.ceil(Double.valueOf
                                (Double.parseDouble("" + pos2) / Double.parseDouble("" + 20))))
                                .intValue());

                        // Equivalent to ((pos2 - 1) % 20) + 1: 45 becomes 5 and 40 becomes 20.
                        while (pos2 > 20) {
                            pos2 -= 20;
                        }
                        intent.putExtra("position", "" + pos2);

                        // Request code 1000 lets the host's onActivityResult recognise the return
                        // from any of these detail screens.
                        activity.startActivityForResult(intent, 1000);

                    } else if (data[8].trim().toLowerCase().equals("y")) {
                        Intent intent = new Intent(new Intent(activity, POS_SWIFT_TransactionDetails.class));
                        intent.putExtra("transaction_details", data);
                        intent.putExtra("isPOS", false);
                        intent.putExtra("isInward", false);
                        intent.putExtra("routine_args_stat", 0);
                        intent.putExtra("accountBean", account);
                        intent.putExtra("page", Double.valueOf(Math.ceil(Double.valueOf
                                (Double.parseDouble("" + pos2) / Double.parseDouble("" + 20))))
                                .intValue());

                        while (pos2 > 20) {
                            pos2 -= 20;
                        }
                        intent.putExtra("position", pos2);
                        intent.putExtra("fromStatement", true);

                        activity.startActivityForResult(intent, 1000);
                    } else {

                        // Unlike the "y" branch, this intent carries no accountBean extra.
                        Intent intent = new Intent(new Intent(activity, POS_SWIFT_TransactionDetails.class));
                        intent.putExtra("transaction_details", data);
                        intent.putExtra("isPOS", false);
                        intent.putExtra("isInward", true);
                        intent.putExtra("routine_args_stat", 0);
                        intent.putExtra("page", Double.valueOf(Math.ceil(Double.valueOf
                                (Double.parseDouble("" + pos2) / Double.parseDouble("" + 20))))
                                .intValue());

                        while (pos2 > 20) {
                            pos2 -= 20;
                        }
                        intent.putExtra("position", pos2);
                        intent.putExtra("fromStatement", true);

                        activity.startActivityForResult(intent, 1000);
                    }
                } else {
                    // Cheque statements always open TransactionDetails, whatever flags 8 and 9
                    // hold.
                    Intent intent = new Intent(activity, TransactionDetails.class);
                    intent.putExtra("transaction_details", data);
                    intent.putExtra("accountBean", account);
                    intent.putExtra("card_title", cardTitle);
                    intent.putExtra("fromLoan", fromLoan);
                    intent.putExtra("fromHome", fromHome);
                    intent.putExtra("fromChequesStatements", fromCheques);
                    intent.putExtra("page", "" + Double.valueOf(Math.ceil(Double.valueOf
                            (Double.parseDouble("" + pos2) / Double.parseDouble("" + 20))))
                            .intValue());

                    while (pos2 > 20) {
                        pos2 -= 20;
                    }
                    intent.putExtra("position", "" + pos2);

                    activity.startActivityForResult(intent, 1000);
                }
            }
        });

        return convertView;
    }

    class StatementHolder {
        TextView dayDate;
        TextView monthYearDate;
        TextView transName;
        TextView valueDate;
        TextView amount;
    }
}

/*
 * Shows one of two row kinds, chosen once by isBill: upcoming payments in upcoming_payments_inf or
 * bills in bill_dom_inf. Each row reads fixed columns of a string array and has no click handling.
 * Because isBill is fixed per adapter, a recycled view always holds a holder with the fields the
 * bind branch uses.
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

public class TransactionAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    Activity activity;
    ArrayList<String[]> items;
    boolean isBill;

    public TransactionAdapter(Activity activity, ArrayList<String[]> items, boolean isBill) {
        this.activity = activity;
        this.items = items;
        this.isBill=isBill;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Only one group of fields is filled, depending on isBill; the other group stays null.
     */
    class TransactionViewHolder{
        TextView typeAndDate,accountAndBalance;
        TextView billRef,account,billType,lastPayment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TransactionViewHolder holder;
        View view = convertView;
        if (view == null) {
            holder = new TransactionViewHolder();
            if(!isBill) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                view = inflater.inflate(R.layout.upcoming_payments_inf, null);
                holder.typeAndDate = (TextView) view.findViewById(R.id.transacTypeAndDate);
                holder.accountAndBalance = (TextView) view.findViewById(R.id.transacAccNumbAndCurrAndBal);
            }
            else{
                LayoutInflater inflater = LayoutInflater.from(activity);
                view = inflater.inflate(R.layout.bill_dom_inf, null);
                holder.billRef = (TextView) view.findViewById(R.id.billRefVal);
                holder.account = (TextView) view.findViewById(R.id.accVal);
                holder.billType = (TextView) view.findViewById(R.id.billTypeVal);
                holder.lastPayment = (TextView) view.findViewById(R.id.lastPaymentVal);
            }
            view.setTag(R.string.app_name, holder);
        } else {
            holder = (TransactionViewHolder) view.getTag(R.string.app_name);
        }

        if(!isBill) {
            // Payment rows read columns 0, 4, 3 and 2: {"T", _, "100", "ACC", "D"} shows "T (D)"
            // and "ACC - 100".
            holder.typeAndDate.setText(items.get(position)[0] + " (" + items.get(position)[4] + ")");
            holder.accountAndBalance.setText(items.get(position)[3] + " - " + items.get(position)[2]);
        }else{
            holder.billRef.setText(items.get(position)[0]);
            holder.account.setText(items.get(position)[1]);
            holder.billType.setText(items.get(position)[2]);
            holder.lastPayment.setText(items.get(position)[3]);
            // A last-payment column that is empty or only whitespace is shown as "NA"; a null
            // value throws on trim.
            if(items.get(position)[3].trim().isEmpty())
                holder.lastPayment.setText("NA");
        }

        return view;

    }
}

/*
 * Backs a list of selectable accounts. Each row shows the holder name, the account number, a
 * thousands-formatted balance and the currency, plus a check box that mirrors the account's chosen
 * flag. Rows are recycled through a view holder stored as the row's tag. Tapping a box flips the
 * chosen flag inside the same list the caller passed in, so the caller reads the selection back
 * from that list.
 */
package com.norletec.application.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.utils.AppHelper;
import com.norletec.common.beans.AccountBean;

import java.util.ArrayList;

public class AccountAdapter extends BaseAdapter {
    /**
     * This is the caller's list held by reference, not a copy, so clicks write the chosen flags
     * straight into the caller's beans.
     */
    private ArrayList<AccountBean> accounts;
    private Context context;
    private LayoutInflater inflater;

    public AccountAdapter(Context context,ArrayList<AccountBean> accounts) {
        this.accounts = accounts;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public AccountBean getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot be used to tell rows apart.
        return 0;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        AccountViewHolder holder = null;

        // A null convertView means no recycled row is available, so a new row is inflated and its
        // holder attached. Otherwise the recycled row's holder is reused and only its contents are
        // rebound.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.accounts_pfm_enrollement, parent, false);
            holder = new AccountViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AccountViewHolder) convertView.getTag();
        }

        AccountBean account = getItem(position);
        holder.title.setText(account.getPersonName());
        holder.accountNumber.setText(account.getAccNumber());
        holder.amount.setText("" + AppHelper.formatThousands("" + account.getBalance()));
        holder.currency.setText("" + account.getCurr());
        // The box state is set from the bean on every bind, so a recycled row never keeps the
        // previous account's tick.
        holder.checkBox.setChecked(account.isChosen());
        // The check box carries its row view and its position as tags
        holder.checkBox.setTag(R.integer.btnplusview, convertView);
        // The position tag is rewritten on each bind and read only at click time, so a recycled
        // row toggles the account it currently shows.
        holder.checkBox.setTag(Integer.valueOf(position));
        final AccountViewHolder viewHolder = holder;
        holder.checkBox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                View tempview = (View) viewHolder.checkBox.getTag(R.integer.btnplusview);
                Integer rowPosition = (Integer) viewHolder.checkBox.getTag();
                // Inverting the flag keeps the bean in step with the box, which toggles itself
                // when clicked.
                if (accounts.get(rowPosition).isChosen()) {
                    accounts.get(rowPosition).setChosen(false);
                } else {
                    accounts.get(rowPosition).setChosen(true);
                }

            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views, so findViewById runs only when a row is first inflated.
     */
    private class AccountViewHolder {
        TextView title;
        TextView amount;
        TextView currency;
        TextView accountNumber;
        LinearLayout content;
        CheckBox checkBox;

        private AccountViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.tvTitle);
            amount = (TextView) view.findViewById(R.id.tvAmount);
            currency = (TextView) view.findViewById(R.id.tvCurrency);
            accountNumber = (TextView) view.findViewById(R.id.tvAccountNumber);
            content = (LinearLayout) view.findViewById(R.id.llContent);
            checkBox= (CheckBox) view.findViewById(R.id.checkAccount);
        }
    }
}

/*
 * Shows a flat list that mixes section headers and account rows. It tells them apart by each
 * item's isSection flag and casts each item to SectionItem or AccountRow. Account rows show the
 * holder name, a dash-split account number, the formatted balance and currency, and a check box
 * tied to the account's chosen flag. Ticking a box marks a hosting ChangePFMAccounts screen as
 * changed, flips the flag in the shared item list, and then asks that screen to re-sync its
 * select-all box.
 */
package com.norletec.application.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.ChangePFMAccounts;
import com.norletec.application.model.AccountItem;
import com.norletec.application.model.AccountRow;
import com.norletec.application.model.SectionItem;
import com.norletec.application.utils.AppHelper;
import com.norletec.common.beans.AccountBean;

import java.util.ArrayList;

public class MixedAdapter extends BaseAdapter {

    Activity activity;
    private ArrayList<AccountItem> items;

    private LayoutInflater inflater;

    public MixedAdapter(Activity activity, ArrayList<AccountItem> items) {
        this.items = items;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Returns the live list, not a copy, so callers see the chosen flags that the check boxes have
     * written.
     */
    public ArrayList<AccountItem> getItems() {
        return items;
    }

    @Override
    public AccountItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view;

        // convertView is never reused. Each call inflates the layout matching the item kind,
        // header or account, and builds a fresh holder.
        if (items.get(position).isSection()) {
            view = inflater.inflate(R.layout.section_pfm_enrollement_update, parent, false);
            ((TextView) view.findViewById(R.id.tvTitle)).setText(((SectionItem) items.get(position)).getTitle());
        } else {
            view = inflater.inflate(R.layout.accounts_pfm_enrollement, parent, false);
            final MixedViewHolder holder = new MixedViewHolder(view);

            AccountBean account = ((AccountRow) getItem(position)).getAccount();

            holder.title.setText(account.getPersonName());
            try {
                // Shown as XX-...-XXX
                int length = account.getAccNumber().length();

                String portion1 = account.getAccNumber().substring(0, 2);
                String portion2 = account.getAccNumber().substring(2, length - 3);
                String portion3 = account.getAccNumber().substring(length - 3, length);

                String accNumFormatted = String.format("%s-%s-%s", portion1, portion2, portion3);
                holder.accountNumber.setText(accNumFormatted);
            } catch (Exception e) {
                e.printStackTrace();
            }

            holder.amount.setText(" " + AppHelper.formatThousands("" + account.getBalance()));
            holder.currency.setText("" + account.getCurr());
            holder.checkBox.setChecked(account.isChosen());
            holder.checkBox.setTag(R.integer.btnplusview, view);
            holder.checkBox.setTag(Integer.valueOf(position));
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Only a ChangePFMAccounts host gets its change flag set here. The select-all
                    // sync further down casts without this check, so the click handler needs that
                    // host to finish.
                    if(activity instanceof ChangePFMAccounts){
                        ((ChangePFMAccounts)activity).isChange = true;
                    }

                    View tempview = (View) holder.checkBox.getTag(R.integer.btnplusview);
                    // Rows are never recycled, so this tag always holds the position this view was
                    // built for.
                    Integer rowPosition = (Integer) holder.checkBox.getTag();
                    if (((AccountRow) items.get(rowPosition)).getAccount().isChosen()) {
                        ((AccountRow) items.get(rowPosition)).getAccount().setChosen(false);
                    } else {
                        ((AccountRow) items.get(rowPosition)).getAccount().setChosen(true);
                    }

                    ((ChangePFMAccounts)activity).syncSelectAllCheckBox();
                }
            });
        }


        return view;
    }


    private class MixedViewHolder {
        TextView title;
        TextView amount;
        TextView currency;
        TextView accountNumber;
        RelativeLayout content;
        CheckBox checkBox;

        private MixedViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.tvTitle);
            amount = (TextView) view.findViewById(R.id.tvAmount);
            currency = (TextView) view.findViewById(R.id.tvCurrency);
            accountNumber = (TextView) view.findViewById(R.id.tvAccountNumber);
            content = (RelativeLayout) view.findViewById(R.id.llContent);
            checkBox = (CheckBox) view.findViewById(R.id.checkAccount);
        }
    }

}

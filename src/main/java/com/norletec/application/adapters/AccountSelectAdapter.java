/*
 * Lists accounts for selection under section headings, inflating a title row for section items and
 * an account row for everything else. Each account row shows the holder's name, a dashed account
 * number, the formatted balance, the currency, and a checkbox bound to the bean's chosen flag.
 * Tapping the checkbox flips that flag on the AccountBean held in the list. It then asks the
 * hosting ThirdEnrollementActivity to refresh its check-all state, so the adapter only works when
 * built with that activity.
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
import com.norletec.application.ebanking_activities.enrollement.ThirdEnrollementActivity;
import com.norletec.application.model.AccountItem;
import com.norletec.application.model.AccountRow;
import com.norletec.application.model.SectionItem;
import com.norletec.application.utils.AppHelper;
import com.norletec.common.beans.AccountBean;

import java.util.ArrayList;

public class AccountSelectAdapter extends BaseAdapter {

    /**
     * Mixes SectionItem headers with AccountRow entries; getView tells them apart with isSection
     * and casts each one to the matching type.
     */
    private ArrayList<AccountItem> items;
    private LayoutInflater inflater;
    Activity activity;

    public AccountSelectAdapter(Activity activity, ArrayList<AccountItem> items) {
        this.items = items;
        this.activity = activity;
        this.inflater = LayoutInflater.from(this.activity);
    }

    public ArrayList<AccountItem> getItems() {
        return this.items;
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    public long getItemId(int position) {
        return 0;
    }

    public AccountItem getItem(int position) {
        return this.items.get(position);
    }

    public int getCount() {
        return this.items.size();
    }



    /**
     * A new row view is inflated on every call and the recycled view passed in is ignored, so each
     * row's holder and listener are rebuilt from its item.
     */
    public View getView(int position, View view, ViewGroup parent) {
        View rowView;
        AccountViewHolder holder;
        if(this.items.get(position).isSection()) {
            rowView = this.inflater.inflate(R.layout.section_pfm_enrollement, parent, false);
            ((TextView) rowView.findViewById(R.id.tvTitle)).setText(((SectionItem)this.items.get(position)).getTitle());
        } else {
            rowView = this.inflater.inflate(R.layout.accounts_pfm_enrollement, parent, false);
            holder = new AccountViewHolder(rowView);
            AccountBean accountBean = ((AccountRow)this.getItem(position)).getAccountBean();
            holder.titleText.setText(accountBean.getPersonName());
            // Splits the number into the first two characters, the middle and the last three, e.g.
            // "1234567890" (length 10) becomes "12-34567-890"; a number shorter than five
            // characters makes substring(2, len - 3) throw.
            int len = accountBean.getAccNumber().length();
            String accNo = String.format("%s-%s-%s", accountBean.getAccNumber().substring(0, 2), accountBean.getAccNumber().substring(2, len - 3), accountBean.getAccNumber().substring(len - 3, len));
            holder.accountNumberText.setText(accNo);
            holder.amountText.setText(" " + AppHelper.formatThousands(accountBean.getBalance() + ""));
            holder.currencyText.setText(accountBean.getCurr() + "");
            holder.checkBox.setChecked(accountBean.isChosen());
            // The row view is stored under a keyed tag and the plain tag holds the position, so
            // the listener can find the list entry it belongs to.
            holder.checkBox.setTag(R.integer.btnplusview, rowView);
            holder.checkBox.setTag(position);
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                // Runs after the checkbox has already toggled its own checked state; the activity
                // cast below throws ClassCastException unless the adapter was built with a
                // ThirdEnrollementActivity.
                public void onClick(View v) {
                    View tempLayout = (View)holder.checkBox.getTag(R.integer.btnplusview);
                    Integer rowPosition = (Integer)holder.checkBox.getTag();
                    // Toggles the flag on the bean inside the adapter's list, so getItems reflects
                    // the current selection without a separate store.
                    if (((AccountRow)items.get(rowPosition)).getAccountBean().isChosen()) {
                        ((AccountRow)items.get(rowPosition)).getAccountBean().setChosen(false);
                    } else {
                        ((AccountRow)items.get(rowPosition)).getAccountBean().setChosen(true);
                    }
                    ((ThirdEnrollementActivity) activity).updateCheckAllState();
                    return;
                }
            });
        }
        return rowView;
    }

    /**
     * Holds the child views of one account row, looked up by id once when the row is inflated.
     */
    private class AccountViewHolder {
        TextView titleText;
        TextView amountText;
        TextView currencyText;
        TextView accountNumberText;
        RelativeLayout contentLayout;
        CheckBox checkBox;

        private AccountViewHolder(View itemView) {
            titleText = (TextView)itemView.findViewById(R.id.tvTitle);
            amountText = (TextView)itemView.findViewById(R.id.tvAmount);
            currencyText = (TextView)itemView.findViewById(R.id.tvCurrency);
            accountNumberText = (TextView)itemView.findViewById(R.id.tvAccountNumber);
            contentLayout = (RelativeLayout)itemView.findViewById(R.id.llContent);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkAccount);
        }
    }
}

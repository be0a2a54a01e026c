/*
 * Binds a list of account summaries to rows of the list_group layout, one row per summary, showing
 * its title, its amount formatted by AppHelper.formatThousands, and a fixed "LBP" currency label.
 * getView reuses recycled rows through a holder kept in each row's tag, so the child views are
 * looked up once per inflated row rather than on every bind. The adapter keeps the caller's list
 * by reference, so rows show whatever that list holds when they are next bound.
 */
package com.norletec.application.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.model.AccountSummary2;
import com.norletec.application.utils.AppHelper;

import java.util.List;

public class AccountListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<AccountSummary2> accounts;
    private Context context;

    /**
     * The inflater is taken from the given context once and reused for every new row.
     */
    public AccountListAdapter(Context context, List<AccountSummary2> accounts ) {
        this.accounts=accounts;
        this.context=context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return accounts.size();

    }

    public AccountSummary2 getItem(int position) {
        return accounts.get(position);

    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AccountItemHolder holder;

        // A null convertView means there is no row to recycle, so one is inflated with
        // attachToRoot false (the list attaches it), and its holder is built and stored in the
        // tag; otherwise the tag already holds the holder made when that row was first inflated.
        if(convertView==null){
            convertView = inflater.inflate(R.layout.list_group, parent, false);
            holder = new AccountItemHolder(convertView);
            convertView.setTag(holder);
        }else
            holder = (AccountItemHolder) convertView.getTag();
        final AccountSummary2 account = getItem(position);
        holder.title.setText(account.getTitle());
        // The amount is made a string by concatenation before formatting, so a numeric amount such
        // as 1500 is passed in as "1500".
        holder.amount.setText(""+AppHelper.formatThousands(""+account.getAmount()));
        holder.currency.setText("LBP");
        // A new listener is set on each bind and replaces the one left from the row's previous
        // item, so a click refers to the account now shown in that row.
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No action is performed yet for these account groups
                if(account.getTitle().equals("Current Accounts")){
                }else
                if(account.getTitle().equals("Credit Card Accounts")){
                }
            }
        });
        return convertView;
    }


    /**
     * Caches the four child views of one row, found once when the row is inflated.
     */
    private class AccountItemHolder {
        TextView title,amount,currency;
        LinearLayout content;

        private AccountItemHolder(View view) {
            title=(TextView) view.findViewById(R.id.tvTitle);
            amount=(TextView) view.findViewById(R.id.tvAmount);
            currency=(TextView) view.findViewById(R.id.tvCurrency);
            content=(LinearLayout) view.findViewById(R.id.llContent);


        }
    }
}

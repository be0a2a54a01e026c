/*
 * Binds a list of AccountBean rows, each showing the holder name, account number and balance with
 * currency, and sends a tap to one of three statement screens. getView fills a new or reused row
 * view, then stores that row's bean and index on the view as tags. The click listener reads those
 * tags and picks the destination from the bean's description and the accountType given at
 * construction. Term deposits open their own activity, credit card lists open the statements
 * screen directly, and every other account gets a chooser dialog.
 */
package com.norletec.application.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.AccountsStatements;
import com.norletec.application.ebanking_activities.TermDepositAccounts_Activity;
import com.norletec.application.fragments.StatementChooserDialogFragment;
import com.norletec.application.utils.AppHelper;
import com.norletec.common.beans.AccountBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists accounts with their balances; tapping one opens its statement options.
 */
public class AccountsAdapter extends BaseAdapter {

    /**
     * Used both to inflate rows and to launch the screens and dialog that a tap leads to, so
     * results for request code 1000 come back to this activity.
     */
    Activity activity;
    ArrayList<AccountBean> accounts;
    /**
     * Category label of the whole list. It is lowercased and searched for "credit card accounts"
     * as a substring, which decides the credit card path for every row at once.
     */
    String accountType;

    public AccountsAdapter(Activity activity, ArrayList<AccountBean> accounts, String accountType) {
        this.activity = activity;
        this.accountType = accountType;
        this.accounts = accounts;
    }

    public void copyRows(String[][] rows, Activity parent) {
        List<String[]> rowsList = new ArrayList<String[]>();
        List<String[]> arrayList = Arrays.asList(rows);
        // asList return fixsize list, so we need to convert to a dynamic one
        // which is List
        List<String[]> dynamicList = new ArrayList<String[]>(arrayList);
        for (int i = 0; i < dynamicList.size(); i++) {
            rowsList.add(rows[i]);
            // transfer to List into rows[][]
        }
        rows = rowsList.toArray(new String[arrayList.size()][]);
    }

    /**
     * return the size of the list
     */
    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int index) {
        return null;
    }

    @Override
    public long getItemId(int index) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // get the views to hold the data
        AccountItemHolder holder;
        // A row is inflated only when no view is offered for reuse. A recycled view keeps its
        // holder under the R.string.app_name tag key, so the text size chosen below stays with
        // that view.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.sto_inf, null);
            holder = new AccountItemHolder();
            holder.refAndTypeText = (TextView) convertView.findViewById(R.id.stoRefAndType);
            // Tablets get 22 and phones 16 for the name line, and setTextSize with a single
            // argument takes the value in sp units.
            if (!AppHelper.isTablet(activity)) {
                holder.refAndTypeText.setTextSize(16);
            } else {
                holder.refAndTypeText.setTextSize(22);
            }
            holder.amountText = (TextView) convertView.findViewById(R.id.stoAmountAndCurr);
            convertView.setTag(R.string.app_name, holder);
        } else {
            holder = (AccountItemHolder) convertView.getTag(R.string.app_name);
        }
        String holderName = accounts.get(position).getPersonName();
        // Two lines: the person name, then "acct# " followed by the account number on the next
        // line.
        holder.refAndTypeText.setText(holderName + "\nacct# " + accounts
                .get(position).getAccNumber());
        String currency = accounts.get(position).getCurr();
        String amount = accounts.get(position).getBalance();
        holder.amountText.setText("Balance: " + currency + " " + amount);
        // The click listener reads the bean and the 1-based index from these tags, not from position.
        // For example, the first row gets 1.
        convertView.setTag(R.id.acc_data, accounts.get(position));
        convertView.setTag(R.id.routine_arg_statement, position + 1);
        // A new listener is set on every bind and replaces the one the view carried for its
        // previous row.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AccountBean accountBean = (AccountBean) v.getTag(R.id.acc_data);
                int routine_arg_statement = (int) v.getTag(R.id.routine_arg_statement);
                // The description test runs first and ignores case, so a term deposit opens the
                // term deposit screen even inside a list whose type is credit card accounts.
                if (accountBean.getDesc().equalsIgnoreCase("Term Deposit")) {

                    Intent intent = new Intent(activity, TermDepositAccounts_Activity.class);
                    intent.putExtra("accountBean2", accountBean);
                    intent.putExtra("account_type", "");
                    intent.putExtra("fromHome", false);
                    intent.putExtra("account_max_back_date", accountBean.getMax_back_date());
                    activity.startActivityForResult(intent, 1000);

                } else if (accountType.toLowerCase().contains("credit card accounts")) {
                    Intent intent = new Intent(activity, AccountsStatements.class);
                    intent.putExtra("accountBean2", accountBean);
                    intent.putExtra("IsCredit", true);
                    intent.putExtra("FromLoan", false);
                    intent.putExtra("routine_arg_statement", routine_arg_statement);
                    intent.putExtra("stat_type", "acc_stat");
                    intent.putExtra("account_max_back_date", accountBean.getMax_back_date());
                    activity.startActivityForResult(intent, 1000);
                } else {
                    try {
                        // show() commits a fragment transaction, and a plain commit throws once
                        // the activity has saved its state. When show throws, the fallback below
                        // adds the same dialog with commitAllowingStateLoss instead.
                        StatementChooserDialogFragment.newInstance(accountBean, routine_arg_statement).show(activity.getFragmentManager(), "FragmentSwiftPOS_ChooserDialog");

                    } catch (Exception e) {
                        try {
                            // A new dialog instance is built for the retry. A failure here is only
                            // printed, so the tap then shows nothing.
                            activity.getFragmentManager().beginTransaction().add(StatementChooserDialogFragment.newInstance(accountBean, routine_arg_statement), "FragmentSwiftPOS_ChooserDialog").commitAllowingStateLoss();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        e.printStackTrace();
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * AccountItem Holder class
     */
    class AccountItemHolder {
        TextView refAndTypeText;
        TextView amountText;
    }
}

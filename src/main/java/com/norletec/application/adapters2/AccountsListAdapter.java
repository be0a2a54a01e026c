/*
 * Binds the account rows of one summary card to swipeable list items. Each row is a String array
 * holding the account number, name, currency, balance, a type code and other columns. The card
 * title decides three things: which of the host activity's lists are matched to the rows at
 * construction, which swipe actions fillValues shows or enables, and which screen a tap opens. Tap
 * handlers read the row back from the view tag set in fillValues, find the matching AccountBean or
 * LoansBean, and start the next screen with request code 1000. Portfolio rows on the "Others" card
 * open the portfolio screen, passing the ids loaded from preferences.
 */
package com.norletec.application.adapters2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.AccountsStatements;
import com.norletec.application.ebanking_activities.Menu_EbankingActivity;
import com.norletec.application.ebanking_activities.PortfolioActivity;
import com.norletec.application.ebanking_activities.SubAccountsActivity;
import com.norletec.application.ebanking_activities.TermDepositAccounts_Activity;
import com.norletec.application.ebanking_activities.loans.LoansDetailsActivity;
import com.norletec.application.ebanking_activities.transfers.TransferBeneficiaryActivity;
import com.norletec.application.ebanking_activities.transfers.TransferCreditCardActivity;
import com.norletec.application.ebanking_activities.transfers.TransferNewType151AccountsActivity;
import com.norletec.application.ebanking_activities.transfers.TransferOwnAccountsActivity;
import com.norletec.application.enquiry.tasks.RenewalListLoader;
import com.norletec.application.model.AccountSummary2;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.common.beans.AccountBean;
import com.norletec.common.beans.LoansBean;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import java.util.ArrayList;

/**
 * Item views must contain a SwipeLayout with id swipe. The fields selectedLoan and
 * loanLookupFailed hold the result of the latest loan tap and are shared by every row.
 */
public class AccountsListAdapter extends BaseSwipeAdapter {
    /**
     * The host screen. Its public lists are read in loadAccounts, and it is also used to inflate
     * rows, read preferences and start every follow-up activity.
     */
    private Activity activity;
    /**
     * The card being shown. getCardTitle() picks the branch everywhere, and getAccountRows() gives
     * one String[] per list row.
     */
    AccountSummary2 dataSource;

    /**
     * These lists are the host activity's own list objects, assigned by reference, not copies.
     */
    private ArrayList<AccountBean> accounts;
    private ArrayList<AccountBean> termDeposits;
    /**
     * Accounts from accounts or termDeposits whose dash-free number equals column 1 of some row.
     * Taps search this list to attach an AccountBean.
     */
    private ArrayList<AccountBean> matchedAccounts;

    /**
     * Loans of the host activity, searched by getLd_ref() against column 1 when a row on the loan
     * card is tapped.
     */
    ArrayList<LoansBean> loans;
    /**
     * Set on each loan tap: either the matching loan or a fresh empty LoansBean when none matches.
     */
    LoansBean selectedLoan;

    /**
     * True when the latest loan search compared entries without finding a match.
     * LoansDetailsActivity then receives the raw row instead of selectedLoan.
     */
    boolean loanLookupFailed = false;

    /**
     * Portfolio ids from preferences, passed whole to PortfolioActivity when a portfolio row is
     * tapped.
     */
    ArrayList<String> portfolioIds;

    public AccountsListAdapter(Activity activity, AccountSummary2 dataSource) {
        this.activity = activity;
        this.dataSource = dataSource;

        // This list must exist before loadAccounts runs, because that method only appends to it.
        matchedAccounts = new ArrayList<>();

        loadAccounts();
        loadPortfolioIds();
    }

    /**
     * Takes the lists from whichever of the two known host activity types is present, then fills
     * matchedAccounts for the current card title. The host must be a Menu_EbankingActivity or a
     * SubAccountsActivity, or the lists below stay null.
     */
    private void loadAccounts() {
        if (activity instanceof Menu_EbankingActivity) {
            accounts = ((Menu_EbankingActivity) activity).accountsList;
            termDeposits = ((Menu_EbankingActivity) activity).tdaList;
            loans = ((Menu_EbankingActivity) activity).loansList;

            for (int i = 0; i < loans.size(); i++) {
            }
        } else if (activity instanceof SubAccountsActivity) {
            accounts = ((SubAccountsActivity) activity).accountBeans;
            termDeposits = ((SubAccountsActivity) activity).secondaryAccounts;
            loans = ((SubAccountsActivity) activity).loanBeans;
        }

        // Compares every account with every row, so the cost is accounts × rows. An account is
        // added once for each row that carries its number, so duplicate rows give duplicate
        // entries.
        if (dataSource.getCardTitle().equals("Current Accounts Summary") || dataSource.getCardTitle().equals("Credit Card Accounts Summary")) { // Occurs if its Current Accounts or Credit Cards
            for (int i = 0; i < accounts.size(); i++) {
                for (int j = 0; j < dataSource.getAccountRows().size(); j++) {
                    // Account numbers are compared with dashes removed. For example, "123-4567-8"
                    // becomes "12345678" and matches a row whose column 1 is "12345678".
                    if (dataSource.getAccountRows().get(j)[1].equals(accounts.get(i).getAccNumber().replace("-", ""))) {
                        matchedAccounts.add(accounts.get(i));
                    }
                }
            }
        } else if (dataSource.getCardTitle().equals("Term Deposit Accounts Summary")) { // Occurs if its Term Deposits
            for (int i = 0; i < termDeposits.size(); i++) {
                for (int j = 0; j < dataSource.getAccountRows().size(); j++) {
                    if (dataSource.getAccountRows().get(j)[1].equals(termDeposits.get(i).getAccNumber().replace("-", ""))) {
                        matchedAccounts.add(termDeposits.get(i));
                    }
                }
            }
        } else if (dataSource.getCardTitle().equals("Loan Accounts Summary")) { // Occurs if its Loans
            // On the loan card this matches against the accounts list as well.
            for (int i = 0; i < accounts.size(); i++) {
                for (int j = 0; j < dataSource.getAccountRows().size(); j++) {
                    if (dataSource.getAccountRows().get(j)[1].equals(accounts.get(i).getAccNumber().replace("-", ""))) {
                        matchedAccounts.add(accounts.get(i));
                    }
                }
            }
        }
    }

    @Override
    public int getCount() {
        // One list item per card row. Positions index straight into getAccountRows().
        return dataSource.getAccountRows().size();
    }

    @Override
    public Object getItem(int i) {
        // Items are not served through getItem; fillValues and the tap handlers read rows from
        // dataSource and from view tags.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        // The swipe library looks up the SwipeLayout inside each item by this id.
        return R.id.swipe;
    }

    @Override
    public View generateView(final int position, ViewGroup viewGroup) {
        // The row is inflated with no parent, and all its data is bound later in fillValues.
        return LayoutInflater.from(activity).inflate(R.layout.item_acc_list, null);
    }

    @Override
    public void fillValues(final int position, View view) {
        TextView personName = view.findViewById(R.id.personalizedName);
        TextView accNumberTv = view.findViewById(R.id.accountNumber);
        TextView bValueTV = view.findViewById(R.id.balanceValue);

        String amountInt = null;
        String fractionPart = null;

        try {
            // Builds "balance currency" from columns 4 and 3, then splits off the last three
            // characters. For example, "-1500.00" and "USD" give "-1500.00 USD", so amountInt is
            // "-1500.00 " and fractionPart is "USD". A text shorter than three characters makes
            // substring throw, and both parts stay null.
            String amount = dataSource.getAccountRows().get(position)[4] + " " + dataSource.getAccountRows().get(position)[3];
            amountInt = amount.substring(0, amount.length() - 3);
            fractionPart = amount.substring(amount.length() - 3, amount.length());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If either part is null, the exception is caught below and bValueTV gets whatever result
        // holds at that point.
        SpannableStringBuilder result = null;
        try {
            result = new SpannableStringBuilder();

            SpannableString amountIntSpan = new SpannableString(amountInt);
            SpannableString fraPartSpan = new SpannableString(fractionPart);

            // The trailing three characters are shrunk to 70 % of the normal text size.
            fraPartSpan.setSpan(new RelativeSizeSpan(0.7f), 0, fractionPart.length(), 0);

            String color = "#8EC63F";

            // Any minus sign in the leading part, such as "-1500.00 ", switches both spans to the
            // second color.
            if (amountInt.contains("-"))
                color = "#9F2440";

            amountIntSpan.setSpan(new ForegroundColorSpan(Color.parseColor(color)), 0, amountInt.length(), 0);
            fraPartSpan.setSpan(new ForegroundColorSpan(Color.parseColor(color)), 0, fractionPart.length(), 0);

            // The result is the three trailing characters, two spaces, then the leading part. For
            // the example above that is "USD  -1500.00 ".
            result.append(fraPartSpan);
            result.append("  ");
            result.append(amountIntSpan);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Column 11 is used as the display name when present. A row with twelve or fewer
            // columns throws, and the catch falls back to column 2 the same as an empty value
            // does.
            if (dataSource.getAccountRows().get(position)[11] != null && !dataSource.getAccountRows().get(position)[11].equals("")) {
                personName.setText(dataSource.getAccountRows().get(position)[11]);
            } else {
                personName.setText(dataSource.getAccountRows().get(position)[2]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            personName.setText(dataSource.getAccountRows().get(position)[2]);
        }

        // Default number format is column 1, a dash, then column 0. For example, "12345678" and
        // "01" give "12345678-01". The two cases below replace it with a three-part form that puts
        // column 8 in the middle.
        accNumberTv.setText(dataSource.getAccountRows().get(position)[1] + "-" + dataSource.getAccountRows().get(position)[0]);

        bValueTV.setText(result);

        // The tap listeners read this tag from the view they receive to get the row array.
        view.setTag(R.id.acc_data, dataSource.getAccountRows().get(position));

        try {
            if (dataSource.getCardTitle().equals("Others")) {
                // On the "Others" card only rows whose column 2 contains "LC" get the three-part
                // number.
                if (dataSource.getAccountRows().get(position)[2].contains("LC")) {
                    accNumberTv.setText(dataSource.getAccountRows().get(position)[1] + "-" + dataSource.getAccountRows().get(position)[8] + "-" + dataSource.getAccountRows().get(position)[0]);
                }
            }

            if (dataSource.getCardTitle().equals("Term Deposit Accounts Summary")) {
                accNumberTv.setText(dataSource.getAccountRows().get(position)[1] + "-" + dataSource.getAccountRows().get(position)[8] + "-" + dataSource.getAccountRows().get(position)[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (dataSource.getCardTitle().equals("Loan Accounts Summary")) {
            try {
                view.setTag(R.id.acc_data, dataSource.getAccountRows().get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ((TextView) view.findViewById(R.id.tvTransferLabel)).setText("Between My Accounts Circ. " + AppConstants.circularNumber);

        // Each transfer action view carries its own copy of the row tag because its click listener
        // reads the tag from itself, not from the item. The label set just above shows the
        // circular number from AppConstants.
        view.findViewById(R.id.transferCirc151AccSwipe).setTag(R.id.acc_data, dataSource.getAccountRows().get(position));
        view.findViewById(R.id.transferOwnAccSwipe).setTag(R.id.acc_data, dataSource.getAccountRows().get(position));
        view.findViewById(R.id.transferBenefSwipe).setTag(R.id.acc_data, dataSource.getAccountRows().get(position));

        ((SwipeLayout) view.findViewById(R.id.swipe)).setSwipeEnabled(true);

        // Swipe is re-enabled just above and then switched off by the rules that follow. "Others"
        // and loan rows never swipe.
        if (!dataSource.getCardTitle().equals("Current Accounts Summary")) {
            if (dataSource.getCardTitle().equals("Others") || dataSource.getCardTitle().equals("Loan Accounts Summary")) { // Others and Loans
                ((SwipeLayout) view.findViewById(R.id.swipe)).setSwipeEnabled(false);
            }
        }

        if (dataSource.getCardTitle().equals("Credit Card Accounts Summary")) { // Credit Cards
            try {
                // Credit card rows swipe only when column 9 is "1011". A missing column counts as
                // not "1011".
                if (!dataSource.getAccountRows().get(position)[9].equals("1011"))
                    ((SwipeLayout) view.findViewById(R.id.swipe)).setSwipeEnabled(false);
            } catch (Exception e) {
                e.printStackTrace();
                ((SwipeLayout) view.findViewById(R.id.swipe)).setSwipeEnabled(false);
            }

            // On credit cards the three transfer actions are replaced by the settle-payment
            // action.
            view.findViewById(R.id.transferCirc151AccSwipe).setVisibility(View.GONE);
            view.findViewById(R.id.transferOwnAccSwipe).setVisibility(View.GONE);
            view.findViewById(R.id.transferBenefSwipe).setVisibility(View.GONE);

            view.findViewById(R.id.llSettleCreditCardPayment).setVisibility(View.VISIBLE);
            view.findViewById(R.id.llTermsAndDeposit).setVisibility(View.GONE);

            // Users whose access key in preferences is either standard type cannot swipe credit
            // card, term deposit or current account rows.
            if (AppPreferences.getInstance(activity).getPref(AppPreferences.accessKey).equals(AppConstants.RETAIL_STANDARD_TYPE)
                    || AppPreferences.getInstance(activity).getPref(AppPreferences.accessKey).equals(AppConstants.CORP_STANDARD_TYPE)) {
                ((SwipeLayout) view.findViewById(R.id.swipe)).setSwipeEnabled(false);
            }
        }

        if (dataSource.getCardTitle().equals("Term Deposit Accounts Summary")) { // Term Deposits
            // Term deposits show only the renewal action.
            view.findViewById(R.id.transferCirc151AccSwipe).setVisibility(View.GONE);
            view.findViewById(R.id.transferOwnAccSwipe).setVisibility(View.GONE);
            view.findViewById(R.id.transferBenefSwipe).setVisibility(View.GONE);
            view.findViewById(R.id.llTermsAndDeposit).setVisibility(View.VISIBLE);
            view.findViewById(R.id.llSettleCreditCardPayment).setVisibility(View.GONE);

            if (AppPreferences.getInstance(activity).getPref(AppPreferences.accessKey).equals(AppConstants.RETAIL_STANDARD_TYPE)
                    || AppPreferences.getInstance(activity).getPref(AppPreferences.accessKey).equals(AppConstants.CORP_STANDARD_TYPE)) {
                ((SwipeLayout) view.findViewById(R.id.swipe)).setSwipeEnabled(false);
            }
        }

        if (dataSource.getCardTitle().equals("Current Accounts Summary")) { // Current Accounts
            view.findViewById(R.id.llSettleCreditCardPayment).setVisibility(View.GONE);
            view.findViewById(R.id.llTermsAndDeposit).setVisibility(View.GONE);

            // On current accounts, swipe is also off for rows whose column 9 is one of the five
            // listed codes.
            if (AppPreferences.getInstance(activity).
                    getPref(AppPreferences.accessKey).equals(AppConstants.RETAIL_STANDARD_TYPE)
                    || AppPreferences.getInstance(activity).
                    getPref(AppPreferences.accessKey).equals(AppConstants.CORP_STANDARD_TYPE)
                    || dataSource.getAccountRows().get(position)[9].equals("4034")
                    || dataSource.getAccountRows().get(position)[9].equals("4037")
                    || dataSource.getAccountRows().get(position)[9].equals("4038")
                    || dataSource.getAccountRows().get(position)[9].equals("4039")
                    || dataSource.getAccountRows().get(position)[9].equals("1036")) {
                ((SwipeLayout) view.findViewById(R.id.swipe)).setSwipeEnabled(false);
            }

            try {
                // The circular transfer button shows only for type codes "1001" or "1030" in USD,
                // and only when isCircularTransfer is set. Every other case hides it.
                if (dataSource.getAccountRows().get(position)[9].equals("1001") || dataSource.getAccountRows().get(position)[9].equals("1030")) {
                    // For example, a "1030" row in "USD" with isCircularTransfer false still hides
                    // the button, because the flag is checked first.
                    if (!AppConstants.isCircularTransfer) {
                        view.findViewById(R.id.transferCirc151AccSwipe).setVisibility(View.GONE);
                    } else {
                        if (dataSource.getAccountRows().get(position)[3].equals("USD")) {
                            view.findViewById(R.id.transferCirc151AccSwipe).setVisibility(View.VISIBLE);
                        } else {
                            view.findViewById(R.id.transferCirc151AccSwipe).setVisibility(View.GONE);
                        }
                    }
                } else {
                    view.findViewById(R.id.transferCirc151AccSwipe).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The row is stored under R.string.app_name, which is the key the click handler below
        // reads. The 1-based position is stored separately under routine_arg_statement.
        view.findViewById(R.id.llTermsAndDeposit).setTag(R.string.app_name, dataSource.getAccountRows().get(position));
        view.findViewById(R.id.llTermsAndDeposit).setTag(R.id.routine_arg_statement, position + 1);
        view.findViewById(R.id.llTermsAndDeposit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] acc_data = (String[]) v.getTag(R.string.app_name);


                // Codes are trimmed before comparing, so " 6030" is also refused with a toast.
                if (acc_data[9].trim().equals("6030") || acc_data[9].trim().equals("6011")) {
                    AppHelper.showToast(activity, "Renewal mode not available for this account type");
                } else {
                    // Starts the renewal loader for the account number in column 1, with fixed
                    // flags and page argument 1.
                    RenewalListLoader renewalListLoader = new RenewalListLoader
                            (activity, false, true, acc_data[1], 1, false);
                    renewalListLoader.execute();
                }
            }
        });

        // The settle-payment click reads the row from this tag and passes column 1 as
        // "AccountNumber".
        view.findViewById(R.id.llSettleCreditCardPayment).setTag(R.string.app_name, dataSource.getAccountRows().get(position));
        view.findViewById(R.id.llSettleCreditCardPayment).setTag(R.string.app_name, dataSource.getAccountRows().get(position));
        view.findViewById(R.id.llSettleCreditCardPayment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] acc_data = (String[]) v.getTag(R.string.app_name);

                Intent paymentIntent = new Intent(activity, TransferCreditCardActivity.class);
                paymentIntent.putExtra("AccountNumber", acc_data[1]);
                activity.startActivity(paymentIntent);
            }
        });

        // Transfer actions and row taps are wired only for cards other than "Others". That card
        // gets only the portfolio handling in the else branch.
        if (!dataSource.getCardTitle().equals("Others")) {
            view.findViewById(R.id.transferCirc151AccSwipe).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All three transfer actions start their screen with the raw row array as
                    // "accountBean", "isPopup" set to true, and request code 1000.
                    String[] acc_data = (String[]) v.getTag(R.id.acc_data);

                    Intent intent = new Intent(activity, TransferNewType151AccountsActivity.class);
                    intent.putExtra("isPopup", true);
                    intent.putExtra("accountBean", acc_data);
                    activity.startActivityForResult(intent, 1000);
                }
            });

            view.findViewById(R.id.transferOwnAccSwipe).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] acc_data = (String[]) v.getTag(R.id.acc_data);

                    Intent intent = new Intent(activity, TransferOwnAccountsActivity.class);
                    intent.putExtra("isPopup", true);
                    intent.putExtra("accountBean", acc_data);
                    activity.startActivityForResult(intent, 1000);
                }
            });

            view.findViewById(R.id.transferBenefSwipe).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] acc_data = (String[]) v.getTag(R.id.acc_data);

                    Intent intent = new Intent(activity, TransferBeneficiaryActivity.class);
                    intent.putExtra("isPopup", true);
                    intent.putExtra("accountBean", acc_data);
                    activity.startActivityForResult(intent, 1000);
                }
            });

            // Recognises a tap on the row itself without consuming touches, so the SwipeLayout
            // still gets them and can swipe.
            view.setOnTouchListener(new View.OnTouchListener() {
                private float downX, downY;
                // Maximum movement, in pixels, still treated as a tap
                private int slop = 200;

                // Movement of up to 200 px on both axes counts as a tap. Down at (100,100) and up
                // at (250,120) give deltas of 150 and 20, which is a tap. Up at (320,100) gives a
                // deltaX of 220, which is not.
                private boolean isTap(float downX, float upX, float downY, float upY) {
                    float deltaX = Math.abs(downX - upX);
                    float deltaY = Math.abs(downY - upY);
                    return !(deltaX > slop) && !(deltaY > slop);
                }

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downX = motionEvent.getX();
                            downY = motionEvent.getY();

                            // Returning false leaves the down event to the view's own handling.
                            // The start point is kept for the matching up event.
                            return false;
                        case MotionEvent.ACTION_UP:
                            float upX = motionEvent.getX();
                            float upY = motionEvent.getY();

                            if (isTap(downX, upX, downY, upY)) {
                                String[] acc_data = null;
                                AccountBean accountBean = null;
                                String acc_type = "",acc_max_back_date="";

                                if (dataSource.getCardTitle().equals("Loan Accounts Summary")) {
                                    // The touched view is the row item, so this tag is the array
                                    // stored in fillValues.
                                    acc_data = (String[]) view.getTag(R.id.acc_data);

                                    String tempLdRef = acc_data[1];

                                    selectedLoan = new LoansBean();

                                    // Searches loans by column 1. Each mismatch sets the flag and
                                    // the first match clears it and stops. With loans A and B and
                                    // a match on B, A sets true and then B sets false.
                                    for (int i = 0; i < loans.size(); i++) {
                                        if (loans.get(i).getLd_ref().equals(tempLdRef)) {
                                            selectedLoan = loans.get(i);
                                            loanLookupFailed = false;

                                            break;
                                        } else {
                                            loanLookupFailed = true;
                                        }
                                    }
                                } else {
                                    acc_data = (String[]) view.getTag(R.id.acc_data);
                                }

                                Intent accountIntent = null;

                                // Current and credit card rows open AccountsStatements. Only
                                // current accounts ask for the locked amount.
                                if (dataSource.getCardTitle().equals("Current Accounts Summary") || dataSource.getCardTitle().equals("Credit Card Accounts Summary")) {
                                    accountIntent = new Intent(activity, AccountsStatements.class);
                                    accountIntent.putExtra("FromLoan", false);
                                    accountIntent.putExtra("showLockedAmount", dataSource.getCardTitle().equals("Current Accounts Summary"));

                                    // Finds the AccountBean with the same dash-free number.
                                    // accountBean stays null if none matches, and the screen is
                                    // still opened.
                                    for (int i = 0; i < matchedAccounts.size(); i++) {
                                        try {
                                            acc_max_back_date = acc_data[10];
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        if (matchedAccounts.get(i).getAccNumber().replace("-", "")
                                                .equals(acc_data[1])) {
                                            accountBean = matchedAccounts.get(i);
                                            break;
                                        }
                                    }

                                    // With nothing matched at construction, the tap is consumed
                                    // and no screen opens.
                                    if (matchedAccounts.size() == 0) {
                                        return true;
                                    }
                                } else if (dataSource.getCardTitle().equals("Term Deposit Accounts Summary")) {
                                    accountIntent = new Intent(activity, TermDepositAccounts_Activity.class);

                                    try {
                                        // acc_type is filled only on this branch. Other cards pass
                                        // an empty "account_type".
                                        acc_type = acc_data[9];
                                        acc_max_back_date = acc_data[10];
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    for (int i = 0; i < matchedAccounts.size(); i++) {
                                        if (matchedAccounts.get(i).getAccNumber().replace("-", "")
                                                .equals(acc_data[1])) {
                                            accountBean = matchedAccounts.get(i);
                                            break;
                                        }
                                    }

                                    if (matchedAccounts.size() == 0) {
                                        return true;
                                    }
                                } else if (dataSource.getCardTitle().equals("Loan Accounts Summary")) {
                                    try {
                                        acc_max_back_date = acc_data[10];
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // Loan rows with codes 1502, 1540 or 1501 open statements in
                                    // loan mode. Other codes open LoansDetailsActivity in the else
                                    // branch.
                                    if (acc_data[9].equals("1502") || acc_data[9].equals("1540") || acc_data[9].equals("1501")) {
                                        accountIntent = new Intent(activity, AccountsStatements.class);
                                        accountIntent.putExtra("FromLoan", true);
                                        accountIntent.putExtra("showLockedAmount", true);

                                        // The bean built from the row is the default, and a
                                        // matched account from matchedAccounts replaces it.
                                        accountBean = toAccountBean(acc_data, position, selectedLoan);

                                        for (int i = 0; i < matchedAccounts.size(); i++) {
                                            try {
                                                acc_max_back_date = acc_data[10];
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            ;

                                            if (matchedAccounts.get(i).getAccNumber().replace("-", "").
                                                    equals(acc_data[1])) {
                                                accountBean = matchedAccounts.get(i);
                                                break;
                                            }
                                        }

                                        if (matchedAccounts.size() == 0) {
                                            return true;
                                        } else if (accountBean == null) {
                                            String type = AppPreferences.getInstance(activity).isCorporate() ? "corporate_loans" : "retail_loans";
                                            accountIntent = new Intent(activity, LoansDetailsActivity.class);

                                            if (!loanLookupFailed) {
                                                accountIntent.putExtra("data", selectedLoan);
                                            } else {
                                                accountIntent.putExtra("data", acc_data);
                                            }

                                            accountIntent.putExtra("type", type);
                                            accountIntent.putExtra("isHome", true);
                                            accountIntent.putExtra("isException", loanLookupFailed);
                                        }
                                    } else {
                                        // "data" carries the LoansBean when the search found one,
                                        // otherwise the raw row. "isException" tells the screen
                                        // which of the two it received.
                                        String type = AppPreferences.getInstance(activity).isCorporate() ? "corporate_loans" : "retail_loans";
                                        accountIntent = new Intent(activity, LoansDetailsActivity.class);

                                        if (!loanLookupFailed) {
                                            accountIntent.putExtra("data", selectedLoan);
                                        } else {
                                            accountIntent.putExtra("data", acc_data);
                                        }

                                        accountIntent.putExtra("type", type);
                                        accountIntent.putExtra("isHome", true);

                                        accountIntent.putExtra("isException", loanLookupFailed);
                                    }
                                }

                                // Every branch passes the raw row, the bean (possibly null), the
                                // card title, the type and the back date in one bundle. All of
                                // them use request code 1000.
                                Bundle args = new Bundle();
                                args.putSerializable("accountBean", acc_data);
                                args.putSerializable("accountBean2", accountBean);

                                args.putSerializable("card_title", dataSource.getCardTitle());
                                args.putSerializable("account_type", acc_type);
                                args.putSerializable("account_max_back_date", acc_max_back_date);

                                accountIntent.putExtras(args);
                                activity.startActivityForResult(accountIntent, 1000);
                            }
                    }

                    // Both taps and non-taps return false, except the early returns above, so
                    // swipe gestures keep working.
                    return false;
                }
            });
        } else { // Others
            // Only rows labelled "investment portfolio value" (any letter case) get the arrow and
            // a tap handler. Every other row on this card is disabled.
            if (dataSource.getAccountRows().get(position)[2].toLowerCase().equals("investment portfolio value")) { // Setting account item for portfolio
                view.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
                view.setEnabled(true);

                view.setOnTouchListener(new View.OnTouchListener() {
                    private float downX, downY;
                    // Maximum movement, in pixels, still treated as a tap
                    private int slop = 200;

                    // Uses the same 200 px tap rule as the listener above.
                    private boolean isTap(float downX, float upX, float downY, float upY) {
                        float deltaX = Math.abs(downX - upX);
                        float deltaY = Math.abs(downY - upY);
                        return !(deltaX > slop) && !(deltaY > slop);
                    }

                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                downX = motionEvent.getX();
                                downY = motionEvent.getY();

                                return false;
                            case MotionEvent.ACTION_UP:
                                float upX = motionEvent.getX();
                                float upY = motionEvent.getY();

                                if (isTap(downX, upX, downY, upY)) {
                                    String[] acc_data = (String[]) view.getTag(R.id.acc_data);

                                    if (dataSource.getCardTitle().equals("Others") && acc_data[2].toLowerCase().equals("investment portfolio value")) {
                                        Intent intent = new Intent(activity, PortfolioActivity.class);
                                        // Passes the full id list plus this row's column 1 as the
                                        // chosen portfolio.
                                        intent.putExtra("ProtfolioBeansArray", portfolioIds);
                                        intent.putExtra("portfolioId", acc_data[1]);

                                        activity.startActivity(intent);
                                    }
                                }
                        }

                        return false;
                    }
                });
            } else {
                view.findViewById(R.id.arrow).setVisibility(View.INVISIBLE);
                view.setEnabled(false);
            }
        }
    }

    /**
     * Copies the row's columns into the bean's setters, the account number, name, currency and
     * balance from columns 1 to 4 as the card rows hold them. Each copy has its own try, so a
     * short row fills what it has. For position 4 the index starts as "5".
     */
    public AccountBean toAccountBean(String[] acc_data, int position, LoansBean loan) {
        // Each setter sits in its own try with an empty catch, so a short row fills only the
        // columns it has. A row of five columns fills columns 0 to 4 and skips 7 to 11.
        AccountBean bean = new AccountBean();

        // This is the index used when no loan is given. With a null loan, the getter at the end
        // throws inside its try and this value stays.
        bean.setAcc_index("" + (position + 1));

        try {
            bean.setPersonName(acc_data[0]);
        } catch (Exception e) {
        }
        try {
            // Column 1 goes into both branch and account number, and column 3 into both category
            // and currency.
            bean.setBranch(acc_data[1]);
        } catch (Exception e) {
        }
        try {
            bean.setAccNumber(acc_data[1]);
        } catch (Exception e) {
        }
        try {
            bean.setCategory(acc_data[3]);
        } catch (Exception e) {
        }
        try {
            bean.setAccName(acc_data[2]);
        } catch (Exception e) {
        }
        try {
            bean.setCurr(acc_data[3]);
        } catch (Exception e) {
        }
        try {
            bean.setBalance(acc_data[4]);
        } catch (Exception e) {
        }
        try {
            bean.setDesc(acc_data[7]);
        } catch (Exception e) {
        }
        try {
            bean.setCR_INT(acc_data[8]);
        } catch (Exception e) {
        }
        try {
            bean.setDR_INT(acc_data[9]);
        } catch (Exception e) {
        }
        try {
            bean.setMaturityDate(acc_data[10]);
        } catch (Exception e) {
        }
        try {
            bean.setIBAN(acc_data[11]);
        } catch (Exception e) {
        }
        // Setting pagination info from matched loan
        try {
            // When a loan is given, its page and index replace the position-based index set above.
            bean.setAcc_page(loan.getAcc_page());
        } catch (Exception e) {
        }
        try {
            bean.setAcc_index(loan.getAcc_index());
        } catch (Exception e) {
        }

        return bean;
    }

    /**
     * Rebuilds portfolioIds from the comma-separated preference value. "P1,P2" gives [P1, P2],
     * "P1" gives [P1], and null or empty gives an empty list. String.split drops trailing empty
     * parts, so "P1,P2," also gives [P1, P2].
     */
    public void loadPortfolioIds() {
        portfolioIds = new ArrayList<>();
        String ids_string = AppPreferences.getInstance(activity).getPortfoliosIds();

        if (ids_string != null && !ids_string.isEmpty()) {
            if (AppPreferences.getInstance(activity).getPortfoliosIds().contains(",")) {
                String[] ids_array = ids_string.split(",");

                for (int i = 0; i < ids_array.length; i++) {
                    portfolioIds.add(ids_array[i]);
                }
            } else {
                portfolioIds.add(ids_string);
            }
        }
    }
}

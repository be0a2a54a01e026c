/*
 * Lets the user pick a set of current, credit card and loan accounts and submit that choice.
 * setupViews turns the stored record arrays savedLists, savedOptions and savedItems into one mixed
 * list of SectionItem headers and AccountRow entries, each row starting unchosen. fetchAccounts
 * then asks the server which account numbers are already selected and ticks the matching rows. The
 * select-all checkbox and the Done button read and write the chosen flag on the same AccountBean
 * objects the adapter shows. Done gathers the chosen beans into selectedAccounts and sends them
 * through updateAccounts; a 401 reply is retried once after a token refresh.
 */
package com.norletec.application.ebanking_activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.norletec.application.R;
import com.norletec.application.adapters.MixedAdapter;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.ebanking_activities.enrollement.tasks.AccountsFetchTask;
import com.norletec.application.ebanking_activities.enrollement.tasks.AccountsTask;
import com.norletec.application.model.AccountItem;
import com.norletec.application.model.AccountRow;
import com.norletec.application.model.AnswerSet;
import com.norletec.application.model.ApiError;
import com.norletec.application.model.KycBean;
import com.norletec.application.model.SectionItem;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;
import com.norletec.common.beans.AccountBean;

import java.util.ArrayList;

public class ChangePFMAccounts extends GlobalLogoutActivity implements
        View.OnClickListener {

    Activity activity;
    KycBean kycBeans;
    AnswerSet answers;
    ArrayList<String[]> loanRecords;
    ArrayList<AccountBean> currentAccounts;
    ArrayList<AccountBean> creditAccounts;
    /**
     * In this class it is set to true only by a click on the select-all checkbox, and
     * onBackPressed reads it to decide whether to confirm before leaving.
     */
    public Boolean isChange = false;
    AccountsFetchTask updateAccountsTask;
    /**
     * failureCallback keeps the callback built in setupViews, so the callback created on each Done
     * tap can hand failures to it for the 401 retry logic.
     */
    AccountsFetchTask.AccountsCallback updateAccountsCallback, failureCallback;
    RelativeLayout progressBar;
    /**
     * Rebuilt on every Done tap, and read by updateAccounts when it creates the task, including on
     * a retry after a token refresh.
     */
    ArrayList<AccountBean> selectedAccounts;
    RelativeLayout headerRel, footerRel;

    @Override
    public void onBackPressed() {
        // Back leaves at once unless the selection was changed through select-all, in which case
        // the discard dialog decides.
        if (isChange) {
            showDiscardDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.backBtn:

                onBackPressed();

                break;

            case R.id.tvDone:
                selectedAccounts = new ArrayList<AccountBean>();
                // Section headers are skipped before the cast, because only AccountRow items carry
                // an AccountBean.
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (!adapter.getItem(i).isSectionHeader()) {
                        if (((AccountRow) adapter.getItem(i)).getBean().isChosen()) {
                            selectedAccounts.add(((AccountRow) adapter.getItem(i)).getBean());
                        }
                    }
                }
                // An empty selection is refused with a toast, and no request is sent.
                if (selectedAccounts.size() != 0) {
                    // Replaces the callback built in setupViews, so on success the screen returns
                    // RESULT_OK to its caller and closes. Failures go first to failureCallback for
                    // the 401 handling. The error toast is skipped for "401" because that path
                    // either retries or ends the session.
                    updateAccountsCallback = new AccountsFetchTask.AccountsCallback() {
                        @Override
                        public void onFailure(Object result) {
                            failureCallback.onFailure(result);
                            if (!"401".equals(result))
                                BankingUtils.showToast(activity, getString(R.string.error_message_pfm));
                        }

                        @Override
                        public void onSuccess(Object result) {
                            ApiError error = (ApiError) result;
                            BankingUtils.showToast(activity, "Successfully Updated.");
                            activity.setResult(RESULT_OK);
                            activity.finish();
                        }
                    };
                    updateAccounts();
                } else {
                    BankingUtils.showToast(activity, "Please choose one account at least");
                }

                break;
        }

    }

    /**
     * Shared by the 401 handling: it is set to true just before the single retry and reset to
     * false by any failure that is not a 401.
     */
    boolean tokenRetried = false;

    /**
     * Cancels any task still held, so a repeated tap or a retry starts a fresh request.
     * selectedAccounts and updateAccountsCallback are read at call time, so both must be set
     * before this runs.
     */
    public void updateAccounts() {
        if (updateAccountsTask != null)
            updateAccountsTask.cancel(true);

        updateAccountsTask = new AccountsFetchTask(activity, selectedAccounts, progressBar, false, updateAccountsCallback);
        updateAccountsTask.execute();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_pfmaccounts);
        activity = this;

        headerRel = (RelativeLayout) findViewById(R.id.headerRel);
        // The header background resource id is stored as a string preference, so a non-numeric
        // value makes parseInt throw here.
        int resource = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey));
        headerRel.setBackgroundResource(resource);

        backButton = (LinearLayout) findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);

        // Must exist before setupViews runs, because setupViews appends the loan records to it.
        loanRecords = new ArrayList<String[]>();

        setupViews();
    }

    AccountsTask fetchTask;

    /**
     * The task receives fetchCallback when it is built, so that callback must already be assigned,
     * which setupViews does before calling this.
     */
    public void fetchAccounts() {

        if (fetchTask != null)
            fetchTask.cancel(true);

        fetchTask = new AccountsTask(activity, progressBar, false, fetchCallback);
        fetchTask.execute();
    }

    AccountsTask.Callback fetchCallback;
    CheckBox selectAllCheckBox;
    LinearLayout backButton;

    ArrayList<AccountItem> mixedListItems;
    MixedAdapter adapter;
    ListView mixedListView;
    RelativeLayout btnDone;

    /**
     * Sets the chosen flag on every AccountRow, leaves the SectionItem headers alone, and then
     * redraws the list.
     */
    public void selectAll(boolean all) {


        for (int i = 0; i < mixedListItems.size(); i++) {
            if (mixedListItems.get(i) instanceof AccountRow) {
                ((AccountRow) mixedListItems.get(i)).getBean().setChosen(all);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Checks the box only when every AccountRow is chosen. For example, rows chosen as true, false
     * and true leave it unchecked. A list with no account rows keeps all true, so the box ends up
     * checked.
     */
    public void syncSelectAllCheckBox() {
        ArrayList<AccountItem> list = adapter.getItems();
        boolean all = true;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof AccountRow) {
                if (!((AccountRow) list.get(i)).getBean().isChosen()) {
                    if (!list.get(i).isSectionHeader()) {
                        selectAllCheckBox.setChecked(false);
                        all = false;
                    }
                }
            }
        }

        if (all) {
            selectAllCheckBox.setChecked(true);
        }
    }

    public void setupViews() {

        activity = this;

        headerRel = (RelativeLayout) findViewById(R.id.headerRel);
        int resource = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey));
        headerRel.setBackgroundResource(resource);

        selectAllCheckBox = (CheckBox) findViewById(R.id.checkAllAccount);

        currentAccounts = new ArrayList<AccountBean>();
        creditAccounts = new ArrayList<AccountBean>();
        mixedListItems = new ArrayList<AccountItem>();

        kycBeans = (KycBean) getIntent().getSerializableExtra("KYC_BEANS");
        answers = (AnswerSet) getIntent().getSerializableExtra("ANSWERS_CHOOSED");

        // The current accounts header is always added, even when savedLists is empty.
        mixedListItems.add(new SectionItem("Current Accounts"));

        // Record layout used for all three groups: index 11 holds the display name, with index 0
        // used when 11 is null or empty, index 1 the account number, 3 the currency and 4 the
        // balance.
        for (int i = 0; i < savedLists.size(); i++) {
            AccountBean bean = new AccountBean();
            bean.setChosen(false);
            if (savedLists.get(i)[11] != null && !savedLists.get(i)[11].isEmpty()) {
                bean.setPersonName(savedLists.get(i)[11]);
            } else {
                bean.setPersonName(savedLists.get(i)[0]);
            }
            bean.setAccNumber(savedLists.get(i)[1]);
            bean.setBalance(savedLists.get(i)[4]);
            bean.setCurr(savedLists.get(i)[3]);
            currentAccounts.add(bean);
            mixedListItems.add(new AccountRow(bean));
        }
        // The credit header is added before filtering, and records whose index 9 equals "1012" get
        // no row.
        if (savedOptions.size() > 0) {
            mixedListItems.add(new SectionItem("Credit Cards Accounts"));
            for (int i = 0; i < savedOptions.size(); i++) {
                if (!savedOptions.get(i)[9].equals("1012")) {
                    AccountBean bean = new AccountBean();
                    bean.setChosen(false);
                    if (savedOptions.get(i)[11] != null && !savedOptions.get(i)[11].isEmpty()) {
                        bean.setPersonName(savedOptions.get(i)[11]);
                    } else {
                        bean.setPersonName(savedOptions.get(i)[0]);
                    }
                    bean.setAccNumber(savedOptions.get(i)[1]);
                    bean.setBalance(savedOptions.get(i)[4]);
                    bean.setCurr(savedOptions.get(i)[3]);
                    creditAccounts.add(bean);
                    mixedListItems.add(new AccountRow(bean));
                }
            }
        }

        // Only records of type 1500, 1501 and 1502 are listed as loans
        if (savedItems.size() > 0) {
            // The first pass only collects the loan records, so that the header can be added
            // before any loan row. The second pass builds the rows, and their beans are added to
            // creditAccounts together with the credit cards.
            for (int i = 0; i < savedItems.size(); i++) {

                if (savedItems.get(i)[9].equals("1500")
                        || savedItems.get(i)[9].equals("1501")
                        || savedItems.get(i)[9].equals("1502")) {
                    loanRecords.add(savedItems.get(i));
                }
            }
            if (loanRecords.size() > 0) {
                mixedListItems.add(new SectionItem("Loan Accounts"));
            }
            for (int i = 0; i < savedItems.size(); i++) {

                if (savedItems.get(i)[9].equals("1500")
                        || savedItems.get(i)[9].equals("1501")
                        || savedItems.get(i)[9].equals("1502")) {
                    AccountBean bean = new AccountBean();
                    bean.setChosen(false);
                    if (savedItems.get(i)[11] != null && !savedItems.get(i)[11].isEmpty()) {
                        bean.setPersonName(savedItems.get(i)[11]);
                    } else {
                        bean.setPersonName(savedItems.get(i)[0]);
                    }
                    bean.setAccNumber(savedItems.get(i)[1]);
                    bean.setBalance(savedItems.get(i)[4]);
                    bean.setCurr(savedItems.get(i)[3]);
                    creditAccounts.add(bean);
                    mixedListItems.add(new AccountRow(bean));
                }
            }
        }

        progressBar = (RelativeLayout) findViewById(R.id.progressBar);

        mixedListView = (ListView) findViewById(R.id.lvCurrentAccounts);

        // The adapter displays mixedListItems, so changing chosen flags on its beans followed by
        // notifyDataSetChanged updates the rows on screen.
        adapter = new MixedAdapter(activity, mixedListItems);
        mixedListView.setAdapter(adapter);

        btnDone = (RelativeLayout) findViewById(R.id.tvDone);

        btnDone.setOnClickListener(this);
        btnDone.setBackground(AgeThemeResources.getButtonBackground(activity));

        // The result is a list of account numbers already selected on the server. Each row whose
        // number is in it is ticked, and rows not listed stay unchosen. The select-all box is then
        // brought into line.
        fetchCallback = new AccountsTask.Callback() {
            @Override
            public void onSuccess(Object result) {
                ArrayList<String> accounts = (ArrayList) result;
                for (AccountItem itemAcc : mixedListItems) {
                    if (itemAcc instanceof AccountRow) {
                        AccountRow rowAcc = (AccountRow) itemAcc;
                        if (accounts.contains(rowAcc.bean.getAccNumber())) {
                            rowAcc.getBean().setChosen(true);
                        }
                    }

                }
                adapter.notifyDataSetChanged();
                syncSelectAllCheckBox();
            }

            @Override
            public void onError(Object result) {

            }
        };

        // Runs after fetchCallback is assigned, because the task is given that reference when it
        // is created.
        fetchAccounts();


        // With the existing comment's flow, a first "401" refreshes the token and retries with
        // tokenRetried set; a second "401" hides the progress bar and ends the session. The
        // failure result is cast to String, so it must be a String code.
        updateAccountsCallback = new AccountsFetchTask.AccountsCallback() {
            @Override
            public void onFailure(Object result) {
                // A 401 is retried once; a repeated 401 is handled as an expired session
                String code = (String) result;
                if (code.equals("401")) {
                    if (tokenRetried) {
                        progressBar.setVisibility(View.GONE);
                        BankingUtils.handleSessionExpired(activity);
                    } else {
                        BankingUtils.runThenRefresh(activity, new Runnable() {
                            @Override
                            public void run() {
                                tokenRetried = true;
                                updateAccounts();
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                            }
                        });

                    }
                } else {
                    tokenRetried = false;
                }

            }

            @Override
            public void onSuccess(Object result) {

                ApiError error = (ApiError) result;

                // Saves the is_pfm flag and opens the e-banking menu with FLAG_ACTIVITY_CLEAR_TOP,
                // which clears any activities above an existing menu instance.
                AppPreferences.getInstance(activity).saveBoolean("is_pfm",true);
                Intent in = new Intent(activity, Menu_EbankingActivity.class);
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(in);

            }
        };
        // This instance stays in failureCallback even after a Done tap replaces
        // updateAccountsCallback.
        failureCallback = updateAccountsCallback;

        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this control sets isChange.
                isChange = true;
                selectAll(selectAllCheckBox.isChecked());
            }
        });


    }

    /**
     * "Ok" closes the screen without sending anything. "Cancel" only dismisses the dialog, which
     * AlertDialog buttons do by default.
     */
    public void showDiscardDialog() {
        new AlertDialog.Builder(activity)
                .setTitle("Discard Changes")
                .setMessage("Your changes will be lost")
                .setPositiveButton("Ok",
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                activity
                                        .finish();
                            }
                        })
                .setNegativeButton("Cancel",
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {

                            }
                        }).show();
    }

}

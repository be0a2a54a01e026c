/*
 * Displays an account list that the caller supplies in the activity's stats list, with a progress
 * spinner and pull-to-refresh. The constructor looks up the views and takes the user id from one
 * of two login tasks, depending on the SMS preference. onPreExecute shows the spinner only when
 * the network is up and the task is not silent. doInBackground does no work. onPostExecute
 * dismisses the spinner, shows either an adapter or the no-data text, and then re-arms the refresh
 * gesture with a silent copy of the task.
 */
package com.norletec.application.accounts;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.adapters.AccountsAdapter;
import com.norletec.application.tasks.LoginTask2;
import com.norletec.application.tasks.LoginTask3;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.ProgressHelper;
import com.norletec.common.beans.AccountBean;

import java.util.ArrayList;

public class AccountStatsTask extends AsyncTask<Void, Void, String> implements View.OnClickListener {
    ArrayList<AccountBean> accounts;
    String accountId;
    Activity activity;
    ListView statsList;
    ACProgressFlower progressDialog;
    SwipeRefreshLayout refreshLayout;
    boolean silent;
    TextView noDataText;
    String userId;

    public AccountStatsTask(Activity activity, boolean silent, ArrayList<AccountBean> accounts, String accountId) {
        this.activity = activity;
        this.silent = silent;
        this.accountId = accountId;
        this.accounts = accounts;
        refreshLayout = (SwipeRefreshLayout) activity.findViewById(R.id.swipe);
        statsList = (ListView) activity.findViewById(R.id.statsList);
        noDataText = (TextView) activity.findViewById(R.id.noDataTxt);
        // The SMS login preference decides which login task supplies the user name.
        if (AppPreferences.getInstance(activity).isSms()) {
            userId = LoginTask2.getUsername();
        } else {
            userId = LoginTask3.getUserName();
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        // The result is always null, and onPostExecute works only from the accounts list given to
        // the constructor.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // dismiss the progress dialog after receiving data from API
        try {

            if (!activity.isFinishing()) {
                // progressDialog stays null when the task is silent or when onPreExecute found no
                // network, so this check keeps those runs from throwing here.
                if (!silent && progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
            // A null or empty list shows the no-data text and a toast and sets no adapter, so
            // whatever adapter the list already had stays in place.
            if (accounts == null || accounts.size() == 0) {
                noDataText.setVisibility(View.VISIBLE);
                AppHelper.showToast(activity, "No data found.");
            } else {
                noDataText.setVisibility(View.GONE);
                AccountsAdapter adapter = new AccountsAdapter(activity, accounts, accountId);
                statsList.setAdapter(adapter);
            }

            refreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // Each pull starts a new silent task, because an AsyncTask can execute
                            // only once; it passes the same accounts list, so a refresh redisplays
                            // the data already held.
                            new AccountStatsTask(activity, true, accounts, accountId).execute();
                        }
                    }
            );
            // The refresh indicator is stopped on both the data path and the no-data path.
            refreshLayout.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // before making http calls

        try {
            if (AppHelper.isNetworkAvailable(activity)) {
                if (!silent)
                    progressDialog = ProgressHelper.showProgress(activity);
            } else {
                AppHelper.showNoInternetToast(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Lists the transactions of one subcategory for a given month and year, all passed in through the
 * launching Intent along with the header title and color. onCreate sets up the header and back
 * button, builds one FilterCallback and starts a FilterTransactionsTask. The callback fills a
 * TransactionsListAdapter or, on an empty result, closes the screen. A 401 triggers one session
 * refresh and retry. onActivityResult reloads the list after a successful child screen and marks
 * this screen's result as OK for its own caller.
 */
package com.norletec.application.ebanking_activities.enrollement;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norletec.application.R;
import com.norletec.application.adapters.TransactionsListAdapter;
import com.norletec.application.ebanking_activities.enrollement.tasks.FilterTransactionsTask;
import com.norletec.application.utils.GlobalLogoutActivity;

import java.util.ArrayList;

public class TransactionsListActivity extends GlobalLogoutActivity {

    LinearLayout backButton;
    RelativeLayout headerLayout;
    RelativeLayout progressBar;
    TextView headerTitleText;
    ListView transactionsList;
    SwipeRefreshLayout swipeRefresh;
    FilterTransactionsTask loader;
    FilterTransactionsTask.FilterCallback loadCallback;

    public String subcategoryId;
    public String headerColor;
    public String subCategoryName;
    /**
     * Both start empty, but onCreate replaces them with the month and year extras, which are null
     * when the caller leaves them out.
     */
    String year = "";
    String month = "";
    public String categoryName;
    TransactionsListAdapter adapter;
    TransactionsListActivity activity;
    boolean isRetrying = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transactions_list);
        activity = this;
        subcategoryId = getIntent().getStringExtra("subcategoryId");
        headerColor = getIntent().getStringExtra("headerColor");
        subCategoryName = getIntent().getStringExtra("subCategoryName");
        month = getIntent().getStringExtra("month");
        year = getIntent().getStringExtra("year");
        categoryName = getIntent().getStringExtra("categoryName");

        headerTitleText = (TextView) findViewById(R.id.headerTitle);
        headerTitleText.setText(subCategoryName);

        headerLayout = (RelativeLayout) findViewById(R.id.mainHeaderRel);
        // Color.parseColor needs a leading '#', and unlike the details screen no '#' is added
        // here. headerColor must therefore arrive in that form; null or any other form throws.
        headerLayout.setBackgroundColor(Color.parseColor(headerColor));

        progressBar = (RelativeLayout) findViewById(R.id.progressBar);

        backButton = (LinearLayout) findViewById(R.id.backBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        transactionsList = (ListView) findViewById(R.id.lvTransactions);

        loadCallback = new FilterTransactionsTask.FilterCallback() {
            @Override
            public void onError(Object error) {
                // The toast shows for every error, including a 401 that is about to be retried.
                BankingUtils.showToast(activity, "Try again later");
                if (((String) error).equals("401")) {
                    if (isRetrying) {
                        progressBar.setVisibility(View.GONE);
                        BankingUtils.handleSessionExpired(activity);
                    } else {
                        // On the first 401, BankingUtils.runThenRefresh gets a retry Runnable and
                        // a second Runnable that only hides the progress layout.
                        BankingUtils.runThenRefresh(activity, new Runnable() {
                            @Override
                            public void run() {
                                isRetrying = true;
                                // The retry is allowed once. isRetrying stays true until a success
                                // or a non-401 error clears it.
                                loadTransactions(activity, loadCallback, progressBar, false, month, year, subcategoryId);
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                } else {
                    isRetrying = false;
                }
            }

            @Override
            public void onSuccess(Object response) {
                isRetrying = false;
                ArrayList transactions = (ArrayList) response;
                // An empty result closes the screen through onBackPressed instead of showing an
                // empty list.
                if (transactions.size() > 0) {
                    adapter = new TransactionsListAdapter(transactions, activity);
                    transactionsList.setAdapter(adapter);
                } else {
                    onBackPressed();
                }
            }
        };
        loadTransactions(activity, loadCallback, progressBar, false, month, year, subcategoryId);
    }

    /**
     * Each call builds and executes a new FilterTransactionsTask with the activity's subcategoryId
     * field and a fixed false flag. The task held in loader is replaced, not cancelled.
     */
    public void loadTransactions(Activity activity, FilterTransactionsTask.FilterCallback callback, RelativeLayout layout, boolean isSwipe, String month, String year, String subcategoryId) {
        loader = new FilterTransactionsTask(activity, callback, layout, false, year, month, this.subcategoryId);
        loader.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Code 500 or 600 with RESULT_OK, and code 700 with either RESULT_OK or 456, all
            // reload the list and set RESULT_OK for this screen's caller. Any other pair leaves
            // the list as it is.
            if (requestCode == 500 && resultCode == RESULT_OK) {
                loadTransactions(activity, loadCallback, progressBar, false, month, year, subcategoryId);
                setResult(RESULT_OK, new Intent());
            }
            if (requestCode == 600 && resultCode == RESULT_OK) {
                loadTransactions(activity, loadCallback, progressBar, false, month, year, subcategoryId);
                setResult(RESULT_OK, new Intent());
            }

            if (requestCode == 700 && resultCode == 456) {
                loadTransactions(activity, loadCallback, progressBar, false, month, year, subcategoryId);
                setResult(RESULT_OK, new Intent());
            }
            if (requestCode == 700 && resultCode == RESULT_OK) {
                loadTransactions(activity, loadCallback, progressBar, false, month, year, subcategoryId);
                setResult(RESULT_OK, new Intent());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back only finishes. The result stays whatever onActivityResult last set, and that is
     * RESULT_CANCELED if nothing was set.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

}

/*
 * Lists the user's spending categories with BudgetCategoryAdapter under a header whose background
 * comes from a stored preference. loadCategories is called once from onCreate without the progress
 * flag and on each swipe with it. Its results go to loadCallback, which onCreate builds before the
 * first call. loadCallback retries once after a session refresh on a 401 and ends the session on a
 * second 401.
 */
package com.norletec.application.ebanking_activities.enrollement;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norletec.application.R;
import com.norletec.application.adapters.BudgetCategoryAdapter;
import com.norletec.application.ebanking_activities.enrollement.tasks.MccCategoriesTask;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;

import java.util.ArrayList;

public class MyCategoryBudgetActivity extends GlobalLogoutActivity implements View.OnClickListener {
    public SwipeRefreshLayout swipeRefresh;
    Activity activity;
    LinearLayout backBtn;
    RelativeLayout progressBar;
    RelativeLayout headerRel;
    /**
     * Set after the first 401 triggers a refresh and retry; cleared by a success or a non-401
     * error.
     */
    boolean retried = false;

    TextView headerTitle;

    ListView categoryList;
    LinearLayout categoriesContainer;
    MccCategoriesTask loadTask;
    MccCategoriesTask.CategoriesCallback loadCallback;

    /**
     * Turns on the swipe spinner, cancels any running load and starts a new MccCategoriesTask. The
     * progress argument is handed to the task unchanged.
     */
    public void loadCategories(boolean progress) {
        swipeRefresh.setRefreshing(true);
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new MccCategoriesTask(activity, progress, loadCallback);
        loadTask.execute();
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
        case R.id.backBtn:
            activity.onBackPressed();
            break;
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_category);
        activity = this;
        progressBar = (RelativeLayout) findViewById(R.id.progressBar);
        swipeRefresh = (SwipeRefreshLayout)
                findViewById(R.id.swipeRefresh);
        categoriesContainer =
                (LinearLayout) findViewById(R.id.llExpensesCategories);
        // This screen has no add action, so the floating button is hidden.
        ImageView fab = (ImageView) findViewById(R.id.fab);
        fab.setVisibility(View.GONE);
        headerRel = (RelativeLayout) findViewById(
                R.id.mainHeaderRel);
        // The preference must hold a drawable resource id as decimal text; a missing or
        // non-numeric value makes parseInt throw during onCreate.
        headerRel.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity)
                                                                 .getPref(AppPreferences.headerBackgroundKey)));
        backBtn = (LinearLayout) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        categoryList = (ListView) findViewById(R.id.lvCategories);
        headerTitle = (TextView) findViewById(R.id.headerTitle);
        headerTitle.setText("Categories");

        loadCallback = new MccCategoriesTask.CategoriesCallback() {
            @Override public void onError(Object object) {
                swipeRefresh.setRefreshing(false);
                String error = (String) object;
                // First 401: refresh the session, then set retried and reload without the progress
                // flag. A second 401 hides the progress bar and runs the session-expired handling.
                if (error.equals("401")) {
                    if (retried) {
                        progressBar.setVisibility(View.GONE);
                        BankingUtils.handleSessionExpired(activity);
                    } else {
                        BankingUtils.runThenRefresh(activity, new Runnable() {
                            @Override public void run() {
                                retried = true;
                                loadCategories(false);
                            }
                        }, new Runnable() {
                            @Override public void run() {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                } else {
                    // Non-401 errors only show a toast and reset the retry flag.
                    retried = false;
                    BankingUtils.showToast(activity,
                                           activity.getResources().getString(R.string.error_message_pfm));
                }
            }

            @Override public void onSuccess(Object object) {
                retried = false;
                swipeRefresh.setRefreshing(false);
                ArrayList list = (ArrayList) object;
                // A fresh adapter replaces the old one on every successful load.
                categoryList.setAdapter(new BudgetCategoryAdapter(activity, list));
                swipeRefresh.setRefreshing(false);
            }
        };

        // Load categories upon entering screen
        loadCategories(false);

        // Set swipe-to-reload listener
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                loadCategories(true);
            }
        });
    }
}

/*
 * Lets the user pick a subcategory, optionally for a transaction, from an expandable list of
 * category groups. The intent may carry the current selectedSubCategoryId and a transactionId. A
 * successful load builds CategoryExpandableAdapter with the current selection, expands the groups
 * that contain it and attaches a search filter. On back, if a transaction is present and the
 * adapter's choice differs from the original, a dialog offers to save. saveSubCategory sends the
 * choice and, on success, returns RESULT_OK and finishes. The load and save flows share the
 * retried flag.
 */
package com.norletec.application.ebanking_activities.enrollement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norletec.application.R;
import com.norletec.application.adapters.CategoryExpandableAdapter;
import com.norletec.application.ebanking_activities.enrollement.tasks.CategorizeTransactionTask;
import com.norletec.application.ebanking_activities.enrollement.tasks.MccListTask;
import com.norletec.application.model.CategoryChild;
import com.norletec.application.model.CategoryGroup;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;

import java.util.ArrayList;

public class MyCommonCategoryActivity extends GlobalLogoutActivity implements View.OnClickListener {

    ExpandableListView subCategoryList;
    EditText searchInput;
    Activity activity;
    RelativeLayout headerRel;
    TextView headerTitle;
    LinearLayout backBtn;
    CategoryExpandableAdapter adapter;
    TextWatcher searchWatcher;
    RelativeLayout progressBar;
    /**
     * Shared by the load and save callbacks: a 401 in either sets it through the retry, and a
     * success or non-401 error in either clears it.
     */
    boolean retried = false;
    /**
     * The subcategory the screen opened with. It preselects and expands that entry and is compared
     * with adapter.selectedId on back. It is nulled when the user declines to save, which lets the
     * next back press leave.
     */
    String selectedSubCategoryId;
    /**
     * Never assigned in this class, so it reaches CategorizeTransactionTask as its default, false.
     */
    boolean dirty;

    MccListTask.Callback loadCallback;

    CategorizeTransactionTask saveTask;
    CategorizeTransactionTask.CategorizeCallback saveCallback;
    public SwipeRefreshLayout swipeRefresh;

    MccListTask loadTask;

    /**
     * Cancels any running load and starts a new MccListTask with the progress bar and flag. Unlike
     * the other loaders, it does not turn the swipe spinner on.
     */
    public void loadCategories(boolean progress) {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new MccListTask(activity, progressBar, progress, loadCallback);
        loadTask.execute();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only an OK result for request code 888 reloads the list.
        if (requestCode == 888 && resultCode == RESULT_OK) {
            loadCategories(false);
        }
    }

    /**
     * The prompt appears only when transactionId, the original id, the adapter and its selection
     * all exist and the two ids differ. For example, opened with "S1" and the user picked "S2",
     * the dialog shows. "No" nulls the original id and calls onBackPressed again, which then fails
     * the null check and leaves. "Yes" saves, and leaving happens in the save callback.
     */
    @Override public void onBackPressed() {
        final String transactionId = getIntent().getStringExtra("transactionId");
        if (transactionId != null && selectedSubCategoryId != null &&
            adapter != null && adapter.selectedId != null) {
            if (!selectedSubCategoryId.equals(adapter.selectedId)) {
                new AlertDialog.Builder(MyCommonCategoryActivity.this)
                        .setTitle("Are you sure you want to save these changes?").setPositiveButton(
                        "Yes", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        saveSubCategory(transactionId);
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        selectedSubCategoryId = null;
                        onBackPressed();
                    }
                }).show();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
        case R.id.backBtn:
            // There is only one case, so the missing break has no effect.
            activity.onBackPressed();
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_common_category);
        activity = this;

        // May be null when the caller sends no selection; then no group is expanded and back never
        // prompts.
        selectedSubCategoryId = getIntent().getStringExtra("selectedSubCategoryId");

        subCategoryList = (ExpandableListView) findViewById(R.id.lvSubCategories);
        progressBar = (RelativeLayout) findViewById(R.id.progressBar);
        backBtn = (LinearLayout) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        headerRel = (RelativeLayout) findViewById(R.id.mainHeaderRel);
        headerRel.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity)
                                                                 .getPref(AppPreferences.headerBackgroundKey)));

        headerTitle = (TextView) findViewById(R.id.headerTitle);
        headerTitle.setText("Categories");
        searchInput = (EditText) findViewById(R.id.searchInput);

        // Keeps at most one group open: expanding group 2 while group 0 is open collapses group 0.
        // lastExpanded starts at -1 before any expansion.
        subCategoryList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            int lastExpanded = -1;

            @Override public void onGroupExpand(int groupPosition) {
                // collapse the old expanded group, if not the same
                // as new group to expand
                if (groupPosition != lastExpanded)
                    subCategoryList.collapseGroup(lastExpanded);
                lastExpanded = groupPosition;
            }
        });

        loadCallback = new MccListTask.Callback() {
            @Override public void onError(Object object) {
                // swipeRefresh is assigned in onCreate only after the first load is started, so
                // this relies on the callback not running before onCreate finishes.
                swipeRefresh.setRefreshing(false);
                String error = (String) object;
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
                    retried = false;
                    BankingUtils.showToast(activity,
                                           activity.getResources().getString(R.string.error_message_pfm));
                }
            }

            @Override public void onSuccess(Object object) {
                retried = false;
                // The unchecked cast assumes the task delivers a list of CategoryGroup.
                ArrayList<CategoryGroup> list = (ArrayList<CategoryGroup>) object;
                adapter = new CategoryExpandableAdapter(activity, list, selectedSubCategoryId);
                subCategoryList.setAdapter(adapter);

                // Expand previously selected sub category group if applicable.
                if (selectedSubCategoryId != null) {
                    // list.indexOf(group) gives the group position to expand. The break leaves
                    // only the inner loop, so every group holding the id is expanded. Through the
                    // expand listener, each expansion collapses the previous one.
                    for (CategoryGroup group : list) {
                        for (CategoryChild child : group.getSubCategories()) {
                            if (child.getSubCategoryId() != null
                                && child.getSubCategoryId().equals(selectedSubCategoryId)) {
                                subCategoryList.expandGroup(list.indexOf(group));
                                break;
                            }
                        }
                    }
                }

                swipeRefresh.setRefreshing(false);

                // Each successful load replaces the watcher, which filters the current adapter.
                if (searchWatcher != null) {
                    searchInput.removeTextChangedListener(searchWatcher);
                }
                searchWatcher = new TextWatcher() {
                    @Override public void beforeTextChanged(CharSequence s, int start, int count,
                                                            int after) {

                    }

                    @Override public void onTextChanged(CharSequence s, int start, int before,
                                                        int count) {
                        // Filters whichever adapter is current when the text changes, because the
                        // field is replaced before the watcher.
                        adapter.getFilter().filter(s);
                    }

                    @Override public void afterTextChanged(Editable s) {

                    }
                };
                searchInput.addTextChangedListener(searchWatcher);
            }
        };

        // Started before swipeRefresh is looked up; see the note in the load callback.
        loadCategories(false);
        swipeRefresh = (SwipeRefreshLayout)
                findViewById(R.id.swipeRefresh);

        // Set swipe-to-reload listener
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                loadCategories(true);
            }
        });
    }

    /**
     * Sends adapter.selectedId as the new subcategory for the transaction. After the first 401,
     * the refresh sets retried and re-sends the save. A second 401 ends the session.
     */
    public void saveSubCategory(final String transactionId) {
        // A new callback is built on each call, so a retry uses the same transactionId captured
        // here.
        saveCallback = new CategorizeTransactionTask.CategorizeCallback() {
            @Override public void onError(Object object) {
                String error = (String) object;
                if (error.equals("401")) {
                    if (retried) {
                        progressBar.setVisibility(View.GONE);
                        BankingUtils.handleSessionExpired(activity);

                    } else {
                        BankingUtils.runThenRefresh(activity, new Runnable() {
                            @Override public void run() {
                                retried = true;
                                saveSubCategory(transactionId);
                            }
                        }, new Runnable() {
                            @Override public void run() {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                } else {
                    // A non-401 error keeps the screen open, so the user can press back again and
                    // get the prompt again.
                    BankingUtils.showToast(activity,
                                           activity.getResources().getString(R.string.error_message_pfm));
                    retried = false;
                }
            }

            @Override public void onSuccess(Object object) {
                retried = false;
                BankingUtils.showCenteredToast(activity, "Successfully Updated", Toast.LENGTH_LONG);
                Handler handler = new Handler();
                // Finishing waits 700 ms after the toast. The empty RESULT_OK intent tells the
                // caller the save succeeded, and nulling the original id keeps any later back
                // press from prompting.
                handler.postDelayed(new Runnable() {
                    @Override public void run() {
                        selectedSubCategoryId = null;
                        Intent i = new Intent();
                        setResult(RESULT_OK, i);
                        finish();
                    }
                }, 700);
            }
        };
        // adapter.selectedId is read when the task is created, so the adapter must already be
        // loaded; a retry after a 401 re-reads it.
        saveTask =
                new CategorizeTransactionTask(activity, saveCallback, dirty, progressBar,
                                              transactionId, adapter.selectedId);
        saveTask.execute();
    }
}

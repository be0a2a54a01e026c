/*
 * Shows the subcategories of one spending category received in the intent, tints the header with
 * that category's color and lists the subcategories through a filterable adapter.
 * reloadSubCategories is the single loading path: onCreate, a swipe, an OK result from
 * AddSubCategoryActivity and a successful delete all go through it. Every load reports to
 * loadCallback, which onCreate builds once before the first load. On a 401 it refreshes the
 * session and retries once, guarded by retried. On success it rebuilds the adapter and the search
 * watcher.
 */
package com.norletec.application.ebanking_activities.enrollement;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norletec.application.R;
import com.norletec.application.adapters.SubCategoryAdapter;
import com.norletec.application.ebanking_activities.enrollement.tasks.DeleteMccTask;
import com.norletec.application.ebanking_activities.enrollement.tasks.MccSubcategoriesTask;
import com.norletec.application.model.Category;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.GlobalLogoutActivity;

import java.util.ArrayList;

public class MCCSpendingActivity extends GlobalLogoutActivity implements View.OnClickListener {

    TextView headerTitle;
    SwipeRefreshLayout swipeRefresh;
    ListView categoryList;
    Activity activity;
    LinearLayout backBtn;
    RelativeLayout progressBar;
    Category category;
    ImageView fab;
    TextView subCategoryName;
    EditText searchInput;
    RelativeLayout mainHeaderRel;
    SubCategoryAdapter adapter;
    TextWatcher searchWatcher;
    /**
     * Set once a 401 has led to a session refresh and a retry. A second 401 then ends the session.
     * It is reset on a successful load or a non-401 error.
     */
    boolean retried = false;

    /**
     * The load currently running; reloadSubCategories cancels it before starting the next one.
     */
    MccSubcategoriesTask loadTask;
    /**
     * Shared by every load, so it must be assigned before the first call to reloadSubCategories.
     */
    MccSubcategoriesTask.SubcategoriesCallback loadCallback;

    /**
     * Runs DeleteMccTask for the given code. On success it shows the returned string as a toast
     * and reloads the list. On error it shows the returned string in a dialog with an empty title.
     */
    public void submitSubCategory(String subCategoryCode) {
        DeleteMccTask task =
                new DeleteMccTask(activity, progressBar, false, subCategoryCode,
                                  new DeleteMccTask.Callback() {
                                      @Override public void onError(Object object) {
                                          BankingUtils.showErrorDialog(activity, "",
                                                                       (String) object);
                                      }
                                      @Override public void onSuccess(Object object) {
                                          BankingUtils.showToast(activity, (String) object);
                                          reloadSubCategories();
                                      }
                                  });
        task.execute();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 888 is the request code the fab uses to launch AddSubCategoryActivity; only a RESULT_OK
        // answer triggers a reload.
        if (requestCode == 888 && resultCode == RESULT_OK) {
            reloadSubCategories();
        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
        case R.id.backBtn:
            onBackPressed();
            break;
        case R.id.fab:
            Intent intent = new Intent(activity, AddSubCategoryActivity.class);
            // Both the id and the whole serializable Category are passed to the add screen.
            intent.putExtra("categoryId", category.getCategoryId());
            intent.putExtra("category", category);
            // Launched for a result, so the answer comes back to onActivityResult with request
            // code 888.
            activity.startActivityForResult(intent, 888);
            break;
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mccspending);
        activity = this;
        progressBar = (RelativeLayout) findViewById(R.id.progressBar);
        categoryList = (ListView) findViewById(R.id.lvCategories);
        fab = (ImageView) findViewById(R.id.fab);
        subCategoryName = (TextView) findViewById(R.id.tvNameSubCatg);
        searchInput = (EditText) findViewById(R.id.searchInput);
        // The search field is hidden, although each successful load still attaches a filter
        // watcher to it.
        searchInput.setVisibility(View.GONE);

        fab.setOnClickListener(this);
        fab.setImageDrawable(AgeThemeResources.getComposeMessageIcon(activity));

        backBtn = (LinearLayout) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        categoryList = (ListView) findViewById(R.id.lvCategories);
        headerTitle = (TextView) findViewById(R.id.headerTitle);
        swipeRefresh = findViewById(R.id.srlSpending);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                reloadSubCategories();
            }
        });

        // If the extra is missing or the cast fails, the stack trace is printed and category stays
        // null; the next lines read category without a null check, so the extra is a precondition.
        try {
            category = (Category) getIntent().getSerializableExtra("category");
        } catch (Exception e) {
            e.printStackTrace();
        }

        headerTitle.setText("Sub-Categories");
        subCategoryName.setText(category.getName());

        mainHeaderRel = (RelativeLayout) findViewById(R.id.mainHeaderRel);

        // The converted color must split on commas into at least three integer tokens. For
        // example, "12,200,34" gives Color.rgb(12, 200, 34); fewer tokens or non-numeric text
        // throw.
        String[] colorTokens = BankingUtils.parseRgbString(category.getColor()).split(",");
        int red = Integer.parseInt(colorTokens[0]);
        int green = Integer.parseInt(colorTokens[1]);
        int blue = Integer.parseInt(colorTokens[2]);

        mainHeaderRel.setBackgroundColor(Color.rgb(red, green, blue));

        loadCallback = new MccSubcategoriesTask.SubcategoriesCallback() {
            @Override public void onError(Object object) {
                swipeRefresh.setRefreshing(false);
                String error = (String) object;
                // On the first 401, retried is false, so the session is refreshed and the first
                // Runnable sets retried and reloads. If that reload also answers 401, the
                // session-expired handling runs instead. The second Runnable only hides the
                // progress bar.
                if (error.equals("401")) {
                    if (retried) {
                        progressBar.setVisibility(View.GONE);
                        BankingUtils.handleSessionExpired(activity);
                    } else {
                        BankingUtils.runThenRefresh(activity, new Runnable() {
                            @Override public void run() {
                                retried = true;
                                reloadSubCategories();
                            }
                        }, new Runnable() {
                            @Override public void run() {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                } else {
                    // Any other error clears the flag, so a later 401 gets its own single retry.
                    retried = false;
                    BankingUtils.showToast(activity,
                                           activity.getResources().getString(R.string.error_message_pfm));
                }
            }

            @Override public void onSuccess(Object object) {
                swipeRefresh.setRefreshing(false);
                retried = false;
                // The raw list goes to the adapter together with the category.
                ArrayList list = (ArrayList) object;
                adapter = new SubCategoryAdapter(activity, list, category);
                categoryList.setAdapter(adapter);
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
                        // Reads the adapter field when the text changes; since the field is
                        // reassigned before the watcher is built, it always filters the newest
                        // list.
                        adapter.getFilter().filter(s);
                    }

                    @Override public void afterTextChanged(Editable s) {

                    }
                };
                searchInput.addTextChangedListener(searchWatcher);
            }
        };

        reloadSubCategories();
    }

    /**
     * Shows the swipe spinner first, so both the initial load and manual reloads display it;
     * callbacks hide it again on success or error.
     */
    public void reloadSubCategories() {
        swipeRefresh.setRefreshing(true);
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new MccSubcategoriesTask(activity, progressBar, category.getCategoryId(), false,
                                            loadCallback);
        loadTask.execute();
    }
}

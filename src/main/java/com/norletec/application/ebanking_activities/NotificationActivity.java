/*
 * Shows the user's notifications as a list loaded page by page through NotificationsTask, with
 * swipe to refresh, scroll to load more, multi-select and delete. Pages hold 20 items; the page
 * and hasMore fields are shared by the result callback, the scroll listener and the refresh and
 * delete paths. Every server call handles errors the same way: a first "401" hands two runnables
 * to BankingUtils.runThenRefresh (one sets sessionExpired, one hides the progress layout), a
 * second consecutive "401" calls handleSessionExpired, and any other error or a successful page
 * clears the flag. onCreate must run initFields, initViews and initCallback before the first
 * loadPage, because the load uses the activity, the progress layout and fetchCallback.
 */
package com.norletec.application.ebanking_activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norletec.application.R;
import com.norletec.application.adapters2.NotificationAdapter;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.ebanking_activities.enrollement.NotificationSettingsActivity;
import com.norletec.application.ebanking_activities.enrollement.tasks.NotificationsTask;
import com.norletec.application.ebanking_activities.enrollement.tasks.SendNotificationsTask;
import com.norletec.application.model.NotificationItem;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;

import java.util.ArrayList;

public class NotificationActivity extends GlobalLogoutActivity {

    Activity activity;
    LinearLayout backLayout;
    ListView listView;
    SwipeRefreshLayout refreshLayout;
    NotificationAdapter adapter;
    ImageView settingsButton,deleteButton;
    TextView cancelView;
    RelativeLayout progressLayout,headerLayout,selectionLayout;
    /**
     * Set when the contextual mode starts; the cancel and delete buttons call finish on it, so
     * they expect a selection to have started.
     */
    ActionMode actionMode;
    /**
     * Latest page load; loadPage cancels the previous one before starting a new one, and the
     * scroll listener checks its running flag.
     */
    NotificationsTask fetchTask;
    /**
     * page is the 1-based index of the last page requested; pageSize stays 20.
     */
    int page=1,pageSize=20;
    /**
     * Set by the result callback when the last page came back full, and cleared by the scroll
     * listener as soon as it requests the next page.
     */
    boolean hasMore=false;
    /**
     * True after one "401" has already triggered runThenRefresh, so the next "401" ends the
     * session instead of retrying.
     */
    boolean sessionExpired=false;


    TextView noDataView;
    public boolean selectionMode=false;

    /**
     * Built once in initCallback and reused by every loadPage call, so later pages share its page
     * and hasMore logic.
     */
    NotificationsTask.NotificationsCallback fetchCallback;

    /**
     * Sends the given ids through SendNotificationsTask and, on success, reloads the current page
     * without resetting it to 1.
     */
    public void fetchNotifications(ArrayList<String> ids) {
        new SendNotificationsTask(activity, ids, null, false, new SendNotificationsTask.Callback() {
            @Override
            public void onError(Object error) {
                // The task must report errors as a String; the raw text is shown as a toast before
                // it is checked.
                String err= (String) error;
                AppHelper.showToast(activity,err);

                if (err.equals("401")) {
                    if (sessionExpired) {
                        progressLayout.setVisibility(View.GONE);
                        BankingUtils.handleSessionExpired(activity);
                    }
                    else {
                        BankingUtils.runThenRefresh(activity, new Runnable() {
                            @Override
                            public void run() {
                                sessionExpired=true;
                            }
                        },new Runnable() {
                            @Override
                            public void run() {
                                progressLayout.setVisibility(View.GONE);
                            }
                        });
                    }

                }
                else {
                    sessionExpired=false;
                    BankingUtils.showToast(activity, activity.getResources().getString(R.string.error_message_pfm));
                }
            }

            @Override
            public void onSuccess(Object object) {
               // page is the field, so this reloads whichever page was requested last.
               loadPage(page,pageSize);
            }
        }).execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        initFields();
        initViews();
        initCallback();
        loadPage(page,pageSize);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending page load when the screen is destroyed.
        if (fetchTask!=null)
            fetchTask.cancel(true);
    }

    /**
     * Reads the selected ids from the adapter at call time, so the delete button calls this before
     * it clears the selection; the adapter must exist, which needs a non-empty first page.
     */
    public void deleteNotifications() {
        new SendNotificationsTask(activity, adapter.getSelectedIds(), null, false, new SendNotificationsTask.Callback() {
            @Override
            public void onError(Object error) {
                String err= (String) error;
                AppHelper.showToast(activity,err);

                if (err.equals("401")) {
                    if (sessionExpired) {
                        progressLayout.setVisibility(View.GONE);
                        BankingUtils.handleSessionExpired(activity);
                    }
                    else {
                        BankingUtils.runThenRefresh(activity, new Runnable() {
                            @Override
                            public void run() {
                                sessionExpired=true;
                            }
                        },new Runnable() {
                            @Override
                            public void run() {
                                progressLayout.setVisibility(View.GONE);
                            }
                        });
                    }

                }
                else {
                    sessionExpired=false;
                    BankingUtils.showToast(activity, activity.getResources().getString(R.string.error_message_pfm));
                }
            }

            @Override
            public void onSuccess(Object object) {
               // Resets to page 1 so the list is rebuilt from the start without the deleted items.
               page=1;
               loadPage(page,pageSize);
            }
        }).execute();
    }

    /**
     * The parameters shadow the fields; this does not change the page field, so the scroll
     * listener increments it before calling.
     */
    public void loadPage(int page, int pageSize) {
        if (fetchTask!=null)
            fetchTask.cancel(true);
        // The task receives the shared callback and the progress layout.
        fetchTask=new NotificationsTask(activity,page,pageSize,false,fetchCallback,progressLayout);
        fetchTask.execute();
    }

    public void initCallback() {
        fetchCallback=new NotificationsTask.NotificationsCallback() {
            @Override
            public void onError(Object error) {

                // An error on the first page hides the list; later pages keep what is shown.
                if (page==1) {
                    listView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                }

                String err= (String) error;
                AppHelper.showToast(activity,err);

                if (err.equals("401")) {
                    if (sessionExpired) {
                        progressLayout.setVisibility(View.GONE);
                        BankingUtils.handleSessionExpired(activity);
                    }
                    else {
                        BankingUtils.runThenRefresh(activity, new Runnable() {
                            @Override
                            public void run() {
                                sessionExpired=true;
                            }
                        },new Runnable() {
                            @Override
                            public void run() {
                                progressLayout.setVisibility(View.GONE);
                            }
                        });
                    }

                }
                else {
                    sessionExpired=false;
                    BankingUtils.showToast(activity, activity.getResources().getString(R.string.error_message_pfm));
                }
            }

            @Override
            public void onSuccess(Object object) {
                ArrayList<NotificationItem> notifications= (ArrayList<NotificationItem>) object;
                sessionExpired=false;

                // Page 1 replaces the adapter with a new one; later pages append to the existing
                // adapter, which the scroll listener guarantees is non-null.
                if (page==1) {
                    if (notifications != null && notifications.size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        noDataView.setVisibility(View.GONE);
                        adapter = new NotificationAdapter(activity,notifications);
                        listView.setAdapter(adapter);
                    } else {
                        noDataView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                }
                else {
                    adapter.addItems(notifications);
                    adapter.notifyDataSetChanged();
                }

                // Compared with the literal 20, equal to pageSize: e.g. 20 items set hasMore true
                // and 13 set it false, so a short page stops further loads.
                if (notifications!=null && notifications.size()>=20)
                    hasMore=true;
                else
                    hasMore=false;
            }
        };
    }

    /**
     * Resets paging to the first page of 20 before any load.
     */
    public void initFields() {
        activity=this;
        page=1;
        pageSize=20;
    }

    public void initViews() {
        refreshLayout= (SwipeRefreshLayout) findViewById(R.id.srlNotifications);
        backLayout= (LinearLayout) findViewById(R.id.backBtn);
        settingsButton= (ImageView) findViewById(R.id.ivSettings);

        headerLayout= (RelativeLayout) findViewById(R.id.mainHeaderRel);
        // The header background resource id is stored as a string preference; Integer.parseInt
        // throws NumberFormatException if it is missing or not a decimal integer.
        headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));

        cancelView= (TextView) findViewById(R.id.tvCancel);
        noDataView= (TextView) findViewById(R.id.tvNoDataFound);
        deleteButton= (ImageView) findViewById(R.id.ivDelete);

        selectionLayout= (RelativeLayout) findViewById(R.id.rlSelectionMode);

        progressLayout= (RelativeLayout) findViewById(R.id.progressBar);

        listView= (ListView) findViewById(R.id.lvNotifications);
        // Modal multiple choice starts the contextual action mode on long press and routes check
        // changes to the listener below.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.delete_mode:
                        // Walks the checked positions from the highest index down and passes each
                        // checked item to adapter.updateItem.
                        SparseBooleanArray selected = adapter.getSelectedPositions();
                        for (int i = (selected.size() - 1); i >= 0; i--) {
                            if (selected.valueAt(i)) {
                                NotificationItem selectedItem = (NotificationItem) adapter.getItem(selected.keyAt(i));
                                adapter.updateItem(selectedItem);
                            }
                        }

                        // Finishing the mode also triggers onDestroyActionMode, which clears the
                        // adapter's selection.
                        mode.finish();
                        selectionLayout.setVisibility(View.GONE);
                        selectionMode=false;
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Returning true starts the mode; the custom selection bar is shown instead of a
                // menu.
                menu.close();
                actionMode=mode;
                selectionMode=true;
                selectionLayout.setVisibility(View.VISIBLE);
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                adapter.clearSelection();
                selectionLayout.setVisibility(View.GONE);
                selectionMode=false;
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
                                                  boolean checked) {

                // The title counts the list view's checked items, while the adapter keeps its own
                // selection through toggleSelection.
                mode.setTitle(listView.getCheckedItemCount() + " selected");
                adapter.toggleSelection(position);
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returns false because nothing in the menu changes.
                return false;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last rows are on screen, e.g. first 12, visible 8, total 20 gives
                // 21 > 20 and loads, while first 10 gives 19 and does not.
                if(firstVisibleItem+1+visibleItemCount >totalItemCount){
                    // Loads only when no request is running, the list is non-empty and the last
                    // page was full.
                    if (fetchTask!=null && !fetchTask.running && adapter!=null && adapter.getCount()>0 && hasMore) {
                        // Increments the page field first so the callback sees the new page;
                        // clearing hasMore stops repeated requests from further scroll events
                        // until the next full page.
                        loadPage(++page,pageSize);
                        hasMore=false;
                    }
                }
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ends selection without deleting: finishes the mode and hides the selection bar.
                actionMode.finish();
                adapter.clearSelection();
                selectionMode=false;
                selectionLayout.setVisibility(View.GONE);
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(activity,NotificationSettingsActivity.class);
                activity.startActivity(i);
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion reads the ids before the selection is cleared on the lines below.
                deleteNotifications();
                actionMode.finish();
                adapter.clearSelection();
                selectionMode=false;
                selectionLayout.setVisibility(View.GONE);
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Turns the pull indicator off at once, then reloads from page 1 with the progress
                // layout passed to the task.
                refreshLayout.setRefreshing(false);
                page=1;
               loadPage(page,pageSize);
            }
        });

    }

}

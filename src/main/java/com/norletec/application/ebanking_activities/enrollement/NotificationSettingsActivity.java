/*
 * Shows the user's notification settings in a list and lets them be changed one at a time or all
 * at once with a mute-all switch. onCreate sets up the views and callbacks and then starts the
 * first fetch from the server. When an update or mute-all task succeeds, the screen fetches the
 * list again, so the list and the switch follow the server's stored state. Each kind of task is
 * kept in its own field, and the previous task is cancelled before a new one of the same kind
 * starts. The fetch and update error callbacks share reauthPrompted, so a 401 is answered with a
 * refresh the first time and an ended session the second time.
 */
package com.norletec.application.ebanking_activities.enrollement;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norletec.application.R;
import com.norletec.application.adapters.NotificationAdapter;
import com.norletec.application.ebanking_activities.enrollement.tasks.MuteNotificationTask;
import com.norletec.application.ebanking_activities.enrollement.tasks.NotificationSettingsTask;
import com.norletec.application.ebanking_activities.enrollement.tasks.NotificationSettingsTask2;
import com.norletec.application.model.NotificationSetting;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;

import java.util.ArrayList;

public class NotificationSettingsActivity extends GlobalLogoutActivity {
    Activity activity;
    ListView notificationList;
    RelativeLayout headerLayout;
    NotificationSettingsTask updateTask;
    NotificationSettingsTask2 fetchTask;
    NotificationSettingsTask2.NotificationSettingsCallback fetchCallback;
    MuteNotificationTask muteAllTask;
    MuteNotificationTask.Callback muteAllCallback;
    LinearLayout backButton;
    RelativeLayout progressLayout;
    NotificationAdapter adapter;
    SwitchCompat muteAllSwitch;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Set to true by the first action passed to runThenRefresh after a 401. Any successful fetch
     * or non-401 error resets it, so only two 401s in a row end the session.
     */
    boolean reauthPrompted = false;
    NotificationSettingsTask.SettingsListener updateCallback;

    /**
     * Returns false at the first disabled setting and true otherwise, so an empty list counts as
     * all enabled. Example: with [on, off, on] the loop stops at index 1 and returns false.
     */
    public boolean allEnabled(ArrayList<NotificationSetting> data) {
        boolean rslt = true;

        for (int i = 0; i < data.size(); i++) {

            if (!data.get(i).isEnabled()) {
                rslt = false;
                break;
            } else {
                rslt = true;
            }
        }
        return rslt;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_settings);

        // The order matters: initViews reads the activity field for preferences, and
        // fetchNotifications hands fetchCallback to the task, so both must already be set.
        bindActivity();
        initViews();
        initCallbacks();
        fetchNotifications();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the fetch that is in flight when the screen goes away.
        if (fetchTask != null) {
            fetchTask.cancel(true);
        }
    }

    public void updateNotification(String key, boolean state) {
        // Only one update task is kept, and a later toggle cancels the earlier one before starting
        // its own.
        if (updateTask != null) {
            updateTask.cancel(true);
        }

        updateTask = new NotificationSettingsTask(activity, key, state, progressLayout, false, updateCallback);
        updateTask.execute();

    }

    public void fetchNotifications() {
        // An update or mute-all that ends after the screen is gone starts no fetch.
        if (isDestroyed()) {
            return;
        }
        if (fetchTask != null) {
            fetchTask.cancel(true);
        }
        fetchTask = new NotificationSettingsTask2(activity, false, fetchCallback, progressLayout);
        fetchTask.execute();
    }

    public void setMuteAll(boolean state) {
        if (muteAllTask != null) {
            muteAllTask.cancel(true);
        }

        muteAllTask = new MuteNotificationTask(activity, state, progressLayout, false, muteAllCallback);
        muteAllTask.execute();

    }

    public void initCallbacks() {

        fetchCallback = new NotificationSettingsTask2.NotificationSettingsCallback(){

            @Override
            public void onError(Object data) {
                // The task reports errors as a String, and "401" marks an expired session. The raw
                // text is shown first, and any other error also gets the generic message.
                String err = (String) data;

                AppHelper.showToast(activity, err);
                if (err.equals("401")) {
                    // expired
                    if (reauthPrompted) {
                        // close session
                        progressLayout.setVisibility(View.GONE);
                        BankingUtils.handleSessionExpired(activity);
                    } else {
                        // On the first 401, runThenRefresh gets two actions: one marks that
                        // re-authentication was tried, and the other hides the progress overlay. A
                        // second 401 before any success takes the branch above and ends the
                        // session.
                        BankingUtils.runThenRefresh(activity, () -> reauthPrompted = true, () -> progressLayout.setVisibility(View.GONE));
                    }
                } else {
                    reauthPrompted = false;
                    BankingUtils.showToast(activity, activity.getResources().getString(R.string.error_message_pfm));
                }

            }

            @Override
            public void onSuccess(Object data) {
                reauthPrompted = false;
                ArrayList<NotificationSetting> settings = (ArrayList<NotificationSetting>) data;
                // A new adapter is built on each successful fetch, which replaces the whole list.
                adapter  = new NotificationAdapter(activity, settings);
                notificationList.setAdapter(adapter);
                // setChecked does not fire the switch's click listener, so syncing the switch here
                // does not start a mute-all request.
                if (allEnabled(settings)) {
                    muteAllSwitch.setChecked(true);
                } else {
                    muteAllSwitch.setChecked(false);
                }

            }
        };

        // Both outcomes fetch again, so after a failure the switch is reset to what the server
        // holds.
        muteAllCallback = new MuteNotificationTask.Callback() {
            @Override
            public void onSuccess(Object data) {
                fetchNotifications();
            }

            @Override
            public void onError(Object data) {
                BankingUtils.showToast(activity, activity.getResources().getString(R.string.error_message_pfm));
                // Reloads from the server so the switch matches the stored state again.
                fetchNotifications();
            }
        };


        // Handles 401 the same way as fetchCallback and shares its reauthPrompted state. A success
        // fetches again to show the stored values.
        updateCallback = new NotificationSettingsTask.SettingsListener() {

            @Override
            public void onError(Object data) {
                String err = (String) data;

                AppHelper.showToast(activity, err);
                if (err.equals("401")) {
                    // expired
                    if (reauthPrompted) {
                        // close session
                        progressLayout.setVisibility(View.GONE);
                        BankingUtils.handleSessionExpired(activity);
                    } else {
                        BankingUtils.runThenRefresh(activity, () -> reauthPrompted = true, () -> progressLayout.setVisibility(View.GONE));
                    }
                } else {
                    reauthPrompted = false;
                    BankingUtils.showToast(activity, activity.getResources().getString(R.string.error_message_pfm));
                }

            }

            @Override
            public void onSuccess(Object data) {
                fetchNotifications();
            }
        };

    }

    public void bindActivity() {
        this.activity = NotificationSettingsActivity.this;
    }

    public void initViews() {
        swipeRefresh = findViewById(R.id.srlNotifications);
        backButton = findViewById(R.id.backBtn);
        headerLayout = findViewById(R.id.mainHeaderRel);
        // The header background resource id is stored in preferences as text. Integer.parseInt
        // throws if that value is missing or not numeric.
        headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));

        progressLayout = findViewById(R.id.progressBar);
        muteAllSwitch = findViewById(R.id.scMuteAll);
        notificationList = findViewById(R.id.lvNotifications);

        // CompoundButton toggles before it calls the click listener, so isChecked() already holds
        // the new state requested by the user.
        muteAllSwitch.setOnClickListener(v->setMuteAll(muteAllSwitch.isChecked()));
        backButton.setOnClickListener(v->activity.finish());
        swipeRefresh.setOnRefreshListener(()->{
            // The pull indicator is hidden at once, and progressLayout shows progress for the
            // fetch instead.
            swipeRefresh.setRefreshing(false);
            fetchNotifications();
        });

    }
}

/*
 * Sets up a payments screen whose content comes from UpcomingPaymentsTask. initViews themes the
 * header and background from drawable ids stored as text in preferences and wires the back button
 * to finish the activity. It then starts the first load with the flag false; each pull-to-refresh
 * starts a new task with the flag true.
 */
package com.norletec.application.ebanking_activities.services;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norletec.application.R;
import com.norletec.application.enquiry.tasks.UpcomingPaymentsTask;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;

public class UpcomingPaymentsActivity extends GlobalLogoutActivity implements View.OnClickListener{
    LinearLayout backLayout;
    RelativeLayout headerLayout, rootLayout;
    SwipeRefreshLayout refreshLayout;
    Activity activity=this;


    private void initViews() {
        headerLayout = findViewById(R.id.headerRel);
        // A preference value that is not a number throws here and stops setup before any load
        // begins.
        headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));
        rootLayout = findViewById(R.id.db1_root);
        rootLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey)));


        backLayout = findViewById(R.id.backBtn);
        backLayout.setOnClickListener(this);
        refreshLayout = findViewById(R.id.swipe);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each swipe starts a separate task with the flag set, which distinguishes it from
                // the initial load below.
                new UpcomingPaymentsTask(activity, true).execute();
            }
        });
        // The initial load runs once per creation of the activity.
        new UpcomingPaymentsTask(activity, false).execute();
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.backBtn)
        {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upcoming_payments_act);
        initViews();
    }
}

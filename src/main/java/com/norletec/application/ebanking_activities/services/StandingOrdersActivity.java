/*
 * Lists the user's standing orders by starting StoListTask, which loads and shows the data. The
 * header and background come from saved preferences. The first load passes false and each
 * pull-to-refresh starts a new task with true.
 */
package com.norletec.application.ebanking_activities.services;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norletec.application.R;
import com.norletec.application.enquiry.tasks.StoListTask;
import com.norletec.application.enquiry.tasks.UpcomingPaymentsTask;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;

public class StandingOrdersActivity extends GlobalLogoutActivity implements View.OnClickListener
{
    Activity activity = this;
    LinearLayout backLayout;
    RelativeLayout headerLayout;
    RelativeLayout rootLayout;
    SwipeRefreshLayout swipeRefresh;

    /**
     * Runs from onCreate after the layout is set, so every view lookup finds the inflated views.
     */
    private void setupViews()
    {
        swipeRefresh = findViewById(R.id.swipe);
        headerLayout = findViewById(R.id.headerRel);
        headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));
        rootLayout = findViewById(R.id.db1_root);
        rootLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey)));
        backLayout = findViewById(R.id.backBtn);
        backLayout.setOnClickListener(this);
        // Each refresh makes a new StoListTask rather than reusing one, and passes true where the
        // initial load passes false.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new StoListTask(activity,true).execute();
            }
        });
        // First load, started after the refresh listener is set, with false as its flag.
        new StoListTask(activity,false).execute();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.backBtn:
                finish();
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.standing_orders_act);
        setupViews();
    }
}

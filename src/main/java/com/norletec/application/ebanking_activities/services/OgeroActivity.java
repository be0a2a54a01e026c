/*
 * Opens the Ogero screen, sets the header and background from saved preferences, and starts
 * OgeroNumbersTask, which loads and presents the screen's data. The first load runs as the
 * activity is created, with false as its flag. Every pull-to-refresh starts a new task with true.
 */
package com.norletec.application.ebanking_activities.services;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norletec.application.R;
import com.norletec.application.enquiry.tasks.OgeroNumbersTask;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;

public class OgeroActivity extends GlobalLogoutActivity implements View.OnClickListener
{
    LinearLayout backLayout;
    Activity activity = this;
    SwipeRefreshLayout swipeRefresh;
    RelativeLayout headerLayout;
    RelativeLayout rootLayout;

    /**
     * Runs from onCreate after setContentView, so the views it looks up already exist.
     */
    private void setupViews()
    {
        backLayout = findViewById(R.id.backBtn);
        backLayout.setOnClickListener(this);
        swipeRefresh = findViewById(R.id.swipe);
        headerLayout = findViewById(R.id.headerRel);
        headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));
        rootLayout = findViewById(R.id.db1_root);
        rootLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey)));
        // The initial load passes false. The refresh listener below passes true for the same task.
        new OgeroNumbersTask(activity,false).execute();
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Each swipe starts a new task instance, since one instance of this task type is
                // executed only once here.
                new OgeroNumbersTask(activity,true).execute();
            }
        });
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
        setContentView(R.layout.ogero_act);
        setupViews();
    }
}

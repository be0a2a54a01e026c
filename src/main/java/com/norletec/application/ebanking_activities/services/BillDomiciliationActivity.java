/*
 * Shows the bill domiciliation list loaded by BillDomiListTask. initViews applies the header and
 * blurred background resources stored in AppPreferences, wires the back button and
 * swipe-to-refresh, then starts the first load. The first load passes false and each
 * pull-to-refresh passes true. The screen keeps no reference to either task.
 */
package com.norletec.application.ebanking_activities.services;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norletec.application.R;
import com.norletec.application.enquiry.tasks.BillDomiListTask;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;

public class BillDomiciliationActivity extends GlobalLogoutActivity implements View.OnClickListener {

    /**
     * Views
     */
    SwipeRefreshLayout swipeRefresh;
    LinearLayout backButton;
    RelativeLayout headerLayout, rootLayout;

    Activity activity = this;

    private void initViews() {

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe);

        headerLayout = (RelativeLayout) findViewById(R.id.headerRel);
        int headerId = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey));
        headerLayout.setBackgroundResource(headerId);

        rootLayout = (RelativeLayout) findViewById(R.id.db1_root);
        // Like the header id, this preference stores a drawable resource id as text, and parseInt
        // throws if it is not a decimal integer.
        int fullId = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey));
        rootLayout.setBackgroundResource(fullId);

        backButton = (LinearLayout) findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull starts a new task; this class never calls setRefreshing on
                // swipeRefresh.
                new BillDomiListTask(activity, true).execute();
            }
        });

        new BillDomiListTask(activity, false).execute();

    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.backBtn) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bill_domiciliation_act);
        initViews();
    }
}

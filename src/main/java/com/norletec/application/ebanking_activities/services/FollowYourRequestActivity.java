/*
 * Shows the user's submitted requests in a list and lets them narrow it by status with a spinner.
 * setupViews builds the screen, fills the spinner with four fixed choices and starts
 * FollowRequestListTask. When the task delivers its rows, the callback stores them in allRequests,
 * shows them all and only then attaches the spinner listener. Each later spinner choice rebuilds
 * filteredRequests from allRequests by matching column 4 of each row against a set of status
 * words, then swaps in a new TransactionAdapter.
 */
package com.norletec.application.ebanking_activities.services;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norletec.application.R;
import com.norletec.application.adapters.TransactionAdapter;
import com.norletec.application.enquiry.tasks.FollowRequestListTask;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;
import com.norletec.application.utils.ResultCallback;

import java.util.ArrayList;

public class FollowYourRequestActivity extends GlobalLogoutActivity implements View.OnClickListener,AdapterView.OnItemSelectedListener
{
    ListView requestList;
    Activity activity = this;
    LinearLayout backLayout;
    RelativeLayout headerLayout;
    RelativeLayout rootLayout;
    Spinner statusSpinner;
    AdapterView.OnItemSelectedListener itemSelectedListener;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Full result list from FollowRequestListTask. Each String[] row is read at index 4 as its
     * status text, so every row needs at least five entries.
     */
    ArrayList<String[]> allRequests;
    /**
     * Rows shown for the current spinner choice. For choice 0 it is the same list object as
     * allRequests, not a copy.
     */
    ArrayList<String[]> filteredRequests;
    ArrayList<String> statusOptions;
    String currentStatus;

    /**
     * Called once from onCreate after the layout is set, because every findViewById here needs the
     * inflated view tree.
     */
    private void setupViews()
    {
        itemSelectedListener = this;
        swipeRefresh = findViewById(R.id.swipe);
        headerLayout = findViewById(R.id.headerRel);
        // The stored preference is a drawable resource id kept as text, so it is parsed to int. A
        // missing or non-numeric value throws NumberFormatException here.
        headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));
        rootLayout = findViewById(R.id.db1_root);
        rootLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey)));
        backLayout = findViewById(R.id.backBtn);
        backLayout.setOnClickListener(this);
        requestList = activity.findViewById(R.id.followReqList);
        currentStatus = "Status";
        // The order of these labels is the contract with onItemSelected: positions 0 to 3 map to
        // all, completed, cancelled and not completed.
        statusOptions = new ArrayList<String>();
        statusOptions.add("Status");
        statusOptions.add("Completed");
        statusOptions.add("Cancelled");
        statusOptions.add("Not Completed");
        statusSpinner = findViewById(R.id.sRequests);
        ArrayAdapter adapter = new ArrayAdapter(this,R.layout.spinner_item_white,statusOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        statusSpinner.setAdapter(adapter);
        // Loads the request list asynchronously, using rootLayout as the host view. Nothing can be
        // filtered until this callback runs.
        new FollowRequestListTask(activity, rootLayout, false, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                allRequests = (ArrayList<String[]>) result;
                requestList.setAdapter(new TransactionAdapter(activity, allRequests, false));
                // The listener is attached only after allRequests is set, so onItemSelected never
                // runs against a null list.
                statusSpinner.setOnItemSelectedListener(itemSelectedListener);
            }
        }).execute();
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
        setContentView(R.layout.follow_your_request_act);
        setupViews();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l)
    {
        // Starts empty on every selection, so rows from an earlier filter never carry over.
        filteredRequests = new ArrayList<>();
        switch (position)
        {
            case 0: //No Selection
                filteredRequests = allRequests;
                TransactionAdapter followAdapterAll = new TransactionAdapter(activity,allRequests,false);
                requestList.setAdapter(followAdapterAll);
                if(filteredRequests.size()==0)
                {
                    AppHelper.showToast(activity, "No data found.");
                }
                break;
            case 1: //Completed
                for (int j = 0; j < allRequests.size(); j++)
                {
                    // The match ignores case. Both "completed" and "authorized" count as done, so
                    // a row with status "Authorized" shows under Completed.
                    if (allRequests.get(j)[4].toLowerCase().equals("completed") || allRequests.get(j)[4].toLowerCase().equals("authorized") )
                    {
                        filteredRequests.add(allRequests.get(j));
                    }
                }
                TransactionAdapter followAdapter = new TransactionAdapter(activity, filteredRequests, false);
                requestList.setAdapter(followAdapter);
                if (filteredRequests.size() == 0)
                {
                    AppHelper.showToast(activity, "No data found.");
                }
                break;
            case 2: //Cancelled
                for (int j = 0; j < allRequests.size(); j++)
                {
                    // Only the single word "cancelled" matches here, ignoring case.
                    if (allRequests.get(j)[4].toLowerCase().equals("cancelled"))
                    {
                        filteredRequests.add(allRequests.get(j));
                    }
                }
                TransactionAdapter followAdapter1 = new TransactionAdapter(activity, filteredRequests, false);
                requestList.setAdapter(followAdapter1);
                if (filteredRequests.size() == 0)
                {
                    AppHelper.showToast(activity, "No data found.");
                }
            break;
            case 3: //Not Completed
                for (int j = 0; j < allRequests.size(); j++)
                {
                    // Three different status texts are grouped as not completed. For example, a
                    // row with "Awaiting Branch Authorization" lowercases to a match and is kept.
                    if (allRequests.get(j)[4].toLowerCase().equals("in progress") || allRequests.get(j)[4].toLowerCase().equals("awaiting branch authorization") || allRequests.get(j)[4].toLowerCase().equals("not completed"))
                    {
                        filteredRequests.add(allRequests.get(j));
                    }
                }
                TransactionAdapter followAdapter2 = new TransactionAdapter(activity, filteredRequests, false);
                requestList.setAdapter(followAdapter2);
                if (filteredRequests.size() == 0)
                {
                    AppHelper.showToast(activity, "No data found.");
                }
            break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView)
    {

    }
}

/*
 * Opens the chequebook request form. It reads the request data, routine and pagination from the
 * Intent and hands all three to ChequebookTypesTask, which loads what the form needs. The header,
 * background and a rounded submit background are themed here. A result code of 1000 from a started
 * activity is passed back to this screen's caller, and this screen then closes.
 */
package com.norletec.application.ebanking_activities.services;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.norletec.application.R;
import com.norletec.application.enquiry.tasks.ChequebookTypesTask;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;

public class SubmitChequeBookRequestActivity extends GlobalLogoutActivity implements View.OnClickListener
{
    Activity activity = this;
    RelativeLayout headerLayout;
    RelativeLayout rootLayout;
    String[] requestData ;
    String routine;
    LinearLayout backLayout;
    RelativeLayout submitLayout;
    String pagination;

    private void setupViews()
    {
        // All three extras are read from the same Bundle. A missing Bundle throws
        // NullPointerException, and missing keys leave the fields null for the task.
        requestData = getIntent().getExtras().getStringArray("data_to_intent");
        routine = getIntent().getExtras().getString("routineArg");
        pagination = getIntent().getExtras().getString("pagination");
        backLayout = findViewById(R.id.backBtn);
        backLayout.setOnClickListener(this);
        submitLayout = findViewById(R.id.submitBtn);
        // Only the background of the submit button is set here. No click listener is attached to
        // it in this class.
        submitLayout.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));
        headerLayout = findViewById(R.id.headerRel);
        headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));
        rootLayout = findViewById(R.id.db1_root);
        rootLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey)));
        new ChequebookTypesTask(activity,requestData,routine,pagination).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1000 is forwarded with setResult before finish, so the activity that opened this
        // screen also gets 1000. Any other result code leaves this screen open.
        if(resultCode == 1000)
        {
            setResult(1000);
            finish();
        }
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
        setContentView(R.layout.submit_chequebook_request_act);
        setupViews();
    }
}

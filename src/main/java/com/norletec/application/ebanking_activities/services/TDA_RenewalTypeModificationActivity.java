/*
 * Sets up a screen whose content comes from RenewalListLoader. initViews applies the header and
 * background drawables whose ids are stored as text in preferences, wires the back button to
 * finish the activity, and starts the loader with fixed arguments.
 */
package com.norletec.application.ebanking_activities.services;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norletec.application.R;
import com.norletec.application.enquiry.tasks.RenewalListLoader;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;

public class TDA_RenewalTypeModificationActivity extends GlobalLogoutActivity implements View.OnClickListener{
    LinearLayout backLayout;
    RelativeLayout headerLayout, rootLayout;
    Activity activity=this;


    private void initViews() {
        headerLayout = findViewById(R.id.headerRel);
        // A preference value that is not a number throws here and stops setup before the loader
        // starts.
        headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));
        rootLayout = findViewById(R.id.db1_root);
        rootLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey)));


        backLayout = findViewById(R.id.backBtn);
        backLayout.setOnClickListener(this);
        // The loader runs once per creation of the activity, and nothing in this class reloads it.
        new RenewalListLoader(activity,false,false,"",1,false).execute();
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
        setContentView(R.layout.tda_renewal_activity);
        initViews();
    }
}

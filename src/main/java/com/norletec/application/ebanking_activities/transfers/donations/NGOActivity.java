/*
 * Lists NGOs: an AssociationsTask loads them when the screen is created, and the result is bound
 * to a RecyclerView through NgoAdapter. A 401 reply first goes through runThenRefresh, and a
 * repeated 401 is handled as an expired session. Once a child screen reports result code 10,
 * leaving this screen returns 1000 to its caller instead of doing a plain back.
 */
package com.norletec.application.ebanking_activities.transfers.donations;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.norletec.application.R;
import com.norletec.application.accounts.AssociationsTask;
import com.norletec.application.adapters.NgoAdapter;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;

import java.util.ArrayList;

public class NGOActivity extends GlobalLogoutActivity {
    AssociationsTask ngoListTask;
    RecyclerView ngoRecyclerView;
    RelativeLayout headerRel;
    LinearLayout backButton;
    Activity activity;
    boolean enrolled = false;
    /**
     * This flag is set only in onActivityResult and is never cleared here, so after one result of
     * 10, every later back from this instance returns 1000.
     */
    boolean resultOk = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == 10){
            resultOk = true;
        }
    }

    @Override
    public void onBackPressed() {
        // The header back button also calls this method, so both ways out set 1000 when resultOk
        // is true.
        if(resultOk){
            setResult(1000);
            resultOk = true;
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_n_g_o);
        activity = this;
        backButton = findViewById(R.id.backBtn);
        headerRel = (RelativeLayout) findViewById(R.id.headerRel);
        headerRel.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(this).getPref(AppPreferences.headerBackgroundKey)));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });


        ngoListTask = new AssociationsTask(this, new AssociationsTask.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                // The list arrives untyped and goes to NgoAdapter unchanged; the RecyclerView is
                // looked up only once the data is here.
                ArrayList ngoList = (ArrayList)data;
                ngoRecyclerView=(RecyclerView)findViewById(R.id.rvNgos);
                ngoRecyclerView.setAdapter(new NgoAdapter(activity, ngoList));
            }

            @Override
            public void onError(Object data) {
                // The error data must be a String. This is the same 401 logic as
                // DonationPagerActivity, but other errors end in a toast rather than a dialog.
                if(((String)data).equals("401")){
                    if(enrolled){
                        BankingUtils.handleSessionExpired(activity);
                    } else {
                        BankingUtils.runThenRefresh(activity, new Runnable() {
                            @Override
                            public void run() {
                                enrolled = true;
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    }
                } else {
                    enrolled = false;
                    BankingUtils.showToast(activity, activity.getResources().getString(R.string.error_message_pfm));
                }
            }
        });

        // The task runs once for each creation of the screen.
        ngoListTask.execute();


    }
}

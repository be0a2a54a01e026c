/*
 * A screen showing the user's personal details: a marital status spinner and a list of children.
 * Loading is chained. KycLovTask fetches option lists into a KycBean. On success the spinner is
 * filled with marital status options, and KycLoadTask then fetches the saved profile, receiving
 * the progress dialog from the first callback. The profile result picks the matching spinner entry
 * and binds the children to the RecyclerView. Both tasks treat the error "401" as a cue for the
 * enrollment prompt and any other error as a generic message. selectedCode and selectedName are
 * public and are written both by the spinner listener and by the loaded profile.
 */
package com.norletec.application;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.adapters.PersonalInfoChildrenAdapter;
import com.norletec.application.adapters.TextSpinnerAdapter;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.ebanking_activities.enrollement.tasks.KycIncomeTask;
import com.norletec.application.ebanking_activities.enrollement.tasks.KycIncomeTask2;
import com.norletec.application.ebanking_activities.enrollement.tasks.KycLovTask;
import com.norletec.application.model.IncomeItem;
import com.norletec.application.model.KycBean;
import com.norletec.application.model.KycInfo;
import com.norletec.application.model.OptionItem;
import com.norletec.application.model.ResultStatus;
import com.norletec.application.tasks.KycLoadTask;
import com.norletec.application.tasks.KycPersonalTask;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;

import java.util.ArrayList;

public class PersonalInfoActivity extends GlobalLogoutActivity {

    RelativeLayout headerLayout;
    TextView headerTitle;
    LinearLayout backButton;
    RecyclerView childrenList;
    public Spinner maritalStatusSpinner;
    RelativeLayout submitButton;
    TextSpinnerAdapter spinnerAdapter;
    public RelativeLayout progressBar;
    Activity activity;
    KycLovTask profileLoader;
    PersonalInfoChildrenAdapter childrenAdapter;
    KycLoadTask profileFetchTask;
    public KycPersonalTask profileSaveTask;
    /**
     * The last profile returned by KycLoadTask; null until that callback runs.
     */
    KycInfo profileData;

    ArrayList<ResultStatus> personItems = new ArrayList<>();
    ArrayList<IncomeItem> infoItems;
    /**
     * Holds an option code after a spinner selection. Directly after the profile loads, it briefly
     * holds the profile's marital status value instead.
     */
    public String selectedCode = "";
    public String selectedName = "";

    KycIncomeTask formCollector;

    KycIncomeTask.Callback formListener;
    KycIncomeTask2 pageLoader;
    KycIncomeTask2.IncomeListener pageListener;

    ArrayList<OptionItem> optionItems = new ArrayList<>();

    KycBean kycBean = new KycBean();

    /**
     * Set from the KycLovTask success callback and passed on to KycLoadTask.
     */
    ACProgressFlower progressDialog;

    /**
     * Must run after setContentView and before loadPersonalInfo, since it also sets the activity
     * field the tasks use as Context.
     */
    private void bindViews() {

        activity = this;
        headerLayout = (RelativeLayout) findViewById(R.id.rlMainHeader);
        backButton = (LinearLayout) findViewById(R.id.backBtn);
        headerTitle = (TextView) findViewById(R.id.headerTitle);
        childrenList = (RecyclerView) findViewById(R.id.rvChildren);
        maritalStatusSpinner = (Spinner) findViewById(R.id.spMaritalStatus);
        submitButton = (RelativeLayout) findViewById(R.id.rlSubmit);
        progressBar = (RelativeLayout) findViewById(R.id.progressBar);
    }

    private void loadPersonalInfo() {

        profileLoader = new KycLovTask(activity, progressBar,true, new KycLovTask.KycCallback() {

            @Override
            public void onSuccess(Object result, ACProgressFlower progressDialog) {

                // The cast throws ClassCastException if the task delivers anything other than a
                // KycBean.
                kycBean = (KycBean) result;

                PersonalInfoActivity.this.progressDialog = progressDialog;

                optionItems = kycBean.getLovBean().getMaritalStatusOptions();

                // The adapter is built from the same optionItems list the listener indexes.
                // Spinner positions therefore line up with list indexes only while that list is
                // not replaced.
                spinnerAdapter = new TextSpinnerAdapter(activity, optionItems);
                maritalStatusSpinner.setAdapter(spinnerAdapter);

                maritalStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                                               int pos, long arg3) {

                        selectedCode = optionItems.get(pos).getCode();
                        selectedName = optionItems.get(pos).getName();

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });

                // Started only after the option list has loaded, so the matching loop below has
                // options to search.
                profileFetchTask = new KycLoadTask(activity, progressBar,false,
                        PersonalInfoActivity.this.progressDialog, new KycLoadTask.KycCallback() {

                    @Override
                    public void onSuccess(KycInfo result) {

                        profileData = result;

                        if(profileData != null) {

                            personItems = profileData.getChildren();

                            // The profile value is matched against option names below, not codes.
                            selectedCode = profileData.getMaritalStatus();

                            childrenAdapter = new PersonalInfoChildrenAdapter(activity, personItems);
                            childrenList.setAdapter(childrenAdapter);

                            // There is no break, so the last option whose name contains the value
                            // wins. For example, "Single" would select "Single Parent" if that
                            // came after "Single". An empty value matches every name, so the last
                            // option is chosen. When setSelection changes the selection, the
                            // listener above fires and replaces selectedCode with that option's
                            // code.
                            for (int i = 0; i < optionItems.size(); i++) {

                                if (optionItems.get(i).getName().contains(selectedCode)) {
                                    maritalStatusSpinner.setSelection(i);
                                    selectedName = optionItems.get(i).getName();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Object error) {

                        // The error object must be a String, or the cast throws
                        // ClassCastException. Only the exact text "401" leads to the enrollment
                        // prompt.
                        if (((String) error).equals("401")) {
                            BankingUtils.showEnrollmentPrompt(activity);
                        } else {
                            BankingUtils.showErrorMessage(activity, activity.getResources().getString(R.string.error_message_pfm));
                        }
                    }
                });
                profileFetchTask.execute();
            }

            @Override
            public void onError(Object error) {
                if (((String) error).equals("401")) {
                    BankingUtils.showEnrollmentPrompt(activity);
                } else {
                    BankingUtils.showErrorMessage(activity, activity.getResources().getString(R.string.error_message_pfm));
                }
            }
        });
        // execute returns immediately, so the setup below runs before any data arrives.
        profileLoader.execute();

        // Nested scrolling is disabled so the list scrolls with its parent instead of on its own.
        childrenList.setNestedScrollingEnabled(false);

        String headerBackgroundKey = AppPreferences.getInstance(activity).
                getPref(AppPreferences.headerBackgroundKey);
        // A missing or non-numeric preference makes parseInt throw and aborts onCreate.
        headerLayout.setBackgroundResource(Integer.parseInt(headerBackgroundKey));

        headerTitle.setText(R.string.edit_my_personal_info);

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        bindViews();
        loadPersonalInfo();
    }
}

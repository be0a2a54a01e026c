/*
 * Loads the user's income items, shows them in a basic-salary field and an other-income field, and
 * saves edits back. onCreate wires the views and builds the save handler and the two task
 * callbacks, then starts KycIncomeTask. That task's success callback stores the list in
 * incomeItems. The save handler writes the typed amounts into that same list before KycIncomeTask2
 * sends it. Which field maps to which item depends on whether item 0 is labelled "Basic Salary".
 * Both callbacks share the retried flag: a first 401 refreshes and repeats the call, and a second
 * one ends the session.
 */
package com.norletec.application.ebanking_activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.ebanking_activities.enrollement.tasks.KycIncomeTask;
import com.norletec.application.ebanking_activities.enrollement.tasks.KycIncomeTask2;
import com.norletec.application.model.IncomeItem;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CurrencyTextWatcher;
import com.norletec.application.utils.GlobalLogoutActivity;

import java.util.ArrayList;

public class UpdateKYCActivity extends GlobalLogoutActivity implements View.OnClickListener{

    /**
     * Set to this in onCreate; used by the callbacks for toasts and dialogs.
     */
    Activity activity = null;

    RelativeLayout headerLayout = null;
    LinearLayout backLayout = null;
    RelativeLayout progressLayout = null;

    RelativeLayout saveButton = null;

    EditText basicSalaryInput = null;
    EditText otherIncomeInput = null;

    /**
     * Null until the load succeeds; the save handler writes amounts into this list and sends it.
     */
    ArrayList<IncomeItem> incomeItems = null;
    KycIncomeTask2.IncomeListener updateCallback = null;
    KycIncomeTask.Callback loadCallback = null;

    /**
     * One flag serves both load and save. It is set before a retry and cleared only by a non-401
     * error, so after one refresh any later 401 from either task goes straight to session expiry.
     */
    Boolean retried = false;

    /**
     * Builds a new task on each call, so the 401 retry in loadCallback can call it again.
     */
    private void loadIncomeDetails()
    {
        KycIncomeTask loadTask = new KycIncomeTask(this,progressLayout, false, loadCallback);
        loadTask.execute();
    }

    private void submitIncomeDetails()
    {
        // Sends incomeItems as the save handler last changed it.
        KycIncomeTask2 incomeTask = new KycIncomeTask2(activity, progressLayout, false, updateCallback, incomeItems);
        incomeTask.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        setContentView(R.layout.activity_update_kyc);

        headerLayout = (RelativeLayout) findViewById(R.id.headerRel);
        headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));
        backLayout = (LinearLayout) findViewById(R.id.backBtn);
        backLayout.setOnClickListener(this);

        progressLayout = (RelativeLayout) findViewById(R.id.progressBar);

        basicSalaryInput = (EditText)findViewById(R.id.etBasicSalary);
        otherIncomeInput = (EditText)findViewById(R.id.etOtherIncome);

        // The currency watcher lets the text hold commas, so every read below strips them.
        basicSalaryInput.addTextChangedListener(new CurrencyTextWatcher(basicSalaryInput, 100));
        otherIncomeInput.addTextChangedListener(new CurrencyTextWatcher(otherIncomeInput, 100));

        saveButton = (RelativeLayout)findViewById(R.id.saveBtn);
        saveButton.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Other income goes into the item not labelled "Basic Salary": item 0 if its
                    // label differs, otherwise item 1. A null or empty list throws here and shows
                    // the generic toast.
                    if (!incomeItems.get(0).getLabel().equals("Basic Salary")) {
                        incomeItems.get(0).setAmount(otherIncomeInput.getText().toString().replace(",", ""));
                    } else {
                        try {
                            incomeItems.get(1).setAmount(otherIncomeInput.getText().toString().replace(",", ""));
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                            // Item 1 is missing, so a new "Other Income" item is appended and
                            // takes index 1.
                            IncomeItem newItem = new IncomeItem();
                            newItem.setLabel("Other Income");
                            newItem.setAmount(otherIncomeInput.getText().toString().replace(",",""));
                            incomeItems.add(newItem);
                        }
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                    BankingUtils.showToast(activity, "Something went wrong try again later");
                    return;
                }

                try {
                    if (incomeItems.get(0).getLabel().equals("Basic Salary")) {
                        incomeItems.get(0).setAmount(basicSalaryInput.getText().toString().replace(",", ""));
                    } else {
                        try {
                            incomeItems.get(1).setAmount(basicSalaryInput.getText().toString().replace(",", ""));
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                            // Reached only when item 0 is not "Basic Salary" and there is no item
                            // 1.
                            IncomeItem newItem = new IncomeItem();
                            newItem.setLabel("Basic Salary");
                            newItem.setAmount(basicSalaryInput.getText().toString().replace(",",""));
                            incomeItems.add(newItem);
                        }

                    }

                    // The amounts are already written into incomeItems at this point, so a save
                    // refused below still leaves the typed values in the list.
                    String salary = basicSalaryInput.getText().toString().replace(",","");
                    String otherIncome = otherIncomeInput.getText().toString().replace(",","");

                    if(salary.trim().isEmpty())
                    {
                        BankingUtils.showToast(activity, "Salary cannot be empty");
                        return;
                    }
                    else if(!salary.trim().isEmpty() && Double.parseDouble(salary.trim().replace(",",""))==0.0)
                    {
                        BankingUtils.showToast(activity, "Salary cannot be 0");
                        return;
                    }

                    submitIncomeDetails();
                }catch (Exception e)
                {
                    e.printStackTrace();
                    BankingUtils.showToast(activity, "Something went wrong try again later");
                }
            }
        });

        // Must be assigned before the first save click; submitIncomeDetails reads it then.
        updateCallback = new KycIncomeTask2.IncomeListener() {
            @Override
            public void onError(Object errorCode) {

                // Shown for every error, including a 401 that is then retried.
                BankingUtils.showToast(activity, "Try again later");
                // errorCode is cast to String, so any other type throws inside the callback.
                if (((String) errorCode).equals("401")) {
                    if (retried) {
                        progressLayout.setVisibility(View.GONE);
                        BankingUtils.handleSessionExpired(activity);
                    } else {
                        // After the refresh, the first runnable sets retried and calls
                        // submitIncomeDetails. The second runnable only hides the progress layout.
                        BankingUtils.runThenRefresh(activity, new Runnable() {
                            @Override
                            public void run() {
                                retried = true;
                                submitIncomeDetails();
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                progressLayout.setVisibility(View.GONE);
                            }
                        });
                    }
                } else {
                    // Any other error makes no retry and only resets the flag.
                    retried = false;
                }
            }

            // The returned list is not read; success closes the screen with RESULT_OK.
            @Override
            public void onItems(ArrayList<IncomeItem> arrayList) {

                BankingUtils.showToast(activity, "Successfully Updated.");
                activity.setResult(RESULT_OK);
                activity.finish();

            }
        };

        // Same 401 handling as updateCallback, but the retry reloads instead of saving.
        loadCallback = new KycIncomeTask.Callback() {
            @Override
            public void onError(Object errorCode) {

                BankingUtils.showToast(activity, "Try again later");
                if (((String) errorCode).equals("401")) {
                    if (retried) {
                        progressLayout.setVisibility(View.GONE);
                        BankingUtils.handleSessionExpired(activity);
                    } else {
                        BankingUtils.runThenRefresh(activity, new Runnable() {
                            @Override
                            public void run() {
                                retried = true;
                                loadIncomeDetails();
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                progressLayout.setVisibility(View.GONE);
                            }
                        });
                    }
                } else {
                    retried = false;
                }

            }

            @Override
            public void onSuccess(ArrayList<IncomeItem> arrayList) {

                // Stored even when empty, and a later save then fails at get(0) and shows the
                // generic toast.
                incomeItems = arrayList;
                // An empty list leaves both inputs blank.
                if (arrayList.isEmpty()) {
                    return;
                }
                // The label of item 0 decides which input each index fills.
                if (arrayList.get(0).getLabel().equals("Basic Salary")) {
                    try {


                        // A null, empty or literal "null" amount leaves the field as it is. Every
                        // ".00" in the formatted amount is removed.
                        if(arrayList.get(0).getAmount()!=null && !arrayList.get(0).getAmount().isEmpty() && !arrayList.get(0).getAmount().equals("null")) {
                            basicSalaryInput.setText(AppHelper.formatThousands(arrayList.get(0).getAmount()).replace(".00", ""));
                        }
                        // A one-item list throws here after the salary is set; the exception is
                        // caught and other income stays blank.
                        if(arrayList.get(1).getAmount()!=null && !arrayList.get(1).getAmount().isEmpty() && !arrayList.get(1).getAmount().equals("null")) {
                            otherIncomeInput.setText(AppHelper.formatThousands(arrayList.get(1).getAmount()).replace(".00", ""));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // In this branch item 1 is the salary and item 0 is the other income.
                        if(arrayList.get(1).getAmount()!=null && !arrayList.get(1).getAmount().isEmpty() && !arrayList.get(1).getAmount().equals("null")) {
                            basicSalaryInput.setText(AppHelper.formatThousands(arrayList.get(1).getAmount()).replace(".00", ""));
                        }
                        if(arrayList.get(0).getAmount()!=null && !arrayList.get(0).getAmount().isEmpty() && !arrayList.get(0).getAmount().equals("null")) {
                            otherIncomeInput.setText(AppHelper.formatThousands(arrayList.get(0).getAmount()).replace(".00", ""));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Moves the cursor to the end of the salary text.
                basicSalaryInput.setSelection(basicSalaryInput.getText().length());



            }
        };

        // Starts the load only after both callbacks exist, since the task takes loadCallback when
        // it is built.
        loadIncomeDetails();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;


        }
    }
}

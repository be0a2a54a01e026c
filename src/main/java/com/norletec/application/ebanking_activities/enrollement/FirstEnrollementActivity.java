/*
 * First enrollment step: the user enters a basic salary and other monthly income while KycLovTask
 * loads the KYC option lists. Next stores both amounts in the AnswerSet and opens
 * SecondEnrollementActivity with the KYC bean, the answers and the children count under request
 * code 8888. An OK result from that screen replaces the answers and count, so they are carried
 * forward if Next is pressed again. Back returns to EnrollementActivity instead of the previous
 * screen.
 */
package com.norletec.application.ebanking_activities.enrollement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.adapters.TextSpinnerAdapter;
import com.norletec.application.ebanking_activities.enrollement.tasks.KycLovTask;
import com.norletec.application.model.AnswerSet;
import com.norletec.application.model.KycBean;
import com.norletec.application.model.OptionItem;
import com.norletec.application.utils.CurrencyTextWatcher;
import com.norletec.application.utils.GlobalLogoutActivity;

public class FirstEnrollementActivity extends GlobalLogoutActivity implements OnClickListener {

    TextView nextButton;
    EditText monthlyIncomeInput, otherIncomeInput;

    KycBean kycBean;
    /**
     * Answers are keyed by question label. The set starts empty and is replaced by the one
     * returned from the next step.
     */
    AnswerSet answers = new AnswerSet();

    KycLovTask loadTask;
    KycLovTask.KycCallback callback;
    RelativeLayout progressLayout;
    Activity activity;
    /**
     * -1 means no count yet; it is also the fallback when the next step returns none.
     */
    int childrenCount = -1;
    /**
     * Set after one 401 has led to a session refresh; a second 401 then ends the session.
     */
    boolean retrying = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_enrollement);

        initViews();
    }

    public void initViews() {
        activity = this;

        monthlyIncomeInput = (EditText) findViewById(R.id.etmonthlyIncome);
        otherIncomeInput = (EditText) findViewById(R.id.etOtherIncome);

        monthlyIncomeInput.addTextChangedListener(new CurrencyTextWatcher(monthlyIncomeInput, 100));
        otherIncomeInput.addTextChangedListener(new CurrencyTextWatcher(otherIncomeInput, 100));

        progressLayout = (RelativeLayout) findViewById(R.id.progressBar);

        nextButton = (TextView) findViewById(R.id.tvNext);
        nextButton.setOnClickListener(this);


        // On success the bean is kept for Next. A 401 is retried once after a session refresh, a
        // second 401 ends the session, and any other error shows the generic toast.
        callback = new KycLovTask.KycCallback() {
            @Override
            public void onError(Object errorCode) {
                if (((String) errorCode).equals("401")) {
                    if (retrying) {
                        progressLayout.setVisibility(View.GONE);
                        BankingUtils.handleSessionExpired(activity);
                    } else {
                        BankingUtils.runThenRefresh(activity, new Runnable() {
                            @Override
                            public void run() {
                                retrying = true;
                                loadKycData();
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                progressLayout.setVisibility(View.GONE);
                            }
                        });
                    }
                } else {
                    retrying = false;
                    BankingUtils.showToast(activity, activity.getResources().getString(R.string.error_message_pfm));
                }
            }

            @Override
            public void onSuccess(Object o, ACProgressFlower dialog) {
                kycBean = (KycBean) o;
                OptionItem option = new OptionItem();
                option.setName("Select your salary");

                // A placeholder option is inserted at index 0 of the salary list, so the bean
                // passed to the next step includes it.
                kycBean.getSalaryLov().getOptions().add(0, option);

                TextSpinnerAdapter occupationAdapter = new TextSpinnerAdapter(activity, kycBean.getSalaryLov().getOptions());

            }
        };

        loadKycData();
    }

    /**
     * Cancels any earlier load before starting a new one, so a retry after a 401 replaces the
     * first task.
     */
    public void loadKycData() {
        if (loadTask != null)
            loadTask.cancel(true);

        loadTask = new KycLovTask(activity, progressLayout, false, callback);

        loadTask.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Only an OK result from the next step counts; any other result leaves the current answers
        // and count in place.
        if (requestCode == 8888 && resultCode == RESULT_OK) {
            answers = (AnswerSet) intent.getSerializableExtra("ANSWERS_CHOOSED");
            childrenCount = intent.getIntExtra("ANSWERS_NB_CHILDREN", -1);
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, EnrollementActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvNext:
                try {
                    String monthlyIncome = monthlyIncomeInput.getText().toString();
                    String otherIncome = otherIncomeInput.getText().toString();

                    // An empty salary only shows a toast. Text is trimmed and commas removed
                    // before parsing, so "1,500" reads as 1500 and "0.00" is rejected like "0". A
                    // value that does not parse ends in the catch below, and nothing opens.
                    if (!monthlyIncome.trim().isEmpty()) {
                        Double incomeDouble = Double.parseDouble(monthlyIncome.trim().replace(",", ""));

                        if (incomeDouble == 0) {
                            BankingUtils.showToast(activity, "Basic Salary cannot be 0");
                            return;
                        }

                        // Other income is stored even when it is empty.
                        answers.put("Basic Salary", monthlyIncome.trim());
                        answers.put("Other monthly income", otherIncome.trim());

                        Intent intent = new Intent(activity, SecondEnrollementActivity.class);
                        intent.putExtra("KYC_BEANS", kycBean);
                        intent.putExtra("ANSWERS_CHOOSED", answers);
                        intent.putExtra("ANSWERS_NB_CHILDREN", childrenCount);
                        // Request code 8888 brings the next step's answers back through
                        // onActivityResult.
                        activity.startActivityForResult(intent, 8888);
                    } else {
                        BankingUtils.showToast(activity, "Please select your income");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
        }
    }

}

/*
 * Shows the details of a pending mobile recharge passed in through the intent and submits it when
 * the user drags a slider to its end. initViews reads the AccountSummary extra and fills the
 * amount, account, exchange-rate and counter-value views from it. It also builds one
 * MobileRechargeSubmitter, which onProgressChanged later executes. That submitter's callback
 * either confirms success or, when its third argument is true, makes a second submission with the
 * flag set and reports that outcome. Every dialog closes the screen with result code 10, and
 * onActivityResult passes the same code back up when a child screen returns it.
 */
package com.norletec.application.ebanking_activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.accounts.MobileRechargeSubmitter;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.AccountSummary;
import com.norletec.application.model.TransactionResult;
import com.norletec.application.tasks.LoginTask2;
import com.norletec.application.tasks.LoginTask3;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;
import com.norletec.application.utils.ThreeArgCallback;

public class MobileTopUpConfirmationActivity extends GlobalLogoutActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    TextView headerTitle, personNameText, transferAmountText, fromAccountText, toAccountText, exchangeRateText, counterValueText, sliderText, rechargeAmountText;

    LinearLayout backButton, exchangeLayout, counterLayout;

    RelativeLayout cancelButton, mainLayout;
    SeekBar slider;

    /**
     * Recharge details read from the "RechargeBean" extra. Its getters feed every text view and
     * both submitters, so it must be set before topUpTask is built.
     */
    AccountSummary rechargeBean;

    Activity activity = this;

    Bundle savedState;

    /**
     * Built once in initViews and executed only from onProgressChanged. An AsyncTask can run only
     * once, so the slider checks its status before executing it.
     */
    MobileRechargeSubmitter topUpTask;

    /**
     * counterCurrency comes from the "counterValueCurrency" extra and labels the counter value;
     * userName is shown as the person name.
     */
    String counterCurrency, userName;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 10 from a child started with request code -1 is forwarded as this screen's
        // own result, so a completed flow closes the whole chain back to the caller.
        if (requestCode == -1 && resultCode == 10) {
            this.activity.setResult(10);
            this.activity.finish();
        }
    }

    private void initViews() {

        // The user name comes from LoginTask3 unless the preferences report SMS mode, in which
        // case LoginTask2 supplies it.
        if(!AppPreferences.getInstance(activity).isSms())
            userName = LoginTask3.getUserName();
        else
            userName = LoginTask2.getUsername();

        rechargeAmountText = findViewById(R.id.tvRechargeAmount);

        mainLayout = findViewById(R.id.mainRel);
        // The preference holds a drawable resource id as a decimal string; a missing or
        // non-numeric value makes parseInt throw and onCreate fail.
        mainLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey)));
        backButton = findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);
        exchangeLayout = findViewById(R.id.exchangeLin);
        counterLayout = findViewById(R.id.counterLin);

        cancelButton = findViewById(R.id.cancelBtn);
        cancelButton.setOnClickListener(this);

        cancelButton.setBackground(AgeThemeResources.getVeryRoundedAquamarineBackground(activity));

        headerTitle = findViewById(R.id.headerTitle);
        headerTitle.setText("Confirm Recharge");

        try {
            // If the extra cannot be cast to AccountSummary, an empty AccountSummary is used
            // instead, so the getters below still have an object to call.
            rechargeBean = (AccountSummary) getIntent().getSerializableExtra("RechargeBean");
        } catch (Exception e)
        {
            e.printStackTrace();
            rechargeBean = new AccountSummary();
        }
        counterCurrency = getIntent().getStringExtra("counterValueCurrency");

        personNameText = findViewById(R.id.personName);
        transferAmountText = findViewById(R.id.transferAmount);
        fromAccountText = findViewById(R.id.fromAccConfirm);
        toAccountText = findViewById(R.id.toAccConfirm);
        exchangeRateText = findViewById(R.id.exchangeRateTxt);
        counterValueText = findViewById(R.id.counterValTxt);
        sliderText = findViewById(R.id.slider_text);
        slider = findViewById(R.id.myseek);
        slider.setOnSeekBarChangeListener(this);
        // Progress starts at 5, the floor that onProgressChanged and onStopTrackingTouch return
        // the thumb to.
        slider.setProgress(5);
        slider.setThumb(AgeThemeResources.getSwipeImage(activity));
        sliderText.setText("Send Money");

        personNameText.setText(userName);

        try {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // Each ".00" is removed before formatting, so "1500.00" reaches formatThousands as
            // "1500". Any exception, such as a null amount, leaves this view unset but does not
            // stop the later fields.
            SpannableString amountText = new SpannableString(AppHelper.formatThousands(rechargeBean.getTransferAmount().replace(".00", "")));
            SpannableString currencyPrefix = new SpannableString("USD ");
            // The span covers indices 0 to 4, exactly the four characters of "USD ", and shrinks
            // the prefix to 70% of the amount's size.
            currencyPrefix.setSpan(new RelativeSizeSpan(0.7f), 0, 4, 0);
            builder.append(currencyPrefix).append(" ").append(amountText);
            transferAmountText.setText(builder);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        try {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            SpannableString amountText = new SpannableString(AppHelper.formatThousands(rechargeBean.getRechargeAmount().replace(".00", "")));
            SpannableString currencyPrefix = new SpannableString("USD ");
            currencyPrefix.setSpan(new RelativeSizeSpan(0.7f), 0, 4, 0);
            builder.append(currencyPrefix).append(" ").append(amountText);
            rechargeAmountText.setText(builder);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        try {
            fromAccountText.setText(rechargeBean.getFromAccount());
            toAccountText.setText(rechargeBean.getToAccount());
            // Each of the two rows is hidden when its value is null or empty. Otherwise the value
            // goes to formatAmountWithCurrency: the exchange rate with true and no currency, the
            // counter value with false and counterCurrency.
            if (rechargeBean.getExchangeRate()==null|| rechargeBean.getExchangeRate().isEmpty())
                exchangeLayout.setVisibility(View.GONE);
            else
            exchangeRateText.setText(AppHelper.formatAmountWithCurrency(rechargeBean.getExchangeRate().replace(".00" , ""), true, ""));

            if (rechargeBean.getCounterValue()==null|| rechargeBean.getCounterValue().isEmpty())
                counterLayout.setVisibility(View.GONE);
            else
                counterValueText.setText(AppHelper.formatAmountWithCurrency(rechargeBean.getCounterValue().replace(".00", ""), false, counterCurrency));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // This task is created once here but only runs from the slider. In the callback, success true
        // means success. Otherwise warningFlag decides whether a second submission with the flag set to
        // true is made.
        topUpTask = new MobileRechargeSubmitter(activity, rechargeBean.getRechargeType(), rechargeBean, false, new ThreeArgCallback() {

            @Override
            public void accept(Object payload, final Object success, final Object warningFlag) {
                // success is unboxed from Object, so the submitter must pass a Boolean here.
                if ((boolean)success) {
                    try {
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
                        builder1.setMessage("Recharge successful.");
                        builder1.setCancelable(false);
                        builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                activity.setResult(10);
                                activity.finish();
                            }
                        });
                        // Showing a dialog on a finishing activity can fail because its window is
                        // going away, so the dialog is skipped then. Its OK button sets result 10
                        // before finishing.
                        if (!activity.isFinishing()) {
                            builder1.show();
                        }
                    } catch (Exception e) {
                        BankingUtils.logException(e);
                    }
                } else {

                    // When warningFlag is false there is no follow-up request, only the generic error.
                    if (!((boolean) warningFlag)) {
                        showErrorDialog("Your transaction cannot be processed.");
                        return;
                    }
                    // This second submitter runs with the flag set to true. Here success true shows a
                    // failure text. Otherwise payload is read as a TransactionResult.
                    MobileRechargeSubmitter topUpTask = new MobileRechargeSubmitter(activity, rechargeBean.getRechargeType(), rechargeBean, true, new ThreeArgCallback() {

                        @Override
                        public void accept(Object payload, final Object success, final Object warningFlag) {
                            if ((boolean)success) {
                                try {

                                    showErrorDialog("Transaction Failed , please try later.");

                                } catch (Exception e) {
                                    BankingUtils.logException(e);
                                }
                            } else {
                                // The payload is cast to TransactionResult only on this branch; on
                                // the success branch it is ignored.
                                TransactionResult result = (TransactionResult) payload;

                                // The status message takes precedence over the description. When
                                // both are empty, or no result came back, the generic text is shown.
                                if (result == null || (result.getStatusMessage().isEmpty()) && (result.getStatusDescription().isEmpty()))
                                    showErrorDialog("Your transaction cannot be processed.");
                                else
                                if (!result.getStatusMessage().isEmpty()) {

                                    showErrorDialog(result.getStatusMessage());

                                } else if (!result.getStatusDescription().isEmpty()) {

                                    showErrorDialog(result.getStatusDescription());

                                }


                            }
                        }
                    });
                    // This inner task is a new local object that shadows the field, so it executes
                    // once whatever the outer task's state.
                    topUpTask.execute();
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        // Both back and cancel finish without calling setResult, so the caller does not receive
        // the result code 10 that the dialogs send.
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.cancelBtn:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_top_up_confirm_act);
        initViews();

    }

    // sliding the thumb to the end submits the recharge once
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
        // At the maximum, the thumb moves to 70 and goes back to 5 once the submission has
        // started, so one drag submits at most once. Executing a running or finished AsyncTask
        // again would throw IllegalStateException; the processing and status checks prevent that.
        if (progress == seekBar.getMax()) {
            seekBar.setProgress(70);
            if (!topUpTask.processing && topUpTask.getStatus() != AsyncTask.Status.FINISHED) {
                topUpTask.execute();
            }
            seekBar.setProgress(5);
        } else if (progress < 5) {
            seekBar.setProgress(5);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Releasing the thumb short of 70 returns it to 5; a release at 70 or more leaves it where
        // it is.
        if (seekBar.getProgress() < 70) {
            seekBar.setProgress(5);
        }

    }

    /**
     * Shows the message in a dialog that cannot be cancelled. Its OK button sets result 10 and
     * finishes, so every error path ends this screen with the same result as a success.
     */
    public void showErrorDialog(String message)
    {
        try{
            AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
            builder1.setMessage(message);
            builder1.setCancelable(false);
            builder1.setPositiveButton(
                    "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            activity.setResult(10);
                            activity.finish();
                        }
                    });
            if(!activity.isFinishing())
            builder1.show();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}

/*
 * Shows a confirmation summary of an own-accounts transfer taken from the launching intent's
 * extras, and submits it through FundsTransferTask5 when the user slides the thumb to the end of
 * the seek bar. setupViews reads the extras and fills the name, amount, purpose and account views.
 * It shows the exchange rate and counter value rows only when the debit and credit currencies
 * differ, then builds the request bundle and the single task instance. onProgressChanged and
 * onStopTrackingTouch share that task and the resting position 5, so the transfer starts at most
 * once per screen. Back and cancel both close the screen without submitting.
 */
package com.norletec.application.ebanking_activities.transfers;

import android.app.Activity;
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

import com.norletec.application.fundtransfer.FundsTransferTask5;
import com.norletec.application.tasks.LoginTask2;
import com.norletec.application.tasks.LoginTask3;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;

public class TransferOwnAccountsConfirmationActivity extends GlobalLogoutActivity
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener{

    Activity activity = this;

    String userName;

    /**
     * Request data handed to FundsTransferTask5, filled once at the end of setupViews.
     */
    Bundle bundle;

    /**
     * The single task instance, created in setupViews and executed at most once by
     * onProgressChanged.
     */
    FundsTransferTask5 confirmTask;

    TextView sliderTextView;
    SeekBar seekBar;

    LinearLayout backButton, exchangeLayout, counterLayout;
    RelativeLayout cancelButton;

    RelativeLayout mainLayout;

    TextView personNameView, amountView, fromView, toView, descriptionView, headerTitleView, exchangeRateView, counterValueView;

    String amountStr, fromDebit, toCredit, selectedCurr, purposeStr, transactionId;

    /**
     * creditCurr and debitCurr start empty but are overwritten from the extras in setupViews
     * before they are compared.
     */
    String counterValueCurr, creditCurr = "", debitCurr = "", exchangeRate, counterValue;

    private void setupViews(){

        // The name source follows the session type: the SMS preference selects LoginTask2,
        // otherwise LoginTask3 is used.
        if (!AppPreferences.getInstance(activity).isSms()){
            userName = LoginTask3.getUserName();
        }else{
            userName = LoginTask2.getUsername();
        }
        mainLayout = (RelativeLayout)findViewById(com.norletec.application.R.id.mainRel);
        // The blurred background is a resource id stored as text, so it is parsed to an int; a
        // non-numeric value throws here.
        mainLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey)));
        backButton = (LinearLayout) findViewById(com.norletec.application.R.id.backBtn);
        backButton.setOnClickListener(this);
        exchangeLayout = (LinearLayout)findViewById(com.norletec.application.R.id.exchangeLin);
        counterLayout = (LinearLayout)findViewById(com.norletec.application.R.id.counterLin);
        cancelButton = (RelativeLayout) findViewById(com.norletec.application.R.id.cancelBtn);
        cancelButton.setOnClickListener(this);
        cancelButton.setBackground(AgeThemeResources.getVeryRoundedAquamarineBackground(activity));
        headerTitleView = (TextView)findViewById(com.norletec.application.R.id.headerTitle);
        descriptionView = (TextView)findViewById(com.norletec.application.R.id.transferDescTxt);
        headerTitleView.setText("Confirm Transfer");
        // Every value on the screen comes from the intent extras, and getString returns null for a
        // key that is missing.
        fromDebit = getIntent().getExtras().getString("fromDebit");
        toCredit = getIntent().getExtras().getString("toCredit");
        amountStr = getIntent().getExtras().getString("amountStr");
        purposeStr = getIntent().getExtras().getString("purposeStr");
        selectedCurr = getIntent().getExtras().getString("selectedCurr");
        transactionId = getIntent().getExtras().getString("transactionId");
        exchangeRate = getIntent().getExtras().getString("exchange_rate");
        counterValue = getIntent().getExtras().getString("counter_value");
        debitCurr = getIntent().getExtras().getString("debitCurr");
        creditCurr = getIntent().getExtras().getString("creditCurr");
        counterValueCurr = getIntent().getExtras().getString("counterValueCurr");
        personNameView = (TextView)findViewById(com.norletec.application.R.id.personName);
        amountView = (TextView)findViewById(com.norletec.application.R.id.transferAmount);
        fromView = (TextView)findViewById(com.norletec.application.R.id.fromAccConfirm);
        toView = (TextView)findViewById(com.norletec.application.R.id.toAccConfirm);
        exchangeRateView = (TextView)findViewById(com.norletec.application.R.id.exchangeRateTxt);
        counterValueView = (TextView)findViewById(com.norletec.application.R.id.counterValTxt);
        sliderTextView = (TextView)findViewById(com.norletec.application.R.id.slider_text);
        seekBar = (SeekBar)findViewById(com.norletec.application.R.id.myseek);
        seekBar.setOnSeekBarChangeListener(this);
        // 5 is the resting progress, and the listener methods keep the thumb at or above it.
        seekBar.setProgress(5);
        seekBar.setThumb(AgeThemeResources.getSwipeImage(activity));
        sliderTextView.setText("Send Money");

        String fromDebit_sub;
        // A non-empty fromDebit or toCredit must have at least four characters, because its last
        // four are taken.
        if(fromDebit.length()>0)
            fromDebit_sub = fromDebit.substring(fromDebit.length()-4, fromDebit.length());
        String toCredit_sub;
        if(toCredit.length()>0)
            toCredit_sub = toCredit.substring(toCredit.length()-4, toCredit.length());

        personNameView.setText(userName);
        SpannableStringBuilder amountBuilder = new SpannableStringBuilder();
        // For example, selectedCurr EUR and amountStr 2,000.00 give EUR at 70% size, a space, then
        // formatCurrency applied to 2,000 once .00 has been removed.
        SpannableString amountText = new SpannableString(AppHelper.formatCurrency(amountStr.replace(".00",""),selectedCurr));
        SpannableString amountCurr = new SpannableString(selectedCurr);
        amountCurr.setSpan(new RelativeSizeSpan(0.7f), 0, selectedCurr.length(), 0);
        amountBuilder.append(amountCurr);
        amountBuilder.append(" ");
        amountBuilder.append(amountText);
        amountView.setText(amountBuilder);
        descriptionView.setText(purposeStr);

        fromView.setText(fromDebit);
        toView.setText(toCredit);
        // Matching currencies mean no conversion takes place, so both the exchange rate row and
        // the counter value row are removed from the layout with GONE.
        if(debitCurr.equals(creditCurr))
        {
            exchangeLayout.setVisibility(View.GONE);
            counterLayout.setVisibility(View.GONE);
        }
        else {
            try {
                // If formatting the rate throws, the raw exchange_rate string is shown instead, so
                // the row still shows a value.
                exchangeRateView.setText("" + AppHelper.formatAmountWithCurrency(exchangeRate,true, ""));
            } catch (Exception e) {
                e.printStackTrace();
                exchangeRateView.setText(exchangeRate);
            }
            try {
                // The counter value is formatted together with its own currency from
                // counterValueCurr. If formatting fails, the raw value is shown.
                counterValueView.setText("" + AppHelper.formatAmountWithCurrency(counterValue,false, counterValueCurr));
            } catch (Exception e) {
                e.printStackTrace();
                counterValueView.setText(counterValue);
            }
        }
        bundle = new Bundle();
        bundle.putString("user", userName);
        // Thousands separators are stripped for the request, so 2,000.00 becomes 2000.00, while
        // the screen keeps the original text.
        bundle.putString("amountStr", amountStr.replace(",",""));
        bundle.putString("fromDebit",fromDebit);
        bundle.putString("toCredit",toCredit);
        bundle.putString("selectedCurr", selectedCurr);
        bundle.putString("purposeStr", purposeStr);
        bundle.putString("transactionId", transactionId);
        // The exchange rate and counter value are only displayed. The request carries
        // counterValueCurr but neither of those two values.
        bundle.putString("counterValueCurr", counterValueCurr);
        // Built once here; onProgressChanged relies on this being the only instance for its
        // one-execution guard.
        confirmTask = new FundsTransferTask5(activity,bundle);
    }

    @Override
    public void onClick(View v)
    {
        // Back and cancel both finish the screen without starting the transfer.
        switch(v.getId())
        {
            case com.norletec.application.R.id.backBtn:
                activity.finish();
                break;
            case com.norletec.application.R.id.cancelBtn:
                activity.finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.norletec.application.R.layout.transf_own_acc_confirm_act);
        setupViews();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // sliding the thumb to the end submits the transfer once
        if (progress == seekBar.getMax())
        {
            // The thumb is parked at 70 while the task starts, then returned to the resting
            // position 5.
            seekBar.setProgress(70);
            // An AsyncTask can be executed only once, so the task's isRunning flag and its
            // FINISHED status both block a second start. After completion, further slides to the
            // end do nothing.
            if (!confirmTask.isRunning && confirmTask.getStatus()!= AsyncTask.Status.FINISHED) {
                confirmTask.execute();
            }
            seekBar.setProgress(5);
        }
        else if (progress < 5)
        {
            // Dragging below 5 is pushed back to 5, which keeps the thumb off the very start of
            // the track.
            seekBar.setProgress(5);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Releasing before 70 is treated as an abandoned swipe, and the thumb snaps back to 5.
        if (seekBar.getProgress() < 70)
            seekBar.setProgress(5);
    }
}

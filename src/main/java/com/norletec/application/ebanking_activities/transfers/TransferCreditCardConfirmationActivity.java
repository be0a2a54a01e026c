/*
 * Shows a read-only summary of a credit card payment built from the launching intent's extras, and
 * submits it when the user drags the slider thumb to the end of the track. setupViews runs from
 * onCreate after the layout is set. It reads the tabv* extras, the amount and the card number,
 * fills the text views, and builds one CardPaymentTask from the same extras bundle. The slider
 * listener methods share that single task, so the payment can start at most once per screen
 * instance. Back and cancel both just close the screen.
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

import com.norletec.application.fundtransfer.CardPaymentTask;
import com.norletec.application.tasks.LoginTask2;
import com.norletec.application.tasks.LoginTask3;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;

public class TransferCreditCardConfirmationActivity extends GlobalLogoutActivity
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    Activity activity = this;
    String transferKey;
    TextView toAccountView;
    TextView fromAccountView;

    String tab1;
    String tab3;
    String tab4;
    String tab5;
    String tab9;
    String tab10;
    String tab11;
    String tab12;

    String tab6;
    String tab7;
    String tab7_1;
    String tab8;
    String tab8_1;

    String amountStr;
    String cardNumber = "";
    String userName;

    Bundle extras;

    TextView sliderTextView;
    SeekBar seekBar;

    LinearLayout backButton;
    RelativeLayout cancelButton;

    RelativeLayout mainLayout;

    CardPaymentTask submitTask;

    TextView personNameView, amountView, cardNumberView, headerTitleView;

    private void setupViews() {
        // The displayed name comes from the login task that matches the session type: the SMS
        // preference selects LoginTask2, otherwise LoginTask3 is used.
        if (!AppPreferences.getInstance(activity).isSms()) {
            userName = LoginTask3.getUserName();
        }else{
            userName = LoginTask2.getUsername();
        }
        mainLayout = (RelativeLayout)findViewById(com.norletec.application.R.id.mainRel);
        // The preference stores a drawable resource id as text, so it is parsed back to an int. A
        // non-numeric value would throw NumberFormatException here and stop the screen from being
        // built.
        mainLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey)));
        backButton = (LinearLayout) findViewById(com.norletec.application.R.id.backBtn);
        backButton.setOnClickListener(this);
        cancelButton = (RelativeLayout) findViewById(com.norletec.application.R.id.cancelBtn);
        cancelButton.setOnClickListener(this);
        headerTitleView = (TextView)findViewById(com.norletec.application.R.id.headerTitle);
        headerTitleView.setText("Confirm Transfer");
        personNameView = (TextView)findViewById(com.norletec.application.R.id.personName);
        amountView = (TextView)findViewById(com.norletec.application.R.id.transferAmount);
        fromAccountView = (TextView)findViewById(com.norletec.application.R.id.fromAccConfirm);
        toAccountView = (TextView)findViewById(com.norletec.application.R.id.toAccConfirm);
        cardNumberView = (TextView)findViewById(com.norletec.application.R.id.tvCardNumber);
        sliderTextView = (TextView)findViewById(com.norletec.application.R.id.slider_text);
        seekBar = (SeekBar)findViewById(com.norletec.application.R.id.myseek);
        seekBar.setOnSeekBarChangeListener(this);
        // Progress 5 is the resting position of the thumb. The listener methods below keep the
        // thumb from going lower and snap it back to 5.
        seekBar.setProgress(5);
        sliderTextView.setText("Send Money");

        extras = getIntent().getExtras();
        transferKey = extras.getString("transferKey");

        tab1 = extras.getString("tabv1");
        tab3 = extras.getString("tabv3");
        tab4 = extras.getString("tabv4");
        tab5 = extras.getString("tabv5");
        tab6 = extras.getString("tabv6");
        tab7 = extras.getString("tabv7");
        tab7_1 = extras.getString("tabv7_1");
        tab8 = extras.getString("tabv8");
        tab8_1 = extras.getString("tabv8_1");
        tab9 = extras.getString("tabv9");
        tab10 = extras.getString("tabv10");
        tab11 = extras.getString("tabv11");
        tab12 = extras.getString("tabv12");

        amountStr = extras.getString("amountStr");
        cardNumber = extras.getString("cardNumber");

        personNameView.setText(userName);

        SpannableStringBuilder amountBuilder = new SpannableStringBuilder();

        // The amount is shown as the currency code from tabv9 at 70% size, then a space, then the
        // formatted amount. For example, amountStr 1,250.00 with tabv9 USD has .00 removed to give
        // 1,250 before formatCurrency is applied, and the USD prefix is drawn smaller.
        SpannableString amountText = new SpannableString(AppHelper.formatCurrency(amountStr.replace(".00",""),tab9));
        SpannableString amountCurr = new SpannableString(tab9);
        amountCurr.setSpan(new RelativeSizeSpan(0.7f), 0, tab9.length(), 0);
        amountBuilder.append(amountCurr);
        amountBuilder.append(" ");
        amountBuilder.append(amountText);
        amountView.setText(amountBuilder);

        String tab10_sub = "";
        // A non-empty tabv10 or tabv11 must have at least four characters, because its last four
        // are taken. An empty value leaves the suffix as the empty string.
        if(tab10.length()>0)
            tab10_sub = tab10.substring(tab10.length()-4, tab10.length());
        String tab11_sub = "";
        if(tab11.length()>0)
            tab11_sub = tab11.substring(tab11.length()-4, tab11.length());

        // from
        fromAccountView.setText(tab10);

        // to
        toAccountView.setText(tab4);


        cardNumberView.setText(cardNumber);

        // The task is built once here with the full extras bundle and is reused by
        // onProgressChanged. Its one-execution guard depends on this being the only instance.
        submitTask = new CardPaymentTask(activity, extras);
    }

    @Override
    public void onClick(View v) {
        // Back and cancel behave the same: both finish the screen without submitting anything.
        switch(v.getId()) {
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
        setContentView(com.norletec.application.R.layout.trans_crd_card_confirm_act);
        // setupViews must run after setContentView, because every findViewById in it looks up
        // views of this layout.
        setupViews();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // sliding the thumb to the end submits the payment once
        if (progress == seekBar.getMax())
        {
            // The thumb is parked at 70 while the task is started, then returned to 5 so the
            // slider rests again.
            seekBar.setProgress(70);
            // An AsyncTask instance can be executed only once. Execution is therefore guarded by
            // the task's own running flag and by the FINISHED status, so after a completed payment
            // any further slide to the end does nothing.
            if (!submitTask.running && submitTask.getStatus() != AsyncTask.Status.FINISHED) {
                submitTask.execute();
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
        // Releasing the thumb before 70 counts as an abandoned swipe, so the thumb snaps back to
        // the resting position 5.
        if (seekBar.getProgress() < 70)
            seekBar.setProgress(5);
    }
}

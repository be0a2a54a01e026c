/*
 * Shows the details of a pending donation for review, and submits it when the user drags a slider
 * to its end. initViews reads every value from the launching intent, fills the views, and builds
 * one SubmitDonationTask up front. onProgressChanged executes that task, and the slider callbacks
 * pull the thumb back to its start. The back and cancel buttons both just close the screen.
 */
package com.norletec.application.ebanking_activities.transfers.donations;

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

import com.norletec.application.R;
import com.norletec.application.model.TransferDetails;
import com.norletec.application.donation.SubmitDonationTask;
import com.norletec.application.tasks.LoginTask2;
import com.norletec.application.tasks.LoginTask3;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressWarnings("deprecation")
public class TransferDonationConfirmationActivity extends GlobalLogoutActivity
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    RelativeLayout mainLayout, cancelBtn;

    TextView fromAccountView, toAccountView, headerTitle;
    TextView amountView, descView;
    TextView personNameView, exchangeRateView, counterValueView;
    LinearLayout backBtnLayout;

    Activity activity = this;

    /**
     * All of these are read from intent extras in initViews; creditCurrency is the currency passed
     * to SubmitDonationTask.
     */
    String amount, fromAccount, toAccount, messageStr, currency, transactionId, userName, exchangeRate, counterValue, debitCurrency = "", creditCurrency = "", counterCurrency;
    Bundle extras;
    SeekBar slider;
    TextView sliderText;
    TransferDetails infoMessage;
    SubmitDonationTask confirmTask;
    LinearLayout exchangeLayout, counterLayout;

    String donorsName = "";
    String donorsPhone = "";
    String associationName = "";

    TextView donorsNameView, donorsPhoneView, associationNameView;

    private void initViews() {
        // The name shown on screen and put in the extras comes from LoginTask3, unless the SMS
        // preference is set, in which case LoginTask2 supplies it.
        if (!AppPreferences.getInstance(activity).isSms()) {
            userName = LoginTask3.getUserName();
        } else {
            userName = LoginTask2.getUsername();
        }
        mainLayout = findViewById(R.id.mainRel);
        // Uses the same preference format as the transfer screen: a resource id stored as a
        // decimal string.
        mainLayout.setBackgroundResource(Integer.parseInt(AppPreferences
                .getInstance(activity).getPref(AppPreferences.blurredBackgroundKey)));
        backBtnLayout = findViewById(R.id.backBtn);
        backBtnLayout.setOnClickListener(this);

        exchangeLayout = findViewById(R.id.exchangeLin);
        counterLayout = findViewById(R.id.counterLin);

        cancelBtn = findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(this);
        cancelBtn.setBackground(AgeThemeResources.getVeryRoundedAquamarineBackground(activity));

        donorsPhoneView = findViewById(R.id.tvDonorsPhone);
        donorsNameView = findViewById(R.id.tvDonorsName);
        associationNameView = findViewById(R.id.tvAssociationName);

        headerTitle = findViewById(R.id.headerTitle);
        descView = findViewById(R.id.transferDescTxt);
        headerTitle.setText("Confirm Transfer");
        fromAccount = getIntent().getStringExtra("fromDebit");
        toAccount = getIntent().getStringExtra("toCredit");
        amount = getIntent().getStringExtra("amountStr");
        messageStr = getIntent().getStringExtra("purposeStr");
        currency = getIntent().getStringExtra("selectedCurr");
        transactionId = getIntent().getStringExtra("transactionId");
        exchangeRate = getIntent().getStringExtra("exchange_rate");
        counterValue = getIntent().getStringExtra("counter_value");

        debitCurrency = getIntent().getStringExtra("debitCurr");
        creditCurrency = getIntent().getStringExtra("creditCurr");
        counterCurrency = getIntent().getStringExtra("counterValueCurr");

        // When the launching intent lacks these extras, as the intent built in
        // TransferDonationActivity does, they are null and the views show empty text.
        donorsName = getIntent().getStringExtra("donorsName");
        donorsPhone = getIntent().getStringExtra("donorsPhone");
        associationName = getIntent().getStringExtra("associationName");

        infoMessage = (TransferDetails) getIntent().getSerializableExtra(
                "infoMessageBean");
        personNameView = findViewById(R.id.personName);
        amountView = findViewById(R.id.transferAmount);
        fromAccountView = findViewById(R.id.fromAccConfirm);
        toAccountView = findViewById(R.id.toAccConfirm);

        exchangeRateView = findViewById(R.id.exchangeRateTxt);
        counterValueView = findViewById(R.id.counterValTxt);

        associationNameView.setText(associationName);
        donorsNameView.setText(donorsName);
        donorsPhoneView.setText(donorsPhone);

        sliderText = (TextView) findViewById(R.id.slider_text);
        slider = (SeekBar) findViewById(R.id.myseek);
        slider.setOnSeekBarChangeListener(this);
        // Progress 5 is the resting position; the callbacks below return the thumb there after
        // every incomplete or completed swipe.
        slider.setProgress(5);
        slider.setThumb(AgeThemeResources.getSwipeImage(activity));
        sliderText.setText("Send Money");

        String fromLast4digit;
        String toLast4digit;

        if (fromAccount.length() > 0) {
            fromLast4digit = fromAccount.substring(fromAccount.length() - 4,
                    fromAccount.length());
        }

        if (toAccount.length() > 0) {
            toLast4digit = toAccount.substring(toAccount.length() - 4,
                    toAccount.length());
        }

        personNameView.setText(userName);
        SpannableStringBuilder amountText = new SpannableStringBuilder();
        SpannableString spModified = new SpannableString(
                AppHelper.formatCurrency(amount.replace(".00", ""), currency));
        SpannableString currencyText = new SpannableString(currency);
        currencyText.setSpan(new RelativeSizeSpan(0.7f), 0, currency.length(), 0);
        amountText.append(currencyText);
        amountText.append(" ");

        amountText.append(spModified);
        amountView.setText(amountText);
        descView.setText(messageStr);
        fromAccountView.setText(fromAccount);
        toAccountView.setText(toAccount);

        // The exchange and counter rows are shown only when the two currencies differ; if
        // formatting throws, the raw string is shown instead.
        if (debitCurrency.equals(creditCurrency)) {
            exchangeLayout.setVisibility(View.GONE);
            counterLayout.setVisibility(View.GONE);
        } else {
            try {
                exchangeRateView.setText("" + AppHelper.formatAmountWithCurrency(exchangeRate, true, ""));
            } catch (Exception e) {
                e.printStackTrace();
                exchangeRateView.setText(exchangeRate);
            }
            try {
                counterValueView.setText("" + AppHelper.formatAmountWithCurrency(counterValue, false, counterCurrency));
            } catch (Exception e) {
                e.printStackTrace();
                counterValueView.setText(counterValue);
            }
        }

        // Collects the transfer fields, with commas removed from the amount, so 1,500.00 becomes
        // 1500.00.
        extras = new Bundle();
        extras.putString("user", userName);
        extras.putString("amountStr", amount.replace(",", ""));
        extras.putString("fromDebit", fromAccount);
        extras.putString("toCredit", toAccount);
        extras.putString("selectedCurr", currency);
        extras.putString("purposeStr", messageStr);
        extras.putString("transactionId", transactionId);
        extras.putString("counterValueCurr", counterCurrency);
        // The first space-separated token is the day; a one-character token would be padded with a
        // leading 0. Uppercasing turns a month abbreviation such as Mar into MAR, and the result
        // is passed to SubmitDonationTask.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
        String currentDate = dateFormat.format(new Date());
        String dateSplit[] = currentDate.split(" ");
        String modifiedDay;
        if (dateSplit[0].length() == 1) {
            modifiedDay = "0" + currentDate;
        } else {
            modifiedDay = currentDate;
        }
        modifiedDay = modifiedDay.toUpperCase();

        // Built once here and executed from onProgressChanged. An AsyncTask instance can run at
        // most once, so the FINISHED check below makes later swipes do nothing.
        confirmTask = new SubmitDonationTask(
                activity, toAccount, fromAccount, creditCurrency, amount, transactionId, donorsName, donorsPhone, modifiedDay, infoMessage, new SubmitDonationTask.SubmitCallback() {
            @Override
            public void onSuccess(Object result, Object id, Object details) {

            }

            @Override
            public void onError(Object error) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both controls only finish the activity without setting a result, so the donation
        // screen's onActivityResult does not see 10 and stays open.
        if (v.getId() == R.id.backBtn) {
            finish();
        }

        if (v.getId() == R.id.cancelBtn) {
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transf_donation_acc_confirm_act);
        initViews();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Reaching the maximum counts as a completed swipe. The thumb moves to 70, the task runs
        // if SubmitDonationTask.isProcessing is false and it has not finished, and the thumb
        // returns to 5. Dragging below 5 snaps back to 5, which keeps the slider's floor at 5.
        if (progress == seekBar.getMax()) {
            seekBar.setProgress(70);
            if (!SubmitDonationTask.isProcessing && confirmTask.getStatus() != AsyncTask.Status.FINISHED) {
                confirmTask.execute();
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
        // Releasing before 70 cancels the swipe and returns the thumb to 5; a release at 70 or
        // beyond leaves the thumb where it is.
        if (seekBar.getProgress() < 70) {
            seekBar.setProgress(5);
        }
    }
}

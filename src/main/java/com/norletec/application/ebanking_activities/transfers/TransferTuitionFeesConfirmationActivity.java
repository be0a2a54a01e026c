/*
 * Confirmation screen for a tuition fee transfer. setupViews reads a TransferDetails bean, the
 * amount string, the full-amount flag and the student and school details from the launching
 * intent's extras, fills the summary views, and builds a TuitionPaymentTask2 in advance. Payment
 * starts only from the slider: dragging the SeekBar thumb to its maximum executes that prepared
 * task. Releasing the thumb short of 70 snaps it back to its resting position of 5. Back and
 * cancel just close the screen.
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

import com.norletec.application.R;
import com.norletec.application.model.TransferDetails;
import com.norletec.application.fundtransfer.TuitionPaymentTask2;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;

public class TransferTuitionFeesConfirmationActivity extends GlobalLogoutActivity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener{
	SeekBar sliderSeekBar;
	TextView headerTitle, personNameText, transferAmountText, fromAccountText, toAccountText,
			sliderText;
	TextView schoolIdText, studentNameText;
	LinearLayout backButtonLayout;
	RelativeLayout cancelButtonLayout, mainLayout;
	String personName, tabValue3, tabValue4, tabValue5, tabValue6,
			tabValue7, tabValue8, amountInput;
	TuitionPaymentTask2 tuitionPaymentTask;
	Activity activity = this;
	boolean fullAmountFlag;
	TransferDetails transferBean;

	private void setupViews() {
		mainLayout = findViewById(R.id.mainRel);
		// The preference holds a drawable resource id stored as text, and Integer.parseInt throws
		// NumberFormatException if it is missing or not numeric.
		mainLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey)));

		// The extras must contain "bean" and "amountInputStr", because both are dereferenced
		// below; a missing bundle or amount ends in a NullPointerException.
		Bundle extrasBundle = getIntent().getExtras();

		transferBean =(TransferDetails) extrasBundle.getSerializable("bean");
		fullAmountFlag = extrasBundle.getBoolean("isFull");

		amountInput=extrasBundle.getString("amountInputStr");

		backButtonLayout = findViewById(R.id.backBtn);
		backButtonLayout.setOnClickListener(this);
		cancelButtonLayout = findViewById(R.id.cancelBtn);
		cancelButtonLayout.setOnClickListener(this);
		headerTitle = findViewById(R.id.headerTitle);
		headerTitle.setText("Confirm Transfer");


		personNameText = findViewById(R.id.personName);
		transferAmountText = findViewById(R.id.transferAmount);
		fromAccountText = findViewById(R.id.fromAccConfirm);
		toAccountText = findViewById(R.id.toAccConfirm);
		schoolIdText=findViewById(R.id.tvSchoolId);
		studentNameText=findViewById(R.id.tvStudentName);
        // If showing the student id or name throws, the exception is only printed and setup
        // continues.
        try {
			schoolIdText.setText(extrasBundle.getString("StudentId"));
            
            studentNameText.setText(extrasBundle.getString("StudentName"));
        }catch (Exception e){
            e.printStackTrace();
        }

		sliderText = findViewById(R.id.slider_text);

		//seekBar
		sliderSeekBar = findViewById(R.id.myseek);
		sliderSeekBar.setOnSeekBarChangeListener(this);
		// 5 is the thumb's resting position, and both seek callbacks push it back here.
		sliderSeekBar.setProgress(5);
		sliderSeekBar.setThumb(AgeThemeResources.getSwipeImage(activity));
		sliderText.setText("Send Money");

		personNameText.setText(personName);

		SpannableStringBuilder builder = new SpannableStringBuilder();
		// Trailing ".00" is stripped first, so an input of "150.00" is formatted from "150".
		SpannableString amountSpanned = new SpannableString(AppHelper.formatCurrency(amountInput.replace(".00", ""), transferBean.getCurrency()));
		SpannableString currencySpanned  = new SpannableString(transferBean.getCurrency());
		// The currency code is drawn at 70% text size and put before the amount, with one space
		// between them.
		currencySpanned.setSpan(new RelativeSizeSpan(0.7f), 0, transferBean.getCurrency().length(), 0);
		builder.append(currencySpanned).append(" ").append(amountSpanned);
		transferAmountText.setText(builder);
		String senderAccount="";
		if(transferBean.getDebitAccount().length()>0)
			senderAccount=transferBean.getDebitAccount().substring(transferBean.getDebitAccount().length() - 4,
                     transferBean.getDebitAccount().length());
		else
			senderAccount=transferBean.getDebitAccount();
		senderAccount = transferBean.getDebitAccount() + "\n" + transferBean.getDebitCurrency();
		fromAccountText.setText(transferBean.getDebitAccount());
		toAccountText.setText(extrasBundle.getString("SchoolName"));
		// The task gets the untrimmed amountInput. An AsyncTask instance can execute only once, so
		// every slide on this screen works with this single object.
		tuitionPaymentTask = new TuitionPaymentTask2(activity, transferBean, fullAmountFlag,amountInput);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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
		setContentView(R.layout.transfer_tuition_conf_act);

		setupViews();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		// Reaching the maximum is the send gesture. execute is called only while the task's
		// running flag is false and its status is not FINISHED, and then the thumb returns to 5.
		if (progress == seekBar.getMax()) {
			seekBar.setProgress(70);
			if (!tuitionPaymentTask.running && tuitionPaymentTask.getStatus() != AsyncTask.Status.FINISHED)
				tuitionPaymentTask.execute();
			seekBar.setProgress(5);
		}else if(progress<5){
			seekBar.setProgress(5);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// A release at 40 drops back to 5, while a release at 70 or above leaves the thumb where
		// it is.
		if(seekBar.getProgress()<70){
			seekBar.setProgress(5);
		}

	}

}

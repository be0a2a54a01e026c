/*
 * Previews a mobile top-up described by the "RechargeBean" AccountSummary in the intent and asks
 * for the mobile number to recharge. On submit the trimmed number must be non-empty and exactly 8
 * characters long. MobileNumberVerifyTask then checks it, and when its callback supplies a
 * non-null AccountSummary, MobileTopUpConfirmationActivity is started with request code 10. When
 * that screen returns result 10, this one sets result 10 and finishes, passing the outcome back to
 * its own caller.
 */
package com.norletec.application.ebanking_activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.accounts.MobileNumberVerifyTask;
import com.norletec.application.model.AccountSummary;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;
import com.norletec.application.utils.ThreeArgCallback;

public class PreviewRechargePhoneActivity extends GlobalLogoutActivity implements View.OnClickListener{
	EditText mobileNumberInput;
	TextView accountNumberText, currencyText, rechargeAmountText, exchangeRateText, counterValueText, rechargePlanText, exchangeRateLabel, counterValueLabel;
	View exchangeRateView, counterValueView;
	AccountSummary rechargeBean;
	String counterValueCurrency;
	RelativeLayout rootLayout, headerLayout, submitLayout;
	LinearLayout backLayout;
	Activity activity = this;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is matched, not the request code; any other result keeps this screen
		// open.
		if(resultCode == 10){
			activity.setResult(10);
			activity.finish();
		}
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.backBtn){
			this.finish();
		}else if(id == R.id.submitBtn){
			String number = mobileNumberInput.getText().toString().trim();
			if(!number.isEmpty()){
				// Only the length is checked here, so any eight characters go on to the
				// verification task.
				if(number.length()==8){
					// The task receives the typed number and the bean from the intent; the
					// callback uses only its first argument.
					new MobileNumberVerifyTask(activity, number, rechargeBean, new ThreeArgCallback() {
						@Override
						public void accept(Object t, Object u, Object v) {
							// This local shadows the field, so the confirmation screen gets the
							// bean returned by the task, not the one from the intent; a null
							// result does nothing.
							AccountSummary rechargeBean=(AccountSummary)t;
							if(rechargeBean!=null){
								Intent rechargeIntent = new Intent(activity, MobileTopUpConfirmationActivity.class);
								rechargeIntent.putExtra("RechargeBean", rechargeBean);
								// counterValueCurrency is forwarded as read from the intent, null
								// included.
								rechargeIntent.putExtra("counterValueCurrency", counterValueCurrency);
								activity.startActivityForResult(rechargeIntent, 10);
							}

						}
					}).execute();
				}else{
					AppHelper.showToast(activity, "Incorrect mobile number");
				}
			}else{
				AppHelper.showToast(activity, "Please enter your mobile number");
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_recharge);
		headerLayout = (RelativeLayout)findViewById(R.id.headerRel);

		headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));
		rootLayout = (RelativeLayout)findViewById(R.id.db1_root);
		rootLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey)));
		backLayout = (LinearLayout)findViewById(R.id.backBtn);
		backLayout.setOnClickListener(this);
		accountNumberText = (TextView)findViewById(R.id.tvAccountNumber);
		currencyText = (TextView)findViewById(R.id.tvCurrency);
		rechargeAmountText = (TextView)findViewById(R.id.tvRechargeAmount);
		exchangeRateText = (TextView)findViewById(R.id.tvExchangeRate);
		counterValueText = (TextView)findViewById(R.id.tvCounterValue);
		rechargePlanText = (TextView)findViewById(R.id.tvRechargePlan);
		mobileNumberInput = (EditText)findViewById(R.id.etMobileNumber);
		exchangeRateLabel = (TextView)findViewById(R.id.tvExchRateLabl);
		counterValueLabel = (TextView)findViewById(R.id.tvCounterValueLabel);
		counterValueView = findViewById(R.id.vCounterValue);
		exchangeRateView = findViewById(R.id.vExchRate);
		mobileNumberInput = (EditText)findViewById(R.id.etMobileNumber);
		submitLayout = (RelativeLayout)findViewById(R.id.submitBtn);
		submitLayout.setOnClickListener(this);
		submitLayout.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));
		// getSerializableExtra returns null for an absent extra rather than throwing, so the empty
		// AccountSummary fallback covers only exceptions such as a failed cast; a null bean fails
		// at the getAccountNumber call below.
		try{
			rechargeBean = (AccountSummary)getIntent().getSerializableExtra("RechargeBean");
		}catch(Exception e){
			e.printStackTrace();
			rechargeBean = new AccountSummary();
		}
		try{
			counterValueCurrency = getIntent().getStringExtra("counterValueCurrency");
		}catch(Exception e){
			e.printStackTrace();
		}

		accountNumberText.setText(rechargeBean.getAccountNumber());
		currencyText.setText(rechargeBean.getCurrency());
		rechargeAmountText.setText(rechargeBean.getRechargeAmount());
		rechargePlanText.setText(rechargeBean.getRechargePlan());
		if(rechargeBean.getExchangeRate() != null && !rechargeBean.getExchangeRate().isEmpty()){
			// Removes ".00" before formatting, so "3.00" becomes "3" while "3.25" stays as it is;
			// the rate is formatted with true and no currency.
			exchangeRateText.setText(AppHelper.formatAmountWithCurrency(rechargeBean.getExchangeRate().replace(".00", ""), true, ""));
		}
		else{
			exchangeRateLabel.setVisibility(View.GONE);
			exchangeRateText.setVisibility(View.GONE);
			exchangeRateView.setVisibility(View.GONE);
		}
		if(rechargeBean.getCounterValue() != null && !rechargeBean.getCounterValue().isEmpty()){
			// The counter value gets the same ".00" removal but is formatted with false and the
			// currency taken from the intent.
			counterValueText.setText(AppHelper.formatAmountWithCurrency(rechargeBean.getCounterValue().replace(".00", ""), false, counterValueCurrency));
		}
		else{
			counterValueLabel.setVisibility(View.GONE);
			counterValueText.setVisibility(View.GONE);
			counterValueView.setVisibility(View.GONE);
		}
		// These lines run whatever the branches above chose and hide the label, value and view of
		// both rows, so the exchange rate and counter value filled in above never show.
		counterValueLabel.setVisibility(View.GONE);
		counterValueText.setVisibility(View.GONE);
		counterValueView.setVisibility(View.GONE);
		exchangeRateLabel.setVisibility(View.GONE);
		exchangeRateText.setVisibility(View.GONE);
		exchangeRateView.setVisibility(View.GONE);
	}
}

/*
 * Confirmation screen for a wedding gift transfer. setupViews pulls the sender, amount, currency,
 * mobile number, wedding side and account labels from the intent extras, and takes the exchange
 * rate, converted amount and credit customer from a WeddingBean. It fills the summary views, adds
 * one "Gift From Client" row per entry of the fields list, and hides the exchange and
 * counter-value rows when either value is empty. The whole extras bundle is handed to a
 * WeddingPaymentTask built in advance. Sliding the SeekBar thumb to its maximum executes that
 * task.
 */
package com.norletec.application.ebanking_activities.transfers;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.model.WeddingBean;
import com.norletec.application.fundtransfer.WeddingPaymentTask;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;
import com.norletec.application.utils.AppHelper;

import java.util.ArrayList;

public class TransferWeddingGiftConfirmationActivity extends GlobalLogoutActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener{
	Activity activity = this;
	TextView headerTitle, personNameText, transferAmountText, fromAccountText, toAccountText,
			sliderText, mobileNumberText, invitedByText, exchangeRateText, counterValueText;
	RelativeLayout mainLayout, mainLayoutRel;
	LinearLayout backButtonLayout,exchangeLayout,counterLayout;
	SeekBar sliderSeekBar;
	WeddingPaymentTask weddingGiftTask;
    	String tabValue1, tabValue2, tabValue3, tabValue4, tabValue1Field, tabValue1Text, tabValue9, mobileNumber, weddingSide, exchangeRate, selectedCurrency, weddingSideName,
			amountStr, counterValue, counterValueCurrency, userName;
	Bundle extrasBundle;
	WeddingBean weddingBean;
	ArrayList<String> fieldsList;
	LinearLayout giftFromLayout;

	private void setupViews() {

		backButtonLayout = findViewById(R.id.backBtn);
		backButtonLayout.setOnClickListener(this);
		// mainLayout here is the cancel button view, while mainLayoutRel carries the
		// preference-driven background.
		mainLayout = findViewById(R.id.cancelBtn);
		mainLayoutRel = findViewById(R.id.mainRel);
		mainLayoutRel.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey)));
		mainLayout.setOnClickListener(this);
		headerTitle = findViewById(R.id.headerTitle);
		headerTitle.setText("Confirm Transfer");

		// The extras must exist and must contain "weddingBean", "amountStr" and "selectedCurr",
		// since all three are dereferenced further down.
		extrasBundle = getIntent().getExtras();
		personNameText = findViewById(R.id.personName);
		transferAmountText = findViewById(R.id.transferAmount);
		fromAccountText = findViewById(R.id.fromAccConfirm);
		toAccountText = findViewById(R.id.toAccConfirm);
		exchangeLayout=findViewById(R.id.exchangeLin);
		counterLayout=findViewById(R.id.counterLin);
		exchangeRateText=findViewById(R.id.exchangeRateTxt);
		counterValueText=findViewById(R.id.counterValTxt);
		invitedByText=findViewById(R.id.invitedByTxt);
		mobileNumberText=findViewById(R.id.mobileNumberTxt);
		giftFromLayout = findViewById(R.id.fromGiftLin);
		sliderText = findViewById(R.id.slider_text);

		//seekBar
		sliderSeekBar = findViewById(R.id.myseek);
		sliderSeekBar.setOnSeekBarChangeListener(this);
		sliderSeekBar.setProgress(5);
		sliderText.setText("Send Money");

		userName = extrasBundle.getString("user");
		tabValue1 = extrasBundle.getString("tabv1");
		tabValue2 = extrasBundle.getString("tabv2");
		tabValue3 = extrasBundle.getString("tabv3");
		tabValue4 = extrasBundle.getString("tabv4");
		tabValue9 = extrasBundle.getString("tabv9");
		weddingBean = (WeddingBean)extrasBundle.getSerializable("weddingBean");
		mobileNumber = extrasBundle.getString("mobileNumberStr");
		weddingSide=	extrasBundle.getString("weddingSide");
		weddingSideName = extrasBundle.getString("weddingSideName");
		selectedCurrency = extrasBundle.getString("selectedCurr");
		amountStr = extrasBundle.getString("amountStr");
		counterValueCurrency=extrasBundle.getString("counterValueCurr");
		// This is an unchecked cast. A null list is allowed and simply adds no gift rows.
		fieldsList = (ArrayList<String>) extrasBundle.getSerializable("fieldsStr");

		// Both values must be non-null, because the equals checks below are called on them
		// directly.
		exchangeRate=weddingBean.getExchangeRate();
		counterValue=weddingBean.getConvertedAmount();
		// This replaces the value read from "tabv2", so toAccountText shows the credit customer.
		tabValue2 = weddingBean.getCreditCustomer();


		personNameText.setText(userName);

		SpannableStringBuilder builder = new SpannableStringBuilder();
		// "250.00" is formatted from "250", and the selected currency code is shown before it at
		// 70% size.
		SpannableString amountSpanned = new SpannableString(AppHelper.formatCurrency(amountStr.replace(".00", ""), selectedCurrency));
		SpannableString currencySpanned  = new SpannableString(selectedCurrency);
		currencySpanned.setSpan(new RelativeSizeSpan(0.7f), 0, selectedCurrency.length(), 0);
		builder.append(currencySpanned).append(" ").append(amountSpanned);
		transferAmountText.setText(builder);

		mobileNumberText.setText(mobileNumber);

		invitedByText.setText(weddingSideName);

		fromAccountText.setText(tabValue1);
		toAccountText.setText(tabValue2);

		// The exchange and counter rows are shown only when both values are non-empty; if either
		// is "", both rows are hidden.
		if(!exchangeRate.equals("") && !counterValue.equals("")){
			try{
				// If formatting fails, the exception is printed and the raw string is shown
				// instead; the rate is formatted with true and no currency, the counter value with
				// false and its own currency.
				exchangeRateText.setText(AppHelper.formatAmountWithCurrency(exchangeRate, true, ""));
			}catch (Exception ex){
				ex.printStackTrace();
				exchangeRateText.setText(exchangeRate);
			}

			try{
				counterValueText.setText(AppHelper.formatAmountWithCurrency(counterValue, false, counterValueCurrency));
			}catch (Exception ex){
				ex.printStackTrace();
				counterValueText.setText(counterValue);
			}

		}else{
			exchangeLayout.setVisibility(View.GONE);
			counterLayout.setVisibility(View.GONE);
		}

		if(fieldsList!=null){
			for(int i = 0; i < fieldsList.size(); i++){
				LayoutInflater inflater = activity.getLayoutInflater();
				TableRow giftFromLayoutRow = new TableRow(activity);
				// inflate with a root attaches the layout to giftFromLayoutRow and returns that
				// root, so the two TextViews are looked up inside the new row.
				android.view.View child = inflater.inflate(R.layout.gift_from_view, giftFromLayoutRow);
				TextView tvLabel = child.findViewById(R.id.tvLabelGiftfrom);
				TextView tvDetails = child.findViewById(R.id.tvGiftFrom);
				tvDetails.setText(fieldsList.get(i));
				tvLabel.setText("Gift From Client");
				// Rows are appended in list order, so three fields produce three rows, each
				// labelled "Gift From Client".
				giftFromLayout.addView(giftFromLayoutRow);
			}

		}

		// The task receives the full extras bundle rather than the parsed fields.
		weddingGiftTask = new WeddingPaymentTask(activity, extrasBundle);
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
		setContentView(R.layout.transf_wedding_gift_conf_act);
		setupViews();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (progress == seekBar.getMax()) {
			seekBar.setProgress(70);
            // Execution happens only when the task is not running and has not finished, so one
            // instance is never started twice from here.
            if (!weddingGiftTask.running && weddingGiftTask.getStatus() != AsyncTask.Status.FINISHED)
                weddingGiftTask.execute();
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
		// A release below 70 returns the thumb to 5.
		if(seekBar.getProgress()<70){
			seekBar.setProgress(5);
		}

	}

}

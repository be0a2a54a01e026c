/*
 * Confirms a transfer to a beneficiary and submits it through a swipe slider. setupViews reads the
 * many transfer fields from the intent extras, including the tabvN values it does not display, and
 * formats the exchange rate and counter value. It renders the amount, source and beneficiary, then
 * copies the fields into taskArgs for the single FundsTransferTask it builds. The slider logic
 * matches the own-accounts confirmation screen, but this screen checks the task's loading flag.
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
import com.norletec.application.tasks.LoginTask2;
import com.norletec.application.tasks.LoginTask3;
import com.norletec.application.fundtransfer.FundsTransferTask;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;

public class TransferBeneficiaryConfirmationActivity extends GlobalLogoutActivity implements View.OnClickListener,SeekBar.OnSeekBarChangeListener  {

	
	
	/**
	 * Created once at the end of setupViews and executed only from onProgressChanged, so the
	 * screen can submit at most once.
	 */
	FundsTransferTask submitTask;
	
	LinearLayout backButton,exchangeLayout,counterLayout; 
	RelativeLayout cancelButton,mainLayout;
	TextView headerTitle,descriptionText,transferAmountText,fromAccountText,toAccountText,
	exchangeRateText,counterValueText,personNameText,chargeDetailsText;
	SeekBar seekBar;
	TextView sliderText;
	String userName;
	Bundle taskArgs;

	/**
	 * The tabN values are carried from the extras into taskArgs under the same tabvN keys, mostly
	 * without being shown on screen.
	 */
	String transferKey,tab3Value,tab9Value,tab18Value,tab11Value,amountValue,purposeValue,tab6Value,selectedFromAccount,selectedCurrency,
	selectedCharges,tab21Value,ibanValue,benefName,exchangeRate,counterValue,currencyToDisplay="",counterValueCurrency="";
	String tab14Value,tab15Value,tab16Value;
	
	/**
	 * Read from the "isBenef" extra with a default of true, then forwarded to the task unchanged.
	 */
	boolean isBenef;
	
	Activity activity=this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.transf_benef_conf_act);
		
		
		setupViews();
		
		
	}
	
	private void setupViews(){
		
		if(!(AppPreferences.getInstance(activity).isCorporate())){
			userName=LoginTask3.getUserName();
		}else{
			userName=LoginTask2.getUsername();
		}
		
		
		//Set Background
		mainLayout=(RelativeLayout)findViewById(R.id.mainRel);
		mainLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey)));
		

		
		backButton=(LinearLayout)findViewById(R.id.backBtn);
		backButton.setOnClickListener(this);
		
		cancelButton=(RelativeLayout)findViewById(R.id.cancelBtn);
		cancelButton.setOnClickListener(this);
		
		headerTitle=(TextView)findViewById(R.id.headerTitle);
		headerTitle.setText("Confirm Transfer");
		
		
		//catch UI elements
		
		personNameText=(TextView)findViewById(R.id.personName);
		transferAmountText=(TextView)findViewById(R.id.transferAmount);
		fromAccountText=(TextView)findViewById(R.id.fromAccConfirm);
		toAccountText=(TextView)findViewById(R.id.toAccConfirm);
		
		//exchangeRateTxt counterValTxt
		exchangeRateText=(TextView)findViewById(R.id.exchangeRateTxt);
		counterValueText=(TextView)findViewById(R.id.counterValTxt);
		
		counterLayout=(LinearLayout)findViewById(R.id.counterLin);
		exchangeLayout=(LinearLayout)findViewById(R.id.exchangeLin);
		
		descriptionText=(TextView)findViewById(R.id.tvDescription);
		chargeDetailsText=(TextView)findViewById(R.id.chargeDetailsTxt);
		
		
		
		sliderText=(TextView)findViewById(R.id.slider_text);
		
		seekBar=(SeekBar)findViewById(R.id.myseek);
		seekBar.setOnSeekBarChangeListener(this);
		seekBar.setProgress(5);
		
		
		sliderText.setText("Send Money");
		
		
		//Setup values
		Bundle b=getIntent().getExtras();
		// Values come from b, while tabv11 and tabv9 are read through getStringExtra; both read
		// the same intent extras.
		transferKey=b.getString("transferKey");
		tab6Value=b.getString("tabv6");
		tab14Value=b.getString("tabv14");
		tab16Value=b.getString("tabv16");
		// When the caller omits "isBenef", it is treated as true.
		isBenef=b.getBoolean("isBenef",true);
		selectedFromAccount=b.getString("selectedTransferFromAcc") ;
		selectedCurrency=b.getString("selectedCurr");
		selectedCharges=b.getString("selectedCharges");
		tab3Value=b.getString("tabv3");
		tab11Value=getIntent().getStringExtra("tabv11");
		tab15Value=b.getString("tabv15");
		tab18Value=b.getString("tabv18");
		tab21Value=b.getString("tabv21");
		tab9Value=getIntent().getStringExtra("tabv9");
		amountValue=b.getString("amountStr");
		purposeValue=b.getString("purposeStr");
		ibanValue=b.getString("IBAN");
		benefName=b.getString("benefName");
		exchangeRate=b.getString("exchange_rate");
		counterValue=b.getString("counter_value");
		currencyToDisplay=b.getString("currencyToDisplay");
		
		descriptionText.setText(purposeValue);
		
		// The counter-value currency is derived from the tabv9 and tabv11 values plus the selected
		// currency, and is then used both for formatting and in taskArgs.
		counterValueCurrency=AppHelper.resolveCounterCurrency(tab9Value, tab11Value, selectedCurrency);
		try {
			// An empty exchange rate or counter value hides its row; each row is checked on its
			// own, so one can show while the other is hidden.
			if(exchangeRate.equals("")){
				exchangeLayout.setVisibility(View.GONE);
			}
			if(counterValue.equals("")){
				counterLayout.setVisibility(View.GONE);
			}
			
			if(!(exchangeRate.equals(""))){
				// Non-empty values are replaced in place by their formatted text. Both steps share
				// one try block, so if the rate formatting throws, the counter value keeps its raw
				// text as well, and the raw strings are shown below.
				exchangeRate=AppHelper.formatAmountWithCurrency(exchangeRate,true, "");
			}
			if(!(counterValue.equals(""))){
				counterValue=AppHelper.formatAmountWithCurrency(counterValue,false, counterValueCurrency);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
		
		exchangeRateText.setText(exchangeRate);
		counterValueText.setText(counterValue);
		chargeDetailsText.setText(selectedCharges);
			
		
		personNameText.setText(userName);
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		// Display only: an exact ".00" is removed, so "500.00" shows as "500"; the task later
		// receives the amount unchanged.
		SpannableString amountSpanned=new SpannableString(AppHelper.formatCurrency(amountValue.replace(".00", ""), selectedCurrency));
		SpannableString currencySpanned=new SpannableString(selectedCurrency);
		
		currencySpanned.setSpan(new RelativeSizeSpan(0.7f), 0, selectedCurrency.length(),0);
		
		ssb.append(currencySpanned);
		ssb.append(" ");
		ssb.append(amountSpanned);
		
		
		transferAmountText.setText(ssb);
		
		
		fromAccountText.setText(selectedFromAccount);
		
		// The destination reads "name - account - currency"; for example, a beneficiary name with
		// account 123 and EUR shows as "name - 123 - EUR".
		toAccountText.setText(benefName+" - "+tab6Value+" - "+ currencyToDisplay);
		
		
		taskArgs=new Bundle();
		taskArgs.putString("user", userName);
		taskArgs.putString("transferKey", transferKey);
		taskArgs.putString("tabv6", tab6Value);
		taskArgs.putString("benefName", benefName);
		// The same tab6Value is sent under both "tabv6" and "toAccount".
		taskArgs.putString("toAccount", tab6Value);
		
		taskArgs.putString("tabv14", tab14Value);
		taskArgs.putString("tabv16", tab16Value);
		taskArgs.putBoolean("isBenef", isBenef);
		taskArgs.putString("selectedTransferFromAcc", selectedFromAccount);
		taskArgs.putString("selectedCurr", selectedCurrency);
		taskArgs.putString("selectedCharges", selectedCharges);  
		
		
		taskArgs.putString("tabv3", tab3Value);
		taskArgs.putString("tabv9", tab9Value);
		taskArgs.putString("tabv11", tab11Value);
		taskArgs.putString("tabv15", tab15Value);
		taskArgs.putString("tabv18", tab18Value);
		taskArgs.putString("tabv21", tab21Value);
		
		
		taskArgs.putString("counterValueCurr", counterValueCurrency);
		// The amount is forwarded exactly as received, with any grouping commas still in it.
		taskArgs.putString("amountStr", amountValue);
		taskArgs.putString("purposeStr", purposeValue);
		
		
		submitTask=new FundsTransferTask(activity, taskArgs);
		

		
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

		default:
			break;
		}
		
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Reaching the maximum parks the thumb at 70 and starts the task, unless it is loading or
		// already FINISHED, then returns the thumb to the rest value 5.
		if(progress==seekBar.getMax()){
			seekBar.setProgress(70);
			
			if ((!(submitTask.loading))&&(!(submitTask.getStatus() == AsyncTask.Status.FINISHED))) {
				submitTask.execute();
			}
			
			seekBar.setProgress(5);
				
		}else if(progress<5){
			// The slider never rests below 5.
			seekBar.setProgress(5);
		}
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// A release before 70 sends the thumb back to 5, so a partial drag never submits.
		if(seekBar.getProgress()<70){
			seekBar.setProgress(5);
		}
	}
	
	
	

}

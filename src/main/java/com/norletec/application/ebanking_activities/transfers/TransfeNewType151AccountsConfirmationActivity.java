/*
 * Shows a read-only confirmation of a transfer between the user's own accounts and submits it
 * through a swipe slider. setupViews reads the transfer details from the launching intent's extras
 * and fills the labels, including exchange-rate and counter-value rows when the two currencies
 * differ. It then packs the values into taskArgs and builds the single FundsTransferTask3 that the
 * slider later runs. Back and cancel only finish the screen.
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
import com.norletec.application.fundtransfer.FundsTransferTask3;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;

public class TransfeNewType151AccountsConfirmationActivity extends GlobalLogoutActivity implements View.OnClickListener,SeekBar.OnSeekBarChangeListener {
    
	/**
	 * Built once in setupViews and run only from onProgressChanged; an AsyncTask runs at most
	 * once, so this screen can submit at most one transfer.
	 */
	FundsTransferTask3 submitTask;
	
	
	
	LinearLayout backButton,exchangeLayout,counterLayout; 
	RelativeLayout cancelButton,mainLayout;
	TextView headerTitle,transferDescText,transferAmountText,fromAccountText,toAccountText,
	exchangeRateText,counterValueText,personNameText;
	SeekBar slider;
	TextView sliderText;
	
	Bundle taskArgs;
	
	
	/**
	 * The debit and credit currencies start as empty strings, but setupViews replaces both with
	 * whatever the intent extras hold.
	 */
	String transactionId,amountText,purposeText,selectedCurrency,counterValueCurrency,debitCurrency="",creditCurrency="";
	
	
	String fromDebitAccount,toCreditAccount,exchangeRate,counterValue;
	
	String userName; 
	
	Activity activity=this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.transf_own_acc_confirm_act);
		
		
		setupViews();
		
		
	}
	
	private void setupViews(){
		
		
		// The user name is read from LoginTask3 for non-corporate users and from LoginTask2 for
		// corporate users; it is both displayed and sent to the task.
		if(!(AppPreferences.getInstance(activity).isCorporate())){
			userName=LoginTask3.getUserName();
		}else{
			userName=LoginTask2.getUsername();
		}
		
		
		//Set Background
		mainLayout=(RelativeLayout)findViewById(R.id.mainRel);
		// The preference stores a drawable resource id as a decimal string, so a missing or
		// non-numeric value makes parseInt throw.
		mainLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey)));
		

		
		backButton=(LinearLayout)findViewById(R.id.backBtn);
		backButton.setOnClickListener(this);
		
		//Exchange
		exchangeLayout=(LinearLayout)findViewById(R.id.exchangeLin);
		counterLayout=(LinearLayout)findViewById(R.id.counterLin);
		
		cancelButton=(RelativeLayout)findViewById(R.id.cancelBtn);
		cancelButton.setOnClickListener(this);
		cancelButton.setBackground(AgeThemeResources.getVeryRoundedAquamarineBackground(activity));
		
		headerTitle=(TextView)findViewById(R.id.headerTitle);
		transferDescText=(TextView)findViewById(R.id.transferDescTxt);
		headerTitle.setText("Confirm Transfer");
		
		// getIntent().getExtras() is dereferenced directly, so the launching intent must carry
		// extras or this line throws.
		fromDebitAccount=getIntent().getExtras().getString("fromDebit");
		toCreditAccount=getIntent().getExtras().getString("toCredit");
		amountText=getIntent().getExtras().getString("amountStr");
		purposeText=getIntent().getExtras().getString("purposeStr");
		selectedCurrency=getIntent().getExtras().getString("selectedCurr");
		transactionId=getIntent().getExtras().getString("transactionId");
		
		exchangeRate=getIntent().getExtras().getString("exchange_rate");
		counterValue=getIntent().getExtras().getString("counter_value");
		debitCurrency=getIntent().getExtras().getString("debitCurr");
		creditCurrency=getIntent().getExtras().getString("creditCurr");
		counterValueCurrency=getIntent().getExtras().getString("counterValueCurr");
		
		//catch UI elements
		
		personNameText=(TextView)findViewById(R.id.personName);
		transferAmountText=(TextView)findViewById(R.id.transferAmount);
		fromAccountText=(TextView)findViewById(R.id.fromAccConfirm);
		toAccountText=(TextView)findViewById(R.id.toAccConfirm);
		
		//exchangeRateTxt counterValTxt
		exchangeRateText=(TextView)findViewById(R.id.exchangeRateTxt);
		counterValueText=(TextView)findViewById(R.id.counterValTxt);
		
		sliderText=(TextView)findViewById(R.id.slider_text);
		
		slider=(SeekBar)findViewById(R.id.myseek);
		slider.setOnSeekBarChangeListener(this);
		// Progress 5 is the slider's rest position; the listener methods below keep the thumb from
		// resting left of it.
		slider.setProgress(5);
		slider.setThumb(AgeThemeResources.getSwipeImage(activity));
		
		sliderText.setText("Send Money");
		
		
		//Setup values
		
		
		String fromAccNo=fromDebitAccount;
		if(fromAccNo.length()>0){
			fromAccNo=fromAccNo.substring((fromAccNo.length()-4),fromAccNo.length());
		}
		
		String toAccNo=toCreditAccount;
		if(toAccNo.length()>0){
			toAccNo=toAccNo.substring((toAccNo.length()-4),toAccNo.length());
		}
			
		
		personNameText.setText(userName);
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		// Only the exact substring ".00" is removed before formatting; for example, "1,250.00"
		// becomes "1,250", while "1,250.50" is passed unchanged.
		SpannableString amountSpanned=new SpannableString(AppHelper.formatCurrency(amountText.replace(".00", ""), selectedCurrency));
		SpannableString currencySpanned=new SpannableString(selectedCurrency);
		
		// The currency code is drawn at 70% of the text size and placed in front of the amount,
		// giving "CODE amount".
		currencySpanned.setSpan(new RelativeSizeSpan(0.7f), 0, selectedCurrency.length(),0);
		
		ssb.append(currencySpanned);
		ssb.append(" ");
		ssb.append(amountSpanned);
		
		transferAmountText.setText(ssb);
		transferDescText.setText(purposeText);
		fromAccountText.setText(fromDebitAccount);
		toAccountText.setText(toCreditAccount);
		
		
		// Exchange details only matter for cross-currency transfers, so the two rows are hidden
		// when the debit and credit codes are equal.
		if(debitCurrency.equals(creditCurrency)){//If currency is same hide exhange layout and counter value layout
			
			exchangeLayout.setVisibility(View.GONE);
			counterLayout.setVisibility(View.GONE);
			
		}else{
			try {
				// The rate is formatted with the flag set to true and no currency; if formatting
				// throws, the catch shows the raw rate string instead.
				exchangeRateText.setText(""+AppHelper.formatAmountWithCurrency(exchangeRate,true, ""));
				
			} catch (Exception e) {
				e.printStackTrace();
				exchangeRateText.setText(exchangeRate);
			}
			
			
			try {
				// The counter value is formatted with its own currency; if that fails, the raw
				// string is shown.
				counterValueText.setText(""+AppHelper.formatAmountWithCurrency(counterValue,false, counterValueCurrency));
			} catch (Exception e) {
				e.printStackTrace();
				counterValueText.setText(counterValue);
			}
		}
		
		
		taskArgs=new Bundle();
		taskArgs.putString("user", userName);
		// Grouping commas are stripped for the task, so "1,250.00" is sent as "1250.00"; the
		// decimal part is kept here, unlike the display value above.
		taskArgs.putString("amountStr", amountText.replace(",", "")); 
		taskArgs.putString("fromDebit", fromDebitAccount);
		taskArgs.putString("toCredit", toCreditAccount);
		taskArgs.putString("selectedCurr", selectedCurrency);
		taskArgs.putString("purposeStr", purposeText);
		taskArgs.putString("transactionId", transactionId);
		taskArgs.putString("counterValueCurr", counterValueCurrency);
		
		
		// The task is only created here; nothing is sent until the slider reaches its maximum.
		submitTask=new FundsTransferTask3(activity, taskArgs);
		

		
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
		// A full swipe triggers submission. The thumb is parked at 70 while the task starts, then
		// returned to 5.
		if(progress==seekBar.getMax()){
			seekBar.setProgress(70);
			
			// Execution is skipped while the task reports submitting or once its status is
			// FINISHED, so repeated swipes cannot start a second run of the same task.
			if ((!(submitTask.submitting))&&(!(submitTask.getStatus() == AsyncTask.Status.FINISHED))) {
				submitTask.execute();
			}
			
			seekBar.setProgress(5);
				
		}else if(progress<5){
			// Values below 5 are clamped back to the rest position.
			seekBar.setProgress(5);
		}
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Letting go before progress 70 snaps the thumb back to 5, so only a near-complete drag
		// stays forward.
		if(seekBar.getProgress()<70){
			seekBar.setProgress(5);
		}
	}

}

/*
 * Sets up the credit card payment form and starts a CreditCardListTask with the account number and
 * the FromCards flag taken from the launching intent. The form's labels are marked as required,
 * and the amount field gets a DecimalTextWatcher. When a child screen returns result code 10, this
 * screen finishes and reports 1500 to its caller.
 */
package com.norletec.application.ebanking_activities.transfers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.fundtransfer.CreditCardListTask;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.DecimalTextWatcher;
import com.norletec.application.utils.GlobalLogoutActivity;

public class TransferCreditCardActivity extends GlobalLogoutActivity implements View.OnClickListener {

	RelativeLayout headerLayout,rootLayout;
	LinearLayout backButton;
	TextView cardText,debitText,cardAccountText,cardHolderText,cardBalanceText,unpaidAmountText;
	EditText amountInput;

	Activity activity=this;
	
	/**
	 * Both default to empty and false and are passed unchanged to CreditCardListTask.
	 */
	String accountNumber="";
	boolean fromCards=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.transf_crd_card_act);
		
		// If reading the extras throws, both values fall back to their defaults. Note that
		// getStringExtra returns null rather than throwing when the key is missing, so
		// accountNumber can still be null here.
		try {
			accountNumber=getIntent().getStringExtra("AccountNumber");
			// getBooleanExtra yields false when "FromCards" is absent.
			fromCards=getIntent().getBooleanExtra("FromCards", false);
		} catch (Exception e) {
			e.printStackTrace();
			accountNumber="";
			fromCards=false;
		}
		
		setupViews();
		
	}
	
	private void setupViews(){
		//Set Background
		headerLayout=(RelativeLayout)findViewById(R.id.headerRel);
		// Both backgrounds are drawable ids stored as numeric strings in preferences, so a
		// non-numeric value makes parseInt throw.
		headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));
				
		
		rootLayout=(RelativeLayout)findViewById(R.id.db1_root);
		rootLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey)));
				
		
		backButton=(LinearLayout)findViewById(R.id.backBtn);
		backButton.setOnClickListener(this);
		

		amountInput=(EditText)findViewById(R.id.amountInput);
		amountInput.setTextColor(Color.WHITE);
		amountInput.setHint(Html.fromHtml("<small>Amount</small>"));
		// The watcher receives the amount field and the argument 2, as on the beneficiary form.
		amountInput.addTextChangedListener(new DecimalTextWatcher(amountInput, 2));
		
		cardText=(TextView)findViewById(R.id.cardTxt);
		debitText=(TextView)findViewById(R.id.debitTxt);
		cardAccountText=(TextView)findViewById(R.id.cardAccTxtt);
		cardHolderText=(TextView)findViewById(R.id.cardHolderTxtt);
		cardBalanceText=(TextView)findViewById(R.id.cardBalanceTxt);
		unpaidAmountText=(TextView)findViewById(R.id.unpaidAmountTxt);
		
		cardText.setText(AppHelper.withRequiredMark("Credit Cards"));
		debitText.setText(AppHelper.withRequiredMark("Debit Account"));
		cardAccountText.setText(AppHelper.withRequiredMark("Card Account"));
		cardHolderText.setText(AppHelper.withRequiredMark("Card Holder"));
		cardBalanceText.setText(AppHelper.withRequiredMark("Card Account Balance"));
		unpaidAmountText.setText(AppHelper.withRequiredMark("Unpaid Amount Balance"));
		
		
		// The list task is started at the end of setup, after every label exists, with the values
		// resolved in onCreate.
		new CreditCardListTask(TransferCreditCardActivity.this,accountNumber,fromCards).execute();
		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;

		default:
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    // Only result code 10 from a child closes this screen, reporting 1500 upward; other codes
	    // leave it open.
	    if(resultCode==10){
	    	setResult(1500);
	    	finish();
	    }
	    
	}

	
	
	

	

}

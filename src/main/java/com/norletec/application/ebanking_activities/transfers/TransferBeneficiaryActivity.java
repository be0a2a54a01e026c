/*
 * Collects a transfer to a beneficiary: it styles the form, marks the currency, source and
 * beneficiary labels as required, and limits the purpose field to alphanumeric input with a live
 * character counter. It then starts a FundTransferLoader, passing the intent's isPopup flag. The
 * screen finishes when a child screen returns result code 10 or 500, and reports 1000 or 500 to
 * its own caller.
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
import com.norletec.application.fundtransfer.FundTransferLoader;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.DecimalTextWatcher;
import com.norletec.application.utils.GlobalLogoutActivity;

public class TransferBeneficiaryActivity extends GlobalLogoutActivity implements View.OnClickListener {

	RelativeLayout headerLayout,rootLayout,submitButton;
	LinearLayout backButton;
	TextView currencyText,fromText,toText,purposeCountText;
	EditText amountInput,purposeInput;
	

	Activity activity=this;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.transf_beneficiary2);
		
		setupViews();
		
	}
	
	private void setupViews(){
		//Set Background
		headerLayout=(RelativeLayout)findViewById(R.id.headerRel);
		// The header and root backgrounds are drawable resource ids stored as decimal strings in
		// preferences and parsed here.
		headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));
				
		
		rootLayout=(RelativeLayout)findViewById(R.id.db1_root);
		rootLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey)));
				
		
		backButton=(LinearLayout)findViewById(R.id.backBtn);
		backButton.setOnClickListener(this);
		

		amountInput=(EditText)findViewById(R.id.amountInput);
		currencyText=(TextView)findViewById(R.id.currencyTxt);
		fromText=(TextView)findViewById(R.id.fromTxt);
		toText=(TextView)findViewById(R.id.toTxt);
		purposeInput=(EditText)findViewById(R.id.purposeInput);
		purposeCountText=(TextView)findViewById(R.id.purposeInputCount);
		// The counter is bound before the alphanumeric restriction is applied; both act on the
		// same purpose field.
		AppHelper.bindCharCounter(purposeInput,purposeCountText);
			

		AppHelper.restrictToAlphanumeric(purposeInput);
		
		
		currencyText.setText(AppHelper.withRequiredMark("Currency"));
		fromText.setText(AppHelper.withRequiredMark("From"));
		toText.setText(AppHelper.withRequiredMark("Pick a Beneficiary"));
		
		
		amountInput.setHint(Html.fromHtml("<small>Amount</small>"));
		amountInput.setTextColor(Color.WHITE);
		// The watcher is built with the field itself and the argument 2.
		amountInput.addTextChangedListener(new DecimalTextWatcher(amountInput, 2));
				

		
		
		submitButton=(RelativeLayout)findViewById(R.id.submitBtn);
		submitButton.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));
		
		
		// getBoolean returns false when the key is absent, but getExtras() itself must not be
		// null.
		boolean isPopup=getIntent().getExtras().getBoolean("isPopup");
		// The loader receives this activity together with isPopup and the fixed arguments 1 and
		// false, and is started right away, so its work begins as the form is shown.
		FundTransferLoader loader=new FundTransferLoader(TransferBeneficiaryActivity.this,isPopup,1,false);
		
		loader.execute();
		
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
	    
	    // A child result of 10 is reported upward as 1000, and 500 is passed through unchanged; in
	    // both cases this screen closes. Any other code leaves it open.
	    if(resultCode==10){
	    	setResult(1000);
	    	finish();
	    	
	    }else if(resultCode==500){
	    	setResult(500);
	    	finish();
	    }
	    
	}

	
	
	

	

}

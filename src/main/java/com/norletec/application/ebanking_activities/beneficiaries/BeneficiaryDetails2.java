/*
 * Opens a beneficiary detail screen whose content comes from BeneficiaryDetailsTask. onCreate
 * inflates the layout and calls setupAndLoad, which reads the intent extras, sets the main
 * layout's background from a stored preference and wires the back button. It then starts the task
 * with this activity, the routine argument, pagination and type.
 */
package com.norletec.application.ebanking_activities.beneficiaries;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.norletec.application.R;
import com.norletec.application.beneficiary.BeneficiaryDetailsTask;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;

public class BeneficiaryDetails2 extends GlobalLogoutActivity implements View.OnClickListener{

	Activity	activity = this;
	
	LinearLayout backButton;
	LinearLayout mainLayout;
	
	String[] dataArray;
	String routineArg = "";
	String pagination = "";
	String detailType = "";
	
	
	private void setupAndLoad(){
		dataArray = getIntent().getExtras().getStringArray("data");
		detailType = getIntent().getExtras().getString("type");
		// The extra key here is "routinArg", and the launching intent must use exactly that
		// spelling for the value to arrive.
		routineArg = getIntent().getExtras().getString("routinArg");
		pagination = getIntent().getExtras().getString("pagination");
		
		mainLayout = (LinearLayout) findViewById(R.id.mainLin);
		
		// Parses a drawable resource id stored as a decimal string, and throws if the preference
		// is not numeric.
		mainLayout.setBackgroundResource(Integer.parseInt(
				AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey)));
		
		backButton = (LinearLayout) findViewById(R.id.backBtn);
		backButton.setOnClickListener(this);
		
		// The argument order is activity, routine argument, pagination, then type. The task starts
		// only after the view setup above.
		BeneficiaryDetailsTask benefDetails = new BeneficiaryDetailsTask(activity,routineArg,pagination,detailType);
		benefDetails.execute();
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			this.finish();
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated before setupAndLoad so its findViewById calls resolve.
		setContentView(R.layout.benef_details2);
		
		setupAndLoad();
	}

}

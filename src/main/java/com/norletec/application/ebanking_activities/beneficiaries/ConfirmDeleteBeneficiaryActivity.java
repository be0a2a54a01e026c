/*
 * Shows the screen that confirms deleting a beneficiary and hands loading to
 * BeneficiaryDeleteDetailsTask. onCreate inflates the layout and then calls setupAndConfirm. That
 * method reads the routine argument, pagination and type extras, sets the header background from a
 * stored preference, wires the back button, and starts the task with this activity.
 */
package com.norletec.application.ebanking_activities.beneficiaries;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norletec.application.R;
import com.norletec.application.beneficiary.BeneficiaryDeleteDetailsTask;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;

public class ConfirmDeleteBeneficiaryActivity extends GlobalLogoutActivity implements View.OnClickListener{

	Activity	activity = this;
	
	LinearLayout backButton;
	RelativeLayout headerLayout;
	
	String[] dataArray;
	String routineArg = "";
	String detailType = "";
	String pagination = "";
	
	private void setupAndConfirm(){
		dataArray = getIntent().getExtras().getStringArray("data");
		routineArg = getIntent().getExtras().getString("routineArg");
		pagination = getIntent().getExtras().getString("pagination");
		detailType = getIntent().getExtras().getString("type");
		
		headerLayout = (RelativeLayout) findViewById(R.id.headerRel);
		// The header preference must hold a drawable resource id as a decimal string, or parseInt
		// throws.
		headerLayout.setBackgroundResource(Integer.parseInt(
				AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));
		
		backButton = (LinearLayout) findViewById(R.id.backBtn);
		backButton.setOnClickListener(this);
		
		// The argument order differs from BeneficiaryDetailsTask: type comes before pagination
		// here.
		BeneficiaryDeleteDetailsTask benefDetails = new BeneficiaryDeleteDetailsTask(activity,routineArg,detailType,pagination);
		benefDetails.execute();
	}
	
	@Override
	public void onClick(View v) {
		// Only the back button uses this listener, and it closes the screen.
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
		// Must come before setupAndConfirm, whose lookups need the inflated views.
		setContentView(R.layout.confirm_delete_benef_act);
		
		setupAndConfirm();
	}

}

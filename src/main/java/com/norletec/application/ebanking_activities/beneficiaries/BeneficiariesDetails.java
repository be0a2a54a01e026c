/*
 * Shows one beneficiary record read-only. onCreate inflates a layout that holds three scroll
 * sections, then populateViews reads a string array "data" and a "type" extra from the launching
 * intent. It binds the TextViews of the section that type selects, shows that section, hides the
 * other two, and copies array positions into the views. "benef" and "nonbenef" each select their
 * own section, and any other type value falls to the pending section. The back button finishes the
 * activity.
 */
package com.norletec.application.ebanking_activities.beneficiaries;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;

public class BeneficiariesDetails extends GlobalLogoutActivity implements View.OnClickListener{

	/**
	 * Passed where an Activity is needed, such as AppPreferences.getInstance, so those helpers get
	 * this screen as their context.
	 */
	Activity	activity = this;
	
	LinearLayout backButton;
	LinearLayout mainLayout;
	
	/**
	 * Positional values from the intent's "data" extra. Which index feeds which view depends on
	 * detailType, as laid out per branch in populateViews.
	 */
	String[] dataArray;
	String detailType = "";
	
	/**
	 * Bound in populateViews to IDs in the section that detailType selects. In the pending section
	 * only the person name, account number, branch and relation views are bound, and relation
	 * points at the BIC value view.
	 */
	TextView accountNameText;
	TextView personNameText;
	TextView branchText;
	TextView accNumberText;
	TextView custNameText;
	TextView firstNameText;
	TextView lastNameText;
	TextView relationText;
	TextView transfDescText;
	
	ScrollView benefDetailsScroll;
	ScrollView nonBenefDetailsScroll;
	ScrollView pendingDetailsScroll;
	
	TextView nonBenefFirstNameText;
	TextView nonBenefLastNameText;
	
	LinearLayout lastNameLayout;
	LinearLayout nonBenefLastNameLayout;
	
	/**
	 * Must run after setContentView, because every findViewById here resolves against the inflated
	 * layout and returns null before it.
	 */
	private void populateViews(){
		dataArray = getIntent().getExtras().getStringArray("data");
		
		detailType = getIntent().getExtras().getString("type");
		
		accountNameText = (TextView) findViewById(R.id.benefAccName);
		
		mainLayout = (LinearLayout) findViewById(R.id.mainLin);
		lastNameLayout = (LinearLayout) findViewById(R.id.lastNameLin);
		nonBenefLastNameLayout = (LinearLayout) findViewById(R.id.lastNameNonBenefLin);
		
		// The preference holds a drawable resource id as a decimal string, and parseInt throws
		// NumberFormatException if it holds anything else.
		mainLayout.setBackgroundResource(Integer.parseInt(
				AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey)));
		
		backButton = (LinearLayout) findViewById(R.id.backBtn);
		backButton.setOnClickListener(this);
		
		//benf layout control
		if(detailType.equals("benef")){
			// Only the views of the selected section are looked up, and the rest stay null, so the
			// fill step below repeats the same type test to touch only bound views.
			personNameText = (TextView) findViewById(R.id.personNameVal);
			branchText = (TextView) findViewById(R.id.benefBranchVal);
			accNumberText= (TextView) findViewById(R.id.accNumberVal);
			custNameText= (TextView) findViewById(R.id.custNameVal);
			firstNameText= (TextView) findViewById(R.id.firstNameVal);
			lastNameText= (TextView) findViewById(R.id.lastNameVal);
			relationText= (TextView) findViewById(R.id.relationVal);
			transfDescText= (TextView) findViewById(R.id.transfDescVal);
		}else if(detailType.equals("nonbenef")){
			personNameText = (TextView) findViewById(R.id.nonBenefPersonNameVal);
			nonBenefFirstNameText = (TextView) findViewById(R.id.nonBenefFirstNameVal);
			nonBenefLastNameText = (TextView) findViewById(R.id.nonBenefLastNameVal);
			
			personNameText = (TextView) findViewById(R.id.nonBenefPersonNameVal);
			branchText = (TextView) findViewById(R.id.nonBenefBranchVal);
			accNumberText= (TextView) findViewById(R.id.nonBenefAccNumberVal);
			custNameText= (TextView) findViewById(R.id.nonBenefCustNameVal);
			relationText= (TextView) findViewById(R.id.nonBenefRelationVal);
			transfDescText= (TextView) findViewById(R.id.nonBenefTransfDescVal);
		}else{
			// Any type string other than "benef" or "nonbenef" lands here.
			personNameText= (TextView) findViewById(R.id.pendingPersonNameVal);
			accNumberText= (TextView) findViewById(R.id.pendingAccNumberVal);
			branchText= (TextView) findViewById(R.id.pendingBranchVal);
			// The relation field is reused for the BIC value in this section, and it is filled
			// from index 3 below.
			relationText= (TextView) findViewById(R.id.pendingBICValue);
		}
		
		// All three sections are looked up whatever the type, so the visibility switch below can
		// show one section and hide the other two.
		benefDetailsScroll = (ScrollView) findViewById(R.id.benefDetailsViewScroll);
		nonBenefDetailsScroll = (ScrollView) findViewById(R.id.nonBenefDetailsViewScroll);
		pendingDetailsScroll = (ScrollView) findViewById(R.id.pendingDetailsViewScroll);

		if(detailType.equals("benef")){
			benefDetailsScroll.setVisibility(View.VISIBLE);
			nonBenefDetailsScroll.setVisibility(View.GONE);
			pendingDetailsScroll.setVisibility(View.GONE);

			// benef layout: [0] account and person name, [1] branch, [2] account number, [3]
			// customer name, [4] relation, [5] transfer description.
			accountNameText.setText(dataArray[0]);
			personNameText.setText(dataArray[0]);
			branchText.setText(dataArray[1]);
			accNumberText.setText(dataArray[2]);
			custNameText.setText(dataArray[3]);
			
			try{
				// Splits the customer name on single spaces and keeps only the first two tokens,
				// so "Ana Maria Lopez" gives first "Ana" and last "Maria". With no space, the
				// whole name goes to first name and the last-name row is hidden. For "Ana " split
				// drops the trailing empty token, so index 1 throws, and the catch leaves the
				// first name set.
				if(dataArray[3].contains(" ")){
					String[] firstNameLastName = dataArray[3].split(" ");
					firstNameText.setText(firstNameLastName[0]);
					lastNameText.setText(firstNameLastName[1]);
				}else{
					firstNameText.setText(dataArray[3]);
					lastNameLayout.setVisibility(View.GONE);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			relationText.setText(dataArray[4]);
			transfDescText.setText(dataArray[5]);
		}else if(detailType.equals("nonbenef")){
			benefDetailsScroll.setVisibility(View.GONE);
			nonBenefDetailsScroll.setVisibility(View.VISIBLE);
			pendingDetailsScroll.setVisibility(View.GONE);

			// nonbenef layout: [0] name, also split into first and last name, [1] account number,
			// [2] branch (the reverse of benef), [3] customer name, [4] relation, [5] transfer
			// description.
			accountNameText.setText(dataArray[0]);
			personNameText.setText(dataArray[0]);
			
			try{
				if(dataArray[0].contains(" ")){
					String[] firstNameLastName = dataArray[0].split(" ");
					nonBenefFirstNameText.setText(firstNameLastName[0]);
					nonBenefLastNameText.setText(firstNameLastName[1]);
				}else{
					nonBenefFirstNameText.setText(dataArray[0]);
					nonBenefLastNameLayout.setVisibility(View.GONE);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			branchText.setText(dataArray[2]);
			accNumberText.setText(dataArray[1]);
			custNameText.setText(dataArray[3]);
			relationText.setText(dataArray[4]);
			transfDescText.setText(dataArray[5]);
		}else{
			benefDetailsScroll.setVisibility(View.GONE);
			nonBenefDetailsScroll.setVisibility(View.GONE);
			pendingDetailsScroll.setVisibility(View.VISIBLE);
			
			// pending layout: [0] name, [1] account number, [2] branch, [3] BIC. Only these four
			// entries are read.
			personNameText.setText(dataArray[0]);
			accountNameText.setText(dataArray[0]);
			accNumberText.setText(dataArray[1]);
			branchText.setText(dataArray[2]);
			relationText.setText(dataArray[3]);
			
		}
		
		
	}
	
	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, and it closes the screen.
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
		// The layout must be set before populateViews runs, or its lookups find no views.
		setContentView(R.layout.benef_details);
		
		populateViews();
	}

}

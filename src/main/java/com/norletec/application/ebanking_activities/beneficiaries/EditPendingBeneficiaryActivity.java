/*
 * Form for editing a pending beneficiary. setupAndLoad reads the intent extras, themes the header
 * and marks the field labels with a red asterisk through HTML. It then starts EditBeneficiaryTask2
 * with this activity, the routine argument and pagination. Tapping a BIC, sort code or bank
 * country label, or its chosen value, opens BIC_SwiftActivity with a title naming the list.
 * onActivityResult writes the picked entry into the matching chosen-value view, and a picked
 * country also moves the asterisk between sort code and BIC.
 */
package com.norletec.application.ebanking_activities.beneficiaries;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.beneficiary.EditBeneficiaryTask2;
import com.norletec.application.model.NamedCode;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;

public class EditPendingBeneficiaryActivity extends GlobalLogoutActivity implements View.OnClickListener{

	Activity	activity = this;
	
	LinearLayout backButton;
	RelativeLayout headerLayout;
	
	TextView blfAccountText;
	TextView firstNameBenefText;
	TextView lastNameBenefText;
	TextView relationBenefText;
	TextView transfDescText;
	TextView benefContactNumText;
	TextView accNumberText;
	TextView firstNameText;
	TextView lastNameText;
	TextView fullAddress1Text;
	TextView relationText;
	TextView bankName1Text;
	/**
	 * These are public so code holding this activity can read or set the bank-field views and
	 * countryCode.
	 */
	public TextView bicText;
	public TextView bicChosenText;
	public TextView sortCodeChosenText;
	public TextView sortCodeText;
	public TextView bankCountryChosenText;
	public TextView bankCountryText;
	/**
	 * Code of the last bank country picked. It stays empty until a country result arrives.
	 */
	public String	countryCode = "";
	/**
	 * The last string array returned for a BIC or sort code pick. Only element 0 is shown.
	 */
	String[] pickedData;
	
	String[] dataArray;
	String routineArg = "";
	String detailType = "";
	String pagination = "";

	
/**
 * Binds the bank-section labels and makes this activity their click listener, so each label and
 * its chosen-value view open a picker in onClick. It needs the layout inflated first.
 */
private void setupLabels(){
		
		accNumberText= (TextView) activity.findViewById(R.id.accNumberTxt);
		firstNameText= (TextView) activity.findViewById(R.id.firstNameTxt);
		lastNameText= (TextView) activity.findViewById(R.id.lastNameTxt);
		fullAddress1Text= (TextView) activity.findViewById(R.id.fullAddress1Txt);
		relationText= (TextView) activity.findViewById(R.id.relationTxt);
		bankName1Text= (TextView) activity.findViewById(R.id.bankName1Txt);
		bicText= (TextView) activity.findViewById(R.id.BICTxt);
		bicText.setOnClickListener(this);
		bicChosenText= (TextView) activity.findViewById(R.id.BICChoosenTxt);
		bicChosenText.setOnClickListener(this);
		sortCodeChosenText= (TextView) activity.findViewById(R.id.sortCodeChosenTxt);
		sortCodeChosenText.setOnClickListener(this);
		sortCodeText= (TextView) activity.findViewById(R.id.sortCodeTxt);
		sortCodeText.setOnClickListener(this);
		bankCountryChosenText= (TextView) activity.findViewById(R.id.bankCountryChosen);
		bankCountryChosenText.setOnClickListener(this);
		bankCountryText= (TextView) activity.findViewById(R.id.bankCountryTxt);
		bankCountryText.setOnClickListener(this);
		
		// Html.fromHtml renders the font tag, so each label ends in a red asterisk.
		accNumberText.setText(Html.fromHtml("BLF Account Number<font color='#ff0000'> *</font>"));
		firstNameText.setText(Html.fromHtml("First Name<font color='#ff0000'> *</font>"));
		lastNameText.setText(Html.fromHtml("Last Name<font color='#ff0000'> *</font>"));
		fullAddress1Text.setText(Html.fromHtml("Full Address 1<font color='#ff0000'> *</font>"));
		relationText.setText(Html.fromHtml("Relationship<font color='#ff0000'> *</font>"));
		bankName1Text.setText(Html.fromHtml("Bank Name 1<font color='#ff0000'> *</font>"));
		// BIC starts starred, and onActivityResult moves the asterisk to sort code when the
		// country is US or CA.
		bicText.setText(Html.fromHtml("BIC / Swift Code<font color='#ff0000'> *</font>"));
		bankCountryText.setText(Html.fromHtml("Bank Country/Region<font color='#ff0000'> *</font>"));
		
	}
	
	
	private void setupAndLoad(){
		dataArray = getIntent().getExtras().getStringArray("data");
		routineArg = getIntent().getExtras().getString("routineArg");
		pagination = getIntent().getExtras().getString("pagination");
		detailType = getIntent().getExtras().getString("type");
		
		headerLayout = (RelativeLayout) findViewById(R.id.headerRel);
		headerLayout.setBackgroundResource(Integer.parseInt(
				AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));
		
		backButton = (LinearLayout) findViewById(R.id.backBtn);
		backButton.setOnClickListener(this);
		
		setupLabels();
		
		// Labels of the beneficiary section, bound after the bank section and starred the same
		// way.
		blfAccountText= (TextView) findViewById(R.id.BLFAccTxt);
		firstNameBenefText= (TextView) findViewById(R.id.firstNameBenefTxt);
		lastNameBenefText= (TextView) findViewById(R.id.lastNameBenefTxt);
		relationBenefText= (TextView) findViewById(R.id.relationBenefTxt);
		transfDescText= (TextView) findViewById(R.id.transfDescTxt);
		benefContactNumText= (TextView) findViewById(R.id.benefContactNumTxt);
		
		blfAccountText.setText(Html.fromHtml("BLF Account Number<font color='#ff0000'> *</font>"));
		firstNameBenefText.setText(Html.fromHtml("First Name<font color='#ff0000'> *</font>"));
		lastNameBenefText.setText(Html.fromHtml("Last Name<font color='#ff0000'> *</font>"));
		relationBenefText.setText(Html.fromHtml("Relationship With the Beneficiary<font color='#ff0000'> *</font>"));
		transfDescText.setText(Html.fromHtml("Transfer Description<font color='#ff0000'> *</font>"));
		benefContactNumText.setText(Html.fromHtml("Beneficiary\u2019s Contact Number<font color='#ff0000'> *</font>"));
		
		// Started last, once every label above is set.
		EditBeneficiaryTask2 editBenefTask = new EditBeneficiaryTask2(activity, routineArg, pagination);
		editBenefTask.execute();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // A null Intent, which arrives when the picker finishes without result data, is ignored.
	    if(data != null) {
	    	// Dispatches on resultCode, not requestCode. 329 carries a BIC pick and 328 a sort
	    	// code pick, each as a string array. 327 carries a serialized NamedCode country.
	    	if (resultCode == 329) {
			    	pickedData = data.getExtras().getStringArray("dataPick");
			    	bicChosenText.setText(pickedData[0]);
		   }else if (resultCode == 328) {
			    	pickedData = data.getExtras().getStringArray("dataPick");
			    	sortCodeChosenText.setText(pickedData[0]);
		   }else if (resultCode == 327) {
			    	NamedCode nc = (NamedCode)data.getExtras().getSerializable("dataPick");
			    	bankCountryChosenText.setText(nc.getName());
			    	countryCode = nc.getCode();
			    	// The match is exact and case-sensitive. For example, code "US" stars Sort
			    	// Code and unstars BIC, while "GB" does the reverse.
			    	if(countryCode.equals("US") || countryCode.equals("CA")){
			    		sortCodeText.setText(Html.fromHtml("Sort Code<font color='#ff0000'> *</font>"));
			    		bicText.setText(Html.fromHtml("BIC / Swift Code"));
			    	}else{
			    		sortCodeText.setText(Html.fromHtml("Sort Code"));
			    		bicText.setText(Html.fromHtml("BIC / Swift Code<font color='#ff0000'> *</font>"));
			    	}
		}
		    	
	       }
	    
	}
	
	@Override
	public void onClick(View v) {
		// One Intent variable is declared in the first picker case, and later cases reuse it
		// because all switch cases share one scope.
		switch (v.getId()) {
		case R.id.backBtn:
			this.finish();
			break;
		// A field's label and its chosen-value view open the same picker with the same title and
		// request code.
		case R.id.BICTxt:
			Intent intent = new Intent(activity,BIC_SwiftActivity.class);
			intent.putExtra("title", "Swift");
			activity.startActivityForResult(intent, 329);
			break;
		case R.id.BICChoosenTxt:
			intent = new Intent(activity,BIC_SwiftActivity.class);
			intent.putExtra("title", "Swift");
			activity.startActivityForResult(intent, 329);
			break;
		case R.id.sortCodeChosenTxt:
			intent = new Intent(activity,BIC_SwiftActivity.class);
			intent.putExtra("title", "Sort");
			activity.startActivityForResult(intent, 328);
			break;
		case R.id.sortCodeTxt:
			intent = new Intent(activity,BIC_SwiftActivity.class);
			intent.putExtra("title", "Sort");
			activity.startActivityForResult(intent, 328);
			break;
		// The bank country picker uses request code 328, the same as sort code. Where its result
		// lands is decided by resultCode in onActivityResult.
		case R.id.bankCountryChosen:
			intent = new Intent(activity,BIC_SwiftActivity.class);
			intent.putExtra("title", "Bank");
			activity.startActivityForResult(intent, 328);
			break;
		case R.id.bankCountryTxt:
			intent = new Intent(activity,BIC_SwiftActivity.class);
			intent.putExtra("title", "Bank");
			activity.startActivityForResult(intent, 328);
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated before setupAndLoad so setupLabels and the other lookups find their views.
		setContentView(R.layout.edit_pending_benef_act);
		
		setupAndLoad();
	}

}

/*
 * Displays the result rows of a fee lookup together with car details the caller passes. onCreate
 * reads the row list and the car number, code and production year from the intent. populateViews
 * then binds the text views and fills them: owner names and car type come from the first row, and
 * every fee amount from the last row. Rows are string arrays read by fixed index, so the first row
 * needs at least six entries and the last row at least eleven.
 */
package com.norletec.application.ebanking_activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;

import java.util.ArrayList;

public class MecaniqueDetailsActivity extends GlobalLogoutActivity{
	Activity activity;
	TextView lastNameTxt,firstNameTxt,carTypeTxt,carPlateNumberTxt,plateCodeTxt,
	productionYearTxt,totalFeesTxt,mecaniqueTaxTxt,penaltyFeesTxt,discountPenaltyTxt,
	discountedAmountTxt,duePenaltyAmountTxt,dueMonthTxt;
	RelativeLayout headerRelLayout;
	LinearLayout backBtn;
	/**
	 * Must be non-empty, since get(0) is read; with a single row, that row serves as both the
	 * first and the last.
	 */
	ArrayList<String[]> feeRows;
	String carNumber,carCode,yearProduction;
	public void populateViews(){
		activity = this;
		
		backBtn = (LinearLayout)findViewById(R.id.backBtn);
		headerRelLayout = (RelativeLayout)findViewById(R.id.headerRel);
		
		lastNameTxt = (TextView)findViewById(R.id.tvLastName);
		firstNameTxt = (TextView)findViewById(R.id.tvFirstName);
		carTypeTxt = (TextView)findViewById(R.id.tvCarType);
		carPlateNumberTxt = (TextView)findViewById(R.id.tvCarPlateNumber);
		plateCodeTxt = (TextView)findViewById(R.id.tvPlateNumberCode);
		productionYearTxt = (TextView)findViewById(R.id.tvProductionYear);
		totalFeesTxt = (TextView)findViewById(R.id.tvTotalFees);
		mecaniqueTaxTxt = (TextView)findViewById(R.id.tvMecaniqueTax);
		penaltyFeesTxt = (TextView)findViewById(R.id.tvPenaltyFees);
		discountPenaltyTxt = (TextView)findViewById(R.id.tvDiscountPenalty);
		discountedAmountTxt = (TextView)findViewById(R.id.tvDiscountedAmount);
		duePenaltyAmountTxt = (TextView)findViewById(R.id.tvDuePenaltyAmount);
		dueMonthTxt = (TextView)findViewById(R.id.tvDueMonth);
		
		// Concatenating with "" turns a null cell into the text "null" instead of throwing.
		firstNameTxt.setText(""+feeRows.get(0)[0]);
		lastNameTxt.setText(""+feeRows.get(0)[1]);
		carTypeTxt.setText(""+feeRows.get(0)[5]);

		carPlateNumberTxt.setText(carNumber);
		plateCodeTxt.setText(carCode);
		productionYearTxt.setText(""+ yearProduction);

		// Fee amounts come from the last row
		totalFeesTxt.setText(""+feeRows.get(feeRows.size()-1)[3]);
		// Example: with three rows, size()-1 is 2, so these lines read feeRows.get(2) and the
		// middle row is never shown.
		mecaniqueTaxTxt.setText(""+feeRows.get(feeRows.size()-1)[4]);
		penaltyFeesTxt.setText(""+feeRows.get(feeRows.size()-1)[7]);
		discountPenaltyTxt.setText(""+feeRows.get(feeRows.size()-1)[9]);
		discountedAmountTxt.setText(""+feeRows.get(feeRows.size()-1)[6]);
		duePenaltyAmountTxt.setText(""+feeRows.get(feeRows.size()-1)[8]);
		dueMonthTxt.setText(""+feeRows.get(feeRows.size()-1)[10]);

		headerRelLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mecanique_details);
		// Unchecked cast: an ArrayList with another element type passes this cast, and the failure
		// only appears when a row is indexed in populateViews.
		feeRows = (ArrayList<String[]>) getIntent().getSerializableExtra("data");
		carNumber = getIntent().getStringExtra("carNumber");
		carCode = getIntent().getStringExtra("carCode");
		yearProduction = getIntent().getStringExtra("yearProduction");
		// Runs last because it reads the four fields set just above.
		populateViews();
	}
}

/*
 * Collects a card number, a plate number code and a production year, checks them, and hands them
 * to MecaniqueFeesTask. onCreate inflates the layout and calls initViews. initViews binds the
 * views, fills the plate-code spinner with a prompt entry followed by the codes, and wires the
 * spinner, submit and back listeners. The spinner listener keeps selectedPlateCode in step with
 * the current choice, blank while the prompt is shown, and the submit listener reads that field
 * together with the two text inputs.
 */
package com.norletec.application.ebanking_activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.norletec.application.R;
import com.norletec.application.adapters.PlateCarSpinnerAdapter;
import com.norletec.application.mecanique.MecaniqueFeesTask;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;

import java.util.ArrayList;

public class MecaniqueActivity extends GlobalLogoutActivity{
	Activity activity;
	Spinner plateCodeSpinner;
	ArrayList<String> plateCodes;
	RelativeLayout headerRel;
	EditText cardNumberEdit,unusedEdit,productionYearEdit;
	RelativeLayout submitBtn;
	LinearLayout backBtn;
	/**
	 * Empty means no real code is chosen, and the submit check rejects an empty value.
	 */
	String selectedPlateCode = "";
	public void initViews(){
		activity = this;
		backBtn = (LinearLayout)findViewById(R.id.backBtn);
		headerRel = (RelativeLayout)findViewById(R.id.headerRel);
		cardNumberEdit = (EditText)findViewById(R.id.etCardNumber);
		plateCodeSpinner = (Spinner)findViewById(R.id.sPlateNumberCode);
		productionYearEdit = (EditText)findViewById(R.id.etProductionYear);
		submitBtn = (RelativeLayout)findViewById(R.id.submitBtn);
		headerRel.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));
		plateCodes = new ArrayList<String>();
		// Index 0 is a prompt, not a code; the selection listener compares against this exact
		// text, so changing it here means changing it there too.
		plateCodes.add("Select plate number code");
		plateCodes.add("A");
		plateCodes.add("AG - AP");
		plateCodes.add("B");
		plateCodes.add("C");
		plateCodes.add("C1");
		plateCodes.add("G");
		plateCodes.add("J");
		plateCodes.add("M");
		plateCodes.add("N");
		plateCodes.add("O");
		plateCodes.add("P");
		plateCodes.add("R");
		plateCodes.add("S");
		plateCodes.add("T");
		plateCodes.add("Y");
		plateCodes.add("Z");
		PlateCarSpinnerAdapter plateCarSpinnerAdapter = new PlateCarSpinnerAdapter(plateCodes,activity);
		plateCodeSpinner.setAdapter(plateCarSpinnerAdapter);
		plateCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				try {
					// The text comparison, not the position, decides whether the prompt is
					// selected; any other entry is stored as the chosen code.
					if(!plateCodes.get(plateCodeSpinner.getSelectedItemPosition()).equals("Select plate number code")){
						selectedPlateCode = plateCodes.get(plateCodeSpinner.getSelectedItemPosition());
					}
					else{
						selectedPlateCode = "";
					}
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
        submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String creditCardNumber = cardNumberEdit.getText().toString();
				String plateNumberCode = selectedPlateCode;
				String productionYear =  productionYearEdit.getText().toString();
				// All three inputs must be non-empty, otherwise a toast asks for the mandatory
				// fields and nothing is sent.
				if(creditCardNumber!=null && !creditCardNumber.isEmpty() &&
						plateNumberCode!=null && !plateNumberCode.isEmpty()
						&& !productionYear.isEmpty() && productionYear !=null){
					// A card number of four characters or fewer, such as "1234", gets the
					// not-accessible toast instead of a request, while "12345" passes; the
					// production year's format is not checked here.
					if(creditCardNumber.length() > 4){
						submitRequest(creditCardNumber,plateNumberCode,productionYear);
					}
					else{
						AppHelper.showToast(activity,"Service not accessible for this vehicle");
					}
				}
				else {
					AppHelper.showToast(activity,"Please enter all mandatory fields");
				}
			}
		});
        backBtn.setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View v) {
  				activity.finish();
  			}
  		});

	}
	public void submitRequest(String creditCardNumber,String plateNumberCode,
			String productionYear){
		// A new task is built for each submission, and the strings are passed exactly as typed,
		// without trimming.
		new MecaniqueFeesTask(activity,creditCardNumber,plateNumberCode,productionYear).execute();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mecanique);
		initViews();
	}
}

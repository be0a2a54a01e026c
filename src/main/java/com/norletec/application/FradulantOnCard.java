/*
 * Screen for reporting card fraud. It binds inputs for a CIF number, cheque number and amount, two
 * spinners filled from the currency and yes/no string arrays, a date-lost field and an attach
 * button. A date-set listener writes the picked day into the shared calendar field and rejects any
 * date later than now. When a date is accepted, updateDateDisplay formats it once for storage
 * (dateText) and once for display (displayDate). dateSelected records whether the last pick was
 * accepted, and onClick switches on the date field and attach button ids.
 */
package com.norletec.application;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norletec.application.utils.GlobalActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class FradulantOnCard extends GlobalActivity implements View.OnClickListener {
	Activity activity = this;

	/**
	 * Holds the chosen date and is changed in place by the listener even when a pick is rejected,
	 * so after a rejected future date it still holds that future day.
	 */
	Calendar calendar;
	DatePickerDialog.OnDateSetListener dateSetListener;

	EditText CIFNumberInput;
	EditText chequeNumberInput;
	EditText amountInput;
	Spinner currencySpinner;
	Spinner stopCardSpinner;

	/**
	 * True only after the most recent pick passed the future-date check.
	 */
	boolean dateSelected;

	TextView dateLostView;
	TextView attachButton;

	/**
	 * Human-readable form of the date shown in dateLostView; dateText holds the numeric dd/MM/yyyy
	 * form.
	 */
	String displayDate;
	String dateText;

	private void initViews() {
		CIFNumberInput = (EditText) findViewById(R.id.CIFNumberInput);

		chequeNumberInput = (EditText) findViewById(R.id.chequeNumberInput);

		amountInput = (EditText) findViewById(R.id.amountInput);

		currencySpinner = (Spinner) findViewById(R.id.spinnerCurrency);

		stopCardSpinner = (Spinner) findViewById(R.id.spinnerStopCard);

		dateLostView = (TextView) findViewById(R.id.dateLostInput);
		dateLostView.setOnClickListener(this);

		attachButton = (TextView) findViewById(R.id.attachBtn);
		attachButton.setOnClickListener(this);

		calendar = Calendar.getInstance();
		dateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				calendar.set(Calendar.YEAR, year);
				// monthOfYear is zero-based, like Calendar.MONTH, so it is stored unchanged.
				calendar.set(Calendar.MONTH, monthOfYear);
				calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

				// Only year, month and day are set, so the time of day stays at the moment
				// initViews ran, which is earlier than now; picking today therefore passes and
				// picking tomorrow fails.
				if ((calendar.getTimeInMillis() > (Calendar.getInstance()
						.getTimeInMillis()))) {
					Toast.makeText(
							activity,
							"You can't choose a future date. Please choose a prior date.",
							Toast.LENGTH_SHORT).show();
					dateSelected = false;
					return;
				}
				updateDateDisplay();
				dateSelected = true;
			}
		};

		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>
		(activity, R.layout.spinner_item, activity.getResources().getStringArray(R.array.currency));

		currencySpinner.setAdapter(adapter1);

		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>
		(activity, R.layout.spinner_item, activity.getResources().getStringArray(R.array.yes_no));

		stopCardSpinner.setAdapter(adapter2);

		currencySpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		stopCardSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
	}

	private void updateDateDisplay() {
		// Locale.US fixes English day and month names and Western digits, whatever the device
		// locale.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy",
				Locale.US);
		SimpleDateFormat displayDateFormat = new SimpleDateFormat(
				"EE dd MMM yyyy", Locale.US);

		dateText = dateFormat.format(calendar.getTime());
		displayDate = displayDateFormat.format(calendar.getTime());

		dateLostView.setText(displayDate);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.dateLostInput:

			break;
		case R.id.attachBtn:

			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fradulant_on_card);
		initViews();
	}
}

/*
 * Shows a from/to date dialog with the same layout as the date range dialog, but with no saved
 * range and no minimum date; both pickers accept only dates earlier than the current moment.
 * Nothing in this class assigns defaultFromDate or defaultToDate, so unless they are set from
 * outside before onCreateView, bindViews fills only the to date with today. Submit checks that
 * both dates are present and in order. What it passes depends on whether onAttach found a
 * listener: the shown dd-MM-yyyy texts, or the converted parameter strings after casting the
 * activity.
 */
package com.norletec.application.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/*
 * StatementDateDialog - dialog for selecting a from/to date range.
 *
 * Extends DialogFragment with clickable date fields opening a DatePickerDialog.
 *
 * Key behaviors:
 * - The to date defaults to today
 * - Validates that neither date is in the future and from <= to
 * - Submit collects the selected dates and calls listener.onDatesSelected()
 */
public class StatementDateDialog extends DialogFragment implements View.OnClickListener {

	View rootView;
	Activity activity;
	StatementDateListener listener;
	TextView closeButton;

	RelativeLayout submitButton;

	TextView fromDateText;
	TextView toDateText;

	/**
	 * Holds the last picked date and seeds each new picker.
	 */
	Calendar calendar;

	DatePickerDialog.OnDateSetListener dateSetListener;
	boolean fromPickerActive;
	boolean toPickerActive;
	boolean isDateSet;

	/**
	 * Display strings in dd-MM-yyyy, used by the submit checks.
	 */
	String fromDateValue;
	String toDateValue;

	/**
	 * Dates after AppHelper conversion with spaces removed, passed when the listener is obtained
	 * at submit time.
	 */
	String fromDateParam;
	String toDateParam;

	/**
	 * Both stay empty unless set from outside the class before bindViews runs.
	 */
	String defaultFromDate = "";
	String defaultToDate = "";

	/**
	 * @return A new instance of StatementDateDialog.
	 */
	public static StatementDateDialog newInstance() {

		StatementDateDialog instance = new StatementDateDialog();
		return  instance;
	}

	public StatementDateDialog() {
		// Required empty public constructor
	}

	private void bindViews() {

		closeButton =  rootView.findViewById(R.id.closeDialogBtn);
		closeButton.setOnClickListener(this);

		fromDateText =  rootView.findViewById(R.id.fromDateInput);
		fromDateText.setOnClickListener(this);

		toDateText =  rootView.findViewById(R.id.toDateInput);
		toDateText.setOnClickListener(this);

		submitButton = rootView.findViewById(R.id.submitBtn);
		submitButton.setOnClickListener(this);

		submitButton.setBackground(AgeThemeResources.getVeryRoundedCornerBackground(activity));

		calendar = Calendar.getInstance();

		// One callback serves both pickers; the active flags choose which field receives the date.
		dateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year,
								  int monthOfYear, int dayOfMonth) {
				// The time of day stays as captured when the calendar was created, so picking
				// today gives a pickedDate just before now and is accepted, while tomorrow is
				// rejected.
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, monthOfYear);
				calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

				long todayDate = Calendar.getInstance().getTimeInMillis();
				long pickedDate = calendar.getTimeInMillis();

				if (fromPickerActive && !toPickerActive){
					if (pickedDate < todayDate){
						updateDateTexts();
					}else {
						AppHelper.showToast(activity, "From date cannot be in the future");
					}
				}else {
					// The to date gets the same check against the present, with its own message.
					if (pickedDate < todayDate){
						updateDateTexts();
					}else {
						AppHelper.showToast(activity, "The date cannot be greater than today");
					}
				}
			}
		};

		// With no defaults, only the to date is filled and the from date stays null until picked.
		if (defaultFromDate.equals("") || defaultToDate.equals("")){
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy",Locale.US);
			toDateValue = sdf.format(calendar.getTime());
			toDateText.setText(toDateValue);
			String toDateStr = AppHelper.reformatDateDmyToYmd(toDateValue);
			toDateStr = toDateStr.replace(" ","");
			toDateParam = toDateStr;
		}else {
			fromDateText.setText(formatDate(defaultFromDate));
			toDateText.setText(formatDate(defaultToDate));

			fromDateValue = formatDate(defaultFromDate);
			toDateValue = formatDate(defaultToDate);

			fromDateParam = defaultFromDate;
			toDateParam = defaultToDate;
		}
	}

	/**
	 * Writes the calendar's date into the active field only; nothing changes when neither flag is
	 * set.
	 */
	private void updateDateTexts(){
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy",Locale.US);

		if (fromPickerActive && !toPickerActive) {
			fromDateValue =  sdf.format(calendar.getTime());
			fromDateText.setText(fromDateValue);

			String fromDateStr = AppHelper.reformatDateDmyToYmd(fromDateValue);
			fromDateStr = fromDateStr.replace(" ","");
			fromDateParam = fromDateStr;

		}else if (!fromPickerActive && toPickerActive){
			toDateValue =  sdf.format(calendar.getTime());
			toDateText.setText(toDateValue);

			String toDateStr = AppHelper.reformatDateDmyToYmd(toDateValue);
			toDateStr = toDateStr.replace(" ","");
			toDateParam = toDateStr;
		}
	}

	/**
	 * Converts yyyyMMdd to dd-MM-yyyy with lenient parsing, and returns an empty string on null or
	 * unparseable input.
	 */
	public String formatDate(String inputDate){
		String formattedDate = "";

		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			Calendar cal = Calendar.getInstance();
			cal.setTime(dateFormat.parse(inputDate));

			//Get date formatted
			dateFormat = new SimpleDateFormat("dd-MM-yyyy");
			formattedDate = dateFormat.format(cal.getTime());

		}catch (Exception e){
			formattedDate = "";
			e.printStackTrace();
		}

		return formattedDate;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// Otherwise listener stays null until submit casts the activity.
		if (context instanceof StatementDateListener) {
			listener = (StatementDateListener) context;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){

			case R.id.closeDialogBtn: dismiss();
				break;
			case R.id.fromDateInput:
				fromPickerActive = true;
				toPickerActive = false;
				// Opens on the calendar's current date with no minimum date.
				DatePickerDialog datePickerDialog = new DatePickerDialog(activity, dateSetListener, calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				datePickerDialog.show();
				break;
			case R.id.toDateInput:
				fromPickerActive = false;
				toPickerActive = true;
				DatePickerDialog dpicker = new DatePickerDialog(activity, dateSetListener, calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				dpicker.show();
				break;
			case R.id.submitBtn:

				if (listener !=null){
					// Both display strings must be non-empty, and the from date is null until the
					// user picks it.
					if (fromDateValue == null || toDateValue == null || fromDateValue.equals("") || toDateValue.equals("")){
						AppHelper.showToast(activity,"Date is mandatory");
					}else {
						// Compared as AppHelper.parseDateToMillis values; equal dates are
						// accepted.
						if (AppHelper.parseDateToMillis(fromDateValue) > AppHelper.parseDateToMillis(toDateValue) ){
							AppHelper.showToast(activity,"Choose a valid date");
							return;
						}

						// Passes the two displayed dd-MM-yyyy texts, from field first.
						listener.onDatesSelected( fromDateText.getText().toString(), toDateText.getText().toString());
						dismiss();
					}
				}else {
					// The host activity must implement StatementDateListener, or this cast throws
					// ClassCastException.
					listener = (StatementDateListener) activity;

					if (fromDateValue == null || toDateValue == null || fromDateValue.equals("") || toDateValue.equals("")){
						AppHelper.showToast(activity,"Date is mandatory");
					}else {
						if (AppHelper.parseDateToMillis(fromDateValue) > AppHelper.parseDateToMillis(toDateValue) ){
							AppHelper.showToast(activity,"Choose a valid date");
							return;
						}
						// Passes the converted parameter strings, to date first.
						listener.onDatesSelected(toDateParam, fromDateParam);
						dismiss();
					}
				}

				break;

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No arguments are read; newInstance sets none.
		getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.set_date_dialog, container, false);

		// Must be set before bindViews, which passes it to the theme helper and the pickers.
		activity = getActivity();
		bindViews();
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
		getDialog().getWindow().getAttributes().windowAnimations = R.style.share_dialog_anim;
	}

	/**
	 * Receives the chosen range; which strings arrive depends on the submit branch taken.
	 */
	public interface StatementDateListener {
		void onDatesSelected(String toDate, String fromDate);
	}
}

/*
 * Shows a from/to date dialog whose first values come from saved preferences chosen by the
 * cardType argument, and passes the chosen range to a DateRangeListener. newInstance stores the
 * arguments. onCreate reads them and turns the yyyyMMdd back date into Calendar-style year, month
 * and day fields. onCreateView sets the activity and then calls bindViews, which needs both of
 * those already in place. Each date field click sets two flags that mark one picker as active; the
 * shared calendar and those flags decide which display string and parameter string updateDateTexts
 * writes. Submit checks that both display strings are present and in order, then calls the
 * listener.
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
import com.norletec.application.utils.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/*
 * DateRangeDialog - dialog for selecting a date range (from/to).
 *
 * Extends DialogFragment with clickable date fields opening a DatePickerDialog.
 *
 * Key behaviors:
 * - Loads previously saved date ranges from AppPreferences based on card type
 *   (current, credit card, loan, TDA, POS, SWIFT, card statement)
 * - Validates from date not in the future and from <= to
 * - Minimum date set from maxBackDate argument if provided
 * - Submit passes the selected dates to listener.onDatesSelected()
 */
public class DateRangeDialog extends DialogFragment implements View.OnClickListener {

	View rootView;
	Activity activity;
	DateRangeListener listener;
	TextView closeButton;

	boolean isPosOrSwift;

    /**
     * Both start empty, so when there is no arguments bundle, bindViews matches no card type and
     * no minimum date is applied.
     */
    String cardType ="";
    String maxBackDate = "";

    /**
     * Expected in yyyyMMdd, the input formatDate parses; an empty value means nothing is saved for
     * this card type.
     */
    String defaultFromDate = "";
    String defaultToDate = "";

    /**
     * Earliest pickable date, with minMonth zero-based as Calendar wants; all three are zero when
     * no back date was given or it failed to parse.
     */
    int minYear = 0;
    int minMonth = 0;
    int minDay = 0;

	RelativeLayout submitButton;

	TextView fromDateText;
	TextView toDateText;

	/**
	 * Holds the last picked date and seeds every new picker, so opening the to picker after
	 * choosing a from date starts on that from date.
	 */
	Calendar calendar;

	DatePickerDialog.OnDateSetListener dateSetListener;
	/**
	 * onClick sets exactly one of these to true before it shows a picker; both are false before
	 * any date field is clicked.
	 */
	boolean fromPickerActive;
	boolean toPickerActive;
	boolean isDateSet;

	/**
	 * Display strings in dd-MM-yyyy, read by the submit checks; fromDateValue stays null until a
	 * saved range or a picked date fills it.
	 */
	String fromDateValue;
	String toDateValue;

	/**
	 * Values handed to the listener: either the raw saved preference strings, or the
	 * AppHelper.reformatDateDmyToYmd result of the display strings with spaces removed.
	 */
	String fromDateParam;
	String toDateParam;

	/**
	 * @param isPOS_SWIFT true if a POS or SWIFT date filter dialog is created
	 * @param cardType selects which saved date range is shown, e.g. "Current Accounts Summary",
	 *  "Credit Card Accounts Summary", "Loan Accounts Summary", "TDA", "POS", "SWIFT", "acc_stat" or "cardStatement"
	 * @param accountMaxBackDate earliest selectable date in yyyyMMdd format, or empty
	 * @return A new instance of DateRangeDialog.
	 */
	public static DateRangeDialog newInstance(boolean isPOS_SWIFT, String cardType, String accountMaxBackDate) {
		
		// Arguments travel in a Bundle so the framework can rebuild the fragment through the empty
		// constructor and still read them in onCreate.
		DateRangeDialog instance = new DateRangeDialog();
		Bundle args = new Bundle();
		args.putBoolean("isPOS_SWIFT",isPOS_SWIFT);
		args.putString("cardType",cardType);
		args.putString("accountMaxBackDate",accountMaxBackDate);
		
		instance.setArguments(args);
		return  instance;
	}

	public DateRangeDialog() {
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

		// Starts at the current date and time, so the first picker opens on today.
		calendar = Calendar.getInstance();

		// One callback serves both pickers; the active flags tell it which field the picked date
		// belongs to.
		dateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year,
								  int monthOfYear, int dayOfMonth) {
				// Only the date fields change, and the time of day stays as captured when the
				// calendar was created. Picking today therefore gives a pickedDate slightly
				// earlier than now and passes, while picking tomorrow fails.
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, monthOfYear);
				calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

				long todayDate = Calendar.getInstance().getTimeInMillis();
				long pickedDate = calendar.getTimeInMillis();

				// Only a from date is checked against the present; a to date is accepted whatever
				// its value.
				if (fromPickerActive && !toPickerActive){
					if (pickedDate < todayDate){
						updateDateTexts();
					}else {
						AppHelper.showToast(activity, "From date cannot be in the future");
					}
				}else {
					updateDateTexts();
				}

			}
		};

		// Each summary type reads its own pair of preference keys; an unrecognised type leaves
		// both defaults empty.
		if (cardType.equals("Current Accounts Summary")) {
            defaultFromDate = AppPreferences.getInstance(activity).getPref(AppPreferences.currentAccFromKey);
            defaultToDate = AppPreferences.getInstance(activity).getPref(AppPreferences.currentAccToKey);
        } else if (cardType.equals("Credit Card Accounts Summary")) {
            defaultFromDate = AppPreferences.getInstance(activity).getPref(AppPreferences.creditCardAccFromKey);
            defaultToDate = AppPreferences.getInstance(activity).getPref(AppPreferences.creditCardAccToKey);
        } else if (cardType.equals("Loan Accounts Summary")) {
            defaultFromDate = AppPreferences.getInstance(activity).getPref(AppPreferences.loanAccFromKey);
            defaultToDate = AppPreferences.getInstance(activity).getPref(AppPreferences.loanAccToKey);
        } else if (cardType.equals("TDA")) {
            defaultFromDate = AppPreferences.getInstance(activity).getPref(AppPreferences.tdaAccFromKey);
            defaultToDate = AppPreferences.getInstance(activity).getPref(AppPreferences.tdaAccToKey);
        } else if (cardType.equals("POS")) {
            defaultFromDate = AppPreferences.getInstance(activity).getPref(AppPreferences.posAccFromKey);
            defaultToDate = AppPreferences.getInstance(activity).getPref(AppPreferences.posAccToKey);
        } else if (cardType.equals("SWIFT")) {
            defaultFromDate = AppPreferences.getInstance(activity).getPref(AppPreferences.swiftAccFromKey);
            defaultToDate = AppPreferences.getInstance(activity).getPref(AppPreferences.swiftAccToKey);
        }

        // "acc_stat" reuses the current account keys.
        if(cardType.equals("acc_stat")) {
            defaultFromDate = AppPreferences.getInstance(activity).getPref(AppPreferences.currentAccFromKey);
            defaultToDate = AppPreferences.getInstance(activity).getPref(AppPreferences.currentAccToKey);
        }

        // The card statement type reads its own card statement keys.
        if(cardType.equals("cardStatement")) {
            defaultFromDate = AppPreferences.getInstance(activity).getPref(AppPreferences.keyCardStatementAccToKey);
            defaultToDate = AppPreferences.getInstance(activity).getPref(AppPreferences.keyCardStatementAccFromKey);
        }

		// If either saved value is missing, only the to side is filled with today and the from
		// date stays null, so submit reports a missing date until the user picks one.
		if (defaultFromDate.equals("") || defaultToDate.equals("")){
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy",Locale.US);
			toDateValue = sdf.format(calendar.getTime());
			toDateText.setText(toDateValue);
			String toDateStr = AppHelper.reformatDateDmyToYmd(toDateValue);
			toDateStr = toDateStr.replace(" ","");
			toDateParam = toDateStr;
		}else {
			// Saved values are shown in dd-MM-yyyy form and passed on raw as params; if formatDate
			// fails, the display value is empty and submit treats the date as missing.
			fromDateText.setText(formatDate(defaultFromDate));
			toDateText.setText(formatDate(defaultToDate));

			fromDateValue = formatDate(defaultFromDate);
			toDateValue = formatDate(defaultToDate);

			fromDateParam = defaultFromDate;
			toDateParam = defaultToDate;
		}
	}

	/**
	 * Copies the calendar's date into whichever field is active; it does nothing when neither flag
	 * is set.
	 */
	private void updateDateTexts(){
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy",Locale.US);

		if (fromPickerActive && !toPickerActive) {
			fromDateValue =  sdf.format(calendar.getTime());
			fromDateText.setText(fromDateValue);

			// The space removal only affects whatever AppHelper returns; the display string keeps
			// its dd-MM-yyyy form.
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
	 * Turns yyyyMMdd into dd-MM-yyyy using the default locale, and returns an empty string on null
	 * or unparseable input. Parsing is lenient by default, so an out-of-range month or day rolls
	 * forward instead of failing.
	 */
	public String formatDate(String inputDate){
		String formattedDate = "";

		try {
			// Input format: yyyyMMdd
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

		// If the host does not implement the interface, listener stays null and submit casts the
		// activity later instead.
		if (context instanceof DateRangeListener) {
			listener = (DateRangeListener) context;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){

			case R.id.closeDialogBtn: dismiss();
				break;
			case R.id.fromDateInput:
				// The flags are set before the picker is shown so the shared callback knows which
				// field to update.
				fromPickerActive = true;
				toPickerActive = false;
                DatePickerDialog datePickerDialog = new DatePickerDialog(activity, dateSetListener, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                // A minimum applies only while maxBackDate is non-empty; when its parse in
                // onCreate failed, it was emptied, so no minimum is set.
                if (maxBackDate !=null && !maxBackDate.isEmpty()){
                    Calendar minCalendar = Calendar.getInstance();
                    // set(year, month, day) leaves the time of day at the current moment.
                    minCalendar.set(minYear,minMonth,minDay);
                    datePickerDialog.getDatePicker().setMinDate(minCalendar.getTimeInMillis());
                }
                datePickerDialog.show();
				break;
			case R.id.toDateInput:
				fromPickerActive = false;
				toPickerActive = true;
                DatePickerDialog dpicker = new DatePickerDialog(activity, dateSetListener, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                if (maxBackDate !=null && !maxBackDate.isEmpty()){
                    Calendar minCalendar = Calendar.getInstance();
                    minCalendar.set(minYear,minMonth,minDay);
                    dpicker.getDatePicker().setMinDate(minCalendar.getTimeInMillis());
                }
                dpicker.show();
				break;
			case R.id.submitBtn:

             if (listener !=null){
                 // Both display strings must be non-empty; with no saved range, the from date
                 // stays null until it is picked.
                 if (fromDateValue == null || toDateValue == null || fromDateValue.equals("") || toDateValue.equals("")){
                     AppHelper.showToast(activity,"Date is mandatory");
                 }else {
                     // Dates are compared as AppHelper.parseDateToMillis values of the display
                     // strings; equal from and to dates pass.
                     if (AppHelper.parseDateToMillis(fromDateValue) > AppHelper.parseDateToMillis(toDateValue) ){
                         AppHelper.showToast(activity,"Choose a valid date");
                         return;
                     }

                     // Arguments follow the interface order, to date first and then from date.
                     listener.onDatesSelected(toDateParam, fromDateParam);
                     dismiss();
                 }
             }else {
                 // The host activity must implement DateRangeListener here, otherwise this cast
                 // throws ClassCastException.
                 listener = (DateRangeListener) activity;

                 if (fromDateValue == null || toDateValue == null || fromDateValue.equals("") || toDateValue.equals("")){
                     AppHelper.showToast(activity,"Date is mandatory");
                 }else {
                     if (AppHelper.parseDateToMillis(fromDateValue) > AppHelper.parseDateToMillis(toDateValue) ){
                         AppHelper.showToast(activity,"Choose a valid date");
                         return;
                     }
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
		if (getArguments()!=null){
			isPosOrSwift = (boolean) getArguments().get("isPOS_SWIFT");
			cardType = (String) getArguments().get("cardType");
            maxBackDate = (String) getArguments().get("accountMaxBackDate");

            if (maxBackDate !=null && !maxBackDate.isEmpty()){
                // After formatDate, the string splits on "-" into day, month and year at indexes
                // 0, 1 and 2. If formatDate returned empty, index 2 throws, the catch zeroes the
                // fields, and onClick skips the minimum because maxBackDate is now empty.
                maxBackDate = formatDate(maxBackDate);
                try {
                    minYear = Integer.parseInt(maxBackDate.split("-")[2]);
                    // For example, month text 11 becomes 10 after the decrement below, matching
                    // Calendar's zero-based months.
                    minMonth = Integer.parseInt(maxBackDate.split("-")[1]);
                    minDay = Integer.parseInt(maxBackDate.split("-")[0]);
                    // Calendar months are zero-based
                    minMonth = minMonth -1;
                }catch (Exception e){
                    minYear = 0;
                    minMonth = 0;
                    minDay = 0;
                    e.printStackTrace();
                }
            }
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.set_date_dialog, container, false);

		// Must come before bindViews, which passes the activity to the theme helper, the
		// preferences and the pickers.
		activity = getActivity();
		bindViews();
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Runs once the view exists, when getDialog() returns the dialog whose window is changed
		// here.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
		getDialog().getWindow().getAttributes().windowAnimations = R.style.share_dialog_anim;
	}

	/**
	 * Receives the range as the to date first and then the from date.
	 */
	public interface DateRangeListener {
		void onDatesSelected(String toDate, String fromDate);
	}
}

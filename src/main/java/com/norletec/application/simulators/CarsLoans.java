/*
 * Collects car loan inputs, checks them and hands them to CarLoanTask. initViews wires widgets
 * whose listeners keep shared fields current: the status spinner sets isNewCar and shows or hides
 * the production-year input, the circular seek bar sets loanPeriod, the segmented group sets
 * fundingAmount and the switch sets currency. A submit click runs the age check for used cars,
 * then submitLoanRequest, which validates the amounts with isSelfFinanceBelowMinimum before
 * starting the task. onActivityResult closes this screen when a later screen reports 2000 or 2222,
 * and forwards 2222 to its own caller.
 */
package com.norletec.application.simulators;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.norletec.application.R;
import com.norletec.application.loan.CarLoanTask;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.DecimalTextWatcher;
import com.norletec.application.utils.GlobalActivity;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.Calendar;

import me.tankery.lib.circularseekbar.CircularSeekBar;

public class CarsLoans extends GlobalActivity implements View.OnClickListener, NumberPicker.OnValueChangeListener {
    Spinner carStatusSpinner;
    LinearLayout backButton;
    DatePickerDialog.OnDateSetListener dateSetListener;
    EditText priceInput,selfFinanceInput;
    TextView headerTitleText,seekArcLabel;
    TextView carProductInput,carProductText;
    SwitchCompat currencySwitch;
    Activity activity = this;
    CircularSeekBar seekArc;
    RelativeLayout submitLayout;
    SegmentedGroup segmentedGroup;
    ImageView logoImage;
    /**
     * These defaults hold until a listener fires. loanPeriod "12" matches seek progress 0,
     * fundingAmount "100" matches stdFr100, and currency "USD" matches the unchecked switch.
     */
    String loanPeriod = "12",currency = "USD",lastValue = "",
            selectedStatus = "",fundingAmount = "100";
    /**
     * Captured once in initViews, so both pickers open at the date of that moment rather than the
     * time they are shown.
     */
    Calendar calendar;
    int selectedYear,selectedMonth,selectedDay;
    RelativeLayout headerLayout;
    /**
     * isNewCar starts true to match spinner position 0, and it is rewritten each time an item is
     * selected.
     */
    boolean isNewCar = true,isFromProducts = false;

    /**
     * Must run after setContentView. It reads the isFromProducts extra and registers every
     * listener, so until it returns the shared fields hold their declared defaults.
     */
    private void initViews() {
        calendar = Calendar.getInstance();
        headerLayout = findViewById(R.id.headerRel);
        // The preference must be a numeric resource id or parseInt throws. The
        // getCarLoanBackground call further down replaces this background, so only that later one
        // is visible.
        headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));
        headerTitleText = findViewById(R.id.headerTitle);
        headerTitleText.setText("Car Loan");

        carStatusSpinner = findViewById(R.id.carStatusSpinner);
        backButton = findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);
        currencySwitch = findViewById(R.id.currencySwitcher);
        selfFinanceInput = findViewById(R.id.selfFinanceInput);
        seekArc = findViewById(R.id.seekArc);
        seekArcLabel = findViewById(R.id.seekArcProgress);
        segmentedGroup = findViewById(R.id.segmentedGroup);
        // Passed on to CarLoanTask; the launching intent must carry extras or getExtras() is null
        // here.
        isFromProducts = getIntent().getExtras().getBoolean("isFromProducts");
        submitLayout = findViewById(R.id.submitBtn);
        submitLayout.setOnClickListener(this);
        carProductText = findViewById(R.id.carProdTxt);
        carProductInput = findViewById(R.id.carProdInput);
        carProductInput.setOnClickListener(this);

        priceInput = findViewById(R.id.price);
        priceInput.setTextColor(Color.WHITE);
        priceInput.setHint(Html.fromHtml("<small>Car Price (USD)</small>"));
        // Both amount fields get a DecimalTextWatcher. Their text is later read with commas
        // removed, so "20,000" reaches parseDouble as "20000".
        priceInput.addTextChangedListener(new DecimalTextWatcher(priceInput, 100));
        selfFinanceInput.addTextChangedListener(new DecimalTextWatcher(selfFinanceInput, 100));
        selfFinanceInput.setHint(Html.fromHtml("<small>Should be a minimum of 25% of the Loan Amount</small>"));

        // All three states map to white, so the radio labels stay white whether checked, unchecked
        // or pressed.
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_checked }, // unchecked
                new int[] { android.R.attr.state_checked },  // checked
                new int[] { android.R.attr.state_pressed }  // pressed
        };
        int[] colors = new int[] {
                Color.WHITE,
                Color.WHITE,
                Color.WHITE,
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);
        // Looked up on the activity, not on a dialog, so both radio buttons must be part of the
        // used_cars_loans layout.
        RadioButton stdFr100 = activity.findViewById(R.id.stdFr100);
        stdFr100.setTextColor(colorStateList);
        RadioButton stdFr250 = activity.findViewById(R.id.stdFr250);
        stdFr250.setTextColor(colorStateList);

        logoImage = findViewById(R.id.ivLogo);
        logoImage.setImageDrawable(AgeThemeResources.getLogoDrawable(activity));
        headerLayout.setBackgroundResource(AgeThemeResources.getCarLoanBackground(activity));
        seekArc.setCircleProgressColor(AgeThemeResources.getTierButtonColor(activity));
        seekArc.setPointerColor(AgeThemeResources.getTierButtonColor(activity));
        seekArc.setPointerHaloColor(AgeThemeResources.getTierButtonColor(activity));
        submitLayout.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));

        // Only the two known ids change fundingAmount; any other id keeps the previous value.
        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.stdFr100:
                        fundingAmount = "100";
                        break;
                    case R.id.stdFr250:
                        fundingAmount = "250";
                        break;
                }
            }
        });

        // Items come from the car_status string array, and each is shown with the spinner_item
        // layout.
        ArrayAdapter dataAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item,
                activity.getResources().getStringArray(R.array.car_status));
        carStatusSpinner.setAdapter(dataAdapter);
        carStatusSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(
                            AdapterView<?> parent, View view, int position, long id) {
                        // Android typically fires this once for position 0 after the adapter is
                        // set, so the new-car hint and the hidden year input also apply at start.
                        // The text of the shown item is forced to black.
                        selectedStatus = String.valueOf(carStatusSpinner.getSelectedItem());
                        ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
                        // Position 0 counts as a new car. Every other position counts as used and
                        // shows the production-year input, which isCarWithinAgeLimit later reads.
                        if(position == 0) {
                            isNewCar = true;
                            carProductText.setVisibility(View.GONE);
                            selfFinanceInput.setHint(Html.fromHtml(
                                    "<small>Should be a minimum of 25% of the Loan Amount</small>"));
                            carProductInput.setVisibility(View.GONE);
                        }else{
                            isNewCar = false;
                            selfFinanceInput.setHint(Html.fromHtml(
                                    "<small>Should be a minimum of 30% of the Loan Amount</small>"));
                            carProductText.setVisibility(View.VISIBLE);
                            carProductInput.setVisibility(View.VISIBLE);
                        }
                    }

                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                }
        );

        seekArc.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar seekArc, float progress, boolean fromUser) {
                // Rounds progress to whole steps of 12 months. Progress 2.4 rounds to 2, giving 12
                // + 2*12 = 36, and progress 0 gives 12.
                int rounded = Math.round(progress);
                loanPeriod = String.valueOf(12 + (rounded * 12));
                seekArcLabel.setText(loanPeriod + " \nmonths");

            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {

            }

        });

        currencySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the switch label and the currency field change; the amount hints and checks
                // stay as they are.
                if(isChecked){
                    currency = "LBP";
                }else{
                    currency = "USD";
                }
                currencySwitch.setText(currency);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 2000 closes just this screen. For 2222 the code is set again before finishing so
        // the screen that opened this one receives it too.
        if(resultCode ==2000){
            finish();
        }else if(resultCode ==2222){
            setResult(2222);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.carProdInput:
                // The production-year input opens the NumberPicker dialog of showYearPicker.
                showYearPicker();
                break;
            case R.id.backBtn:
                finish();
                break;
            case R.id.submitBtn:
                // Any parse failure in the checks below lands here and is logged, and the user
                // is asked to fill all fields. An example is an empty production year.
                try {
                    // New cars skip the age check, so an empty year field never blocks them. Used
                    // cars must pass it before any amount is looked at.
                    if(isNewCar) {
                        submitLoanRequest();
                    }else {
                        if(!isCarWithinAgeLimit()){
                            // AppConstants.MAX_CAR_AGE_YEARS is the age limit in years, both
                            // here and in isCarWithinAgeLimit.
                            AppHelper.showToast(activity, "Production Date should be maximum "
                                    +AppConstants.MAX_CAR_AGE_YEARS+ " years old from current date");
                        }else {
                            submitLoanRequest();
                        }
                    }
                } catch (Exception e) {
                    // Any exception from the year parse, the amount parses or building the task
                    // ends here.
                    e.printStackTrace();
                    AppHelper.showToast(activity, "Fill all fields");
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.used_cars_loans);
        initViews();
    }

    /**
     * Shows a system DatePickerDialog reduced to its year column and writes the chosen year into
     * carProductInput.
     */
    public void showDatePicker(){
        try {
            dateSetListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    // Only the year of the picked date is kept, written as text.
                    carProductInput.setText(year+"");
                }
            };

            final DatePickerDialog dialog = new DatePickerDialog(activity, R.style.YearDialog,
                    dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            // A max date one second before now keeps today's later moments and all future dates
            // out of the picker.
            long now = System.currentTimeMillis() - 1000;
            dialog.getDatePicker().setMaxDate(now);
            dialog.setTitle("");

            int year    = dialog.getDatePicker().getYear();
            int month = dialog.getDatePicker().getMonth();
            int day     = dialog.getDatePicker().getDayOfMonth();
            // only the year column stays visible
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Looks up the platform's internal spinner ids by name. getIdentifier returns 0
                // for an unknown name and findViewById may return null, so each step is guarded
                // and a missing id just leaves that column as it is.
                int daySpinnerId = Resources.getSystem().getIdentifier("day", "id", "android");
                if (daySpinnerId != 0) {
                    View daySpinner = dialog.getDatePicker().findViewById(daySpinnerId);
                    if (daySpinner != null) {
                        daySpinner.setVisibility(View.GONE);
                    }
                }

                int monthSpinnerId = Resources.getSystem().getIdentifier("month", "id", "android");
                if (monthSpinnerId != 0) {
                    View monthSpinner = dialog.getDatePicker().findViewById(monthSpinnerId);
                    if (monthSpinner != null) {
                        monthSpinner.setVisibility(View.GONE);
                    }
                }

                int year_SpinnerId = Resources.getSystem().getIdentifier("year", "id", "android");
                if (year_SpinnerId != 0) {
                    View year_Spinner = dialog.getDatePicker().findViewById(year_SpinnerId);
                    if (year_Spinner != null) {
                        year_Spinner.setVisibility(View.VISIBLE);
                    }
                }
            }
            dialog.show();
        }catch (Exception e){
            // If building or showing the dialog throws, the error is logged and no picker appears.
            e.printStackTrace();
        }
    }
    /**
     * Unlike showDatePicker, this builds its own Dialog around a NumberPicker from
     * dialog_number_picker and does not depend on the platform's internal spinner ids.
     */
    public void showYearPicker(){
        // This DatePickerDialog is never shown. It exists so its DatePicker reports the year from
        // calendar, which becomes the picker's maximum.
        final DatePickerDialog dialog = new DatePickerDialog(activity, R.style.YearDialog,
                dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        long now = System.currentTimeMillis() - 1000;
        dialog.getDatePicker().setMaxDate(now);
        dialog.setTitle("");

        int year    = dialog.getDatePicker().getYear();
        int month = dialog.getDatePicker().getMonth();
        int day     = dialog.getDatePicker().getDayOfMonth();
        final Dialog d = new Dialog(CarsLoans.this);
        d.setTitle("");
        d.setContentView(R.layout.dialog_number_picker);
        Button b1 = d.findViewById(R.id.button1);
        Button b2 = d.findViewById(R.id.button2);
        final NumberPicker yearPicker = d.findViewById(R.id.numberPicker1);
        // The range runs from 1900 to the current year. Wrap is off, so scrolling past either end
        // does not jump to the other.
        yearPicker.setMaxValue(year);
        yearPicker.setMinValue(1900);
        yearPicker.setWrapSelectorWheel(false);
        yearPicker.setValue(year);
        yearPicker.setOnValueChangedListener(this);

        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only OK writes the year. onValueChange is empty, so scrolling alone leaves
                // carProductInput unchanged.
                carProductInput.setText(String.valueOf(yearPicker.getValue()));
                d.dismiss();

            }
        });
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss(); // dismiss the dialog
            }
        });
        d.show();
    }


    /**
     * Declared to throw so parse errors reach the catch in onClick, which shows "Fill all fields".
     */
    private void submitLoanRequest() throws Exception {
        // Commas are stripped so grouped input parses. The stripped strings, not the parsed
        // numbers, are what CarLoanTask receives.
        String invoicePrice = priceInput.getText().toString().replace(",","");
        String selfFinanceAmount = selfFinanceInput.getText().toString().replace(",","");


        // The empty check has to come first, because parseDouble("") throws. Amounts are parsed
        // as double so large prices don't overflow and the decimals the watchers allow are read.
        if (!invoicePrice.equals("") && !selfFinanceAmount.equals("")) {
            // Checks run in order and stop at the first failure. Price 20000 with down payment
            // 25000 shows the first toast, 20000 with 20000 shows the second, and only input that
            // passes every check reaches CarLoanTask.
            if (Double.parseDouble(invoicePrice) < Double.parseDouble(selfFinanceAmount)) {
                AppHelper.showToast(activity, "The price is less than the Down payment");
            } else if (Double.parseDouble(invoicePrice) == Double.parseDouble(selfFinanceAmount)) {
                AppHelper.showToast(activity, "The price is equal to the Down payment");
            } else if (Integer.parseInt(loanPeriod) == 0) {
                AppHelper.showToast(activity, "Enter a loan period");
            } else if (isSelfFinanceBelowMinimum()) {
                if(isNewCar) {
                    AppHelper.showToast(activity, "The minimum required self financing is " + 25 + "%");
                }else {
                    AppHelper.showToast(activity, "The minimum required self financing is " + 30 + "%");
                }
            } else {
                // Builds the request from the current loanPeriod and fundingAmount field values,
                // as last set by the seek bar and segmented group.
                CarLoanTask carLoanTask = new CarLoanTask(activity, invoicePrice,
                        isNewCar, selfFinanceAmount, loanPeriod, fundingAmount,isFromProducts);
                carLoanTask.execute();
            }
        } else {
            AppHelper.showToast(activity, "Fill all fields");
        }
    }

    /**
     * Compares calendar years only. A car exactly MAX_CAR_AGE_YEARS years old passes, and one year
     * older fails.
     */
    private boolean isCarWithinAgeLimit() throws Exception {
        Calendar rightNow = Calendar.getInstance();
        int currYear = rightNow.get(Calendar.YEAR);
        int productionYear = Integer.parseInt(carProductInput.getText().toString());
        int diff = currYear - productionYear;
        if (diff > AppConstants.MAX_CAR_AGE_YEARS) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns true when the down payment is below the required share of the price.
     */
    private boolean isSelfFinanceBelowMinimum() throws Exception {
        String invoicePrice = priceInput.getText().toString().replace(",","");
        String selfFinance = selfFinanceInput.getText().toString().replace(",","");
        double minPercentage;
        // New cars use THRESHOLD_LOW and used cars THRESHOLD_HIGH, each multiplied by the price.
        // Both amounts are parsed again here without an empty check, so this relies on
        // submitLoanRequest having rejected empty fields first.
        minPercentage = isNewCar ? AppConstants.THRESHOLD_LOW : AppConstants.THRESHOLD_HIGH;
        // Uses double so the fractional minimum is not truncated. For a threshold of 0.25, a price
        // of 20000 needs at least 5000, so 4999 returns true. Used cars need at least 30%.
        if ((Double.parseDouble(selfFinance)) < (Double.parseDouble(invoicePrice) * minPercentage)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onValueChange(NumberPicker numberPicker, int i, int i1) {

    }

}

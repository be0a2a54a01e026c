/*
 * Provides a form for reporting a lost or stolen cheque, with CIF and cheque-number fields and a
 * date field filled through a date picker. selectedDate starts at the current time and holds each
 * picked date. The listener rejects future dates with a toast; otherwise it formats the date into
 * dateNumeric and dateLong and shows the long form. dateValid records whether the last pick was
 * accepted.
 */
package com.norletec.application;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norletec.application.utils.GlobalActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class StolenChequeFraud extends GlobalActivity implements View.OnClickListener {

    RelativeLayout commitBtn;
    TextView dateLostText;
    EditText CIFNumberInput, chequeNumberInput;
    /**
     * Shared by the picker and the listener: the picker opens at this value, and the listener
     * overwrites it on every pick, including a rejected future date, so the next picker opens
     * there.
     */
    Calendar selectedDate;
    Activity activity = StolenChequeFraud.this;
    DatePickerDialog.OnDateSetListener dateSetListener;
    String dateNumeric, dateLong;
    boolean dateValid;

    private void bindViews() {
        commitBtn = (RelativeLayout) findViewById(R.id.commitBtn);
        commitBtn.setOnClickListener(this);
        CIFNumberInput = (EditText) findViewById(R.id.CIFNumberInput);
        chequeNumberInput = (EditText) findViewById(R.id.chequeNumberInput);
        dateLostText = (TextView) findViewById(R.id.dateLostInput);
        dateLostText.setOnClickListener(this);

        // Holds the current time of day as well as the date; picking a day changes only year,
        // month and day.
        selectedDate = Calendar.getInstance();

        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                selectedDate.set(Calendar.YEAR, year);
                selectedDate.set(Calendar.MONTH, monthOfYear);
                selectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // The kept time of day takes part in this check, so picking today passes while any
                // later day is rejected and dateValid becomes false.
                if (selectedDate.getTimeInMillis() > Calendar.getInstance().getTimeInMillis()) {
                    Toast.makeText(activity, "You can't choose a future date. Please choose a prior date.", Toast.LENGTH_SHORT).show();
                    dateValid = false;
                } else {
                    updateDateLabels();
                    dateValid = true;
                }

            }

        };

    }
    private void updateDateLabels() {
        // Locale.US keeps month and weekday names in English whatever the device locale is; the
        // numeric form is two-digit day and month with a four-digit year, and the long form adds a
        // short weekday and short month name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        SimpleDateFormat dateFormatLong = new SimpleDateFormat("EE dd MMM yyyy", Locale.US);
        dateNumeric = dateFormat.format(selectedDate.getTime());
        dateLong = dateFormatLong.format(selectedDate.getTime());
        dateLostText.setText(dateLong);


    }
    @Override
    public void onClick(View v) {
    if (v.getId()== R.id.dateLostInput){

            // Calendar.MONTH is zero-based, as DatePickerDialog expects, so no adjustment is
            // needed; Calendar.DATE is the same field as DAY_OF_MONTH.
            new DatePickerDialog(activity, dateSetListener, selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DATE)).show();

    }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stolen_cheque_fraud);
        // Must follow setContentView so the views exist when bindViews looks them up.
        bindViews();
    }
}

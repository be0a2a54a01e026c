/*
 * Lets the user pick a card from a spinner and a loss date from a date picker dialog, and rejects
 * dates later than the current moment. onCreate sets the layout and then calls initViews, which
 * wires the views and builds the date listener. The listener writes the chosen day into the shared
 * lostDate calendar. Only an accepted date reaches updateDateText, which formats the date and
 * shows it in dateLostView.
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
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norletec.application.utils.GlobalActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@SuppressWarnings("ALL")
public class SendReportFraud extends GlobalActivity implements View.OnClickListener {
    Activity activity = this;
    RelativeLayout commitButton;
    Spinner cardSpinner;
    EditText cifNumberInput;
    /**
     * Starts at the moment initViews runs, so it keeps that time of day after a day is picked, and
     * it supplies the dialog's starting date.
     */
    Calendar lostDate;
    TextView dateLostView;
    String formattedDate;
    String formattedDateLong;
    /**
     * Set to true only when the last picked date was not later than now, and false otherwise.
     */
    boolean dateValid;
    DatePickerDialog.OnDateSetListener dateSetListener;

    private void initViews() {
        commitButton = findViewById(R.id.commitBtn);
        commitButton.setOnClickListener(this);

        cardSpinner = findViewById(R.id.spinnerCard);
        cifNumberInput = findViewById(R.id.CIFNumberInput);
        dateLostView = findViewById(R.id.dateLostInput);
        dateLostView.setOnClickListener(this);

        lostDate = Calendar.getInstance();
        dateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // The calendar is changed before the check, so a rejected future day stays in
                // lostDate and becomes the dialog's starting day next time.
                lostDate.set(Calendar.YEAR, year);
                lostDate.set(Calendar.MONTH, monthOfYear);
                lostDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // Compares full timestamps, so picking today passes: the stored time of day is
                // from initViews, which is earlier than the current time.
                if (lostDate.getTimeInMillis() > Calendar.getInstance().getTimeInMillis()) {
                    Toast.makeText(activity, "You can't choose a future date. Please choose a prior date.", Toast.LENGTH_SHORT).show();
                    dateValid = false;
                } else {
                    updateDateText();
                    dateValid = true;
                }
            }

        };

        // The spinner's entries come from the cards string array, and its selection listener does
        // nothing.
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, R.layout.spinner_item, getResources().getStringArray(R.array.cards));
        cardSpinner.setAdapter(arrayAdapter);
        cardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    // *
    // * updates the date text box of the calendar
    // *
    private void updateDateText() {

        SimpleDateFormat sdf;
        SimpleDateFormat dtFormat;

        // Locale.US keeps English day and month abbreviations whatever the device language is.
        sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        dtFormat = new SimpleDateFormat("EE dd MMM yyyy", Locale.US);


        // The short dd/MM/yyyy form is only kept in a field, and the field shows the long form.
        formattedDate = sdf.format(lostDate.getTime());
        formattedDateLong = dtFormat.format(lostDate.getTime());
        dateLostView.setText(formattedDateLong);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dateLostInput:
                // Calendar.MONTH is zero-based, which is the month format DatePickerDialog
                // expects, and Calendar.DATE is the day of the month.
                new DatePickerDialog(activity, dateSetListener, lostDate.get(Calendar.YEAR), lostDate.get(Calendar.MONTH),
                        lostDate.get(Calendar.DATE)).show();

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById there depends on it.
        setContentView(R.layout.send_report);
        initViews();
    }

}

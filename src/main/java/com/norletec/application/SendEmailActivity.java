/*
 * Builds a stolen-cheque report from three inputs and sends it through AppHelper.sendEmail to a
 * fixed call-center address. The inputs are a CIF number, a cheque number and a date of loss
 * chosen in a DatePickerDialog. The shared calendar field stores the chosen date and seeds the
 * picker each time it opens. The onDateSet listener writes into the calendar and refreshes the
 * date strings through updateDateText. The send button needs both text fields and a chosen date,
 * then sends the report and finishes.
 */
package com.norletec.application;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.GlobalActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SendEmailActivity extends GlobalActivity implements View.OnClickListener {

    Activity activity = this;
    LinearLayout backButton, branchButton;
    RelativeLayout sendButton;
    EditText cifInput;
    EditText chequeInput;
    TextView dateText;
    /**
     * Starts at the current date and time, and is changed only by the date picker listener.
     */
    Calendar calendar;
    DatePickerDialog.OnDateSetListener dateListener;
    /**
     * formattedDate (dd/MM/yyyy) goes into the email and displayDate is shown on screen; both stay
     * null until a date is picked.
     */
    String formattedDate, displayDate;
    boolean dateChosen;

    private void setupViews() {

        backButton = findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);

        branchButton = findViewById(R.id.chooseBranchLin);
        branchButton.setOnClickListener(this);

        sendButton = findViewById(R.id.sendBtn);
        sendButton.setOnClickListener(this);

        cifInput = findViewById(R.id.CIF_Input);
        chequeInput = findViewById(R.id.chequeNumberInput);

        dateText = findViewById(R.id.dateOfLossInput);
        dateText.setOnClickListener(this);

        calendar = Calendar.getInstance();
        dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // The picker's month is zero-based, like Calendar.MONTH, so it is stored without
                // adjustment.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                updateDateText();
                dateChosen = true;
            }
        };
    }

    /**
     * Locale.US fixes the digits and the English weekday and month abbreviations whatever the
     * device language. For the fifth of March, the email form starts "05/03/", and the screen
     * shows the weekday, then "05 Mar", then the year.
     */
    private void updateDateText() {
        String dateFormat = "dd/MM/yyyy";
        String dateFormat2 = "EE dd MMM yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
        SimpleDateFormat sdf2 = new SimpleDateFormat(dateFormat2, Locale.US);
        formattedDate = sdf.format(calendar.getTime());
        displayDate = sdf2.format(calendar.getTime());
        dateText.setText(displayDate);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;

            case R.id.dateOfLossInput:
                // The picker opens at the calendar's current value, so reopening it shows the last
                // date chosen.
                new DatePickerDialog(activity, dateListener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
                break;

            case R.id.sendBtn:
                String cif = cifInput.getText().toString();
                String cheque = chequeInput.getText().toString();
                // The text fields are not trimmed, so whitespace alone passes. The date check
                // relies on formattedDate, which is null until a date is picked.
                if (cif.equals("") || cheque.equals("") || formattedDate == null || formattedDate.equals(""))
                    AppHelper.showToast(activity, "Fill Fields");
                else {
                    // The body has three dash-prefixed lines: the CIF number, the cheque number
                    // and the date in dd/MM/yyyy.
                    AppHelper.sendEmail(activity, new String[]{"callcenter@bank.example"}, "Stolen cheque report",
                            "- CIF Number: " + cif + "\n- Cheque Number: " + cheque + "\n- Date of Loss: " + formattedDate);
                    // The activity finishes right after the email is handed to AppHelper.
                    finish();
                }

                break;
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before setupViews looks up the inputs and buttons.
        setContentView(R.layout.send_email_act);
        setupViews();
    }
}

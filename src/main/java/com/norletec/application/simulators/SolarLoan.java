/*
 * Collects a solar heater loan amount and a term chosen on a circular dial, then hands both to
 * SolarHeaterLoanTask. setupViews, run from onCreate after the layout is set, themes the header
 * from a stored preference, wires the buttons and keeps the months field in step with the dial. On
 * submit, commas are stripped from the amount, and only an empty amount is rejected before the
 * task runs. Result codes from screens opened later either close this activity or are passed back
 * to its caller.
 */
package com.norletec.application.simulators;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.loan.SolarHeaterLoanTask;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.DecimalTextWatcher;
import com.norletec.application.utils.GlobalActivity;

import me.tankery.lib.circularseekbar.CircularSeekBar;

public class SolarLoan extends GlobalActivity implements View.OnClickListener {


    Activity activity = this;


    TextView headerTitle;
    RelativeLayout headerLayout,submitButton;
    LinearLayout backButton;

    EditText priceInput;

    /**
     * Term in months as text, 12 until the dial first moves; this is the value sent to the task.
     */
    String months = "12";

    CircularSeekBar seekArc;
    TextView seekArcProgressText;
    /**
     * Read from the "isFromProducts" intent extra and forwarded unchanged to the task.
     */
    boolean fromProducts = false;

    private void setupViews(){

        this.headerLayout = (RelativeLayout) findViewById(R.id.headerRel);
        // The preference holds a drawable resource id as decimal text; text that is not an integer
        // makes parseInt throw NumberFormatException, and setup stops there.
        this.headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));

        this.headerTitle = (TextView) findViewById(R.id.headerTitle);
        this.headerTitle.setText("Solar Heater Loan");

        this.submitButton = (RelativeLayout) findViewById(R.id.submitBtn);
        this.submitButton.setOnClickListener(this);

        this.backButton = (LinearLayout) findViewById(R.id.backBtn);
        this.backButton.setOnClickListener(this);


        // The starting intent must carry extras; getBoolean gives false when the key is absent.
        Bundle b = getIntent().getExtras();
        this.fromProducts = b.getBoolean("isFromProducts");


        this.priceInput = (EditText) findViewById(R.id.price);
        this.priceInput.setTextColor(Color.WHITE);
        this.priceInput.setHint(Html.fromHtml("<small>Loan Amount in LBP</small>"));
        // Submit strips commas from this field, so a grouped amount such as "1,500,000" reaches
        // the task as "1500000".
        this.priceInput.addTextChangedListener(new DecimalTextWatcher(this.priceInput, 100));

        seekArc= (CircularSeekBar) findViewById(R.id.seekArc);
        seekArcProgressText = (TextView) findViewById(R.id.seekArcProgress);

        // Progress is rounded to the nearest step, e.g. progress 2.4 rounds to 2 and gives 2*12+12
        // = 36 months, shown with "months" on a second line.
        seekArc.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener(){

            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, float progress, boolean fromUser) {

                // each step of the dial adds 12 months, starting at 12
                months = String.valueOf(Math.round(progress) *12 +12);
                seekArcProgressText.setText(months + " \nmonths");

            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {

            }
        });




    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.solar_loan);

        setupViews();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 2000 closes this screen; 2222 is passed on to the caller before closing
        if (resultCode == 2000) {
            this.finish();
        }
        else if (resultCode == 2222) {
            setResult(2222);
            this.finish();
        }

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.backBtn:
                this.finish();
                break;

            case R.id.submitBtn:
                try {

                    // No amount bounds are checked on this screen; only an empty amount stops
                    // submission, with a toast.
                    String price = priceInput.getText().toString().replace(",", "");

                    if (price.equals("") || months.equals("0")) {
                        AppHelper.showToast(this.activity, "Fill all fields");
                    } else {

                        // The task receives the amount and the months as text, along with the
                        // products flag.
                        SolarHeaterLoanTask loanInfo = new SolarHeaterLoanTask(this.activity,price,months,fromProducts);
                        loanInfo.execute();
                    }
                }catch (Exception e){
                    // Any failure while reading the field or starting the task is only logged, and
                    // the user sees no message.
                    e.printStackTrace();
                }
                break;

        }

    }
}

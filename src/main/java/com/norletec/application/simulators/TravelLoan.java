/*
 * Collects a travel loan amount in USD, a term from a circular dial and a grace period from a
 * spinner, then starts TravelLoanTask with them. setupViews, run from onCreate after the layout is
 * set, wires the inputs and then applies the logo, header, button and dial colours from
 * AgeThemeResources. On submit, commas are stripped from the amount, and only amounts from 500 to
 * 6000 inclusive start the task. Result codes from screens opened later either close this activity
 * or are passed back to its caller.
 */
package com.norletec.application.simulators;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.loan.TravelLoanTask;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.DecimalTextWatcher;
import com.norletec.application.utils.GlobalActivity;

import me.tankery.lib.circularseekbar.CircularSeekBar;

public class TravelLoan extends GlobalActivity implements View.OnClickListener {


    Activity activity = this;


    TextView headerTitle;
    RelativeLayout headerLayout,submitButton;
    LinearLayout backButton;

    EditText priceInput;
    EditText selfFinanceInput;
    Spinner gracePeriodSpinner;

    /**
     * Starts at 6, the value the dial formula gives at progress 0, so submitting without touching
     * the dial sends 6 months.
     */
    String months = "6";
    /**
     * The zero-based position of the chosen grace period item, kept as text; "0" until a selection
     * is reported.
     */
    String gracePeriod = "0";

    CircularSeekBar seekBar;
    TextView seekArcProgressText;
    /**
     * Read from the "isFromProducts" intent extra and forwarded to the task.
     */
    boolean fromProducts;

    ImageView logoImage;

    private void setupViews(){

        this.headerLayout = (RelativeLayout) findViewById(R.id.headerRel);
        // This background is replaced further down by the themed travel background; the preference
        // is still parsed, so text that is not an integer throws here.
        this.headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(this.activity).getPref(AppPreferences.headerBackgroundKey)));

        this.headerTitle = (TextView) findViewById(R.id.headerTitle);
        this.headerTitle.setText("Travel Loan");

        this.backButton = (LinearLayout) findViewById(R.id.backBtn);
        this.backButton.setOnClickListener(this);

        this.submitButton = (RelativeLayout) findViewById(R.id.submitBtn);
        this.submitButton.setOnClickListener(this);

        // The starting intent must carry extras; getBoolean gives false when the key is absent.
        Bundle b = getIntent().getExtras();
        this.fromProducts = b.getBoolean("isFromProducts");

        this.priceInput = (EditText) findViewById(R.id.price);
        this.priceInput.setTextColor(Color.WHITE);
        this.priceInput.setHint(Html.fromHtml("<small>Loan Amount (USD)</small>"));
        this.priceInput.addTextChangedListener(new DecimalTextWatcher(this.priceInput, 100));

        this.selfFinanceInput = (EditText) findViewById(R.id.selfFinanceInput);

        this.gracePeriodSpinner = (Spinner) findViewById(R.id.gracePeriodsSpinner);

        this.seekBar = (CircularSeekBar) findViewById(R.id.seekArc);
        this.seekArcProgressText = (TextView) findViewById(R.id.seekArcProgress);

        // Items come from the gracePeriod_travel array; only the selected position is kept, never
        // the item text.
        ArrayAdapter<String> gracePeriodAdapter = new ArrayAdapter<String>(this.activity, R.layout.spinner_item, activity.getResources().getStringArray(R.array.gracePeriod_travel));
        this.gracePeriodSpinner.setAdapter(gracePeriodAdapter);
        this.gracePeriodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // e.g. picking the third item stores "2".
                gracePeriod = String.valueOf(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Progress is rounded to a whole step, e.g. progress 5.6 rounds to 6 and gives 6*1+6 = 12
        // months.
        this.seekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener(){

            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, float progress, boolean fromUser) {

                // each step of the dial adds one month, starting at 6
                months = String.valueOf(Math.round(progress)*1 +6);
                seekArcProgressText.setText(months + " \nmonths");

            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {

            }
        });

        this.logoImage = (ImageView) findViewById(R.id.ivLogo);
        this.logoImage.setImageDrawable(AgeThemeResources.getLogoDrawable(activity));

        // Set after the preference-based header, so the themed background is the one shown.
        this.headerLayout.setBackgroundResource(AgeThemeResources.getTravelLoanBackground(activity));
        this.submitButton.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));

        // The progress arc, pointer and pointer halo all take the same tier button colour.
        seekBar.setCircleProgressColor(AgeThemeResources.getTierButtonColor(activity));
        seekBar.setPointerColor(AgeThemeResources.getTierButtonColor(activity));
        seekBar.setPointerHaloColor(AgeThemeResources.getTierButtonColor(activity));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.travel_loan);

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

                    // Commas are removed so parseDouble accepts grouped input, e.g. "6,000" becomes
                    // 6000.
                    String price = priceInput.getText().toString().replace(",", "");

                    // months only ever holds text built from a number, from its initializer or
                    // from the dial formula, so in practice only an empty amount shows this toast.
                    if (price.equals("") || months.equals("")) {
                        AppHelper.showToast(this.activity, "Fill Fields");
                    } else if (!(Double.parseDouble(price) >= 500 && Double.parseDouble(price) <= 6000)) {
                        AppHelper.showToast(this.activity, "Loans should be between $500 & $6,000");
                    } else {

                        // The grace period goes to the task as the spinner index text, not as the
                        // label shown.
                        TravelLoanTask loanInfo = new TravelLoanTask(this.activity, price, months, this.gracePeriod, this.fromProducts);
                        loanInfo.execute();
                    }
                }catch (Exception e){
                    // Text that is not a number makes parseDouble throw; that case ends here and
                    // is only logged, with no toast.
                    e.printStackTrace();
                }

                break;

        }

    }
}

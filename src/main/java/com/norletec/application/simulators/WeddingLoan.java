/*
 * Collects a wedding loan amount, a term from a circular dial and a grace period from a spinner,
 * checks the amount against the range for the set currency, then starts WeddingLoanTask.
 * setupViews, run from onCreate after the layout is set, wires the inputs and the dial, then
 * applies the themed logo, header, dial colours and button background. The currency field decides
 * which bounds apply and is passed to the task. resetForm returns the amount, spinner, months and
 * dial to their starting state. Result codes from screens opened later either close this activity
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
import com.norletec.application.loan.WeddingLoanTask;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.DecimalTextWatcher;
import com.norletec.application.utils.GlobalActivity;

import me.tankery.lib.circularseekbar.CircularSeekBar;

public class WeddingLoan extends GlobalActivity implements View.OnClickListener {


    Activity activity = this;


    TextView headerTitle;
    RelativeLayout headerLayout;
    LinearLayout backButton;
    RelativeLayout submitButton;

    EditText priceInput;
    boolean fromProducts;
    TextView seekArcProgressText;


    /**
     * Kept as a field so resetForm can set the same adapter again, returning the spinner to its
     * first item.
     */
    ArrayAdapter <String> gracePeriodAdapter;
    int unusedCount;
    Spinner gracePeriodSpinner;
    CircularSeekBar seekBar;
    /**
     * Picks which bounds are checked on submit and is sent to the task with the amount.
     */
    String currency = "USD";
    /**
     * Term in months as text; 12 matches the dial formula at progress 0.
     */
    String months = "12";
    /**
     * Zero-based position of the chosen grace period item, as text.
     */
    String gracePeriod = "0";

    ImageView logoImage;


    /**
     * Months and the dial label are set to 12 directly, the value the dial formula gives at
     * progress 0; the grace period field is not written here.
     */
    private  void resetForm() throws Exception{
        priceInput.setText("");
        gracePeriodSpinner.setAdapter(gracePeriodAdapter);
        months = String.valueOf(12);
        seekBar.setProgress(0);
        seekArcProgressText.setText(months + " \nmonths");
    }

    private void setupViews(){

        this.headerLayout = (RelativeLayout) findViewById(R.id.headerRel);
        // This background is replaced further down by the themed wedding background; the
        // preference is still parsed, so text that is not an integer throws here.
        this.headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(this.activity).getPref(AppPreferences.headerBackgroundKey)));

        this.headerTitle = (TextView) findViewById(R.id.headerTitle);
        this.headerTitle.setText("Wedding Loan");

        this.backButton = (LinearLayout) findViewById(R.id.backBtn);
        this.backButton.setOnClickListener(this);

        this.priceInput = (EditText) findViewById(R.id.price);
        this.priceInput.setTextColor(Color.WHITE);
        this.priceInput.setHint(Html.fromHtml("<small>Loan Amount(USD)</small>"));
        this.priceInput.addTextChangedListener(new DecimalTextWatcher(this.priceInput, 100));

        this.submitButton = (RelativeLayout) findViewById(R.id.submitBtn);
        this.submitButton.setOnClickListener(this);

        // The starting intent must carry extras; getBoolean gives false when the key is absent.
        Bundle b = getIntent().getExtras();
        this.fromProducts = b.getBoolean("isFromProducts");

        this.gracePeriodSpinner = (Spinner) findViewById(R.id.gracePeriodSpinner);

        // Items come from the gracePeriod_wedding array; only the position of the selected item is
        // stored.
        this.gracePeriodAdapter = new ArrayAdapter<String>(this.activity, R.layout.spinner_item, activity.getResources().getStringArray(R.array.gracePeriod_wedding));
        this.gracePeriodSpinner.setAdapter(gracePeriodAdapter);
        this.gracePeriodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // e.g. picking the second item stores "1".
                gracePeriod = String.valueOf(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        this.seekBar = (CircularSeekBar) findViewById(R.id.seekArc);
        this.seekArcProgressText = (TextView) findViewById(R.id.seekArcProgress);

        // Progress is rounded to a whole step, e.g. progress 3.6 rounds to 4 and gives 4*6+12 = 36
        // months.
        this.seekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, float progress, boolean fromUser) {

                // each step of the dial adds 6 months, starting at 12
                months = String.valueOf(Math.round(progress)*6 +12);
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
        this.headerLayout.setBackgroundResource(AgeThemeResources.getWeddingLoanBackground(activity));
        seekBar.setCircleProgressColor(AgeThemeResources.getTierButtonColor(activity));
        seekBar.setPointerColor(AgeThemeResources.getTierButtonColor(activity));
        seekBar.setPointerHaloColor(AgeThemeResources.getTierButtonColor(activity));
        // Set after the dial is themed; it uses the rounded-corner background from
        // AgeThemeResources.
        this.submitButton.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));



    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.wedding_loan);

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

                try{

                    // Commas are removed so parseDouble accepts grouped input, e.g. "30,000" becomes
                    // 30000.
                    String price = priceInput.getText().toString().replace(",","");

                    // An empty amount shows this toast and nothing is submitted; a non-empty
                    // amount moves on to the currency check.
                    if (price.equals("") || months.equals("0")){
                        AppHelper.showToast(this.activity,"Fill all fields");
                    }else{

                        // USD bounds are 1000 to 30000 inclusive, e.g. 30000 passes and 30000.01
                        // gets the toast.
                        if(currency.equals("USD")) {
                            if (Double.parseDouble(price) >= 1000 && Double.parseDouble(price) <= 30000) {
                                // The task receives the amount, currency, months and grace period
                                // index as text, plus the products flag.
                                WeddingLoanTask loanInfo = new WeddingLoanTask(this.activity, price, currency, months, this.gracePeriod, this.fromProducts);
                                loanInfo.execute();
                            } else {
                                AppHelper.showToast(this.activity, "Loans should be between $1,000 & $30,000");
                            }
                        }else{
                            // Any other currency is checked in LBP, from 1,500,000 to 45,000,000
                            // inclusive.
                            if (Double.parseDouble(price) >= 1500000 && Double.parseDouble(price) <= 45000000) {
                                WeddingLoanTask loanInfo = new WeddingLoanTask(this.activity, price, currency, months, this.gracePeriod, this.fromProducts);
                                loanInfo.execute();
                            } else {
                                AppHelper.showToast(this.activity, "Loans should be between 1,500,000 LBP & 45,000,000 LBP");
                            }
                        }


                    }
                } catch (Exception e){

                    // Decimal and oversized amounts parse as doubles and meet the bounds above, so
                    // what ends here is only logged.
                    e.printStackTrace();
                }

                break;

        }


    }

}

/*
 * Collects a moto price, a down payment and a loan duration, checks them in a fixed order and
 * hands the comma-free strings to MotoLoanTask. The circular seek bar writes the chosen months
 * into selectedMonths, and the submit branch of onClick reads that field. onCreate runs initViews
 * right after setContentView, so every findViewById finds its view before the theme from
 * AgeThemeResources is applied. Results 2000 and 2222 that come back to onActivityResult close
 * this screen, and 2222 is also passed on to this screen's caller.
 */
package com.norletec.application.simulators;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.loan.MotoLoanTask;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.DecimalTextWatcher;
import com.norletec.application.utils.GlobalActivity;

import me.tankery.lib.circularseekbar.CircularSeekBar;

public class MotorLoan extends GlobalActivity implements View.OnClickListener {
    RelativeLayout headerLayout;
    TextView headerTitleView;
    Spinner carStatusSpinner;
    LinearLayout backButton;
    EditText selfFinanceInput;
    CircularSeekBar durationSeekArc;
    TextView seekArcProgressView;
    RelativeLayout submitButton;
    EditText priceInput;
    Activity activity = this;
    /**
     * Starts at "12", the value for seek step 0, so a submit without touching the arc asks for 12
     * months.
     */
    String selectedMonths = "12";
    ImageView logoImage;
    /**
     * Never changed here; it goes unchanged to MotoLoanTask on every submit.
     */
    String maxLoanMonthsText = "100";
    /**
     * Read from the "isFromProducts" extra and handed to MotoLoanTask.
     */
    boolean fromProducts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.motor_loan);
        initViews();
    }

    private void initViews() {
        headerLayout = findViewById(R.id.headerRel);
        // Integer.parseInt throws if the stored preference is not an integer string, and that
        // would stop onCreate.
        headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));
        headerTitleView = findViewById(R.id.headerTitle);
        headerTitleView.setText("Moto Loan");
        carStatusSpinner = findViewById(R.id.carStatusSpinner);
        backButton = findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);
        selfFinanceInput = findViewById(R.id.selfFinanceInput);
        durationSeekArc = findViewById(R.id.seekArc);
        seekArcProgressView = findViewById(R.id.seekArcProgress);
        submitButton = findViewById(R.id.submitBtn);
        submitButton.setOnClickListener(this);
        priceInput = findViewById(R.id.price);
        priceInput.setTextColor(Color.WHITE);
        priceInput.setHint(Html.fromHtml("<small>Moto Price (USD)</small>"));
        // Whatever these watchers leave in the text, onClick removes every comma before parsing,
        // so grouped text still parses.
        priceInput.addTextChangedListener(new DecimalTextWatcher(priceInput, 100));
        selfFinanceInput.addTextChangedListener(new DecimalTextWatcher(selfFinanceInput, 100));
        selfFinanceInput.setHint(Html.fromHtml("<small>Should be a minimum of 30% of the Loan Amount</small>"));

        durationSeekArc.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {

            // Each seek step adds a year, starting at 12 months.
            @Override
            public void onProgressChanged(CircularSeekBar seekBar, float progress, boolean fromUser) {
                selectedMonths = String.valueOf(Math.round(progress) * 12 + 12);
                // The label puts the months value above the word months, e.g. step 2 shows "36
                // \nmonths".
                seekArcProgressView.setText(selectedMonths + " \nmonths");
            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {
            }
        });


        logoImage = findViewById(R.id.ivLogo);
        logoImage.setImageDrawable(AgeThemeResources.getLogoDrawable(activity));
        // Replaces the background set from the stored preference above, so the themed one is what
        // shows.
        headerLayout.setBackgroundResource(AgeThemeResources.getMotorLoanBackground(activity));

        durationSeekArc.setCircleProgressColor(AgeThemeResources.getTierButtonColor(activity));
        durationSeekArc.setPointerColor(AgeThemeResources.getTierButtonColor(activity));
        durationSeekArc.setPointerHaloColor(AgeThemeResources.getTierButtonColor(activity));
        submitButton.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));

        // Bundle.getBoolean gives false when the key is absent, but getExtras() must not be null,
        // so the launching intent has to carry extras.
        fromProducts = getIntent().getExtras().getBoolean("isFromProducts");
    }

    /**
     * Only called from onClick after both fields have parsed as numbers, so these parses succeed
     * there.
     */
    private boolean isSelfFinancingBelowMinimum() {
        double price = Double.parseDouble(priceInput.getText().toString().replace(",", ""));
        // The comparison is strict, so a down payment exactly equal to price times THRESHOLD_HIGH
        // passes.
        return Double.parseDouble(selfFinanceInput.getText().toString().replace(",", "")) < price * AppConstants.THRESHOLD_HIGH;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The details screens in this package finish with 2222 when opened from products and 2000
        // otherwise. 2000 only closes this form, while 2222 is also set as this form's own result
        // so its caller receives it too.
        if (resultCode == 2000) {
            finish();
        } else if (resultCode == 2222) {
            setResult(2222);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submitBtn:
                try {
                    String priceStr = priceInput.getText().toString().replace(",", "");
                    String selfFinanceStr = selfFinanceInput.getText().toString().replace(",", "");
                    // Empty fields are caught before any parsing, so only non-empty text reaches
                    // Double.parseDouble.
                    if (priceStr.equals("") || selectedMonths.equals("") || selfFinanceStr.equals("")) {
                        AppHelper.showToast(activity, "Fill Fields");
                        break;
                    }
                    // Parsed as doubles, so the decimal text the watchers allow is accepted.
                    double price = Double.parseDouble(priceStr);
                    double selfFinance = Double.parseDouble(selfFinanceStr);
                    // Bounds are inclusive: 2000 and 30000 pass, while 1999.99 and 30000.01 show
                    // this toast. Text that parseDouble rejects never gets here, because it throws
                    // above and the catch below only logs it, with no toast.
                    if (price < 2000 || price > 30000) {
                        AppHelper.showToast(activity, "Price should be between 2,000$ and 30,000$");
                    } else if (isSelfFinancingBelowMinimum()) {
                        AppHelper.showToast(activity, "The minimum required self financing is 30%");
                    } else if (price < selfFinance) {
                        AppHelper.showToast(activity, "The price is less than the Down payment");
                    } else if (selfFinance == price) {
                        AppHelper.showToast(activity, "The price is equal to the Down payment");
                    } else {
                        // Sends the comma-free strings, not the parsed values.
                        MotoLoanTask motoLoanTask = new MotoLoanTask(activity, selfFinanceStr, priceStr, selectedMonths, maxLoanMonthsText, fromProducts);
                        // The months go as chosen on the arc, together with the fixed
                        // maxLoanMonthsText and fromProducts.
                        motoLoanTask.execute();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.backBtn:
                finish();
                break;
        }
    }
}

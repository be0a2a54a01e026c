/*
 * Collects a loan amount and a duration in months, then starts PersonalLoanTask with the
 * comma-free amount, the currency and the months. The seek bar listener and resetForm both write
 * selectedMonths, which the submit branch of onClick reads. onActivityResult closes this screen on
 * 2000 and passes 2222 back to its caller before closing. A currency switcher toggles between USD
 * and LBP and clears the form each time, but initViews hides it, and a hidden view gets no taps,
 * so the currency keeps its initial value unless the switcher is made visible.
 */
package com.norletec.application.simulators;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.loan.PersonalLoanTask;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.DecimalTextWatcher;
import com.norletec.application.utils.GlobalActivity;

import me.tankery.lib.circularseekbar.CircularSeekBar;

public class PersonalLoan extends GlobalActivity implements View.OnClickListener {
    RelativeLayout headerLayout;
    TextView headerTitleView;
    LinearLayout backButton;
    EditText priceInput;
    RelativeLayout submitButton;
    CircularSeekBar durationSeekArc;
    TextView seekArcProgressView;
    Activity activity = this;
    /**
     * Sent to PersonalLoanTask with the amount, and changed only in the currencySwitcher branch of
     * onClick.
     */
    String currency = "USD";
    ImageView currencySwitcher;
    /**
     * Starts at "12", the value for seek step 0, so a submit without touching the arc asks for 12
     * months.
     */
    String selectedMonths = "12";
    ImageView logoImage;
    boolean fromProducts = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_loan);
        initViews();
    }

    private void initViews() {

        headerLayout = findViewById(R.id.headerRel);
        // Integer.parseInt throws if the stored preference is not an integer string.
        headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));
        headerTitleView = findViewById(R.id.headerTitle);
        headerTitleView.setText("Personal Loan");
        backButton = findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);
        submitButton = findViewById(R.id.submitBtn);
        submitButton.setOnClickListener(this);
        currencySwitcher = findViewById(R.id.currencySwitcher);

        currencySwitcher.setOnClickListener(this);
        currencySwitcher.setVisibility(View.GONE);

        priceInput = findViewById(R.id.price);
        priceInput.setTextColor(Color.WHITE);

        // Html.fromHtml(String) is deprecated from API 24, so the flag form is used there and the
        // one-argument form on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            priceInput.setHint(Html.fromHtml("<small>Loan Amount(USD)</small>", Html.FROM_HTML_MODE_LEGACY));
        } else {
            priceInput.setHint(Html.fromHtml("<small>Loan Amount(USD)</small>"));
        }
        // Every comma is removed from this text on submit, so the task always receives plain
        // digits and dots.
        priceInput.addTextChangedListener(new DecimalTextWatcher(priceInput, 100));

        durationSeekArc = findViewById(R.id.seekArc);
        seekArcProgressView = findViewById(R.id.seekArcProgress);

        durationSeekArc.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {

            // Each seek step adds a year, starting at 12 months.
            @Override
            public void onProgressChanged(CircularSeekBar seekBar, float progress, boolean fromUser) {
                // Same step mapping as the moto form: step 3 gives 3 * 12 + 12 = 48 months.
                selectedMonths = String.valueOf(Math.round(progress) * 12 + 12);
                // For example, step 0 gives "12 \nmonths", the same text that resetForm writes.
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
        // Replaces the background set from the stored preference above.
        headerLayout.setBackgroundResource(AgeThemeResources.getPersonalLoanBackground(activity));

        durationSeekArc.setCircleProgressColor(AgeThemeResources.getTierButtonColor(activity));
        durationSeekArc.setPointerColor(AgeThemeResources.getTierButtonColor(activity));
        durationSeekArc.setPointerHaloColor(AgeThemeResources.getTierButtonColor(activity));
        submitButton.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));

        // getExtras() must not be null, and a missing key gives false.
        fromProducts = getIntent().getExtras().getBoolean("isFromProducts");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 2000 only closes this form, while 2222 is set again as this form's result so the caller
        // also receives it.
        if (resultCode == 2000) {
            finish();
        } else if (resultCode == 2222) {
            setResult(2222);
            finish();
        }
    }

    /**
     * Clears the amount and resets the months, the arc and the label to step 0 together, so the
     * stored months match what is displayed. Because of the throws clause, both callers wrap the
     * call in try/catch.
     */
    private void resetForm() throws Exception {

        priceInput.setText("");
        selectedMonths = String.valueOf(12);
        durationSeekArc.setProgress(0);
        seekArcProgressView.setText(selectedMonths + " \nmonths");

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submitBtn:
                try {
                    String priceStr = priceInput.getText().toString().replace(",", "");
                    // Only empty input is checked on this screen, and no range check is applied to
                    // the amount before the task starts.
                    if (priceStr.equals("") || selectedMonths.equals("0")) {

                        AppHelper.showToast(activity, "Fill all fields");

                    } else {
                        // The task gets strings, not parsed numbers, so the amount text arrives
                        // without commas but otherwise unchanged.
                        PersonalLoanTask personalLoanTask = new PersonalLoanTask(activity, priceStr, currency, selectedMonths, fromProducts);
                        personalLoanTask.execute();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.backBtn:
                finish();
                break;
            case R.id.currencySwitcher:

                // Both branches reset the form before the currency changes, so an amount typed for
                // one currency is never sent under the other.
                if (currency.equals("USD")) {
                    try {
                        resetForm();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    currency = "LBP";
                    currencySwitcher.setImageResource(R.drawable.lbp_switch);

                } else {
                    try {
                        resetForm();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    currency = "USD";
                    currencySwitcher.setImageResource(R.drawable.usd_switch);

                }
                break;
        }
    }
}

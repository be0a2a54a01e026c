/*
 * Loan simulator screen that collects a purchase price, a self-financing amount, a term from a
 * circular seek bar and two grace choices from spinners, then passes them to HousingLoanTask. Two
 * text watchers keep a live self-financing percentage up to date. The seek-bar and spinner
 * listeners write period and the grace strings into fields that the submit handler reads later.
 * Submit checks, in order, that both amounts are present, that self-financing is at least 25%, the
 * LBP price cap, and then the price against the down payment. Result codes 2000 and 2222 from
 * later screens close this one, and 2222 is also passed back to this screen's caller.
 */
package com.norletec.application.simulators;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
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
import com.norletec.application.loan.HousingLoanTask;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.DecimalTextWatcher;
import com.norletec.application.utils.GlobalActivity;

import me.tankery.lib.circularseekbar.CircularSeekBar;

public class HousingLoan extends GlobalActivity implements View.OnClickListener {

    ArrayAdapter<String> usdGraceAdapter;
    ArrayAdapter<String> lbpGraceAdapter;
    ImageView currencySwitcher, logo;
    EditText priceInput, selfFinanceInput;
    RelativeLayout submitBtn;
    LinearLayout backBtn;
    RelativeLayout headerRel;
    TextView selfFinRatio;
    Spinner graceOnInterestsSpinner, graceOnPrincipalSpinner;
    CircularSeekBar seekBar;
    TextView headerTitle, monthsText;
    /**
     * Filled by ItemSelectedListener with the text of the selected spinner item and sent to
     * HousingLoanTask unchanged. Each stays null until its spinner reports a selection.
     */
    String graceOnInterests, graceOnPrincipal;
    /**
     * Last ratio computed by either amount watcher, as a percentage of the price. It is only
     * displayed and plays no part in the submit checks.
     */
    double selfFinPercent = 0;
    Activity activity = this;
    /**
     * currency is "usd" or "lbp" and changes only through the switcher's click handler. period is
     * the term in months as text; its start value of 84 matches the seek bar at progress 0.
     */
    String currency = "usd", period = "84";

    /**
     * Read from the "isFromProducts" intent extra and forwarded to HousingLoanTask.
     */
    boolean fromProducts;

    /**
     * Throws when either field is empty or cannot be parsed, so callers must check for empty text
     * first. Example: a price of 200,000 needs at least 50,000, so a self-financing amount of
     * 49,999 returns true and 50,000 returns false.
     */
    private boolean isSelfFinanceBelowMinimum() throws Exception {
        double price = Double.parseDouble(priceInput.getText().toString().replace(",", ""));
        double selfFinance = Double.parseDouble(
                selfFinanceInput.getText().toString().replace(",", ""));
        double minimumRequired = price * 0.25;
        return selfFinance < minimumRequired;
    }

    /**
     * Used when the currency changes, so amounts typed in one currency are not submitted in the
     * other. Both fields are cleared, and the term goes back to 84 months with the seek bar at its
     * start.
     */
    private void resetAmounts() throws Exception {
        priceInput.setText("");
        selfFinanceInput.setText("");
        period = String.valueOf(84);
        seekBar.setProgress(0F);
        monthsText.setText(period + " \nmonths");
    }

    private void initViews() {
        headerRel = findViewById(R.id.headerRel);
        // The stored preference is parsed as a drawable resource id; the themed background set
        // further down replaces it.
        headerRel.setBackgroundResource(Integer.parseInt(
                AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));
        headerTitle = findViewById(R.id.headerTitle);
        headerTitle.setText("Housing Loan");

        selfFinRatio = findViewById(R.id.selfFinRatio);
        currencySwitcher = findViewById(R.id.currencySwitcher);
        currencySwitcher.setOnClickListener(this);
        // The switcher starts hidden, so currency keeps its "usd" start value unless the view is
        // shown and clicked.
        currencySwitcher.setVisibility(View.GONE);
        priceInput = findViewById(R.id.price);
        selfFinanceInput = findViewById(R.id.selfFinanceInput);
        submitBtn = findViewById(R.id.submitBtn);
        submitBtn.setOnClickListener(this);
        backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);

        graceOnInterestsSpinner = findViewById(R.id.graceOnInterestsSpinner);
        graceOnPrincipalSpinner = findViewById(R.id.graceOnPrincipalSpinner);

        seekBar = findViewById(R.id.seekArc);
        monthsText = findViewById(R.id.seekArcProgress);

        priceInput.setHint(Html.fromHtml("<small>Purchasing Price (USD)</small>"));
        priceInput.setTextColor(Color.WHITE);
        priceInput.addTextChangedListener(new DecimalTextWatcher(priceInput, 100));

        selfFinanceInput.addTextChangedListener(new DecimalTextWatcher(selfFinanceInput, 100));
        selfFinanceInput.setHint(Html.fromHtml("<small>Should be a minimum of 25% of the Loan Amount</small>"));


        // Grace-on-interest choices come in one list per currency: the USD adapter is shown first
        // and the switcher swaps in the LBP list. Grace on principal has a single list for both
        // currencies.
        usdGraceAdapter = new ArrayAdapter<>(activity,
                R.layout.spinner_item,
                activity.getResources().getStringArray(R.array.graceOnInterests));
        lbpGraceAdapter = new ArrayAdapter<>(activity,
                R.layout.spinner_item,
                activity.getResources().getStringArray(R.array.graceOnInterests2));
        graceOnInterestsSpinner.setAdapter(usdGraceAdapter);

        ArrayAdapter principalAdapter = new ArrayAdapter(activity,
                R.layout.spinner_item,
                activity.getResources().getStringArray(R.array.graceOnPrincipal));
        graceOnPrincipalSpinner.setAdapter(principalAdapter);

        // One listener class serves both spinners and tells them apart by the id of the parent
        // view.
        graceOnInterestsSpinner.setOnItemSelectedListener(this.new ItemSelectedListener());
        graceOnPrincipalSpinner.setOnItemSelectedListener(this.new ItemSelectedListener());


        logo = findViewById(R.id.ivLogo);

        logo.setImageDrawable(AgeThemeResources.getLogoDrawable(activity));

        // Set after the preference-based background, so this themed drawable is the one shown.
        headerRel.setBackgroundResource(AgeThemeResources.getHousingLoanBackground(activity));

        seekBar.setCircleProgressColor(AgeThemeResources.getTierButtonColor(activity));
        seekBar.setPointerColor(AgeThemeResources.getTierButtonColor(activity));
        seekBar.setPointerHaloColor(AgeThemeResources.getTierButtonColor(activity));

        submitBtn.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));

        seekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            // Example: progress 2.6 rounds to 3, giving 84 + 3 × 6 = 102 and the label "102
            // \nmonths".
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, float progress, boolean fromUser) {
                // Each step adds six months to the 84-month minimum.
                period = String.valueOf(84 + Math.round(progress) * 6);
                monthsText.setText(period + " \nmonths");
            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {

            }
        });

        priceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Example: a self-financing amount of 50,000 on a price of 200,000 gives 50,000 ×
                // 100 / 200,000 = 25, shown through AppHelper.formatAmount with " %" appended. A
                // parse failure on partly typed text is swallowed, so the last ratio stays on
                // screen.
                try {
                    if (!selfFinanceInput.getText().toString().equals("") &&
                            !selfFinanceInput.getText().toString().equals("")) {
                        selfFinPercent = Double.parseDouble(selfFinanceInput.getText().toString().replace(",", "")) *
                                100 /
                                Double.parseDouble(priceInput.getText().toString().replace(",", ""));

                        selfFinRatio.setText(AppHelper.formatAmount(selfFinPercent + "") + " %");
                    }
                } catch (Exception ignored) {

                }
            }
        });
        selfFinanceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same ratio as the price watcher, recomputed when the self-financing amount
                // changes; nothing happens until both fields hold text.
                try {
                    if (!priceInput.getText().toString().equals("") &&
                            !selfFinanceInput.getText().toString().equals("")) {
                        selfFinPercent = Double.parseDouble(selfFinanceInput.getText().toString().replace(",", "")) *
                                100 /
                                Double.parseDouble(priceInput.getText().toString().replace(",", ""));

                        selfFinRatio.setText(AppHelper.formatAmount(selfFinPercent + "") + " %");
                    }
                } catch (Exception ignored) {

                }
            }
        });

        // The launching intent must carry extras, because getBoolean is called on them directly.
        Bundle b = getIntent().getExtras();
        fromProducts = b.getBoolean("isFromProducts");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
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

            // Each click flips between the two currencies, updates the switcher icon and the
            // grace-on-interest list, and clears the amounts and the term.
            case R.id.currencySwitcher:
                if (currency.equals("usd")) {
                    currency = "lbp";
                    currencySwitcher.setImageResource(R.drawable.lbp_switch);
                    graceOnInterestsSpinner.setAdapter(lbpGraceAdapter);
                    try {
                        resetAmounts();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } else {
                    currency = "usd";
                    currencySwitcher.setImageResource(R.drawable.usd_switch);
                    graceOnInterestsSpinner.setAdapter(usdGraceAdapter);
                    try {
                        resetAmounts();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;

            case R.id.backBtn:
                finish();
                break;

            case R.id.submitBtn:
                // Grouping commas are removed so that both the checks and the values sent to the
                // task contain only digits and decimal points.
                String strPrice = priceInput.getText().toString().replace(",", "");
                String strSelfFinance = selfFinanceInput.getText().toString().replace(",", "");
                try {
                    // The empty check has to come first, because isSelfFinanceBelowMinimum parses
                    // both fields and would throw on empty text.
                    if (strPrice.equals("") || strSelfFinance.equals("")) {
                        AppHelper.showToast(activity, "Fill Fields");
                        return;
                    }
                    // Example: a price of 100,000 with 20,000 self-financing is rejected here,
                    // because 20,000 < 25,000.
                    if (isSelfFinanceBelowMinimum()) {
                        AppHelper.showToast(activity, "The minimum required self-financing is 25%");
                        return;
                    }
                    // Parsed as doubles, so the decimal text the watchers allow is accepted.
                    double price = Double.parseDouble(strPrice);
                    double selfFin = Double.parseDouble(strSelfFinance);

                    // The 800,000,000 cap applies only in LBP mode. In USD mode a price passes
                    // this branch whatever its size.
                    if (currency.equals("lbp") && price > 800000000) {
                        AppHelper.showToast(activity, "Maximum Amount Exceeded");
                    } else if (price < selfFin) {
                        AppHelper.showToast(activity, "The price is less than the Down payment");
                    } else if (selfFin == price) {
                        AppHelper.showToast(activity, "The price is equal to the Down payment");

                    } else {
                        // The original comma-free strings are sent, not the parsed values.
                        new HousingLoanTask(activity,
                                strPrice, currency,
                                strSelfFinance,
                                graceOnInterests,
                                graceOnPrincipal,
                                period,
                                fromProducts).execute();
                    }
                } catch (Exception e) {
                    // A parse failure is only printed; the user sees no message and nothing is
                    // submitted.
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.housing_usd);
        // Views are looked up in initViews, so it must run after setContentView.
        initViews();

    }

    /**
     * The values it stores are read later by the submit handler, not used at the moment of
     * selection.
     */
    class ItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            switch (parent.getId()) {
                case R.id.graceOnInterestsSpinner:
                    // String.valueOf turns the selected item into the text that is sent to the
                    // task.
                    graceOnInterests = String.valueOf(graceOnInterestsSpinner.getSelectedItem());
                    break;
                case R.id.graceOnPrincipalSpinner:
                    graceOnPrincipal = String.valueOf(graceOnPrincipalSpinner.getSelectedItem());
                    break;
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

}

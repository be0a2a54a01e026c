/*
 * Simulator screen for a small loan that takes an amount and a term and then starts ILoanTask. The
 * seek-bar listener keeps the term in period, and the submit handler reads it together with the
 * amount field. The amount must fall within the range the handler checks. Result codes 2000 and
 * 2222 from later screens close this screen as well, and 2222 is passed on to its caller.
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
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.loan.ILoanTask;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.DecimalTextWatcher;
import com.norletec.application.utils.GlobalActivity;

import me.tankery.lib.circularseekbar.CircularSeekBar;

public class I_Loan extends GlobalActivity
        implements View.OnClickListener{

    ImageView logo;
    EditText priceInput;
    RelativeLayout submitBtn;
    LinearLayout backBtn;
    RelativeLayout headerRel;
    CircularSeekBar seekBar;
    TextView headerTitle, monthsText;
    Activity activity = this;


    /**
     * Term in months as text; "6" matches the seek bar at its start position.
     */
    String period = "6";

    /**
     * Taken from the "isFromProducts" intent extra and passed to ILoanTask.
     */
    boolean fromProducts;

    private void initViews() {

        headerRel = findViewById(R.id.headerRel);
        headerRel.setBackgroundResource(Integer.parseInt(
                AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));
        headerTitle = findViewById(R.id.headerTitle);
        headerTitle.setText("i Loan");

        submitBtn = findViewById(R.id.submitBtn);
        submitBtn.setOnClickListener(this);
        backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        priceInput = findViewById(R.id.price);
        priceInput.setTextColor(Color.WHITE);
        priceInput.setHint(Html.fromHtml("<small>Loan Amount (USD)</small>"));
        priceInput.addTextChangedListener(new DecimalTextWatcher(priceInput, 100));

        seekBar = findViewById(R.id.seekArc);
        monthsText = findViewById(R.id.seekArcProgress);


        logo = findViewById(R.id.ivLogo);

        logo.setImageDrawable(AgeThemeResources.getLogoDrawable(activity));

        // Replaces the preference-based header background set above.
        headerRel.setBackgroundResource(AgeThemeResources.getILoanBackground(activity));

        seekBar.setCircleProgressColor(AgeThemeResources.getTierButtonColor(activity));
        seekBar.setPointerColor(AgeThemeResources.getTierButtonColor(activity));
        seekBar.setPointerHaloColor(AgeThemeResources.getTierButtonColor(activity));

        submitBtn.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));

        seekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            // Example: progress 3 gives 6 + 3 × 6 = 24 months; progress 0 keeps the 6-month
            // minimum.
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, float progress, boolean fromUser) {
                // Each step adds six months to the 6-month minimum.
                period = String.valueOf(6 + Math.round(progress) * 6);
                monthsText.setText(period + " \nmonths");
            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {

            }
        });


        Bundle b = getIntent().getExtras();
        fromProducts = b.getBoolean("isFromProducts");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == 2000){
            finish();
        }else if(resultCode == 2222){
            setResult(2222);
            finish();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.backBtn:
                finish();
                break;

            case R.id.submitBtn:
                try {
                    // Grouping commas are removed so the amount can be parsed and sent as plain
                    // digits.
                    String strPrice = priceInput.getText().toString().replace(",", "");
                    if (strPrice.equals("") || period.equals("0")) {
                        AppHelper.showToast(activity, "Fill all fields");
                    } else {
                        // Bounds are inclusive, so 400 and 6,000 pass. Decimal amounts are
                        // compared as entered.
                        double price = Double.parseDouble(strPrice);
                        // Example: 6,000.5 is rejected as above the limit, while 250 is rejected
                        // as below it.
                        if (price < 400 || price > 6000) {
                            AppHelper.showToast(activity, "Price should be between $400 and $6,000");
                        } else {
                            // The comma-free text is sent, not the parsed double.
                            new ILoanTask(activity, strPrice, period, fromProducts).execute();
                        }

                    }
                } catch (Exception e) {
                    // A failed parse is only printed; no message is shown to the user.
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.i_loan_act);
        initViews();

    }
}

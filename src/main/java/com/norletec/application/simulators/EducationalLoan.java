/*
 * Collects educational loan inputs and starts EducationalLoanTask when they pass. initViews themes
 * the screen and ties the circular seek bar to loanPeriod in six-month steps. A submit click reads
 * the tuition and grace period, checks them and builds the task. onActivityResult closes this
 * screen when a later screen reports 2000 or 2222, and forwards 2222 upward.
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
import com.norletec.application.loan.EducationalLoanTask;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.DecimalTextWatcher;
import com.norletec.application.utils.GlobalActivity;

import me.tankery.lib.circularseekbar.CircularSeekBar;

public class EducationalLoan extends GlobalActivity implements View.OnClickListener {
    EditText tuitionInput,selfFinanceInput,gracePeriodInput;
    TextView headerTitleText,seekArcLabel;
    CircularSeekBar seekArc;
    RelativeLayout submitLayout,headerLayout;
    LinearLayout backButton;
    Activity activity = this;
    ImageView logoImage;
    /**
     * loanPeriod "12" matches seek progress 0. gracePeriod is overwritten from the input on each
     * submit.
     */
    String loanPeriod = "12",gracePeriod = "0";
    boolean isFromProducts = false;

    private void initViews() {
        headerLayout = findViewById(R.id.headerRel);
        // The preference must be a numeric resource id or parseInt throws. The
        // getEducationLoanBackground call below replaces this background.
        headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));
        headerTitleText = findViewById(R.id.headerTitle);
        headerTitleText.setText("Educational Loan");

        backButton = findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);
        submitLayout = findViewById(R.id.submitBtn);
        submitLayout.setOnClickListener(this);
        tuitionInput = findViewById(R.id.price);
        tuitionInput.setTextColor(Color.WHITE);
        tuitionInput.setHint(Html.fromHtml("<small>Total University Tuition (USD)</small>"));
        selfFinanceInput = findViewById(R.id.selfFinanceInput);
        // Read as free text and parsed with Integer.parseInt on submit.
        gracePeriodInput = findViewById(R.id.gracePeriodsSpinner);
        seekArc = (CircularSeekBar)findViewById(R.id.seekArc);
        seekArcLabel = findViewById(R.id.seekArcProgress);
        tuitionInput.addTextChangedListener(new DecimalTextWatcher(tuitionInput, 100));
        selfFinanceInput.addTextChangedListener(new DecimalTextWatcher(selfFinanceInput, 100));
        // The launching intent must carry extras, or getExtras() is null here. The value is handed
        // to EducationalLoanTask.
        isFromProducts = getIntent().getExtras().getBoolean("isFromProducts");
        logoImage = findViewById(R.id.ivLogo);
        logoImage.setImageDrawable(AgeThemeResources.getLogoDrawable(activity));
        headerLayout.setBackgroundResource(AgeThemeResources.getEducationLoanBackground(activity));
        seekArc.setCircleProgressColor(AgeThemeResources.getTierButtonColor(activity));
        seekArc.setPointerColor(AgeThemeResources.getTierButtonColor(activity));
        seekArc.setPointerHaloColor(AgeThemeResources.getTierButtonColor(activity));
        submitLayout.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));

        seekArc.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar seekArc, float progress, boolean fromUser) {
                // Six-month steps from 12. Progress 3 gives 12 + 3*6 = 30 months, and progress 0
                // gives 12.
                int rounded= Math.round(progress);
                loanPeriod = String.valueOf(12+(rounded*6));
                seekArcLabel.setText(loanPeriod+" \nmonths");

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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2000 closes only this screen. 2222 is set again so it also reaches this screen's caller.
        if (resultCode == 2000) {
            finish();
        }else if(resultCode ==2222){
            setResult(2222);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.backBtn:
                finish();
                break;
            case R.id.submitBtn:
                try {
                    String priceStr = tuitionInput.getText().toString().replace(",","");
                    // This parse runs before the empty check, so an empty tuition is read as 0.
                    // A non-numeric tuition throws, goes to the catch below and shows no toast.
                    double price = priceStr.equals("") ? 0 : Double.parseDouble(priceStr);
                    gracePeriod = gracePeriodInput.getText().toString();
                    // loanPeriod always holds a number set by the seek bar, so in practice only an
                    // empty tuition or grace period trips this toast.
                    if ( priceStr.equals("") || loanPeriod.equals("")||gracePeriod.equals("")) {
                        AppHelper.showToast(activity, "Fill Fields");
                    } else if(!(Integer.parseInt(gracePeriod) >= 18 && Integer.parseInt(gracePeriod) <= 96)) {
                        AppHelper.showToast(activity, "Grace period should be between " +18 + " & "
                                + 96+" months");
                    }else {
                        // The tuition goes in as the string with commas removed, and the first
                        // argument is the literal "0".
                        EducationalLoanTask educationalLoanTask = new EducationalLoanTask(
                                activity,"0",priceStr,loanPeriod,gracePeriod,isFromProducts);
                        educationalLoanTask.execute();
                    }
                }catch (Exception e){
                    // Failures are only logged, so the user sees no message for them.
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.educational_loan);
        // initViews needs the inflated layout, so it follows setContentView.
        initViews();
    }
}

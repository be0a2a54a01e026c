/*
 * Menu of loan simulators in which each tile opens one simulator activity for a result. initViews
 * applies the background stored in preferences, reads two boolean extras, animates the list in and
 * themes its icons through AgeThemeResources. It also shows or hides a header, pushing the list
 * down below it when shown. onClick maps the tapped tile to its simulator class, passes
 * isFromProducts on, and picks request code 2222 or 2000 by that flag. onActivityResult closes
 * this menu whenever a child returns result code 2222.
 */
package com.norletec.application;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norletec.application.simulators.CarsLoans;
import com.norletec.application.simulators.EducationalLoan;
import com.norletec.application.simulators.HousingLoan;
import com.norletec.application.simulators.I_Loan;
import com.norletec.application.simulators.MotorLoan;
import com.norletec.application.simulators.PersonalLoan;
import com.norletec.application.simulators.SolarLoan;
import com.norletec.application.simulators.TravelLoan;
import com.norletec.application.simulators.WeddingLoan;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalActivity;

public class LoanSimulatorsActivity extends GlobalActivity implements
        View.OnClickListener {
    /**
     * Eight icons are themed here; the solar tile has a layout and a click handler but no icon
     * field.
     */
    ImageView houseLoanIcon, carLoanIcon, motorLoanIcon, personalLoanIcon,
            educLoanIcon, iLoanIcon, travelLoanIcon, weddingLoanIcon;
    RelativeLayout mainLayout, headerLayout;
    LinearLayout simulatorsLayout;
    LinearLayout carLoanLayout, educLoanLayout, housingLoanLayout,
            personalLoanLayout, solarLoanLayout, travelLoanLayout,
            weddingLoanLayout, iLoanLayout, motorLoanLayout, backLayout;
    Activity activity = this;
    boolean fromProducts = false;
    boolean headerVisible = false;

    private void initViews() {
        mainLayout = (RelativeLayout) findViewById(R.id.mainRel);
        headerLayout = (RelativeLayout) findViewById(R.id.headerRel);

        simulatorsLayout = (LinearLayout) findViewById(R.id.simulatorsLin);
        backLayout = (LinearLayout) findViewById(R.id.backBtn);
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The preference under backgroundImgKey must hold a drawable resource id as a decimal
        // string; parseInt throws NumberFormatException for a non-numeric value.
        mainLayout.setBackgroundResource(Integer
                .parseInt(AppPreferences.getInstance(activity).getPref(
                        AppPreferences.backgroundImgKey)));
        // A missing key reads as false, but the Intent must carry some extras, because getExtras()
        // returns null otherwise.
        fromProducts = getIntent().getExtras().getBoolean("isFromProducts");
        headerVisible = getIntent().getExtras().getBoolean("isHeaderVisible");

        AppHelper.animateSlideInUp(activity, simulatorsLayout);

        carLoanLayout = (LinearLayout) findViewById(R.id.carLoanSim);
        carLoanLayout.setOnClickListener(this);

        educLoanLayout = (LinearLayout) findViewById(R.id.educLoanSim);
        educLoanLayout.setOnClickListener(this);

        housingLoanLayout = (LinearLayout) findViewById(R.id.housingLoanSim);
        housingLoanLayout.setOnClickListener(this);

        personalLoanLayout = (LinearLayout) findViewById(R.id.personalLoanSim);
        personalLoanLayout.setOnClickListener(this);

        solarLoanLayout = (LinearLayout) findViewById(R.id.solarLoanSim);
        solarLoanLayout.setOnClickListener(this);

        travelLoanLayout = (LinearLayout) findViewById(R.id.travelLoanSim);
        travelLoanLayout.setOnClickListener(this);

        weddingLoanLayout = (LinearLayout) findViewById(R.id.weddingLoanSim);
        weddingLoanLayout.setOnClickListener(this);

        iLoanLayout = (LinearLayout) findViewById(R.id.iLoanSim);
        iLoanLayout.setOnClickListener(this);

        motorLoanLayout = (LinearLayout) findViewById(R.id.motorLoanSim);
        motorLoanLayout.setOnClickListener(this);

        houseLoanIcon = (ImageView) findViewById(R.id.ivHouseLoan);
        carLoanIcon = (ImageView) findViewById(R.id.ivCarLoan);
        motorLoanIcon = (ImageView) findViewById(R.id.ivMotorLoan);
        personalLoanIcon = (ImageView) findViewById(R.id.ivPersonalLoan);
        educLoanIcon = (ImageView) findViewById(R.id.ivEducLoan);
        iLoanIcon = (ImageView) findViewById(R.id.ivIloan);
        travelLoanIcon = (ImageView) findViewById(R.id.ivTravelLoan);
        weddingLoanIcon = (ImageView) findViewById(R.id.ivWeddingLoan);

        simulatorsLayout
                .setBackgroundColor(AgeThemeResources.getTransparentAccentColor(activity));

        houseLoanIcon.setImageDrawable(
                AgeThemeResources.getHousingLoanIcon(activity));
        carLoanIcon.setImageDrawable(
                AgeThemeResources.getCarLoanIcon(activity));
        motorLoanIcon.setImageDrawable(
                AgeThemeResources.getMotorLoanIcon(activity));
        personalLoanIcon.setImageDrawable(
                AgeThemeResources.getPersonalLoanIcon(activity));
        educLoanIcon.setImageDrawable(
                AgeThemeResources.getEducationLoanIcon(activity));
        iLoanIcon.setImageDrawable(
                AgeThemeResources.getILoanIcon(activity));
        travelLoanIcon.setImageDrawable(
                AgeThemeResources.getTravelLoanIcon(activity));
        weddingLoanIcon.setImageDrawable(
                AgeThemeResources.getWeddingLoanIcon(activity));

        if (headerVisible) {
            headerLayout.setVisibility(View.VISIBLE);
            // New params replace those from the XML, which drops any RelativeLayout rules it set;
            // the list fills the parent with a top margin of 260 dp on tablets or 140 dp on
            // phones, converted by AppHelper.dpToPx.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            if (AppHelper.isTablet(activity))
                lp.setMargins(0, AppHelper.dpToPx(activity, 260), 0, 0);
            else
                lp.setMargins(0, AppHelper.dpToPx(activity, 140), 0, 0);
            simulatorsLayout.setLayoutParams(lp);
        } else
            headerLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code is not checked, so a simulator that finishes with result 2222 closes
        // this menu whichever code it was started with.
        if (resultCode == 2222)
            finish();
    }

    @Override
    public void onClick(View v) {
        // Every tile registered with this listener above has a case below; the back button has its
        // own listener and never reaches this method.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.carLoanSim:
                intent = new Intent(activity, CarsLoans.class);
                break;
            case R.id.educLoanSim:
                intent = new Intent(activity, EducationalLoan.class);
                break;
            case R.id.housingLoanSim:
                intent = new Intent(activity, HousingLoan.class);

                break;
            case R.id.personalLoanSim:
                intent = new Intent(activity, PersonalLoan.class);
                break;
            case R.id.solarLoanSim:
                intent = new Intent(activity, SolarLoan.class);
                break;
            case R.id.travelLoanSim:
                intent = new Intent(activity, TravelLoan.class);
                break;
            case R.id.weddingLoanSim:
                intent = new Intent(activity, WeddingLoan.class);
                break;
            case R.id.iLoanSim:
                intent = new Intent(activity, I_Loan.class);
                break;
            case R.id.motorLoanSim:
                intent = new Intent(activity, MotorLoan.class);
                break;
        }

        // The flag is passed through to the simulator; the request code is 2222 when it is set and
        // 2000 otherwise, but onActivityResult looks only at the result code.
        intent.putExtra("isFromProducts", fromProducts);
        activity.startActivityForResult(intent,
                fromProducts ? 2222 : 2000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews looks up its views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loan_simulators_act);
        initViews();
    }
}

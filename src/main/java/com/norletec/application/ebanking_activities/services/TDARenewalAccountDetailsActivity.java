/*
 * Shows one term deposit account from a string array extra and lets the user switch, through a
 * segmented control, between its details and an edit-renewal view. initViews reads the array and
 * the "isRenewal" flag from the intent, fills the text views, then wires the control. Selecting
 * the edit tab starts RenewalModeLoader with the statement and page extras only when renewal is
 * allowed; otherwise it shows a toast. onCreate must set the layout before initViews runs, since
 * every view lookup depends on it.
 */
package com.norletec.application.ebanking_activities.services;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.enquiry.tasks.RenewalModeLoader;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.text.DecimalFormat;

public class TDARenewalAccountDetailsActivity  extends GlobalLogoutActivity implements View.OnClickListener{
    LinearLayout backLayout,renewalModeLayout;
    RelativeLayout headerLayout, mainLayout, submitLayout;
    Activity activity=this;
    /**
     * Both come from intent extras and are passed unchanged to RenewalModeLoader.
     */
    int routineStatement, pageIndex;
    boolean isRenewal;
    ScrollView detailsScroll,editRenewalScroll;
    SegmentedGroup modeGroup;
    int selectedTab;
    String[] accountDetails;
    TextView titleText,currentAccountText,accountNumberText,currencyText,balanceText,rateText,maturityText,renewalText,
            accountNameText,editTitleText;

    private void initViews() {
        renewalModeLayout = findViewById(R.id.llRenewalMode);


        headerLayout = findViewById(R.id.headerRel);
        // The preference holds a drawable resource id stored as text and parsed here; a
        // non-numeric value throws and aborts screen setup.
        headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));
        mainLayout = findViewById(R.id.mainRel);
        mainLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey)));
        submitLayout = findViewById(R.id.submitBtn);
        submitLayout.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));

        backLayout = findViewById(R.id.backBtn);
        backLayout.setOnClickListener(this);

        // Expected order: 0 current account, 1 account number, 2 currency, 3 balance, 4 rate, 5
        // maturity, 6 renewal, 7 a name used for both titles. At least eight entries are needed.
        accountDetails = getIntent().getExtras().getStringArray("data_to_intent");
        routineStatement = getIntent().getExtras().getInt("routine_arg_statement");
        pageIndex = getIntent().getExtras().getInt("page");
        detailsScroll = findViewById(R.id.detailsViewScroll);
        editRenewalScroll = findViewById(R.id.editRenewalViewScroll);
        modeGroup = findViewById(R.id.segmentedGroup);
        modeGroup.setBackgroundColor(AgeThemeResources.getTierAccentColor(activity));
        modeGroup.setTintColor(AgeThemeResources.getTierDarkRedColor(activity));
        titleText = findViewById(R.id.tda_title);
        currentAccountText = findViewById(R.id.currentAccVal);
        accountNumberText = findViewById(R.id.accNumberVal);
        currencyText = findViewById(R.id.currencyVal);
        balanceText = findViewById(R.id.balanceVal);
        rateText = findViewById(R.id.rateVal);
        maturityText = findViewById(R.id.maturityVal);
        renewalText = findViewById(R.id.renewalVal);
        accountNameText = findViewById(R.id.accNameVal);
        editTitleText =  findViewById(R.id.tdaEditRenewal_title);
        editTitleText.setText(accountDetails[7]);


        titleText.setText(accountDetails[7]);
        currentAccountText.setText(accountDetails[0]);
        accountNumberText.setText(accountDetails[1]);
        currencyText.setText(accountDetails[2]);
        balanceText.setText(accountDetails[3]);
        try {
            // The rate is shown with at most two decimals, so "3.456" becomes "3.46 %". A value
            // that does not parse, such as "N/A", is shown raw as "N/A %".
            DecimalFormat df = new DecimalFormat();
            df.setMaximumFractionDigits(2);
            rateText.setText(df.format(Double.parseDouble(accountDetails[4]))+" %");
        } catch (Exception e) {
           rateText.setText(accountDetails[4]+" %");
        }
        maturityText.setText(accountDetails[5]);
        renewalText.setText(accountDetails[6]);
        accountNameText.setText(accountDetails[7]);
        // The name is still set but hidden, so it appears only through the two titles.
        accountNameText.setVisibility(View.GONE);

        // All three states map to white, so the tab labels stay white whether checked, pressed or
        // neither.
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_checked}, // unchecked
                new int[] {android.R.attr.state_checked}, // checked
                new int[] {android.R.attr.state_pressed}  // pressed
        };

        int[] colors = new int[] {
                Color.WHITE,
                Color.WHITE,
                Color.WHITE
        };
        ColorStateList myColorStateList = new ColorStateList(states,colors);
        RadioButton dButton= findViewById(R.id.accDetailsBtn);
        dButton.setTextColor(myColorStateList);
        RadioButton eButton= findViewById(R.id.editModeBtn);
        eButton.setTextColor(myColorStateList);


        // Defaults to false when the extra is absent, which hides the renewal-mode section.
        isRenewal= getIntent().getBooleanExtra("isRenewal",false);
        if(!isRenewal)
        {
            try {
                renewalModeLayout.setVisibility(View.GONE);
            }
            catch (Exception e){
                e.printStackTrace();
            }

        }
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId==R.id.accDetailsBtn)
                {
                    detailsScroll.setVisibility(View.VISIBLE);
                    editRenewalScroll.setVisibility(View.GONE);

                }
                else if(checkedId==R.id.editModeBtn)
                {
                    // Each selection of the edit tab starts a new RenewalModeLoader, so switching
                    // back and forth reloads the modes.
                    if(isRenewal) {

                        detailsScroll.setVisibility(View.GONE);
                        editRenewalScroll.setVisibility(View.VISIBLE);
                        new RenewalModeLoader(activity,routineStatement,pageIndex).execute();
                    }
                    else{
                        AppHelper.showToast(activity,"Renewal mode not available for this account type");
                    }

                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.backBtn)
        {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tda_renewal_details_act);
        initViews();
    }
}

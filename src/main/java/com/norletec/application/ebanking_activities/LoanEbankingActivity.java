/*
 * Shows a loan menu whose content depends on whether the stored preferences mark the user as
 * corporate. onCreate inflates the layout and then calls setupViews. setupViews reads that flag,
 * shows one of two panels, hides the other, and wires only the buttons inside the visible panel.
 * The activity is its own click listener, so every button goes through the single switch in
 * onClick. There, loan-list buttons open EbankingLoansActivity for result with a "type" extra
 * naming the category, and simulator buttons open LoanSimulatorsActivity with two header flags.
 */
package com.norletec.application.ebanking_activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norletec.application.LoanSimulatorsActivity;
import com.norletec.application.R;
import com.norletec.application.ebanking_activities.loans.EbankingLoansActivity;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;

public class LoanEbankingActivity extends GlobalLogoutActivity implements View.OnClickListener {
    LinearLayout retailLoansBtn;
    LinearLayout businessLoansBtn;
    /**
     * Only the button fields of the panel chosen in setupViews are assigned; those of the other
     * panel stay null for the life of the activity.
     */
    LinearLayout cardsLoansBtn,lettersOfCrdBtn,lettersOfGuarBtn,
            retailLoanSimBtn,corpLoanSimBtn,retailLoansSecondBtn,corpLoanBtn,backBtn;
    Activity activity;
    RelativeLayout mainRelLayout;
    View rootView;
    /**
     * Read once in setupViews and never refreshed, so a change to the preference takes effect only
     * when the screen is created again.
     */
    boolean isCorporate;
    LinearLayout retailLoansLayout,corporateLoansLayout;

    private void setupViews(){
        activity = this;
        rootView = this.getWindow().getDecorView().getRootView();
        mainRelLayout = (RelativeLayout)findViewById(R.id.mainRel);
        // The preference holds a drawable resource id stored as a string, so it is parsed to an
        // int; a non-numeric value makes parseInt throw NumberFormatException and setup stops
        // here.
        mainRelLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey)));
        backBtn = (LinearLayout)rootView.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        isCorporate = AppPreferences.getInstance(activity).isCorporate();
        retailLoansLayout = (LinearLayout)rootView.findViewById(R.id.retailLoansLin);
        corporateLoansLayout = (LinearLayout)rootView.findViewById(R.id.corporateLoansLin);
        // Both panels get the same translucent accent background before either is hidden, so the
        // visibility switch below needs no further styling.
        retailLoansLayout.setBackgroundColor(AgeThemeResources.getTransparentAccentColor(activity));
        corporateLoansLayout.setBackgroundColor(AgeThemeResources.getTransparentAccentColor(activity));
        // Retail branch: the retail panel slides in, and only its four buttons are looked up and
        // given this activity as listener.
        if(!isCorporate){
            retailLoansLayout.setVisibility(View.VISIBLE);
            corporateLoansLayout.setVisibility(View.GONE);
            AppHelper.animateSlideInUp(activity,retailLoansLayout);
            retailLoansBtn = (LinearLayout)rootView.findViewById(R.id.retailLoansBtn);
            retailLoansBtn.setOnClickListener(this);
            cardsLoansBtn = (LinearLayout)rootView.findViewById(R.id.cardsLoansBtn);
            cardsLoansBtn.setOnClickListener(this);
            // The cards-loans button is wired but then hidden, so its case in onClick runs only if
            // the view is made visible again.
            cardsLoansBtn.setVisibility(View.GONE);
            businessLoansBtn = (LinearLayout)rootView.findViewById(R.id.businessLoansBtn);
            businessLoansBtn.setOnClickListener(this);
            retailLoanSimBtn = (LinearLayout)rootView.findViewById(R.id.retailLoanSimBtn);
            retailLoanSimBtn.setOnClickListener(this);
        }
        else{
            retailLoansLayout.setVisibility(View.GONE);
            corporateLoansLayout.setVisibility(View.VISIBLE);
            AppHelper.animateSlideInUp(activity,corporateLoansLayout);
            corpLoanBtn = (LinearLayout)rootView.findViewById(R.id.corpLoanBtn);
            corpLoanBtn.setOnClickListener(this);
            // The corporate panel has its own retail-loans button under a separate id,
            // retailLoanssBtn; onClick sends both retail ids to the same "retail_loans" screen.
            retailLoansSecondBtn = (LinearLayout)rootView.findViewById(R.id.retailLoanssBtn);
            retailLoansSecondBtn.setOnClickListener(this);
            lettersOfCrdBtn = (LinearLayout)rootView.findViewById(R.id.lettersOfCrdBtn);
            lettersOfCrdBtn.setOnClickListener(this);
            lettersOfGuarBtn = (LinearLayout)rootView.findViewById(R.id.lettersOfGuarBtn);
            lettersOfGuarBtn.setOnClickListener(this);
            corpLoanSimBtn = (LinearLayout)rootView.findViewById(R.id.corpLoanSimBtn);
            corpLoanSimBtn.setOnClickListener(this);
        }

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Cases exist for both panels, but buttons of the hidden panel never got a listener, so
        // only ids from the visible panel arrive here.
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.retailLoanssBtn:
                intent = new Intent(activity, EbankingLoansActivity.class);
                intent.putExtra("type", "retail_loans");
                // Every loan-list screen is started with the same request code, 1000, so a
                // returned result cannot tell which category was opened.
                startActivityForResult(intent, 1000);
                break;
            case R.id.retailLoansBtn:
                intent = new Intent(activity, EbankingLoansActivity.class);
                intent.putExtra("type", "retail_loans");
                startActivityForResult(intent, 1000);
                break;
            case R.id.cardsLoansBtn:
                intent = new Intent(activity, EbankingLoansActivity.class);
                intent.putExtra("type", "cards_loans");
                startActivityForResult(intent, 1000);
                break;
            case R.id.businessLoansBtn:
                intent = new Intent(activity, EbankingLoansActivity.class);
                intent.putExtra("type", "business_loans");
                startActivityForResult(intent, 1000);
                break;
            // Simulators start without a result, and both simulator buttons send identical extras,
            // so the simulator screen cannot tell retail entry from corporate entry.
            case R.id.retailLoanSimBtn:
                intent = new Intent(activity, LoanSimulatorsActivity.class);
                intent.putExtra("isFromProducts", false);
                intent.putExtra("isHeaderVisible", true);
                startActivity(intent);
                break;
            case R.id.corpLoanBtn:
                intent = new Intent(activity, EbankingLoansActivity.class);
                intent.putExtra("type", "corporate_loans");
                startActivityForResult(intent, 1000);
                break;
            case R.id.lettersOfCrdBtn:
                intent = new Intent(activity, EbankingLoansActivity.class);
                intent.putExtra("type", "letters_credit");
                startActivityForResult(intent, 1000);
                break;
            case R.id.lettersOfGuarBtn:
                intent = new Intent(activity, EbankingLoansActivity.class);
                intent.putExtra("type", "letters_guar");
                startActivityForResult(intent, 1000);
                break;
            case R.id.corpLoanSimBtn:
                intent = new Intent(activity, LoanSimulatorsActivity.class);
                intent.putExtra("isFromProducts", false);
                intent.putExtra("isHeaderVisible", true);
                startActivity(intent);
                break;
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before setupViews, because every view lookup there searches
        // this content.
        setContentView(R.layout.activity_loan_ebanking);
        setupViews();
    }
}

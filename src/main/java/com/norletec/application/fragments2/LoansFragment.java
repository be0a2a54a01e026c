/*
 * Builds the loans menu, showing either the retail or the corporate button set according to the
 * corporate flag read from AppPreferences when the view is first created. Each loan button opens
 * EbankingLoansActivity with a type extra naming the product and request code 1000. The two
 * simulator buttons open LoanSimulatorsActivity with header and source flags. The root view is
 * inflated once and kept, and getInstance returns one shared fragment object.
 */
package com.norletec.application.fragments2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.norletec.application.LoanSimulatorsActivity;
import com.norletec.application.R;
import com.norletec.application.ebanking_activities.loans.EbankingLoansActivity;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;

public class LoansFragment extends Fragment implements OnClickListener{
	View rootView;
	/**
	 * Read once in setupViews; a later change to the preference has no effect on a view that is
	 * already built.
	 */
	boolean isCorporate;
	Activity activity;
	
	/**
	 * Only the buttons of the set chosen by isCorporate are looked up and wired; the others stay
	 * null.
	 */
	LinearLayout retailLoansLayout, retailLoansBtn, cardsLoansBtn, businessLoansBtn;
	LinearLayout corporateLoansLayout, corpLoanBtn, retailLoansSecondBtn, lettersOfCreditBtn, lettersOfGuaranteeBtn;
	LinearLayout retailLoanSimulatorBtn, corpLoanSimulatorBtn;
	
	public static LoansFragment instance;
	
	public static LoansFragment getInstance() {
		if (instance == null)
			instance = new LoansFragment();
		return instance;
	}
	
	private void setupViews() {
		this.activity = getActivity();
		isCorporate = AppPreferences.getInstance(getActivity()).isCorporate();
		
		retailLoansLayout = (LinearLayout) rootView.findViewById(R.id.retailLoansLin);
		corporateLoansLayout = (LinearLayout) rootView.findViewById(R.id.corporateLoansLin);

		// Both blocks get the same semi-transparent accent background before one of them is
		// hidden.
		retailLoansLayout.setBackgroundColor(AgeThemeResources.getTransparentAccentColor(getActivity()));
		corporateLoansLayout.setBackgroundColor(AgeThemeResources.getTransparentAccentColor(getActivity()));

		// Retail users get the retail block slid in with its four buttons wired, and the corporate
		// block is set to GONE so it takes no space.
		if (!isCorporate) {	
			retailLoansLayout.setVisibility(View.VISIBLE);
			corporateLoansLayout.setVisibility(View.GONE);		
			
			AppHelper.animateSlideInUp(getActivity(), retailLoansLayout);
			
			retailLoansBtn = (LinearLayout) rootView.findViewById(R.id.retailLoansBtn);
			retailLoansBtn.setOnClickListener(this);
			
			cardsLoansBtn= (LinearLayout) rootView.findViewById(R.id.cardsLoansBtn);
			cardsLoansBtn.setOnClickListener(this);			
			// The cards loans button gets a listener but is hidden, so it cannot be tapped while
			// GONE.
			cardsLoansBtn.setVisibility(View.GONE);
			
			businessLoansBtn = (LinearLayout) rootView.findViewById(R.id.businessLoansBtn);
			businessLoansBtn.setOnClickListener(this);
			
			retailLoanSimulatorBtn = (LinearLayout) rootView.findViewById(R.id.retailLoanSimBtn);
			retailLoanSimulatorBtn.setOnClickListener(this);
			
		} else {
			// Corporate users get the corporate block with five buttons, one of them a second
			// retail loans button.
			retailLoansLayout.setVisibility(View.GONE);
			corporateLoansLayout.setVisibility(View.VISIBLE);
			
			AppHelper.animateSlideInUp(getActivity(), corporateLoansLayout);
			
			corpLoanBtn = (LinearLayout) rootView.findViewById(R.id.corpLoanBtn);
			corpLoanBtn.setOnClickListener(this);
			
			retailLoansSecondBtn = (LinearLayout) rootView.findViewById(R.id.retailLoanssBtn);
			retailLoansSecondBtn.setOnClickListener(this);			
			
			lettersOfCreditBtn = (LinearLayout) rootView.findViewById(R.id.lettersOfCrdBtn);
			lettersOfCreditBtn.setOnClickListener(this);
			
			lettersOfGuaranteeBtn = (LinearLayout) rootView.findViewById(R.id.lettersOfGuarBtn);
			lettersOfGuaranteeBtn.setOnClickListener(this);
			
			corpLoanSimulatorBtn = (LinearLayout) rootView.findViewById(R.id.corpLoanSimBtn);
			corpLoanSimulatorBtn.setOnClickListener(this);
						
		}
	}

	@Override
	public void onClick(View view) {
		// Button ids map to the type extras retail_loans, cards_loans, business_loans,
		// corporate_loans, letters_credit and letters_guar; both retail buttons send the same
		// retail_loans value.
		switch (view.getId()) {
		case R.id.retailLoansBtn:			
			Intent retailLoansIntent = new Intent(getActivity(), EbankingLoansActivity.class);
			retailLoansIntent.putExtra("type", "retail_loans");
			// All loan screens share request code 1000, so a returned result cannot tell which
			// button started it.
			startActivityForResult(retailLoansIntent, 1000);			
			break;
		case R.id.cardsLoansBtn:
			Intent cardsLoansIntent = new Intent(getActivity(), EbankingLoansActivity.class);
			cardsLoansIntent.putExtra("type", "cards_loans");
			startActivityForResult(cardsLoansIntent, 1000);
			break;
		case R.id.businessLoansBtn:
			Intent businessLoansIntent = new Intent(getActivity(), EbankingLoansActivity.class);
			businessLoansIntent.putExtra("type", "business_loans");
			startActivityForResult(businessLoansIntent, 1000);
			break;
			
		case R.id.corpLoanBtn: 
			Intent corpLoansIntent = new Intent(getActivity(), EbankingLoansActivity.class);
			corpLoansIntent.putExtra("type", "corporate_loans");
			startActivityForResult(corpLoansIntent, 1000);
			break;
			
		case R.id.retailLoanssBtn: 
			Intent retailLoansIntent2 = new Intent(getActivity(), EbankingLoansActivity.class);
			retailLoansIntent2.putExtra("type", "retail_loans");
			startActivityForResult(retailLoansIntent2, 1000);
			break;
			
		case R.id.lettersOfCrdBtn:
			Intent lettersOfCreditIntent = new Intent(getActivity(), EbankingLoansActivity.class);
			lettersOfCreditIntent.putExtra("type", "letters_credit");
			startActivityForResult(lettersOfCreditIntent, 1000);
			break;
			
		case R.id.lettersOfGuarBtn:
			Intent letterOfGuaranteeIntent = new Intent(getActivity(), EbankingLoansActivity.class);
			letterOfGuaranteeIntent.putExtra("type", "letters_guar");
			startActivityForResult(letterOfGuaranteeIntent, 1000);
			break;
			
		// Simulators open with startActivity, so unlike the loan screens they return no result
		// here; the retail and corporate buttons send the same two extras.
		case R.id.retailLoanSimBtn: 
			Intent retailSimulationIntent = new Intent(getActivity(), LoanSimulatorsActivity.class);
			retailSimulationIntent.putExtra("isFromProducts", false);	
			retailSimulationIntent.putExtra("isHeaderVisible", true);
			startActivity(retailSimulationIntent);
			break;
			
		case R.id.corpLoanSimBtn:
			Intent corpSimulationIntent = new Intent(getActivity(), LoanSimulatorsActivity.class);
			corpSimulationIntent.putExtra("isFromProducts", false);
			corpSimulationIntent.putExtra("isHeaderVisible", true);
			startActivity(corpSimulationIntent);
			break;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view and its wiring outlive a re-creation of the fragment's view, so setupViews and
		// the slide-in animation run only on first inflation.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_ebanking_loans, container, false);
			setupViews();
		}
		return rootView;
	}
}

/*
 * Shows the transfers menu and launches one transfer activity per button, always with
 * startActivityForResult. Which buttons are visible is decided in setupViews from the stored
 * access key, a donations preference and AppConstants flags. When a launched activity finishes,
 * onActivityResult reacts to the result code that activity set. Code 1500 broadcasts
 * "REFRESH_ACCOUNTS", 1000 reloads accounts through AccountsLoadTask2, and 500 asks the host
 * Menu_EbankingActivity to show the beneficiaries fragment. getInstance keeps a single static
 * instance, so the view and fields persist between uses.
 */
package com.norletec.application.fragments2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norletec.application.R;
import com.norletec.application.accounts.AccountsLoadTask2;
import com.norletec.application.ebanking_activities.Menu_EbankingActivity;
import com.norletec.application.ebanking_activities.transfers.TransferBeneficiaryActivity;
import com.norletec.application.ebanking_activities.transfers.TransferCreditCardActivity;
import com.norletec.application.ebanking_activities.transfers.TransferNewType151AccountsActivity;
import com.norletec.application.ebanking_activities.transfers.TransferOwnAccountsActivity;
import com.norletec.application.ebanking_activities.transfers.TransferTuitionFeesActivity;
import com.norletec.application.ebanking_activities.transfers.TransferWeddingGiftActivity;
import com.norletec.application.ebanking_activities.transfers.donations.NGOActivity;
import com.norletec.application.ebanking_activities.transfers.settletaxes.SettleTaxesOnBoardingActivity;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.common.beans.AccountBean;
import com.norletec.common.beans.LoansBean;

import java.util.ArrayList;

public class TransfersFragment extends Fragment implements View.OnClickListener {

	
	public static TransfersFragment instance = null;
	
	// --------------------------------------------------------------
	// Data Members
	// --------------------------------------------------------------
	View rootView;
	
	// Layout
	LinearLayout transfersLayout;
	
	// Views
	LinearLayout transferOwnAccountsButton;
	LinearLayout transferBeneficiaryButton;
	LinearLayout creditCardPaymentsButton;
	LinearLayout tuitionFeesButton;
	LinearLayout donationsButton;
	LinearLayout weddingGiftButton;
	LinearLayout transferNewAccountButton;
	LinearLayout settleTaxesButton;
	
	Activity activity;
	TextView transfersTitle;

	ArrayList<AccountBean> accountList;
	ArrayList<AccountBean> termDepositList;
	ArrayList<LoansBean> loanList;

	View separatorView;
	
	
	// --------------------------------------------------------------
	// Singleton Pattern
	// --------------------------------------------------------------
	public static TransfersFragment getInstance() {
		// Lazily created on first call; every later call returns that same object with its cached
		// rootView.
		if(instance == null) {
			instance = new TransfersFragment();
		}
		return instance;
	}
	
	
	/**
	 * Runs from onCreateView each time the view is built. The preference and flag checks below reflect their
	 * values at that time only.
	 */
	private void setupViews() {
		activity = getActivity();
		
		// Transfers Container Layout
		transfersLayout = (LinearLayout)rootView.findViewById(R.id.transfersLin);
		// The menu container takes the theme's transparent accent colour before sliding in.
		transfersLayout.setBackgroundColor(AgeThemeResources.getTransparentAccentColor(activity));
		
		// Add Transitions
		AppHelper.animateSlideInUp(getActivity(), transfersLayout);
		
		    	
		// Transfer own Accounts
		transferOwnAccountsButton = (LinearLayout)rootView.findViewById(R.id.transferOwnAccBtn);
		transferOwnAccountsButton.setOnClickListener(this);

		// transfer new Accounts
		transferNewAccountButton = (LinearLayout)rootView.findViewById(R.id.transferNewAccBtn);
		
		transfersTitle =(TextView) rootView.findViewById(R.id.tvTransfer);
		// Any exception while setting the title falls back to the fixed "Circ. 151" text.
		try {
		transfersTitle.setText("Between Own Accounts Circ. " + AppConstants.circularNumber);
		} catch(Exception e) {
			transfersTitle.setText("Between Own Accounts Circ. 151");
			e.printStackTrace();
		}
		
		transferNewAccountButton.setOnClickListener(this);
		
		// Transfer beneficiary
		transferBeneficiaryButton = (LinearLayout)rootView.findViewById(R.id.transferBenefBtn);
		transferBeneficiaryButton.setOnClickListener(this);
		
		// Credit card payments
		creditCardPaymentsButton = (LinearLayout)rootView.findViewById(R.id.crdtCardPaymentsBtn);
		creditCardPaymentsButton.setOnClickListener(this);
				
		// Tuition fees
		tuitionFeesButton = (LinearLayout)rootView.findViewById(R.id.tuitionFeesBtn);
		tuitionFeesButton.setOnClickListener(this);
				
		// Donations
		donationsButton = (LinearLayout)rootView.findViewById(R.id.donationsBtn);
		donationsButton.setOnClickListener(this);
				
		// Wedding Gift
		weddingGiftButton = (LinearLayout)rootView.findViewById(R.id.weddingGiftBtn);
		weddingGiftButton.setOnClickListener(this);
		
		//Settle taxes
		settleTaxesButton = (LinearLayout)rootView.findViewById(R.id.settleTaxesBtn);
		separatorView = rootView.findViewById(R.id.view3);
		settleTaxesButton.setOnClickListener(this);
		
		// ===============================================================================
		// CORPORATE THEME
		// ===============================================================================
		{
			// Get access key
			final String accessKey = AppPreferences.getInstance(getActivity())
					.getPref(AppPreferences.accessKey);
			// For the corporate full access type, wedding gift and tuition fees are hidden
			// together with the view1 and view2 separators.
			if ( accessKey.equals(AppConstants.CORP_FULL_TYPE) ) {
				weddingGiftButton.setVisibility(View.GONE);
				tuitionFeesButton.setVisibility(View.GONE);
				
				rootView.findViewById(R.id.view1).setVisibility(View.GONE);
				rootView.findViewById(R.id.view2).setVisibility(View.GONE);
			}
		}
		
		// Shown only when circular transfers are on and test mode is off; otherwise it stays as
		// the layout declares it.
		if(!AppConstants.isCircularTransfer || AppConstants.isTestMode) {
			transferNewAccountButton.setVisibility(View.GONE);
		}
		
		// For donations
		// show only if the donations flag is set
		if (AppPreferences.getInstance(activity).getBoolean("is_donation", false) && !AppConstants.isTestMode) {
			// The preference defaults to false, so donations stay hidden until "is_donation" is
			// stored as true, and also in test mode.
			donationsButton.setVisibility(View.VISIBLE);
		} else {
			donationsButton.setVisibility(View.GONE);
		}
		
		// Runs last, so settle taxes and its separator end up hidden whatever happened above.
		settleTaxesButton.setVisibility(View.GONE);
		separatorView.setVisibility(View.GONE);
	}
	
	
	// --------------------------------------------------------------
	// Override Methods
	// --------------------------------------------------------------
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		 // Checks only the result code, whatever request code started the activity; the three ifs
		 // are independent but a single result code can match at most one.
		 if(resultCode == 1500) {
       	Intent mIntent = new Intent();
	        mIntent.setAction("REFRESH_ACCOUNTS");
	        getActivity().sendBroadcast(mIntent);
       }
		
		// Reload the accounts
		if(resultCode == 1000) {
			// Fresh empty lists are handed to AccountsLoadTask2 on each reload.
			accountList = new ArrayList<AccountBean>();
			termDepositList = new ArrayList<AccountBean>();
			loanList = new ArrayList<LoansBean>();
			
			// Call loader class
			AccountsLoadTask2 mTask = new AccountsLoadTask2(getActivity(), null, true, false, null, 1, accountList, 1, termDepositList, 1, loanList);
			mTask.execute();
		}
		
		// Show the beneficiaries
		if(resultCode == 500) {
			
			// The casts require the host activity to be a Menu_EbankingActivity.
			BeneficiariesFragment frag = BeneficiariesFragment.getInstance();
			// Show Beneficiaries Fragment
			((Menu_EbankingActivity)getActivity()).showFragment(frag);
			// Title
			((Menu_EbankingActivity)getActivity()).setHeaderTitle("My Beneficiaries");
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		
		switch(v.getId()) {
		
		// Credit card payments
		case R.id.crdtCardPaymentsBtn:
			// Credit card payment is the only flow started with request code 1500 and an empty
			// "AccountNumber" extra; the others use 1000.
			intent = new Intent(getActivity(), TransferCreditCardActivity.class);
			intent.putExtra("AccountNumber", "");
			startActivityForResult(intent, 1500);
			break;
			
		// Donations
		case R.id.donationsBtn:
			intent = new Intent(getActivity(), NGOActivity.class);
			startActivityForResult(intent, 1000);
			break;
			
		// Shows a "Not Available" toast instead of starting an activity.
		case R.id.donationBtn:
			AppHelper.showToast(getActivity(), "Not Available");
            break;
			
			
		// Settle Taxes
		case R.id.settleTaxesBtn:
			intent = new Intent(getActivity(), SettleTaxesOnBoardingActivity.class);
			startActivityForResult(intent, 1000);
			break;
			
		// Beneficiary transfers
		case R.id.transferBenefBtn:
			intent = new Intent(getActivity(), TransferBeneficiaryActivity.class);
			// Beneficiary, new account and own accounts flows are each told they are not shown as
			// a popup.
			intent.putExtra("isPopup", false);
			startActivityForResult(intent, 1000);
			break;
		
		// New Account
		case R.id.transferNewAccBtn:
			intent = new Intent(getActivity(), TransferNewType151AccountsActivity.class);
			intent.putExtra("isPopup", false);
			startActivityForResult(intent, 1000);
			break;
			
		// Transfer own accounts
		case R.id.transferOwnAccBtn:
			intent = new Intent(getActivity(), TransferOwnAccountsActivity.class);
			intent.putExtra("isPopup", false);
			startActivityForResult(intent, 1000);
			break;
			
		// Tuition Fees
		case R.id.tuitionFeesBtn:
			intent = new Intent(getActivity(), TransferTuitionFeesActivity.class);
			startActivityForResult(intent, 1000);
			break;
			
		// Wedding Gift
		case R.id.weddingGiftBtn:
			intent = new Intent(getActivity(), TransferWeddingGiftActivity.class);
			startActivityForResult(intent, 1000);
			break;	
		}
	}
		
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The view is inflated and set up on the first call and again when the host activity
		// changes. Other calls return the same view.
		if(rootView == null || activity != getActivity()) {
			// setupViews reassigns the activity field, so the host check above compares against
			// the activity seen at the last setup.
			rootView = inflater.inflate(R.layout.fragment_transfers, container, false);
			
			setupViews();
		}

		return rootView;
	}
}

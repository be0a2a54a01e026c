/*
 * Shows a POS statement screen for one account passed in the intent, with a segmented switch
 * between the statement and an account-details panel. The statement uses a three-tab ViewPager fed
 * by TransactionPagerAdapter, with tabs for the current month, the previous month and a custom
 * range. Selecting or reselecting a tab tells the matching fragment to load; the range tab opens
 * DateRangeDialog, and onDatesSelected loads the range fragment and stores the dates in
 * preferences. The details panel shows account fields and interest rates, and its share button
 * builds a plain-text account summary unless the app is in test mode.
 */
package com.norletec.application.ebanking_activities;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.norletec.application.R;
import com.norletec.application.adapters.TransactionPagerAdapter;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.fragments.DateRangeDialog;
import com.norletec.application.statement.CurrentMonthFragment;
import com.norletec.application.statement.DateRangeStatsFragment;
import com.norletec.application.statement.OneMonthFragment;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;
import com.norletec.common.beans.AccountBean;
import com.google.android.material.tabs.TabLayout;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.text.DecimalFormat;

public class POS_StatementsActivity  extends GlobalLogoutActivity implements View.OnClickListener, DateRangeDialog.DateRangeListener{

	LinearLayout backBtn;
	ImageView copyAccBtn;
	RelativeLayout mainRel, mainHeaderRel, progressBar, generateStatBtn;
	TextView headerTitle, personalizedName, accountNumber, balance, iban, accNumber, accCategory, currency;
	TextView branch, creditInterest, debitInterest;
	LinearLayout statementLin, accountsDetailsLin;
	Activity activity = this;
	ViewPager pager;
	TransactionPagerAdapter pagerAdapter;
	AccountBean account;
	SegmentedGroup segmentedGroup;
	/**
	 * Routine argument from the intent, handed unchanged to TransactionPagerAdapter.
	 */
	int statementArg;

	/**
	 * Not changed in this class; passed to the pager adapter and to range loading in
	 * onDatesSelected.
	 */
	boolean includeAll = true;

	private void setupViews(){
		mainHeaderRel = (RelativeLayout) findViewById(R.id.mainHeaderRel);
		// Both background preferences hold drawable resource ids as text, so a missing or
		// non-numeric value makes parseInt throw and stops setupViews.
		mainHeaderRel.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));

		mainRel = (RelativeLayout) findViewById(R.id.mainRel);
		mainRel.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey)));
		// The account extra is required: a missing value leaves account null, and the name check
		// below then throws, ending setupViews.
		account = (AccountBean) getIntent().getExtras().getSerializable("acc_data");
		statementArg = getIntent().getExtras().getInt("routine_arg_statement");
		backBtn = (LinearLayout) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		headerTitle = (TextView) findViewById(R.id.headerTitle);
		headerTitle.setText("POS Statement");

		statementLin = (LinearLayout) findViewById(R.id.statementLin);
		accountsDetailsLin = (LinearLayout) findViewById(R.id.accountsDetailsLin);

		copyAccBtn = (ImageView) findViewById(R.id.copyAccNumbBtn);
		copyAccBtn.setOnClickListener(this);

		generateStatBtn =(RelativeLayout)findViewById(R.id.generateStatBtn);
		generateStatBtn.setOnClickListener(this);
		generateStatBtn.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));

		generateStatBtn.setVisibility(View.VISIBLE);

		progressBar = (RelativeLayout) activity.findViewById(R.id.progressBar);

		// The progress overlay gets this activity as its click listener; onClick has no case for
		// its id, so taps on it are consumed without any action.
		progressBar.setOnClickListener(this);

		personalizedName = (TextView) findViewById(R.id.personalizedName);
		accountNumber = (TextView) findViewById(R.id.accountNumber);
		balance = (TextView) findViewById(R.id.balanceValue);
		iban = (TextView) findViewById(R.id.ibanVal);
		accNumber = (TextView) findViewById(R.id.accNumberVal);
		accCategory = (TextView) findViewById(R.id.accCategVal);
		currency = (TextView) findViewById(R.id.currencyVal);
		branch = (TextView) findViewById(R.id.branchVal);
		creditInterest = (TextView) findViewById(R.id.criVal);
		debitInterest = (TextView) findViewById(R.id.driVal );

		pager = (ViewPager) findViewById(R.id.pager);

		segmentedGroup = (SegmentedGroup) findViewById(R.id.segmentedGroup);
		// Switching segments only swaps the visible panel and the title; the copy-account button
		// is shown only with the details panel.
		segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.statsBtn:

					headerTitle.setText("POS Statement");
					copyAccBtn.setVisibility(View.GONE);
					statementLin.setVisibility(View.VISIBLE);
					accountsDetailsLin.setVisibility(View.GONE);

					break;
				case R.id.accDetailsSegBtn:
					headerTitle.setText("Account Details");
					copyAccBtn.setVisibility(View.VISIBLE);
					statementLin.setVisibility(View.GONE);
					accountsDetailsLin.setVisibility(View.VISIBLE);

					break;
				}
			}
		});

		segmentedGroup.setBackgroundColor(AgeThemeResources.getTierAccentColor(activity));
		segmentedGroup.setTintColor(AgeThemeResources.getTierDarkRedColor(activity));

		// Display name rule: the person name is used when it is non-null, non-empty and not "NA"
		// in any letter case, otherwise the account name; the currency follows after a space. The
		// share text uses the same rule.
		if(account.getPersonName()!=null&&!account.getPersonName().equals("")&&!account.getPersonName().equalsIgnoreCase("NA"))
			personalizedName.setText(account.getPersonName()+" "+account.getCurr());
		else
			personalizedName.setText(account.getAccName()+" "+account.getCurr());
		accountNumber.setText("acct # "+account.getAccNumber());

		balance.setText(account.getBalance());

		int[][] states = new int[][] {
				new int[] { -android.R.attr.state_checked },
				new int[] {  android.R.attr.state_checked },
				new int[] {  android.R.attr.state_pressed }
		};

		ColorStateList colorStateList  = new ColorStateList(states, new int[] {Color.WHITE,Color.WHITE,Color.WHITE});
		RadioButton rbStats = (RadioButton) activity.findViewById(R.id.statsBtn);
		rbStats.setTextColor(colorStateList);
		RadioButton accountDetails = (RadioButton) activity.findViewById(R.id.accDetailsSegBtn);
		accountDetails.setTextColor(colorStateList);

		// Tab order must match the adapter's page positions, because the tab listener maps
		// positions 0, 1 and 2 to specific fragments.
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
		tabLayout.addTab(tabLayout.newTab().setText("This Month"));
		tabLayout.addTab(tabLayout.newTab().setText("Previous Month"));
		tabLayout.addTab(tabLayout.newTab().setText("Set Date"));
		// walk the tab views to style each tab title
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			for(int v=0;v<((ViewGroup)tabLayout.getChildAt(i)).getChildCount();v++)
				for(int c=0;c<((ViewGroup)((ViewGroup)tabLayout.getChildAt(i)).getChildAt(v)).getChildCount();c++){
					if (((ViewGroup) ((ViewGroup) tabLayout.getChildAt(i)).getChildAt(v)).getChildAt(c) instanceof TextView) {
						if(AppHelper.isTablet(activity)){
							((TextView) ((ViewGroup) ((ViewGroup) tabLayout.getChildAt(i)).getChildAt(v)).getChildAt(c)).setTextSize(24);
						}
						AppHelper.applyTypeface(((TextView) ((ViewGroup) ((ViewGroup) tabLayout.getChildAt(i)).getChildAt(v)).getChildAt(c)), activity);


					}
				}
		}

		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

		// Tab count is 3 from the tabs just added; the boolean arguments are passed to the adapter
		// as given.
		pagerAdapter = new TransactionPagerAdapter(getSupportFragmentManager(),tabLayout.getTabCount(), statementArg, account,true,includeAll,false,false);

		// ViewPager raises limits below 1 to its default of 1, so the adjacent page is still
		// created and kept.
		pager.setOffscreenPageLimit(0);
		pager.setAdapter(pagerAdapter);

		// 500 ms after the adapter is set, the first page is refreshed once if getItem(0) returns
		// a CurrentMonthFragment, because the tab listener is added later and does not fire for
		// the tab already selected.
		pager.postDelayed(new Runnable() {   
			@Override
			public void run() {
				Fragment f = (Fragment) pagerAdapter.getItem(0);
				if(f instanceof CurrentMonthFragment)
					((CurrentMonthFragment)f).refresh();
			}
		}, 500);

		// Swipes move the tab selection through this listener, and the tab listener below moves
		// the pager, keeping both in step.
		pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

			public void onTabUnselected(TabLayout.Tab p1) {

			}

			// Each position triggers its own load: 0 refreshes the current month, 1 loads the
			// previous month, and 2 opens the date dialog and clears the range list.
			public void onTabSelected(TabLayout.Tab tab) {
				pager.setCurrentItem(tab.getPosition());
				if(tab.getPosition()==0){
					Fragment f = (Fragment) pagerAdapter.getItem(0);
					if(f instanceof CurrentMonthFragment)
						((CurrentMonthFragment)f).refresh();
				}
				else if(tab.getPosition()==1){
					Fragment f = (Fragment) pagerAdapter.getItem(1);
					if(f instanceof OneMonthFragment)
						((OneMonthFragment)f).loadMonth();
				}

				else if(tab.getPosition()==2){
					// Passes the account's max back date to the dialog, then empties the range
					// fragment's list so that earlier results are not shown while dates are
					// chosen.
					DateRangeDialog.newInstance(true,"POS",account.getMax_back_date()).show(getFragmentManager(), "SetDate_Fragment");
					Fragment f = (Fragment) pagerAdapter.getItem(2);
					if(f instanceof DateRangeStatsFragment)
						((DateRangeStatsFragment)f).clearList();
				}

			}

			// Reselecting repeats the same per-position action, so tapping the current tab reloads
			// it or reopens the date dialog.
			public void onTabReselected(TabLayout.Tab tab) {
				if(tab.getPosition()==0){
					Fragment f = (Fragment) pagerAdapter.getItem(0);
					if(f instanceof CurrentMonthFragment)
						((CurrentMonthFragment)f).refresh();
				}
				else if(tab.getPosition()==1){
					Fragment f = (Fragment) pagerAdapter.getItem(1);
					if(f instanceof OneMonthFragment)
						((OneMonthFragment)f).loadMonth();
				}

				else if(tab.getPosition()==2){
					DateRangeDialog.newInstance(true,"POS",account.getMax_back_date()).show(getFragmentManager(), "SetDate_Fragment");
					Fragment f = (Fragment) pagerAdapter.getItem(2);
					if(f instanceof DateRangeStatsFragment)
						((DateRangeStatsFragment)f).clearList();
				}
			}
		});

		iban.setText(account.getIBAN());
		accNumber.setText(account.getAccNumber());
		accCategory.setText(account.getDesc());
		currency.setText(account.getCurr());
		try {
			branch.setText(account.getBranch());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Rates containing a point are reformatted with at most two fraction digits and no
		// trailing zeros, e.g. "3.50" gives "3.5", "4.00" gives "4" and "2.456" gives "2.46" with
		// DecimalFormat's half-even rounding. Rates without a point are shown as given, and a null
		// or non-numeric rate throws and is caught, leaving the field empty.
		try {
			if(account.getCR_INT().contains(".")){
				Double doub = Double.parseDouble(account.getCR_INT());
				String newValue = new DecimalFormat("##.##").format(doub);
				if(newValue.contains(".00"))
					newValue.replace(".00","");
				creditInterest.setText(newValue+" %");
			}
			else
				creditInterest.setText(account.getCR_INT()+" %");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Same formatting as the credit rate, applied to the debit rate.
		try {
			if(account.getDR_INT().contains(".")){
				Double doub = Double.parseDouble(account.getDR_INT());
				String newValue = new DecimalFormat("##.##").format(doub);
				if(newValue.contains(".00"))
					newValue.replace(".00","");
				debitInterest.setText(newValue+" %");
			}
			else
				debitInterest.setText(account.getDR_INT()+" %");
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}



	/**
	 * Takes the range fragment from DateRangeStatsFragment.getInstance() rather than from the
	 * pager adapter, loads it with includeAll, then saves the two dates under the POS from and to
	 * preference keys.
	 */
	@Override
	public void onDatesSelected(String newDateFrom, String newDateTo) {

		DateRangeStatsFragment f = DateRangeStatsFragment.getInstance();
		f.loadStats(newDateFrom, newDateTo, includeAll,false,false);
		AppPreferences.getInstance(activity).saveValue(AppPreferences.posAccFromKey, newDateTo);
		AppPreferences.getInstance(activity).saveValue(AppPreferences.posAccToKey, newDateFrom);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.copyAccNumbBtn:
			AppHelper.copyToClipboard(activity, account.getAccNumber());
			break;
		case R.id.generateStatBtn: {
			// In test mode sharing is replaced by an error dialog; otherwise the chosen name,
			// fixed bank text, account number, IBAN and currency are joined into one text and
			// passed to AppHelper.shareText.
			if(!AppConstants.isTestMode){
				String name;
				if(account.getPersonName()==null|| account.getPersonName().equals("")|| account.getPersonName().equalsIgnoreCase("NA"))
					name = account.getAccName();
				else
					name = account.getPersonName();

				String text = "Account Name: "+name+"\nBank Name: Example Bank "+
						"\nAddress : Main Street \nSample Plaza \nSample Road \nSample City \nSample Country \nSwift: EXAMPLXX \nPO Box: 00-0000\nAccount Number: "+account.getAccNumber()+
						"\n IBAN: "+account.getIBAN()+"\n Currency: "+account.getCurr();

				AppHelper.shareText(POS_StatementsActivity.this, text, "My Account Details");
			}
			else
				BankingUtils.showErrorDialog(activity, "", "This option is not available for demo account");
			break;
		}
		}

	}

	/**
	 * The layout must be set before setupViews, because every findViewById there resolves against
	 * it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ebanking_statement);
		setupViews();
	}

}

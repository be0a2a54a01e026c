/*
 * Shows one account's cheque statement and its account details on a single screen. onCreate
 * inflates the layout, then setupViews reads the AccountBean from extra "acc_data" and the int
 * from extra "routine_arg_statement". It then binds the header, the segmented toggle between the
 * two panes, the statement tabs and the detail fields. Each tab drives a ViewPager page from
 * TransactionPagerAdapter, and selecting or reselecting a tab tells that page's fragment to load.
 * The third tab opens a DateRangeDialog, and this activity receives the chosen range as its
 * DateRangeListener in onDatesSelected. onClick handles back, copying the account number and
 * sharing the account details.
 */
package com.norletec.application.ebanking_activities;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.norletec.application.R;
import com.norletec.application.adapters.TransactionPagerAdapter;
import com.norletec.application.fragments.DateRangeDialog;
import com.norletec.application.fragments.DateRangeDialog.DateRangeListener;
import com.norletec.application.statement.CurrentMonthFragment;
import com.norletec.application.statement.DateRangeStatsFragment;
import com.norletec.application.statement.OneMonthFragment;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;
import com.norletec.common.beans.AccountBean;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.google.android.material.tabs.TabLayout;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.text.DecimalFormat;

public class Cheques_StatementsActivity extends
GlobalLogoutActivity implements OnClickListener,DateRangeListener{
	/**
	 * Activity alias for this screen, so the anonymous listeners below can pass a context without
	 * writing the outer-class qualifier.
	 */
	Activity activity = this;
	RelativeLayout headerLayout, mainLayout, generateButton, progressBar;
	LinearLayout backButton, statementLayout, accountDetailsLayout;
	TextView titleText, nameText, accountNumberText, balanceText, ibanText, accountNumberValue,categoryText,
									currencyText, branchText, creditRateText, debitRateText;
	TransactionPagerAdapter pagerAdapter;
	AccountBean account;
	SegmentedGroup segmentedGroup;
	ImageView copyAccountButton;
	/**
	 * Passed unchanged to TransactionPagerAdapter; the tab switch below has only a default branch,
	 * so every value gets the same three tabs.
	 */
	int statementType;
	ViewPager viewPager;
	boolean initialized = false;
	
	private void setupViews()
	{
		headerLayout = (RelativeLayout)findViewById(R.id.mainHeaderRel);
		// The preference holds a drawable resource id as a decimal string; a missing or
		// non-numeric value makes Integer.parseInt throw before any other view is bound.
		headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));
		mainLayout = (RelativeLayout)findViewById(R.id.mainRel);
		mainLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey)));
		// The launching intent must carry extras: getExtras() returns null without them, and setup
		// then fails with a NullPointerException here.
		account = (AccountBean)getIntent().getExtras().getSerializable("acc_data");
		statementType = getIntent().getExtras().getInt("routine_arg_statement");
		backButton = (LinearLayout)findViewById(R.id.backBtn);
		backButton.setOnClickListener(this);
		titleText = (TextView)findViewById(R.id.headerTitle);
		
		titleText.setText("Cheques Statement");
		
		
		statementLayout = (LinearLayout)findViewById(R.id.statementLin);
		accountDetailsLayout = (LinearLayout)findViewById(R.id.accountsDetailsLin);
		copyAccountButton = (ImageView)findViewById(R.id.copyAccNumbBtn);
		copyAccountButton.setOnClickListener(this);
		generateButton = (RelativeLayout)findViewById(R.id.generateStatBtn);
		generateButton.setOnClickListener(this);
		generateButton.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));
		generateButton.setVisibility(View.VISIBLE);
		progressBar = (RelativeLayout)activity.findViewById(R.id.progressBar);
		progressBar.setOnClickListener(this);
		nameText = (TextView)findViewById(R.id.personalizedName);
		accountNumberText = (TextView)findViewById(R.id.accountNumber);
		balanceText = (TextView)findViewById(R.id.balanceValue);
		
		ibanText = (TextView)findViewById(R.id.ibanVal);
		accountNumberValue = (TextView)findViewById(R.id.accNumberVal);
		categoryText = (TextView)findViewById(R.id.accCategVal);
		currencyText = (TextView)findViewById(R.id.currencyVal);
		branchText = (TextView)findViewById(R.id.branchVal);
		creditRateText = (TextView)findViewById(R.id.criVal);
		debitRateText = (TextView)findViewById(R.id.driVal);
		viewPager = (ViewPager) findViewById(R.id.pager);
		segmentedGroup = (SegmentedGroup)findViewById(R.id.segmentedGroup);
		// Toggles the two panes: the statement pane is shown with the copy icon hidden, and
		// account details are shown with the copy icon visible.
		segmentedGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() 
		{
			public void onCheckedChanged(RadioGroup group, int checkedId) 
			{
				if(checkedId == R.id.statsBtn)
				{
					titleText.setText("Cheques Statement");
					copyAccountButton.setVisibility(View.GONE);
					statementLayout.setVisibility(View.VISIBLE);
					accountDetailsLayout.setVisibility(View.GONE);
				}
				else if(checkedId == R.id.accDetailsSegBtn)
				{
					titleText.setText("Account Details");
					copyAccountButton.setVisibility(View.VISIBLE);
					statementLayout.setVisibility(View.GONE);
					accountDetailsLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		segmentedGroup.setBackgroundColor(AgeThemeResources.getTierAccentColor(activity));
		segmentedGroup.setTintColor(AgeThemeResources.getTierDarkRedColor(activity));

		// Shows the person name unless it is null, empty or "NA" in any case; otherwise it falls
		// back to the account name. Either way the currency is appended, e.g. "NA" with "USD"
		// shows the account name followed by " USD".
		if(account.getPersonName() != null && !(account.getPersonName().equals("")) &&! account.getPersonName().equalsIgnoreCase("NA") )
			nameText.setText(account.getPersonName() + " " + account.getCurr());
		else
			nameText.setText(account.getAccName() + " " + account.getCurr());

		accountNumberText.setText("acct # " + account.getAccNumber());
		balanceText.setText(account.getBalance());
		
		

		// Each state maps to white, so the segment labels stay white whether checked, unchecked or
		// pressed; a ColorStateList uses the first state set that matches.
		int[][] states = { 
				    { -android.R.attr.state_checked      }, //unchecked
				    { android.R.attr.state_checked       }, //checked
				    { android.R.attr.state_pressed } //pressed
				};

		int[] colors = { 
			    	Color.WHITE, 
			        Color.WHITE,
			        Color.WHITE
			};

		ColorStateList myList = new ColorStateList(states, colors);

		((RadioButton)activity.findViewById(R.id.statsBtn)).setTextColor(myList);
		((RadioButton)activity.findViewById(R.id.accDetailsSegBtn)).setTextColor(myList);

		TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);

		// Tab order matters, because the listeners below treat position 0 as the current month, 1
		// as the previous month and 2 as the date range.
		switch(statementType)
		{
			default:
		       
				tabLayout.addTab(tabLayout.newTab().setText("This Month"));
				tabLayout.addTab(tabLayout.newTab().setText("Previous Month"));
				tabLayout.addTab(tabLayout.newTab().setText("Set Date"));
					
				break;
		}
		
		// Walks TabLayout's inner view tree (tab strip, then tab views, then their children) to
		// style every tab label. Tablets also get 24sp text, because TextView.setTextSize(float)
		// takes sp units.
		for(int i = 0; i < tabLayout.getChildCount(); i++)
		{
		     ViewGroup vg = (ViewGroup) tabLayout.getChildAt(i);
		     for(int j = 0; j < vg.getChildCount(); j++) 
		     {
		           
		         ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
		         for(int k = 0; k < vgTab.getChildCount(); k++) 
		         {
		        	 
		             View tabViewChild = vgTab.getChildAt(k);
		             if(tabViewChild instanceof TextView) 
		             {
		            	 if(AppHelper.isTablet(activity))
		            	 {
			            	 TextView textView = (TextView)tabViewChild;
			            	 textView.setTextSize(24);
			            	 AppHelper.applyTypeface((TextView)tabViewChild,activity);
		            	 }
		            	 else
		            	 {
		            	 	AppHelper.applyTypeface((TextView)tabViewChild,activity);
		            	 }
		             }
		         }
		     }     
		}
		
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

		// The tab count, 3 here, sets how many pages the adapter serves, so pages and tabs share
		// the same positions.
		pagerAdapter = new TransactionPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), statementType,account,true,false,false,true);
		viewPager.setOffscreenPageLimit(0);
		viewPager.setAdapter(pagerAdapter);
		
		// The first tab was selected automatically when it was added, before the selection
		// listener below existed. No selection event will load page 0, so it is loaded here after
		// 500 ms if it is a CurrentMonthFragment.
		viewPager.postDelayed(new Runnable() 
		{
            @Override
            public void run() {
            	Fragment frag = pagerAdapter.getItem(0);
            	
            	if(frag instanceof CurrentMonthFragment) {
					((CurrentMonthFragment)frag).loadCurrentMonth();
            	}
            }
        }, 500);

		// Keeps both controls in step: swiping the pager moves the tab indicator, and tapping a
		// tab moves the pager.
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				viewPager.setCurrentItem(tab.getPosition());
				
				// Each position loads only if the adapter returns the expected fragment type; any
				// other type is skipped by the instanceof check.
				if(tab.getPosition() == 0)
				{
					Fragment frag = pagerAdapter.getItem(0);
					
					if(frag instanceof CurrentMonthFragment) {
						((CurrentMonthFragment)frag).loadCurrentMonth();
					}
				}
				else if(tab.getPosition() == 1)
				{
					Fragment frag = pagerAdapter.getItem(1);
					
					if(frag instanceof OneMonthFragment) {
						((OneMonthFragment)frag).loadMonth();
					}
				}
				else if(tab.getPosition() == 2)
				{
					// Opens the range picker with "POS" and the account's maximum back date, then
					// empties the range page so it holds no rows until onDatesSelected loads the
					// new range.
					DateRangeDialog.newInstance(true,"POS",account.getMax_back_date()).show(getFragmentManager(), "SetDate_Fragment");
				
					Fragment frag = pagerAdapter.getItem(2);
					
					if(frag instanceof DateRangeStatsFragment) {
						((DateRangeStatsFragment)frag).clearList();
					}
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			// Reselecting repeats the selection actions, so tapping the current tab reloads its
			// month or reopens the date picker.
			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				
				if(tab.getPosition() == 0)
				{
					Fragment frag = pagerAdapter.getItem(0);
					
					if(frag instanceof CurrentMonthFragment) {
						((CurrentMonthFragment)frag).loadCurrentMonth();
					}
				}
				else if(tab.getPosition() == 1)
				{
					Fragment frag = pagerAdapter.getItem(1);
					
					if(frag instanceof OneMonthFragment) {
						((OneMonthFragment)frag).loadMonth();
					}
				}
				else if(tab.getPosition() == 2)
				{
					
					DateRangeDialog.newInstance(true,"POS",account.getMax_back_date()).show(getFragmentManager(), "SetDate_Fragment");
					
					Fragment frag = pagerAdapter.getItem(2);
					
					if(frag instanceof DateRangeStatsFragment) {
						((DateRangeStatsFragment)frag).clearList();
					}
				}
			}
		
		});
		
		ibanText.setText(account.getIBAN());
		accountNumberValue.setText(account.getAccNumber());
		categoryText.setText(account.getDesc());
		currencyText.setText(account.getCurr());
		
		// Any exception from the branch getter is printed, and the branch field keeps its layout
		// text.
		try 
		{
			branchText.setText(account.getBranch());
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		try 
		{
			// A rate containing "." is reformatted with the pattern "##.##", which keeps at most
			// two fraction digits: "3.456" shows "3.46 %" and "2.50" shows "2.5 %". A rate with no
			// point, such as "4", is shown as "4 %". A null or unparsable rate is caught and
			// leaves the field unchanged.
			if(account.getCR_INT().contains("."))
			{
				Double interestRate = Double.parseDouble(account.getCR_INT());
				String interest = new DecimalFormat("##.##").format(interestRate);
				
				if(interest.contains(".00")) {
					interest.replace(".00", "");
				}
				
				creditRateText.setText(interest + " %");
				
			}
			else
				creditRateText.setText(account.getCR_INT() + " %");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		try 
		{
			// Same formatting as the credit rate: "1.20" becomes "1.2 %", and a value without a
			// point is shown as it is.
			if(account.getDR_INT().contains("."))
			{
				Double interestRate = Double.parseDouble(account.getDR_INT());
				String interest = new DecimalFormat("##.##").format(interestRate);
				
				if(interest.contains(".00")) {
					interest.replace(".00", "");
				}
				
				debitRateText.setText(interest + " %");
			}
			else
				debitRateText.setText(account.getDR_INT() + " %");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onDatesSelected(String fromDate, String toDate) 
	{
		// Reaches the range fragment through its static getInstance rather than through the pager
		// adapter, and loads statistics for the chosen dates.
		DateRangeStatsFragment.getInstance().loadStats(fromDate, toDate, false, false,true);
		AppPreferences.getInstance(activity).saveValue(AppPreferences.posAccFromKey, toDate);
		AppPreferences.getInstance(activity).saveValue(AppPreferences.posAccToKey, fromDate);
	}

	@Override
	public void onClick(View view) {

		switch(view.getId())
		{
			case R.id.backBtn:
				finish();
			break;

			case R.id.copyAccNumbBtn:

				AppHelper.copyToClipboard(activity,account.getAccNumber());

			break;
			case R.id.generateStatBtn:
			{


				// In test mode sharing is refused with an error dialog. Otherwise a plain-text
				// block is built, using the same person-name-or-account-name choice as the header,
				// and handed to the system share flow.
				if(!AppConstants.isTestMode) {
					String text = "Account Name: " + (account.getPersonName() != null && !account.getPersonName().equals("")
							&& !account.getPersonName().equalsIgnoreCase("NA") ? account.getPersonName() : account.getAccName()) + "\n"+"Bank Name: Example Bank " + "\n" +
							"Address : Main Avenue " + "\n" +
							"Sample Plaza " + "\n" +
							"Central Street " + "\n" +
							"Example City " + "\n" +
							"Example Country " + "\n" +
							"Swift: EXMPXX00 " + "\n" +
							"PO Box: 00-0000" + "\n" +
							"Account Number: " + account.getAccNumber() + "\n" +
							" IBAN: " + account.getIBAN() + "\n"+
							" Currency: " + account.getCurr();

					AppHelper.shareText(activity, text, "My Account Details");
				}else{
					BankingUtils.showErrorDialog(activity, "", "This option is not available for demo account");
				}
			}
            break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before setupViews, because every findViewById there returns
		// null until it is.
		setContentView(R.layout.ebanking_statement);
		setupViews();
	}
}

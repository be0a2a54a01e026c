/*
 * Shows one term deposit account on a screen split into two segments: a statement pager with three
 * date tabs and an account details panel. onCreate inflates the layout and calls initViews, which
 * reads the launching Intent's extras, binds the views, applies theme colours, fills the header
 * and details from the AccountBean and wires the tab, pager and segment listeners. Choosing the
 * third tab opens a DateRangeDialog, whose callback onDatesSelected keeps the range in startDate
 * and endDate and loads the sortable statement fragment. onActivityResult uses the current pager
 * page to pick which fragment to refresh, and onClick handles going back and sharing the account
 * details as text.
 */
package com.norletec.application.ebanking_activities;

import android.app.Activity;
import android.content.Intent;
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

import androidx.viewpager.widget.ViewPager;

import com.norletec.application.R;
import com.norletec.application.adapters.AccountPagerAdapter;
import com.norletec.application.statement.AccountOverviewFragment;
import com.norletec.application.statement.SortableAccountFragment;
import com.norletec.application.statement.ThreeMonthFragment2;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.fragments.DateRangeDialog;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;
import com.norletec.common.beans.AccountBean;
import com.google.android.material.tabs.TabLayout;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.text.DecimalFormat;

public class TermDepositAccounts_Activity extends GlobalLogoutActivity implements View.OnClickListener, DateRangeDialog.DateRangeListener {

	ImageView copyAccountNumberBtn;
	RelativeLayout generateStatementBtn;

	TextView headerTitle, personNameView, accountNumberView, balanceView;
	TextView ibanView, accountCategoryView, accNumberValView, currencyView, branchView, crIntView, drIntView,
			maturityDateView, renewalDescView;

	SegmentedGroup segmentedGroup;

	private ViewPager viewPager;

	private LinearLayout statementLayout, accountDetailsLayout, backBtn, renewalModeLayout, linkedAccountLayout;

	private View linkedAccountDivider;

	private AccountPagerAdapter pagerAdapter;

	/**
	 * Starts as this and is set again in onCreate; it is the Context passed to the theme,
	 * preference and helper calls and is used for some view lookups.
	 */
	Activity activity = this;

	RelativeLayout headerLayout;

	RelativeLayout progressBar;

	/**
	 * The defaults on these fields apply when the matching Intent extra cannot be read.
	 */
	String accountType = "";

	boolean fromHome = true;

	/**
	 * maxBackDate is passed unchanged to every DateRangeDialog this screen opens.
	 */
	String accountBeanArgs[], maxBackDate = "";

	AccountBean accountBean;

	int themeResource;

	/**
	 * Holds the last range returned by the date dialog; both stay empty until a range is picked,
	 * so an early refresh of the third page passes empty strings.
	 */
	String startDate = "", endDate = "";

	/**
	 * Must run after setContentView, because every findViewById below expects the term_dep_acc_act
	 * layout to be inflated. Each extra is read in its own try, so null extras or a missing key
	 * leave that field at its default.
	 */
	private void initViews() {
		try {
			maxBackDate = getIntent().getExtras().getString("account_max_back_date");
		} catch (Exception e) {
			maxBackDate = "";
			e.printStackTrace();
		}
		try {
			accountBeanArgs = (String[]) getIntent().getExtras().getSerializable("accountBean");
		} catch (Exception e) {

			e.printStackTrace();
		}
		// This read has no guard of its own: if the extras are null, the exception leaves
		// initViews and is caught in onCreate, and no view below gets bound.
		accountBean = (AccountBean) getIntent().getExtras().getSerializable("accountBean2");
		try {
			accountType = getIntent().getExtras().getString("account_type");
		} catch (Exception e1) {
			e1.printStackTrace();
			accountType = "";
		}

		try {
			// The default true keeps the home theming when the flag is absent.
			fromHome = getIntent().getExtras().getBoolean("fromHome", true);
		} catch (Exception e1) {
			fromHome = true;
			e1.printStackTrace();
		}

		backBtn = (LinearLayout) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);

		generateStatementBtn = (RelativeLayout) findViewById(R.id.generateStatBtn);
		generateStatementBtn.setOnClickListener(this);

		statementLayout = (LinearLayout) findViewById(R.id.statementLin);
		accountDetailsLayout = (LinearLayout) findViewById(R.id.accountsDetailsLin);
		copyAccountNumberBtn = (ImageView) findViewById(R.id.copyAccNumbBtn);
		copyAccountNumberBtn.setOnClickListener(this);

		progressBar = (RelativeLayout) activity.findViewById(R.id.progressBar);
		progressBar.setOnClickListener(this);

		headerTitle = (TextView) findViewById(R.id.headerTitle);
		headerTitle.setText("Term Deposit Statement");

		renewalModeLayout = (LinearLayout) findViewById(R.id.llRenewalMode);
		linkedAccountLayout = (LinearLayout) findViewById(R.id.llLinkedAccountNumber);
		linkedAccountDivider = findViewById(R.id.vLinkedAccountNumber);

		personNameView = (TextView) findViewById(R.id.personalizedName);
		accountNumberView = (TextView) findViewById(R.id.accountNumber);
		balanceView = (TextView) findViewById(R.id.balanceValue);
		ibanView = (TextView) findViewById(R.id.ibanVal);
		accNumberValView = (TextView) findViewById(R.id.accNumberVal);
		accountCategoryView = (TextView) findViewById(R.id.accCategVal);
		currencyView = (TextView) findViewById(R.id.currencyVal);
		branchView = (TextView) findViewById(R.id.branchVal);
		crIntView = (TextView) findViewById(R.id.CR_Val);
		drIntView = (TextView) findViewById(R.id.DR_Val);
		maturityDateView = (TextView) findViewById(R.id.maturityDate_Val);
		renewalDescView = (TextView) findViewById(R.id.renewal_desc);

		viewPager = (ViewPager) findViewById(R.id.pager);
		segmentedGroup = (SegmentedGroup) findViewById(R.id.segmentedGroup);

		headerLayout = (RelativeLayout) findViewById(R.id.headerRelMain);
		// Sets the default header and segment colours first; the block below replaces them when
		// the screen was not opened from home.
		headerLayout.setBackground(AgeThemeResources.getTermDepositHeaderDrawable(activity));
		segmentedGroup.setBackgroundColor(AgeThemeResources.getTierYellowColor(activity));
		segmentedGroup.setTintColor(AgeThemeResources.getTierSelectedYellowColor(activity));

		if (!fromHome) {
			// The preference holds a drawable resource id as text; a missing or non-numeric value
			// makes parseInt throw, and with no try here the exception ends initViews and is
			// caught in onCreate.
			themeResource = Integer
					.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey));
			headerLayout.setBackgroundResource(themeResource);
			segmentedGroup.setBackgroundColor(AgeThemeResources.getTierAccentColor(activity));
			segmentedGroup.setTintColor(AgeThemeResources.getTierDarkRedColor(activity));

		}

		/* Fill data */
		try {
			// If reading the person name throws, the catch falls back to the account name; an
			// empty or null name shows "N/A". For example a name "A" with currency "USD" shows "A
			// USD".
			if (accountBean.getPersonName() != null && !accountBean.getPersonName().equals("")) {

				personNameView.setText(accountBean.getPersonName() + " " + accountBean.getCurr());

			} else
				personNameView.setText("N/A");
		} catch (Exception e1) {
			e1.printStackTrace();
			if (accountBean.getAccName() != null && !accountBean.getAccName().equals("")) {

				personNameView.setText(accountBean.getAccName() + " " + accountBean.getCurr());

			} else
				personNameView.setText("N/A");
		}
		try {
			accountNumberView.setText("acct # " + accountBean.getAccNumber());
			balanceView.setText(accountBean.getBalance());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// ColorStateList uses the first state that matches; all three colours are white, so the
		// segment labels stay white whether checked, pressed or neither.
		int[][] states = { { -android.R.attr.state_checked }, // not checked

				{ android.R.attr.state_checked }, { android.R.attr.state_pressed } };

		int[] colors = { Color.WHITE, Color.WHITE, Color.WHITE };

		ColorStateList myColorStates = new ColorStateList(states, colors);

		((RadioButton) activity.findViewById(R.id.myAccSegBtn)).setTextColor(myColorStates);
		((RadioButton) activity.findViewById(R.id.accDetailsSegBtn)).setTextColor(myColorStates);

		TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
		tabLayout.addTab(tabLayout.newTab().setText("This Month"));
		tabLayout.addTab(tabLayout.newTab().setText("Previous Month"));
		tabLayout.addTab(tabLayout.newTab().setText("Set Date"));

		// Walks the tab layout's view tree three levels deep (the tab strip, each tab view, each
		// tab view's children) and applies the app typeface to every TextView found, plus 24sp
		// text on tablets. It must run after the tabs are added, or there is nothing to walk.
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			for (int j = 0; j < ((ViewGroup) tabLayout.getChildAt(i)).getChildCount(); j++) {
				for (int k = 0; k < ((ViewGroup) ((ViewGroup) tabLayout.getChildAt(i)).getChildAt(j))
						.getChildCount(); k++) {
					if (((ViewGroup) ((ViewGroup) tabLayout.getChildAt(i)).getChildAt(j))
							.getChildAt(k) instanceof TextView) {
						if (AppHelper.isTablet(activity))
							((TextView) ((ViewGroup) ((ViewGroup) tabLayout.getChildAt(i)).getChildAt(j)).getChildAt(k))
									.setTextSize(24);
						AppHelper.applyTypeface(
								(TextView) ((ViewGroup) ((ViewGroup) tabLayout.getChildAt(i)).getChildAt(j))
										.getChildAt(k),
								activity);
					}
				}
			}
		}

		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

		// Passing the tab count (3) makes the pages line up one-to-one with the tabs, so tab
		// position and pager item are the same index.
		pagerAdapter = new AccountPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), accountBean,
				fromHome);
		// ViewPager raises any limit below 1 to 1, so neighbouring pages are still created.
		viewPager.setOffscreenPageLimit(0);
		viewPager.setAdapter(pagerAdapter);
		// Moves the tab indicator when the page is swiped; the tab listener below does the
		// reverse, moving the page when a tab is tapped.
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {

				viewPager.setCurrentItem(tab.getPosition());

				// Position 2 is the "Set Date" tab. The dialog opens both on select and on
				// reselect, so another range can be picked without leaving the tab; the chosen
				// range comes back through onDatesSelected.
				if (tab.getPosition() == 2) {

					DateRangeDialog.newInstance(false, "TDA", maxBackDate).show(getFragmentManager(),
							"SetDate_Fragment");

				}

			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				if (tab.getPosition() == 2) {

					DateRangeDialog.newInstance(false, "TDA", maxBackDate).show(getFragmentManager(),
							"SetDate_Fragment");

				}
			}
		});

		try {
			ibanView.setText(accountBean.getIBAN());
			accNumberValView.setText(accountBean.getlinked_acc_number());
			accountCategoryView.setText(accountBean.getDesc());
			currencyView.setText(accountBean.getCurr());
			branchView.setText(accountBean.getBranch());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The raw rate is set first so something shows even if formatting fails; the inner catch
		// falls back to the raw text. A rate with a dot goes through "##.##", which rounds to at
		// most two decimals and drops trailing zeros: "3.456" shows "3.46 %", "3.50" shows "3.5
		// %", "4.00" shows "4 %".
		try {
			crIntView.setText(accountBean.getCR_INT() + " %");
			try {
				if (accountBean.getCR_INT().contains(".")) {
					Double rate = Double.parseDouble(accountBean.getCR_INT());
					DecimalFormat df = new DecimalFormat("##.##");
					String rateStr = df.format(rate);
					if (rateStr.contains(".00")) {
						rateStr.replace(".00", "");
					}
					crIntView.setText(rateStr + " %");
				} else {
					crIntView.setText(accountBean.getCR_INT() + " %");
				}
			} catch (Exception e) {
				e.printStackTrace();
				crIntView.setText(accountBean.getCR_INT() + " %");
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			drIntView.setText(accountBean.getDR_INT() + " %");

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			maturityDateView.setText(accountBean.getMaturityDate());

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {

			// Every branch applies the same rule: the renewal row is shown with its description
			// only when the renewal mode is "y" in any letter case, and hidden otherwise. A null
			// category or renewal mode throws into the catch, leaving the row as the layout
			// declared it.
			if (!accountBean.getCategory().isEmpty()) {

				if (accountBean.getCategory().equals("6030")) {

					if (accountBean.getRenewal_mode().toLowerCase().equals("y")) {
						renewalModeLayout.setVisibility(View.VISIBLE);
						renewalDescView.setText(accountBean.getRenewal_desc());

					} else {

						renewalModeLayout.setVisibility(View.GONE);

					}

				} else {

					if (accountBean.getRenewal_mode().toLowerCase().equals("y")) {
						renewalModeLayout.setVisibility(View.VISIBLE);
						renewalDescView.setText(accountBean.getRenewal_desc());

					} else {

						renewalModeLayout.setVisibility(View.GONE);

					}

				}

			} else {

				if (accountBean.getRenewal_mode().toLowerCase().equals("y")) {
					renewalModeLayout.setVisibility(View.VISIBLE);
					renewalDescView.setText(accountBean.getRenewal_desc());

				} else {

					renewalModeLayout.setVisibility(View.GONE);

				}

			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			// For categories 6030 and 4015 the linked account row and its divider are hidden; for
			// other categories they keep the visibility set in the layout.
			if (accountBean.getCategory().equals("6030") || accountBean.getCategory().equals("4015")) {
				linkedAccountLayout.setVisibility(View.GONE);
				linkedAccountDivider.setVisibility(View.GONE);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Switches between the statement panel and the details panel; both choices set the same
		// title and hide the copy button.
		segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int id) {

				if (id == R.id.accDetailsSegBtn) {

					headerTitle.setText("My Account");
					copyAccountNumberBtn.setVisibility(View.GONE);
					statementLayout.setVisibility(View.GONE);
					accountDetailsLayout.setVisibility(View.VISIBLE);

				} else if (id == R.id.myAccSegBtn) {
					headerTitle.setText("My Account");
					copyAccountNumberBtn.setVisibility(View.GONE);
					statementLayout.setVisibility(View.VISIBLE);
					accountDetailsLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onDatesSelected(String fromDate, String toDate) {
		try {
			startDate = fromDate;
			endDate = toDate;
		} catch (Exception e) {
			e.printStackTrace();
		}
		SortableAccountFragment.getInstance().loadData(fromDate, toDate);
		AppPreferences.getInstance(activity).saveValue(AppPreferences.tdaAccFromKey, toDate);
		AppPreferences.getInstance(activity).saveValue(AppPreferences.tdaAccToKey, fromDate);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1000 && resultCode == 456) {
			activity.setResult(855);
			BankingUtils.showToastWithDuration(activity,
					"This action will be reflected in the My Expenses section only.", 1);

			if (viewPager.getCurrentItem() == 0) {
				AccountOverviewFragment fragment1 = (AccountOverviewFragment) pagerAdapter
						.getItem(viewPager.getCurrentItem());
				fragment1.refresh();
			} else if (viewPager.getCurrentItem() == 1) {
				ThreeMonthFragment2 fragment1 = (ThreeMonthFragment2) pagerAdapter.getItem(viewPager.getCurrentItem());
				fragment1.reload();

			} else {
				SortableAccountFragment fragment = (SortableAccountFragment) pagerAdapter
						.getItem(viewPager.getCurrentItem());
				fragment.loadData(startDate, endDate);

			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.backBtn:
			finish();
			break;
		case R.id.generateStatBtn:
			if (!AppConstants.isTestMode) {
				// Builds plain text from the account fields plus fixed bank details and hands it
				// to AppHelper.shareText. Any null field appears as the text "null". In test mode
				// an error dialog is shown instead.
				String mailBody = "Full Name: " + accountBean.getPersonName() + "\n" + "Account Name: "
						+ accountBean.getAccName() + "\n" + "Bank Name: Example Bank \n"
						+ "Address : Central District \n" + "Example Plaza \n" + "Main Street \n" + "Example City \n" + "Example Country \n"
						+ "Swift: EXMPXXYY \n" + "PO Box: 00-0000\n" + "Account Number: "
						+ accountBean.getAccNumber() + "\n" + " IBAN: " + accountBean.getIBAN() + "\n" + " Currency: "
						+ accountBean.getCurr() + "\n" + " Interest Rate: " + accountBean.getCR_INT() + " %\n"
						+ " Maturity Date: " + accountBean.getMaturityDate() + "\n" + " Renewal Mode: "
						+ accountBean.getRenewal_desc();

				AppHelper.shareText(activity, mailBody, "My Account Details");
			} else {
				BankingUtils.showErrorDialog(activity, "", "This option is not available for demo account");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.term_dep_acc_act);

		try {
			activity = TermDepositAccounts_Activity.this;
			initViews();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

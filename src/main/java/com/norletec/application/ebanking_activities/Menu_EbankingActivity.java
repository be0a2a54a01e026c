/*
 * Hosts the signed-in banking area: a side drawer whose entries swap screens into the
 * R.id.container slot, and a header whose size, background and icons change depending on whether
 * the dashboard is showing. initViews runs once from onCreate, after setContentView. It finds
 * every view, hides menu entries according to the stored access type and PFM settings, and reads
 * the account, deposit and loan lists from the launching intent. It then shows the dashboard
 * fragment and registers a refresh receiver. Results from child screens arrive in
 * onActivityResult, which starts background loaders and routes the outcome to whichever fragment
 * is current. Static pending flags record which data sets still need reloading, and
 * reloadPendingData consumes them.
 */
package com.norletec.application.ebanking_activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.ebanking_activities.enrollement.ChartEntry;
import com.norletec.application.ebanking_activities.enrollement.MyExpensesActivity;
import com.norletec.application.ebanking_activities.enrollement.tasks.AccountsLoader;
import com.norletec.application.ebanking_activities.enrollement.tasks.ExpensesLoadTask;
import com.norletec.application.accounts.AccountsLoadTask;
import com.norletec.application.accounts.AccountsLoadTask2;
import com.norletec.application.accounts.AccountsTask;
import com.norletec.application.tasks.LogoutTask;
import com.norletec.application.fragments.ContactOptionsDialog;
import com.norletec.application.fragments.LogoutDialogFragment;
import com.norletec.application.fragments.MoreDialogFragment;
import com.norletec.application.fragments2.AccountsDashboardFragment;
import com.norletec.application.fragments2.AccountsFragment2;
import com.norletec.application.fragments2.BeneficiariesFragment;
import com.norletec.application.fragments2.FollowRequestsFragment;
import com.norletec.application.fragments2.LoansFragment;
import com.norletec.application.fragments2.MessagesFragment;
import com.norletec.application.fragments2.CardsProductsFragment;
import com.norletec.application.fragments2.ProductsFragment;
import com.norletec.application.fragments2.ServicesFragment;
import com.norletec.application.fragments2.SettingsFragment;
import com.norletec.application.fragments2.TransfersFragment;
import com.norletec.application.model.EnrollementBean;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;
import com.norletec.application.utils.RefreshReceiver;
import com.norletec.common.beans.AccountBean;
import com.norletec.common.beans.LoansBean;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The activity listens for clicks on every header and drawer view it wires up, and receives the
 * exchange toggle from the options dialog; most actions first check getCurrentFragment to decide
 * which screen should react.
 */
public class Menu_EbankingActivity extends GlobalLogoutActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, MoreDialogFragment.ExchangeListener {
	/**
	 * Alias of this activity; the loader callbacks below cast it back to Menu_EbankingActivity,
	 * which holds because it is this same instance.
	 */
	Activity context = this;

	public TextView userNameText, headerTitle;
	public ImageView menuButton;
	ImageView notificationIcon, moreButton, logoutButton;
	ImageView logoImage;

	RelativeLayout mainLayout;
	RelativeLayout headerLayout, sideMenuLayout, optionsLayout;
	LinearLayout myAccLinPfm, benefLin,servicesLin, myProductsLin, transfersLin, statementsLin, loansLin, messagesLin, settingsLin, contactLin, callUsLin;
	LinearLayout myPortfolioLin;
	LinearLayout myExpensesLin;
	LinearLayout logoutLin, followReqLin,cardsLin;

	ImageView accountsIcon, benefIcon, productsIcon, servicesIcon, statementsIcon,transfersIcon, messagesIcon, settingsIcon, contactIcon, loansIcon;
	TextView benefText, productsText, servicesText, statementsText,transfersText, messagesText, contactText;
	DrawerLayout drawerLayout;

	/**
	 * Portfolio ids parsed from preferences by loadPortfolioBeans and handed unchanged to
	 * PortfolioActivity.
	 */
	public ArrayList<String> portfolioBeans;
	/**
	 * Lists taken from the launch intent and also published to GlobalLogoutActivity's static
	 * fields; reloads leave these fields alone.
	 */
	public ArrayList<AccountBean> accountsList, tdaList;
	public ArrayList<LoansBean> loansList;

	/**
	 * Working lists passed to the statements screen and the expenses screen; each reload replaces
	 * them with fresh empty lists before handing them to a load task.
	 */
	public ArrayList<AccountBean> accountsData, tdaData;
	ArrayList<LoansBean> loansData;
	/**
	 * Both are read from the launching intent's extras in initViews.
	 */
	String cookie = "", username = "";

	/**
	 * Static, so they are shared by every instance and by other classes. reloadPendingData
	 * consumes the accounts and PFM flags. dataLoading is set by reloadAllData and cleared by each
	 * loader callback, and while it is true loadPfmData skips the portfolio visibility change.
	 */
	public static boolean pfmReloadPending, accountsReloadPending, benefReloadPending, loansReloadPending, cardsReloadPending, dataLoading;

	/**
	 * Set in initViews and used for the expenses screen and the PFM request; the month is stored
	 * 1-based, unlike Calendar's.
	 */
	public static int currentYear, currentMonth;
	/**
	 * Kept so onDestroy can cancel loads that are still running.
	 */
	AccountsLoader accountsTask;
	ExpensesLoadTask pfmTask;

	boolean isInitialized = false;
	/**
	 * Current state of the exchange toggle; reset in initViews, updated by onExchangeToggled and
	 * passed into each new MoreDialogFragment so it opens showing that state.
	 */
	boolean optionsFlag;

	/**
	 * Must run after setContentView, because every lookup here needs the inflated layout. The
	 * order matters: visibility rules are applied before the intent lists are read, and
	 * updatePfmVisibility runs last so its result wins. The dashboard is shown only after the
	 * header views exist, since showFragment restyles them.
	 */
	private void initViews() {
		optionsFlag = false;
		// Calendar.MONTH counts from 0, so the third month yields 2 and is stored as 3.
		Menu_EbankingActivity.currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
		Menu_EbankingActivity.currentYear = Calendar.getInstance().get(Calendar.YEAR);
		loadPortfolioBeans();
		moreButton = (ImageView) findViewById(R.id.ivMore);

		mainLayout = (RelativeLayout) findViewById(R.id.mainRel);
		drawerLayout = (DrawerLayout) findViewById(R.id.mainDrawer);
		menuButton = (ImageView) findViewById(R.id.openMenu);
		menuButton.setOnClickListener(this);

		headerTitle = (TextView) findViewById(R.id.headerTitle);

		logoutButton = (ImageView) findViewById(R.id.logoutBtn);

		logoutButton.setOnClickListener(this);

		// Matches the dashboard fragment that is shown at the end of this method.
		headerTitle.setText("My Dashboard");
		userNameText = (TextView) findViewById(R.id.userNameTxt);
		menuButton = (ImageView) findViewById(R.id.openMenu);
		menuButton.setOnClickListener(this);
		notificationIcon = (ImageView) findViewById(R.id.ivNotification);
		logoImage = (ImageView) findViewById(R.id.ivLogo);
		notificationIcon.setOnClickListener(this);
		sideMenuLayout = (RelativeLayout) findViewById(R.id.rlSideMenuEbanking);
		headerLayout = (RelativeLayout) findViewById(R.id.iHeader);
		sideMenuLayout.setBackground(AgeThemeResources.getSideMenuBackground(context));

		accountsIcon = (ImageView) findViewById(R.id.ivAccounts);
		benefIcon = (ImageView) findViewById(R.id.ivBenef);
		productsIcon = (ImageView) findViewById(R.id.ivProducts);
		servicesIcon = (ImageView) findViewById(R.id.ivServices);
		statementsIcon = (ImageView) findViewById(R.id.ivStatements);
		transfersIcon = (ImageView) findViewById(R.id.ivTransfers);
		messagesIcon = (ImageView) findViewById(R.id.ivMessages);
		settingsIcon = (ImageView) findViewById(R.id.ivSettings);
		logoutLin = (LinearLayout) findViewById(R.id.llLogout);
		logoutLin.setOnClickListener(this);
		contactIcon = (ImageView) findViewById(R.id.ivContact);
		loansIcon = (ImageView) findViewById(R.id.ivLoans);

		benefText = (TextView) findViewById(R.id.tvBenef);
		productsText = (TextView) findViewById(R.id.tvProducts);
		servicesText = (TextView) findViewById(R.id.tvServices);
		transfersText = (TextView) findViewById(R.id.tvTransfers);
		messagesText = (TextView) findViewById(R.id.tvMessages);
		contactText = (TextView) findViewById(R.id.tvContact);
		statementsText = (TextView) findViewById(R.id.tvStatements);

		accountsIcon.setImageDrawable(AgeThemeResources.getDashboardIcon(context));
		loansIcon.setImageDrawable(AgeThemeResources.getMyLoansIcon(context));
		benefIcon.setImageDrawable(AgeThemeResources.getBeneficiariesIcon(context));
		productsIcon.setImageDrawable(AgeThemeResources.getMyProductsIcon(context));
		statementsIcon.setImageDrawable(AgeThemeResources.getMyAccountsIcon(context));
		transfersIcon.setImageDrawable(AgeThemeResources.getMyTransfersIcon(context));
		messagesIcon.setImageDrawable(AgeThemeResources.getMyMessagesIcon(context));
		settingsIcon.setImageDrawable(AgeThemeResources.getMySettingsIcon(context));
		contactIcon.setImageDrawable(AgeThemeResources.getMyRequestIcon(context));

		benefText.setText(AgeThemeResources.getBeneficiariesTitle(context));
		servicesText.setText(AgeThemeResources.getServicesTitle(context));
		transfersText.setText(AgeThemeResources.getPaymentsTitle(context));
		messagesText.setText(AgeThemeResources.getMessagesTitle(context));
		contactText.setText(AgeThemeResources.getGiveUsACallText(context));
		statementsText.setText(AgeThemeResources.getMyAccountsTitle(context));

		myAccLinPfm = (LinearLayout) findViewById(R.id.myAccLinPfm);
		myAccLinPfm.setOnClickListener(this);

		myPortfolioLin =(LinearLayout)findViewById(R.id.myPortfolioLin);
		myExpensesLin = (LinearLayout) findViewById(R.id.myExpensesLin);
		myExpensesLin.setOnClickListener(this);

		myPortfolioLin.setOnClickListener(this);

		// Cleared on every launch, so a hidden-PFM choice from an earlier session does not carry
		// over.
		AppPreferences.getInstance(context).saveBoolean("is_pfm_hidden", false);

		// Corporate access types, full or standard, hide the expenses entry and the notification
		// bell.
		if (AppPreferences.getInstance(context).getPref(AppPreferences.accessKey).equals(AppConstants.CORP_FULL_TYPE) || AppPreferences.getInstance(context).getPref(AppPreferences.accessKey).equals(AppConstants.CORP_STANDARD_TYPE)) {
			myExpensesLin.setVisibility(View.GONE);
			notificationIcon.setVisibility(View.GONE);
		}
		// This check runs after the corporate rule and can make both views visible again. The
		// final state is settled by updatePfmVisibility near the end of this method, which
		// reapplies the corporate rule.
		if(!AppPreferences.getInstance(context).isPfm()){
			myExpensesLin.setVisibility(View.GONE);
			notificationIcon.setVisibility(View.GONE);
		}else{
			// In test mode only the bell is hidden here; the expenses entry keeps its layout state
			// until updatePfmVisibility hides it.
			if(!AppConstants.isTestMode) {
				myExpensesLin.setVisibility(View.VISIBLE);
				notificationIcon.setVisibility(View.VISIBLE);
			}else{
				notificationIcon.setVisibility(View.GONE);
			}
		}

		if(!AppPreferences.getInstance(context).isPortfolio()){
			myPortfolioLin.setVisibility(View.GONE);
		}else{
			myPortfolioLin.setVisibility(View.VISIBLE);

		}

		benefLin = (LinearLayout) findViewById(R.id.benefLin);
		benefLin.setOnClickListener(this);

		myProductsLin = (LinearLayout) findViewById(R.id.myProductsLin);
		myProductsLin.setOnClickListener(this);

		transfersLin = (LinearLayout) findViewById(R.id.transfersLin);
		transfersLin.setOnClickListener(this);

		servicesLin =(LinearLayout)findViewById(R.id.servicesLin);
		servicesLin.setOnClickListener(this);

		statementsLin = (LinearLayout) findViewById(R.id.statementsLin);
		statementsLin.setOnClickListener(this);

		loansLin = (LinearLayout) findViewById(R.id.loansLin);
		loansLin.setOnClickListener(this);

		messagesLin = (LinearLayout) findViewById(R.id.messagesLin);
		messagesLin.setOnClickListener(this);

		settingsLin = (LinearLayout) findViewById(R.id.settingsLin);
		settingsLin.setOnClickListener(this);

		callUsLin = (LinearLayout) findViewById(R.id.callUs);
		callUsLin.setOnClickListener(this);

		optionsLayout = (RelativeLayout) findViewById(R.id.ivOptions);
		optionsLayout.setOnClickListener(this);

		followReqLin = (LinearLayout) findViewById(R.id.followReqLin);
		followReqLin.setOnClickListener(this);

		cardsLin = (LinearLayout) findViewById(R.id.cardsLin);
		cardsLin.setOnClickListener(this);


		// Standard access types, retail or corporate, lose the beneficiaries, payments, services
		// and follow-requests entries.
		if (AppPreferences.getInstance(context).getPref(AppPreferences.accessKey).equals(AppConstants.RETAIL_STANDARD_TYPE) || AppPreferences.getInstance(context).getPref(AppPreferences.accessKey).equals(AppConstants.CORP_STANDARD_TYPE)) {
			benefLin.setVisibility(View.GONE);
			transfersLin.setVisibility(View.GONE);
			servicesLin.setVisibility(View.GONE);
			followReqLin.setVisibility(View.GONE);
		}

		// Limited retail access has no messages entry.
		if(AppPreferences.getInstance(context).getPref(AppPreferences.accessKey).equals(AppConstants.RETAIL_LIMITED_TYPE)){
			messagesLin.setVisibility(View.GONE);
		}

		// Beneficiaries and loans are hidden for every access type, so the access checks above do
		// not change what the user sees for benefLin.
		benefLin.setVisibility(View.GONE);
		loansLin.setVisibility(View.GONE);


		// The launching intent must carry extras; a null bundle throws a NullPointerException here
		// and the screen cannot start.
		Bundle bundle = getIntent().getExtras();
		username = bundle.getString("USERNAME_KEY");
		cookie = bundle.getString("COOKIE");

		userNameText.setText(AppPreferences.getInstance(context).getName());

		// Unchecked casts of serialized extras. The same three keys are read again just below for
		// the Data fields; from then on those fields are replaced on reloads while these keep the
		// launch values.
		accountsList = (ArrayList<AccountBean>) getIntent().getExtras().getSerializable("accounts_list");
		tdaList = (ArrayList<AccountBean>) getIntent().getExtras().getSerializable("TDA_array");
		loansList = (ArrayList<LoansBean>) getIntent().getExtras().getSerializable("loans_array");

		accountsData = (ArrayList<AccountBean>) getIntent().getExtras().getSerializable("accounts_list");

		tdaData = (ArrayList<AccountBean>) getIntent().getExtras().getSerializable("TDA_array");
		loansData = (ArrayList<LoansBean>) getIntent().getExtras().getSerializable("loans_array");

		// Settles the expenses entry and bell using test mode, the PFM preference and the
		// corporate rule, in that order.
		updatePfmVisibility();

		// The dashboard is the start screen; showFragment also applies the tall dashboard header
		// and the options button.
		Fragment fragment = AccountsDashboardFragment.getInstance();
		showFragment(fragment);

		// The receiver, built with this activity, listens for REFRESH_ACCOUNTS broadcasts for as
		// long as it stays registered.
		IntentFilter filter = new IntentFilter("REFRESH_ACCOUNTS");
		refreshReceiver = new RefreshReceiver(this);
		registerReceiver(refreshReceiver, filter);

		// Makes the launch lists reachable through GlobalLogoutActivity's static fields.
		GlobalLogoutActivity.accounts = accountsList;
		GlobalLogoutActivity.savedAccounts = tdaList;
		GlobalLogoutActivity.loans = loansList;

	}

	/**
	 * Plain confirmation used when fingerprint login is off. Yes dismisses the dialog and runs
	 * LogoutTask with this activity and true; Cancel only dismisses.
	 */
	private void showLogoutConfirm(){
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("Are you sure you want to log out?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				new LogoutTask(context, true).execute();
			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

		});

		builder.create().show();
	}

	/**
	 * Rebuilds the list from the comma-separated preference. For example, "12,34" gives
	 * ["12","34"] and "12" gives ["12"]. A null or empty preference leaves the list empty.
	 * String.split drops trailing empty pieces, so "12," gives ["12"], but a leading comma keeps
	 * an empty first id.
	 */
	public void loadPortfolioBeans() {
		portfolioBeans = new ArrayList<String>();
		String getpor = AppPreferences.getInstance(context).getPortfoliosIds();
		if (getpor != null && !getpor.isEmpty()) {
			if (AppPreferences.getInstance(context).getPortfoliosIds().contains(",")) {
				String[] beanString = getpor.split(",");

				for (int i = 0; i < beanString.length; i++) {

					portfolioBeans.add(beanString[i]);
				}

			} else {

				portfolioBeans.add(getpor);

			}
		}
	}

	/**
	 * Only the dashboard is told about the change right away; the stored flag keeps the next
	 * options dialog in sync on any screen.
	 */
	@Override
	public void onExchangeToggled(boolean checked) {
		optionsFlag = checked;
		if (getCurrentFragment() instanceof AccountsDashboardFragment) {
			((AccountsDashboardFragment) getCurrentFragment()).onCurrencyChanged(optionsFlag);
		}
	}

	/**
	 * Runs the inherited handling first, then stores both remember-me and fingerprint as true.
	 */
	@Override
	public void onFingerprintSucceeded() {
		super.onFingerprintSucceeded();

		AppPreferences.getInstance(context).saveBoolean(AppPreferences.rememberMeKey, true);
		AppPreferences.getInstance(context).saveBoolean(AppPreferences.fingerprintKey, true);

	}

	/**
	 * On the settings screen this does not log out: it relabels the fingerprint option as "Enable
	 * Fingerprint" and stores both flags as false. Every other screen falls back to the inherited
	 * logout.
	 */
	@Override
	public void onLogoutRequired() {
		if (getCurrentFragment() instanceof SettingsFragment) {
			((SettingsFragment) getCurrentFragment()).setFingerprintText("Enable Fingerprint");

			AppPreferences.getInstance(context).saveBoolean(AppPreferences.rememberMeKey, false);
			AppPreferences.getInstance(context).saveBoolean(AppPreferences.fingerprintKey, false);
		} else {
			super.onLogoutRequired();
		}
	}

	/**
	 * Page 0 gives a white header with dark text and black icons. Any other value uses the default
	 * background drawable with white text and light icons; the transparent colour set first is
	 * then replaced by that drawable.
	 */
	public void applyHeaderTheme(int page){
		if (page == 0) {
			headerLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
			headerTitle.setTextColor(context.getResources().getColor(R.color.greyish_brown_pfm));
			menuButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_menu_black));
			notificationIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_notification_black));
			moreButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_more_black));
		} else {
			headerLayout.setBackgroundColor(Color.TRANSPARENT);
			headerLayout.setBackground(context.getResources().getDrawable(R.drawable.default_background));
			headerTitle.setTextColor(context.getResources().getColor(R.color.white));
			menuButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_menu));
			notificationIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_notification));
			moreButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_more));
		}
	}

	/**
	 * Both switches always run, so one result can trigger two reactions. With result code 444 the
	 * first switch reloads the dashboard; since 444 is not RESULT_OK, the request-code branch for
	 * 444 then does nothing. With RESULT_OK from request 444, only the second switch acts,
	 * reloading all data and the PFM data.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// First react to the result code, then to the request code.
		switch (resultCode) {
			// Closes this activity; the request-code switch below still runs before the finish
			// takes effect.
			case 111:
				finish();
				break;
			// Starts AccountsLoadTask2 with three fresh lists and marks accounts for reload. If
			// the dashboard is showing, reloadAllData runs at once; it installs new lists again
			// and starts its own AccountsLoadTask, so the fields then no longer hold the lists
			// given to AccountsLoadTask2.
			case 1000:
				accountsData = new ArrayList<AccountBean>();
				tdaData = new ArrayList<AccountBean>();
				loansData = new ArrayList<LoansBean>();

				new AccountsLoadTask2(context, null, true, false, null, 1, accountsData, 1, tdaData, 1, loansData).execute();
				accountsReloadPending = true;

				if (getCurrentFragment() instanceof AccountsDashboardFragment) {
					reloadAllData();
				}
				break;
			case 444:
				if (getCurrentFragment() instanceof AccountsDashboardFragment) {
					reloadAllData();
				}
				break;
			// Returns to the dashboard without reloading anything.
			case 445:
				Fragment fragment = AccountsDashboardFragment.getInstance();
				showFragment(fragment);
				break;
			// Codes 323 to 325 are passed to the fragment in the container, cast to
			// BeneficiariesFragment without a check, so they expect the beneficiaries screen to be
			// current.
			case 323:
				BeneficiariesFragment beneFrag = (BeneficiariesFragment) getSupportFragmentManager().findFragmentById(R.id.container);
				beneFrag.reloadAfterResult(323);
				break;

			case 324:
				beneFrag = (BeneficiariesFragment) getSupportFragmentManager().findFragmentById(R.id.container);
				beneFrag.reloadAfterResult(324);
				break;
			case 325:
				beneFrag = (BeneficiariesFragment) getSupportFragmentManager().findFragmentById(R.id.container);
				beneFrag.reloadAfterResult(325);
				break;
			// Acts only while the cards screen is showing: it resets
			// CardsProductsFragment.instance before calling getInstance, shows the result and
			// marks cards for reload.
			case 555:
				if (getCurrentFragment() instanceof CardsProductsFragment) {
					headerTitle.setText("My Cards");
					CardsProductsFragment.instance=null;
					CardsProductsFragment fragment1 = CardsProductsFragment.getInstance();
					showFragment(fragment1);
					cardsReloadPending = true;

				}
				break;
				// Moves to beneficiaries unless that screen is already showing.
				case 500:
				if (!(getCurrentFragment() instanceof BeneficiariesFragment)) {
					headerTitle.setText("My Beneficiaries");
					Fragment fragment2 = BeneficiariesFragment.getInstance();
					showFragment(fragment2);
				}
				break;
			default:
				break;
		}

		switch (requestCode) {
			// Request 444 is the expenses screen launched from onClick; on success the dashboard
			// reloads everything, then the PFM data with its visibility change.
			case 444:
				if (resultCode == Activity.RESULT_OK) {
					if (getCurrentFragment() instanceof AccountsDashboardFragment) {
						reloadAllData();
						loadPfmData(true);
					}

				}
				break;
			case 445:
				if (resultCode == Activity.RESULT_OK) {
					if (getCurrentFragment() instanceof AccountsDashboardFragment) {
						loadPfmData(true);
					}
				}
				break;
			// Sets the accounts flag before reloadAllData, which sets it again and consumes it
			// through reloadPendingData.
			case 333:
				if (resultCode == Activity.RESULT_OK) {
					if (getCurrentFragment() instanceof AccountsDashboardFragment) {
						accountsReloadPending = true;
						reloadAllData();
					}
				}
				break;
			// Reloads whatever the result code is, and does not depend on which fragment is
			// current.
			case 1001:
				accountsData = new ArrayList<AccountBean>();
				tdaData = new ArrayList<AccountBean>();
				loansData = new ArrayList<LoansBean>();

				new AccountsLoadTask2(context, null, true, false, null, 1, accountsData, 1, tdaData, 1, loansData).execute();
				accountsReloadPending = true;

				break;
			// Rebuilds the dashboard widgets from the stored widget positions rather than from the
			// server.
			case 334:
				if (resultCode == Activity.RESULT_OK) {
					if (getCurrentFragment() instanceof AccountsDashboardFragment) {
						applyStoredAccounts();
					}
				}
				break;
			case 777:
				if (resultCode == RESULT_OK) {

					boolean isValidated = (getCurrentFragment() instanceof AccountsDashboardFragment);
				}
				break;
			// Marks PFM for reload. The dashboard consumes the pending flags at once; the settings
			// screen instead refreshes PFM visibility and hides its PFM options, leaving the flag
			// set for a later reloadPendingData.
			case 900:
				if (resultCode == RESULT_OK) {
					pfmReloadPending = true;
					if (getCurrentFragment() instanceof AccountsDashboardFragment) {

						reloadPendingData();

					}else if (getCurrentFragment() instanceof SettingsFragment) {
						updatePfmVisibility();
						((SettingsFragment) getCurrentFragment()).hidePfmOptions();
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * On the dashboard the back press is swallowed and the activity stays open; any other screen
	 * returns to the dashboard. Failures are printed rather than thrown.
	 */
	@Override
	public void onBackPressed() {
		if (getCurrentFragment() instanceof AccountsDashboardFragment) {

		} else {
			try {
				Fragment fragment = AccountsDashboardFragment.getInstance();
				showFragment(fragment);
				headerTitle.setText("My Dashboard");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Every view except the menu button closes the drawer first, so choosing an entry also
	 * dismisses the menu. The menu button is excluded so its own case can open the drawer.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.openMenu) {
			drawerLayout.closeDrawers();

		}
		switch (v.getId()) {

			// Opens SubAccountsActivity with AccountsTask.firstSummary under the CARDS_BEAN key.
			case R.id.myAccLin:
				Intent myaccountsintent = new Intent(context, SubAccountsActivity.class);
				myaccountsintent.putExtra("CARDS_BEAN", AccountsTask.firstSummary);
				context.startActivity(myaccountsintent);

				break;

			// Navigation entries follow one pattern: do nothing if the target screen is already
			// current, otherwise set the header title and swap the fragment.
			case R.id.myAccLinPfm:
				if (!(getCurrentFragment() instanceof AccountsDashboardFragment)) {
					headerTitle.setText("My Dashboard");
					Fragment fragment = AccountsDashboardFragment.getInstance();
					showFragment(fragment);

				}
				break;

			case R.id.myPortfolioLin:
				Intent pofolioIntent = new Intent(context, PortfolioActivity.class);
				pofolioIntent.putExtra("ProtfolioBeansArray", portfolioBeans);
				context.startActivity(pofolioIntent);
				break;

			// Launched for result with request 444, which onActivityResult turns into a full
			// reload. It passes the month and year from initViews and the current working lists.
			case R.id.myExpensesLin:
				Intent i = new Intent(context, MyExpensesActivity.class);
				i.putExtra("Month", currentMonth);
				i.putExtra("Year", currentYear);
				i.putExtra("accounts_list", ((Menu_EbankingActivity) context).accountsData);
				i.putExtra("TDA_array", ((Menu_EbankingActivity) context).tdaData);
				context.startActivityForResult(i, 444);

				break;

			case R.id.openMenu:
				drawerLayout.openDrawer(Gravity.START);
				break;

			case R.id.benefLin:
				if (!(getCurrentFragment() instanceof BeneficiariesFragment)) {
					headerTitle.setText("My Beneficiaries");
					Fragment fragment = BeneficiariesFragment.getInstance();
					showFragment(fragment);
				}
				break;

			case R.id.myProductsLin:
				if (!(getCurrentFragment() instanceof ProductsFragment)) {
					headerTitle.setText("My Products");
					Fragment fragment = ProductsFragment.getInstance();
					showFragment(fragment);
				}
				break;

			case R.id.servicesLin:
				if (!(getCurrentFragment() instanceof ServicesFragment)) {
					headerTitle.setText("Services");
					Fragment fragment = ServicesFragment.getInstance();
					showFragment(fragment);
				}
				break;

			case R.id.transfersLin:
				if (!(getCurrentFragment() instanceof TransfersFragment)) {
					headerTitle.setText("Payments");
					Fragment fragment = TransfersFragment.getInstance();
					showFragment(fragment);

				}
				break;
			// Resets AccountsFragment2.instance and builds the screen from the current working
			// lists, so it shows the data from the latest reload.
			case R.id.statementsLin:
				if (!(getCurrentFragment() instanceof AccountsFragment2)) {
					headerTitle.setText("My Accounts");
					AccountsFragment2.instance = null;
					Fragment fragment = AccountsFragment2.newInstance(accountsData, tdaData);
					showFragment(fragment);

				}
				break;
			case R.id.loansLin:
				if (!(getCurrentFragment() instanceof LoansFragment)) {
					headerTitle.setText("Loans");
					Fragment fragment = LoansFragment.getInstance();
					showFragment(fragment);

				}
				break;
			case R.id.messagesLin:
				if (!(getCurrentFragment() instanceof MessagesFragment)) {
					headerTitle.setText("Messages");
					Fragment fragment = MessagesFragment.getInstance();
					showFragment(fragment);

				}
				break;
			// Settings, contact and notifications are refused with an error dialog in test mode.
			case R.id.settingsLin:
				if(!AppConstants.isTestMode){
					if (!(getCurrentFragment() instanceof SettingsFragment)) {
						headerTitle.setText("Settings");
						Fragment settingsFragment = SettingsFragment.newInstance();
						showFragment(settingsFragment);

					}
				}else{
					BankingUtils.showErrorDialog(context, "", "This option is not available for demo account");
				}
				break;
			case R.id.followReqLin:
				if (!(getCurrentFragment() instanceof FollowRequestsFragment)) {
					headerTitle.setText("Follow My Requests");
					// A new FollowRequestsFragment is created on each visit instead of reusing
					// one.
					Fragment fragment = new FollowRequestsFragment();
					showFragment(fragment);
				}
				break;
			case R.id.cardsLin:
				if (!(getCurrentFragment() instanceof CardsProductsFragment)) {
					headerTitle.setText("My Cards");
					CardsProductsFragment.instance=null;
					Fragment fragment = CardsProductsFragment.getInstance();
					showFragment(fragment);
				}
				break;
			case R.id.callUs:
				if(!AppConstants.isTestMode){
					ContactOptionsDialog contactOptionsDialog = ContactOptionsDialog.newInstance(false);
					contactOptionsDialog.show(context.getFragmentManager(), "PopupDialog_Fragment");
				}else{
					BankingUtils.showErrorDialog(context, "", "This option is not available for demo account");
				}
				break;
			// If fingerprint login is stored as enabled, LogoutDialogFragment handles logout;
			// otherwise the plain confirmation dialog is shown.
			case R.id.llLogout:
				if (AppPreferences.getInstance(context).getBoolean(AppPreferences.fingerprintKey, false)) {
					LogoutDialogFragment logoutFragment = LogoutDialogFragment.newInstance();
					logoutFragment.show(context.getFragmentManager(), "FragmentLogout_Dialog");
				} else {
					showLogoutConfirm();
				}
				break;
			// The first argument is false on the dashboard and true elsewhere; the current
			// exchange flag is passed in either case.
			case R.id.ivOptions:
				if (getCurrentFragment() instanceof AccountsDashboardFragment) {
					MoreDialogFragment fragment = MoreDialogFragment.newInstance(false, optionsFlag);
					fragment.show(context.getFragmentManager(), "FragmentLogout_Dialog");
				} else {

					MoreDialogFragment fragment = MoreDialogFragment.newInstance(true, optionsFlag);
					fragment.show(context.getFragmentManager(), "FragmentLogout_Dialog");
				}
				break;
			// Opens the notifications screen, then resets the bell to its no-new-items drawable by
			// passing "0".
			case R.id.ivNotification:
				if(!AppConstants.isTestMode) {
					Intent intent = new Intent(context, NotificationActivity.class);
					intent.putExtra("is_from_main_menu_bundle", true);
					context.startActivity(intent);
					updateNotificationIcon("0");
				}else{
					BankingUtils.showErrorDialog(context, "", "This option is not available for demo account");
				}
				break;
			default:
				break;
		}
	}

	/**
	 * The transition override and setContentView must both come before initViews, which looks up
	 * views in the inflated layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.grow_from_middle, R.anim.shrink_to_middle);
		setContentView(R.layout.menu_ebanking_act);
		initViews();
	}

	/**
	 * cancel(true) asks AsyncTask to interrupt the worker; a cancelled AsyncTask skips
	 * onPostExecute and calls onCancelled instead.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (accountsTask != null) {
			accountsTask.cancel(true);
		}
		if (pfmTask != null) {
			pfmTask.cancel(true);
		}
	}

	/**
	 * A new intent with Reload set to true refreshes PFM visibility and reloads PFM data with its
	 * visibility change; any other intent is ignored.
	 */
	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			boolean isExpensesBtnClicked = intent.getBooleanExtra("Reload", false);
			if (isExpensesBtnClicked) {
				updatePfmVisibility();
				loadPfmData(true);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * commit() only schedules the replacement, so getCurrentFragment can still return the old
	 * fragment until the transaction runs. Styling is decided from the argument instead. The
	 * dashboard gets a 155dp header with the container pulled up by 35dp under it; other screens
	 * get a 50dp header and no offset.
	 */
	public void showFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();

		if (fragment instanceof AccountsDashboardFragment) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.container).getLayoutParams();
			layoutParams.topMargin = AppHelper.dpToPx(context, -35);
			findViewById(R.id.container).setLayoutParams(layoutParams);

			RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) findViewById(R.id.mainHeaderRel).getLayoutParams();
			layoutParams1.height = AppHelper.dpToPx(context, 155);
			findViewById(R.id.mainHeaderRel).setLayoutParams(layoutParams1);

			// Both background preferences must hold an integer drawable id as text;
			// Integer.parseInt throws NumberFormatException otherwise.
			findViewById(R.id.mainHeaderRel).setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(context).getPref(AppPreferences.headerDashboardBackgroundKey)));
			mainLayout.setBackgroundColor(getResources().getColor(R.color.color_dashboard));
		} else {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.container).getLayoutParams();
			layoutParams.topMargin = AppHelper.dpToPx(context, 0);
			findViewById(R.id.container).setLayoutParams(layoutParams);

			RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) findViewById(R.id.mainHeaderRel).getLayoutParams();
			layoutParams1.height = AppHelper.dpToPx(context, 50);
			findViewById(R.id.mainHeaderRel).setLayoutParams(layoutParams1);

			findViewById(R.id.mainHeaderRel).setBackgroundResource(R.drawable.default_background);
			mainLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(context).getPref(AppPreferences.backgroundImgKey)));
		}
		boolean isMainDashboard = false;
		isMainDashboard = (fragment instanceof AccountsDashboardFragment);

		// The dashboard hides the logo and shows the options button, and the bell follows the PFM
		// preference and test mode. Every other screen hides the bell and options and shows the
		// logo. The access type is not checked here.
		if (isMainDashboard) {
			logoImage.setVisibility(View.GONE);
			optionsLayout.setVisibility(View.VISIBLE);
			if(!AppPreferences.getInstance(context).isPfm()){
				notificationIcon.setVisibility(View.GONE);
			}else{
				if(!AppConstants.isTestMode) {
					notificationIcon.setVisibility(View.VISIBLE);
				} else{
					notificationIcon.setVisibility(View.GONE);
				}
			}

		} else {
			notificationIcon.setVisibility(View.GONE);
			optionsLayout.setVisibility(View.GONE);
			logoImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Exactly "0" selects the plain bell and any other text selects the alert bell; a null count
	 * throws.
	 */
	public void updateNotificationIcon(String count) {
		if (count.equals("0")) {
			notificationIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_notification));
		} else {
			notificationIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_notificationson));
		}
	}

	/**
	 * Turns the stored comma list into chart entries: "2,0,1" gives (2,"2"), (0,"0") and (1,"1")
	 * in that order. Any non-numeric piece throws NumberFormatException. The final cast expects
	 * the dashboard to be current, which the one caller checks.
	 */
	public void applyStoredAccounts() {
		String positionWidgets = AppPreferences.getInstance(context).getPositionWidgets();
		String[] positionWidgetsArray = positionWidgets.split(",");
		ArrayList<ChartEntry> arr = new ArrayList<>();
		for (int i = 0; i < positionWidgetsArray.length; i++) {
			int x = Integer.parseInt(positionWidgetsArray[i]);
			arr.add(new ChartEntry(x, x+""));
		}
		((AccountsDashboardFragment) getCurrentFragment()).onEnrollmentsLoaded(arr);
	}


	public Fragment getCurrentFragment(){
		return getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/**
	 * Test mode hides both views; otherwise the PFM preference decides. The corporate rule is
	 * applied last, so it hides both views even when PFM is on.
	 */
	public void updatePfmVisibility() {
		if(!AppConstants.isTestMode){
			if (!AppPreferences.getInstance(context).isPfm()) {
				myExpensesLin.setVisibility(View.GONE);
				notificationIcon.setVisibility(View.GONE);
			} else {
				myExpensesLin.setVisibility(View.VISIBLE);
				notificationIcon.setVisibility(View.VISIBLE);
			}
		}else{
			myExpensesLin.setVisibility(View.GONE);
			notificationIcon.setVisibility(View.GONE);
		}
		if (AppPreferences.getInstance(context).getPref(AppPreferences.accessKey).equals(AppConstants.CORP_FULL_TYPE) || AppPreferences.getInstance(context).getPref(AppPreferences.accessKey).equals(AppConstants.CORP_STANDARD_TYPE)) {
			myExpensesLin.setVisibility(View.GONE);
			notificationIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Marks the dashboard as refreshing and starts AccountsLoader, using the is_usd preference
	 * (true if unset) together with changeVisibility and page. If the dashboard is not current,
	 * the cast throws; the exception is printed and no load starts.
	 */
	public void loadDashboardData(boolean changeVisibility, int page) {
		try {
			((AccountsDashboardFragment) ((Menu_EbankingActivity) context).getCurrentFragment()).setRefreshing(true);
			// Both callbacks clear dataLoading and accountsReloadPending, then touch the dashboard
			// only if it is still current. On success the accounts are set, a PFM load starts
			// without a visibility change, refreshing stops and the accounts list becomes visible.
			accountsTask = new AccountsLoader(context, null, AppPreferences.getInstance(context).getBoolean("is_usd", true), true, changeVisibility, page, new AccountsLoader.AccountsCallback() {
				@Override
				public void onError(Object result) {
					dataLoading = false;
					accountsReloadPending = false;
					if (((Menu_EbankingActivity) context).getCurrentFragment() instanceof AccountsDashboardFragment) {
						((AccountsDashboardFragment) ((Menu_EbankingActivity) context).getCurrentFragment()).setRefreshing(false);
					}

				}

				@Override
				public void onSuccess(Object result) {
					dataLoading = false;
					accountsReloadPending = false;
					List chartEntries = (List) result;
					if (((Menu_EbankingActivity) context).getCurrentFragment() instanceof AccountsDashboardFragment) {
						((AccountsDashboardFragment) ((Menu_EbankingActivity) context).getCurrentFragment()).setAccounts(chartEntries);
						((Menu_EbankingActivity) context).loadPfmData(false);
						((AccountsDashboardFragment) ((Menu_EbankingActivity) context).getCurrentFragment()).setRefreshing(false);
                        ((AccountsDashboardFragment) ((Menu_EbankingActivity) context).getCurrentFragment()).accountsList.setVisibility(View.VISIBLE);

					}


				}

			});

			accountsTask.execute();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Each flag is cleared before its load starts, so calling this twice in a row loads only once.
	 * For example, with only pfmReloadPending set, the call runs loadPfmData(true) alone.
	 */
	public void reloadPendingData() {
		if (accountsReloadPending) {
			accountsReloadPending = false;
			((Menu_EbankingActivity) context).loadDashboardData(false, 0);
		}

		if (pfmReloadPending) {
			pfmReloadPending = false;
			((Menu_EbankingActivity) context).loadPfmData(true);
		}

	}

	/**
	 * Sets every pending flag, installs fresh working lists, resets the dashboard filters and
	 * starts AccountsLoadTask. reloadPendingData then consumes the accounts and PFM flags at once;
	 * the beneficiaries, loans and cards flags are left set for other code to consume. Because
	 * dataLoading is true at that moment, the PFM load skips its visibility change. The dashboard
	 * must be current, or the cast throws.
	 */
	public void reloadAllData() {
		dataLoading = true;
		accountsReloadPending = true;
		pfmReloadPending = true;
		benefReloadPending = true;
		loansReloadPending = true;
		cardsReloadPending = true;

		accountsData = new ArrayList<AccountBean>();
		tdaData = new ArrayList<AccountBean>();
		loansData = new ArrayList<LoansBean>();

		((AccountsDashboardFragment) ((Menu_EbankingActivity) context).getCurrentFragment()).onFilterChanged(true, true,true, true);
		new AccountsLoadTask(context, null, true, 1, accountsData, 1, tdaData, 1, loansData).execute();
		((Menu_EbankingActivity) context).reloadPendingData();
	}

	public void loadPfmData(boolean changeVisibility) {
		// Runs only when the is_pfm preference is true (false if unset) and test mode is off. For
		// example, month 3 becomes the string "3".
		if(AppPreferences.getInstance(context).getBoolean("is_pfm", false) && !AppConstants.isTestMode){
			String month = currentMonth + "";
			String year = currentYear + "";
			// The portfolio visibility change is skipped while a full reload is in progress,
			// leaving the dashboard's own reload display alone.
			if (changeVisibility && !dataLoading) {
				((AccountsDashboardFragment) ((Menu_EbankingActivity) context).getCurrentFragment()).onPortfolioVisibilityChanged(true);
			}
			// Both callbacks clear dataLoading and undo the visibility change only if they started
			// it. On success the loaded enrolment data goes to the dashboard, and only if the
			// dashboard is still current.
			pfmTask = new ExpensesLoadTask(context, year, month, changeVisibility, new ExpensesLoadTask.ExpensesCallback() {
				@Override
				public void onError(Object result) {
					dataLoading = false;
					if (changeVisibility && getCurrentFragment() instanceof AccountsDashboardFragment) {
						((AccountsDashboardFragment) getCurrentFragment()).onPortfolioVisibilityChanged(false);
					}
				}

				@Override
				public void onSuccess(Object result) {
					dataLoading = false;
					EnrollementBean enrollementBean = (EnrollementBean) result;
					if (getCurrentFragment() instanceof AccountsDashboardFragment) {
						if (changeVisibility) {
							((AccountsDashboardFragment) getCurrentFragment()).onPortfolioVisibilityChanged(false);
						}
						((AccountsDashboardFragment) getCurrentFragment()).onAccountSelected(enrollementBean);
					}
				}

			});
			// From Honeycomb on, plain execute() runs tasks one after another, so the thread pool
			// lets this load run alongside the accounts loader instead of waiting behind it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				pfmTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				pfmTask.execute();
			}
		}else{
			try{
				// With PFM off, the dashboard receives null as the selected enrolment data; any
				// failure, such as another fragment being current, is printed and ignored.
				if(!AppConstants.isTestMode)
					((AccountsDashboardFragment) getCurrentFragment()).onAccountSelected(null);

			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Does nothing unless the dashboard is the current fragment.
	 */
	public void refreshDashboardView() {
		if (getCurrentFragment() instanceof AccountsDashboardFragment) {
			((AccountsDashboardFragment) getCurrentFragment()).onRefreshRequested();
		}
	}

	public void setHeaderTitle(String title) {
		headerTitle.setText(title);
	}

}

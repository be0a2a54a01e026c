/*
 * Shows SWIFT transfers for one account passed in the intent: a header with the account's name,
 * number and balance, a segmented toggle between inward and outward transfers, and three tabs
 * (this month, previous month, a chosen date range) backed by a ViewPager of statement fragments.
 * setupViews, run once from onCreate, reads the account and routine argument and builds the pager
 * adapter from the current isInward flag. It rebuilds that adapter whenever the toggle changes,
 * because the direction is fixed when the adapter is made. Selecting or reselecting a tab moves
 * the pager and starts that page's load; the date tab opens a DateRangeDialog whose callback,
 * onDatesSelected, loads and stores the range. Clicks share the account details as text, copy the
 * number, or open the account details screen.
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

public class SWIFT_StatementsActivity extends GlobalLogoutActivity implements View.OnClickListener, DateRangeDialog.DateRangeListener {

    Activity activity = this;
    ImageView copyAccountButton, arrowButton;
    TextView headerTitleText, personalizedNameText, accountNumberText, balanceText,
            ibanText, accountNumberValueText, categoryText, currencyText, accountDetailsButton;
    RelativeLayout generateStatementButton, mainHeaderLayout, mainLayout, progressBar;
    AccountBean account;
    LinearLayout backButton, statementLayout, accountDetailsLayout;
    TransactionPagerAdapter pagerAdapter;
    ViewPager pager;
    TabLayout tabLayout;
    /**
     * Read from the intent and passed unchanged to every pager adapter and to the account details
     * screen.
     */
    int routineArg;
    /**
     * isInward starts true, so the first adapter loads inward transfers; the segment listener
     * rewrites it before building each new adapter, and onDatesSelected passes its current value.
     */
    boolean reloadPending = false, isInward = true;
    SegmentedGroup segmentedGroup;

    private void setupViews() {
        accountDetailsButton = findViewById(R.id.tvAccountDetails);
        accountDetailsButton.setOnClickListener(this);
        arrowButton = findViewById(R.id.ivArrow);
        arrowButton.setOnClickListener(this);

        mainHeaderLayout = findViewById(R.id.mainHeaderRel);
        int header_background_id = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey));
        mainHeaderLayout.setBackgroundResource(header_background_id);

        mainLayout = findViewById(R.id.mainRel);
        int background_id = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey));
        mainLayout.setBackgroundResource(background_id);

        // getExtras() and the account extra are both required; every later use of account
        // dereferences it without a check.
        account = (AccountBean) getIntent().getExtras().getSerializable("acc_data");
        routineArg = getIntent().getExtras().getInt("routine_arg_statement");

        backButton = findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);

        headerTitleText = findViewById(R.id.headerTitle);
        headerTitleText.setText("Swift Details");

        statementLayout = findViewById(R.id.statementLin);
        accountDetailsLayout = findViewById(R.id.accountsDetailsLin);

        copyAccountButton = findViewById(R.id.copyAccNumbBtn);
        copyAccountButton.setOnClickListener(this);

        // Giving the overlay a click listener makes it clickable, so it takes taps itself; onClick
        // has no case for it and ignores them.
        progressBar = activity.findViewById(R.id.progressBar);
        progressBar.setOnClickListener(this);

        generateStatementButton = activity.findViewById(R.id.generateStatBtn);
        generateStatementButton.setOnClickListener(this);
        generateStatementButton.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));
        generateStatementButton.setVisibility(View.VISIBLE);


        personalizedNameText = findViewById(R.id.personalizedName);
        accountNumberText = findViewById(R.id.accountNumber);
        balanceText = findViewById(R.id.balanceValue);
        ibanText = findViewById(R.id.ibanVal);
        accountNumberValueText = findViewById(R.id.accNumberVal);
        categoryText = findViewById(R.id.accCategVal);
        currencyText = findViewById(R.id.currencyVal);

        pager = findViewById(R.id.pager);
        tabLayout = findViewById(R.id.tab_layout);

        // Tab order fixes positions 0, 1 and 2, which the tab listeners below map to pager pages
        // by the same index.
        tabLayout.addTab(tabLayout.newTab().setText("This Month"));
        tabLayout.addTab(tabLayout.newTab().setText("Previous Month"));
        tabLayout.addTab(tabLayout.newTab().setText("Set Date"));

        // style the title text views inside the tabs
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            // Walks three levels down from the TabLayout to reach the TextViews inside each tab
            // view; the casts require each level above the text to be a ViewGroup, or a
            // ClassCastException is thrown.
            for (int j = 0; j < ((ViewGroup) tabLayout.getChildAt(i)).getChildCount(); j++) {
                for (int k = 0; k < ((ViewGroup) ((ViewGroup) tabLayout.getChildAt(i)).getChildAt(j)).getChildCount(); k++) {
                    if (((ViewGroup) ((ViewGroup) tabLayout.getChildAt(i)).getChildAt(j)).getChildAt(k) instanceof TextView) {
                        // Tablets get 24sp tab titles; every device gets the shared typeface.
                        if (AppHelper.isTablet(activity)) {
                            ((TextView) ((ViewGroup) ((ViewGroup) tabLayout.getChildAt(i)).getChildAt(j)).getChildAt(k)).setTextSize(24f);
                        }
                        AppHelper.applyTypeface(((TextView) ((ViewGroup) ((ViewGroup) tabLayout.getChildAt(i)).getChildAt(j)).getChildAt(k)), activity);
                    }
                }
            }

        }

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        segmentedGroup = findViewById(R.id.segmentedGroup);
        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

                // The accDetailsSegBtn segment selects outward transfers and statsBtn inward ones;
                // the header title changes to match.
                if (checkedId == R.id.accDetailsSegBtn) {
                    headerTitleText.setText("Outwards");

                    isInward = false;
                    copyAccountButton.setVisibility(View.GONE);
                    statementLayout.setVisibility(View.VISIBLE);
                    accountDetailsLayout.setVisibility(View.GONE);

                    // A fresh adapter is the only way the new direction reaches the fragments,
                    // since isInward is a constructor argument; ViewPager treats an offscreen
                    // limit below 1 as 1, so the neighbouring page is still kept.
                    pagerAdapter = new TransactionPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), routineArg, account, true, reloadPending, isInward, false);
                    pager.setOffscreenPageLimit(0);
                    pager.setAdapter(pagerAdapter);

                    // The 500 ms delay gives the pager time to attach its pages before the first
                    // page is told to load the current month; the cast is guarded, so another
                    // fragment type is simply skipped.
                    pager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Fragment fragment = pagerAdapter.getItem(0);
                            if (fragment instanceof CurrentMonthFragment)
                                ((CurrentMonthFragment) fragment).loadCurrentMonth();
                        }
                    }, 500);

                } else if (checkedId == R.id.statsBtn) {
                    headerTitleText.setText("Inwards");

                    copyAccountButton.setVisibility(View.GONE);
                    statementLayout.setVisibility(View.VISIBLE);
                    accountDetailsLayout.setVisibility(View.GONE);

                    isInward = true;

                    pagerAdapter = new TransactionPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), routineArg, account, true, reloadPending, isInward, false);
                    pager.setOffscreenPageLimit(0);
                    pager.setAdapter(pagerAdapter);

                    pager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Fragment fragment = pagerAdapter.getItem(0);
                            if (fragment instanceof CurrentMonthFragment)
                                ((CurrentMonthFragment) fragment).loadCurrentMonth();
                        }
                    }, 500);
                }
            }
        });

        segmentedGroup.setBackgroundColor(AgeThemeResources.getTierAccentColor(activity));
        segmentedGroup.setTintColor(AgeThemeResources.getTierDarkRedColor(activity));

        // Person name wins unless it is null, empty or "NA" in any case; for example person "na",
        // account name "Savings" and currency "USD" give "Savings USD".
        if (account.getPersonName() == null || account.getPersonName().equals("") || account.getPersonName().equalsIgnoreCase("NA")) {
            personalizedNameText.setText(account.getAccName() + " " + account.getCurr());
        } else {
            personalizedNameText.setText(account.getPersonName() + " " + account.getCurr());
        }

        accountNumberText.setText("acct # " + account.getAccNumber());
        balanceText.setText(account.getBalance());

        // A ColorStateList uses the first state that matches, so unchecked matches the first entry
        // and checked the second; all three colours are white, so segment text stays white in
        // every state.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked},
                new int[]{android.R.attr.state_pressed},
        };

        int[] colors = new int[]{Color.WHITE, Color.WHITE, Color.WHITE};
        ColorStateList stateList = new ColorStateList(states, colors);

        RadioButton rb1 = activity.findViewById(R.id.statsBtn);
        RadioButton rb2 = activity.findViewById(R.id.accDetailsSegBtn);
        rb1.setTextColor(stateList);
        rb2.setTextColor(stateList);

        // Initial adapter, built with isInward still true, so inward transfers load before any
        // segment is tapped while the title still reads "Swift Details".
        pagerAdapter = new TransactionPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), routineArg, account, true, reloadPending, isInward, false);
        pager.setOffscreenPageLimit(0);
        pager.setAdapter(pagerAdapter);

        // Keeps the tab indicator in step with swipes; this listener also selects the matching
        // tab, so swiping fires onTabSelected below, and reaching the third page opens the date
        // dialog.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        pager.postDelayed(new Runnable() {
            @Override
            public void run() {
                Fragment fragment = pagerAdapter.getItem(0);
                if (fragment instanceof CurrentMonthFragment)
                    ((CurrentMonthFragment) fragment).loadCurrentMonth();
            }
        }, 500);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selected and reselected tabs run the same steps, so tapping the current tab
                // again repeats its load or reopens the date dialog.
                pager.setCurrentItem(tab.getPosition());

                if (tab.getPosition() == 0) { // current month
                    Fragment fragment = pagerAdapter.getItem(0);
                    if (fragment instanceof CurrentMonthFragment)
                        ((CurrentMonthFragment) fragment).loadCurrentMonth();
                } else if (tab.getPosition() == 1) { // one month
                    Fragment fragment = pagerAdapter.getItem(1);
                    if (fragment instanceof OneMonthFragment)
                        ((OneMonthFragment) fragment).loadMonth();
                } else if (tab.getPosition() == 2) { // from date to date
                    // The dialog receives the account's max back date and reports back through
                    // onDatesSelected; it is shown with the platform fragment manager, not the
                    // support one used by the pager.
                    DateRangeDialog frag = DateRangeDialog.newInstance(true, "SWIFT", account.getMax_back_date());
                    frag.show(getFragmentManager(), "SetDate_Fragment");
                    // Earlier range results are cleared while the dialog is open, so the page
                    // stays empty until new dates arrive.
                    Fragment fragment = pagerAdapter.getItem(2);
                    if (fragment instanceof DateRangeStatsFragment)
                        ((DateRangeStatsFragment) fragment).clearList();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition());

                if (tab.getPosition() == 0) { // first tab selected
                    Fragment fragment = pagerAdapter.getItem(0);
                    if (fragment instanceof CurrentMonthFragment)
                        ((CurrentMonthFragment) fragment).loadCurrentMonth();
                } else if (tab.getPosition() == 1) {
                    Fragment fragment = pagerAdapter.getItem(1);
                    if (fragment instanceof OneMonthFragment)
                        ((OneMonthFragment) fragment).loadMonth();
                } else if (tab.getPosition() == 2) {
                    DateRangeDialog frag = DateRangeDialog.newInstance(true, "SWIFT", account.getMax_back_date());
                    frag.show(getFragmentManager(), "SetDate_Fragment");
                    Fragment fragment = pagerAdapter.getItem(2);
                    if (fragment instanceof DateRangeStatsFragment)
                        ((DateRangeStatsFragment) fragment).clearList();
                }
            }
        });

        ibanText.setText(account.getIBAN());
        accountNumberValueText.setText(account.getAccNumber());
        categoryText.setText(account.getCategory());
        currencyText.setText(account.getCurr());
    }

    @Override
    public void onDatesSelected(String to, String from) {
        // The dialog passes the dates as (to, from) and loadStats receives them as (from, to); the
        // load goes to the fragment returned by DateRangeStatsFragment.getInstance() rather than a
        // page fetched from the pager adapter.
        DateRangeStatsFragment.getInstance().loadStats(from, to, reloadPending, isInward, false);
        // The chosen range is saved under the SWIFT-specific preference keys after the load is
        // started.
        AppPreferences.getInstance(activity).saveValue(AppPreferences.swiftAccFromKey, from);
        AppPreferences.getInstance(activity).saveValue(AppPreferences.swiftAccToKey, to);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.copyAccNumbBtn:
                AppHelper.copyToClipboard(activity, account.getAccNumber());
                break;
            case R.id.generateStatBtn:
                // In test mode sharing is blocked and an error dialog is shown instead.
                if (!AppConstants.isTestMode) {
                    // The account name follows the same fallback as the header; the text joins it
                    // with a fixed bank name, address, SWIFT code and PO box, then the account
                    // number, IBAN and currency.
                    String toShare = "Account Name: " + ((account.getPersonName() != null && !account.getPersonName().equals("") && !account.getPersonName().equalsIgnoreCase("NA")) ? account.getPersonName() : account.getAccName()) + "\nBank Name: Example Bank \nAddress : Sample District \nExample Plaza \nMain Street \nSample City \nSample Country \n" + "Swift: EXBKXXXX \nPO Box: 00-0000" + "\nAccount Number: " + account.getAccNumber() + "\nIBAN: " + account.getIBAN() + "\nCurrency: " + account.getCurr();
                    AppHelper.shareText(activity, toShare, "My Account Details");
                } else {
                    BankingUtils.showErrorDialog(activity, "", "This option is not available for demo account");
                }
                break;
            // The arrow and the text both open the account details screen with the same extras and
            // request code 1000.
            case R.id.ivArrow:
            case R.id.tvAccountDetails:
                Intent intent = new Intent(activity, SWIFT_Statements_AccountDetailsActivity.class);
                intent.putExtra("acc_data", account);
                intent.putExtra("routine_arg_statement", routineArg);
                intent.putExtra("stat_type", "swift_stat");
                activity.startActivityForResult(intent, 1000);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before setupViews, since every findViewById there depends on
        // the inflated layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebanking_statement_swift);
        setupViews();
    }
}

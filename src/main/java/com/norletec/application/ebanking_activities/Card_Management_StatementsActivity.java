/*
 * Shows a card's transactions in a three-tab pager (current month, previous month, custom date
 * range), filtered by a posted/pending/rejected segmented control. setupViews reads the card from
 * the launching intent and builds a TabsPagerAdapter from the status, page and card position. It
 * also keeps the tab row and the pager in step. Changing the status rebuilds the adapter, while
 * selecting a tab only asks that page's fragment to reload. The custom-date tab opens
 * DateRangeDialog, whose result comes back through onDatesSelected and is saved to preferences so
 * later status changes can skip the prompt.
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
import com.norletec.application.adapters.TabsPagerAdapter;
import com.norletec.application.statement.CurrentMonthStatementsFragment;
import com.norletec.application.statement.CustomDateStatementsFragment;
import com.norletec.application.statement.ThreeMonthFragment;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.fragments.DateRangeDialog;
import com.norletec.application.model.CardInfo;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;
import com.google.android.material.tabs.TabLayout;

import info.hoang8f.android.segmented.SegmentedGroup;

public class Card_Management_StatementsActivity extends GlobalLogoutActivity implements View.OnClickListener, DateRangeDialog.DateRangeListener {
    /**
     * Kept so the anonymous listeners and helper calls can use the activity as a Context without
     * qualifying this.
     */
    Activity activity = this;
    LinearLayout backButton;
    ImageView cardImage;
    TextView headerTitleText;
    LinearLayout statementLayout, accountsDetailsLayout;
    RelativeLayout progressBarLayout;
    ViewPager statementsPager;
    SegmentedGroup statusSegmentedGroup;
    /**
     * Both come from intent extras and are handed unchanged to every TabsPagerAdapter built here.
     */
    int statementPage;
    int cardPosition;
    CardInfo cardInfoBean;
    /**
     * Status filter passed to the adapter, set by the segmented control: 0 posted, 1 pending, 2
     * rejected. It starts at 0, so the first adapter shows posted items.
     */
    int statusType = 0;
    TabsPagerAdapter pagerAdapter;
    TabLayout tabLayout;
    /**
     * Last selected tab, updated by the tab listeners; a status change reopens this tab on the
     * rebuilt adapter.
     */
    int currentTabIndex = 0;
    TextView ibanText,accNumberText,accCategText,currencyText, personalizedNameText, accountNumberText, balanceValueText;
    TextView cardNameText, cardNumberText, validDateText;
    RelativeLayout mainHeaderLayout, footerLayout, generateStatementButton;
    int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both cases load the same transactions layout, so any mode value gives the same screen.
        // setupViews must follow setContentView because it looks up views in that layout.
        switch (mode) {
            case 1:
            default:
                setContentView(R.layout.ebanking_card_management_transactions);
                break;
        }
        //set Layout resources
        setupViews();
    }

    private void setupViews() {
        //mainHeader Layout
        mainHeaderLayout = (RelativeLayout) findViewById(R.id.mainHeaderRel);
        // The preference must hold a drawable resource id as a decimal string; anything else
        // throws NumberFormatException here.
        mainHeaderLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));
        // get Intent
        statementPage = getIntent().getExtras().getInt("page");
        cardPosition = getIntent().getExtras().getInt("position");
        cardInfoBean = (CardInfo) getIntent().getSerializableExtra("cardInfoBean");
        //back button
        backButton = (LinearLayout) findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);
        //set Card Image
        cardImage = (ImageView) findViewById(R.id.ivCard);
        //header Title
        headerTitleText = (TextView) findViewById(R.id.headerTitle);
        headerTitleText.setText("Card Transactions");
        // The card type id is a string that must parse as an int; it selects the card artwork.
        cardImage.setImageDrawable(ReactivateMyCardActivity.getCardDrawable(activity, Integer.parseInt(cardInfoBean.getCardTypeId())));
        //lin layouts
        statementLayout = (LinearLayout) findViewById(R.id.statementLin);
        accountsDetailsLayout = (LinearLayout) findViewById(R.id.accountsDetailsLin);
        //progress bar
        progressBarLayout = (RelativeLayout) activity.findViewById(R.id.progressBar);
        progressBarLayout.setOnClickListener(this);
        //footer Layout
        generateStatementButton = (RelativeLayout) activity.findViewById(R.id.generateStatBtn);
        generateStatementButton.setOnClickListener(this);
        generateStatementButton.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));
        generateStatementButton.setVisibility(View.VISIBLE);
        //account textViews
        personalizedNameText = (TextView) findViewById(R.id.personalizedName);
        accountNumberText = (TextView) findViewById(R.id.accountNumber);
        balanceValueText = (TextView) findViewById(R.id.balanceValue);
        //info textViews
        ibanText = (TextView) findViewById(R.id.ibanVal);
        accNumberText = (TextView) findViewById(R.id.accNumberVal);
        accCategText = (TextView) findViewById(R.id.accCategVal);
        currencyText = (TextView) findViewById(R.id.currencyVal);

        statementsPager = (ViewPager) findViewById(R.id.pager);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("This Month"));
        tabLayout.addTab(tabLayout.newTab().setText("Previous Month"));
        tabLayout.addTab(tabLayout.newTab().setText("Set Date"));
        // Walks three levels under the TabLayout to find each tab's TextView, applying the app
        // typeface and, on tablets, a size of 24. The tabs must already be added so that their
        // views exist. Every child at the first two levels is cast to ViewGroup, so a plain view
        // there would throw ClassCastException.
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            for (int j = 0; j < ((ViewGroup) tabLayout.getChildAt(i)).getChildCount(); j++) {
                for (int k = 0; k < ((ViewGroup) ((ViewGroup) tabLayout.getChildAt(i)).getChildAt(j)).getChildCount(); k++) {
                    if (((ViewGroup) ((ViewGroup) tabLayout.getChildAt(i)).getChildAt(j)).getChildAt(k) instanceof TextView) {
                        if (AppHelper.isTablet(activity)) {
                            ((TextView) ((ViewGroup) ((ViewGroup) tabLayout.getChildAt(i)).getChildAt(j)).getChildAt(k)).setTextSize(24);
                        }
                        AppHelper.applyTypeface((TextView) ((ViewGroup) ((ViewGroup) tabLayout.getChildAt(i)).getChildAt(j)).getChildAt(k), activity);
                    }
                }
            }
        }
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        //set status Segmented
        statusSegmentedGroup = (SegmentedGroup) findViewById(R.id.segmentedGroup);
        statusSegmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each known button shows the statement list, hides the account details and picks
                // a status; any other id returns before the adapter is touched.
                switch (checkedId) {
                    case R.id.postedBtn:
                        statementLayout.setVisibility(View.VISIBLE);
                        accountsDetailsLayout.setVisibility(View.GONE);
                        statusType = 0;
                        break;
                    case R.id.pendingBtn:
                        statementLayout.setVisibility(View.VISIBLE);
                        accountsDetailsLayout.setVisibility(View.GONE);
                        statusType = 1;
                        break;
                    case R.id.rejectedBtn:
                        statementLayout.setVisibility(View.VISIBLE);
                        accountsDetailsLayout.setVisibility(View.GONE);
                        statusType = 2;
                        break;
                    default:
                        return;
                }
                // A new adapter is built because the status is fixed when the adapter is
                // constructed. Re-selecting currentTabIndex keeps the user on the same tab after
                // the swap.
                pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), "title", statusType, statementPage, cardPosition);
                // ViewPager treats limits below 1 as 1, so the neighbouring pages are still kept
                // alive.
                statementsPager.setOffscreenPageLimit(0);
                statementsPager.setAdapter(pagerAdapter);
                statementsPager.setCurrentItem(currentTabIndex);
                // The reload is deferred 500 ms on the pager's message queue instead of running
                // right after setAdapter.
                statementsPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (currentTabIndex == 0) {
                            Fragment fragment = (pagerAdapter.getItem(0));
                            if (fragment instanceof CurrentMonthStatementsFragment) {
                                ((CurrentMonthStatementsFragment) fragment).reloadStatements();
                            }
                        } else if (currentTabIndex == 1) {
                            Fragment fragment = (pagerAdapter.getItem(1));
                            if (fragment instanceof ThreeMonthFragment) {
                                ((ThreeMonthFragment) fragment).reloadMonth();
                            }
                        } else if (currentTabIndex == 2) {
                            String fromDate = AppPreferences.getInstance(activity).getPref(AppPreferences.keyCardStatementAccFromKey);
                            String toDate = AppPreferences.getInstance(activity).getPref(AppPreferences.keyCardStatementAccToKey);
                            // The user is prompted for a range only when either saved bound is
                            // empty. In both branches the custom-date fragment is reloaded
                            // straight away, without waiting for the dialog.
                            if (fromDate.isEmpty() || toDate.isEmpty()) {
                                DateRangeDialog.newInstance(false, "cardStatement", cardInfoBean.getCardId()).show(getFragmentManager(), "SetDate_Fragment");
                                Fragment fragment = (pagerAdapter.getItem(2));
                                if (fragment instanceof CustomDateStatementsFragment) {
                                    ((CustomDateStatementsFragment) fragment).reloadStatements();
                                }
                            } else {
                                Fragment fragment = (pagerAdapter.getItem(2));
                                if (fragment instanceof CustomDateStatementsFragment) {
                                    ((CustomDateStatementsFragment) fragment).reloadStatements();
                                }
                            }
                        }
                    }
                }, 500);
            }
        });
        statusSegmentedGroup.setBackgroundColor(AgeThemeResources.getTierAccentColor(activity));
        statusSegmentedGroup.setTintColor(AgeThemeResources.getTierDarkRedColor(activity));
        // ColorStateList takes the first matching state, so unchecked, checked and pressed all
        // resolve to white and the button text never changes colour.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked},
                new int[]{android.R.attr.state_pressed},
        };
        int[] colors = new int[]{
                Color.WHITE,
                Color.WHITE,
                Color.WHITE
        };
        ColorStateList myList = new ColorStateList(states, colors);
        RadioButton posted_button = (RadioButton) activity.findViewById(R.id.postedBtn);
        posted_button.setTextColor(myList);
        RadioButton pending_button = (RadioButton) activity.findViewById(R.id.pendingBtn);
        pending_button.setTextColor(myList);
        RadioButton reject_button = (RadioButton) activity.findViewById(R.id.rejectedBtn);
        reject_button.setTextColor(myList);

        // The initial adapter uses statusType 0 before any segment is checked. The page-change
        // listener moves the tab indicator when the user swipes.
        pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), "title", statusType, statementPage, cardPosition);
        statementsPager.setOffscreenPageLimit(0);
        statementsPager.setAdapter(pagerAdapter);
        statementsPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Same deferred reload as the status path, but always for the first tab, since nothing
        // else is selected yet.
        statementsPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                Fragment fragment = (pagerAdapter.getItem(0));
                if (fragment instanceof CurrentMonthStatementsFragment) {
                    ((CurrentMonthStatementsFragment) fragment).reloadStatements();
                }
            }
        }, 500);
        // Tab selection only moves the pager and reloads the target fragment. It does not rebuild
        // the adapter, so the current status stays in force.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                statementsPager.setCurrentItem(tab.getPosition());
                currentTabIndex = tab.getPosition();
                if (tab.getPosition() == 0) {
                    Fragment fragment = (pagerAdapter.getItem(0));
                    if (fragment instanceof CurrentMonthStatementsFragment) {
                        ((CurrentMonthStatementsFragment) fragment).reloadStatements();
                    }
                } else if (tab.getPosition() == 1) {
                    Fragment fragment = (pagerAdapter.getItem(1));
                    if (fragment instanceof ThreeMonthFragment) {
                        ((ThreeMonthFragment) fragment).reloadMonth();
                    }
                } else if (tab.getPosition() == 2) {
                    // Unlike the status path, selecting this tab always shows the date dialog,
                    // even when a range is already saved.
                    DateRangeDialog.newInstance(false, "cardStatement", cardInfoBean.getCardId()).show(getFragmentManager(), "SetDate_Fragment");
                    Fragment fragment = (pagerAdapter.getItem(2));
                    if (fragment instanceof CustomDateStatementsFragment) {
                        ((CustomDateStatementsFragment) fragment).reloadStatements();
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Tapping the active tab repeats the selection logic, so it acts as a manual refresh
            // and prompts for dates again on the custom tab.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                currentTabIndex = tab.getPosition();
                statementsPager.setCurrentItem(tab.getPosition());
                if (tab.getPosition() == 0) {
                    Fragment fragment = (pagerAdapter.getItem(0));
                    if (fragment instanceof CurrentMonthStatementsFragment) {
                        ((CurrentMonthStatementsFragment) fragment).reloadStatements();
                    }

                } else if (tab.getPosition() == 1) {
                    Fragment fragment = (pagerAdapter.getItem(1));
                    if (fragment instanceof ThreeMonthFragment) {
                        ((ThreeMonthFragment) fragment).reloadMonth();
                    }

                } else if (tab.getPosition() == 2) {
                    DateRangeDialog.newInstance(false, "cardStatement", cardInfoBean.getCardId()).show(getFragmentManager(), "SetDate_Fragment");

                    Fragment fragment = (pagerAdapter.getItem(2));
                    if (fragment instanceof CustomDateStatementsFragment) {
                        ((CustomDateStatementsFragment) fragment).reloadStatements();
                    }
                }
            }
        });

        cardNameText = (TextView) findViewById(R.id.tvCardName);
        cardNumberText = (TextView) findViewById(R.id.tvCardNumber);
        validDateText = (TextView) findViewById(R.id.tvValidDate);
        validDateText.setText(cardInfoBean.getExpiryDate());
        cardNameText.setText(cardInfoBean.getCardName());
        // The raw card number is masked by BankingUtils before display; the expiry and name are
        // shown as stored.
        cardNumberText.setText(BankingUtils.maskAccountNumber(cardInfoBean.getCardNumber()));
    }

    @Override
    public void onDatesSelected(String toDate, String fromDate) {
        CustomDateStatementsFragment.getInstance().setDateRange(toDate,fromDate);
        AppPreferences.getInstance(activity).saveValue(AppPreferences.keyCardStatementAccFromKey,toDate);
        AppPreferences.getInstance(activity).saveValue(AppPreferences.keyCardStatementAccToKey,fromDate);
    }

    @Override
    public void onClick(View view) {
        // Only the back button id has a case; it closes the screen.
        switch (view.getId()) {
            case R.id.backBtn: {
                finish();
                break;
            }
        }
    }
}

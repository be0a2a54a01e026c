/*
 * Shows one bank account on a screen with up to three segments: transaction statements in a tabbed
 * pager, account details, and locked amounts fetched from the server. onCreate sets the layout and
 * calls initViews, which binds the detail and locked-amount views before calling readIntentExtras,
 * because readIntentExtras hides or shows those views based on the card title in the launching
 * intent. readIntentExtras also wires the header, segment colours, tab strip and pager. The third
 * tab opens a DateRangeDialog, whose onDatesSelected callback reloads the sortable statement
 * fragment and saves the range in preferences. onClick handles back, copy and share, and
 * onActivityResult refreshes whichever pager page is showing.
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
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norletec.application.R;
import com.norletec.application.statement.AccountOverviewFragment;
import com.norletec.application.statement.SortableAccountFragment;
import com.norletec.application.statement.ThreeMonthFragment2;
import com.norletec.application.adapters.LockedAmountAdapter;
import com.norletec.application.adapters.TransactionPagerAdapter;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.tasks.LockedAmountTask;
import com.norletec.application.fragments.DateRangeDialog;
import com.norletec.application.model.LockedAmountBean;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.GlobalLogoutActivity;
import com.norletec.application.utils.MyRadioButton;
import com.norletec.common.beans.AccountBean;
import com.google.android.material.tabs.TabLayout;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AccountsStatements extends GlobalLogoutActivity implements View.OnClickListener, DateRangeDialog.DateRangeListener {
    /**
     * Account read from the "accountBean2" extra; every label, request and shared text in the
     * class reads from it, so readIntentExtras must set it before anything else uses it.
     */
    public AccountBean accountBean;
    Activity activity;
    LinearLayout backBtn, statementContainer, detailsContainer;
    SegmentedGroup segmentedGroup;
    TextView accName, accNum, balance;
    ImageView copyBtn;
    TextView headerTxt, ibanTxt,
            accNumTxt, categTxt, currencyTxt, branchTxt, creditInterestRateValueTextView, debitInterestRateValueTextView;
    LinearLayout ibanLayout, creditRateLayout, debitRateLayout;
    View ibanView, creditRateView, debitRateView;
    RelativeLayout header, flipView, progressBarLayout;
    ViewPager viewPager;
    TransactionPagerAdapter pagerAdapter;
    /**
     * Set from the "card_title" extra. Its exact string picks the header image, which rows are
     * hidden, the segment colours and which preference keys store a date range; "" means the
     * generic account path.
     */
    public String cardTitle = "";
    /**
     * Read only when the title is absent or empty; it then becomes the date dialog's title and,
     * when it equals "acc_stat", lets onDatesSelected save the range.
     */
    public String statType = "";
    int image;
    String maxBackDate = "";
    /**
     * Copied from the "FromLoan" extra and passed to the pager adapter; when true it also
     * overrides the segment colours.
     */
    public boolean isFromLoan;
    /**
     * Last range chosen in the date dialog, kept so onActivityResult can reload the third page
     * with the same dates; both stay "" until a range is chosen.
     */
    String startDate = "";
    String endDate = "";
    RecyclerView rvLocked;

    TextView tvLockedAlert;
    TextView tvNoLockedAmounts;
    /**
     * Copied from the "showLockedAmount" extra in initViews; updateSegmentLayout uses it to decide
     * whether the third segment button exists.
     */
    boolean isShowLockedAmount = false;
    MyRadioButton btnLockedAmount;

    /**
     * The activity field just holds this instance, so the anonymous listeners and the task
     * callback can pass it where a Context or Activity is needed.
     */
    public AccountsStatements() {
        activity = AccountsStatements.this;
    }

    /**
     * Maps each row to a bean by position: indexes 0 to 5 give reference, account number, amount,
     * currency, lock date and expiry date, index 6 is skipped, 7 is the description and 8 the
     * status. A row shorter than nine entries throws at its first missing index; the catch keeps
     * the partly filled bean, so the adapter still gets one bean per row. For example, a six-entry
     * row keeps every field through expiry date and leaves description and status unset.
     */
    private void populateLockedAmounts(ArrayList<String[]> lockedRows) {
        ArrayList<LockedAmountBean> arrLocked = new ArrayList<>();
        for (int i = 0; i < lockedRows.size(); i++) {
            LockedAmountBean bean = new LockedAmountBean();
            try {
                bean.setReference(lockedRows.get(i)[0]);
                bean.setAccountNumber(lockedRows.get(i)[1]);
                bean.setAmount(lockedRows.get(i)[2]);
                bean.setCurrency(lockedRows.get(i)[3]);
                bean.setLockDate(lockedRows.get(i)[4]);
                bean.setExpiryDate(lockedRows.get(i)[5]);
                bean.setDescription(lockedRows.get(i)[7]);
                bean.setStatus(lockedRows.get(i)[8]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            arrLocked.add(bean);
        }
        rvLocked.setAdapter(new LockedAmountAdapter(activity, arrLocked));
    }

    /**
     * Strips dashes from the account number and CIF before sending, so "12-345-6" goes out as
     * "123456". Runs each time the locked segment is checked, so every visit refetches and
     * replaces the list adapter.
     */
    private void fetchLockedAmounts() {
        new LockedAmountTask(activity, accountBean.getAccNumber().replaceAll("-", ""), AppPreferences.getInstance(activity).getCif().replaceAll("-", ""),
                "", (result, status, message) -> {
            ArrayList<String[]> list = (ArrayList<String[]>) result;
            // A null or empty result shows the "no locked amounts" text instead of the list; only
            // a non-empty list reaches populateLockedAmounts.
            if (list != null && !list.isEmpty()) {
                rvLocked.setVisibility(View.VISIBLE);
                tvNoLockedAmounts.setVisibility(View.GONE);
                populateLockedAmounts(list);
            } else {
                rvLocked.setVisibility(View.GONE);
                tvNoLockedAmounts.setVisibility(View.VISIBLE);

            }
        }).execute();
    }

    /**
     * Needs the views bound by initViews and an extras bundle holding "accountBean2". It also
     * assigns segmentedGroup, which updateSegmentLayout uses later, so it must run before that
     * method.
     */
    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        accountBean = (AccountBean) bundle.getSerializable("accountBean2");
        try {
            // A rate containing a dot is parsed and formatted with "##.##", which keeps at most
            // two decimals and drops trailing zeros: "3.500" shows "3.5 %" and "4.00" shows "4 %".
            // A rate without a dot is shown as it is, and an empty one shows "0 %". A non-numeric
            // value or a null rate throws into the catch and leaves the text unchanged.
            if (accountBean.getCR_INT().contains(".")) {
                double val = Double.parseDouble(accountBean.getCR_INT());
                DecimalFormat dec = new DecimalFormat("##.##");
                String rate = dec.format(val);

                if (rate.contains(".00")) {
                    rate.replace(".00", "");
                }
                creditInterestRateValueTextView.setText(rate + " %");
            } else {
                if (accountBean.getCR_INT().isEmpty()) {
                    creditInterestRateValueTextView.setText("0 %");
                } else
                    creditInterestRateValueTextView.setText(accountBean.getCR_INT() + " %");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The debit rate follows the same rules as the credit rate above, with its own catch,
            // so a bad credit value does not stop the debit value from showing.
            if (accountBean.getDR_INT().contains(".")) {
                double val = Double.parseDouble(accountBean.getDR_INT());
                DecimalFormat dec = new DecimalFormat("##.##");
                String rate = dec.format(val);
                if (rate.contains(".00")) {
                    rate.replace(".00", "");
                }
                debitInterestRateValueTextView.setText(rate + " %");
            } else {
                if (accountBean.getDR_INT().isEmpty()) {
                    debitInterestRateValueTextView.setText("0 %");
                } else
                    debitInterestRateValueTextView.setText(accountBean.getDR_INT() + " %");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            maxBackDate = bundle.getString("account_max_back_date");
        } catch (Exception e) {
            e.printStackTrace();
            maxBackDate = "";
        }
        // An absent or empty title switches to the stat_type extra and sets cardTitle to "", so
        // the equals calls below never run on null.
        cardTitle = bundle.getString("card_title");
        if (cardTitle == null || cardTitle.equals("")) {
            statType = bundle.getString("stat_type");
            cardTitle = "";
        }

        // First choice of header image and hidden rows by title: current accounts keep every row,
        // credit cards hide the IBAN and both rate rows, and any other title, including "" and
        // loan titles, hides only the IBAN row. For "", the block below shows the IBAN again and
        // replaces the image.
        if (cardTitle.equals("Current Accounts Summary")) {
            image = AgeThemeResources.getCheckingCardHeaderImage(activity);
        } else if (cardTitle.equals("Credit Card Accounts Summary")) {
            ibanLayout.setVisibility(View.GONE);
            ibanView.setVisibility(View.GONE);
            debitRateLayout.setVisibility(View.GONE);
            creditRateLayout.setVisibility(View.GONE);
            creditRateView.setVisibility(View.GONE);
            debitRateView.setVisibility(View.GONE);

            image = AgeThemeResources.getCreditCardHeaderImage(activity);
        } else {
            ibanLayout.setVisibility(View.GONE);
            ibanView.setVisibility(View.GONE);
            image = AgeThemeResources.getLoanAccountHeaderImage(activity);
        }

        segmentedGroup = findViewById(R.id.segmentedGroup);
        // For the generic path, the header image resource id is read from preferences as a string
        // and parsed as an integer. The rate rows stay hidden when the "IsCredit" extra is true
        // and are shown otherwise.
        if (cardTitle.equals("")) {
            ibanLayout.setVisibility(View.VISIBLE);
            ibanView.setVisibility(View.VISIBLE);
            String prefImage = AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey);
            image = Integer.parseInt(prefImage);
            segmentedGroup.setBackgroundColor(AgeThemeResources.getTierAccentColor(activity));
            segmentedGroup.setTintColor(AgeThemeResources.getTierDarkRedColor(activity));
            if (getIntent().getBooleanExtra("IsCredit", false)) {
                debitRateLayout.setVisibility(View.GONE);
                creditRateLayout.setVisibility(View.GONE);
                creditRateView.setVisibility(View.GONE);
                debitRateView.setVisibility(View.GONE);
            } else {
                debitRateLayout.setVisibility(View.VISIBLE);
                creditRateLayout.setVisibility(View.VISIBLE);
                creditRateView.setVisibility(View.VISIBLE);
                debitRateView.setVisibility(View.VISIBLE);
            }


        } else {
            segmentedGroup.setBackgroundColor(AgeThemeResources.getTierFuchsiaColor(activity));
            segmentedGroup.setTintColor(AgeThemeResources.getTierSelectedFuchsiaColor(activity));
        }
        // These views are bound only after the branches above, because the header background needs
        // the image id chosen there.
        backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        header = findViewById(R.id.headerRelMain);
        header.setBackgroundResource(image);
        flipView = findViewById(R.id.generateStatBtn);
        flipView.setOnClickListener(this);
        statementContainer = findViewById(R.id.statementLin);
        detailsContainer = findViewById(R.id.accountsDetailsLin);
        copyBtn = findViewById(R.id.copyAccNumbBtn);
        copyBtn.setOnClickListener(this);
        progressBarLayout = activity.findViewById(R.id.progressBar);
        progressBarLayout.setOnClickListener(this);

        headerTxt = findViewById(R.id.headerTitle);
        headerTxt.setText("My Account");
        accName = findViewById(R.id.personalizedName);
        accNum = findViewById(R.id.accountNumber);
        balance = findViewById(R.id.balanceValue);
        ibanTxt = findViewById(R.id.ibanVal);
        accNumTxt = findViewById(R.id.accNumberVal);
        categTxt = findViewById(R.id.accCategVal);
        currencyTxt = findViewById(R.id.currencyVal);
        branchTxt = findViewById(R.id.branchVal);
        viewPager = findViewById(R.id.pager);
        flipView.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));

        // These branches override the colours set above: credit-card and "Loan Accounts" titles
        // replace the fuchsia pair, and the FromLoan block below overrides any title with fixed
        // colours.
        if (cardTitle.equals("Credit Card Accounts Summary")) {
            segmentedGroup.setBackgroundColor(AgeThemeResources.getTierBlueColor(activity));
            segmentedGroup.setTintColor(AgeThemeResources.getTierSelectedBlueColor(activity));
        } else if (cardTitle.equals("Loan Accounts")) {
            segmentedGroup.setBackgroundColor(AgeThemeResources.getTierGreenLightColor(activity));
            segmentedGroup.setTintColor(AgeThemeResources.getTierSelectedGreenColor(activity));
        }

        try {
            isFromLoan = bundle.getBoolean("FromLoan");
            if (bundle.getBoolean("FromLoan")) {
                segmentedGroup.setBackgroundColor(Color.parseColor("#79B26D"));
                segmentedGroup.setTintColor(Color.parseColor("#477B36"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The display name is the person name unless it is null, empty or "NA" in any case,
            // and the account name otherwise, with the currency appended. onClick uses the same
            // rule for the shared text.
            if (accountBean.getPersonName() != null && !accountBean.getPersonName().equals("") && !accountBean.getPersonName().equalsIgnoreCase("NA")) {
                accName.setText(accountBean.getPersonName() + " " + accountBean.getCurr());
            } else {
                accName.setText(accountBean.getAccName() + " " + accountBean.getCurr());
            }
            accNum.setText("acct # " + accountBean.getAccNumber());
            balance.setText(accountBean.getBalance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // White segment text in every state
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_checked},  // checked
                new int[]{android.R.attr.state_pressed}  // pressed
        };
        int[] colors = new int[]{
                Color.WHITE,
                Color.WHITE,
                Color.WHITE
        };
        // All three state specs map to white, so the text stays white whichever state matches
        // first.
        ColorStateList myList = new ColorStateList(states, colors);

        RadioButton radioButton = activity.findViewById(R.id.myAccSegBtn);
        radioButton.setTextColor(myList);
        RadioButton radioButton2 = activity.findViewById(R.id.accDetailsSegBtn);
        radioButton2.setTextColor(myList);
        RadioButton radioButton3 = activity.findViewById(R.id.lockedAmountBtn);
        radioButton3.setTextColor(myList);

        // Position 2, "Set Date", is the one the tab listener treats specially; the tab count of
        // three is also passed to the pager adapter.
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("This Month"));
        tabLayout.addTab(tabLayout.newTab().setText("Previous Month"));
        tabLayout.addTab(tabLayout.newTab().setText("Set Date"));

        // Style the text views inside the tab strip
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            // Walks exactly three levels, from the strip to each tab view to that view's children,
            // and styles every TextView found. On tablets the size is set to 24, which
            // setTextSize(float) reads as scaled pixels.
            for (int j = 0; j < ((ViewGroup) tabLayout.getChildAt(i)).getChildCount(); j++) {
                for (int k = 0; k < ((ViewGroup) ((ViewGroup) tabLayout.getChildAt(i)).getChildAt(j)).getChildCount(); k++) {
                    if (((ViewGroup) ((ViewGroup) tabLayout.getChildAt(i)).getChildAt(j)).getChildAt(k) instanceof TextView) {
                        if (AppHelper.isTablet(activity))
                            ((TextView) ((ViewGroup) ((ViewGroup) tabLayout.getChildAt(i)).getChildAt(j)).getChildAt(k)).setTextSize(24);
                        AppHelper.applyTypeface((TextView) ((ViewGroup) ((ViewGroup) tabLayout.getChildAt(i)).getChildAt(j)).getChildAt(k),
                                activity);
                    }
                }
            }
        }

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        try {
            // If construction throws, pagerAdapter stays null and the pager is given no adapter;
            // onActivityResult relies on this adapter to find the current page's fragment.
            pagerAdapter = new TransactionPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), accountBean, false, false, cardTitle, isFromLoan);
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewPager.setOffscreenPageLimit(0);
        viewPager.setAdapter(pagerAdapter);

        // The two listeners keep pager and tabs in step: swiping moves the tab indicator, and
        // tapping a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // The date dialog opens on both select and reselect, so the user can choose a new
                // range without leaving the tab. With no title, statType is passed to the dialog
                // as its title.
                if (tab.getPosition() == 2) {
                    String dialogTitle = cardTitle.equals("") ? statType : cardTitle;
                    // Shown through the platform fragment manager rather than the support one,
                    // with the tag "SetDate_Fragment"; the chosen range comes back through
                    // onDatesSelected.
                    DateRangeDialog.newInstance(false, dialogTitle, maxBackDate).show(getFragmentManager(), "SetDate_Fragment");

                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab.getPosition() == 2) {
                    String dialogTitle = cardTitle.equals("") ? statType : cardTitle;
                    DateRangeDialog.newInstance(false, dialogTitle, maxBackDate).show(getFragmentManager(), "SetDate_Fragment");
                }
            }
        });


        // Detail rows are filled straight from the bean; only the branch lookup sits in a try
        // block.
        ibanTxt.setText(accountBean.getIBAN());
        accNumTxt.setText(accountBean.getAccNumber());
        categTxt.setText(accountBean.getDesc());
        currencyTxt.setText(accountBean.getCurr());
        try {
            branchTxt.setText(accountBean.getBranch());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With locked amounts, the button is shown and the group gets weight 3 and wraps its height.
     * Without them, the button is gone, the group gets weight 2 and fills its parent's height, and
     * the two remaining buttons get zero width with weight 1.5 each, so they split the row evenly.
     * The group's parent must be a LinearLayout for these params to apply.
     */
    private void updateSegmentLayout() {
        if (isShowLockedAmount) {
            btnLockedAmount.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 3);
            segmentedGroup.setLayoutParams(params);
        } else {
            btnLockedAmount.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 2);
            segmentedGroup.setLayoutParams(params);
            RadioButton radioButton = activity.findViewById(R.id.myAccSegBtn);
            radioButton.setLayoutParams(new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.WRAP_CONTENT, 1.5f));
            RadioButton radioButton2 = activity.findViewById(R.id.accDetailsSegBtn);
            radioButton2.setLayoutParams(new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.WRAP_CONTENT, 1.5f));
        }
    }

    /**
     * The order matters: views are bound, readIntentExtras uses them and assigns segmentedGroup,
     * and only then is the locked flag read and the segment layout updated, since
     * updateSegmentLayout touches segmentedGroup.
     */
    private void initViews() {
        ibanLayout = findViewById(R.id.llIban);
        creditRateLayout = findViewById(R.id.llCreditInterestRate);
        debitRateLayout = findViewById(R.id.llDebitInterestRate);
        ibanView = findViewById(R.id.vIban);
        creditRateView = findViewById(R.id.vcri);
        debitRateView = findViewById(R.id.vdri);
        creditInterestRateValueTextView = findViewById(R.id.criVal);
        debitInterestRateValueTextView = findViewById(R.id.driVal);

        rvLocked = findViewById(R.id.rvLocked);
        tvLockedAlert = findViewById(R.id.tvLockedAmountAlert);
        tvNoLockedAmounts = findViewById(R.id.tvNoLockedAmounts);

        btnLockedAmount = findViewById(R.id.lockedAmountBtn);

        readIntentExtras();
        isShowLockedAmount = getIntent().getBooleanExtra("showLockedAmount", false);
        updateSegmentLayout();

        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case sets the same set of views, so only the chosen segment's content stays
                // visible, and the copy button is hidden in every case. The locked case shows the
                // list first; the fetch callback may then swap it for the empty text.
                switch (checkedId) {
                    case R.id.myAccSegBtn: {
                        headerTxt.setText("My Account");
                        copyBtn.setVisibility(View.GONE);
                        statementContainer.setVisibility(View.VISIBLE);
                        detailsContainer.setVisibility(View.GONE);
                        tvLockedAlert.setVisibility(View.GONE);
                        rvLocked.setVisibility(View.GONE);
                        tvNoLockedAmounts.setVisibility(View.GONE);
                        break;
                    }
                    case R.id.accDetailsSegBtn: {
                        headerTxt.setText("My Account");
                        copyBtn.setVisibility(View.GONE);
                        statementContainer.setVisibility(View.GONE);
                        detailsContainer.setVisibility(View.VISIBLE);
                        tvLockedAlert.setVisibility(View.GONE);
                        rvLocked.setVisibility(View.GONE);
                        tvNoLockedAmounts.setVisibility(View.GONE);
                        break;
                    }
                    case R.id.lockedAmountBtn: {
                        headerTxt.setText(getString(R.string.label_locked_amount));
                        copyBtn.setVisibility(View.GONE);
                        statementContainer.setVisibility(View.GONE);
                        detailsContainer.setVisibility(View.GONE);
                        tvLockedAlert.setVisibility(View.VISIBLE);
                        rvLocked.setVisibility(View.VISIBLE);
                        tvNoLockedAmounts.setVisibility(View.GONE);
                        fetchLockedAmounts();
                        break;
                    }
                }
            }
        });
    }

    /**
     * Reloads through the shared SortableAccountFragment instance first, then keeps the range for
     * onActivityResult, then saves it in preferences. The key pair depends on the title:
     * current-account keys, credit-card keys, or loan keys for any other non-empty title. With no
     * title, the range is saved under the current-account keys only when statType is "acc_stat";
     * otherwise nothing is saved.
     */
    @Override
    public void onDatesSelected(String from, String to) {
        SortableAccountFragment.getInstance().loadData(from, to);
        try {
            startDate = from;
            endDate = to;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!cardTitle.equals("")) {
            if (cardTitle.equals("Current Accounts Summary")) {
                AppPreferences.getInstance(activity).saveValue(AppPreferences.currentAccFromKey, to);
                AppPreferences.getInstance(activity).saveValue(AppPreferences.currentAccToKey, from);
            } else if (cardTitle.equals("Credit Card Accounts Summary")) {
                AppPreferences.getInstance(activity).saveValue(AppPreferences.creditCardAccFromKey, to);
                AppPreferences.getInstance(activity).saveValue(AppPreferences.creditCardAccToKey, from);
            } else {
                AppPreferences.getInstance(activity).saveValue(AppPreferences.loanAccFromKey, to);
                AppPreferences.getInstance(activity).saveValue(AppPreferences.loanAccToKey, from);
            }
        } else {
            if (statType.equals("acc_stat")) {
                AppPreferences.getInstance(activity).saveValue(AppPreferences.currentAccFromKey, to);
                AppPreferences.getInstance(activity).saveValue(AppPreferences.currentAccToKey, from);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on request code 1000 with result code 456. It passes result 855 on to this
        // activity's caller, shows a long toast, and refreshes the visible page: page 0 as
        // AccountOverviewFragment, page 1 as ThreeMonthFragment2, and any other page as
        // SortableAccountFragment reloaded with the last chosen range, which is "" if none was
        // chosen. The casts assume the adapter puts those fragment types at those positions.
        if (requestCode == 1000 && resultCode == 456) {
            activity.setResult(855);
            BankingUtils.showToastWithDuration(activity, "This action will be reflected in the My Expenses section only.", Toast.LENGTH_LONG);
            if (viewPager.getCurrentItem() == 0) {
                ((AccountOverviewFragment) pagerAdapter.getItem(viewPager.getCurrentItem())).refreshData();
            } else if (viewPager.getCurrentItem() == 1) {
                ((ThreeMonthFragment2) pagerAdapter.getItem(viewPager.getCurrentItem())).reload();
            } else {
                ((SortableAccountFragment) pagerAdapter.getItem(viewPager.getCurrentItem())).loadData(startDate, endDate);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Back closes the screen, copy puts the account number on the clipboard, and
        // generateStatBtn builds the account-details text and passes it to the share helper.
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.copyAccNumbBtn:
                AppHelper.copyToClipboard(activity, accountBean.getAccNumber());
                break;

            case R.id.generateStatBtn:
                // In test mode sharing is blocked and an error dialog is shown instead.
                if (!AppConstants.isTestMode) {
                    String accountName = "";
                    if (accountBean.getPersonName() != null && !accountBean.getPersonName().equals("") && !accountBean.getPersonName().equalsIgnoreCase("NA"))
                        accountName = accountBean.getPersonName();

                    else
                        accountName = accountBean.getAccName();

                    // The credit-card text has no IBAN line, while the other text includes the
                    // IBAN; both are shared with the subject "My Account Details".
                    if (cardTitle.equals("Credit Card Accounts Summary")) {
                        String bodyText = "Full Name: " + AppPreferences.getInstance(activity).getName() + "\n" + "Bank Name: Example Bank \n" + "Bank Address: Main Square" +
                                " \nCentral Plaza \nExample Street \nExample City \nExample Country" + "\nBranch: " + accountBean.getBranch() + "\nSwift: EXAMPLXX \n" + "Branch: " + accountBean.getBranch() + "\n" + "Account Number: " + accountBean.getAccNumber()
                                + "\nAccount Currency: " + accountBean.getCurr() + "\nNB: Always add the purpose of payment and other supporting details if needed";
                        AppHelper.shareText(activity, bodyText, "My Account Details");
                    } else {
                        String bodyText = "Full Name: " + AppPreferences.getInstance(activity).getName() + "\n" + "Bank Name: Example Bank \n" + "Bank Address: Main Square" +
                                " \nCentral Plaza \nExample Street \nExample City \nExample Country" + "\nBranch: " + accountBean.getBranch() + "\nSwift: EXAMPLXX \n" + "Account Number: " + accountBean.getAccNumber()
                                + "\n IBAN: " + accountBean.getIBAN() + "\nAccount Currency: " + accountBean.getCurr() + "\nNB: Always add the purpose of payment and other supporting details if needed";
                        AppHelper.shareText(activity, bodyText, "My Account Details");
                    }
                } else BankingUtils.showErrorDialog(activity, "", "This option is not available for demo account");
                break;
        }
    }

    /**
     * The layout must be set before initViews, because every findViewById lookup there and in
     * readIntentExtras needs it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acc_statements);
        initViews();
    }
}

/*
 * Shows one payment card's spending limits and how much of each has been used, switching between
 * daily and monthly figures. onCreate sets the layout, then bindViews finds the views, reads the
 * card, page and position from the launching Intent, and fills the card header. setupListeners
 * then starts a CardInfoTask, whose callback hands the returned rows to loadUsageList.
 * loadUsageList turns the rows into CardUsageItem objects kept in usageItems and renders them
 * through updateLimitViews. Toggling the daily/monthly group only flips isMonthly and re-renders
 * from usageItems, so the rows are fetched once per screen creation.
 */
package com.norletec.application.ebanking_activities;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.CardInfo;
import com.norletec.application.model.CardUsageItem;
import com.norletec.application.tasks.CardInfoTask;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;
import com.norletec.application.utils.MyRadioButton;
import com.norletec.application.utils.ThreeArgCallback;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;

public class CardUsageLimitsActivity extends GlobalLogoutActivity {

    TextView warningText;
    LinearLayout backButton;

    TextView cardName, cardNumber, cardType;
    ImageView cardImage;

    TextView cashLimitText, cashUsageText;
    TextView cashLimitIntText, cashUsageIntText;

    TextView usage2Text, purchasesLimitText;
    TextView usage2IntText, purchasesLimitIntText;
    TextView purchasesLabel, purchasesIntLabel;

    ProgressBar purchaseProgress, cashProgress;
    ProgressBar purchaseIntProgress, cashIntProgress;

    RelativeLayout cashLimitLayout, cashUsageLayout;
    RelativeLayout cashUsageIntLayout, internationalLimitLayout;
    RelativeLayout headerLayout;

    View dividerView, dividerIntView;

    SegmentedGroup limitTypeGroup;
    MyRadioButton monthlyButton, dailyButton;

    /**
     * Set to true in bindViews when the card type text contains "internet"; updateVisibility then
     * hides the cash-withdrawal rows, dividers and international limit block.
     */
    boolean isInternet = false;
    /**
     * Filled by loadUsageList from the task result and reread by updateLimitViews on every
     * daily/monthly toggle, so switching periods needs no new request.
     */
    ArrayList<CardUsageItem> usageItems = new ArrayList<>();

    CardInfo cardInfo;
    Activity activity;

    /**
     * Selects which type codes updateLimitViews applies: false (the initial daily state) uses the
     * *_DAY codes, true uses the *_WINDOW codes.
     */
    boolean isMonthly = false;
    /**
     * page and position are overwritten in bindViews from Intent extras (default 1 there), so
     * these zero initial values are never what CardInfoTask receives.
     */
    int page = 0;
    int position = 0;

    /**
     * Walks every usage item and routes it by its type code to one of four view groups: domestic
     * cash, domestic purchases, international cash (_INT) and international purchases. Daily and
     * monthly codes write to the same views, and only the ones matching isMonthly are applied; the
     * rest, and any unknown code, are skipped. Limit and usage must be numeric strings, because
     * both are parsed with Double.parseDouble for the progress bar.
     */
    private void updateLimitViews() {
        for (int i = 0; i < usageItems.size(); i++) {
            switch (usageItems.get(i).getType()) {
                // Daily domestic cash withdrawal: limit text, usage text and the cash progress
                // bar.
                case "CASH_TRX_DAY":
                    if (!isMonthly) {
                        // A trailing ".00" is stripped before thousands formatting, so "5000.00"
                        // is formatted as "5000"; a value such as "120.50" keeps its decimals.
                        cashLimitText.setText(usageItems.get(i).getCurrency() + " " +
                                AppHelper.formatThousands(usageItems.get(i).getLimit().replace(".00", "")));
                        // A usage that formats to "0" is shown without sign; any other usage is
                        // shown as a negative amount, e.g. usage "250.00" becomes currency + " -"
                        // + the formatted "250".
                        if (AppHelper.formatThousands(usageItems.get(i).getUsage().replace(".00", "")).equals("0")) {
                            cashUsageText.setText(usageItems.get(i).getCurrency() + " " +
                                    AppHelper.formatThousands(usageItems.get(i).getUsage().replace(".00", "")));
                        } else {
                            cashUsageText.setText(usageItems.get(i).getCurrency() + " -" +
                                    AppHelper.formatThousands(usageItems.get(i).getUsage().replace(".00", "")));
                        }
                        // The progress bar takes the raw strings, not the stripped ones, so the
                        // decimals still count toward the bar.
                        setProgressBar(Double.parseDouble(usageItems.get(i).getLimit()),
                                Double.parseDouble(usageItems.get(i).getUsage()), cashProgress);
                    }
                    break;
                // Daily domestic purchases ("RET") fill the purchases limit, usage2Text and the
                // purchase bar; for internet cards these rows are relabelled "Online Limit" in
                // bindViews.
                case "RET_TRX_DAY":
                    if (!isMonthly) {
                        purchasesLimitText.setText(usageItems.get(i).getCurrency() + " " +
                                AppHelper.formatThousands(usageItems.get(i).getLimit().replace(".00", "")));
                        if (AppHelper.formatThousands(usageItems.get(i).getUsage().replace(".00", "")).equals("0")) {
                            usage2Text.setText(usageItems.get(i).getCurrency() + " " +
                                    AppHelper.formatThousands(usageItems.get(i).getUsage().replace(".00", "")));
                        } else {
                            usage2Text.setText(usageItems.get(i).getCurrency() + " -" +
                                    AppHelper.formatThousands(usageItems.get(i).getUsage().replace(".00", "")));
                        }
                        setProgressBar(Double.parseDouble(usageItems.get(i).getLimit()),
                                Double.parseDouble(usageItems.get(i).getUsage()), purchaseProgress);
                    }
                    break;
                // Daily international cash withdrawal, shown in the _Int views.
                case "CASH_TRX_DAY_INT":
                    if (!isMonthly) {
                        cashLimitIntText.setText(usageItems.get(i).getCurrency() + " " +
                                AppHelper.formatThousands(usageItems.get(i).getLimit().replace(".00", "")));
                        if (AppHelper.formatThousands(usageItems.get(i).getUsage().replace(".00", "")).equals("0")) {
                            cashUsageIntText.setText(usageItems.get(i).getCurrency() + " " +
                                    AppHelper.formatThousands(usageItems.get(i).getUsage().replace(".00", "")));
                        } else {
                            cashUsageIntText.setText(usageItems.get(i).getCurrency() + " -" +
                                    AppHelper.formatThousands(usageItems.get(i).getUsage().replace(".00", "")));
                        }
                        setProgressBar(Double.parseDouble(usageItems.get(i).getLimit()),
                                Double.parseDouble(usageItems.get(i).getUsage()), cashIntProgress);
                    }
                    break;
                // Daily international purchases, shown in the _Int purchase views.
                case "RET_TRX_DAY_INT":
                    if (!isMonthly) {
                        purchasesLimitIntText.setText(usageItems.get(i).getCurrency() + " " +
                                AppHelper.formatThousands(usageItems.get(i).getLimit().replace(".00", "")));
                        if (AppHelper.formatThousands(usageItems.get(i).getUsage().replace(".00", "")).equals("0")) {
                            usage2IntText.setText(usageItems.get(i).getCurrency() + " " +
                                    AppHelper.formatThousands(usageItems.get(i).getUsage().replace(".00", "")));
                        } else {
                            usage2IntText.setText(usageItems.get(i).getCurrency() + " -" +
                                    AppHelper.formatThousands(usageItems.get(i).getUsage().replace(".00", "")));
                        }
                        setProgressBar(Double.parseDouble(usageItems.get(i).getLimit()),
                                Double.parseDouble(usageItems.get(i).getUsage()), purchaseIntProgress);
                    }
                    break;
                // Monthly (window) counterpart of CASH_TRX_DAY; it writes the same views, so
                // whichever period is selected decides what these views hold.
                case "CASH_TRX_WINDOW":
                    if (isMonthly) {
                        cashLimitText.setText(usageItems.get(i).getCurrency() + " " +
                                AppHelper.formatThousands(usageItems.get(i).getLimit().replace(".00", "")));
                        if (AppHelper.formatThousands(usageItems.get(i).getUsage().replace(".00", "")).equals("0")) {
                            cashUsageText.setText(usageItems.get(i).getCurrency() + " " +
                                    AppHelper.formatThousands(usageItems.get(i).getUsage().replace(".00", "")));
                        } else {
                            cashUsageText.setText(usageItems.get(i).getCurrency() + " -" +
                                    AppHelper.formatThousands(usageItems.get(i).getUsage().replace(".00", "")));
                        }
                        setProgressBar(Double.parseDouble(usageItems.get(i).getLimit()),
                                Double.parseDouble(usageItems.get(i).getUsage()), cashProgress);
                    }
                    break;
                // Monthly domestic purchases, written into the same views as RET_TRX_DAY.
                case "RET_TRX_WINDOW":
                    if (isMonthly) {
                        purchasesLimitText.setText(usageItems.get(i).getCurrency() + " " +
                                AppHelper.formatThousands(usageItems.get(i).getLimit().replace(".00", "")));
                        if (AppHelper.formatThousands(usageItems.get(i).getUsage().replace(".00", "")).equals("0")) {
                            usage2Text.setText(usageItems.get(i).getCurrency() + " " +
                                    AppHelper.formatThousands(usageItems.get(i).getUsage().replace(".00", "")));
                        } else {
                            usage2Text.setText(usageItems.get(i).getCurrency() + " -" +
                                    AppHelper.formatThousands(usageItems.get(i).getUsage().replace(".00", "")));
                        }
                        setProgressBar(Double.parseDouble(usageItems.get(i).getLimit()),
                                Double.parseDouble(usageItems.get(i).getUsage()), purchaseProgress);
                    }
                    break;
                // Monthly international cash withdrawal.
                case "CASH_TRX_WINDOW_INT":
                    if (isMonthly) {
                        cashLimitIntText.setText(usageItems.get(i).getCurrency() + " " +
                                AppHelper.formatThousands(usageItems.get(i).getLimit().replace(".00", "")));
                        if (AppHelper.formatThousands(usageItems.get(i).getUsage().replace(".00", "")).equals("0")) {
                            cashUsageIntText.setText(usageItems.get(i).getCurrency() + " " +
                                    AppHelper.formatThousands(usageItems.get(i).getUsage().replace(".00", "")));
                        } else {
                            cashUsageIntText.setText(usageItems.get(i).getCurrency() + " -" +
                                    AppHelper.formatThousands(usageItems.get(i).getUsage().replace(".00", "")));
                        }
                        setProgressBar(Double.parseDouble(usageItems.get(i).getLimit()),
                                Double.parseDouble(usageItems.get(i).getUsage()), cashIntProgress);
                    }
                    break;
                // Monthly international purchases.
                case "RET_TRX_WINDOW_INT":
                    if (isMonthly) {
                        purchasesLimitIntText.setText(usageItems.get(i).getCurrency() + " " +
                                AppHelper.formatThousands(usageItems.get(i).getLimit().replace(".00", "")));
                        if (AppHelper.formatThousands(usageItems.get(i).getUsage().replace(".00", "")).equals("0")) {
                            usage2IntText.setText(usageItems.get(i).getCurrency() + " " +
                                    AppHelper.formatThousands(usageItems.get(i).getUsage().replace(".00", "")));
                        } else {
                            usage2IntText.setText(usageItems.get(i).getCurrency() + " -" +
                                    AppHelper.formatThousands(usageItems.get(i).getUsage().replace(".00", "")));
                        }
                        setProgressBar(Double.parseDouble(usageItems.get(i).getLimit()),
                                Double.parseDouble(usageItems.get(i).getUsage()), purchaseIntProgress);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Applies isInternet to the layout: for internet cards every cash row, cash bar, both dividers
     * and the international limit block are hidden, leaving only the purchase (online) rows;
     * otherwise all of them are made visible. It is called from bindViews after isInternet has
     * been decided.
     */
    private void updateVisibility() {
        if (isInternet) {
            cashLimitLayout.setVisibility(View.GONE);
            cashProgress.setVisibility(View.GONE);
            cashUsageLayout.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            dividerIntView.setVisibility(View.GONE);
            cashUsageIntLayout.setVisibility(View.GONE);
            cashIntProgress.setVisibility(View.GONE);
            internationalLimitLayout.setVisibility(View.GONE);
        } else {
            cashLimitLayout.setVisibility(View.VISIBLE);
            cashProgress.setVisibility(View.VISIBLE);
            cashUsageLayout.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            dividerIntView.setVisibility(View.VISIBLE);
            cashUsageIntLayout.setVisibility(View.VISIBLE);
            cashIntProgress.setVisibility(View.VISIBLE);
            internationalLimitLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Converts each task row into a CardUsageItem by fixed column position: 0 type, 1 currency, 2
     * code, 3 limit, 4 usage, 5 and 6 update values, 7 and 8 start and end dates, 9 status, 10
     * description. After all rows are added, the views are rendered for the current period.
     */
    private void loadUsageList(ArrayList<String[]> list) {
        for (int i = 0; i < list.size(); i++) {
            CardUsageItem item = new CardUsageItem();
            // A row with fewer than 11 columns throws ArrayIndexOutOfBoundsException part way
            // through. The exception is caught and printed, and the partly filled item is still
            // added below, keeping every field set before the short column.
            try {
                item.setType(list.get(i)[0]);
                item.setCurrency(list.get(i)[1]);
                item.setCode(list.get(i)[2]);
                item.setLimit(list.get(i)[3]);
                item.setUsage(list.get(i)[4]);
                item.setLimitUpdated(list.get(i)[5]);
                item.setUsageUpdated(list.get(i)[6]);
                item.setStartDate(list.get(i)[7]);
                item.setEndDate(list.get(i)[8]);
                item.setStatus(list.get(i)[9]);
                item.setDescription(list.get(i)[10]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            usageItems.add(item);
        }

        updateLimitViews();
    }

    /**
     * Fills the header with the card image, name, masked number and type. It does nothing when the
     * Intent carried no card.
     */
    private void showCardInfo() {
        if (cardInfo != null) {
            // The card type id must be a numeric string; it is parsed to int to pick the drawable.
            cardImage.setImageDrawable(ReactivateMyCardActivity.getCardDrawable(
                    activity, Integer.parseInt(cardInfo.getCardTypeId())));
            cardName.setText(cardInfo.getName());

            StringBuilder maskedNumber = new StringBuilder(cardInfo.getCardNumber());
            for (int i = 0; i < maskedNumber.length() - 4; i++) {
                maskedNumber.setCharAt(i, '*');
            }
            cardNumber.setText(BankingUtils.maskAccountNumber(cardInfo.getCardNumber()));

            cardType.setText(cardInfo.getCardType());

            // The header background is a resource id stored as a string preference and parsed back
            // to int, so the preference must hold a valid integer.
            headerLayout.setBackgroundResource(Integer.parseInt(
                    AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));
        }
    }

    /**
     * Wires the back button, starts the usage request and registers the daily/monthly toggle. It
     * must run after bindViews, because it uses the views and the page and position read there.
     */
    private void setupListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The callback's first argument is treated as the list of String[] rows; the other two
        // arguments are ignored. loadUsageList runs from this callback, so the limit views stay
        // empty until the task answers.
        CardInfoTask task = new CardInfoTask(activity, page, position, new ThreeArgCallback() {
            @Override
            public void accept(Object usageRows, Object o2, Object o3) {
                loadUsageList((ArrayList) usageRows);
            }
        });
        task.execute();

        // Both branches set both buttons' text to white, the same colour set in bindViews, and
        // then re-render from the cached usageItems with the chosen period.
        limitTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.dailyBtn) {
                    dailyButton.setTextColor(getResources().getColor(R.color.white));
                    monthlyButton.setTextColor(getResources().getColor(R.color.white));
                    isMonthly = false;
                    updateLimitViews();
                } else if (checkedId == R.id.monthlyBtn) {
                    monthlyButton.setTextColor(getResources().getColor(R.color.white));
                    dailyButton.setTextColor(getResources().getColor(R.color.white));
                    isMonthly = true;
                    updateLimitViews();
                }
            }
        });
    }

    /**
     * Fills one bar and colours it by the share of the limit used. The maximum is the limit
     * truncated to int. A real usage is shown as the truncated usage, while zero usage gets a
     * token amount from the rules below.
     */
    private void setProgressBar(double limit, double usage, ProgressBar bar) {
        bar.setMax((int) limit);
        // With no usage, large limits still get a small visible sliver of progress.
        if ((int) usage == 0) {
            // Zero-usage cases: a limit of 5000 gives progress 50 (1 percent of the bar); a limit
            // of 500 gives progress 1; a limit of 1 or less gives 0. A usage below 1, such as 0.4,
            // truncates to 0 and also takes this path.
            if (limit > 1) {
                if (limit > 1000) {
                    bar.setProgress((int) (limit / 100));
                } else {
                    bar.setProgress(1);
                }
            } else {
                bar.setProgress(0);
            }
        } else {
            bar.setProgress((int) usage);
        }

        // The colour uses the real ratio, not the token progress. For example, limit 2000 and
        // usage 1200 give 60, which is orange. With a zero limit the division yields Infinity or
        // NaN, neither matches the earlier branches, and the bar turns red.
        double percent = (usage / limit) * 100;

        // Colour bands: 0 and below 25 green, 25 up to 50 yellow, 50 up to 80 orange, 80 and above
        // red.
        if (percent == 0) {
            bar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.applegreen)));
        } else if (percent < 25) {
            bar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.applegreen)));
        } else if (percent >= 25 && percent < 50) {
            bar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.color_yellow)));
        } else if (percent >= 50 && percent < 80) {
            bar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.color_orange)));
        } else {
            bar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.color_red_limit)));
        }
    }

    /**
     * Finds every view, reads the Intent extras and sets the card-type-specific labels and
     * warning. It ends by filling the header and applying visibility, which need the views and
     * isInternet to be set first.
     */
    private void bindViews() {
        // The Activity reference is stored so later code (card drawable, preferences,
        // CardInfoTask) can use it.
        activity = this;
        warningText = (TextView) findViewById(R.id.tvWarning);
        backButton = (LinearLayout) findViewById(R.id.backBtn);
        cardName = (TextView) findViewById(R.id.tvCardName);
        cardType = (TextView) findViewById(R.id.tvCardType);
        cardNumber = (TextView) findViewById(R.id.tvCardNumber);
        limitTypeGroup = (SegmentedGroup) findViewById(R.id.segmentedGroup);
        cardImage = (ImageView) findViewById(R.id.ivCard);

        purchasesLimitIntText = (TextView) findViewById(R.id.tvPurchasesLimitInt);
        usage2IntText = (TextView) findViewById(R.id.tvUsage2Int);
        purchaseIntProgress = (ProgressBar) findViewById(R.id.pbPurchaseInt);
        dividerIntView = findViewById(R.id.view1Int);
        dividerView = findViewById(R.id.view1);
        cashIntProgress = (ProgressBar) findViewById(R.id.pbCashWithdrawalInt);
        cashLimitText = (TextView) findViewById(R.id.tvCashWithdrawalLimits);
        cashUsageText = (TextView) findViewById(R.id.tvUsage);
        purchasesLimitText = (TextView) findViewById(R.id.tvPurchasesLimit);
        usage2Text = (TextView) findViewById(R.id.tvUsage2);
        cashLimitIntText = (TextView) findViewById(R.id.tvCashWithdrawalLimitsInt);
        cashUsageIntText = (TextView) findViewById(R.id.tvUsageInt);
        purchaseProgress = (ProgressBar) findViewById(R.id.pbPurchase);
        cashProgress = (ProgressBar) findViewById(R.id.pbCashWithdrawal);

        cashLimitLayout = (RelativeLayout) findViewById(R.id.rlCashWithdrawalsLimit);
        cashUsageLayout = (RelativeLayout) findViewById(R.id.rlCashwithdrawalUsage);
        headerLayout = (RelativeLayout) findViewById(R.id.mainHeaderRel);
        cashUsageIntLayout = (RelativeLayout) findViewById(R.id.rlCashwithdrawalUsageInternational);
        internationalLimitLayout = (RelativeLayout) findViewById(R.id.rlCashWithdrawalsLimitInternational);

        monthlyButton = (MyRadioButton) findViewById(R.id.monthlyBtn);
        dailyButton = (MyRadioButton) findViewById(R.id.dailyBtn);
        // Both segment buttons start with white text; the toggle listener keeps them that way.
        dailyButton.setTextColor(getResources().getColor(R.color.white));
        monthlyButton.setTextColor(getResources().getColor(R.color.white));

        purchasesLabel = (TextView) findViewById(R.id.tvPurchasesLimitLabel);
        purchasesIntLabel = (TextView) findViewById(R.id.tvPurchasesLimitLabelInt);

        // The card arrives as a Serializable extra named "cardInfoBean"; page and position default
        // to 1 when absent and are passed to CardInfoTask.
        cardInfo = (CardInfo) getIntent().getSerializableExtra("cardInfoBean");
        position = getIntent().getIntExtra("position", 1);
        page = getIntent().getIntExtra("page", 1);

        // Internet cards are detected by a case-insensitive "internet" match on the card type.
        // Both purchase labels become "Online Limit" and the internet/debit warning is shown.
        if (cardInfo != null && cardInfo.getCardType().toLowerCase().contains("internet")) {
            isInternet = true;
            purchasesLabel.setText("Online Limit");
            purchasesIntLabel.setText("Online Limit");
            warningText.setText(getString(R.string.label_card_usage_internet_debit));
        }

        // A debit category, matched case-insensitively, sets the same warning string, so a card
        // matching both checks ends with that text too. getCardCategory must not return null when
        // the card is present.
        if (cardInfo != null && cardInfo.getCardCategory().toLowerCase().contains("debit")) {
            warningText.setText(getString(R.string.label_card_usage_internet_debit));
        }

        showCardInfo();
        updateVisibility();
    }

    /**
     * setContentView must come before bindViews, or every findViewById returns null. bindViews
     * must come before setupListeners, which relies on the bound views and the page and position
     * read from the Intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_usage_limits);
        bindViews();
        setupListeners();
    }
}

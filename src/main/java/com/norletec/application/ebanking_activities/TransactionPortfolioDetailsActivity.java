/*
 * Shows one portfolio holding passed in the intent: a header tinted with the caller's RGB colour
 * string, the holding's name and valuation, and a set of label-value rows. initViews runs from
 * onCreate once the layout is set. It reads the extras, binds the views and fills each row, hiding
 * a row and its divider when the row's value is absent. Amounts are floored to two decimals and
 * prices are shown with four.
 */
package com.norletec.application.ebanking_activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.PortfolioItem;
import com.norletec.application.utils.GlobalLogoutActivity;
import com.norletec.application.utils.AppHelper;

public class TransactionPortfolioDetailsActivity extends GlobalLogoutActivity {
    ImageView sponsorHeadImage;
    RelativeLayout mainHeaderLayout;
    PortfolioItem portfolioBean;
    LinearLayout backButtonLayout;
    Activity activity;
    TextView headerTitleView, amountView, titleHeaderView;
    TextView marketAmountValueView,
            amountValuationValueView,
            costPriceValueView,
            marketPriceValueView,
            plValueView,
            accruedInterestValueView,
            ratingValueView,
            allocationValueView;
    RelativeLayout marketAmountLayout,
            amountValuationLayout,
            costPriceLayout,
            marketPriceLayout,
            plLayout,
            accruedInterestLayout,
            ratingLayout,
            allocationLayout;
    View marketAmountView,
            amountValuationView,
            costPriceView,
            marketPriceView,
            plView,
            accruedInterestView,
            ratingView,
            allocationView;
    String tag = "";
    String color = "";

    /**
     * The intent must carry a PortfolioItem and a colour string. A missing bean, or a colour that
     * does not yield three comma-separated integers, throws here, since nothing in this method
     * catches it.
     */
    public void initViews() {
        activity = this;
        tag = getIntent().getStringExtra("tag");
        color = getIntent().getStringExtra("color");

        portfolioBean = (PortfolioItem) getIntent().getSerializableExtra("transactionPortfolioBean");


        marketAmountLayout = (RelativeLayout) findViewById(R.id.rlMarketAmount);
        marketAmountView = (View) findViewById(R.id.vMarketAmount);
        amountValuationLayout = (RelativeLayout) findViewById(R.id.rlAmountValuation);
        amountValuationView = (View) findViewById(R.id.vAmountValuation);
        costPriceLayout = (RelativeLayout) findViewById(R.id.rlCostPrice);
        costPriceView = (View) findViewById(R.id.vCostPrice);
        marketPriceLayout = (RelativeLayout) findViewById(R.id.rlMarketPrice);
        marketPriceView = (View) findViewById(R.id.vMarketPrice);
        plLayout = (RelativeLayout) findViewById(R.id.rlPl);
        plView = (View) findViewById(R.id.vPl);
        accruedInterestLayout = (RelativeLayout) findViewById(R.id.rlAccuredInterest);
        accruedInterestView = (View) findViewById(R.id.vAccuredInterest);
        ratingLayout = (RelativeLayout) findViewById(R.id.rlRating);
        ratingView = (View) findViewById(R.id.vRating);
        allocationLayout = (RelativeLayout) findViewById(R.id.rlAllocation);
        allocationView = (View) findViewById(R.id.vAllocation);

        headerTitleView = (TextView) findViewById(R.id.headerTitle);

        backButtonLayout = (LinearLayout) findViewById(R.id.backBtn);
        // The back control behaves like the system back button.
        backButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        titleHeaderView = (TextView) findViewById(R.id.tvTitleHeader);
        marketAmountValueView = (TextView) findViewById(R.id.tvMarketAmountValue);
        amountValuationValueView = (TextView) findViewById(R.id.tvAmountValuationValue);
        costPriceValueView = (TextView) findViewById(R.id.tvCostPriceValue);
        marketPriceValueView = (TextView) findViewById(R.id.tvMarketPriceValue);
        plValueView = (TextView) findViewById(R.id.tvPLValue);
        accruedInterestValueView = (TextView) findViewById(R.id.tvAccruedInterestValue);
        ratingValueView = (TextView) findViewById(R.id.tvRatingValue);
        allocationValueView = (TextView) findViewById(R.id.tvAllocationValue);

        amountView = (TextView) findViewById(R.id.tvAmount);


        headerTitleView.setText("Details");
        sponsorHeadImage = (ImageView) findViewById(R.id.ivSponsorHead);
        sponsorHeadImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.logo_menu));

        mainHeaderLayout = (RelativeLayout) findViewById(R.id.mainHeaderRel);
        // BankingUtils.parseRgbString turns the colour extra into comma-separated components, and
        // the first three are parsed as red, green and blue. A result such as "12,34,56" gives
        // Color.rgb(12, 34, 56).
        String[] colorCode = BankingUtils.parseRgbString(color).split(",");
        int r = Integer.parseInt(colorCode[0]);
        int g = Integer.parseInt(colorCode[1]);
        int b = Integer.parseInt(colorCode[2]);
        mainHeaderLayout.setBackgroundColor(Color.rgb(r, g, b));

        titleHeaderView.setText(portfolioBean.getName());

        // The header amount and the valuation row show the same value: the valuation floored to
        // two decimals and joined with the currency by buildSmallSuffixText.
        amountView.setText(BankingUtils.buildSmallSuffixText(portfolioBean.getCurrency(), AppHelper.formatTwoDecimalsFloor(portfolioBean.getAmountValuation() + "")));

        amountValuationValueView.setText(BankingUtils.buildSmallSuffixText(portfolioBean.getCurrency(), AppHelper.formatTwoDecimalsFloor(portfolioBean.getAmountValuation() + "")));


        // Optional fields count as missing when they are null or equal to the text "null". A
        // missing field hides both its row and its divider view.
        if (portfolioBean.getMarketAmount() != null && !portfolioBean.getMarketAmount().equals("null")) {
            marketAmountValueView.setText(BankingUtils.buildSmallSuffixText(portfolioBean.getMarketCurrency(), AppHelper.formatTwoDecimalsFloor(portfolioBean.getMarketAmount() + "")));

        } else {
            marketAmountLayout.setVisibility(View.GONE);
            marketAmountView.setVisibility(View.GONE);
        }

        // Cost price has no presence check and is always shown, with four decimals like the market
        // price.
        costPriceValueView.setText(AppHelper.formatFourDecimals(portfolioBean.getCostPrice() + ""));

        if (portfolioBean.getMarketPrice() != null && !portfolioBean.getMarketPrice().equals("null")) {
            marketPriceValueView.setText(AppHelper.formatFourDecimals(portfolioBean.getMarketPrice() + ""));

        } else {
            marketPriceLayout.setVisibility(View.GONE);
            marketPriceView.setVisibility(View.GONE);
        }

        if (portfolioBean.getProfitLoss() != null && !portfolioBean.getProfitLoss().equals("null")) {
            plValueView.setText(AppHelper.formatTwoDecimalsFloor(portfolioBean.getProfitLoss() + ""));

        } else {
            plLayout.setVisibility(View.GONE);
            plView.setVisibility(View.GONE);
        }

        if (portfolioBean.getAccruedInterest() != null && !portfolioBean.getAccruedInterest().equals("null")) {
            accruedInterestValueView.setText(AppHelper.formatTwoDecimalsFloor(portfolioBean.getAccruedInterest() + ""));
        } else {
            accruedInterestLayout.setVisibility(View.GONE);
            accruedInterestView.setVisibility(View.GONE);
        }

        // Rating also treats an empty string as missing, and "0" is still written into the hidden
        // view.
        if (portfolioBean.getRating() != null && !portfolioBean.getRating().equals("null") && !portfolioBean.getRating().isEmpty()) {
            ratingValueView.setText(portfolioBean.getRating() + "");

        } else {
            ratingValueView.setText("0");
            ratingLayout.setVisibility(View.GONE);
            ratingView.setVisibility(View.GONE);
        }

        // A missing allocation hides the row and its divider.
        if (portfolioBean.getAllocation() != null && !portfolioBean.getAllocation().equals("null")) {
            allocationValueView.setText(AppHelper.formatTwoDecimalsFloor(portfolioBean.getAllocation() + ""));
        } else {
            allocationLayout.setVisibility(View.GONE);
            allocationView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews needs this layout in place before it looks up views.
        setContentView(R.layout.activity_transaction_portfolio_details);
        initViews();
    }
}

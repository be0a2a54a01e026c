/*
 * Shows the detail fields of one product picked from a list. The fields arrive as a positional
 * string array in the "data" extra, together with a "type" extra of cards, insurance_policies or
 * safe_box. initViews applies the stored header and blurred background resources, shows only the
 * scroll section for that type, looks up that section's value views and copies array entries into
 * them by index. Views of the other two sections are never looked up, so their fields stay null
 * while the screen is open. The back button is the only click handled.
 */
package com.norletec.application.ebanking_activities.products;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;

public class ProductsDetailsActivity extends GlobalLogoutActivity implements View.OnClickListener {

    /**
     * Views
     */
    ScrollView cardsScroll, insuranceScroll, safeBoxScroll;
    LinearLayout mainLayout, backButton;
    RelativeLayout headerLayout;
    TextView headerTitleView;

    /**
     * Contexts & data
     */
    Activity activity = this;
    /**
     * Positional values whose meaning depends on productType. This class reads them purely by
     * index, so their order is set by whoever builds the array.
     */
    String[] details;
    String productType = "";

    /**
     * Card details views
     */
    TextView cardsTitle;
    TextView cardTypeView;
    TextView cardNumberView;
    TextView expDateView;
    TextView accNumberView;
    TextView embossingNameView;
    TextView currencyView;
    TextView limitView;
    TextView cardStatusView;
    TextView startDateView;
    TextView percentSettledView;

    /**
     * Insurance views
     */
    TextView insuranceTitle;
    TextView policyNumberView;
    TextView productView;
    TextView instaAccView;
    TextView currPolicyView;
    TextView premiumView;
    TextView frequencyView;
    TextView capitalView;
    TextView policyStartView;
    TextView maturityView;
    TextView totalCashView;

    /**
     * SafeBox views
     */
    TextView safeBoxTitle;
    TextView safeBoxNumberView;
    TextView safeBoxTypeView;
    TextView safeBoxAccView;
    TextView safeBoxStartView;
    TextView safeBoxMaturityView;

    private void initViews() {

        // Both extras are read before any view work. The array must hold at least 10 entries for
        // cards and insurance and at least 5 for safe boxes; with fewer, the indexing below throws
        // ArrayIndexOutOfBoundsException.
        details = getIntent().getExtras().getStringArray("data");
        productType = getIntent().getExtras().getString("type");

        headerLayout = (RelativeLayout) findViewById(R.id.headerRel);
        // Each preference stores a drawable resource id as a decimal string, so it is parsed
        // before use. The header uses headerBackgroundKey and the main area uses
        // blurredBackgroundKey.
        int headerId = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey));
        headerLayout.setBackgroundResource(headerId);

        mainLayout = (LinearLayout) findViewById(R.id.mainLin);
        int blurId = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey));
        mainLayout.setBackgroundResource(blurId);

        backButton = (LinearLayout) findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);

        cardsScroll = (ScrollView) findViewById(R.id.cardsProductsDetails);
        insuranceScroll = (ScrollView) findViewById(R.id.insurancePoliciesProductsDetails);
        safeBoxScroll = (ScrollView) findViewById(R.id.safeBoxProductsDetails);
        headerTitleView = (TextView) findViewById(R.id.headerTitle);

        // For a type that matches none of the three branches, nothing is hidden or filled, so all
        // sections keep the visibility set in the layout.
        if(productType.equals("cards")) {

            // Each branch makes exactly one section visible and sets the other two to GONE, so the
            // hidden sections take no space in the layout.
            cardsScroll.setVisibility(View.VISIBLE);
            insuranceScroll.setVisibility(View.GONE);
            safeBoxScroll.setVisibility(View.GONE);

            cardsTitle = (TextView) findViewById(R.id.tda_title_cards);
            cardsTitle.setText("Card Details");

            cardTypeView = (TextView) findViewById(R.id.cardTypeVal);
            cardNumberView = (TextView) findViewById(R.id.cardNumberVal);
            expDateView = (TextView) findViewById(R.id.expDateVal);
            accNumberView = (TextView) findViewById(R.id.accNumberVal);
            embossingNameView = (TextView) findViewById(R.id.embossingNameVal);
            currencyView = (TextView) findViewById(R.id.currVal);
            limitView = (TextView) findViewById(R.id.limitVal);
            cardStatusView = (TextView) findViewById(R.id.cardStatusVal);
            startDateView = (TextView) findViewById(R.id.startDateVal);
            percentSettledView = (TextView) findViewById(R.id.perctSettVal);

            // details[0] through details[9] fill the card views in declaration order, from card
            // type to percent settled.
            cardTypeView.setText(details[0]);
            cardNumberView.setText(details[1]);
            expDateView.setText(details[2]);
            accNumberView.setText(details[3]);
            embossingNameView.setText(details[4]);
            currencyView.setText(details[5]);
            limitView.setText(details[6]);
            cardStatusView.setText(details[7]);
            startDateView.setText(details[8]);
            // Only this tenth value gets a suffix: for example, "75" is shown as "75 %".
            percentSettledView.setText(details[9] + " %");

        }else if(productType.equals("insurance_policies")) {

            // Only this branch changes the shared header title; cards and safe boxes keep the
            // layout's text.
            headerTitleView.setText("Insurance Details");

            cardsScroll.setVisibility(View.GONE);
            insuranceScroll.setVisibility(View.VISIBLE);
            safeBoxScroll.setVisibility(View.GONE);

            insuranceTitle = (TextView) findViewById(R.id.tda_title_insurance);
            insuranceTitle.setText("Insurance Policy Detail");

            policyNumberView = (TextView) findViewById(R.id.policyNumberVal);
            productView = (TextView) findViewById(R.id.productVal);
            instaAccView = (TextView) findViewById(R.id.instaAccVal);
            currPolicyView = (TextView) findViewById(R.id.currPolicyVal);
            premiumView = (TextView) findViewById(R.id.premiumVal);
            frequencyView = (TextView) findViewById(R.id.freqVal);
            capitalView = (TextView) findViewById(R.id.capitalVal);
            policyStartView = (TextView) findViewById(R.id.startDatePolicyVal);
            maturityView = (TextView) findViewById(R.id.maturityVal);
            totalCashView = (TextView) findViewById(R.id.totalCashVal);

            // Insurance uses indices 0 to 9 with no formatting, so each value is shown exactly as
            // received.
            policyNumberView.setText(details[0]);
            productView.setText(details[1]);
            instaAccView.setText(details[2]);
            currPolicyView.setText(details[3]);
            premiumView.setText(details[4]);
            frequencyView.setText(details[5]);
            capitalView.setText(details[6]);
            policyStartView.setText(details[7]);
            maturityView.setText(details[8]);
            totalCashView.setText(details[9]);

        }else if(productType.equals("safe_box")){

            cardsScroll.setVisibility(View.GONE);
            insuranceScroll.setVisibility(View.GONE);
            safeBoxScroll.setVisibility(View.VISIBLE);

            safeBoxTitle = (TextView) findViewById(R.id.tda_title_safebox);
            safeBoxTitle.setText("SafeBox Details");

            safeBoxNumberView = (TextView) findViewById(R.id.safeBoxNumberVal);
            safeBoxTypeView = (TextView) findViewById(R.id.safeBoxTypeVal);
            safeBoxAccView = (TextView) findViewById(R.id.safeBoxAccNumberVal);
            safeBoxStartView = (TextView) findViewById(R.id.safeBoxStartDateVal);
            safeBoxMaturityView = (TextView) findViewById(R.id.safeBoxMaturityDateVal);

            // Safe boxes read only the first five entries; any further entries in the array are
            // ignored.
            safeBoxNumberView.setText(details[0]);
            safeBoxTypeView.setText(details[1]);
            safeBoxAccView.setText(details[2]);
            safeBoxStartView.setText(details[3]);
            safeBoxMaturityView.setText(details[4]);

        }

    }

    @Override
    public void onClick(View v) {

        // Only the back button is registered with this listener, and it finishes the screen
        // without setting a result.
        if(v.getId() == R.id.backBtn)
            finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.products_details_act);
        initViews();
    }
}

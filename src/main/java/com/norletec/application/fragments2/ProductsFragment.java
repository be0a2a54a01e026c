/*
 * Presents a menu of product and service entries, and each tapped entry opens its own activity
 * with request code 1000. The insurance, cards and safe-box entries all open
 * EbankingProductsActivity and differ only in the "type" extra. The layout is inflated and wired
 * on the first onCreateView, and later calls return the same view. A static field keeps one
 * instance for getInstance to hand out. The background colour and three icons come from
 * AgeThemeResources for the host activity.
 */
package com.norletec.application.fragments2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.LoanEbankingActivity;
import com.norletec.application.ebanking_activities.products.EbankingProductsActivity;
import com.norletec.application.ebanking_activities.services.BillDomiciliationActivity;
import com.norletec.application.ebanking_activities.services.OgeroActivity;
import com.norletec.application.ebanking_activities.services.StandingOrdersActivity;
import com.norletec.application.ebanking_activities.services.UpcomingPaymentsActivity;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;

public class ProductsFragment extends Fragment implements View.OnClickListener {

    /**
     * Nothing in this class resets it, so getInstance keeps returning the first fragment together
     * with its cached view.
     */
    public static ProductsFragment instance;
    /**
     * Kept across onCreateView calls. Non-null means initViews has already run on it.
     */
    View view;
    LinearLayout ebankingButton, billDomBtn, ogeroBtn, upcomingPaymentsButton,
            loansButton, cardsButton, insurancePoliciesButton, safeBoxButton, standingOrdersButton;
    Activity activity;
    ScrollView scrollView;
    ImageView cardsIcon, insuranceIcon, safeBoxIcon;

    public static ProductsFragment getInstance() {
        if (instance == null) {
            instance = new ProductsFragment();
        }
        return instance;
    }

    /**
     * Requires view to be inflated first. It looks up each entry, registers this fragment as the
     * click listener and applies the themed colour and icons.
     */
    private void initViews() {
        activity = getActivity();

        scrollView = (ScrollView) view.findViewById(R.id.svProducts);

        loansButton = (LinearLayout) view.findViewById(R.id.LoansBtn);
        loansButton.setOnClickListener(this);
        ebankingButton = view.findViewById(R.id.productsEbankingLin);
        // The colour is set before the slide-in animation starts, so the panel animates in already
        // tinted.
        scrollView.setBackgroundColor(AgeThemeResources.getTransparentAccentColor(activity));
        AppHelper.animateSlideInUp(getActivity(), scrollView);
        cardsButton = (LinearLayout) view.findViewById(R.id.productsCardsBtn);
        cardsButton.setOnClickListener(this);
        insurancePoliciesButton = (LinearLayout) view.findViewById(R.id.producsInsurancePoliciesBtn);
        insurancePoliciesButton.setOnClickListener(this);
        safeBoxButton = view.findViewById(R.id.safeBoxBtn);
        safeBoxButton.setOnClickListener(this);
        cardsIcon = view.findViewById(R.id.ivCards);
        insuranceIcon = view.findViewById(R.id.ivInsurance);
        safeBoxIcon = view.findViewById(R.id.ivSafeBox);

        upcomingPaymentsButton = view.findViewById(R.id.upcomingPaymentsBtn);
        upcomingPaymentsButton.setOnClickListener(this);
        standingOrdersButton = view.findViewById(R.id.standingOrdersBtn);
        standingOrdersButton.setOnClickListener(this);
        billDomBtn = view.findViewById(R.id.billDomBtn);
        billDomBtn.setOnClickListener(this);
        ogeroBtn = view.findViewById(R.id.ogeroBtn);
        ogeroBtn.setOnClickListener(this);

        // The icon drawables come from AgeThemeResources for the current activity rather than
        // being fixed in the layout.
        cardsIcon.setImageDrawable(AgeThemeResources.getCardProductsIcon(activity));
        insuranceIcon.setImageDrawable(AgeThemeResources.getInsuranceProductsIcon(activity));
        safeBoxIcon.setImageDrawable(AgeThemeResources.getSafeboxIcon(activity));
    }

    @Override
    public void onClick(View view) {
        Intent i;

        // Dispatches on the clicked view's id. An id with no matching case falls through the
        // switch and nothing is started.
        switch (view.getId()) {
            // The "type" extra is the only difference between the insurance, cards and safe-box
            // cases, which all open EbankingProductsActivity.
            case R.id.producsInsurancePoliciesBtn:
                i = new Intent(getActivity(), EbankingProductsActivity.class);
                i.putExtra("type", "insurance_policies");
                // Because the fragment's own startActivityForResult is used, Android delivers the
                // result to this fragment's onActivityResult rather than only to the activity's.
                startActivityForResult(i, 1000);
                break;
            case R.id.productsCardsBtn:
                i = new Intent(getActivity(), EbankingProductsActivity.class);
                i.putExtra("type", "cards");
                startActivityForResult(i, 1000);
                break;

            case R.id.safeBoxBtn:
                i = new Intent(getActivity(), EbankingProductsActivity.class);
                i.putExtra("type", "safe_box");
                startActivityForResult(i, 1000);
                break;

            case R.id.LoansBtn:
                startActivityForResult(new Intent(getActivity(), LoanEbankingActivity.class), 1000);
                break;
            case R.id.upcomingPaymentsBtn:
                startActivityForResult(new Intent(getActivity(), UpcomingPaymentsActivity.class), 1000);
                break;
            case R.id.standingOrdersBtn:
                startActivityForResult(new Intent(getActivity(), StandingOrdersActivity.class), 1000);
                break;
            case R.id.billDomBtn:
                startActivityForResult(new Intent(getActivity(), BillDomiciliationActivity.class), 1000);
                break;
            case R.id.ogeroBtn:
                startActivityForResult(new Intent(getActivity(), OgeroActivity.class), 1000);
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and wires the view. Later calls return the cached view, so
        // listeners are not registered twice and the slide-in animation in initViews runs only
        // once.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_ebanking_products, container, false);
            initViews();
        }
        return view;
    }
}

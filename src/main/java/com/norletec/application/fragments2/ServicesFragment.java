/*
 * Shows the service entries and starts the matching activity when one is tapped. It keeps one
 * static instance and builds its layout only on the first onCreateView. The activity reference is
 * refreshed on every call because clicks start activities through the host activity rather than
 * the fragment. Which entries are visible depends on the saved access type and on a feature flag,
 * both read once while the view is built.
 */
package com.norletec.application.fragments2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.MecaniqueActivity;
import com.norletec.application.ebanking_activities.MobileTopUpActivity;
import com.norletec.application.ebanking_activities.MonthlyStatementsActivity;
import com.norletec.application.ebanking_activities.services.BenefActivity;
import com.norletec.application.ebanking_activities.services.ChequebookRequestActivity;
import com.norletec.application.ebanking_activities.services.TDA_RenewalTypeModificationActivity;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;

public class ServicesFragment extends Fragment implements View.OnClickListener {

    public static ServicesFragment instance;
    View view;
    LinearLayout tdaRenewalButton, chequeBookButton, monthlyStatementsButton, benefButton, servicesLayout, mobileTopUpButton, chequeMecaniqueButton;
    Activity activity;

    public static ServicesFragment getInstance() {
        if (instance == null) {
            instance = new ServicesFragment();
        }
        return instance;
    }

    /**
     * Needs view inflated. activity is read first because the theme and preference lookups below
     * all take it.
     */
    private void initViews() {
        activity = getActivity();
        benefButton = (LinearLayout) view.findViewById(R.id.BenfBtn);
        benefButton.setOnClickListener(this);
        servicesLayout = (LinearLayout) view.findViewById(R.id.servicesLin);
        servicesLayout.setBackgroundColor(AgeThemeResources.getTransparentAccentColor(activity));
        AppHelper.animateSlideInUp(getActivity(), servicesLayout);
        tdaRenewalButton = (LinearLayout) view.findViewById(R.id.TDARenewalBtn);
        tdaRenewalButton.setOnClickListener(this);
        chequeBookButton = (LinearLayout) view.findViewById(R.id.chequeBookBtn);
        chequeBookButton.setOnClickListener(this);
        mobileTopUpButton = view.findViewById(R.id.mobileTopUpBtn);
        mobileTopUpButton.setOnClickListener(this);
        chequeMecaniqueButton = view.findViewById(R.id.chequeMecaniqueBtn);
        chequeMecaniqueButton.setOnClickListener(this);
        monthlyStatementsButton = (LinearLayout) view.findViewById(R.id.monthlyStatementsBtn);
        monthlyStatementsButton.setOnClickListener(this);

        // The retail-standard and corporate-standard access types lose the term-deposit renewal
        // and chequebook entries. Any other stored value keeps them. equals is called on the
        // stored value, so getPref must return a non-null string here.
        if (AppPreferences.getInstance(activity).getPref(AppPreferences.accessKey).equals(AppConstants.RETAIL_STANDARD_TYPE)
                || AppPreferences.getInstance(activity).getPref(AppPreferences.accessKey).equals(AppConstants.CORP_STANDARD_TYPE)) {
            tdaRenewalButton.setVisibility(View.GONE);
            chequeBookButton.setVisibility(View.GONE);
        }

        // The same access-type test runs again, this time hiding the beneficiaries entry.
        if (AppPreferences.getInstance(activity).getPref(AppPreferences.accessKey).equals(AppConstants.RETAIL_STANDARD_TYPE)
                || AppPreferences.getInstance(activity).getPref(AppPreferences.accessKey).equals(AppConstants.CORP_STANDARD_TYPE)) {
            benefButton.setVisibility(View.GONE);

        }

        // Read once, when the view is first built. A later change to showMecaniqueFeature is not
        // reflected while the cached view is reused.
        if (!AppConstants.showMecaniqueFeature){
            chequeMecaniqueButton.setVisibility(View.GONE);
        }


    }

    @Override
    public void onClick(View view) {
        // Each activity here is started by the host activity, so any result reaches that activity
        // and not this fragment. The entries opened with plain startActivity return no result at
        // all.
        switch (view.getId()) {
            case R.id.TDARenewalBtn:
                // Renewal, chequebook and beneficiaries share request code 1000, so their results
                // cannot be told apart by code alone.
                activity.startActivityForResult(new Intent(getActivity(), TDA_RenewalTypeModificationActivity.class), 1000);
                break;

            case R.id.chequeBookBtn:
                activity.startActivityForResult(new Intent(getActivity(), ChequebookRequestActivity.class), 1000);
                break;

            case R.id.BenfBtn:
                activity.startActivityForResult(new Intent(getActivity(), BenefActivity.class), 1000);
                break;

            case R.id.chequeMecaniqueBtn:
                activity.startActivity(new Intent(getActivity(), MecaniqueActivity.class));
                break;

            case R.id.monthlyStatementsBtn:
                activity.startActivity(new Intent(getActivity(), MonthlyStatementsActivity.class));
                break;

            case R.id.mobileTopUpBtn:
                // Mobile top-up alone uses request code 1001, so its result can be handled apart
                // from the 1000 group. As the last case, it needs no break.
                activity.startActivityForResult(new Intent(getActivity(), MobileTopUpActivity.class), 1001);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once. A later call skips initViews, so visibility chosen from preferences and the
        // feature flag stays as it was at the first build.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_services, container, false);
            initViews();
        }
        // Refreshed on every call so onClick uses the currently attached activity even when the
        // cached view is reused.
        activity = getActivity();
        return view;
    }
}

/*
 * Presents fraud-reporting options: a stolen card, a stolen cheque or another incident.
 * getInstance hands back one shared fragment, which inflates and wires its view once and reuses it
 * across onCreateView calls. onDetach drops the instance, the view and the activity. The two
 * stolen options open StolenChequeCard2 with "isCard" telling which case applies, and the third
 * option shows an ExtensionLandLineOrWebDialog.
 */
package com.norletec.application.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.norletec.application.MenuPage;
import com.norletec.application.R;
import com.norletec.application.StolenChequeCard2;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;

public class FraudFragment extends Fragment implements View.OnClickListener {

    View rootView;
    LinearLayout fraudLayout, stolenCardBtn, stolenChequeBtn, otherIncidentReportBtn;
    static FraudFragment instance;
    boolean isCard;
    Activity activity;

    /**
     * Lazily created and then reused, so the same fragment and its cached view come back on every
     * call until the fragment is detached from its host.
     */
    public static FraudFragment getInstance() {
        if(instance == null){
            instance = new FraudFragment();
        }
        return instance;
    }

    public FraudFragment () {

    }

    /**
     * Clears the static only while it still points here, and drops the cached view and activity so
     * the next attach inflates afresh.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (instance == this) {
            instance = null;
        }
        rootView = null;
        activity = null;
    }

    private void initViews() {
        activity =  getActivity();
        fraudLayout = rootView.findViewById(R.id.fraudLin);
        AppHelper.animateSlideInUp(getActivity(),fraudLayout);
        stolenCardBtn = rootView.findViewById(R.id.stolenCardBtn);
        stolenCardBtn.setOnClickListener(this);
        stolenChequeBtn = rootView.findViewById(R.id.stolenChequeBtn);
        stolenChequeBtn.setOnClickListener(this);
        otherIncidentReportBtn = rootView.findViewById(R.id.otherIncidentReportBtn);
        otherIncidentReportBtn.setOnClickListener(this);
        fraudLayout.setBackgroundColor(AgeThemeResources.getTransparentAccentColor(activity));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built and wired only once per attachment. The host's main background is
        // reset on every call from a preference string parsed as an int resource id.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_fraud2,container,false);
            initViews();
        }
        ((MenuPage)getActivity()).mainLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(getActivity()).getPref(AppPreferences.backgroundImgKey)));
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // One intent is prepared for every click; only the two stolen cases start it, and isCard
        // records which one was chosen.
        Intent intent = new Intent(getActivity(), StolenChequeCard2.class);
        switch (view.getId()) {
            case R.id.stolenCardBtn:
                isCard = true;
                intent.putExtra("isCard", true);
                startActivity(intent);
                break;
            case R.id.stolenChequeBtn:
                isCard = false;
                intent.putExtra("isCard", false);
                startActivity(intent);
                break;
            case R.id.otherIncidentReportBtn:
                // Shown through the host's platform FragmentManager under the tag
                // "PopupLandOrLandDialog_Fragment".
                ExtensionLandLineOrWebDialog.newInstance(false,"",true)
                        .show(getActivity().getFragmentManager(),"PopupLandOrLandDialog_Fragment");
                break;
        }
    }
}

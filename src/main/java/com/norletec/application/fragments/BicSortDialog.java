/*
 * Offers a bottom sheet for a bank code field with two actions. One clears the code text on an
 * AddNonBeneficiaryActivity host; the other opens a BIC_SwiftActivity picker for result. The isBic
 * flag travels through the arguments bundle under "isBIC" and is read back in onCreate. That flag
 * chooses the clear mode, the picker title and the request code. The host activity is fetched in
 * onCreateView before initViews, which needs it for the cancel background.
 */
package com.norletec.application.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.beneficiaries.AddNonBeneficiaryActivity;
import com.norletec.application.ebanking_activities.beneficiaries.BIC_SwiftActivity;
import com.norletec.application.utils.AgeThemeResources;

public class BicSortDialog extends DialogFragment implements View.OnClickListener {

    View rootView;
    Activity activity;
    TextView cancelBtn, tvExchangeBtn, logoutBtn;

    /**
     * Stays false when no arguments are present, so a sheet without a bundle behaves as the
     * sort-code variant.
     */
    boolean isBic;

    public static BicSortDialog newInstance(boolean isBic) {
        BicSortDialog fragment = new BicSortDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isBIC", isBic);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initViews() {
        tvExchangeBtn = rootView.findViewById(R.id.tvExchangeBtn);
        tvExchangeBtn.setOnClickListener(this);
        logoutBtn = rootView.findViewById(R.id.logoutBtn);
        logoutBtn.setOnClickListener(this);
        cancelBtn = rootView.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(this);
        // Uses the activity assigned in onCreateView just before initViews is called.
        cancelBtn.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Dismisses first, then acts on the id; the cancel option has no case and only closes the
     * sheet. The exchange option does nothing unless the host is an AddNonBeneficiaryActivity.
     */
    @Override
    public void onClick(View view) {
        dismiss();
        switch (view.getId()) {
            case R.id.tvExchangeBtn:
                if (activity instanceof AddNonBeneficiaryActivity) {
                    ((AddNonBeneficiaryActivity) activity).clearCodeText(isBic);
                }
                break;
            case R.id.logoutBtn:
                // Opens the picker titled "Swift" with request code 329 when isBic is set,
                // otherwise titled "Sort" with 328. The host tells the two results apart by these
                // codes.
                if (isBic) {
                    Intent i = new Intent(activity, BIC_SwiftActivity.class);
                    i.putExtra("title", "Swift");
                    activity.startActivityForResult(i, 329);
                } else {
                    Intent i = new Intent(activity, BIC_SwiftActivity.class);
                    i.putExtra("title", "Sort");
                    activity.startActivityForResult(i, 328);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isBic = getArguments().getBoolean("isBIC", false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.option_bic_sort_dialog, container, false);
        // Must come before initViews, which builds the cancel background from this activity.
        activity = getActivity();
        initViews();
        return rootView;
    }

    /**
     * Anchors the window at the bottom centre with a transparent background and the
     * share_dialog_anim animation.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setStyle(STYLE_NO_FRAME, android.R.style.Theme);
        // setup animations
        getDialog().getWindow().getAttributes().windowAnimations = R.style.share_dialog_anim;
    }

}

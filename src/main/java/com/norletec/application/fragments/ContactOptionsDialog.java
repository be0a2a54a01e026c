/*
 * Shows a bottom-anchored dialog for reaching branches, the call centre or the customer experience
 * team, either by phone or by in-app web call. A single landline flag, passed to newInstance,
 * chooses between the two. The flag is kept in the arguments bundle and read back in onCreate, and
 * then it steers onClick. In landline mode the dialog dials a branch code plus an extension
 * through CookieStore2.dialNumber. In web mode it starts JabberCallActivity with an address
 * string. onCreateView stores the hosting activity before bindViews runs, so the cancel background
 * and every click path use that activity.
 */
package com.norletec.application.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.norletec.application.BranchesActivity;
import com.norletec.application.ContactBranchesListCalls;
import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.jabber.JabberCallActivity;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.CookieStore2;

public class ContactOptionsDialog extends DialogFragment implements View.OnClickListener{

    View rootView;
    Activity activity;
    TextView callBranchesButton, callCenterButton, salesButton, marketingButton, customerExpButton, cancelButton;
    /**
     * Defaults to landline mode. onCreate replaces it only when arguments exist, and a missing
     * "isLand" key still yields true.
     */
    boolean isLandline = true;
    /**
     * Holds the extension or web address picked by the last call-centre or customer-experience
     * click, and is reassigned just before each use.
     */
    String extension ="";

    public ContactOptionsDialog() {
        // Required empty public constructor
    }

    /**
     * Stores the mode under "isLand" in the arguments bundle so that onCreate can restore it,
     * including when the framework recreates the fragment.
     */
    public static ContactOptionsDialog newInstance(boolean isLandline) {
        ContactOptionsDialog fragment = new ContactOptionsDialog();
        Bundle args = new Bundle();

        args.putBoolean("isLand",isLandline);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Finds the six text buttons in the inflated root and routes all their clicks to this
     * fragment. rootView and activity must already be set, which onCreateView does just before
     * calling this.
     */
    private void bindViews() {

        this.callBranchesButton = (TextView) this.rootView.findViewById(R.id.callBranches);
        this.callBranchesButton.setOnClickListener(this);
        this.callCenterButton = (TextView) this.rootView.findViewById(R.id.callCenterBtn);
        this.callCenterButton.setOnClickListener(this);
        this.salesButton = (TextView) this.rootView.findViewById(R.id.salesBtn);
        this.salesButton.setOnClickListener(this);
        this.marketingButton = (TextView) this.rootView.findViewById(R.id.marketingBtn);
        this.marketingButton.setOnClickListener(this);
        this.customerExpButton = (TextView) this.rootView.findViewById(R.id.customerExpBtn);
        this.customerExpButton.setOnClickListener(this);
        this.cancelButton = (TextView) this.rootView.findViewById(R.id.cancelBtn);
        this.cancelButton.setOnClickListener(this);
        // The rounded cancel background is built from the activity, which is why activity has to
        // be assigned before bindViews.
        this.cancelButton.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            // In landline mode this opens BranchesActivity flagged as a contact view; in web mode
            // it opens ContactBranchesListCalls with an empty extension. Either way the dialog
            // then closes.
            case R.id.callBranches:
                if(this.isLandline) {
                    this.startActivity(new Intent(activity, BranchesActivity.class).putExtra("isContact",true));
                } else {
                    this.startActivity(new Intent(activity, ContactBranchesListCalls.class).putExtra("extension",""));
                }
                dismiss();
                break;
            case R.id.cancelBtn:
                dismiss();
                break;
            case R.id.callCenterBtn:
                // In test mode both call options show an error dialog instead of calling, and this
                // branch does not dismiss, so the dialog stays open. Otherwise, landline dials
                // DEFAULT_BRANCH_CODE followed by " Ext. 3996", and web mode sends "callcenter" to
                // JabberCallActivity.
                if(!AppConstants.isTestMode) {
                    if (!this.isLandline) {
                        extension = "callcenter";
                    } else {
                        extension = "3996";
                    }

                    if (this.isLandline) {
                        CookieStore2.dialNumber(this.activity, AppConstants.DEFAULT_BRANCH_CODE + " Ext. " + extension);
                    } else {
                        Intent jabberCall = new Intent(activity, JabberCallActivity.class);
                        jabberCall.putExtra("addressJabber", extension);
                        this.startActivity(jabberCall);
                    }
                } else {
                    BankingUtils.showErrorDialog(activity,"","This option is not available for demo account");
                }
                break;
            // Same flow as the call-centre case with its own values: landline dials
            // DEFAULT_BRANCH_CODE + " Ext. 1264", and web mode sends "customerexperience".
            case R.id.customerExpBtn:
                if(!AppConstants.isTestMode) {
                    if (!this.isLandline) {
                        extension = "customerexperience";
                    } else {
                        extension = "1264";
                    }
                    if (this.isLandline) {
                        CookieStore2.dialNumber(this.activity, AppConstants.DEFAULT_BRANCH_CODE + " Ext. " + extension);
                    } else {
                        Intent jabberCall = new Intent(activity, JabberCallActivity.class);
                        jabberCall.putExtra("addressJabber", extension);
                        this.startActivity(jabberCall);
                    }
                } else {
                    BankingUtils.showErrorDialog(activity,"","This option is not available for demo account");
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            this.isLandline = getArguments().getBoolean("isLand",true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        this.rootView = inflater.inflate(R.layout.popup_dialog, container, false);
        // The activity must be captured here, before bindViews, because the cancel background and
        // the click handlers read it.
        this.activity = getActivity();
        bindViews();
        return this.rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Removes the title bar, pins the window to the bottom centre and makes its background
        // transparent so only the layout's own shapes show. The share_dialog_anim style supplies
        // the window animation.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setGravity(Gravity.BOTTOM|Gravity.CENTER);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.share_dialog_anim;
    }
}

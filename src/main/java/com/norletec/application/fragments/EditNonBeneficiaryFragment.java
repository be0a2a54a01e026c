/*
 * Shows a full-screen, non-cancelable dialog with the details of one transfer recipient held in a
 * TransferDetails object, in an edit mode or a view mode chosen by a flag. newInstance stores the
 * bean, the flag and a message in the fragment arguments, and onCreate reads them back into
 * fields. onCreateView then inflates the layout, and initViews copies the bean's values into the
 * text views. The close button dismisses the dialog, while the submit button passes the stored
 * message and this dialog to AppHelper.showApprovalPendingDialog.
 */
package com.norletec.application.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.model.TransferDetails;
import com.norletec.application.utils.AppHelper;

public class EditNonBeneficiaryFragment extends DialogFragment implements
        OnClickListener {

    View rootView;
    Activity activity;
    TextView closeBtn, headerTxt;
    TextView personalizedTxt, accNumberTxt, firstNameTxt, lastNameTxt, address1Txt, address2Txt,
            bicCodeTxt, bankNameTxt, gbNameTxt, gbStreetTxt, gbTownTxt, gbCountryTxt, relationTxt, paymentTxt, bankBranchTxt;

    TextView sortTxt;
    RelativeLayout submitBtn;
    LinearLayout bankBranchLayout, sortLayout;

    TransferDetails bean;
    boolean isEdit;


    String message;
    DialogFragment dialog;



    /**
     * Arguments are used instead of constructor parameters so the values are kept in the saved
     * state when the system recreates the fragment; the keys must match the ones read in onCreate.
     */
    public static EditNonBeneficiaryFragment newInstance(
            TransferDetails bean, boolean isEdit, String customMessage) {
        EditNonBeneficiaryFragment fragment = new EditNonBeneficiaryFragment();
        Bundle args = new Bundle();
        args.putSerializable("infoMessage_bean", bean);
        args.putBoolean("isEdit", isEdit);
        args.putString("message", customMessage);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs from onCreateView, after onCreate has filled bean and isEdit, so bean must be non-null
     * here; each text view is filled straight from a bean getter.
     */
    private void initViews() {

        closeBtn = (TextView) rootView.findViewById(R.id.closeDialogBtn);
        closeBtn.setOnClickListener(this);
        headerTxt = (TextView) rootView.findViewById(R.id.headerTxt);
        headerTxt.setOnClickListener(this);
        submitBtn = (RelativeLayout) rootView.findViewById(R.id.submitBtn);
        submitBtn.setOnClickListener(this);
        // At this point only the header wording depends on the mode; the mode also decides the
        // branch row below.
        if(isEdit) {
            headerTxt.setText("Edit Non Beneficiary");
        }
        else
        {
            headerTxt.setText("Non BLF Beneficiary Details");
        }
        personalizedTxt = (TextView) rootView
                .findViewById(R.id.personalizedTxt);
        accNumberTxt = (TextView) rootView.findViewById(R.id.accNumberTxt);
        firstNameTxt = (TextView) rootView.findViewById(R.id.firstName);
        lastNameTxt = (TextView) rootView.findViewById(R.id.lastName);
        address1Txt = (TextView) rootView.findViewById(R.id.address1);
        address2Txt = (TextView) rootView.findViewById(R.id.address2);
        bicCodeTxt = (TextView) rootView.findViewById(R.id.BICCodeTxt);
        bankNameTxt = (TextView) rootView.findViewById(R.id.bankNameTxt);
        gbNameTxt = (TextView) rootView.findViewById(R.id.GBNameTxt);
        gbStreetTxt = (TextView) rootView.findViewById(R.id.GBStreetTxt);
        gbTownTxt = (TextView) rootView.findViewById(R.id.GBTownTxt);
        gbCountryTxt = (TextView) rootView.findViewById(R.id.GBCountryTxt);
        relationTxt = (TextView) rootView.findViewById(R.id.relationTxt);
        paymentTxt = (TextView) rootView.findViewById(R.id.paymentTxt);

        personalizedTxt.setText(bean.getPersonalizedName());
        accNumberTxt.setText(bean.getAccountNumber());
        firstNameTxt.setText(bean.getFirstName());
        lastNameTxt.setText(bean.getLastName());
        address1Txt.setText(bean.getAddress1());
        address2Txt.setText(bean.getAddress2());
        gbNameTxt.setText(bean.getBankName2());

        bankBranchLayout = (LinearLayout) rootView.findViewById(R.id.bankBranchLin);

        sortLayout = (LinearLayout) rootView.findViewById(R.id.sortLin);
        bankBranchTxt = (TextView) rootView.findViewById(R.id.bankBranchTxt);
        sortTxt = (TextView) rootView.findViewById(R.id.sortTxt);


        // Both branches fill the same fields, except that edit mode hides the bank branch row and
        // leaves bankBranchTxt unset, while the other mode shows that row and fills it from
        // getBankBranch. The sort code row is visible in both modes.
        if(isEdit)
        {
            bankBranchLayout.setVisibility(View.GONE);
            sortLayout.setVisibility(View.VISIBLE);
            bicCodeTxt.setText(bean.getBicCode());
            bankNameTxt.setText(bean.getBankName());
            gbStreetTxt.setText(bean.getGbStreet());
            gbTownTxt.setText(bean.getGbTown());

            gbCountryTxt.setText(bean.getGbCountry());
            relationTxt.setText(bean.getRelation());
            paymentTxt.setText(bean.getPayment());
            sortTxt.setText(bean.getSortCode());


        }
        else
        {
            bankBranchLayout.setVisibility(View.VISIBLE);
            sortLayout.setVisibility(View.VISIBLE);
            bankBranchTxt.setText(bean.getBankBranch());
            bicCodeTxt.setText(bean.getBicCode());
            bankNameTxt.setText(bean.getBankName());
            gbStreetTxt.setText(bean.getGbStreet());
            gbTownTxt.setText(bean.getGbTown());

            gbCountryTxt.setText(bean.getGbCountry());
            relationTxt.setText(bean.getRelation());
            paymentTxt.setText(bean.getPayment());
            sortTxt.setText(bean.getSortCode());

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.edit_non_benef_dialog_fragment,
                container, false);
        // With cancel disabled, the back key and taps outside do not close the dialog, so this
        // class closes it only through dismiss in the close-button case.
        setCancelable(false);
        activity = getActivity();
        initViews();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Removes the title bar and makes the window background transparent so only the inflated
        // layout is drawn, then sets the window animation style used when the dialog enters and
        // exits.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.share_dialog_anim;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.closeDialogBtn:
                dismiss();
                break;

            case R.id.submitBtn:

                // The dialog stays open here; the helper receives the message from the arguments
                // and a reference to this fragment through the dialog field.
                AppHelper.showApprovalPendingDialog(activity,message,dialog);

                break;


            default:
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps a reference to this fragment so the click handler can pass it on as a
        // DialogFragment.
        dialog = this;
        if (getArguments() != null) {
            bean = (TransferDetails) getArguments().get("infoMessage_bean");
            // get returns Object, so the flag is cast to Boolean and unboxed; newInstance always
            // stores it, and a missing key would make the unboxing throw.
            isEdit = (Boolean) getArguments().get("isEdit");
            message = getArguments().getString("message");

        }

    }
}

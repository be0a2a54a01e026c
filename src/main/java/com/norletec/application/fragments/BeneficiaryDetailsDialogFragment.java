/*
 * Shows a non-cancelable dialog with a beneficiary's transfer details, in edit or view mode, and
 * forwards a submit tap to an approval dialog. newInstance packs the details object, the mode flag
 * and a message into the arguments. onCreate unpacks them, and onCreateView inflates the layout
 * and fills it through bindViews, so the arguments must be set before the fragment is created. The
 * close button dismisses the dialog; submit passes the host activity, the message and this
 * fragment to AppHelper.showApprovalSentDialog.
 */
package com.norletec.application.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.norletec.application.R;
import com.norletec.application.model.TransferDetails;
import com.norletec.application.utils.AppHelper;

public class BeneficiaryDetailsDialogFragment extends DialogFragment implements View.OnClickListener {

    View rootView;
    Activity activity;
    TextView headerTxt, closeBtn, personalizedTxt, accNumberTxt, firstNameTxt, lastNameTxt, relationTxt, transfDescTxt, benefContactTxt;

    RelativeLayout submitBtn;
    TransferDetails beneficiary;
    boolean isEdit;
    String message;
    DialogFragment dialog;

    /**
     * The details object goes into the Bundle as a Serializable. If it is null here, beneficiary
     * ends up null and bindViews throws when it calls the getters.
     */
    public static BeneficiaryDetailsDialogFragment newInstance(TransferDetails mybean, boolean isEdit, String message) {


        BeneficiaryDetailsDialogFragment fragment = new BeneficiaryDetailsDialogFragment();
        Bundle arg = new Bundle();
        arg.putSerializable("infoMessage_bean", mybean);
        arg.putBoolean("isEdit", isEdit);
        arg.putString("message", message);
        fragment.setArguments(arg);


        return fragment;


    }


    private void bindViews() {

        closeBtn = rootView.findViewById(R.id.closeDialogBtn);
        closeBtn.setOnClickListener(this);
        headerTxt = rootView.findViewById(R.id.headerTxt);
        // The header also routes to onClick, but its id matches neither branch there, so tapping
        // it does nothing.
        headerTxt.setOnClickListener(this);


        submitBtn = rootView.findViewById(R.id.submitBtn);
        submitBtn.setOnClickListener(this);


        // isEdit changes only the header text; the same detail fields are filled in both modes.
        if (isEdit) {
            headerTxt.setText("Edit Beneficiary");
        } else {
            headerTxt.setText("Sample Bank Beneficiary Details");
        }

        personalizedTxt = rootView.findViewById(R.id.personalizedTxt);
        accNumberTxt = rootView.findViewById(R.id.accNumberTxt);
        firstNameTxt = rootView.findViewById(R.id.firstName);
        lastNameTxt = rootView.findViewById(R.id.lastName);
        relationTxt = rootView.findViewById(R.id.relationTxt);
        transfDescTxt = rootView.findViewById(R.id.transfDesc);
        benefContactTxt = rootView.findViewById(R.id.benefContactNumber);

        personalizedTxt.setText(beneficiary.getPersonalizedText());
        accNumberTxt.setText(beneficiary.getAccountNumber());
        firstNameTxt.setText(beneficiary.getFirstName());
        lastNameTxt.setText(beneficiary.getLastName());
        relationTxt.setText(beneficiary.getRelation());
        transfDescTxt.setText(beneficiary.getTransferDescription());
        benefContactTxt.setText(beneficiary.getContactNumber());


    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.closeDialogBtn) {

            BeneficiaryDetailsDialogFragment.this.dismiss();

        } else if (id == R.id.submitBtn) {

            // dialog was set to this fragment in onCreate, so the helper receives a handle on this
            // dialog; this branch does not dismiss it itself.
            AppHelper.showApprovalSentDialog(activity, message, dialog);

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = this;

        if (getArguments() != null) {
            beneficiary = (TransferDetails) getArguments().get("infoMessage_bean");
            isEdit = getArguments().getBoolean("isEdit");
            message = getArguments().getString("message");
        }

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.edit_benef_dialog_fragment, container, false);

        // With cancel turned off, back presses and outside taps do not close the dialog; the close
        // button does.
        this.setCancelable(false);


        activity = getActivity();


        bindViews();

        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The window is adjusted here, once the dialog exists: it gets no title bar, a transparent
        // window background so only the inflated layout is drawn, and a custom window animation
        // style.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.share_dialog_anim;


    }
}

/*
 * Shows a small dialog pinned to the bottom of the screen that lets the user save an Ogero invoice
 * as a text file, share it as plain text, or cancel. newInstance puts the three strings into the
 * fragment arguments and onCreate reads them back into fields. onCreateView inflates the layout
 * and wires the three buttons to onClick, which runs the chosen action. Every button closes the
 * dialog after its action.
 */
package com.norletec.application.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.services.OgeroInvoiceResultsActivity;
import com.norletec.application.utils.AppHelper;

public class SaveOrShareDialogFragment extends DialogFragment implements View.OnClickListener{
    View rootView;
    TextView shareBtn, saveBtn, cancelBtn;
    Activity activity;
    /**
     * shareText may hold HTML markup, which onClick strips before sharing. saveText is written
     * unchanged. billPeriodName goes to AppHelper.saveTextFile beside the fixed "BLF Ogero Bills"
     * string.
     */
    String placeholder = "", saveText, shareText, billPeriodName;

    // newInstance constructor for creating fragment with arguments
    public static SaveOrShareDialogFragment newInstance(String invoiceToShare, String textToSave, String billPeriodName) {
        // These keys must match the ones read in onCreate, and the save text travels under
        // "invoiceToSave", not under its parameter name.
        SaveOrShareDialogFragment saveOrShareDialogFragment = new SaveOrShareDialogFragment();
        Bundle args = new Bundle();
        args.putString("invoiceToShare", invoiceToShare);
        args.putString("invoiceToSave", textToSave);
        args.putString("billPeriodName", billPeriodName);
        saveOrShareDialogFragment.setArguments(args);
        return saveOrShareDialogFragment;
    }

    /**
     * Called from onCreateView once rootView exists, so the lookups find the inflated buttons. All
     * three buttons send their clicks to this fragment's onClick.
     */
    private void bindViews() {
        shareBtn = rootView.findViewById(R.id.shareBtn);
        shareBtn.setOnClickListener(this);
        saveBtn = rootView.findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(this);
        cancelBtn = rootView.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.cancelBtn) {
            dismiss();
        } else if (id == R.id.saveBtn) {
            // check for file permission
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // The file is written only when WRITE_EXTERNAL_STORAGE is already granted.
                // Otherwise the host is cast to OgeroInvoiceResultsActivity to ask for the
                // permission, so any other host activity would throw here. The dialog is dismissed
                // either way, so the save is not retried from this dialog.
                AppHelper.saveTextFile(activity, "BLF Ogero Bills", billPeriodName, saveText);
            } else {
                // request permission
                ((OgeroInvoiceResultsActivity) getActivity()).requestStoragePermission();
            }
            // close dialog
            dismiss();
        } else if (id == R.id.shareBtn) {
                // Html.fromHtml renders the markup and toString drops the tags, so "<b>Total</b>"
                // is shared as "Total".
                AppHelper.shareText(activity, Html.fromHtml(shareText).toString(), "Ogero Bill");
            dismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are missing only when the fragment was not built through newInstance, and then
        // all three text fields stay null.
        if (getArguments() != null) {
            shareText = getArguments().getString("invoiceToShare");
            saveText = getArguments().getString("invoiceToSave");
            billPeriodName = getArguments().getString("billPeriodName");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.save_or_share_dialog, container, false);
        // Captured here for the save and share helpers in onClick.
        activity = getActivity();
        bindViews();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Window setup runs once the dialog exists. It removes the title, anchors the window at
        // the bottom centre, makes the background transparent so only the layout's own drawing
        // shows, and applies the share_dialog_anim animation.
        getDialog().requestWindowFeature(STYLE_NO_TITLE);
        getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.share_dialog_anim;
    }

}

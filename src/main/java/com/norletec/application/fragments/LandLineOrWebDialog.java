/*
 * Reaches one support line, by phone or by in-app web call, using fixed targets and no arguments.
 * Landline dials the branch code with a fixed extension and closes. Web closes first, then either
 * starts JabberCallActivity with a fixed address or, in test mode, shows an error dialog.
 * onCreateView captures the activity before bindViews, so the cancel background and both click
 * paths can use it.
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

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.jabber.JabberCallActivity;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.CookieStore2;

public class LandLineOrWebDialog extends DialogFragment implements View.OnClickListener {

    View rootView;
    Activity activity;
    TextView landLineButton, webCallButton, cancelButton;
    /**
     * Set only by the landline click, right before dialing.
     */
    String extension ;
    public LandLineOrWebDialog() {
        // Required empty public constructor
    }

    /**
     * No arguments are stored, since every call target is fixed in onClick.
     */
    public static LandLineOrWebDialog newInstance() {
        LandLineOrWebDialog fragment = new LandLineOrWebDialog();
        return fragment;
    }

    private void bindViews() {

        this.landLineButton = (TextView) this.rootView.findViewById(R.id.landLineBtn);
        this.landLineButton.setOnClickListener(this);
        this.webCallButton = (TextView) this.rootView.findViewById(R.id.webCallBtn);
        this.webCallButton.setOnClickListener(this);
        this.cancelButton = (TextView) this.rootView.findViewById(R.id.cancelBtn);
        this.cancelButton.setOnClickListener(this);
        this.cancelButton.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.cancelBtn:
                dismiss();
                break;
            case R.id.landLineBtn:
                // Example: the dialed string is DEFAULT_BRANCH_CODE followed by " Ext. 3421".
                extension = "3421";
                CookieStore2.dialNumber(this.activity, AppConstants.DEFAULT_BRANCH_CODE + " Ext. " +extension);
                dismiss();
                break;
            case R.id.webCallBtn:
                // Dismissal happens before the test-mode check, so when the error dialog appears,
                // this dialog is already closed and the error shows on the activity.
                dismiss();
                if (!AppConstants.isTestMode) {
                    Intent jabberCall = new Intent(activity, JabberCallActivity.class);
                    jabberCall.putExtra("addressJabber", "cardssupportteam");
                    this.startActivity(jabberCall);
                }  else {
                    BankingUtils.showErrorDialog(activity,"","This option is not available for demo account");
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        this.rootView = inflater.inflate(R.layout.land_or_web_dialog, container, false);
        this.activity = getActivity();
        bindViews();
        return this.rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Same window setup as the other bottom dialogs: no title, bottom-centre gravity,
        // transparent background and the share animation.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setGravity(Gravity.BOTTOM|Gravity.CENTER);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.share_dialog_anim;
    }
}

/*
 * Shows a fixed taxes information dialog whose content comes entirely from the info_taxes_dialog
 * layout, closed through its close button. The window has a transparent background and a custom
 * animation style.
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
import android.widget.TextView;

import com.norletec.application.R;

public class TaxesInfoDialogFragment extends DialogFragment implements View.OnClickListener {
    Activity activity;
    View rootView;
    TextView closeButton;

    public TaxesInfoDialogFragment() {

    }

    /**
     * Takes no arguments, because nothing in the dialog depends on data from the caller.
     */
    public static TaxesInfoDialogFragment newInstance() {
        TaxesInfoDialogFragment fragment = new TaxesInfoDialogFragment();
        return fragment;
    }

    private void initViews() {

        closeButton = (TextView) rootView.findViewById(R.id.closeDialogBtn);
        closeButton.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {
        // closeDialogBtn is the only view wired to this listener in the class.
        if (view.getId() == R.id.closeDialogBtn) {
            this.dismiss();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.info_taxes_dialog, container, false);
        activity = getActivity();
        initViews();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background means only the inflated layout is drawn, without the
        // default dialog frame colour.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.share_dialog_anim;
    }

}

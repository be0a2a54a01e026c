/*
 * Shows a two-button dialog: cancel closes it, and customise starts CustomiseMenuActivity from the
 * hosting activity and then closes it. onCreateView inflates the layout, stores the activity and
 * wires both buttons before any click can arrive. onViewCreated then strips the title bar, clears
 * the window background and applies the share_dialog_anim window animation. Unlike the other
 * dialogs here it sets no gravity, so the window keeps its default placement.
 */
package com.norletec.application.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.norletec.application.CustomiseMenuActivity;
import com.norletec.application.R;

public class CustomiseMenuDialog extends DialogFragment implements View.OnClickListener{

    View rootView;
    Activity activity;
    TextView cancelButton, customizeButton;

    public CustomiseMenuDialog() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments and sets no bundle, so there is no state for onCreate to restore.
     */
    public static CustomiseMenuDialog newInstance() {
        CustomiseMenuDialog fragment = new CustomiseMenuDialog();
        return fragment;
    }

    private void bindViews() {

        // Both buttons send their clicks to this fragment's onClick, which tells them apart by
        // view id.
        this.cancelButton = (TextView) this.rootView.findViewById(R.id.cancelBtn);
        this.cancelButton.setOnClickListener(this);
        this.customizeButton = (TextView) this.rootView.findViewById(R.id.customizeBtn);
        this.customizeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if(id == R.id.cancelBtn) {
            dismiss();
        } else if(id == R.id.customizeBtn) {
            // The new screen is started through the stored activity rather than the fragment, and
            // only then is the dialog dismissed.
            this.activity.startActivity(new Intent(activity,CustomiseMenuActivity.class));
            dismiss();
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
        this.rootView = inflater.inflate(R.layout.customise_dialog, container, false);
        this.activity = getActivity();
        bindViews();
        return this.rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.share_dialog_anim;
    }
}

/*
 * Shows a small informational dialog about changing a PIN: a header and two text rows for the old
 * and new PIN, tinted with the theme text colour, plus a close control that dismisses it.
 * onCreateView inflates the layout, stores the host activity and then calls bindViews, which finds
 * the views and applies the colours. onViewCreated then removes the dialog title, makes the window
 * background transparent and sets the window animation.
 */
package com.norletec.application.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.utils.AgeThemeResources;

public class ChangePinInfoDialog extends DialogFragment implements OnClickListener {

	/**
	 * Root of the inflated layout; bindViews looks up every child view through it, so it must be
	 * assigned first.
	 */
	View rootView;
	Activity activity;
	TextView headerText,oldPinText, newPinText;
	TextView closeButton;

	public static ChangePinInfoDialog newInstance() {
		return new ChangePinInfoDialog();
	}

	/**
	 * Needs rootView and activity to be set; findViewById returns null for an id missing from the
	 * layout, and the listener or colour call on it would then throw a NullPointerException.
	 */
	private void bindViews() {
		
		headerText = (TextView) rootView.findViewById(R.id.headerTxt);
		oldPinText = (TextView) rootView.findViewById(R.id.tvOldPin);
		newPinText = (TextView) rootView.findViewById(R.id.tvNewPin);
		
		closeButton = (TextView) rootView.findViewById(R.id.closeDialogBtn);
		closeButton.setOnClickListener(this);
		
		headerText.setTextColor(AgeThemeResources.getTextColor(activity));
		oldPinText.setTextColor(AgeThemeResources.getTextColor(activity));
		newPinText.setTextColor(AgeThemeResources.getTextColor(activity));

	}
	
	/**
	 * The close control is the only view registered with this listener, so the id check matches
	 * only that click.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.closeDialogBtn) {
			dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.what_are_these_dialog_frag_change_pin,
				container, false);
		// Assigned before bindViews because the colour lookups there read it.
		activity = getActivity();
		bindViews();
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Works on the dialog created for this fragment, which exists by the time the view is
		// created.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		int style = DialogFragment.STYLE_NO_FRAME, theme = android.R.style.Theme;
		setStyle(style, theme);
		getDialog().getWindow().getAttributes().windowAnimations = R.style.share_dialog_anim;
	}

}

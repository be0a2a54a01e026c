/*
 * Shows a dialog that explains the registration fields, with one boolean argument choosing which
 * sections appear. newInstance stores the flag in the arguments and onCreate copies it into
 * registeredSms. onCreateView then inflates the layout, stores the activity and calls bindViews.
 * bindViews tints the headings and hides the sections for the mode that was not chosen. onCreate
 * runs before onCreateView, so the flag is already set when bindViews reads it.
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

public class RegistrationInfoDialog extends DialogFragment implements OnClickListener {

	View rootView;
	Activity activity;
	/**
	 * Each heading is paired with an info text and a divider in the next field group, and these
	 * are hidden together as one section.
	 */
	TextView headerText,memorableText, userIdText, tokenDeviceNumberText, tokenDeviceNumberInfoText,
							createPinText,createPinInfoText, confirmPinText, confirmPinInfoText, lastDigitsText,lastDigitsInfoText;
	
	View divider1,divider2,divider3,divider4;
	TextView closeButton;
	/**
	 * Stays false when no arguments are supplied, which gives the non-SMS layout with the token,
	 * create-PIN and confirm-PIN sections shown and the last-digits section hidden.
	 */
	boolean registeredSms;
	
	/**
	 * The key "isRegisteredSms" must match the one read in onCreate, or the flag silently stays
	 * false.
	 */
	public static RegistrationInfoDialog newInstance(boolean isRegisteredSms) {
		RegistrationInfoDialog f = new RegistrationInfoDialog();
		Bundle args = new Bundle();
		args.putBoolean("isRegisteredSms", isRegisteredSms);

		f.setArguments(args);
		return f;
	}

	private void bindViews() {
		
		headerText = (TextView) rootView.findViewById(R.id.headerTxt);
		memorableText = (TextView) rootView.findViewById(R.id.tvMemorable);
		userIdText = (TextView) rootView.findViewById(R.id.tvUserId);
		closeButton = (TextView) rootView.findViewById(R.id.closeDialogBtn);
		closeButton.setOnClickListener(this);

		tokenDeviceNumberText = (TextView) rootView.findViewById(R.id.tokenDeviceNumberTxt);
		tokenDeviceNumberInfoText = (TextView) rootView.findViewById(R.id.tokenDeviceNumberInfoTxt);
		divider1 = rootView.findViewById(R.id.view1);
		

		createPinText = (TextView) rootView.findViewById(R.id.createPinTxt);
		createPinInfoText = (TextView) rootView.findViewById(R.id.createPin_infoTxt);
		divider2 = rootView.findViewById(R.id.view2);

		confirmPinText = (TextView) rootView.findViewById(R.id.confirmPinTxt);
		confirmPinInfoText = (TextView) rootView.findViewById(R.id.confirmPin_infoTxt);
		divider3 = rootView.findViewById(R.id.view3);
		
		lastDigitsText = (TextView) rootView.findViewById(R.id.lastDigitsTxt);
		lastDigitsInfoText = (TextView) rootView.findViewById(R.id.lastDigits_infoTxt);
		divider4 = rootView.findViewById(R.id.view4);

		// Only the headings get the theme text colour; the info texts keep the colour the layout
		// gives them.
		headerText.setTextColor(AgeThemeResources.getTextColor(activity));
		memorableText.setTextColor(AgeThemeResources.getTextColor(activity));
		userIdText.setTextColor(AgeThemeResources.getTextColor(activity));
		
		tokenDeviceNumberText.setTextColor(AgeThemeResources.getTextColor(activity));
		
		createPinText.setTextColor(AgeThemeResources.getTextColor(activity));
		
		confirmPinText.setTextColor(AgeThemeResources.getTextColor(activity));
		
		lastDigitsText.setTextColor(AgeThemeResources.getTextColor(activity));
		
		
		// Example: with the flag true, the token device number, create PIN and confirm PIN
		// sections (heading, info text and divider each) are hidden and only the last-digits
		// section stays. With it false, only the last-digits section is hidden.
		if(registeredSms)
		{
			//In case of Registered by SMS
			tokenDeviceNumberText.setVisibility(View.GONE);
			tokenDeviceNumberInfoText.setVisibility(View.GONE);
			divider1.setVisibility(View.GONE);
			
			createPinText.setVisibility(View.GONE);
			createPinInfoText.setVisibility(View.GONE);
			divider2.setVisibility(View.GONE);

			confirmPinText.setVisibility(View.GONE);
			confirmPinInfoText.setVisibility(View.GONE);
			divider3.setVisibility(View.GONE);
			
		}
		else
		{
			
			lastDigitsText.setVisibility(View.GONE);
			lastDigitsInfoText.setVisibility(View.GONE);
			divider4.setVisibility(View.GONE);
			
		}
			
		
		
	}
	
	/**
	 * Only the close control is registered, so any click that reaches here dismisses the dialog.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.closeDialogBtn) {
			dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are null when the fragment is constructed directly instead of through
		// newInstance; the flag then keeps its default.
		if (getArguments() != null) {
			registeredSms = getArguments().getBoolean("isRegisteredSms");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.what_are_these_dialog_frag,
				container, false);
		// The theme colour lookups in bindViews need the activity, so it is stored before that
		// call.
		activity = getActivity();
		bindViews();
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Gives the dialog a borderless, transparent, untitled window with the shared dialog
		// animation.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		int style = DialogFragment.STYLE_NO_FRAME, theme = android.R.style.Theme;
		setStyle(style, theme);
		getDialog().getWindow().getAttributes().windowAnimations = R.style.share_dialog_anim;
	}

}

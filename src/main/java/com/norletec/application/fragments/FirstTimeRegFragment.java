/*
 * Shows a bottom-anchored dialog for first-time registration with a hardware token choice, an SMS
 * code choice and a cancel button. Either registration choice opens FirstTimeRegActivity with an
 * isRegisteredSms extra that tells it which path was picked. Every click closes the dialog
 * afterwards.
 */
package com.norletec.application.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.norletec.application.FirstTimeRegActivity;
import com.norletec.application.R;
import com.norletec.application.utils.AgeThemeResources;

public class FirstTimeRegFragment extends DialogFragment implements
        OnClickListener {

	View rootView;
	Activity activity;
	TextView hardwareTokenBtn, smsOtpBtn, cancelBtn;

	public static FirstTimeRegFragment newInstance() {
		return new FirstTimeRegFragment();
	}

	private void initViews() {

		hardwareTokenBtn = (TextView) rootView
				.findViewById(R.id.hardwareTokenBtn);
		hardwareTokenBtn.setOnClickListener(this);
		smsOtpBtn = (TextView) rootView.findViewById(R.id.smsOtpBtn);
		smsOtpBtn.setOnClickListener(this);
		cancelBtn = (TextView) rootView.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(this);

		// The cancel button's rounded background comes from AgeThemeResources rather than from the
		// layout.
		cancelBtn.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.first_time_reg_dialog, container,
				false);
		activity = getActivity();
		initViews();
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		// Gravity pins the dialog to the bottom edge, centred horizontally.
		getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
		getDialog().getWindow().getAttributes().windowAnimations = R.style.share_dialog_anim;
	}

	@Override
	public void onClick(View v) {

		// The intent is built for every click but started only for the two registration buttons;
		// cancel falls to the default case.
		Intent i = new Intent(activity, FirstTimeRegActivity.class);
		switch (v.getId()) {
		case R.id.hardwareTokenBtn:
			i.putExtra("isRegisteredSms", false);
			// Only the hardware token path is started for a result, with request code 1002; the
			// SMS path starts the activity without one.
			startActivityForResult(i, 1002);
			break;
		case R.id.smsOtpBtn:
			i.putExtra("isRegisteredSms", true);
			startActivity(i);
			break;
		default:
			break;
		}

		// Dismissal runs after the switch, so cancel and both registration choices all close the
		// dialog.
		this.dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}

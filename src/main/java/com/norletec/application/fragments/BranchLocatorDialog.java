/*
 * Shows a bottom-anchored, untitled dialog with two actions for one branch: calling it or
 * navigating to it. newInstance puts the Branch into the arguments under "bean", and onCreate
 * reads it back. onCreateView inflates the layout, keeps the activity and calls initViews.
 * initViews hooks both buttons to onClick, hides the call row when the phone is empty and picks
 * icons from a stored preference. onClick closes the dialog before starting the chosen action.
 */
package com.norletec.application.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.norletec.application.R;
import com.norletec.application.model.Branch;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.MyTextView;

public class BranchLocatorDialog extends DialogFragment implements View.OnClickListener
{

	Activity activity;
	LinearLayout callButton, navigateButton;
	MyTextView callText, navigateText;
	View view, divider;
	Branch branch;
	/**
	 * Parsed from the preference in initViews; it only decides which icon set the two labels get.
	 */
	int age;

	/**
	 * The "bean" key must match the one onCreate reads. Arguments stay with the fragment when the
	 * system recreates it, so the branch comes back without this factory running again.
	 */
	public static BranchLocatorDialog newInstance(Branch b)
	{
		BranchLocatorDialog f = new BranchLocatorDialog();

		Bundle args = new Bundle();
		args.putSerializable("bean", b);
		f.setArguments(args);

		return f;
	}

	private void initViews()
	{
		callButton = (LinearLayout) view.findViewById(R.id.callBranchBtn);
		callText = (MyTextView) view.findViewById(R.id.tvCall);
		navigateText = (MyTextView) view.findViewById(R.id.tvGetThere);
		divider = (View) view.findViewById(R.id.view1);
		callButton.setOnClickListener(this);
		navigateButton = (LinearLayout) view.findViewById(R.id.navigateToBranchBtn);
		navigateButton.setOnClickListener(this);

		if (branch.getPhone().equals("")) {
			callButton.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		}

		// The stored value selects which set of icons is shown
		String storedAge = AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey);
		// The preference must hold integer text; parseInt throws NumberFormatException otherwise.
		age = Integer.parseInt(storedAge);
		// The ranges are below 14, 14 to 17 and 18 to 24. A value of 25 or more matches none of
		// them, so the labels keep whatever icons the layout gives them.
		if (age < 14) {
			callText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.call_branch_img_ltby_0_14, 0, 0, 0);
			navigateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navigate_branch_img_ltby_0_14, 0, 0, 0);
		}
		else if (age >= 14 && age < 18) {
			callText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.call_branch_img_ltby, 0, 0, 0);
			navigateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navigate_branch_img_ltby, 0, 0, 0);
		}
		else if (age >= 18 && age < 25) {
			callText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.call_branch_img_ltby_18_25, 0, 0, 0);
			navigateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navigate_branch_img_ltby_18_25, 0, 0, 0);
		}
	}

	@Override
	public void onClick(View v)
	{
		// Dismissed before the switch, so the dialog closes for either button.
		dismiss();

		switch (v.getId()) {
		case R.id.callBranchBtn:
			if (!branch.getAlternateNumber().equals("")) {
				// Extension and alternate number are joined by a semicolon, e.g. "12" and "34"
				// give "12;34".
				String mobileNumber = branch.getExtension() + ";" + branch.getAlternateNumber();
				ExtensionLandLineOrWebDialog.newInstance(true, mobileNumber, false)
						.show(getActivity().getFragmentManager(), "PopupLandOrLandDialog_Fragment");
			}
			else {
				String branchDT = branch.getExtension();
				// Without an alternate number, the default branch code is dialled with " Ext. "
				// and the extension appended, e.g. extension "12" ends in " Ext. 12".
				CookieStore2.callNumber(activity, AppConstants.DEFAULT_BRANCH_CODE + " Ext. " + branchDT);
			}

			break;

		case R.id.navigateToBranchBtn:
			AppHelper.openNavigation(activity, branch.getLatitude(), branch.getLongitude());
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Only instances built through newInstance carry arguments; branch is assigned nowhere
		// else.
		if (getArguments() != null) {
			branch = (Branch) getArguments().get("bean");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.locators_dialog, container, false);

		// Stored before initViews runs, because initViews reads preferences through it.
		this.activity = getActivity();
		initViews();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
		getDialog().getWindow().getAttributes().windowAnimations = R.style.share_dialog_anim;

	}

}

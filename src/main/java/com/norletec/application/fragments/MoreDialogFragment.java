/*
 * Bottom-anchored menu of extra actions shown over Menu_EbankingActivity: log out, view circular
 * card limits, customise widgets, and switch the accounts currency between USD and LBP.
 * onCreateView inflates the layout. initViews then binds the buttons, picks their labels from
 * AppPreferences and static AppConstants flags, and hides entries that don't apply to the current
 * fragment. Every button routes to onClick, which dismisses the menu first and then acts on the
 * view id. The currency toggle notifies the host through ExchangeListener and the dashboard
 * through CurrencyListener, then flips the stored "is_usd" preference.
 */
package com.norletec.application.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norletec.application.R;
import com.norletec.application.fragments2.AccountsDashboardFragment;
import com.norletec.application.ebanking_activities.CustomiseWidgetsActivity;
import com.norletec.application.ebanking_activities.Menu_EbankingActivity;
import com.norletec.application.tasks.LogoutTask;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppPreferences;

public class MoreDialogFragment extends DialogFragment implements View.OnClickListener
{
	
	/**
	 * Set in onCreateView before initViews, which casts it to Menu_EbankingActivity, so this menu
	 * depends on being hosted by that activity.
	 */
	Activity activity;
	View rootView, cardLimitView;
	TextView logoutButton, cancelButton, exchangeButton;
	TextView hideButton, customizeButton, cardLimitButton;
	
	boolean fragmentIsPfm;
	public MoreDialogFragment()
	{
		// Empty constructor is required for DialogFragment
		// Make sure not to add arguments to the constructor
		// Use `newInstance` instead as shown below
	}
	
	/**
	 * Requires rootView and activity to be set already; onCreateView assigns both before calling
	 * this.
	 */
	private void initViews()
	{
		cardLimitView = rootView.findViewById (R.id.vCardLimit);
		cardLimitButton = (TextView) rootView.findViewById (R.id.tvCardLimit);
		// The label embeds the static AppConstants.circularNumber as it stands when the menu is
		// built.
		cardLimitButton.setText ("View Circular "+AppConstants.circularNumber+" limits");
		cardLimitButton.setOnClickListener (this);
		exchangeButton = (TextView) rootView.findViewById (R.id.tvExchangeBtn);
		exchangeButton.setOnClickListener (this);
		// Also assigned in onAttach when the context implements ExchangeListener; this cast to
		// Menu_EbankingActivity overwrites it with the same host.
		exchangeListener = (Menu_EbankingActivity) getActivity();
		// currencyListener is set only over AccountsDashboardFragment. In every other case the
		// exchange button is hidden below, so its handler, which calls currencyListener, can only
		// be reached from the dashboard.
		if(((Menu_EbankingActivity)getActivity()).getCurrentFragment() instanceof AccountsDashboardFragment)
			currencyListener = (AccountsDashboardFragment) ((Menu_EbankingActivity)getActivity()).getCurrentFragment();
		// The stored preference, with a default of true, replaces the "isUsd" argument read in
		// onCreate. The label offers the opposite currency: a stored true shows "to LBP".
		isUsd = AppPreferences.getInstance(activity).getBoolean("is_usd", true);
		if (isUsd) exchangeButton.setText ("Change My Accounts currency to LBP");
		else exchangeButton.setText ("Change My Accounts currency to USD");
		logoutButton = (TextView) rootView.findViewById (R.id.logoutBtn);
		logoutButton.setOnClickListener (this);
		cancelButton = (TextView) rootView.findViewById (R.id.cancelBtn);
		cancelButton.setOnClickListener (this);
		cancelButton.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));
		hideButton = (TextView) rootView.findViewById (R.id.tvHide);
		customizeButton = (TextView) rootView.findViewById (R.id.tvCustomizeWidgets);
		hideButton.setOnClickListener (this);
		customizeButton.setOnClickListener (this);
		// The exchange and hide entries are made visible only when the current fragment is the
		// accounts dashboard.
		if (((Menu_EbankingActivity) activity).getCurrentFragment() instanceof AccountsDashboardFragment)
		{
			exchangeButton.setVisibility(View.VISIBLE);
			hideButton.setVisibility(View.VISIBLE);
		}
		else
		{
			exchangeButton.setVisibility(View.GONE);
			hideButton.setVisibility(View.GONE);
		}
		if (AppPreferences.getInstance(activity).getBoolean("is_pfm_hidden", false))
		{
			hideButton.setText("Show My Expenses");
		} else
		{
			hideButton.setText("Hide My Expenses");
		}
		// Applied after the label and visibility choices above, so the hide entry ends up GONE in
		// every case.
		hideButton.setVisibility(View.GONE);
		
		// The limits entry and its view are both hidden when the popup is turned off or when test
		// mode is on.
		if(!AppConstants.showLimitsPopup || AppConstants.isTestMode) {
			cardLimitView.setVisibility(View.GONE);
			cardLimitButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The keys "fragmentIsPFM" and "isUsd" must match those read in onCreate.
	 */
	public static MoreDialogFragment newInstance (boolean fragmentIsPfm, boolean isUsd)
	{
		
		MoreDialogFragment moreDialog = new MoreDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("fragmentIsPFM", fragmentIsPfm);
		bundle.putBoolean ("isUsd", isUsd);
		moreDialog.setArguments (bundle);
		return moreDialog;
	}
	
	/**
	 * Only "Yes" starts LogoutTask on the host activity, with true as its second argument;
	 * "Cancel" just closes the prompt.
	 */
	private void showLogoutDialog()
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder (activity);
		alertDialogBuilder.setMessage("Are you sure you want to log out?");
		alertDialogBuilder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						new LogoutTask(activity,true).execute();
					}
				});
		
		alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	
	@Override
	public void onAttach (Context context)
	{
		super.onAttach (context);
		// Only assigns the listener when the host implements ExchangeListener.
		if (context instanceof ExchangeListener)
		{
			exchangeListener = (ExchangeListener) context;
		}
	}
	
	@Override
	public void onClick (View view)
	{
		// Dismisses first, so the menu closes before any follow-up dialog or activity appears; the
		// activity field still holds the host for the steps below.
		this.dismiss();
		switch (view.getId())
		{
			case R.id.logoutBtn:
				// When the fingerprint preference is on, LogoutDialogFragment is shown through the
				// platform fragment manager instead of the plain confirmation.
				if (AppPreferences.getInstance(activity).getBoolean(AppPreferences.fingerprintKey, false)) {
					LogoutDialogFragment.newInstance().show(activity.getFragmentManager(), "FragmentLogout_Dialog");
				} else {
					showLogoutDialog();
				}
				break;
			case R.id.tvCardLimit:
				// The guard stops a second limits dialog from opening while this instance's
				// earlier one is still attached.
				if (withDrawInfoFragment != null && withDrawInfoFragment.isAdded())
					return;
				try {
					withDrawInfoFragment = new LimitDialogFragment();
					// LimitDialogFragment is shown through the AppCompat support manager; any
					// exception is printed and swallowed, so the menu simply closes.
					withDrawInfoFragment.show(((AppCompatActivity) activity).getSupportFragmentManager(), "withDrawInfoDialog");
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.tvCustomizeWidgets:
				Intent widgetListIntent = new Intent(activity, CustomiseWidgetsActivity.class);
				// Started from the activity rather than the fragment, so request code 334 is
				// delivered to the host's onActivityResult.
				activity.startActivityForResult(widgetListIntent, 334);
				break;
			case R.id.tvExchangeBtn:
				// Both listeners receive the new state before the preference flips: with isUsd
				// true, they get false and "is_usd" is saved as false. The preference is flipped
				// from its stored value, and it agrees with isUsd because initViews read isUsd
				// from that same key.
				exchangeListener.onExchangeToggled(!isUsd);
				currencyListener.onCurrencyChanged(!isUsd);
				if (AppPreferences.getInstance(activity).getBoolean("is_usd", true)) {
					AppPreferences.getInstance(activity).saveBoolean("is_usd", false);
				} else {
					AppPreferences.getInstance(activity).saveBoolean("is_usd", true);
				}
				break;
			case R.id.tvHide:
				// Toggles "is_pfm_hidden" from its stored value, which defaults to false, then
				// asks the host to redraw the dashboard.
				if (AppPreferences.getInstance(activity).getBoolean("is_pfm_hidden", false)) {
					AppPreferences.getInstance(activity).saveBoolean("is_pfm_hidden", false);
				} else {
					AppPreferences.getInstance(activity).saveBoolean("is_pfm_hidden", true);
				}
				if (activity instanceof Menu_EbankingActivity) {
					((Menu_EbankingActivity) activity).refreshDashboardView();
				}
				break;
		}
	}
	
	LimitDialogFragment withDrawInfoFragment;
	boolean isUsd;
	ExchangeListener exchangeListener;
	CurrencyListener currencyListener;
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		if (getArguments() != null)
		{
			fragmentIsPfm = getArguments().getBoolean("fragmentIsPFM", false);
			isUsd = getArguments().getBoolean ("isUsd", false);
		}
	}
	
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate (R.layout.more_dialog, container, false);
		activity = getActivity();
		initViews();
		return rootView;
	}
	
	@Override
	public void onViewCreated (View view, Bundle savedInstanceState)
	{
		super.onViewCreated (view, savedInstanceState);
		// Anchors the window at bottom centre, clears the default background so only the inflated
		// layout is drawn, and takes the enter and exit animation from share_dialog_anim.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
		getDialog().getWindow().getAttributes().windowAnimations = R.style.share_dialog_anim;
		
	}
	/**
	 * Implemented by the host activity; the argument is the new currency state, where true means
	 * switching to USD.
	 */
	public interface ExchangeListener {
		public void onExchangeToggled (boolean b);
	}
	/**
	 * Implemented by AccountsDashboardFragment, with the same meaning for the argument as
	 * ExchangeListener.
	 */
	public interface CurrencyListener {
		public void onCurrencyChanged (boolean b);
	}
}

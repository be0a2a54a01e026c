/*
 * Shows the account cards screen: a card stack under a two-button currency tab bar, filled by
 * AccountCardsTask when the view is first built. The root view is inflated once and kept, so setup
 * and the card load run a single time per fragment object. getInstance hands back one shared
 * object. Bottom padding on the card stack is derived from the bottom image's measured height once
 * layout has run.
 */
package com.norletec.application.fragments2;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import com.norletec.application.R;
import com.norletec.application.accounts.AccountCardsTask;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.loopeer.cardstack.CardStackView;

import info.hoang8f.android.segmented.SegmentedGroup;

public class AccountsFragment extends Fragment implements OnClickListener, CardStackView.ItemExpendListener {
	public View rootView;
	public SegmentedGroup currencyTabs;
	CardStackView cardStack;
	Activity activity;
	ImageView bottomImage;
	
	/**
	 * Shared object returned by getInstance; it is created on the first call and never cleared in
	 * this class.
	 */
	public static AccountsFragment instance;
	
	public static AccountsFragment getInstance() {
		if (instance == null)
			instance = new AccountsFragment();
		return instance;
	}
	
	private void setupViews() {
		activity = getActivity();
		currencyTabs = (SegmentedGroup)rootView.findViewById(R.id.segmentedGroup);
		bottomImage = (ImageView)rootView.findViewById(R.id.bottomImg);
		bottomImage.setOnClickListener(this);
		
		cardStack = (CardStackView)rootView.findViewById(R.id.cardViewAccounts);
		cardStack.setItemExpendListener(this);
		 applyBottomPadding();
		// All three states map to white, so the tab text stays white whether a tab is checked,
		// unchecked or pressed; the first matching state set wins.
		int[][] states = new int[][] {
				   new int[] { -android.R.attr.state_checked }, // unchecked
				   new int[] {  android.R.attr.state_checked  }, // checked
				   new int[] {  android.R.attr.state_pressed  }
		};

		int[] colors = new int[] {
				Color.WHITE,                                                 
				Color.WHITE,
				Color.WHITE
		};
		currencyTabs.setBackground(AgeThemeResources.getRoundedCornersTransparentBackground(activity));
		currencyTabs.setTintColor(AgeThemeResources.getTierAccentDarkColor(activity));
		
		ColorStateList myList = new ColorStateList(states, colors);
		((RadioButton)rootView.findViewById(R.id.LBP_Btn)).setTextColor(myList);
		((RadioButton)rootView.findViewById(R.id.USD_Btn)).setTextColor(myList);
		
		// The task is handed the root view and the tab group rather than returning data to this
		// fragment.
		new AccountCardsTask(getActivity(), rootView, currencyTabs).execute();
	}
	
	public void resetPadding() {
		// Posted to the image so it runs after pending layout work; posted tasks run in order, so
		// calling this after applyBottomPadding leaves the padding at zero.
		bottomImage.post(new Runnable() {
			
			@Override
			public void run() {
				cardStack.setPadding(0, 0, 0, 0);
			}
		});
	}
	public void applyBottomPadding() {
		// Runs after layout so the measured height is known: on a phone, a 120 px image gives 120
		// px plus 80 dp converted to pixels, and on a tablet just 120 px. Any exception is
		// swallowed and the padding stays as it was.
		bottomImage.post(new Runnable() {
		    @Override
		    public void run() {
		        int height = bottomImage.getMeasuredHeight();

		        try {
		        	if (!AppHelper.isTablet(getActivity()))
		        		cardStack.setPadding(0, 0, 0, height + AppHelper.dpToPx(getActivity(), 80));
		        	else cardStack.setPadding(0, 0, 0, height + AppHelper.dpToPx(getActivity(), 0));
		        	
		        } catch (Exception ignored) {}
		    }
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reusing the kept view avoids a second setupViews call and a second card load when the
		// fragment is shown again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_my_accounts, container, false);
			setupViews();
		}
		return rootView;
	}

	@Override
	public void onItemExpend(boolean expend) {
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottomImg:
			break;
		}				
		
		
	}
}

/*
 * Hosts a menu bar above a content area inside Menu_EbankingActivity. Tapping expenses, categories
 * or budget builds a new child fragment for the stored month and year and places it in
 * R.id.container through the activity's support fragment manager. The tap also highlights the
 * matching icon. month and year start from Menu_EbankingActivity's current values and can be
 * changed through setOffset; onActivityResult resets them and reloads expenses or budgets
 * according to the request code. The hosting activity must be a Menu_EbankingActivity, since every
 * fragment-manager lookup casts to it.
 */
package com.norletec.application.fragments2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.Menu_EbankingActivity;
import com.norletec.application.ebanking_activities.enrollement.fragments.CategoriesFragment;
import com.norletec.application.ebanking_activities.enrollement.fragments.ExpensesFragment;
import com.norletec.application.ebanking_activities.enrollement.fragments.MyBudgetFragment;
import com.norletec.application.fragments.AddNewDialog;
import com.norletec.application.model.Budget;
import com.norletec.application.utils.AppPreferences;

public class ExpensesMenuFragment extends Fragment implements View.OnClickListener {
	public static ExpensesMenuFragment instance;
	public View view;
	RelativeLayout mainLayout;
	LinearLayout backButton;
	ImageView addButton;

	ImageView expensesIcon, categoriesIcon, budgetIcon, statisticsIcon;

	LinearLayout expensesLayout, categoriesLayout, budgetLayout, statisticsLayout;
	Fragment currentFragment;
	private FragmentManager fragmentManager;
	Activity activity;

	Budget session;
	public int month, year;

	public static ExpensesMenuFragment getInstance() {

		// Unlike BeneficiariesFragment.getInstance, each call builds a new fragment and overwrites
		// the static field, so earlier instances can no longer be reached through it.
		instance = new ExpensesMenuFragment();

		return instance;
	}

	public void replaceFragment(Fragment fragment, String tag) {

		if (((Menu_EbankingActivity) activity).getSupportFragmentManager() != null) {

			FragmentTransaction transaction = ((Menu_EbankingActivity) activity).getSupportFragmentManager()
					.beginTransaction();

			// Skips the replace when the manager already holds a fragment with this tag, so
			// repeated calls with the same tag keep the first fragment. fragmentManager is only
			// set in initViews and is null before that runs.
			if (fragmentManager.findFragmentByTag(tag) == null) {
				transaction.replace(R.id.container, fragment, tag);
				// commitAllowingStateLoss lets the replace go ahead even after the activity has
				// saved its state, where commit would throw IllegalStateException.
				transaction.commitAllowingStateLoss();
			}
		}
	}

	/**
	 * Positions 0 to 2 highlight expenses, categories or budget respectively, and 3 shows all
	 * three without highlight. statisticsIcon is left unchanged in every case, and any other
	 * position leaves all icons as they are.
	 */
	public void updateMenuIcons(int position) {
		switch (position) {
		case 0:
			expensesIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_myexpenses_selected));
			categoriesIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_categories));
			budgetIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_budget));
			break;
		case 1:
			expensesIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_myexpenses));
			categoriesIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_categories_selected));
			budgetIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_budget));
			break;
		case 2:
			expensesIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_myexpenses));
			categoriesIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_categories));
			budgetIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_budget_selected));
			break;
		case 3:
			expensesIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_myexpenses));
			categoriesIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_categories));
			budgetIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_budget));
			break;
		default:
			break;
		}
	}

	public Fragment getCurrentFragment() {

		// Reads whatever fragment is in the container right now, which can differ from
		// currentFragment if something else replaced it.
		return ((Menu_EbankingActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container);

	}

	/**
	 * Only stores the values. Fragments built by later menu taps use them; fragments already shown
	 * keep their own.
	 */
	public void setOffset(int month, int year) {
		this.year = year;
		this.month = month;
	};

	private void initViews() {
		activity = getActivity();

		mainLayout = (RelativeLayout) view.findViewById(R.id.mainRel);
		// The background is a resource id saved as text. The preference must hold a decimal
		// integer, or Integer.parseInt throws NumberFormatException.
		mainLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.backgroundImgKey)));
		month = Menu_EbankingActivity.currentMonth;
		year = Menu_EbankingActivity.currentYear;
		fragmentManager = ((Menu_EbankingActivity) activity).getSupportFragmentManager();
		fragmentManager.beginTransaction();

		backButton = (LinearLayout) view.findViewById(R.id.backBtn);
		backButton.setOnClickListener(this);

		addButton = (ImageView) view.findViewById(R.id.fab);
		addButton.setOnClickListener(this);
		addButton.setVisibility(View.GONE);

		expensesIcon = (ImageView) view.findViewById(R.id.ivExpenses);
		categoriesIcon = (ImageView) view.findViewById(R.id.ivCategories);
		budgetIcon = (ImageView) view.findViewById(R.id.ivBudget);
		statisticsIcon = (ImageView) view.findViewById(R.id.ivStatistics);

		expensesLayout = (LinearLayout) view.findViewById(R.id.llMyExpenses);
		categoriesLayout = (LinearLayout) view.findViewById(R.id.llCategories);
		budgetLayout = (LinearLayout) view.findViewById(R.id.llMyBudget);
		statisticsLayout = (LinearLayout) view.findViewById(R.id.llMyStatics);

		expensesLayout.setOnClickListener(this);
		categoriesLayout.setOnClickListener(this);
		budgetLayout.setOnClickListener(this);

		// Starts with the expenses icon highlighted.
		updateMenuIcons(0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// month and year are refreshed from the activity before any reload, replacing values set
		// through setOffset. Request 888 reloads expenses, while 999 and 600 reload budgets; any
		// other code or result only refreshes the fields. The string concatenation turns month 3
		// into "3", not "03".
		month = Menu_EbankingActivity.currentMonth;
		year = Menu_EbankingActivity.currentYear;
		if (requestCode == 888 && resultCode == Activity.RESULT_OK) {
			ExpensesFragment.getInstance().reloadForMonth();
		}
		if (requestCode == 999 && resultCode == Activity.RESULT_OK) {
			MyBudgetFragment.getInstance().loadBudgets("" + month, "" + year, false);
		}
		if (requestCode == 600 && resultCode == Activity.RESULT_OK) {
			MyBudgetFragment.getInstance().loadBudgets("" + month, "" + year, false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivNotification:
			Toast.makeText(activity, "This feature will be available soon.", Toast.LENGTH_SHORT).show();
			break;
		case R.id.backBtn:
			activity.onBackPressed();
			break;
		case R.id.llMyExpenses:
			currentFragment = ExpensesFragment.newInstance(null, month, year);
			// Each tap builds a fresh fragment, even for the section already shown, and the
			// replace is not added to the back stack.
			fragmentManager.beginTransaction().replace(R.id.container, currentFragment).commit();
			updateMenuIcons(0);
			break;
		case R.id.llCategories:
			currentFragment = new CategoriesFragment();
			fragmentManager.beginTransaction().replace(R.id.container, currentFragment).commit();
			updateMenuIcons(1);
			break;
		case R.id.llMyBudget:
			currentFragment = MyBudgetFragment.newInstance(session, month, year);
			fragmentManager.beginTransaction().replace(R.id.container, currentFragment).commit();
			updateMenuIcons(2);
			break;
		case R.id.fab:
			AddNewDialog.newInstance(activity).show(activity.getFragmentManager(), "FragmentAddNew");
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The view is kept across onCreateView calls, so initViews and its listeners run once per
		// instance. Because getInstance always builds a new fragment, each new instance inflates
		// its own layout.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_ebanking_my_expenses_pfm, container, false);

			initViews();
		}

		return view;
	}
}

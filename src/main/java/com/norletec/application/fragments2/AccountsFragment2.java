/*
 * Displays a four-button menu (current, credit card, loan and term deposit accounts), each opening
 * MyAccountsActivity with one category of the user's accounts. newInstance stores the accounts and
 * term deposits as arguments, and onCreate reads them back into fields. On the first onCreateView
 * the fragment runs separateTermDeposits, which rewrites the accounts list. It then runs the three
 * category getters against row tables held statically by GlobalLogoutActivity. onClick hands the
 * lists built there to the next screen, so clicks before the view exists would send nulls.
 */
package com.norletec.application.fragments2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.MyAccountsActivity;
import com.norletec.application.utils.GlobalLogoutActivity;
import com.norletec.common.beans.AccountBean;

import java.util.ArrayList;
import java.util.Collections;

/**
 * This fragment is responsible for diplaying the title accounts, credit cards,
 * loans and TD accounts
 *
 */
public class AccountsFragment2 extends Fragment implements View.OnClickListener {

	// ----------------------------------------------------------
	// Data Members
	// ----------------------------------------------------------
	public static AccountsFragment2 instance = null;
	/**
	 * Built once and kept; onCreateView returns this view again while the instance lives.
	 */
	View rootView;
	Activity activity;

	/**
	 * Mutated in place by separateTermDeposits: matched term-deposit entries are removed and the
	 * deduplicated term deposits are appended.
	 */
	ArrayList<AccountBean> accounts;
	ArrayList<AccountBean> tdaArray;
	ArrayList<AccountBean> tdaAccounts;
	/**
	 * Rows whose column 1 holds a dash-free account number; A, B and C feed the current, credit
	 * and loan getters respectively.
	 */
	ArrayList<String[]> accountRowsA;
	ArrayList<String[]> accountRowsB;
	ArrayList<String[]> accountRowsC;
	ArrayList<AccountBean> currentAccounts;
	ArrayList<AccountBean> creditAccounts;
	ArrayList<AccountBean> loanAccounts;
	ArrayList<Integer> zeroBalanceIndexes;
	ArrayList<Integer> matchIndexes;
	LinearLayout currentAccountsButton;
	LinearLayout creditAccountsButton;
	LinearLayout loanAccountsButton;
	LinearLayout tdaAccountsButton;

	// ----------------------------------------------------------
	// Singleton Pattern
	// ----------------------------------------------------------
	public static AccountsFragment2 newInstance(
			ArrayList<AccountBean> accounts, ArrayList<AccountBean> tdaArray) {
		// One static instance is reused, so each call replaces the arguments of the same fragment;
		// any exception is printed and that instance is still returned.
		try {
			if (instance == null) {
				instance = new AccountsFragment2();
			}

			Bundle bundle = new Bundle();
			bundle.putSerializable("accounts_list", accounts);
			bundle.putSerializable("TDA_array", tdaArray);
			instance.setArguments(bundle);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return instance;
	}

	public ArrayList<AccountBean> getCreditAccounts() {
		ArrayList<AccountBean> creditAccountsResults = new ArrayList<AccountBean>();
		ArrayList<AccountBean> temp_res = new ArrayList<AccountBean>();
		try {
			// Each account is compared with every row, so an account listed in n rows is added n
			// times here; the second loop removes those repeats.
			for (int i = 0; i < accounts.size(); i++) {
				for (int j = 0; j < accountRowsB.size(); j++) {
					// Dashes are stripped only from the account side, e.g. "12-345" matches a row
					// whose column 1 is "12345".
					if (accounts.get(i).getAccNumber()
							.replace("-", "")
							.equals(accountRowsB.get(j)[1])) {
						temp_res.add(accounts.get(i));
					}
				}
			}

			for (AccountBean acc : temp_res) {
				boolean found = false;
				for (AccountBean results : creditAccountsResults) {
					// An account is kept only if no earlier result has the same account number or
					// is equal to it, so the first occurrence wins.
					if (results.getAccNumber().equals(acc.getAccNumber())
							|| results.equals(acc)) {
						found = true;
					}
				}
				if (!found) {
					creditAccountsResults.add(acc);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return creditAccountsResults;

	}

	public ArrayList<AccountBean> getCurrentAccounts() {
		ArrayList<AccountBean> currentAccountsResults = new ArrayList<AccountBean>();
		ArrayList<AccountBean> temp_res = new ArrayList<AccountBean>();
		try {
			// Same match-then-dedupe scheme as getCreditAccounts, against accountRowsA.
			for (int i = 0; i < accounts.size(); i++) {
				for (int j = 0; j < accountRowsA.size(); j++) {
					if (accounts.get(i).getAccNumber()
							.replace("-", "")
							.equals(accountRowsA.get(j)[1])) {
						temp_res.add(accounts.get(i));
					}
				}
			}

			for (AccountBean acc : temp_res) {
				boolean found = false;
				for (AccountBean results : currentAccountsResults) {
					if (results.getAccNumber().equals(acc.getAccNumber())
							|| results.equals(acc)) {
						found = true;
					}
				}
				if (!found) {
					currentAccountsResults.add(acc);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return currentAccountsResults;

	}

	public ArrayList<AccountBean> getLoanAccounts() {
		ArrayList<AccountBean> loanAccountsResults = new ArrayList<AccountBean>();
		ArrayList<AccountBean> temp_res = new ArrayList<AccountBean>();
		try {
			// Same match-then-dedupe scheme as getCreditAccounts, against accountRowsC.
			for (int i = 0; i < accounts.size(); i++) {
				for (int j = 0; j < accountRowsC.size(); j++) {
					if (accounts.get(i).getAccNumber()
							.replace("-", "")
							.equals(accountRowsC.get(j)[1])) {
						temp_res.add(accounts.get(i));
					}
				}
			}

			for (AccountBean acc : temp_res) {
				boolean found = false;
				for (AccountBean results : loanAccountsResults) {
					if (results.getAccNumber().equals(acc.getAccNumber())
							|| results.equals(acc)) {
						found = true;
					}
				}
				if (!found) {
					loanAccountsResults.add(acc);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return loanAccountsResults;
	}

	/**
	 * 
	 * This method is responsible for seperating the term deposits (dropping
	 * the empty ones from the tdaArray and replacing their entries in the
	 * accounts array)
	 */
	public void separateTermDeposits() {
		// No try/catch here, so tdaArray, accounts and every term deposit balance must be
		// non-null.
		zeroBalanceIndexes = new ArrayList<Integer>();
		matchIndexes = new ArrayList<Integer>();
		tdaAccounts = new ArrayList<AccountBean>();
		for (int i = 0; i < tdaArray.size(); i++) {
			// A balance counts as zero only if its trimmed text is exactly "0.00" or empty, so "0"
			// or "0.0" are kept.
			if (((tdaArray.get(i).getBalance().trim()
					.equals("0.00")))
					|| (tdaArray.get(i).getBalance().trim().isEmpty())) {
				zeroBalanceIndexes.add(i);
			}
		}

		// Walks the collected indexes from last to first; each entry is removed by object rather
		// than by index.
		for (int i = zeroBalanceIndexes.size() - 1; i >= 0; i--) {
			AccountBean temp = tdaArray.get(zeroBalanceIndexes.get(i));
			tdaArray.remove(temp);
		}

		for (int k = 0; k < tdaArray.size(); k++) {
		}

		// Keeps the first term deposit for each account number, e.g. two entries for "TD1" leave
		// one in tdaAccounts.
		for (int i = 0; i < tdaArray.size(); i++) {
			AccountBean temp = tdaArray.get(i);
			boolean found = false;
			for (int j = 0; j < tdaAccounts.size(); j++) {
				if (tdaAccounts.get(j).getAccNumber()
						.equals(temp.getAccNumber())) {
					found = true;
					break;
				}
			}
			if (found == false)
				tdaAccounts.add(temp);
		}
		for (int m = 0; m < tdaAccounts.size(); m++) {
		}

		for (int i = 0; i < accounts.size(); i++) {
		}

		// Account numbers are trimmed on both sides here. An account matching several term
		// deposits gets its index collected once.
		for (int i = 0; i < tdaAccounts.size(); i++) {
			for (int j = 0; j < accounts.size(); j++) {
				if (accounts.get(j).getAccNumber().trim()
						.equals(tdaAccounts.get(i).getAccNumber().trim())
						&& !matchIndexes.contains(j))
					matchIndexes.add(j);
			}
		}

		for (int i = 0; i < matchIndexes.size(); i++) {
		}
		// Indexes are removed from the highest down. Example: accounts [A, B, C] with term deposit
		// B' matching B gives index 1, leaving [A, C] and then [A, C, B'] after addAll.
		Collections.sort(matchIndexes);
		for (int i = matchIndexes.size() - 1; i >= 0; i--) {
			AccountBean temp = accounts.get(matchIndexes.get(i));
			accounts.remove(temp);
		}
		accounts.addAll(tdaAccounts);
	}

	/**
	 * This method is responsible for listening for key clicks o nthe
	 * Credit/Current/Loans/TDAs buttons
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Each case sends the list built in onCreateView under "accounts_list", plus a subtitle
		// for the target screen.
		case R.id.creditAccountsBtn:
			intent = new Intent(activity, MyAccountsActivity.class);
			intent.putExtra("accounts_list", this.creditAccounts);
			intent.putExtra("SubTitle", "Credit Card Accounts");
			activity.startActivity(intent);
			break;
		case R.id.curentAccountsBtn:
			intent = new Intent(activity, MyAccountsActivity.class);
			intent.putExtra("accounts_list", this.currentAccounts);
			intent.putExtra("SubTitle", "Current Accounts");
			activity.startActivity(intent);
			break;
		case R.id.loanAccountsBtn:
			intent = new Intent(activity, MyAccountsActivity.class);
			intent.putExtra("accounts_list", this.loanAccounts);
			intent.putExtra("SubTitle", "Loan Accounts");
			activity.startActivity(intent);
			break;
		case R.id.tdaAccountsBtn:
			intent = new Intent(activity, MyAccountsActivity.class);
			intent.putExtra("accounts_list", this.tdaAccounts);
			intent.putExtra("SubTitle", "Term Deposit Accounts");
			activity.startActivity(intent);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keys must match those written by newInstance; without arguments both lists stay null.
		if (getArguments() != null) {
			this.accounts = (ArrayList<AccountBean>) getArguments()
					.getSerializable("accounts_list");
			this.tdaArray = (ArrayList<AccountBean>) getArguments()
					.getSerializable("TDA_array");
		}
	}

	// -------------------------------------------------------
	// Override Methods
	// -------------------------------------------------------

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view and the category lists are built once per instance. Arguments set by a later
		// newInstance call reach onCreate but are not used to rebuild these lists here.
		// get activity
		this.activity = getActivity();
		if (rootView == null) {

			this.currentAccounts = new ArrayList<AccountBean>();
			this.creditAccounts = new ArrayList<AccountBean>();
			this.loanAccounts = new ArrayList<AccountBean>();
			// Account rows kept statically by the GlobalLogoutActivity
			if (activity instanceof GlobalLogoutActivity) {
				// If the host is not a GlobalLogoutActivity these stay null, and the three getters
				// then return empty lists.
				accountRowsA = GlobalLogoutActivity.savedLists;
				accountRowsB = GlobalLogoutActivity.savedOptions;
				accountRowsC = GlobalLogoutActivity.savedItems;
			}
			// ---------------------------------------------------------------------------------------------------
			// initialize root view
			rootView = inflater.inflate(
					R.layout.fragment_ebanking_myaccounts_new, container, false);

			currentAccountsButton = (LinearLayout) rootView
					.findViewById(R.id.curentAccountsBtn);
			creditAccountsButton = (LinearLayout) rootView
					.findViewById(R.id.creditAccountsBtn);
			loanAccountsButton = (LinearLayout) rootView
					.findViewById(R.id.loanAccountsBtn);
			tdaAccountsButton = (LinearLayout) rootView
					.findViewById(R.id.tdaAccountsBtn);
			currentAccountsButton.setOnClickListener(this);
			creditAccountsButton.setOnClickListener(this);
			loanAccountsButton.setOnClickListener(this);
			tdaAccountsButton.setOnClickListener(this);

			// Must run before the getters so they match against the rewritten accounts list, which
			// now holds the deduplicated term deposits.
			separateTermDeposits();
			loanAccounts = getLoanAccounts();
			creditAccounts = getCreditAccounts();
			currentAccounts = getCurrentAccounts();

		}

		return rootView;
	}
}

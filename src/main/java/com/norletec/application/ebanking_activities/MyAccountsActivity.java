/*
 * Shows account statistics for a list of accounts passed in by the launching screen. onCreate
 * binds the header and back button and tints the header from a stored preference. It then reads
 * the account list and subtitle from the intent, shows the subtitle as the title, and hands both
 * to an AccountStatsTask that does the loading.
 */
package com.norletec.application.ebanking_activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.accounts.AccountStatsTask;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;
import com.norletec.common.beans.AccountBean;

import java.util.ArrayList;

public class MyAccountsActivity extends GlobalLogoutActivity implements View.OnClickListener {
	/**
	 * Holds this activity as the context for the preference lookup and the stats task.
	 */
	Activity activity=this;
	LinearLayout backBtn;
	TextView titleView;
	View contentView;
	ArrayList<AccountBean> accounts;
	String subtitle;
	public static MyAccountsActivity instance;
	RelativeLayout headerRel;

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.backBtn:
			finish();
		break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_stats);

		headerRel= (RelativeLayout) findViewById(R.id.headerRel);
		backBtn= (LinearLayout) findViewById(R.id.backBtn);
		titleView= (TextView) findViewById(R.id.amountInput);
		backBtn.setOnClickListener(this);

		// The header background resource id is stored as a string preference, so Integer.parseInt
		// throws NumberFormatException if the stored value is missing or not a decimal integer.
		headerRel.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));

		// Unchecked cast; the list is null if the extra is absent and is passed to the task
		// unchanged.
		accounts= (ArrayList<AccountBean>) getIntent().getSerializableExtra("accounts_list");
		try {
			subtitle=getIntent().getStringExtra("SubTitle");
		} catch (Exception e) {
			e.printStackTrace();
		}

		titleView.setText(subtitle);
		loadAccounts();
	}

	/**
	 * Starts the task with the list and subtitle read in onCreate, so it must run after both are
	 * assigned.
	 */
	private void loadAccounts(){
		new AccountStatsTask(activity,false,accounts,subtitle).execute();
	}

	


}

/*
 * Lets the user pick a debit account, loads recharge cards for it and opens ProviderActivity with
 * them. onCreate styles the screen and starts DebitAccountTask. That task's callback stores the
 * account rows, fills the spinner, and installs a listener that, for any row except index 0,
 * records the account's currency and starts RechargeAccountTask. The recharge callback launches
 * ProviderActivity for result with the card list and the currency. On any returned result the
 * spinner goes back to index 0, and result code 10 is first passed on to this screen's caller,
 * which then closes.
 */
package com.norletec.application.ebanking_activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.accounts.DebitAccountTask;
import com.norletec.application.accounts.RechargeAccountTask;
import com.norletec.application.adapters.AccountSpinnerAdapter2;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;
import com.norletec.application.utils.ThreeArgCallback;

import java.util.ArrayList;

public class MobileTopUpActivity extends GlobalLogoutActivity implements View.OnClickListener{
	Activity activity = this;

	RelativeLayout headerRelLayout;
	LinearLayout backBtn;
	Spinner debitAccSpinner;
	ArrayList<String[]> debitAccounts;
	RelativeLayout db1RootLayout;
	/**
	 * Set from column 4 of the chosen account row before the card task starts, then sent on as an
	 * extra; empty until a non-zero position is picked.
	 */
	String counterValueCurrency = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobile_top_up);
        headerRelLayout = (RelativeLayout) findViewById(R.id.headerRel);
        headerRelLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));
        db1RootLayout = (RelativeLayout) findViewById(R.id.db1_root);
        db1RootLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey)));
        debitAccSpinner = (Spinner)activity.findViewById(R.id.debitAccSpinner);
		backBtn = (LinearLayout)findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		new DebitAccountTask(activity, new ThreeArgCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void accept(Object object, Object object2, Object object3) {
				debitAccounts = (ArrayList<String[]>)object;
				AccountSpinnerAdapter2 accountAdapter = new AccountSpinnerAdapter2(debitAccounts, activity, true);
				debitAccSpinner.setAdapter(accountAdapter);
				debitAccSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
						// Position 0 is skipped because a spinner reports its initial selection as
						// soon as the adapter is set, and the reset in onActivityResult selects it
						// too; without this check the card task would start unasked.
						if(position != 0){
							counterValueCurrency = debitAccounts.get(position)[4];
							// The position goes through AppHelper.pageCount and
							// AppHelper.reduceMod20, and their results, not the raw position, are
							// what the task receives.
							new RechargeAccountTask(activity, AppHelper.pageCount(position), AppHelper.reduceMod20(position), new ThreeArgCallback() {

								@SuppressWarnings("unchecked")
								@Override
								public void accept(Object object, Object object2, Object object3) {
									ArrayList<String[]> cardList = (ArrayList<String[]>)object;
									try{
										Intent intent = new Intent(activity, ProviderActivity.class);
										intent.putExtra("RechargeCards", cardList);
										intent.putExtra("counterValueCurrency", counterValueCurrency);
										// Request code 10; onActivityResult does not check it, and
										// reacts only to the result code.
										activity.startActivityForResult(intent, 10);
									}catch(Exception e){
										e.printStackTrace();
									}
								}
							}).execute();
							((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});


			}
		}).execute();

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		default:
			break;
		}		
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only result code 10 is forwarded, so the caller of this screen also receives 10 and can
		// close in turn.
		if(resultCode == 10){
			activity.setResult(10);
			activity.finish();
		}
		// Runs for every result, putting the spinner back on index 0 so that choosing the same
		// account again counts as a new selection and fires the listener.
		debitAccSpinner.setSelection(0);
	}
}

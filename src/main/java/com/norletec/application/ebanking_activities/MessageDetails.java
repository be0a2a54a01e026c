/*
 * Opens one inbox or outbox message. setupViews styles the background and header from stored
 * drawable ids, reads the statement key, account data, inbox flag and page from the intent extras,
 * sets the header title, and starts MessageDetailTask with those values. The activity closes on
 * back, and also when a screen it started for result returns result code 333.
 */
package com.norletec.application.ebanking_activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.accounts.MessageDetailTask;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;

public class MessageDetails extends GlobalLogoutActivity implements View.OnClickListener {
	Activity activity = this;
	RelativeLayout mainRelLayout;
	RelativeLayout headerRelLayout;
	LinearLayout backBtn;
	/**
	 * Both defaults are overwritten in setupViews by whatever the extras hold.
	 */
	int statementKey = 0;
	int page = 1;
	TextView headerTitleTxt;
	boolean isInbox = false;
	String[] accData;

	private void setupViews(){
		mainRelLayout = (RelativeLayout)findViewById(R.id.mainRel);
		mainRelLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey)));
		headerRelLayout = (RelativeLayout)findViewById(R.id.headerRel);
		headerRelLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));
		statementKey = getIntent().getExtras().getInt("ROUTINE_ARG_STATEMENT_KEY");
		accData = getIntent().getExtras().getStringArray("ACC_DATA_KEY");
		isInbox = getIntent().getExtras().getBoolean("isInbox", false);
		// Bundle.getInt returns 0 for a missing key, so without a "page" extra the task gets page
		// 0, not the field's initial 1.
		page = getIntent().getExtras().getInt("page");
		headerTitleTxt = (TextView)findViewById(R.id.headerTitle);
		backBtn = (LinearLayout)findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		
		
		// isInbox defaults to false, so an intent without the flag shows the Outbox title.
		if(!isInbox){
			headerTitleTxt.setText("Outbox");
		}
		else{
			headerTitleTxt.setText("Inbox");
		}
		// Started only after all extras are read, because the task takes them as constructor
		// arguments.
		new MessageDetailTask(activity,statementKey,isInbox,page).execute();
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.message_details);
		setupViews();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if(resultCode == 333){
			finish();
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backBtn:
			finish();
			break;

		}
		
	}

}

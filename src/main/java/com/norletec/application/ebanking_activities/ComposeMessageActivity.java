/*
 * Opens the secure-message compose screen and starts the background work that fills it. setupViews
 * applies the stored background resources and styles the send button. It then reads the boolean
 * extra "isReply": a new message runs SecureMessageTask, and a reply runs MessageSubjectLoader
 * with the "ROUTINE_ARG_STATEMENT_KEY" and "PAGE" int extras. onCreate must set the content view
 * before setupViews; onClick handles only the back button.
 */
package com.norletec.application.ebanking_activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norletec.application.R;
import com.norletec.application.accounts.MessageSubjectLoader;
import com.norletec.application.accounts.SecureMessageTask;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;

public class ComposeMessageActivity extends
GlobalLogoutActivity implements OnClickListener{
	Activity activity = this;
	RelativeLayout mainLayout, headerLayout, sendButton;
	LinearLayout backButton;
	boolean replyMode;
	
	private void setupViews()
	{
		mainLayout = (RelativeLayout)findViewById(R.id.mainRel);
		// The preference stores a drawable resource id as a decimal string; a non-numeric value
		// throws and stops setup.
		mainLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey)));
		headerLayout  =(RelativeLayout)findViewById(R.id.headerRel);
		headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));
		backButton = (LinearLayout)findViewById(R.id.backBtn);
		backButton.setOnClickListener(this);
		sendButton = (RelativeLayout)findViewById(R.id.sendMsgBtn);
		sendButton.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));

		// Requires intent extras; getExtras() is null without them. A missing "isReply" key reads
		// as false and selects the new-message path.
		replyMode = getIntent().getExtras().getBoolean("isReply");

		if(!replyMode) {
			new SecureMessageTask(activity).execute();
		}else{
			int statementType = getIntent().getExtras().getInt("ROUTINE_ARG_STATEMENT_KEY");
			int page = getIntent().getExtras().getInt("PAGE");
			// getInt returns 0 for either missing key, so the loader then receives 0 for the
			// statement type or page.
			new MessageSubjectLoader(activity,statementType,page).execute();
		}
	}
	
	@Override
	public void onClick(View view) 
	{
		switch(view.getId())
		{
			case R.id.backBtn:
				finish();
			break;
		}
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.compose_message_act);
		setupViews();
	}
}

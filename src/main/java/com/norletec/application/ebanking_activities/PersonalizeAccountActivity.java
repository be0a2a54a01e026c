/*
 * Shows one account's personalized name and number for editing, taking them from the launching
 * intent's "data" string array along with the "routine_args" and "page" ints. onCreate inflates
 * the layout and calls initViews, which must call getAccountsSummary first because the views are
 * filled from accountData at index 3 (the name) and index 0 (the number). After filling the views
 * it starts a PersonalizedNameTask with the activity and the two ints. Every close path runs
 * finish, which also hides the soft keyboard.
 */
package com.norletec.application.ebanking_activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.accounts.PersonalizedNameTask;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;

public class PersonalizeAccountActivity extends GlobalLogoutActivity implements View.OnClickListener{
	
	TextView headerTitleView,personalizedNameView,accountNumberView;
	EditText nameInput; 
	String [] accountData;
	int routineArgs;
	int pageIndex;

	LinearLayout backLayout;
	RelativeLayout submitLayout;
	RelativeLayout mainLayout;
	RelativeLayout headerLayout;
	Activity activity=this;
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.backBtn)this.finish();
	}
	private void initViews() {
		getAccountsSummary();
		mainLayout = (RelativeLayout)findViewById(R.id.mainRel);
		// The preference holds a drawable resource id stored as text; Integer.parseInt throws
		// NumberFormatException if the stored value is not a decimal integer.
		mainLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey)));

		headerLayout = (RelativeLayout)findViewById(R.id.mainHeaderRel);
		headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));


		backLayout = (LinearLayout)findViewById(R.id.backBtn);
		backLayout.setOnClickListener(this);
		
		submitLayout = (RelativeLayout)findViewById(R.id.submitBtn);
		// The submit button only gets its themed background in this class; no click listener is
		// attached here.
		submitLayout.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));

		personalizedNameView = findViewById(R.id.personalizedName);
		
		headerTitleView = findViewById(R.id.headerTitle);
		headerTitleView.setText("Personalize My Accounts");
		
		accountNumberView = findViewById(R.id.accountNumber);
			
		nameInput = findViewById(R.id.personalizedNameInput);

		personalizedNameView.setText(accountData[3]);
		accountNumberView.setText("acct # "+accountData[0]);
		nameInput.setText((accountData[3]));
		// Puts the cursor after the prefilled name so typing extends it instead of inserting at
		// the start.
		nameInput.setSelection(nameInput.getText().length());

		// The task receives routineArgs and pageIndex exactly as they came from the intent.
		new PersonalizedNameTask(activity, routineArgs, pageIndex).execute();

	}
	private void getAccountsSummary(){

		// getExtras() is null when the intent carries no extras, so this line throws then; a
		// missing "data" array makes the accountData reads in initViews fail.
		accountData = getIntent().getExtras().getStringArray("data");
		routineArgs = getIntent().getExtras().getInt("routine_args");
		pageIndex = getIntent().getExtras().getInt("page");
	}
	@Override
	public void finish(){
		super.finish();
		// Hiding the keyboard inside finish covers both the back button and any other caller of
		// finish.
		AppHelper.hideKeyboard(activity);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personalize_acc_act);
		initViews();
	}


}

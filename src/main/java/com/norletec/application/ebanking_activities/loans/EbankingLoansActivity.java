/*
 * Shows a list screen for one category of banking products, chosen by the "type" string in the
 * launching intent's extras. onCreate inflates the layout and calls initViews. initViews themes
 * the header and root layouts from stored preferences, sets a title that matches the type and
 * starts a LoansTask with that type. The back button closes the screen.
 */
package com.norletec.application.ebanking_activities.loans;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.accounts.LoansTask;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;

public class EbankingLoansActivity extends GlobalLogoutActivity implements OnClickListener {

	ListView loansList;

	Activity activity = this;
	RelativeLayout headerLayout, rootLayout;
	LinearLayout backButton;
	String loanType = "";
	TextView titleText;

	private void initViews() {
		headerLayout = (RelativeLayout) findViewById(R.id.headerRel);
		// The preference holds a drawable resource id as decimal text; Integer.parseInt throws
		// NumberFormatException if that text is not numeric, which makes onCreate fail.
		headerLayout
				.setBackgroundResource(Integer.parseInt(AppPreferences
						.getInstance(activity).getPref(
								AppPreferences.headerBackgroundKey)));
		rootLayout = (RelativeLayout) findViewById(R.id.db1_root);
		rootLayout
				.setBackgroundResource(Integer.parseInt(AppPreferences
						.getInstance(activity).getPref(
								AppPreferences.blurredBackgroundKey)));

		// Requires extras with a "type" entry. An unrecognised value keeps the title from the
		// layout but is still passed to LoansTask.
		loanType = this.getIntent().getExtras().getString("type");
		loansList = (ListView) findViewById(R.id.loansList);
		titleText = (TextView) findViewById(R.id.amountInput);
		backButton = (LinearLayout) findViewById(R.id.backBtn);
		backButton.setOnClickListener(this);
		if (loanType.equals("corporate_loans")) {
			titleText.setText("Your Corporate Loans");
		} else if (loanType.equals("retail_loans")) {
			titleText.setText("Your Retail Loans");
		}
		else if(loanType.equals("cards_loans")){
			titleText.setText("Your Cards");
		}
		else if (loanType.equals("letters_credit")) {
			titleText.setText("Your Letters of Credit");
		} else if (loanType.equals("letters_guar")) {
			titleText.setText("Your Letters of Guarantee");
		}
		else if (loanType.equals("business_loans")) {
			titleText.setText("Your Business Loans");
			// Business loans get their own title but are requested as "corporate_loans", so
			// LoansTask receives the remapped value.
			loanType="corporate_loans";
		}
		// Execute loans task
		new LoansTask(activity, false, loanType).execute();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ebank_loans_act);
		initViews();
	}

}

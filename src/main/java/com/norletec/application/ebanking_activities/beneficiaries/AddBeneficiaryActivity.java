/*
 * Shows a form for adding a beneficiary and submits it. On creation the layout is inflated and
 * initViews wires the buttons, marks mandatory labels and starts NewBeneficiaryTask. That task's
 * result supplies a transaction id and the tabv1, tabv9, tabv10_1 and user values, which are kept
 * in fields before the form body is shown. onClick checks the typed fields, then passes them with
 * those stored values in one Bundle to EditBeneficiaryTask. The stored values stay null until the
 * initial task has reported back.
 */
package com.norletec.application.ebanking_activities.beneficiaries;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.beneficiary.EditBeneficiaryTask;
import com.norletec.application.beneficiary.NewBeneficiaryTask;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.GlobalLogoutActivity;
import com.norletec.application.utils.ResultCallback;

public class AddBeneficiaryActivity extends GlobalLogoutActivity implements View.OnClickListener {

	Activity activity = this;
	LinearLayout backButton;
	RelativeLayout submitButton;
	ScrollView bodyScroll;
	EditText nameInput, accNumberInput, firstNameInput, lastNameInput,
			relationInput, transfDescInput, benefContactInput;
	TextView accNumberTxt, firstNameTxt, lastNameTxt, relationTxt,
			transfDescTxt, benefContactTxt;
	/**
	 * Written only by the NewBeneficiaryTask callback in initViews and read back on submit; they
	 * are null until that callback runs.
	 */
	String transactionId, tabv1Value, tabv9Value, tabv10Value, userId;

	private void initViews() {
		backButton = (LinearLayout) findViewById(R.id.backBtn);
		backButton.setOnClickListener(this);
		submitButton = (RelativeLayout) findViewById(R.id.submitBtn);
		submitButton.setOnClickListener(this);
		
		submitButton.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));
		
		bodyScroll = (ScrollView) findViewById(R.id.bodyScroll);
		// The form body stays hidden until NewBeneficiaryTask delivers its values; the callback
		// below makes it visible again.
		bodyScroll.setVisibility(View.GONE);
		nameInput = (EditText) findViewById(R.id.nameInput);
		nameInput.setTextColor(Color.WHITE);
		accNumberInput = (EditText) findViewById(R.id.accNumberInput);
		firstNameInput = (EditText) findViewById(R.id.firstNameInput);
		lastNameInput = (EditText) findViewById(R.id.lastNameInput);
		relationInput = (EditText) findViewById(R.id.relationInput);
		transfDescInput = (EditText) findViewById(R.id.transfDescInput);
		benefContactInput = (EditText) findViewById(R.id.benefContactInput);
		accNumberTxt = (TextView) findViewById(R.id.accNumberTxt);
		firstNameTxt = (TextView) findViewById(R.id.firstNameTxt);
		lastNameTxt = (TextView) findViewById(R.id.lastNameTxt);
		relationTxt = (TextView) findViewById(R.id.relationTxt);
		transfDescTxt = (TextView) findViewById(R.id.transfDescTxt);
		benefContactTxt = (TextView) findViewById(R.id.benefContactTxt);
		// Each label gets a red asterisk through HTML to mark it as mandatory. These six labels
		// match the six fields checked on submit; the name field gets no label here and is not
		// checked.
		accNumberTxt
				.setText(Html
						.fromHtml("Contoso Account Number<font color='#ff0000'> *</font>"));
		firstNameTxt.setText(Html
				.fromHtml("First Name<font color='#ff0000'> *</font>"));
		lastNameTxt.setText(Html
				.fromHtml("Last Name<font color='#ff0000'> *</font>"));
		relationTxt
				.setText(Html
						.fromHtml("Relationship with the Beneficiary<font color='#ff0000'> *</font>"));
		transfDescTxt
				.setText(Html
						.fromHtml("Transfer Description<font color='#ff0000'> *</font>"));
		benefContactTxt
				.setText(Html
						.fromHtml("Beneficiary’s Contact Number<font color='#ff0000'> *</font>"));
		new NewBeneficiaryTask(activity, new ResultCallback() {

			@Override
			public void onResult(Object result) {
				// The result is cast to a Bundle. The keys read here are the same keys written
				// into the submit Bundle, so EditBeneficiaryTask receives the values under
				// unchanged names.
				Bundle afterInitAddBeneficiary = (Bundle) result;
				transactionId = afterInitAddBeneficiary
						.getString("key_transactionID");
				tabv1Value = afterInitAddBeneficiary
						.getString("tabv1");
				tabv9Value = afterInitAddBeneficiary
						.getString("tabv9");
				tabv10Value = afterInitAddBeneficiary
						.getString("tabv10_1");
				userId = afterInitAddBeneficiary.getString("user");
				bodyScroll.setVisibility(View.VISIBLE);
			}
		}).execute();

	}

	@Override
	public void onClick(View v) {
		String nameInputStr, accNumberInputStr, firstNameInputStr, lastNameInputStr, relationInputStr, transfDescInputStr, benefContactInputStr;
		Bundle b;
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.submitBtn:
			b = new Bundle();

			nameInputStr = nameInput.getText().toString();
			accNumberInputStr = accNumberInput.getText().toString();
			firstNameInputStr = firstNameInput.getText().toString();
			lastNameInputStr = lastNameInput.getText().toString();
			relationInputStr = relationInput.getText().toString();
			transfDescInputStr = transfDescInput.getText().toString();
			benefContactInputStr = benefContactInput.getText().toString();
			// Only exact empty strings count as missing, so a field holding only a space passes.
			// The name field is sent but not required.
			if (accNumberInputStr.equals("") || firstNameInputStr.equals("")
					|| lastNameInputStr.equals("")
					|| relationInputStr.equals("")
					|| transfDescInputStr.equals("")
					|| benefContactInputStr.equals("")) {
				AppHelper.showToast(activity, "Fill Mandatory Fields");
			} else {
				// The bracket class allows letters, digits, dot and a literal question mark, and
				// no spaces. "AB12.34" passes, while "AB 12" or "AB-12" gets the toast. An empty
				// string would match, but empties were already rejected above.
				if(accNumberInputStr.matches("[a-zA-Z0-9.?]*")){
					b.putString("nameInputStr", nameInputStr);
					b.putString("accNumberInputStr", accNumberInputStr);
					b.putString("firstNameInputStr", firstNameInputStr);
					b.putString("lastNameInputStr", lastNameInputStr);
					b.putString("relationInputStr", relationInputStr);
					b.putString("transfDescInputStr", transfDescInputStr);
					b.putString("benefContactInputStr", benefContactInputStr);
					b.putString("key_transactionID", transactionId);
					b.putString("tabv1", tabv1Value);
					b.putString("tabv9", tabv9Value);
					b.putString("tabv10_1", tabv10Value);
					b.putString("user", userId);
					new EditBeneficiaryTask(activity, b).execute();	
				} else {
					AppHelper.showToast(activity, "No special characters (&,_,\",!,$,#,%,etc..) and spaces are allowed");
				}

			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, because its findViewById lookups search this
		// layout.
		setContentView(R.layout.add_benef_act);
		initViews();
	}

}

/*
 * Collects the details of a beneficiary at another bank and creates it in two network steps. The
 * BIC, sort code and country labels open either BIC_SwiftActivity for a list pick or a
 * BicSortDialog. List picks come back through onActivityResult, which fills the chosen-value
 * labels and sets bankCountryCode. That code drives the rest: for US or CA the sort code is
 * mandatory and the BIC optional, otherwise the reverse, and both click routing and submit checks
 * branch on it. On submit the values go into a Bundle that OtherBankBeneficiaryTask's result
 * completes before BeneficiaryCreateTask runs.
 */
package com.norletec.application.ebanking_activities.beneficiaries;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.fragments.BicSortDialog;
import com.norletec.application.model.NamedCode;
import com.norletec.application.beneficiary.BeneficiaryCreateTask;
import com.norletec.application.beneficiary.OtherBankBeneficiaryTask;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.GlobalLogoutActivity;
import com.norletec.application.utils.ResultCallback;

public class AddNonBeneficiaryActivity extends GlobalLogoutActivity implements
		View.OnClickListener {

	Activity activity = this;
	LinearLayout backButton;
	RelativeLayout submitButton;
	BicSortDialog sortOptionsDialog;
	ImageView addFieldButton;
	EditText nameInput, accNumberInput, firstNameInput, lastNameInput,
			address1Input, address2Input, relationInput, bankName1Input,
			bankName2Input, bankBranchInput, bankStreetInput, bankTownInput,
			transfDescInput;
	TextView accNumberTxt, firstNameTxt, lastNameTxt, fullAddress1Txt,
			relationTxt, bankName1Txt, bicTxt, transfDescTxt;
	TextView bicChosenTxt, bankCountryChosenTxt, sortCodeChosenTxt, bankCountryTxt, sortCodeTxt;
	/**
	 * Filled from the OtherBankBeneficiaryTask result just before BeneficiaryCreateTask starts;
	 * within this class they are read only there.
	 */
	String transactionKey, tabv1Value, tabv7Value, userId;
	/**
	 * Holds the string array from the latest BIC or sort code pick; only its first element is
	 * used.
	 */
	String[] pickedValues;
	/**
	 * Starts empty rather than null, so the equals checks work before a country is picked. An
	 * empty code counts as neither US nor CA, so the BIC is treated as mandatory, and submit
	 * rejects the missing country.
	 */
	String bankCountryCode = "";

	private void initViews() {
		backButton = (LinearLayout) findViewById(R.id.backBtn);
		backButton.setOnClickListener(this);
		bicTxt = (TextView) findViewById(R.id.BICTxt);
		bicTxt.setOnClickListener(this);
		bicChosenTxt = (TextView) findViewById(R.id.BICChoosenTxt);
		bicChosenTxt.setOnClickListener(this);
		sortCodeChosenTxt = (TextView) findViewById(R.id.sortCodeChosenTxt);
		sortCodeChosenTxt.setOnClickListener(this);
		sortCodeTxt = (TextView) findViewById(R.id.sortCodeTxt);
		sortCodeTxt.setOnClickListener(this);
		bankCountryChosenTxt = (TextView)findViewById(R.id.bankCountryChosen);
		bankCountryChosenTxt.setOnClickListener(this);
		bankCountryTxt = (TextView)findViewById(R.id.bankCountryTxt);
		transfDescTxt = (TextView)findViewById(R.id.transfDescTxt);
		bankCountryTxt.setOnClickListener(this);
		submitButton = (RelativeLayout) findViewById(R.id.submitBtn);
		submitButton.setOnClickListener(this);
		submitButton.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));
		addFieldButton = (ImageView) findViewById(R.id.addFieldBtn);
		addFieldButton.setOnClickListener(this);
		nameInput = (EditText) findViewById(R.id.nameInput);
		nameInput.setTextColor(Color.WHITE);
		accNumberInput = (EditText) findViewById(R.id.accNumberInput);
		// Shows capital letters and a search action on the keyboard for the account number; the
		// submit check still accepts lower case.
		accNumberInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		accNumberInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		firstNameInput = (EditText) findViewById(R.id.firstNameInput);
		lastNameInput = (EditText) findViewById(R.id.lastNameInput);
		address1Input = (EditText) findViewById(R.id.address1Input);
		address2Input = (EditText) findViewById(R.id.address2Input);
		relationInput = (EditText) findViewById(R.id.relationInput);
		bankName1Input = (EditText) findViewById(R.id.bankName1Input);
		bankName2Input = (EditText) findViewById(R.id.bankName2Input);
		bankBranchInput = (EditText) findViewById(R.id.bankBranchInput);
		bankStreetInput = (EditText) findViewById(R.id.bankStreetInput);
		bankTownInput = (EditText) findViewById(R.id.bankTownInput);
		transfDescInput = (EditText) findViewById(R.id.transfDescInput);
		accNumberTxt = (TextView) findViewById(R.id.accNumberTxt);
		firstNameTxt = (TextView) findViewById(R.id.firstNameTxt);
		lastNameTxt = (TextView) findViewById(R.id.lastNameTxt);
		fullAddress1Txt = (TextView) findViewById(R.id.fullAddress1Txt);
		relationTxt = (TextView) findViewById(R.id.relationTxt);
		bankName1Txt = (TextView) findViewById(R.id.bankName1Txt);
		// The BIC label starts marked as mandatory, matching the non-US/CA routing for an empty
		// bankCountryCode. onActivityResult moves the asterisk once a country is picked.
		accNumberTxt
				.setText(Html
						.fromHtml("IBAN/Account Number<font color='#ff0000'> *</font>"));
		firstNameTxt.setText(Html
				.fromHtml("First Name<font color='#ff0000'> *</font>"));
		lastNameTxt.setText(Html
				.fromHtml("Last Name<font color='#ff0000'> *</font>"));
		fullAddress1Txt.setText(Html
				.fromHtml("Full Address 1<font color='#ff0000'> *</font>"));
		relationTxt.setText(Html
				.fromHtml("Relationship<font color='#ff0000'> *</font>"));
		bankName1Txt.setText(Html
				.fromHtml("Bank Name 1<font color='#ff0000'> *</font>"));
		bicTxt.setText(Html.fromHtml("BIC / Swift Code<font color='#ff0000'> *</font>"));
		bankCountryTxt.setText(Html.fromHtml("Bank Country/Region<font color='#ff0000'> *</font>"));
		transfDescTxt.setText(Html.fromHtml("Transfer Description<font color='#ff0000'> *</font>"));			
		submitButton.setOnClickListener(this);
	}

	/**
	 * Empties one of the two chosen-code labels: true clears the BIC label, false the sort code
	 * label. bankCountryCode and pickedValues are left unchanged.
	 */
	public void clearCodeText(boolean isBlockCountry) {
		if (isBlockCountry) {
			bicChosenTxt.setText("");
		} else {
			sortCodeChosenTxt.setText("");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null Intent, as when the picker is left with back, changes nothing. The branch is
		// chosen by resultCode, not requestCode, so it depends on the code the picker sets: 329
		// for BIC, 328 for sort code, 327 for a country. The Intent must carry extras.
		if (data != null) {
			if (resultCode == 329) {
				pickedValues = data.getExtras().getStringArray("dataPick");
				// Only the first picked element is shown, and that label text is what submit sends
				// as the BIC.
				bicChosenTxt.setText(pickedValues[0]);
			} else if (resultCode == 328) {
				pickedValues = data.getExtras().getStringArray("dataPick");
				sortCodeChosenTxt.setText(pickedValues[0]);
			} else if (resultCode == 327) {
				// A country pick arrives as a serializable NamedCode. Its name is shown, and its
				// code is kept for routing and validation.
				NamedCode chosen = (NamedCode) data.getExtras().getSerializable("dataPick");
				bankCountryChosenTxt.setText(chosen.getName());
				bankCountryCode = chosen.getCode();
				// US and CA make the sort code mandatory and the BIC optional; every other code
				// does the reverse. For example, a pick with code "FR" puts the asterisk on BIC /
				// Swift Code.
				if (bankCountryCode.equals("US") || bankCountryCode.equals("CA")) {
					sortCodeTxt.setText(Html
							.fromHtml("Sort Code<font color='#ff0000'> *</font>"));
					bicTxt.setText(Html.fromHtml("BIC / Swift Code"));
				} else {
					sortCodeTxt.setText(Html.fromHtml("Sort Code"));
					bicTxt.setText(Html.fromHtml("BIC / Swift Code<font color='#ff0000'> *</font>"));
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		String nameInputStr = "";
		String accNumberInputStr = "";
		String firstNameInputStr = "";
		String lastNameInputStr = "";
		String address1InputStr = "";
		String address2InputStr = "";
		String relationInputStr = "";
		String bankName1InputStr = "";
		String bankName2InputStr = "";
		String bankBranchInputStr = "";
		String bankStreetInputStr = "";
		String bankTownInputStr = "";
		String BICChoosenTxtStr = "";
		String sortCodeChosenStr = "";
		String fieldsStr = "";
		Intent intent;
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		// Both country labels open the picker in Bank mode with request code 328. The returned
		// pick is recognised by its resultCode in onActivityResult.
		case R.id.bankCountryTxt:
			intent = new Intent(activity,BIC_SwiftActivity.class);
			intent.putExtra("title", "Bank");
			startActivityForResult(intent, 328);	
			break;
		case R.id.bankCountryChosen:
			intent = new Intent(activity,BIC_SwiftActivity.class);
			intent.putExtra("title", "Bank");
			startActivityForResult(intent, 328);
			break;
		case R.id.BICChoosenTxt:
			// For US or CA the BIC label opens a BicSortDialog built with true. Elsewhere it opens
			// the Swift list with request code 329.
			if (bankCountryCode.equals("US") || bankCountryCode.equals("CA")) {
				sortOptionsDialog = BicSortDialog.newInstance(true);
				sortOptionsDialog.show(activity.getFragmentManager(),"FragmentBICSortOptions");
			} else {
				intent = new Intent(activity, BIC_SwiftActivity.class);
				intent.putExtra("title", "Swift");
				startActivityForResult(intent, 329);
			}
			break;
		case R.id.BICTxt:
			if (bankCountryCode.equals("US") || bankCountryCode.equals("CA")) {
				sortOptionsDialog = BicSortDialog.newInstance(true);
				sortOptionsDialog.show(activity.getFragmentManager(),"FragmentBICSortOptions");
			} else {
				intent = new Intent(activity, BIC_SwiftActivity.class);
				intent.putExtra("title", "Swift");
				startActivityForResult(intent, 329);
			}
			break;
		case R.id.sortCodeTxt:
			// Sort code routing mirrors the BIC case: US and CA get the Sort list, and other
			// countries get the dialog built with false.
			if (bankCountryCode.equals("US") || bankCountryCode.equals("CA")) {
				intent = new Intent(activity, BIC_SwiftActivity.class);
				intent.putExtra("title", "Sort");
				startActivityForResult(intent, 328);
			} else {
				sortOptionsDialog = BicSortDialog.newInstance(false);
				sortOptionsDialog.show(activity.getFragmentManager(),"FragmentBICSortOptions");
			}
			break;
		case R.id.sortCodeChosenTxt:
			if (bankCountryCode.equals("US") || bankCountryCode.equals("CA")) {
				intent = new Intent(activity, BIC_SwiftActivity.class);
				intent.putExtra("title", "Sort");
				startActivityForResult(intent, 328);
			} else {
				sortOptionsDialog = BicSortDialog.newInstance(false);
				sortOptionsDialog.show(activity.getFragmentManager(),"FragmentBICSortOptions");
			}
			break;
		case R.id.submitBtn:
			// Every field is read, the optional ones included, and put into the Bundle before
			// validation, so whichever branch passes sends the same Bundle.
			nameInputStr = nameInput.getText().toString();
			accNumberInputStr = accNumberInput.getText().toString();
			firstNameInputStr = firstNameInput.getText().toString();
			lastNameInputStr = lastNameInput.getText().toString();
			address1InputStr = address1Input.getText().toString();
			address2InputStr = address2Input.getText().toString();
			relationInputStr = relationInput.getText().toString();
			bankName1InputStr = bankName1Input.getText().toString();
			bankName2InputStr = bankName2Input.getText().toString();
			bankBranchInputStr = bankBranchInput.getText().toString();
			bankStreetInputStr = bankStreetInput.getText().toString();
			bankTownInputStr = bankTownInput.getText().toString();
			BICChoosenTxtStr = bicChosenTxt.getText().toString();
			sortCodeChosenStr = sortCodeChosenTxt.getText().toString();
			fieldsStr = transfDescInput.getText().toString();

			Bundle b = new Bundle();
			b.putString("nameInputStr", nameInputStr);
			b.putString("accNumberInputStr", accNumberInputStr);
			b.putString("firstNameInputStr", firstNameInputStr);
			b.putString("lastNameInputStr", lastNameInputStr);
			b.putString("address1InputStr", address1InputStr);
			b.putString("address2InputStr", address2InputStr);
			b.putString("relationInputStr", relationInputStr);
			b.putString("bankName1InputStr", bankName1InputStr);
			b.putString("bankName2InputStr", bankName2InputStr);
			b.putString("bankBranchInputStr", bankBranchInputStr);
			b.putString("bankStreetInputStr", bankStreetInputStr);
			b.putString("bankTownInputStr", bankTownInputStr);
			b.putString("BICChoosenTxtStr", BICChoosenTxtStr);
			// The country is sent by its code, not the displayed name.
			b.putString("bankCountry_CODE", bankCountryCode);
			b.putString("sortCodeChosenStr", sortCodeChosenStr);
			// The transfer description is stored with putSerializable under fieldsStr; a String is
			// Serializable, so it is stored as that String.
			b.putSerializable("fieldsStr", fieldsStr);
			// The non-US/CA branch requires the BIC and leaves the sort code optional. An unpicked
			// country, with an empty code, lands here and fails the empty check on
			// bankCountryCode.
			if (!bankCountryCode.equals("US") && !bankCountryCode.equals("CA")) {
				if (accNumberInputStr.equals("") || firstNameInputStr.equals("") || lastNameInputStr.equals("")
						|| address1InputStr.equals("") || relationInputStr.equals("") || bankName1InputStr.equals("")
						|| BICChoosenTxtStr.equals("") || bankCountryCode.equals("") || fieldsStr.equals("")) {
					AppHelper.showToast(activity,"Fill all mandatory fields");
				} else {
					// Allows letters, digits, dot and a literal question mark, and no spaces:
					// "AB123456" passes, while "AB12 3456" gets the toast below.
					if(accNumberInputStr.matches("[a-zA-Z0-9.?]*")){
						// Creation runs in two steps. OtherBankBeneficiaryTask returns key, tabv1,
						// tabv7_1 and user, and only then is BeneficiaryCreateTask started, so it
						// always gets those values.
						new OtherBankBeneficiaryTask(activity, new ResultCallback() {

							@Override
							public void onResult(Object result) {
								Bundle afterNewBenefS2 = (Bundle) result;
								transactionKey = afterNewBenefS2
										.getString("key");
								tabv1Value = afterNewBenefS2
										.getString("tabv1");
								tabv7Value = afterNewBenefS2
										.getString("tabv7_1");
								userId = afterNewBenefS2
										.getString("user");
								// The four returned values are written into b, the Bundle built
								// above. b is never reassigned, so the anonymous class can capture
								// it.
								b.putString("key", transactionKey);
								b.putString("tabv1", tabv1Value);
								b.putString("tabv7_1", tabv7Value);
								b.putString("user", userId);
								new BeneficiaryCreateTask(activity, b).execute();
							}
						}).execute();		
					} else {
						AppHelper.showToast(activity, "No special characters (&,_,\",!,$,#,%,etc..) and spaces are allowed");
					}		
				}
			} else {
				// In the US/CA branch the sort code takes the BIC's place among the mandatory
				// fields.
				if (accNumberInputStr.equals("") || firstNameInputStr.equals("") || lastNameInputStr.equals("")
						|| address1InputStr.equals("") || relationInputStr.equals("") || bankName1InputStr.equals("")
						|| sortCodeChosenStr.equals("") || bankCountryCode.equals("") || fieldsStr.equals("")) {
					AppHelper.showToast(activity,"Fill all mandatory fields");
				} else {
					// This class also contains a space, so "AB12 3456" passes here though it fails
					// in the other branch; the toast below accordingly leaves out spaces.
					if(accNumberInputStr.matches("[a-zA-Z0-9.? ]*")){
						// This is the same two-step chain as the other branch:
						// BeneficiaryCreateTask starts only inside the callback, after b holds
						// key, tabv1, tabv7_1 and user.
						new OtherBankBeneficiaryTask(activity, new ResultCallback() {

							@Override
							public void onResult(Object result) {
								Bundle afterNewBenefS2 = (Bundle) result;
								transactionKey = afterNewBenefS2
										.getString("key");
								tabv1Value = afterNewBenefS2
										.getString("tabv1");
								tabv7Value = afterNewBenefS2
										.getString("tabv7_1");
								userId = afterNewBenefS2
										.getString("user");
								b.putString("key", transactionKey);
								b.putString("tabv1", tabv1Value);
								b.putString("tabv7_1", tabv7Value);
								b.putString("user", userId);
								new BeneficiaryCreateTask(activity, b).execute();
							}
						}).execute();
					} else {
						AppHelper.showToast(activity, "No special characters (&,_,\",!,$,#,%,etc..) are allowed");
					}					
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
		setContentView(R.layout.add_non_benef_act);
		initViews();
	}

}

/*
 * Collects a non-client's name, email, phone, gender and country, and starts RegisterUserTask once
 * every value passes validation. The country comes back from CountriesPicker through
 * onActivityResult and gender from the segmented control. The text fields are read only when
 * proceed is tapped.
 */
package com.norletec.application;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletec.application.tasks.RegisterUserTask;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.GlobalActivity;

import info.hoang8f.android.segmented.SegmentedGroup;

public class NotClient extends GlobalActivity implements View.OnClickListener {
	Activity activity = this;

	TextView countriesBtn, proceedBtn;
    EditText emailInput, phoneInput;
    EditText nameInput;
    SegmentedGroup genderGroup;
    RelativeLayout mainLayout;
    ImageView logoView;

	/**
	 * gender starts as "Male" and country as empty, so registration stays blocked until a country
	 * is picked.
	 */
	String name = "", email = "", phone = "", gender = "Male", country = "";

	private void initViews() {
		mainLayout = (RelativeLayout) findViewById(R.id.mainRel);

		// The background preference holds a drawable resource id stored as a decimal string.
		mainLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey)));

		proceedBtn = (TextView) findViewById(R.id.proceedBtn);
		proceedBtn.setOnClickListener(this);

		countriesBtn = (TextView) findViewById(R.id.countries);
		countriesBtn.setOnClickListener(this);

		nameInput = (EditText) findViewById(R.id.name);
		emailInput = (EditText) findViewById(R.id.email);
		phoneInput = (EditText) findViewById(R.id.phone);
		logoView = (ImageView) findViewById(R.id.ivNotClientLogo);

		proceedBtn.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));
		logoView.setBackground(AgeThemeResources.getLogoDrawable(activity));

		genderGroup = (SegmentedGroup) findViewById(R.id.segmentedGroup);
		genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any other checked id leaves gender unchanged.
				switch (checkedId) {
					case R.id.maleBtn:
						gender = "Male";
						break;
					case R.id.femaleBtn:
						gender = "Female";
						break;

					default:
						break;
				}

			}

		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// AppConstants.countryPickerCode is both the picker's request code and the result code accepted
		// here. Only resultCode is compared.
		if (data != null && resultCode == AppConstants.countryPickerCode) {
			// The picked name is kept for validation and also shown on the button.
			country = data.getStringExtra("country_name");

			countriesBtn.setText(country);

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.proceedBtn:
				name = nameInput.getText().toString();
				email = emailInput.getText().toString();
				phone = phoneInput.getText().toString();

				// The phone is saved before any check runs, so it is stored even when the
				// validation below stops registration.
				AppPreferences.getInstance(activity).saveValue(AppPreferences.phoneNumberKey, phone);

				// Checks run in order and stop at the first failure: empty field, email format,
				// name pattern, then phone length. Example: name "Ann-Marie" passes the empty and
				// email checks but fails [a-zA-Z ]+ because of the hyphen. Phone "12345" has
				// length 5 and is rejected.
				if (name.equals("") || email.equals("") || phone.equals("") || country.equals("") || gender.equals("")) {
					AppHelper.showToast(activity, "Fill all fields.");
				} else {
					if (CookieStore2.isValidEmail(email)) {
						if (name.matches("[a-zA-Z ]+")) {
							if (phone.length() < 6) {
								AppHelper.showToast(activity, "Enter a valid phone number");
							} else {
								new RegisterUserTask(activity, name, phone, email, gender, country).execute();
							}
						} else {
							AppHelper.showToast(activity, "Name should only contains letters");
						}
					} else {
						AppHelper.showToast(activity, "Enter a valid email address");
					}

				}
				break;
			case R.id.countries:
				// The picker's reply arrives in onActivityResult under the same code.
				startActivityForResult(new Intent(activity, CountriesPicker.class),AppConstants.countryPickerCode);
				break;
			default:
				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.not_client);

		initViews();

	}

}

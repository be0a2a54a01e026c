/*
 * Entry screen with two buttons. The client button opens EbankingLoginChooser. The non-client
 * button opens MenuPage when BackgroundTask reports a non-zero login state, or NotClient
 * otherwise. Backgrounds and the logo come from stored preferences and AgeThemeResources.
 */
package com.norletec.application;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.BackgroundTask;
import com.norletec.application.utils.GlobalActivity;

public class MainActivity extends GlobalActivity implements View.OnClickListener {
	TextView clientButton, nonClientButton;
	Activity activity = this;
	String startDay = "";
	long startMonth = 0;
	RelativeLayout mainLayout;
	BackgroundTask loginSession;
	ImageView logoImage;

	private void initViews() {
		mainLayout = (RelativeLayout) findViewById(R.id.mainRel);
		// An empty stored background falls back to blurred_bg_1; a non-empty value must be a
		// numeric resource id for Integer.parseInt.
		if (!AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey).equals(""))
			mainLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey)));
		else mainLayout.setBackgroundResource(R.drawable.blurred_bg_1);
		loginSession = new BackgroundTask(activity);
		clientButton = findViewById(R.id.client_main);
		clientButton.setOnClickListener(this);
		nonClientButton = findViewById(R.id.notclient_main);
		nonClientButton.setOnClickListener(this);
		// getStringExtra returns null when the extra is absent, replacing the empty default; the
		// long extra falls back to 0.
		startDay = getIntent().getStringExtra("datePickedForCall");
		startMonth = getIntent().getLongExtra("timeForAgeCateg", 0);
		logoImage = (ImageView) findViewById(com.norletec.application.R.id.ivMainLogo);
		clientButton.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));
		nonClientButton.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));
		logoImage.setBackground(AgeThemeResources.getLogoDrawable(activity));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.client_main:
				startActivity(new Intent(activity, EbankingLoginChooser.class));
				break;
			case R.id.notclient_main:
				// Any non-zero login state counts as an active session.
				if (loginSession.getLoginState() != 0) {
					startActivity(new Intent(activity, MenuPage.class));
				} else {
					Intent i = new Intent(this, NotClient.class);
					activity.startActivity(i);
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		initViews();
	}
}

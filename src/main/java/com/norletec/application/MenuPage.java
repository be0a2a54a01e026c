/*
 * Home shell with a side drawer, where each drawer entry swaps a fragment into R.id.container and
 * sets the header title. onCreate clears the logout flag and calls setupViews. setupViews starts
 * the update check and rating prompt, wires the drawer and shows HomeFragment; when launched with
 * push "1" it first opens the news details. A back press always returns to HomeFragment, and
 * leaving takes two presses on home within two seconds, tracked by exitPending and a delayed
 * reset. AgeThemeResources decides which drawer entries are visible.
 */
package com.norletec.application;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norletec.application.fragments.AboutFragment;
import com.norletec.application.fragments.AboutFragment2;
import com.norletec.application.fragments.ContactUsFragment;
import com.norletec.application.fragments.EventsFragment;
import com.norletec.application.fragments.FraudFragment;
import com.norletec.application.fragments.HomeFragment;
import com.norletec.application.fragments.LocatorsFragment;
import com.norletec.application.fragments.NewsFragment;
import com.norletec.application.tasks.LogoutTask;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.GlobalActivity;
import com.madx.updatechecker.lib.UpdateRunnable;

import org.codechimp.apprater.AppRater;

public class MenuPage extends GlobalActivity implements View.OnClickListener {
	Activity activity = this;
	/**
	 * Set by the first back press on home and cleared 2000 ms later; while it is true, another
	 * back press exits.
	 */
	boolean exitPending = false;
	public RelativeLayout mainLayout;
	String newsId = "";
	/**
	 * Push flag read from launch extras; the value "1" opens NewsDetailsActivity for newsId.
	 */
	String pushType = "0";
	RelativeLayout menuLayout;
	ImageView homeIcon, newsIcon, aboutIcon, infoIcon, tipsIcon, reportIcon, locatorIcon, sponsorIcon;
	FragmentManager fragmentManager;
	/**
	 * Reassigned on each fragment change, because a committed transaction cannot be reused.
	 */
	FragmentTransaction fragmentTransaction;
	public ImageView openMenuButton;
	DrawerLayout drawerLayout;
	TextView headerTitle;
	LinearLayout homeLayout, locatorLayout, fraudLayout, newsLayout, tipsLayout, infoLayout, aboutLayout;
	LinearLayout eventsLayout, getInTouchLayout, devByLayout;
	TextView userNameText, creditsText, reportText;

	private void setupViews() {
        //START IN APP UPDATER
        final UpdateRunnable updater = new UpdateRunnable(activity, new Handler());

        updater.force(true);

        updater.start();
        //END IN APP UPDATER

        //start app rater
        AppRater.app_launched(activity);
        //end app rater
		if (AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey).equals(""))AppPreferences.getInstance(activity).saveValue(AppPreferences.birthdayKey, "25");
		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		mainLayout = findViewById(R.id.mainRel);
		drawerLayout = findViewById(R.id.mainDrawer);
		openMenuButton = (ImageView) findViewById(R.id.openMenu);
		openMenuButton.setOnClickListener(this);
		headerTitle = (TextView) findViewById(R.id.headerTitle);
		userNameText = (TextView) findViewById(R.id.userNameTxt);
		menuLayout = (RelativeLayout) findViewById(R.id.rlMenu);
		homeIcon = (ImageView) findViewById(R.id.ivHome);
		newsIcon = (ImageView) findViewById(R.id.ivNews);
		aboutIcon = (ImageView) findViewById(R.id.ivAbout);
		infoIcon = (ImageView) findViewById(R.id.ivInfo);
		infoIcon.setImageDrawable(AgeThemeResources.getInfoIcon(activity));
		tipsIcon = (ImageView) findViewById(R.id.ivTips);
		reportIcon = (ImageView) findViewById(R.id.ivReport);
		locatorIcon = (ImageView) findViewById(R.id.ivLocator);
		sponsorIcon = findViewById(R.id.ivSponsorHead);
		reportText = findViewById(R.id.tvReport);
		creditsText = (TextView) findViewById(R.id.euriskoTxt);
		creditsText.setText(AppHelper.fromHtml("Designed and Developed by <br><b>Example Studio</b>"));

		// With launch extras, push "1" first starts NewsDetailsActivity with the same newsid and
		// push flag; HomeFragment is loaded in the container either way. A missing push extra
		// leaves pushType null and skips the news screen.
		if (getIntent().getExtras() != null) {
			pushType = getIntent().getExtras()
					.getString("push");
			newsId = getIntent().getExtras().getString(
					"newsid");
			if (pushType != null) {
				if (pushType.equals("1")) {
					Intent i = new Intent(getApplicationContext(),
							NewsDetailsActivity.class);
					i.putExtra("newsid", newsId);
					i.putExtra("push", "1");
					startActivity(i);
				}
			}
			replaceFragmentWithFade(HomeFragment.newInstance());
		} else
			replaceFragmentWithFade(HomeFragment.newInstance());

		headerTitle.setText("");

		homeLayout = (LinearLayout) findViewById(R.id.homeLin);
		homeLayout.setOnClickListener(this);
		newsLayout = (LinearLayout) findViewById(R.id.newsLin);
		newsLayout.setOnClickListener(this);
		// This and the following drawer entries take their visibility from AgeThemeResources, so
		// which items appear depends on those values.
		newsLayout.setVisibility(AgeThemeResources.getFirstBandHiddenVisibility(activity));

		locatorLayout = (LinearLayout) findViewById(R.id.LocatorLin);
		locatorLayout.setOnClickListener(this);
		locatorLayout.setVisibility(AgeThemeResources.getEarlyBandVisibility(activity));

		eventsLayout = (LinearLayout) findViewById(R.id.EventsLin);
		eventsLayout.setOnClickListener(this);
		eventsLayout.setVisibility(AgeThemeResources.getUpperBandShownVisibility(activity));

		fraudLayout = (LinearLayout) findViewById(R.id.fraudLin);
		fraudLayout.setOnClickListener(this);
		fraudLayout.setVisibility(AgeThemeResources.getEarlyBandHiddenVisibility(activity));

		tipsLayout = (LinearLayout) findViewById(R.id.tipsAdvicesLin);
		tipsLayout.setOnClickListener(this);

		infoLayout = (LinearLayout) findViewById(R.id.infoLin);
		infoLayout.setOnClickListener(this);

		aboutLayout = (LinearLayout) findViewById(R.id.aboutLin);
		aboutLayout.setOnClickListener(this);

		devByLayout = (LinearLayout) findViewById(R.id.devByLin);
		devByLayout.setOnClickListener(this);

		getInTouchLayout = (LinearLayout) findViewById(R.id.GetInTouchLin);
		getInTouchLayout.setOnClickListener(this);
		getInTouchLayout.setVisibility(AgeThemeResources.getFirstBandVisibility(activity));

		userNameText.setText(AppPreferences.getInstance(activity).getName());

		menuLayout.setBackground(AgeThemeResources.getSideMenuBackground(activity));
		homeIcon.setImageDrawable(AgeThemeResources.getHomeIcon(activity));
		newsIcon.setImageDrawable(AgeThemeResources.getNewsIcon(activity));
		reportIcon.setImageDrawable(AgeThemeResources.getReportIcon(activity));
		tipsIcon.setImageDrawable(AgeThemeResources.getInfoIconPlain(activity));
		sponsorIcon.setImageDrawable(AgeThemeResources.getLogoDrawable(activity));
		reportText.setText(AgeThemeResources.getReportIncidentText(activity));
	}

	/**
	 * Same steps as replaceFragmentWithFade. Each call begins and commits a fresh transaction
	 * without adding to the back stack, so back presses are handled by onBackPressed rather than
	 * by popping fragments.
	 */
	public void replaceFragment(Fragment fragment) {
		fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.container, fragment);
		fragmentTransaction.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		fragmentTransaction.commit();
	}

	public void replaceFragmentWithFade(Fragment fragment) {
		fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.container, fragment);
		fragmentTransaction.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		fragmentTransaction.commit();
	}

	/**
	 * Outside HomeFragment, a back press loads a new HomeFragment and clears the title. On home,
	 * the first press arms exitPending and shows a toast; a second press within 2000 ms calls
	 * super.onBackPressed() and then finish().
	 */
	@Override
	public void onBackPressed() {
		if (getCurrentFragment() instanceof HomeFragment) {
			if (exitPending) {
				super.onBackPressed();
				finish();
			} else {
				exitPending = true;
				Toast.makeText(activity, "Hit back one more time to exit", Toast.LENGTH_SHORT).show();
				try {
					// Home is reloaded as a fresh instance even though it is already shown.
					replaceFragmentWithFade(HomeFragment.newInstance());
					headerTitle.setText("");
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Second back press must come within two seconds
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						exitPending = false;
					}
				}, 2000);
			}
		} else {
			try {
				replaceFragmentWithFade(HomeFragment.newInstance());
				headerTitle.setText("");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Any tap other than the menu button closes the drawer before acting.
		if (view.getId() != R.id.openMenu)
			drawerLayout.closeDrawers();
		switch (view.getId()) {
			case (R.id.homeLin):
				replaceFragmentWithFade(HomeFragment.newInstance());
				headerTitle.setText("");
				break;
			case (R.id.newsLin):
				replaceFragmentWithFade(NewsFragment.getInstance());
				headerTitle.setText("News");
				break;
			case (R.id.EventsLin):
				replaceFragmentWithFade(EventsFragment.getInstance());
				headerTitle.setText("Events");
				break;
			case (R.id.GetInTouchLin):
				replaceFragmentWithFade(new ContactUsFragment());
				headerTitle.setText("Get In Touch");
				break;
			case (R.id.LocatorLin):
				replaceFragmentWithFade(new LocatorsFragment());
				headerTitle.setText("Locators");
				break;
			case (R.id.fraudLin):
				replaceFragmentWithFade(FraudFragment.getInstance());
				headerTitle.setText(AgeThemeResources.getReportIncidentText(activity));
				break;
			// This entry only changes the title; the fragment in the container stays as it was.
			case (R.id.tipsAdvicesLin):
				headerTitle.setText("Tips And Advices");
				break;
			case (R.id.infoLin):
				replaceFragmentWithFade(AboutFragment2.getInstance());
				headerTitle.setText("Info");
				break;
			case (R.id.aboutLin):
				replaceFragmentWithFade(AboutFragment.getInstance());
				headerTitle.setText("About");
				break;
			case (R.id.devByLin):
				// Opens the credits page in a browser; the header title still changes here.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.examplestudio.example"));
				startActivity(browserIntent);
				headerTitle.setText("Settings");
				break;
			case (R.id.openMenu):
				drawerLayout.openDrawer(Gravity.START);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_page);
		// Static flag on LogoutTask, reset each time this screen is created.
		LogoutTask.loggingOut = false;
		// On recreation the push extra is dropped, so setupViews does not start
		// NewsDetailsActivity a second time.
		if (savedInstanceState != null)
			getIntent().removeExtra("push");
		setupViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume, so a name saved while another screen was in front appears here.
		userNameText.setText(AppPreferences.getInstance(activity).getName());
	}

	/**
	 * Fragment currently in R.id.container, or null before the first commit has run; onBackPressed
	 * uses it to tell whether home is showing.
	 */
	public Fragment getCurrentFragment() {
		return getSupportFragmentManager().findFragmentById(R.id.container);
	}
}

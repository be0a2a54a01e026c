/*
 * Shows the home screen's icon grid, choosing its layout and its click handling from the age
 * stored in preferences, and asks a remote config task whether to show a donation dialog.
 * onCreateView inflates the layout, initViews binds and themes the views and starts a showcase
 * tour, and fetchConfig then runs LandingPopupTask. onResume rebuilds the grid through
 * applyLayoutForAgeGroup every time the fragment becomes visible. The build methods fill menuItems
 * and hand it to MenuAdapter, whose constructor also reloads the remember-me and fingerprint flags
 * that the click handlers read. Each grid cell carries its label and position as view tags, and a
 * click is routed by age to one of four handlers, where tapping the last cell at certain grid
 * sizes switches between the condensed and expanded grid.
 */
package com.norletec.application.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.norletec.application.ContactUsActivity;
import com.norletec.application.CustomiseMenuActivity;
import com.norletec.application.EbankingLoginChooser;
import com.norletec.application.EventActivity;
import com.norletec.application.LoanSimulatorsActivity;
import com.norletec.application.LocatorsActivity;
import com.norletec.application.MenuPage;
import com.norletec.application.ProductsActivity;
import com.norletec.application.R;
import com.norletec.application.RealEstateActivity;
import com.norletec.application.ReferAFriendActivity;
import com.norletec.application.SpecialDealsActivity;
import com.norletec.application.UsefulLinksActivity;
import com.norletec.application.model.ConfigResponse;
import com.norletec.application.tasks.LandingPopupTask;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.DateUtils2;
import com.norletec.application.utils.DrawableItem;
import com.norletec.application.utils.ShowcaseHelper;
import com.norletec.common.beans.AccountBean;
import com.norletec.common.beans.LoansBean;

import java.util.ArrayList;

/**
 * A fragment showing the home menu grid of the application.
 */
public class HomeFragment extends Fragment implements View.OnClickListener{

	/**
	 * Set by newInstance and cleared in onDestroy only while it still points at the fragment being
	 * destroyed, so an older fragment's teardown does not wipe a newer instance.
	 */
	public static HomeFragment instance;
	
	GridView menuGrid;

	TextView customizeText;

    ImageView cardImage;

	LinearLayout llCustomise;

	/**
	 * Host activity, cached in initViews. Several paths cast it to MenuPage or AppCompatActivity,
	 * so hosting this fragment in any other activity type throws ClassCastException.
	 */
	Activity ac;

    View v;

	/**
	 * Cells currently shown, rebuilt from scratch by each build method. The click handlers compare
	 * its size to decide whether the tapped last cell is the More/Less toggle.
	 */
	ArrayList<DrawableItem> menuItems;
	ArrayList<AccountBean> accounts;
    ArrayList<AccountBean> cards;
	ArrayList<LoansBean> loans;

    RelativeLayout customise;
    int count;
    /**
     * Kept so onClick does not show a second card dialog while one is still added.
     */
    CardDialogFragment cardFragment;

	LandingPopupTask detailsLandingPopup;

	/**
	 * Kept so fetchConfig does not stack a second donation dialog while the first is still added.
	 */
	DonationDialogFragment donationDialog;

	/**
	 * Reloaded from preferences whenever a MenuAdapter is constructed, which happens on every grid
	 * rebuild. Read only by the My Accounts branches of the click handlers.
	 */
	boolean isRememberMe;
	boolean fingerPrintEnabled;

    /**
     * Creates a fragment and records it in the static instance field, replacing any earlier one.
     */
    public static HomeFragment newInstance() {
		instance = new HomeFragment();
		return instance;
	}

	/**
	 * Builds the menu grid matching the age group stored in the preferences:
	 * under 14, from 14 to 17, and from 18 on.
	 * 
	 * @param isExpanded
	 *            a boolean that specifies whether the menu should be displayed
	 *            in its expanded form or not.
	 */
	@SuppressWarnings("unused")
	private void applyLayoutForAgeGroup(boolean isExpanded) {

        // The birthday preference must hold the age as a decimal integer string. Any other value
        // makes parseInt throw NumberFormatException, and the grid is then not built.
        int age = Integer.parseInt(AppPreferences.getInstance(ac).getPref(AppPreferences.birthdayKey));

        // Example: age 16 goes to buildMenuWithOrder, and age 30 goes to buildCustomMenu just like
        // age 20. The grids for 18 and over are built the same way, but MenuAdapter still routes
        // their clicks to different handlers.
        if(age < 14){
            buildDefaultMenu();
        } else if (age >= 14 && age < 18){
            buildMenuWithOrder(isExpanded);
        } else if(age >= 18 && age < 25){
            buildCustomMenu(isExpanded);
        } else {
            buildCustomMenu(isExpanded);
        }

	}

	private void initViews() {

		// ac must be assigned first, because every helper call below reads it. The fragment is
		// attached here since initViews runs from onCreateView.
		ac = getActivity();

		// set the height of the grid as a function of the screen height
		RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				AppHelper.getScreenHeight(ac) / 3);
		// Pinned to the bottom of the parent. On a 1920-pixel-high screen the grid starts 640
		// pixels tall, the same height the build methods later give the condensed grid.
		layoutparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        cardImage = (ImageView) v.findViewById(R.id.ivCard);

		llCustomise = (LinearLayout) v.findViewById(R.id.llCustomize);

		customizeText = (TextView) v.findViewById(R.id.tvCustomize);

		menuGrid = (GridView) v.findViewById(R.id.menuHomeGrid);

		menuGrid.setLayoutParams(layoutparams);

		customise = (RelativeLayout) v.findViewById(R.id.customizeBtn);

		// Clicks on the customise button, and later on the card image, go to this fragment's
		// onClick.
		customise.setOnClickListener(this);

		accounts = new ArrayList<AccountBean>();
        cards = new ArrayList<AccountBean>();
		loans = new ArrayList<LoansBean>();

		// These three lists run in parallel: entry i of the views, hints and dismiss flags
		// describes the same showcase step, so they must be filled in matching order and to equal
		// length.
		ArrayList<View> showcaseViews = new ArrayList<View>();
		ArrayList<String> showcaseHints = new ArrayList<String>();
		ArrayList<Boolean> showcaseDismisses = new ArrayList<Boolean>();

		showcaseViews.add(customise);
		// Reaches into MenuPage for its side-menu button, so that field must already be set when
		// this fragment's view is created.
		showcaseViews.add(((MenuPage) ac).openMenuButton);

		showcaseHints.add("Click on customize to arrange the order of the icons");
		showcaseHints.add("Click here to access the side menu");

		showcaseDismisses.add(true);
		showcaseDismisses.add(true);

        // The same theming is repeated in onResume, so a theme change made elsewhere is applied
        // when the user returns.
        cardImage.setVisibility(AgeThemeResources.getSideMenuVisibility(ac));
        cardImage.setImageDrawable(AgeThemeResources.getCardBackground(ac));
        cardImage.setOnClickListener(this);

		menuGrid.setBackgroundColor(AgeThemeResources.getTransparentAccentColor(ac));
		llCustomise.setBackgroundColor(AgeThemeResources.getTransparentAccentColor(ac));
        customise.setBackground(AgeThemeResources.getVeryRoundedWhiteBackground(ac));
		customizeText.setTextColor(AgeThemeResources.getTierGreyColor(ac));

		ShowcaseHelper.showSequence(ac, "1", showcaseViews, showcaseHints, showcaseDismisses);
	}

	/**
	 * Starts LandingPopupTask. On success the callback publishes session values and decides
	 * whether to show the donation dialog. On failure nothing happens, so the AppConstants session
	 * fields keep their previous values.
	 */
	public void fetchConfig() {

		detailsLandingPopup = new LandingPopupTask(ac, false, new LandingPopupTask.LandingPopupCallback() {

			@Override
			public void onSuccess(Object object) {

                ConfigResponse configResponse = (ConfigResponse) object;
                // Token, session id, user id and cookie go into static AppConstants fields, where
                // other code can read them after this callback.
                AppConstants.sessionToken = configResponse.getSessionToken();
                AppConstants.sessionId = configResponse.getSessionId();
                AppConstants.cachedUserId = configResponse.getUserId();
                AppConstants.cachedCookie = configResponse.getCookie();

                try {

                    // The donation interval in days is read from the config's selected-tab field.
                    // A non-numeric value falls back to 0, and then any non-negative day gap in
                    // the check below passes, so the dialog can appear every time
                    // shouldShowDonation is true.
                    AppConstants.donationPopupFrequency = Integer.parseInt(configResponse.getSelectedTab());

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    AppConstants.donationPopupFrequency = 0;
                }

                // The date the donation dialog was last shown, written with
                // DateUtils2.getCurrentDate(). An empty value is treated as never shown, so the
                // first eligible config shows the dialog at once.
                String lastDonationShown = AppPreferences.getInstance(ac).getPref("SHOW_LIMIT_FREQUENCY_DONATION_DATE");

                if (lastDonationShown.isEmpty()) {

                    if (configResponse != null && configResponse.shouldShowDonation()) {

                        // Skips showing when a previous donation dialog is still attached to the
                        // fragment manager.
                        if (donationDialog == null || !donationDialog.isAdded()) {
                            donationDialog = DonationDialogFragment.newInstance(configResponse);
                            donationDialog.show(((AppCompatActivity) ac).getSupportFragmentManager(), "withDrawInfoDialog");

                            // Saving today's date starts the interval that the else branch
                            // measures against.
                            AppPreferences.getInstance(ac).saveValue("SHOW_LIMIT_FREQUENCY_DONATION_DATE", DateUtils2.getCurrentDate());
                        }
                    }

                } else {

                    if (configResponse != null && configResponse.shouldShowDonation()) {

                        if (donationDialog == null || !donationDialog.isAdded()) {

                            // Example: if the dialog was last shown three days ago and the
                            // frequency is 7, then 3 >= 7 fails and nothing is shown. The dialog
                            // returns once seven days have passed.
                            String todaysDate = DateUtils2.getCurrentDate();

                            // show the dialog again once the configured number of days has passed
                            if (DateUtils2.getDaysBetween(lastDonationShown, todaysDate) >= AppConstants.donationPopupFrequency) {

                                donationDialog = DonationDialogFragment.newInstance(configResponse);
                                donationDialog.show(((AppCompatActivity) ac).getSupportFragmentManager(), "withDrawInfoDialog");

                                // Overwriting the stored date restarts the interval from today.
                                AppPreferences.getInstance(ac).saveValue("SHOW_LIMIT_FREQUENCY_DONATION_DATE", DateUtils2.getCurrentDate());
                            }
                        }
                    }
                }
			}

			@Override
			public void onFailure(Object object) {
			}
		});

		detailsLandingPopup.execute();
	}

	/**
	 * Generates the menu grid according to the saved order, used for the age
	 * group from 18 on. The condensed menu shows five icons and a More item.
	 * @param isExpanded
	 * 				a boolean that is true if the menu grid is expanded and false
	 * 				otherwise
	 */
	public void buildCustomMenu(boolean isExpanded) {
		// A new list replaces the old one instead of clearing it, so the adapter currently
		// attached keeps its own list until the new adapter is set at the end.
		menuItems = new ArrayList<DrawableItem>();
		String savedMenu;
		ArrayList<DrawableItem> items = new ArrayList<DrawableItem>();

        // The icon and name arrays must be index-aligned: entry i of each makes one DrawableItem.
        // The loop length comes from the icons array, so the names array must be at least as long.
        TypedArray ageThemeIcons = AgeThemeResources.getMenuIconsArray(ac);
        TypedArray ageThemeNames = AgeThemeResources.getMenuTextsArray(ac);

		for (int i = 0; i < ageThemeIcons.length(); i++) {
            Drawable drawable = ageThemeIcons.getDrawable(i);
			String name = ageThemeNames.getString(i);
			items.add(new DrawableItem(drawable, name));
		}

		// The saved menu is a comma-separated list of indices into items. For example, "3,0,1"
		// shows item 3 first. An index outside items throws IndexOutOfBoundsException, and a
		// non-integer token throws NumberFormatException.
		savedMenu = AppPreferences.getInstance(ac).getMenu();

		// Starts as Less for the expanded grid, and the condensed branches switch it to More, so
		// the last cell always names the state a tap would switch to.
		String moreButtonText = "Less";
		if (savedMenu.equals("")) {
			// Expanded height example: a 1920-pixel screen gives 1920 / 2.5 = 768 pixels, against
			// 640 for the condensed grid.
			if (isExpanded) {
				// Display expanded menu: organize the layout parameters of the
				// grid and show the icons
				RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						(int) (AppHelper.getScreenHeight(ac) / 2.5));
				layoutparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				menuGrid.setLayoutParams(layoutparams);
				for (int i = 0; i < items.size(); i++) {
					menuItems.add(items.get(i));
				}
			} else {
				// Display condensed menu: organize the layout parameters of the
				// grid and show the icons
				RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						AppHelper.getScreenHeight(ac) / 3);
				layoutparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

				menuGrid.setLayoutParams(layoutparams);
				for (int i = 0; i < items.size(); i++) {
					// Only the first five items are kept. With the More cell appended this gives
					// six cells, which is the size the click handlers treat as "tap last cell to
					// expand".
					if (i < 5) {
						menuItems.add(items.get(i));
					}
				}
				moreButtonText = "More";
			}
		} else {
			String[] menu = savedMenu.split(",");
			if (isExpanded) {
				// Display expanded menu: organize the layout parameters of the
				// grid and show the icons
				RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						(int) (AppHelper.getScreenHeight(ac) / 2.5));
				layoutparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				menuGrid.setLayoutParams(layoutparams);
				for (int i = 0; i < menu.length; i++) {
					// Every saved index is shown in saved order, so the expanded grid has one cell
					// per saved entry plus the Less cell.
					menuItems.add(items.get(Integer.parseInt(menu[i])));
				}
			} else {
				// Display condensed menu: organize the layout parameters of the
				// grid and show the icons
				RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						AppHelper.getScreenHeight(ac) / 3);
				layoutparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				menuGrid.setLayoutParams(layoutparams);
				for (int i = 0; i < menu.length; i++) {
					if (i < 5) {
						menuItems.add(items.get(Integer.parseInt(menu[i])));
					}
				}
				moreButtonText = "More";
			}
		}
		// The more item is created as a DrawableItem
		DrawableItem moreItem;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			moreItem = new DrawableItem(
					getResources().getDrawable(R.drawable.more_home,
                            getActivity().getTheme()),
					moreButtonText);
		} else {
			moreItem = new DrawableItem(
					getResources().getDrawable(R.drawable.more_home),
					moreButtonText);
		}
        moreItem = new DrawableItem(AgeThemeResources.getMoreHomeIcon(ac),moreButtonText);

		// The toggle cell is appended last, so its position is always menuItems.size() - 1, the
		// position the click handlers test.
		items.add(moreItem);
		menuItems.add(moreItem);
        // The typed arrays are released only after all drawables and strings have been read from
        // them; they must not be read after recycle.
        ageThemeNames.recycle();
        ageThemeIcons.recycle();
		// Constructing the adapter also reloads the remember-me and fingerprint flags from
		// preferences.
		MenuAdapter dAdapter = new MenuAdapter(menuItems, false);
		menuGrid.setAdapter(dAdapter);
	}
	/**
	 * Generates the full menu grid according to the saved order, without a
	 * More item. Used for the age group under 14.
	 */
	public void buildDefaultMenu() {
		menuItems = new ArrayList<DrawableItem>();
		String savedMenu;
		ArrayList<DrawableItem> items = new ArrayList<DrawableItem>();

        TypedArray ageThemeIcons = AgeThemeResources.getMenuIconsArray(ac);
        TypedArray ageThemeNames = AgeThemeResources.getMenuTextsArray(ac);

        for (int i = 0; i < ageThemeIcons.length(); i++) {
            Drawable drawable = ageThemeIcons.getDrawable(i);
            String name = ageThemeNames.getString(i);
			items.add(new DrawableItem(drawable, name));
		}
		savedMenu = AppPreferences.getInstance(ac).getMenu();
		// This builder never adds a toggle cell and never changes the grid height, so the grid
		// keeps the one-third height set in initViews. This matches onMenuClickLegacy, which has
		// no toggle check.
		if (!savedMenu.equals("")) {
			String[] menu = savedMenu.split(",");
			for (int i = 0; i < menu.length; i++) {
				menuItems.add(items.get(Integer.parseInt(menu[i])));
			}
		} else {
			for (int i = 0; i < items.size(); i++) {
				menuItems.add(items.get(i));
			}
		}
        ageThemeNames.recycle();
        ageThemeIcons.recycle();
		MenuAdapter dAdapter = new MenuAdapter(menuItems, false);
		menuGrid.setAdapter(dAdapter);
	}
	/**
	 * Generates the menu grid according to the saved order, used for the age
	 * group from 14 to 17. The condensed menu shows five icons and a More item.
	 * @param isExpanded
	 * 				a boolean that is true if the menu grid is expanded and false
	 * 				otherwise
	 */
	public void buildMenuWithOrder(boolean isExpanded) {
		menuItems = new ArrayList<DrawableItem>();
		String savedMenu;
		ArrayList<DrawableItem> items = new ArrayList<DrawableItem>();

        TypedArray ageThemeIcons = AgeThemeResources.getMenuIconsArray(ac);
        TypedArray ageThemeNames = AgeThemeResources.getMenuTextsArray(ac);

        for (int i = 0; i < ageThemeIcons.length(); i++) {
            Drawable drawable = ageThemeIcons.getDrawable(i);
            String name = ageThemeNames.getString(i);
			items.add(new DrawableItem(drawable, name));
		}

		savedMenu = AppPreferences.getInstance(ac).getMenu();


		// Follows the same rules as buildCustomMenu: five items plus More when condensed, every
		// item plus Less when expanded, with the saved order applied when present.
		String moreButtonText = "Less";
		if (savedMenu.equals("")) {
			if (isExpanded) {
				// Display expanded menu: organize the layout parameters of the
				// grid and show the icons
				RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						(int) (AppHelper.getScreenHeight(ac) / 2.5));
				layoutparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				menuGrid.setLayoutParams(layoutparams);
				for (int i = 0; i < items.size(); i++) {
					menuItems.add(items.get(i));
				}
			} else {
				// Display condensed menu: organize the layout parameters of the
				// grid and show the icons
				RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						AppHelper.getScreenHeight(ac) / 3);
				layoutparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				menuGrid.setLayoutParams(layoutparams);
				for (int i = 0; i < items.size(); i++) {
					if (i < 5) {
						menuItems.add(items.get(i));
					}
				}
				moreButtonText = "More";
			}
		} else {
			String[] menu = savedMenu.split(",");

			if (isExpanded) {
				// Display expanded menu: organize the layout parameters of the
				// grid and show the icons
				RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						(int) (AppHelper.getScreenHeight(ac) / 2.5));
				layoutparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				menuGrid.setLayoutParams(layoutparams);
				for (int i = 0; i < menu.length; i++) {
					menuItems.add(items.get(Integer.parseInt(menu[i])));
				}
			} else {
				// Display condensed menu: organize the layout parameters of the
				// grid and show the icons
				RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						AppHelper.getScreenHeight(ac) / 3);
				layoutparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				menuGrid.setLayoutParams(layoutparams);
				for (int i = 0; i < menu.length; i++) {
					if (i < 5) {
						menuItems.add(items.get(Integer.parseInt(menu[i])));
					}
				}
				moreButtonText = "More";
			}
		}
		// The more item is created as a DrawableItem
		DrawableItem moreItem;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			moreItem = new DrawableItem(
					getResources().getDrawable(R.drawable.more_home,
							getActivity().getTheme()),
					moreButtonText);
		} else {
			moreItem = new DrawableItem(
					getResources().getDrawable(R.drawable.more_home),
					moreButtonText);
		}
        moreItem = new DrawableItem(AgeThemeResources.getMoreHomeIcon(ac),moreButtonText);

		// Appended last so the toggle sits at menuItems.size() - 1 for onMenuClickV14.
		items.add(moreItem);
		menuItems.add(moreItem);
        ageThemeNames.recycle();
        ageThemeIcons.recycle();
		MenuAdapter dAdapter = new MenuAdapter(menuItems, false);
		menuGrid.setAdapter(dAdapter);
	}
	/**
	 * Defines what each icon does when clicked, for the age group from 25 on.
	 * @param view a view that is clicked on.
	 */
	public void onMenuClickCurrent(View view) {

		// Reads the tags MenuAdapter.getView writes: the label under app_namee and the position
		// under allow_gps. A view without the position tag would fail when the null tag is unboxed
		// to int.
		String txt = (String) view.getTag(R.string.app_namee);
		int pos = (Integer) view.getTag(R.string.allow_gps);
		// A condensed grid has six cells, so tapping the last one expands it. An expanded grid of
		// 9 or 12 cells collapses. For example, a saved order of eight entries plus Less gives 9
		// cells. At other sizes the tap falls through to the label checks, where More and Less
		// match no branch.
		if ((pos == (menuItems.size() - 1)) && (menuItems.size() == 6)) {
			applyLayoutForAgeGroup(true);
		} else if ((pos == (menuItems.size() - 1)) && (menuItems.size() == 9)) {
			applyLayoutForAgeGroup(false);
		} else if ((pos == (menuItems.size() - 1)) && (menuItems.size() == 12)) {
			applyLayoutForAgeGroup(false);
		} else if (txt.equals("My Accounts")) {

			// Only a non-empty tokenCookie together with remember-me and fingerprint asks for the
			// fingerprint, which then opens the e-banking menu; every other state opens
			// EbankingLoginChooser with forFirstLogin set to true.
			if ((EbankingLoginChooser.tokenCookie != null)
					&& !EbankingLoginChooser.tokenCookie.equals("")) {

				if (isRememberMe) {
					if (fingerPrintEnabled) {
						((MenuPage) getActivity()).enableFingerprintLogin(false, 3);
					} else {
						startActivity(new Intent(ac,EbankingLoginChooser.class).putExtra("forFirstLogin", true));
					}
				} else {
					startActivity(new Intent(ac,EbankingLoginChooser.class).putExtra("forFirstLogin", true));
				}
			} else if ((EbankingLoginChooser.tokenCookie != null)
					&& EbankingLoginChooser.tokenCookie.equals("")) {

				startActivity(new Intent(ac, EbankingLoginChooser.class).putExtra("forFirstLogin", true));
			} else if (EbankingLoginChooser.tokenCookie == null) {
				startActivity(new Intent(ac, EbankingLoginChooser.class).putExtra("forFirstLogin", true));
			} else {
				startActivity(new Intent(ac,EbankingLoginChooser.class).putExtra("forFirstLogin", true));
			}
		} else if (txt.equals("Products")) {
			startActivity(new Intent(ac, ProductsActivity.class));
		} else if (txt.equals("Loan Simulator")) {
			Intent in = new Intent(ac, LoanSimulatorsActivity.class);
			in.putExtra("isFromProducts", false);
			in.putExtra("isHeaderVisible", false);
			startActivity(in);
		} else if (txt.equals("Real Estate")) {
			startActivity(new Intent(ac, RealEstateActivity.class));
		} else if (txt.equals("Locator")) {
			startActivity(new Intent(ac, LocatorsActivity.class));
		} else if (txt.equals("Useful Links")) {
			startActivity(new Intent(ac, UsefulLinksActivity.class));
		} else if (txt.equals("Refer a Friend")) {
			startActivity(new Intent(ac, ReferAFriendActivity.class));
		} else if (txt.equals("Contact Us")) {
			startActivity(new Intent(ac, ContactUsActivity.class));
		} else if (txt.equals("Products")) {
			startActivity(new Intent(ac, ProductsActivity.class));
		} else if (txt.equals("Your Guide")) {
			startActivity(new Intent(ac, UsefulLinksActivity.class));
		} else if (txt.equals("Get In Touch")) {
			startActivity(new Intent(ac, ContactUsActivity.class));
		} else if (txt.equals("Anghami")) {
			// Starts an ACTION_VIEW intent through the host activity, handing the link to
			// whichever app handles it. If no app can, startActivity throws
			// ActivityNotFoundException.
			ac.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.anghami.com/profile/12345678?bid=example")));
		} else if (txt.equals("Special Offers")) {
			startActivity(new Intent(ac, SpecialDealsActivity.class));
		} else if (txt.equals("Events")) {
			startActivity(new Intent(ac, EventActivity.class));
		} else if (txt.equals("Careers")) {
			// The page address is formed by appending a path to AppConstants.WEBSITE_URL, so that
			// constant needs a trailing slash for the joined address to be well formed.
			ac.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.WEBSITE_URL+"en/Careers?")));
		}
	}
	/**
	 * Defines what each icon does when clicked, for the age group under 14.
	 * @param view a view that is clicked on.
	 */
	@SuppressWarnings("unchecked")
	public void onMenuClickLegacy(View view) {
		// Reads only the label, because the under-14 grid built by buildDefaultMenu has no toggle
		// cell. There is no Careers branch here, so that label does nothing for this age group.
		String txt = (String) view.getTag(R.string.app_namee);

		if (txt.equals("My Accounts")) {
			if ((EbankingLoginChooser.tokenCookie != null) && !EbankingLoginChooser.tokenCookie.equals("")) {
				if (isRememberMe) {
					if (fingerPrintEnabled) {
						((MenuPage) getActivity()).enableFingerprintLogin(false, 3);
					} else {
						startActivity(new Intent(ac,EbankingLoginChooser.class).putExtra("forFirstLogin", true));
					}
				} else {
					startActivity(new Intent(ac,EbankingLoginChooser.class).putExtra("forFirstLogin", true));
				}
			} else if ((EbankingLoginChooser.tokenCookie != null) && EbankingLoginChooser.tokenCookie.equals("")) {
				startActivity(new Intent(ac, EbankingLoginChooser.class).putExtra("forFirstLogin", true));
			} else if (EbankingLoginChooser.tokenCookie == null) {
				startActivity(new Intent(ac, EbankingLoginChooser.class).putExtra("forFirstLogin", true));
			} else {
				startActivity(new Intent(ac, EbankingLoginChooser.class).putExtra("forFirstLogin", true));
			}
		} else if (txt.equals("Products")) {
			startActivity(new Intent(ac, ProductsActivity.class));
		} else if (txt.equals("Loan Simulator")) {
			Intent in = new Intent(ac, LoanSimulatorsActivity.class);
			in.putExtra("isFromProducts", false);
			in.putExtra("isHeaderVisible", false);
			startActivity(in);
		} else if (txt.equals("Real Estate")) {
			startActivity(new Intent(ac, RealEstateActivity.class));
		} else if (txt.equals("Locator")) {
			startActivity(new Intent(ac, LocatorsActivity.class));
		} else if (txt.equals("Useful Links")) {
			startActivity(new Intent(ac, UsefulLinksActivity.class));
		} else if (txt.equals("Refer a Friend")) {
			startActivity(new Intent(ac, ReferAFriendActivity.class));
		} else if (txt.equals("Contact Us")) {
			startActivity(new Intent(ac, ContactUsActivity.class));
		} else if (txt.equals("Products")) {
			startActivity(new Intent(ac, ProductsActivity.class));
		} else if (txt.equals("Your Guide")) {
			startActivity(new Intent(ac, UsefulLinksActivity.class));
		} else if (txt.equals("Get In Touch")) {
			startActivity(new Intent(ac, ContactUsActivity.class));
		} else if (txt.equals("Anghami")) {
			ac.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.anghami.com/profile/12345678?bid=example")));
		} else if (txt.equals("Special Offers")) {
			startActivity(new Intent(ac, SpecialDealsActivity.class));
		} else if (txt.equals("Events")) {
			startActivity(new Intent(ac, EventActivity.class));
		}
	}

	/**
	 * Defines what each icon does when clicked, for the age group from 14 to
	 * 17.
	 * @param view a view that is clicked on.
	 */
	public void onMenuClickV14(View view) {

		String txt = (String) view.getTag(R.string.app_namee);
		int pos = (Integer) view.getTag(R.string.allow_gps);
		// A condensed grid of six cells expands when its last cell is tapped. An expanded grid of
		// eight cells collapses.
		if ((pos == (menuItems.size() - 1)) && (menuItems.size() == 6)) {
			applyLayoutForAgeGroup(true);
		} else if ((pos == (menuItems.size() - 1)) && (menuItems.size() == 8)) {
			applyLayoutForAgeGroup(false);
		} else if ((pos == (menuItems.size() - 1)) && (menuItems.size() == 8)) {
			applyLayoutForAgeGroup(false);
		} else if (txt.equals("My Accounts")) {
			if ((EbankingLoginChooser.tokenCookie != null) && !EbankingLoginChooser.tokenCookie.equals("")) {
				if (isRememberMe) {
					if (fingerPrintEnabled) {
						((MenuPage) getActivity()).enableFingerprintLogin(false, 3);
					} else {
						startActivity(new Intent(ac,EbankingLoginChooser.class).putExtra("forFirstLogin", true));
					}
				} else {

					startActivity(new Intent(ac,EbankingLoginChooser.class).putExtra("forFirstLogin", true));
				}
			} else if ((EbankingLoginChooser.tokenCookie != null) && EbankingLoginChooser.tokenCookie.equals("")) {
				startActivity(new Intent(ac, EbankingLoginChooser.class).putExtra("forFirstLogin", true));
			} else if (EbankingLoginChooser.tokenCookie == null) {
				startActivity(new Intent(ac, EbankingLoginChooser.class).putExtra("forFirstLogin", true));
			} else {
				startActivity(new Intent(ac, EbankingLoginChooser.class).putExtra("forFirstLogin", true));
			}
		} else if (txt.equals("Products")) {
			startActivity(new Intent(ac, ProductsActivity.class));
		} else if (txt.equals("Loan Simulator")) {
			Intent in = new Intent(ac, LoanSimulatorsActivity.class);
			in.putExtra("isFromProducts", false);
			in.putExtra("isHeaderVisible", false);
			startActivity(in);
		} else if (txt.equals("Real Estate")) {
			startActivity(new Intent(ac, RealEstateActivity.class));
		} else if (txt.equals("Locator")) {
			startActivity(new Intent(ac, LocatorsActivity.class));
		} else if (txt.equals("Useful Links")) {
			startActivity(new Intent(ac, UsefulLinksActivity.class));
		} else if (txt.equals("Refer a Friend")) {
			startActivity(new Intent(ac, ReferAFriendActivity.class));
		} else if (txt.equals("Contact Us")) {
			startActivity(new Intent(ac, ContactUsActivity.class));
		} else if (txt.equals("Products")) {
			startActivity(new Intent(ac, ProductsActivity.class));
		} else if (txt.equals("Your Guide")) {
			startActivity(new Intent(ac, UsefulLinksActivity.class));
		} else if (txt.equals("Get In Touch")) {
			startActivity(new Intent(ac, ContactUsActivity.class));
		} else if (txt.equals("Anghami")) {
			ac.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.anghami.com/profile/12345678?bid=example")));
		} else if (txt.equals("Special Offers")) {
			startActivity(new Intent(ac, SpecialDealsActivity.class));
		} else if (txt.equals("Events")) {
			startActivity(new Intent(ac, EventActivity.class));
		}
	}

    /**
     * Defines what each icon does when clicked, for the age group from 18 to
     * 24.
     * @param view a view that is clicked on.
     */
    public void onMenuClickV18(View view) {

        String txt = (String) view.getTag(R.string.app_namee);
        int pos = (Integer) view.getTag(R.string.allow_gps);
        // A condensed grid of six cells expands when its last cell is tapped. An expanded grid of
        // 9 or 11 cells collapses. Any other size falls through to the label checks.
        if ((pos == (menuItems.size() - 1)) && (menuItems.size() == 6)) {
            applyLayoutForAgeGroup(true);
        } else if ((pos == (menuItems.size() - 1)) && (menuItems.size() == 9)) {
            applyLayoutForAgeGroup(false);
        } else if ((pos == (menuItems.size() - 1)) && (menuItems.size() == 11)) {
            applyLayoutForAgeGroup(false);
        } else if (txt.equals("My Accounts")) {
            if ((EbankingLoginChooser.tokenCookie != null) && !EbankingLoginChooser.tokenCookie.equals("")) {
                if (isRememberMe) {
                    if (fingerPrintEnabled) {
                        ((MenuPage) getActivity()).enableFingerprintLogin(false, 3);
                    } else {
                        startActivity(new Intent(ac,EbankingLoginChooser.class).putExtra("forFirstLogin", true));
                    }
                } else {

                    startActivity(new Intent(ac,EbankingLoginChooser.class).putExtra("forFirstLogin", true));
                }
            } else if ((EbankingLoginChooser.tokenCookie != null) && EbankingLoginChooser.tokenCookie.equals("")) {
                startActivity(new Intent(ac, EbankingLoginChooser.class).putExtra("forFirstLogin", true));
            } else if (EbankingLoginChooser.tokenCookie == null) {
                startActivity(new Intent(ac, EbankingLoginChooser.class).putExtra("forFirstLogin", true));
            } else {
                startActivity(new Intent(ac, EbankingLoginChooser.class).putExtra("forFirstLogin", true));
            }
        } else if (txt.equals("Products")) {
            startActivity(new Intent(ac, ProductsActivity.class));
        } else if (txt.equals("Loan Simulator")) {
            Intent in = new Intent(ac, LoanSimulatorsActivity.class);
            in.putExtra("isFromProducts", false);
            in.putExtra("isHeaderVisible", false);
            startActivity(in);
        } else if (txt.equals("Real Estate")) {
            startActivity(new Intent(ac, RealEstateActivity.class));
        } else if (txt.equals("Locator")) {
            startActivity(new Intent(ac, LocatorsActivity.class));
        } else if (txt.equals("Useful Links")) {
            startActivity(new Intent(ac, UsefulLinksActivity.class));
        } else if (txt.equals("Refer a Friend")) {
            startActivity(new Intent(ac, ReferAFriendActivity.class));
        } else if (txt.equals("Contact Us")) {
            startActivity(new Intent(ac, ContactUsActivity.class));
        } else if (txt.equals("Products")) {
            startActivity(new Intent(ac, ProductsActivity.class));
        } else if (txt.equals("Your Guide")) {
            startActivity(new Intent(ac, UsefulLinksActivity.class));
        } else if (txt.equals("Get In Touch")) {
            startActivity(new Intent(ac, ContactUsActivity.class));
        } else if (txt.equals("Anghami")) {
            ac.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.anghami.com/profile/12345678?bid=example")));
        } else if (txt.equals("Special Offers")) {
            startActivity(new Intent(ac, SpecialDealsActivity.class));
        } else if (txt.equals("Events")) {
            startActivity(new Intent(ac, EventActivity.class));
        } else if (txt.equals("Careers")) {
            ac.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.WEBSITE_URL+"en/Careers?")));
        }
    }

	/**
	 * Handles clicks on the customize button and the card image.
	 * @param v 
	 * 				the view that is clicked on.
	 */

	public void onClick(View v) {

		// Handles only the two views registered in initViews and onResume. Any other view is
		// ignored.
		switch (v.getId()) {

		case R.id.customizeBtn:
			// The customise dialog is shown through the platform fragment manager, while the card
			// dialog below uses the support manager. Each show call takes the manager type that
			// matches the dialog's own fragment base class.
			CustomiseMenuDialog.newInstance().show(getActivity().getFragmentManager(), "PopupCustomize_Fragment");
			break;

        case R.id.ivCard:
            // Prevents a second card dialog while one is already added.
            if (cardFragment == null || !cardFragment.isAdded()) {
                cardFragment = new CardDialogFragment();
                cardFragment.show(getActivity().getSupportFragmentManager(), "Card Dialog");
            }
            break;

		default:
			break;
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		v = inflater.inflate(R.layout.fragment_home, container, false);
		// Must run after inflation, because initViews looks up its views in v. It also sets ac,
		// which the background line below needs for its preference lookup.
		initViews();

		((MenuPage) getActivity()).mainLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(ac).getPref(AppPreferences.backgroundImgKey)));


		// Runs on every view creation, so recreating the view fetches the config again and
		// re-applies the donation-date check.
		fetchConfig();
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only clears the static handle if it still refers to this fragment.
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Always rebuilds in condensed form, so a grid left expanded collapses whenever the
		// fragment resumes. This also applies any menu order saved while the user was away.
		applyLayoutForAgeGroup(false);

		// Track the screen view
		AppHelper.trackScreen(getActivity(), getResources().getString(R.string.MenuPage));

        cardImage.setVisibility(AgeThemeResources.getSideMenuVisibility(ac));
        cardImage.setImageDrawable(AgeThemeResources.getCardBackground(ac));
        cardImage.setOnClickListener(this);

        menuGrid.setBackgroundColor(AgeThemeResources.getTransparentAccentColor(ac));
        llCustomise.setBackgroundColor(AgeThemeResources.getTransparentAccentColor(ac));
        customise.setBackground(AgeThemeResources.getVeryRoundedWhiteBackground(ac));
        customizeText.setTextColor(AgeThemeResources.getTierGreyColor(ac));
	}

	/**
	 * An adapter for the grid menu
	 *
	 */
	class MenuAdapter extends BaseAdapter {

        /**
         * The same list object the build method passed in (menuItems), not a copy.
         */
        ArrayList<DrawableItem> items;

		public MenuAdapter(ArrayList<DrawableItem> newItems,
				boolean isEnlarged) {

			items = newItems;
			// Reloaded on every adapter construction, so the flags always match preferences as of
			// the last grid rebuild.
			isRememberMe = AppPreferences.getInstance(ac).getBoolean(AppPreferences.rememberMeKey, false);
			fingerPrintEnabled = AppPreferences.getInstance(ac).getBoolean(
					AppPreferences.fingerprintKey, false);


		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			CustomiseMenuActivity.MenuViewHolder viewHolder;
			if (v == null) {
				// Inflated with a null parent, so layout parameters declared on the root of
				// home_menu_inf are not applied.
				v = LayoutInflater.from(ac).inflate(R.layout.home_menu_inf,null);
				viewHolder = new CustomiseMenuActivity.MenuViewHolder();

				viewHolder.parentText = (TextView) v.findViewById(R.id.title);

				viewHolder.arrowImage = (ImageView) v.findViewById(R.id.img);

				// The holder, label and position use three different tag keys, so they can sit on
				// the same view at once.
				v.setTag(R.string.app_name, viewHolder);

			} else {
				viewHolder = (CustomiseMenuActivity.MenuViewHolder) v.getTag(R.string.app_name);
			}

			viewHolder.parentText.setText(items.get(position).label);
			viewHolder.arrowImage.setImageDrawable(items.get(position).icon);
			// Label and position are rewritten on every bind, because a recycled view may
			// previously have shown another position.
			v.setTag(R.string.app_namee, items.get(position).label);
			v.setTag(R.string.allow_gps, position);

			// A new listener replaces the previous one on each bind. It reads the age at click
			// time, so a changed age takes effect without rebuilding the adapter.
			v.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					// Routing: under 14 goes to onMenuClickLegacy, 14 to 17 to onMenuClickV14, 18
					// to 24 to onMenuClickV18, and 25 or more to onMenuClickCurrent. A non-integer
					// birthday value throws here on every tap.
					int age = Integer.parseInt(AppPreferences.getInstance(ac).getPref(AppPreferences.birthdayKey));

					if(age < 14){
						onMenuClickLegacy(v);
					} else if(age >= 14 && age < 18){
						onMenuClickV14(v);
					} else if(age >= 18 && age < 25){
						onMenuClickV18(v);
					} else {
						onMenuClickCurrent(v);
					}
				}
			});

			return v;
		}

	}
}

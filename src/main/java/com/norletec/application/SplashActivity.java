/*
 * Shows a splash screen and, before it appears, picks one matched set of four background drawables
 * (full background, blurred background, header and dashboard header) and saves their resource ids
 * as strings in AppPreferences so later screens can read them back. isHolidaySeason checks today's
 * date and records a holiday tag in the holiday field. loadSplashImage uses that tag to choose a
 * fixed holiday set, and otherwise chooses a random set by the stored age value. onCreate first
 * refuses rooted devices, then starts Facebook app-event logging, then calls loadSplashImage.
 * loadSplashImage schedules the move to MenuPage after 2.5 seconds and shows the saved background.
 */
package com.norletec.application;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import root.detection.core.RootDetector;

import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.BackgroundTask;
import com.norletec.application.utils.GlobalActivity;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.util.Calendar;
import java.util.Random;

public class SplashActivity extends GlobalActivity {

    /**
     * Activity reference used as the Context for preferences, intents and the background task,
     * including inside the delayed Runnable where a bare this would mean the Runnable.
     */
    Activity activity = SplashActivity.this;
    ImageView splashImage;
    /**
     * Written by isHolidaySeason and read by the switch in loadSplashImage, so isHolidaySeason
     * must run before that switch; it stays empty until a holiday matches.
     */
    String holiday = "";
    RootDetector rootDetector;
    BackgroundTask progressHelper;
    /**
     * The four default arrays are parallel, 10 entries each: one random index picks the matching
     * entry from every array, so they must keep the same length and order.
     */
    int[] defaultBgIds = {R.drawable.bg_1, R.drawable.bg_2, R.drawable.bg_3, R.drawable.bg_4, R.drawable.bg_5, R.drawable.bg_6, R.drawable.bg_7, R.drawable.bg_8, R.drawable.bg_9, R.drawable.bg_10};
    int[] defaultBlurredBgIds = {R.drawable.blurred_bg_1, R.drawable.blurred_bg_2, R.drawable.blurred_bg_3, R.drawable.blurred_bg_4, R.drawable.blurred_bg_5, R.drawable.blurred_bg_6, R.drawable.blurred_bg_7, R.drawable.blurred_bg_8, R.drawable.blurred_bg_9, R.drawable.blurred_bg_10};
    int[] defaultHeaderBgIds = {R.drawable.header_bg_1, R.drawable.header_bg_2, R.drawable.header_bg_3, R.drawable.header_bg_4, R.drawable.header_bg_5, R.drawable.header_bg_6, R.drawable.header_bg_7, R.drawable.header_bg_8, R.drawable.header_bg_9, R.drawable.header_bg_10};
    int[] defaultNheaderBgIds = {R.drawable.nheader_bg_1, R.drawable.nheader_bg_2, R.drawable.nheader_bg_3, R.drawable.nheader_bg_4, R.drawable.nheader_bg_5, R.drawable.nheader_bg_6, R.drawable.nheader_bg_7, R.drawable.nheader_bg_8, R.drawable.nheader_bg_9, R.drawable.nheader_bg_10};
    /**
     * Holiday arrays are parallel and read at fixed positions by the switch: 0 christmas, 1
     * mother, 2 father, 3 valentine, 4 EarthDay, 5 TeachersDay; reordering any one array breaks
     * that mapping.
     */
    int[] holidayBgIds = {R.drawable.christmas_bg, R.drawable.mothers_day_bg, R.drawable.fathers_day_bg, R.drawable.valentines_day_bg, R.drawable.earth_day_bg, R.drawable.teachers_day_bg};
    int[] holidayBlurredBgIds = {R.drawable.christmas_bg_blurred, R.drawable.mothers_day_bg_blurred, R.drawable.fathers_day_bg_blurred, R.drawable.valentines_day_bg_blurred, R.drawable.earth_day_bg_blurred, R.drawable.teachers_day_bg_blurred};
    int[] holidayBlurredHeaderIds = {R.drawable.christmas_bg_blurred_header, R.drawable.mothers_day_bg_blurred_header, R.drawable.fathers_day_bg_blurred_header, R.drawable.valentines_day_bg_blurred_header, R.drawable.earth_day_bg_blurred_header, R.drawable.teachers_day_bg_blurred_header};
    int[] holidayNotBlurredHeaderIds = {R.drawable.christmas_bg_notblurred_header, R.drawable.mothers_day_bg_notblurred_header, R.drawable.fathers_day_bg_notblurred_header, R.drawable.valentines_day_bg_notblurred_header, R.drawable.earth_day_bg_notblurred_header, R.drawable.teachers_day_bg_notblurred_header};
    /**
     * The 0_14 arrays are four parallel sets of 13 entries used for ages below 14; the random
     * index is drawn against bg014Ids.length and applied to all four, so none may be shorter.
     */
    int[] header014Ids = {R.drawable.header_bg_0_14_1, R.drawable.header_bg_0_14_2, R.drawable.header_bg_0_14_3, R.drawable.header_bg_0_14_4, R.drawable.header_bg_0_14_5, R.drawable.header_bg_0_14_6, R.drawable.header_bg_0_14_7, R.drawable.header_bg_0_14_8, R.drawable.header_bg_0_14_9, R.drawable.header_bg_0_14_10, R.drawable.header_bg_0_14_11, R.drawable.header_bg_0_14_12, R.drawable.header_bg_0_14_13};
    int[] nheader014Ids = {R.drawable.nheader_bg_0_14_1, R.drawable.nheader_bg_0_14_2, R.drawable.nheader_bg_0_14_3, R.drawable.nheader_bg_0_14_4, R.drawable.nheader_bg_0_14_5, R.drawable.nheader_bg_0_14_6, R.drawable.nheader_bg_0_14_7, R.drawable.nheader_bg_0_14_8, R.drawable.nheader_bg_0_14_9, R.drawable.nheader_bg_0_14_10, R.drawable.nheader_bg_0_14_11, R.drawable.nheader_bg_0_14_12, R.drawable.nheader_bg_0_14_13};
    int[] bg014Ids = {R.drawable.bg_0_14_1, R.drawable.bg_0_14_2, R.drawable.bg_0_14_3, R.drawable.bg_0_14_4, R.drawable.bg_0_14_5, R.drawable.bg_0_14_6, R.drawable.bg_0_14_7, R.drawable.bg_0_14_8, R.drawable.bg_0_14_9, R.drawable.bg_0_14_10, R.drawable.bg_0_14_11, R.drawable.bg_0_14_12, R.drawable.bg_0_14_13};
    int[] blurredBg014Ids = {R.drawable.blurred_bg_0_14_1, R.drawable.blurred_bg_0_14_2, R.drawable.blurred_bg_0_14_3, R.drawable.blurred_bg_0_14_4, R.drawable.blurred_bg_0_14_5, R.drawable.blurred_bg_0_14_6, R.drawable.blurred_bg_0_14_7, R.drawable.blurred_bg_0_14_8, R.drawable.blurred_bg_0_14_9, R.drawable.blurred_bg_0_14_10, R.drawable.blurred_bg_0_14_11, R.drawable.blurred_bg_0_14_12, R.drawable.blurred_bg_0_14_13};
    /**
     * The 14_25 arrays are four parallel sets of 10 entries used for ages 14 through 24, shared by
     * both the 14–17 and the 18–24 branches.
     */
    int[] header1425Ids = {R.drawable.header_bg_14_25_1, R.drawable.header_bg_14_25_2, R.drawable.header_bg_14_25_3, R.drawable.header_bg_14_25_4, R.drawable.header_bg_14_25_5, R.drawable.header_bg_14_25_6, R.drawable.header_bg_14_25_7, R.drawable.header_bg_14_25_8, R.drawable.header_bg_14_25_9, R.drawable.header_bg_14_25_10};
    int[] nheader1425Ids = {R.drawable.nheader_bg_14_25_1, R.drawable.nheader_bg_14_25_2, R.drawable.nheader_bg_14_25_3, R.drawable.nheader_bg_14_25_4, R.drawable.nheader_bg_14_25_5, R.drawable.nheader_bg_14_25_6, R.drawable.nheader_bg_14_25_7, R.drawable.nheader_bg_14_25_8, R.drawable.nheader_bg_14_25_9, R.drawable.nheader_bg_14_25_10};
    int[] bg1425Ids = {R.drawable.bg_14_25_1, R.drawable.bg_14_25_2, R.drawable.bg_14_25_3, R.drawable.bg_14_25_4, R.drawable.bg_14_25_5, R.drawable.bg_14_25_6, R.drawable.bg_14_25_7, R.drawable.bg_14_25_8, R.drawable.bg_14_25_9, R.drawable.bg_14_25_10};
    int[] blurredBg1425Ids = {R.drawable.blurred_bg_14_25_1, R.drawable.blurred_bg_14_25_2, R.drawable.blurred_bg_14_25_3, R.drawable.blurred_bg_14_25_4, R.drawable.blurred_bg_14_25_5, R.drawable.blurred_bg_14_25_6, R.drawable.blurred_bg_14_25_7, R.drawable.blurred_bg_14_25_8, R.drawable.blurred_bg_14_25_9, R.drawable.blurred_bg_14_25_10};

    /**
     * Created in the constructor rather than in onCreate, so the detector already exists when
     * onCreate checks it.
     */
    public SplashActivity() {
        rootDetector = new RootDetector(this);

    }

    /**
     * Returns true and sets holiday on a match. December is tested first, so every December day
     * counts as christmas. Calendar.MONTH is zero-based, so one is added to get 1–12. For example,
     * on day 14 MONTH gives 1, month becomes 2, and the valentine branch matches. On a day with no
     * match, holiday keeps whatever it held before.
     */
    private boolean isHolidaySeason() {
        //  christmas: the whole of December
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        if (month == 12) {
            holiday = "christmas";
            return true;
        }
        //  father 21/06
        else if (day == 21 && month == 6) {
            holiday = "father";
            return true;
        }
        //  Mothers day 21/03
        else if (day == 21 && month == 3) {
            holiday = "mother";
            return true;
        }
        //  Valentine 14/02
        else if (day == 14 && month == 2) {
            holiday = "valentine";
            return true;
        }
        //  EarthDay 22/04
        else if (day == 22 && month == 4) {
            holiday = "EarthDay";
            return true;
        }
        //  teachers day 9/03
        else if (day == 9 && month == 3) {
            holiday = "TeachersDay";
            return true;
        } else {
            return false;
        }

    }

    /**
     * Navigation is scheduled first, then the four drawable ids are computed and written to
     * preferences, and finally backgroundImgKey is read back to show the splash. Each launch
     * overwrites the values saved by the previous one.
     */
    private void loadSplashImage() {
        splashImage = (ImageView) findViewById(R.id.splashImg);
        progressHelper = new BackgroundTask(activity);
        //  open the menu page after the splash delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the activity is already finishing when the delay ends, for example because
                // the user left during the splash, MenuPage is not opened.
                if (isFinishing()) {
                    return;
                }
                Intent intent = new Intent(activity, MenuPage.class);
                startActivity(intent);
                // Finishing removes the splash from the back stack, so Back from MenuPage does not
                // return to it.
                finish();
            }
        }, 2500);
        // Default used when the stored value is empty; 26 matches none of the age branches below,
        // so only the default set is kept.
        int age = 26;
        if (AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey).equals("")) {
            //    do nothing

        } else {
            // The stored string is parsed as an int; a non-numeric value throws
            // NumberFormatException here.
            age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));

        }
        if (!isHolidaySeason()) {

            //  not holiday season
            int ridX = new Random().nextInt(defaultBgIds.length);
            AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, defaultBgIds[ridX] + "");
            AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, defaultBlurredBgIds[ridX] + "");
            AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, defaultHeaderBgIds[ridX] + "");
            AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, defaultNheaderBgIds[ridX] + "");

            // Also catches zero and negative values. For example, age 10 draws nextInt(13); a
            // result of 12 saves the thirteenth entry of each 0_14 array.
            if (age < 14) {
                int ridY = new Random().nextInt(bg014Ids.length);
                AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, bg014Ids[ridY] + "");
                AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, blurredBg014Ids[ridY] + "");
                AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, header014Ids[ridY] + "");
                AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, nheader014Ids[ridY] + "");
            } else if (age >= 14 && age < 18) {
                int ridZ = new Random().nextInt(bg1425Ids.length);
                AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, bg1425Ids[ridZ] + "");
                AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, blurredBg1425Ids[ridZ] + "");
                AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, header1425Ids[ridZ] + "");
                AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, nheader1425Ids[ridZ] + "");
            } else if (age >= 18 && age < 25) {
                int ridZ = new Random().nextInt(bg1425Ids.length);
                AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, bg1425Ids[ridZ] + "");
                AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, blurredBg1425Ids[ridZ] + "");
                AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, header1425Ids[ridZ] + "");
                AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, nheader1425Ids[ridZ] + "");

            }

        }
        //  holiday season
        else {


            // A true result from isHolidaySeason always sets one of these six tags, so a case
            // always matches. There is no randomness here, so every launch on the same holiday
            // saves the same four images.
            switch (holiday) {

                case "christmas":
                    //  christmas day

                    AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, holidayBgIds[0] + "");
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, holidayBlurredBgIds[0] + "");
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, holidayBlurredHeaderIds[0] + "");
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, holidayNotBlurredHeaderIds[0] + "");

                    break;
                case "mother":
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, holidayBgIds[1] + "");
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, holidayBlurredBgIds[1] + "");
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, holidayBlurredHeaderIds[1] + "");
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, holidayNotBlurredHeaderIds[1] + "");

                    break;
                case "father":

                    AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, holidayBgIds[2] + "");
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, holidayBlurredBgIds[2] + "");
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, holidayBlurredHeaderIds[2] + "");
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, holidayNotBlurredHeaderIds[2] + "");

                    break;
                case "valentine":

                    AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, holidayBgIds[3] + "");
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, holidayBlurredBgIds[3] + "");
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, holidayBlurredHeaderIds[3] + "");
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, holidayNotBlurredHeaderIds[3] + "");
                    break;
                case "EarthDay":

                    AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, holidayBgIds[4] + "");
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, holidayBlurredBgIds[4] + "");
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, holidayBlurredHeaderIds[4] + "");
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, holidayNotBlurredHeaderIds[4] + "");
                    break;
                case "TeachersDay":

                    AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, holidayBgIds[5] + "");
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, holidayBlurredBgIds[5] + "");
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, holidayBlurredHeaderIds[5] + "");
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, holidayNotBlurredHeaderIds[5] + "");
                    break;

            }
        }


        // Reads back the id just saved; ids are stored as decimal strings (id + ""), so parseInt
        // turns them into the drawable resource id again.
        splashImage.setImageResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.backgroundImgKey)));

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_act);
        // On a rooted device the activity shows a toast and finishes, and loadSplashImage never
        // runs. No preferences are written and no navigation is scheduled.
        if (rootDetector.isRooted()) {

            AppHelper.showToast(activity, "This app does not run on rooted devices");
            finish();

        } else {
            // Facebook SDK setup and activation logging are wrapped so that any exception is only
            // printed and the splash still proceeds.
            try {
                FacebookSdk.sdkInitialize(getApplicationContext());
                AppEventsLogger.activateApp(this);
                AppEventsLogger logger = AppEventsLogger.newLogger(this);

                logger.logEvent(AppEventsConstants.EVENT_NAME_ACTIVATED_APP);


            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs after setContentView so that findViewById(R.id.splashImg) can find the inflated
            // image view.
            loadSplashImage();
        }
    }
}

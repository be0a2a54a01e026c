/*
 * Lets the user pick a birth date, checks that it is not in the future, and stores the date, a
 * display string and the age in years in AppPreferences. It also stores a themed set of images: a
 * fixed holiday set when today's date is one of six listed days, otherwise a random set from the
 * user's age bracket. onCreate must set the layout before initViews, because initViews looks up
 * the views that the date listener and applyBirthDate later write to. The proceed button opens
 * MenuPage when a saved name exists, and MainActivity otherwise.
 */
package com.norletec.application;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.BackgroundTask;
import com.norletec.application.utils.GlobalActivity;
import com.madx.updatechecker.lib.UpdateRunnable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import org.codechimp.apprater.AppRater;

public class BirthdayActivity extends GlobalActivity implements View.OnClickListener {

    TextView proceedButton;
    RelativeLayout mainLayout;

    TextView birthDateText;
    DatePickerDialog.OnDateSetListener dateSetListener;
    Calendar birthCalendar;
    /**
     * Set true only after a picked date passes the not-in-the-future check; the proceed button
     * refuses to continue while it is false.
     */
    boolean dateValid;
    String formattedDate, displayDate;
    BackgroundTask loader;
    Activity activity = this;
    /**
     * Stays 0 until applyBirthDate runs, and the no-name branch of onClick reads 0 as "no date
     * picked yet".
     */
    long birthTimeMillis = 0;
    /**
     * Written by isSpecialDay and read right after it in applyBirthDate; its value picks the index
     * into the four occasion arrays.
     */
    String occasion = "";

    /**
     * The four occasion arrays are parallel: index 0 christmas, 1 mother, 2 father, 3 valentine, 4
     * EarthDay, 5 TeachersDay. An entry added to one must be added at the same index in all four.
     */
    int[] occasionBgs = {R.drawable.christmas_bg, R.drawable.mothers_day_bg, R.drawable.fathers_day_bg, R.drawable.valentines_day_bg, R.drawable.earth_day_bg, R.drawable.teachers_day_bg};
    int[] occasionBlurredBgs = {R.drawable.christmas_bg_blurred, R.drawable.mothers_day_bg_blurred, R.drawable.fathers_day_bg_blurred, R.drawable.valentines_day_bg_blurred, R.drawable.earth_day_bg_blurred, R.drawable.teachers_day_bg_blurred};
    int[] occasionBlurredHeaders = {R.drawable.christmas_bg_blurred_header, R.drawable.mothers_day_bg_blurred_header, R.drawable.fathers_day_bg_blurred_header, R.drawable.valentines_day_bg_blurred_header, R.drawable.earth_day_bg_blurred_header, R.drawable.teachers_day_bg_blurred_header};
    int[] occasionHeaders = {R.drawable.christmas_bg_notblurred_header, R.drawable.mothers_day_bg_notblurred_header, R.drawable.fathers_day_bg_notblurred_header, R.drawable.valentines_day_bg_notblurred_header, R.drawable.earth_day_bg_notblurred_header, R.drawable.teachers_day_bg_notblurred_header};

    /**
     * Checks the device's current date, not the birth date, so the holiday theme depends on the
     * day the user confirms.
     */
    private boolean isSpecialDay() {
        // Calendar.MONTH is zero-based, so 1 is added to compare against ordinary month numbers
        // such as 12 for December.
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

        if (day == 25 && month == 12) {
            occasion = "christmas";
            return true;
        }else if (day == 21 && month == 6) {
            occasion = "father";
            return true;
        }else if (day == 21 && month == 3) {
            occasion = "mother";
            return true;
        }else if (day == 14 && month == 2) {
            occasion = "valentine";
            return true;
        }else if (day == 22 && month == 4) {
            occasion = "EarthDay";
            return true;
        }else if (day == 9 && month == 3) {
            occasion = "TeachersDay";
            return true;
        }
        return false;
    }

    private void initViews() {
        mainLayout = findViewById(R.id.mainRel);
        // The preference holds a drawable resource id as a decimal string, which is how
        // applyBirthDate writes it, so it is parsed back to an int here.
        mainLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey)));

        birthDateText = findViewById(R.id.bdate_txt);
        birthDateText.setOnClickListener(this);

        proceedButton = findViewById(R.id.proceedBtn);
        proceedButton.setOnClickListener(this);

        loader = new BackgroundTask(activity);
        // The calendar keeps the current time of day, and the listener only overwrites year, month
        // and day. Picking today therefore gives a moment slightly before "now" and passes the
        // future check.
        birthCalendar = Calendar.getInstance();

        dateValid = false;
        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                birthCalendar.set(Calendar.YEAR, year);
                birthCalendar.set(Calendar.MONTH, month);
                birthCalendar.set(Calendar.DAY_OF_MONTH, day);

                // A rejected date stays in birthCalendar, so the dialog reopens on it, but no
                // preferences or text are updated.
                if (birthCalendar.getTimeInMillis() > (Calendar.getInstance().getTimeInMillis())) {
                    Toast.makeText(activity, "You can't choose a future date. Please choose a prior date.", Toast.LENGTH_SHORT).show();

                    dateValid = false;
                } else {
                    applyBirthDate();
                    dateValid = true;
                }
            }
        };

        // Starts the update check on a Handler bound to the main thread, with force enabled.
        UpdateRunnable updateRunnable = new UpdateRunnable(activity, new Handler());
        updateRunnable.force(true).start();

        // Lets AppRater count this launch toward its rating prompt.
        AppRater.app_launched(activity);

    }

    /**
     * Called both from the date listener and again from the proceed button. Each call re-saves the
     * date and age and draws a new random image set.
     */
    private void applyBirthDate() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        SimpleDateFormat displayDateFormat = new SimpleDateFormat("EE dd MMM yyyy", Locale.US);
        formattedDate = simpleDateFormat.format(birthCalendar.getTime());
        displayDate = displayDateFormat.format(birthCalendar.getTime());

        birthTimeMillis = birthCalendar.getTimeInMillis();

        try {
            long ageYears = 0;
            try {
                // age in years
                Calendar today = Calendar.getInstance();
                // Subtracts a year when today's month and day come before the birthday's. Example:
                // years differ by 24, today is month 3 day 10, birthday is month 5 day 20, so 24
                // drops to 23. Both sides use zero-based MONTH, so the comparison is consistent.
                ageYears = today.get(Calendar.YEAR) - birthCalendar.get(Calendar.YEAR);
                if (today.get(Calendar.MONTH) < birthCalendar.get(Calendar.MONTH)
                        || (today.get(Calendar.MONTH) == birthCalendar.get(Calendar.MONTH)
                        && today.get(Calendar.DAY_OF_MONTH) < birthCalendar.get(Calendar.DAY_OF_MONTH))) {
                    ageYears--;
                }
                AppPreferences.getInstance(activity).saveValue(AppPreferences.birthdayKey, "" + ageYears);
            } catch (Exception ex) {
                ex.printStackTrace();
                // The fallback age only steers the image choice below; it is not saved, because
                // the save call sits earlier in the same try.
                ageYears = 25;
            }

            AppPreferences.getInstance(activity).saveValue(AppPreferences.birthdateKey, formattedDate);
            AppPreferences.getInstance(activity).saveValue(AppPreferences.birthdateFullKey, displayDate);

            // Holiday images take precedence over the age bracket whenever today matches one of
            // the listed days.
            if(isSpecialDay()){
                if (occasion.equals("christmas")) {
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, "" + occasionBgs[0]);
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, "" + occasionBlurredBgs[0]);
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, "" + occasionBlurredHeaders[0]);
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, "" + occasionHeaders[0]);
                } else if (occasion.equals("mother")) {
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, "" + occasionBgs[1]);
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, "" + occasionBlurredBgs[1]);
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, "" + occasionBlurredHeaders[1]);
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, "" + occasionHeaders[1]);
                } else if (occasion.equals("father")) {
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, "" + occasionBgs[2]);
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, "" + occasionBlurredBgs[2]);
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, "" + occasionBlurredHeaders[2]);
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, "" + occasionHeaders[2]);
                }else if (occasion.equals("valentine")) {
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, "" + occasionBgs[3]);
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, "" + occasionBlurredBgs[3]);
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, "" + occasionBlurredHeaders[3]);
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, "" + occasionHeaders[3]);
                }else if (occasion.equals("EarthDay")) {
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, "" + occasionBgs[4]);
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, "" + occasionBlurredBgs[4]);
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, "" + occasionBlurredHeaders[4]);
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, "" + occasionHeaders[4]);
                }else if (occasion.equals("TeachersDay")) {
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, "" + occasionBgs[5]);
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, "" + occasionBlurredBgs[5]);
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, "" + occasionBlurredHeaders[5]);
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, "" + occasionHeaders[5]);
                }

                // Refreshes this screen's background from the blurred holiday image just saved.
                mainLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey)));
            } else {
                // Brackets: under 14 uses the 0to14 sets, 14 to 24 uses the 14to25 sets, and 25 or
                // more uses the 1to10 sets. One random index is reused across all four arrays, so
                // the background, blurred, header and dashboard-header images come from the same
                // set.
                if (ageYears < 14) {
                    int pos = new Random().nextInt(headerBgs0to14.length);

                    AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, "" + bgs0to14[pos]);
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, "" + blurredBgs0to14[pos]);
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, "" + headerBgs0to14[pos]);
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, "" + nHeaderBgs0to14[pos]);
                } else if (ageYears >= 14 && ageYears < 18) {
                    int pos = new Random().nextInt(headerBgs14to25.length);
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, "" + bgs14to25[pos]);
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, "" + blurredBgs14to25[pos]);
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, "" + headerBgs14to25[pos]);
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, "" + nHeaderBgs14to25[pos]);
                } else if (ageYears >= 18 && ageYears < 25) {
                    int pos = new Random().nextInt(headerBgs14to25.length);
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, "" + bgs14to25[pos]);
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, "" + blurredBgs14to25[pos]);
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, "" + headerBgs14to25[pos]);
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, "" + nHeaderBgs14to25[pos]);
                } else if (ageYears >= 25) {
                    // The bound comes from headerBgs14to25, which has 10 entries, the same count
                    // as each 1to10 array.
                    int pos = new Random().nextInt(headerBgs14to25.length);
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, "" + bgs1to10[pos]);
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, "" + blurredBgs1to10[pos]);
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, "" + headerBgs1to10[pos]);
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, "" + nHeaderBgs1to10[pos]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        birthDateText.setText(displayDate);
    }

    /**
     * Age-bracket image tables: within each group of four, the same index names one matching set.
     * The 0to14 group has 13 entries and the 14to25 group has 10.
     */
    int[] headerBgs0to14 = new int[]{R.drawable.header_bg_0_14_1, R.drawable.header_bg_0_14_2, R.drawable.header_bg_0_14_3,
            R.drawable.header_bg_0_14_4, R.drawable.header_bg_0_14_5, R.drawable.header_bg_0_14_6,
            R.drawable.header_bg_0_14_7, R.drawable.header_bg_0_14_8, R.drawable.header_bg_0_14_9,
            R.drawable.header_bg_0_14_10, R.drawable.header_bg_0_14_11, R.drawable.header_bg_0_14_12,
            R.drawable.header_bg_0_14_13};

    int[] nHeaderBgs0to14 = new int[]{R.drawable.nheader_bg_0_14_1, R.drawable.nheader_bg_0_14_2, R.drawable.nheader_bg_0_14_3,
            R.drawable.nheader_bg_0_14_4, R.drawable.nheader_bg_0_14_5, R.drawable.nheader_bg_0_14_6,
            R.drawable.nheader_bg_0_14_7, R.drawable.nheader_bg_0_14_8, R.drawable.nheader_bg_0_14_9,
            R.drawable.nheader_bg_0_14_10, R.drawable.nheader_bg_0_14_11, R.drawable.nheader_bg_0_14_12,
            R.drawable.nheader_bg_0_14_13};

    int[] bgs0to14 = new int[]{R.drawable.bg_0_14_1, R.drawable.bg_0_14_2, R.drawable.bg_0_14_3,
            R.drawable.bg_0_14_4, R.drawable.bg_0_14_5, R.drawable.bg_0_14_6,
            R.drawable.bg_0_14_7, R.drawable.bg_0_14_8, R.drawable.bg_0_14_9,
            R.drawable.bg_0_14_10, R.drawable.bg_0_14_11, R.drawable.bg_0_14_12,
            R.drawable.bg_0_14_13};

    int[] blurredBgs0to14 = new int[]{R.drawable.blurred_bg_0_14_1, R.drawable.blurred_bg_0_14_2, R.drawable.blurred_bg_0_14_3,
            R.drawable.blurred_bg_0_14_4, R.drawable.blurred_bg_0_14_5, R.drawable.blurred_bg_0_14_6,
            R.drawable.blurred_bg_0_14_7, R.drawable.blurred_bg_0_14_8, R.drawable.blurred_bg_0_14_9,
            R.drawable.blurred_bg_0_14_10, R.drawable.blurred_bg_0_14_11, R.drawable.blurred_bg_0_14_12,
            R.drawable.blurred_bg_0_14_13};

    int[] headerBgs14to25 = new int[]{R.drawable.header_bg_14_25_1, R.drawable.header_bg_14_25_2, R.drawable.header_bg_14_25_3,
            R.drawable.header_bg_14_25_4, R.drawable.header_bg_14_25_5, R.drawable.header_bg_14_25_6,
            R.drawable.header_bg_14_25_7, R.drawable.header_bg_14_25_8, R.drawable.header_bg_14_25_9,
            R.drawable.header_bg_14_25_10};

    int[] nHeaderBgs14to25 = new int[]{R.drawable.nheader_bg_14_25_1, R.drawable.nheader_bg_14_25_2, R.drawable.nheader_bg_14_25_3,
            R.drawable.nheader_bg_14_25_4, R.drawable.nheader_bg_14_25_5, R.drawable.nheader_bg_14_25_6,
            R.drawable.nheader_bg_14_25_7, R.drawable.nheader_bg_14_25_8, R.drawable.nheader_bg_14_25_9,
            R.drawable.nheader_bg_14_25_10};

    int[] bgs14to25 = new int[]{R.drawable.bg_14_25_1, R.drawable.bg_14_25_2, R.drawable.bg_14_25_3,
            R.drawable.bg_14_25_4, R.drawable.bg_14_25_5, R.drawable.bg_14_25_6,
            R.drawable.bg_14_25_7, R.drawable.bg_14_25_8, R.drawable.bg_14_25_9,
            R.drawable.bg_14_25_10};

    int[] blurredBgs14to25 = new int[]{R.drawable.blurred_bg_14_25_1, R.drawable.blurred_bg_14_25_2, R.drawable.blurred_bg_14_25_3,
            R.drawable.blurred_bg_14_25_4, R.drawable.blurred_bg_14_25_5, R.drawable.blurred_bg_14_25_6,
            R.drawable.blurred_bg_14_25_7, R.drawable.blurred_bg_14_25_8, R.drawable.blurred_bg_14_25_9,
            R.drawable.blurred_bg_14_25_10};

    /**
     * Used for ages 25 and over; each of these four arrays has 10 entries.
     */
    int[] bgs1to10 = new int[]{R.drawable.bg_1, R.drawable.bg_2, R.drawable.bg_3,
            R.drawable.bg_4, R.drawable.bg_5, R.drawable.bg_6,
            R.drawable.bg_7, R.drawable.bg_8, R.drawable.bg_9, R.drawable.bg_10};

    int[] blurredBgs1to10 = new int[]{R.drawable.blurred_bg_1, R.drawable.blurred_bg_2, R.drawable.blurred_bg_3,
            R.drawable.blurred_bg_4, R.drawable.blurred_bg_5, R.drawable.blurred_bg_6,
            R.drawable.blurred_bg_7, R.drawable.blurred_bg_8, R.drawable.blurred_bg_9, R.drawable.blurred_bg_10};

    int[] headerBgs1to10 = new int[]{R.drawable.header_bg_1, R.drawable.header_bg_2, R.drawable.header_bg_3,
            R.drawable.header_bg_4, R.drawable.header_bg_5, R.drawable.header_bg_6,
            R.drawable.header_bg_7, R.drawable.header_bg_8, R.drawable.header_bg_9, R.drawable.header_bg_10};

    int[] nHeaderBgs1to10 = new int[]{R.drawable.nheader_bg_1, R.drawable.nheader_bg_2, R.drawable.nheader_bg_3,
            R.drawable.nheader_bg_4, R.drawable.nheader_bg_5, R.drawable.nheader_bg_6,
            R.drawable.nheader_bg_7, R.drawable.nheader_bg_8, R.drawable.nheader_bg_9, R.drawable.nheader_bg_10};

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bdate_txt:

                // Opens the picker on the date last written into birthCalendar, or today on first
                // use.
                DatePickerDialog dateDialog = new DatePickerDialog(activity,
                        dateSetListener,
                        birthCalendar.get(Calendar.YEAR),
                        birthCalendar.get(Calendar.MONTH),
                        birthCalendar.get(Calendar.DAY_OF_MONTH));

                dateDialog.show();
                break;

            case R.id.proceedBtn:
                if (dateValid) {
                    // A non-blank stored name sends the user to MenuPage; otherwise they go to
                    // MainActivity with the chosen date passed as extras.
                    if (!AppPreferences.getInstance(activity).getName().trim().isEmpty()) {
                        applyBirthDate();
                        // Marks the first-time-after-update flag before leaving this screen, on
                        // both paths.
                        AppPreferences.getInstance(activity).saveBoolean(AppPreferences.firstTimeAfterUpdateKey, true);

                        Intent menuIntent = new Intent(activity, MenuPage.class);
                        startActivity(menuIntent);
                    } else {
                        if (birthTimeMillis == 0) {
                            AppHelper.showToast(activity, "Fill in your birth date.");
                        } else {
                            applyBirthDate();
                            AppPreferences.getInstance(activity).saveBoolean(AppPreferences.firstTimeAfterUpdateKey, true);

                            Intent dashIntent = new Intent(activity, MainActivity.class);
                            // MainActivity receives the date as the "dd/MM/yyyy" string and as
                            // epoch milliseconds.
                            dashIntent.putExtra("datePickedForCall", formattedDate);
                            dashIntent.putExtra("timeForAgeCateg", birthTimeMillis);
                            startActivity(dashIntent);
                        }
                    }
                } else {
                    AppHelper.showToast(activity, "Fill in your birth date.");
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bday_act);

        initViews();
    }
}

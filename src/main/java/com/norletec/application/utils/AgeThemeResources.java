/*
 * Picks the age-dependent look of the app for the Activity passed in: display strings, colour
 * ints, drawables, drawable ids, visibility flags, resource arrays and the Activity theme. Each
 * method reads its inputs from AppPreferences at call time, and no state is held in the class
 * itself. Most methods only read preferences. getInfoIcon can write a default age, and
 * updateStoredYearAndGetVisibility, reached through getSideMenuVisibility for ages under 25,
 * rewrites the stored last-login year. Many getters return the same value for the three younger
 * bands and differ only for 25 and over. applyAgeTheme changes the Activity theme, which the
 * theme-aware drawable lookups then resolve against.
 */
package com.norletec.application.utils;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.norletec.application.R;

import java.util.Calendar;

/**
 * Every getter in this class reads the preference stored under birthdayKey on each call, parses it
 * as an integer age in years, and maps it into one of four half-open bands: below 14, 14 to 17, 18
 * to 24, and 25 or above. Nothing is cached, so a changed preference takes effect on the next
 * call. Most getters let Integer.parseInt throw NumberFormatException when the stored value is
 * empty or not an integer. Only getInfoIcon, getRoundedCornerBackgroundSafe and applyAgeTheme
 * deal with such a value.
 */
public class AgeThemeResources {

    /**
     * The three younger bands share one string and only 25 and over gets another. The 25-and-over
     * value has no space, unlike the one from getBankName, so code that compares against one of
     * them must use the matching getter. Integer.parseInt accepts a sign but not spaces, so a
     * stored "-3" lands in the under-14 branch while " 20" throws.
     */
    public static String getBankCode(Activity activity){
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return "Lucky to be Young";
        } else if (age >= 14 && age < 18) {
            return "Lucky to be Young";
        } else if (age >= 18 && age < 25) {
            return "Lucky to be Young";
        } else {
            return "NorthwindBank";
        }
    }

    /**
     * Each band maps to its own colour resource, resolved through the Activity's base context.
     * Tracing: 13 matches the first test; 20 fails the under-14 and 14–17 tests and matches 18–24;
     * 40 fails all three and takes the last branch. getTierAccentDarkColor returns the same
     * colours except for 25 and over.
     */
    public static int getTierDarkAccentColor(Activity activity){
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_pumpkin);
        } else if (age >= 14 && age < 18) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_greenBlue);
        } else if (age >= 18 && age < 25) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_fushia_ltby_dark);
        } else {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_red_dark);
        }
    }

    /**
     * Every age under 25 resolves to the same selected colour. Only 25 and over switches to
     * blf_red_dark, which is also the colour getTierDarkAccentColor gives that band.
     */
    public static int getTierSelectedFuchsiaColor(Activity activity){
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_fushia_selected);
        } else if (age >= 14 && age < 18) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_fushia_selected);
        } else if (age >= 18 && age < 25) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_fushia_selected);
        } else {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_red_dark);
        }
    }

    /**
     * Ages under 25 share one colour resource. The 25-and-over branch uses no resource: it parses
     * a literal hex string with Color.parseColor on every call, so changing that shade means
     * editing this code rather than a colour resource.
     */
    public static int getTierSelectedBlueColor(Activity activity){
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_blue_light_selected);
        } else if (age >= 14 && age < 18) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_blue_light_selected);
        } else if (age >= 18 && age < 25) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_blue_light_selected);
        } else {
            return Color.parseColor("#3C4C82");
        }
    }

    /**
     * Works like getTierSelectedBlueColor. There is one shared resource below 25 and a hex literal
     * parsed at call time for 25 and over, so a resource override does not reach the older band.
     */
    public static int getTierSelectedGreenColor(Activity activity){
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_green_light_selected);
        } else if (age >= 14 && age < 18) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_green_light_selected);
        } else if (age >= 18 && age < 25) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_green_light_selected);
        } else {
            return Color.parseColor("#477B36");
        }
    }

    /**
     * Unlike the blue and green selected getters, both outcomes here are colour resources: one
     * shared light yellow below 25 and blf_yellow_dark for 25 and over.
     */
    public static int getTierSelectedYellowColor(Activity activity){
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_yellow_light_selected);
        } else if (age >= 14 && age < 18) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_yellow_light_selected);
        } else if (age >= 18 && age < 25) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_yellow_light_selected);
        } else {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_yellow_dark);
        }
    }

    /**
     * For the three younger bands this returns pumpkin, greenBlue and fushia_selected, the same as
     * getTierBlueAccentColor, getTierRedColor, getTierBrandColor, getTierButtonColor and
     * getTierDarkRedColor. Only the 25-and-over colour differs, here blf_red_charac.
     */
    public static int getTextColor(Activity activity){
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_pumpkin);
        } else if (age >= 14 && age < 18) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_greenBlue);
        } else if (age >= 18 && age < 25) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_fushia_selected);
        } else {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_red_charac);
        }
    }

    /**
     * Display form of the name. It returns the same youth string as getBankCode below 25 but has a
     * space in its 25-and-over value, so it is not interchangeable with getBankCode.
     */
    public static String getBankName(Activity activity){
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return "Lucky to be Young";
        } else if (age >= 14 && age < 18) {
            return "Lucky to be Young";
        } else if (age >= 18 && age < 25) {
            return "Lucky to be Young";
        } else {
            return "Northwind Bank";
        }
    }

    /**
     * The returned values are the two useful-info constants from AppConstants. The constant with
     * the LTBY suffix is used for every age under 25 and the plain one for 25 and over, so callers
     * get a URL string rather than display text.
     */
    public static String getBrandText(Activity activity){
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return AppConstants.USEFUL_INFO_LTBY_URL;
        } else if (age >= 14 && age < 18) {
            return AppConstants.USEFUL_INFO_LTBY_URL;
        } else if (age >= 18 && age < 25) {
            return AppConstants.USEFUL_INFO_LTBY_URL;
        } else {
            return AppConstants.USEFUL_INFO_URL;
        }
    }

    /**
     * The parsed age is discarded and the same name is returned for every age. The parse still
     * matters: a stored value that is not an integer throws here just as it does in the
     * band-dependent getters.
     */
    public static String getBankNameText(Activity activity){
        Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        return "Northwind Bank";
    }

    /**
     * Lower-case, space-free identifiers. There is one for all ages under 25 and one for 25 and
     * over, so comparisons should use this value, not the display names.
     */
    public static String getBankIdentifier(Activity activity){
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return "luckytobeyoung";
        } else if (age >= 14 && age < 18) {
            return "luckytobeyoung";
        } else if (age >= 18 && age < 25) {
            return "luckytobeyoung";
        } else {
            return "northwindbank";
        }
    }

    /**
     * The two results differ only in capitalisation. The capitalised form is returned only for 25
     * and over.
     */
    public static String getGiveUsACallText(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        // The three clauses are true together only when age is at least 25. For example, 20 passes
        // the first two clauses but fails the third, since 20 is neither below 18 nor at least 25,
        // so it gets the else branch. 16 already fails the second clause.
        if (age >= 14 && (age < 14 || age >= 18) && (age < 18 || age >= 25)){
            return "Give Us a Call";
        } else {
            return "Give us a call";
        }
    }

    /**
     * Resources.getDrawable with the Activity theme resolves theme attributes in the drawable.
     * Calling this after applyAgeTheme therefore resolves them against the band theme. The plain
     * logo is used only for 25 and over.
     */
    public static Drawable getLogoDrawable(Activity activity){
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return activity.getResources().getDrawable(R.drawable.logo_ltby,activity.getTheme());
        } else if (age >= 14 && age < 18) {
            return activity.getResources().getDrawable(R.drawable.logo_ltby,activity.getTheme());
        } else if (age >= 18 && age < 25) {
            return activity.getResources().getDrawable(R.drawable.logo_ltby,activity.getTheme());
        } else {
            return activity.getResources().getDrawable(R.drawable.logo,activity.getTheme());
        }
    }

    /**
     * Below 25 this follows the shared pumpkin/greenBlue/fushia_selected pattern. Only 25 and over
     * gets blf_blue, so a band check on the result alone cannot tell which younger band is active.
     */
    public static int getTierBlueAccentColor(Activity activity){
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_pumpkin);
        } else if (age >= 14 && age < 18) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_greenBlue);
        } else if (age >= 18 && age < 25) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_fushia_selected);
        } else {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_blue);
        }
    }

    /**
     * Same three younger-band colours as getTierBlueAccentColor. The 25-and-over branch returns
     * blf_red, the same colour getTierAccentColor and getTierOrangeColor give that band.
     */
    public static int getTierRedColor(Activity activity){
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_pumpkin);
        } else if (age >= 14 && age < 18) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_greenBlue);
        } else if (age >= 18 && age < 25) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_fushia_selected);
        } else {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_red);
        }
    }

    /**
     * One fuchsia resource for all ages under 25 and blf_red for 25 and over. Unlike
     * getTierSelectedFuchsiaColor, this uses the non-selected fuchsia and the non-dark red.
     */
    public static int getTierFuchsiaColor(Activity activity){
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_fushia);
        } else if (age >= 14 && age < 18) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_fushia);
        } else if (age >= 18 && age < 25) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_fushia);
        } else {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_red);
        }
    }

    /**
     * All four branches return blf_grey, so the result never depends on the age. The parse still
     * runs and still throws on a non-integer stored value.
     */
    public static int getTierGreyTextColor(Activity activity){
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_grey);
        } else if (age >= 14 && age < 18) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_grey);
        } else if (age >= 18 && age < 25) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_grey);
        } else {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_grey);
        }
    }

    /**
     * Each band gets a distinct colour. The 18–24 band uses blf_fushia_ltby here, not the
     * fushia_selected used by most accent getters, and the under-14 band uses blf_yellow_orange
     * rather than pumpkin.
     */
    public static int getTierOrangeColor(Activity activity){
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_yellow_orange);
        } else if (age >= 14 && age < 18) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_greenBlue);
        } else if (age >= 18 && age < 25) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_fushia_ltby);
        } else {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_red);
        }
    }

    /**
     * Returns semi-transparent variants, one per band. The three younger bands use colours
     * suffixed _90, while 25 and over uses black_50 rather than a tinted shade of its red accent.
     */
    public static int getTransparentAccentColor(Activity activity){
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_yellow_orange_90);
        } else if (age >= 14 && age < 18) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_greenBlue_90);
        } else if (age >= 18 && age < 25) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_fushia_ltby_90);
        } else {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.black_50);
        }
    }

    /**
     * Under-14 gets yellow-orange, 14–17 aquamarine, 18–24 blf_fushia_ltby and 25 and over red.
     * getTierAccentColorSecondary returns exactly these four colours.
     */
    public static int getTierAccentColor(Activity activity){
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_yellow_orange);
        } else if (age >= 14 && age < 18) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_aquamarine);
        } else if (age >= 18 && age < 25) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_fushia_ltby);
        } else {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_red);
        }
    }

    /**
     * Matches getTierDarkAccentColor for the three younger bands. For 25 and over it returns
     * blf_red rather than blf_red_dark.
     */
    public static int getTierAccentDarkColor(Activity activity){
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_pumpkin);
        } else if (age >= 14 && age < 18) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_greenBlue);
        } else if (age >= 18 && age < 25) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_fushia_ltby_dark);
        } else {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_red);
        }
    }

    /**
     * Every branch returns the same colour as the matching branch of getTierAccentColor. A change
     * to one method must be repeated in the other if they are meant to stay equal.
     */
    public static int getTierAccentColorSecondary(Activity activity){
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_yellow_orange);
        } else if (age >= 14 && age < 18) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_aquamarine);
        } else if (age >= 18 && age < 25) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_fushia_ltby);
        } else {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_red);
        }
    }

    /**
     * Pumpkin, greenBlue and fushia_selected below 25, and blf_red_dark for 25 and over.
     * getTierDarkRedColor returns the same four colours.
     */
    public static int getTierBrandColor(Activity activity){
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_pumpkin);
        } else if (age >= 14 && age < 18) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_greenBlue);
        } else if (age >= 18 && age < 25) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_fushia_selected);
        } else {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_red_dark);
        }
    }

    /**
     * One light yellow for every age under 25 and the regular yellow for 25 and over.
     */
    public static int getTierYellowColor(Activity activity){
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_yellow_light);
        } else if (age >= 14 && age < 18) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_yellow_light);
        } else if (age >= 18 && age < 25) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_yellow_light);
        } else {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_yellow);
        }
    }

    /**
     * Ages under 25 get a warm grey, while 25 and over gets white. The older band therefore does
     * not receive a grey at all from this getter.
     */
    public static int getTierGreyColor(Activity activity){
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.warmGreyEight);
        } else if (age >= 14 && age < 18) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.warmGreyEight);
        } else if (age >= 18 && age < 25) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.warmGreyEight);
        } else {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.white);
        }
    }

    /**
     * Light green resource below 25. For 25 and over a hex literal is parsed on every call with
     * Color.parseColor instead of reading a resource.
     */
    public static int getTierGreenLightColor(Activity activity){
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_green_light);
        } else if (age >= 14 && age < 18) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_green_light);
        } else if (age >= 18 && age < 25) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_green_light);
        } else {
            return Color.parseColor("#79B26D");
        }
    }

    /**
     * Like getTierGreenLightColor: one light blue resource below 25 and a literal hex colour
     * parsed at call time for 25 and over.
     */
    public static int getTierBlueColor(Activity activity){
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_blue_light);
        } else if (age >= 14 && age < 18) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_blue_light);
        } else if (age >= 18 && age < 25) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_blue_light);
        } else {
            return Color.parseColor("#5B6EA6");
        }
    }

    /**
     * Follows the shared younger-band pattern. For 25 and over it returns blf_green, unlike the
     * reds the other accent getters give that band.
     */
    public static int getTierButtonColor(Activity activity){
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_pumpkin);
        } else if (age >= 14 && age < 18) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_greenBlue);
        } else if (age >= 18 && age < 25) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_fushia_selected);
        } else {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_green);
        }
    }

    /**
     * Identical in all four branches to getTierBrandColor: blf_red_dark for 25 and over and the
     * shared pumpkin/greenBlue/fushia_selected set below.
     */
    public static int getTierDarkRedColor(Activity activity){
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_pumpkin);
        } else if (age >= 14 && age < 18) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_greenBlue);
        } else if (age >= 18 && age < 25) {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_fushia_selected);
        } else {
            return ContextCompat.getColor(activity.getBaseContext(),R.color.blf_red_dark);
        }
    }

    /**
     * Returns a drawable resource id rather than a Drawable, so callers can pass it to
     * setImageResource or similar. Only 25 and over gets the plain header; the combined condition
     * is true only from 25 upward.
     */
    public static int getCheckingCardHeaderImage(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        // Tracing 18: the first two clauses hold, but the third needs age below 18 or at least 25,
        // so the _ltby header is chosen. 25 satisfies all three clauses and gets the plain header.
        if (age >= 14 && (age < 14 || age >= 18) && (age < 18 || age >= 25)) {
            return R.drawable.checking_acc_card_img_header;
        } else {
            return R.drawable.checking_acc_card_img_header_ltby;
        }
    }

    /**
     * Same age test as getCheckingCardHeaderImage. It returns the credit-card header id, the plain
     * one for 25 and over and the _ltby one otherwise.
     */
    public static int getCreditCardHeaderImage(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age >= 14 && (age < 14 || age >= 18) && (age < 18 || age >= 25)) {
            return R.drawable.crd_card_acc_card_img_header;
        } else {
            return R.drawable.crd_card_acc_card_img_header_ltby;
        }
    }


    /**
     * Same 25-and-over test as the other header-id getters. The _ltby id for younger users is
     * named loan_acc while the plain one is named loans_acc, so the two are not a simple suffix
     * pair.
     */
    public static int getLoanAccountHeaderImage(Activity activity){
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age >= 14 && (age < 14 || age >= 18) && (age < 18 || age >= 25)) {
            return R.drawable.loans_acc_card_img_header;
        } else {
            return R.drawable.loan_acc_card_img_header_ltby;
        }
    }

    /**
     * Always returns the same title; the parsed age is thrown away. The only effect of the parse
     * is to throw NumberFormatException when the stored age is not an integer.
     */
    public static String getServicesTitle(Activity activity) {
        Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        return "Services";
    }

    /**
     * Constant title. It still fails with NumberFormatException on a non-integer stored age
     * because of the unused parse.
     */
    public static String getMyAccountsTitle(Activity activity) {
        Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        return "My Accounts";
    }

    /**
     * Constant title for every age. The discarded parse keeps the same failure behaviour as the
     * band-dependent getters.
     */
    public static String getMessagesTitle(Activity activity) {
        Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        return "Messages";
    }

    /**
     * Returns one fixed title. A non-integer stored age makes the leading parse throw before the
     * return.
     */
    public static String getBeneficiariesTitle(Activity activity) {
        Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        return "Beneficiaries";
    }

    /**
     * Fixed title regardless of age, with the same parse-then-discard step as the other title
     * getters.
     */
    public static String getCallUsTitle(Activity activity) {
        Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        return "Call Us";
    }

    /**
     * Fixed title. The preceding parse can only throw and never changes the result.
     */
    public static String getMyProductsTitle(Activity activity) {
        Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        return "My Products";
    }

    /**
     * Fixed title. As with the other title getters, success depends only on the stored age being
     * parseable.
     */
    public static String getPaymentsTitle(Activity activity) {
        Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        return "Payments";
    }


    /**
     * Chooses between two labels, with the first used only for 25 and over. getAssessmentText
     * returns exactly the same strings under the same test.
     */
    public static String getExperienceText(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age >= 14 && (age < 14 || age >= 18) && (age < 18 || age >= 25)){
            return "Assess your My Northwind experience";
        } else {
            return "Rate our Mobile App";
        }
    }

    /**
     * Two labels split at 25: "Share your Feedback" from 25 upward and "Share your Opinion" for
     * every younger age, including negative parsed values.
     */
    public static String getFeedbackText(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age >= 14 && (age < 14 || age >= 18) && (age < 18 || age >= 25)){
            return "Share your Feedback";
        } else {
            return "Share your Opinion";
        }
    }

    /**
     * For 25 and over the label is "Useful Links"; all younger bands get "Your Guide". Tracing 24:
     * the third clause fails, so the else branch is used.
     */
    public static String getUsefulLinksText(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age >= 14 && (age < 14 || age >= 18) && (age < 18 || age >= 25)){
            return "Useful Links";
        } else {
            return "Your Guide";
        }
    }

    /**
     * Splits at 25. Older users get "Contact Us" and every younger band gets "Get in Touch".
     */
    public static String getContactUsText(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age >= 14 && (age < 14 || age >= 18) && (age < 18 || age >= 25)){
            return "Contact Us";
        } else {
            return "Get in Touch";
        }
    }

    /**
     * From 25 upward returns "Report an incident"; below 25 returns "Report a Fraud".
     */
    public static String getReportIncidentText(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age >= 14 && (age < 14 || age >= 18) && (age < 18 || age >= 25)){
            return "Report an incident";
        } else {
            return "Report a Fraud";
        }
    }

    /**
     * Same test and same two strings as getExperienceText, so the two can be used interchangeably
     * for now.
     */
    public static String getAssessmentText(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age >= 14 && (age < 14 || age >= 18) && (age < 18 || age >= 25)){
            return "Assess your My Northwind experience";
        } else {
            return "Rate our Mobile App";
        }
    }

    /**
     * Returns GONE for 25 and over and VISIBLE for every younger age. getUpperBandShownVisibility
     * returns the opposite for every age.
     */
    public static int getUpperBandVisibility(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age >= 14 && (age < 14 || age >= 18) && (age < 18 || age >= 25)){
            return View.GONE;
        } else {
            return View.VISIBLE;
        }
    }

    /**
     * The condition reduces to 18 to 24 inclusive: the first two clauses already force age at
     * least 18, and the last caps it below 25. For example, 18 and 24 are VISIBLE, while 17 and 25
     * are GONE.
     */
    public static int getMidBandVisibility(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age >= 14 && (age < 14 || age >= 18) && age >= 18 && age < 25){
            return View.VISIBLE;
        } else {
            return View.GONE;
        }
    }

    /**
     * Same 18-to-24 test as getMidBandVisibility with the results swapped. That age range hides
     * the view and all other ages show it.
     */
    public static int getMainBandVisibility(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age >= 14 && (age < 14 || age >= 18) && age >= 18 && age < 25){
            return View.GONE;
        } else {
            return View.VISIBLE;
        }
    }

    /**
     * The two clauses together mean age at least 18. For example, 17 fails the second clause and
     * is VISIBLE, while 18 passes both and is GONE. getEarlyBandHiddenVisibility returns the
     * opposite.
     */
    public static int getEarlyBandVisibility(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age >= 14 && (age < 14 || age >= 18)){
            return View.GONE;
        } else {
            return View.VISIBLE;
        }
    }

    /**
     * Same condition and outcomes as getMidBandVisibility: VISIBLE only for ages 18 through 24.
     */
    public static int getFullBandVisibility(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age >= 14 && (age < 14 || age >= 18) && age >= 18 && age < 25){
            return View.VISIBLE;
        } else {
            return View.GONE;
        }
    }

    /**
     * Complement of getUpperBandVisibility: VISIBLE only when the three clauses hold, which is
     * from 25 upward.
     */
    public static int getUpperBandShownVisibility(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age >= 14 && (age < 14 || age >= 18) && (age < 18 || age >= 25)){
            return View.VISIBLE;
        } else {
            return View.GONE;
        }
    }

    /**
     * && binds tighter than ||, so this reads as age below 14, or age from 14 to 17, which is
     * simply age below 18. Ages under 18 get GONE and 18 and over get VISIBLE, the inverse of
     * getEarlyBandVisibility.
     */
    public static int getEarlyBandHiddenVisibility(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14 || age >= 14 && age < 18){
            return View.GONE;
        } else {
            return View.VISIBLE;
        }
    }

    /**
     * VISIBLE only for the under-14 band, which also covers negative parsed values. Every other
     * age is GONE.
     */
    public static int getFirstBandVisibility(Activity activity){
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14){
            return View.VISIBLE;
        } else {
            return View.GONE;
        }
    }

    /**
     * Inverse of getFirstBandVisibility: GONE below 14 and VISIBLE from 14 upward.
     */
    public static int getFirstBandHiddenVisibility(Activity activity){
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14){
            return View.GONE;
        } else {
            return View.VISIBLE;
        }
    }

    /**
     * The three younger bands share one home icon drawable and 25 and over gets the plain one. The
     * drawable is resolved against the Activity's current theme.
     */
    public static Drawable getHomeIcon(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return activity.getResources().getDrawable(R.drawable.home_icon_ltby, activity.getTheme());
        } else if (age >= 14 && age < 18) {
            return activity.getResources().getDrawable(R.drawable.home_icon_ltby, activity.getTheme());
        } else if (age >= 18 && age < 25) {
            return activity.getResources().getDrawable(R.drawable.home_icon_ltby, activity.getTheme());
        } else {
            return activity.getResources().getDrawable(R.drawable.home_icon, activity.getTheme());
        }
    }

    /**
     * For 25 and over the result is not a fixed resource: it is parsed from the
     * headerBackgroundKey preference, so that preference must hold an integer drawable id. Below
     * 25 a fixed loan-specific _ltby drawable id is returned.
     */
    public static int getEducationLoanBackground(Activity activity){
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age >= 14 && (age < 14 || age >= 18) && (age < 18 || age >= 25)){
            // Reached only for age 25 and over. A missing or non-numeric header background
            // preference throws NumberFormatException here even though the age parsed.
            return Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey));
        } else {
            return R.drawable.educationalloan_bg_ltby;
        }
    }

    /**
     * Same pattern as getEducationLoanBackground. The stored header background id is used for 25
     * and over and a housing-specific _ltby drawable id otherwise.
     */
    public static int getHousingLoanBackground(Activity activity){
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age >= 14 && (age < 14 || age >= 18) && (age < 18 || age >= 25)){
            return Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey));
        } else {
            return R.drawable.housingloan_bg_ltby;
        }
    }

    /**
     * Returns the id stored under headerBackgroundKey for 25 and over, so every loan type shares
     * that one background. Below 25 the personal-loan _ltby id is used.
     */
    public static int getPersonalLoanBackground(Activity activity){
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age >= 14 && (age < 14 || age >= 18) && (age < 18 || age >= 25)){
            return Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey));
        } else {
            return R.drawable.personalloan_bg_ltby;
        }
    }

    /**
     * For 25 and over the header background preference must parse as an int. Younger bands get the
     * motor-loan _ltby drawable id, which does not touch that preference.
     */
    public static int getMotorLoanBackground(Activity activity){
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age >= 14 && (age < 14 || age >= 18) && (age < 18 || age >= 25)){
            return Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey));
        } else {
            return R.drawable.motoloan_bg_ltby;
        }
    }

    /**
     * Two-way split at 25: the shared stored header background id, or the car-loan _ltby drawable
     * id for younger users.
     */
    public static int getCarLoanBackground(Activity activity){
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age >= 14 && (age < 14 || age >= 18) && (age < 18 || age >= 25)){
            return Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey));
        } else {
            return R.drawable.carloan_bg_ltby;
        }
    }

    /**
     * Same split as the other loan background getters. Only the younger-band drawable is specific
     * to this loan type.
     */
    public static int getTravelLoanBackground(Activity activity){
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age >= 14 && (age < 14 || age >= 18) && (age < 18 || age >= 25)){
            return Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey));
        } else {
            return R.drawable.travelloan_bg_ltby;
        }
    }

    /**
     * 25 and over reads the shared header background preference; every younger age gets the iloan
     * _ltby drawable id.
     */
    public static int getILoanBackground(Activity activity){
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age >= 14 && (age < 14 || age >= 18) && (age < 18 || age >= 25)){
            return Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey));
        } else {
            return R.drawable.iloan_bg_ltby;
        }
    }

    /**
     * Returns the stored header background id for 25 and over and the wedding-loan _ltby drawable
     * id for younger users.
     */
    public static int getWeddingLoanBackground(Activity activity){
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age >= 14 && (age < 14 || age >= 18) && (age < 18 || age >= 25)){
            return Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey));
        } else {
            return R.drawable.weddingloan_bg_ltby;
        }
    }

    /**
     * All four branches load ic_dashboard_new, so the result is the same for every age; only the
     * parse can change the outcome, by throwing.
     */
    public static Drawable getDashboardIcon(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return activity.getResources().getDrawable(R.drawable.ic_dashboard_new, activity.getTheme());
        } else if (age >= 14 && age < 18) {
            return activity.getResources().getDrawable(R.drawable.ic_dashboard_new, activity.getTheme());
        } else if (age >= 18 && age < 25) {
            return activity.getResources().getDrawable(R.drawable.ic_dashboard_new, activity.getTheme());
        } else {
            return activity.getResources().getDrawable(R.drawable.ic_dashboard_new, activity.getTheme());
        }
    }

    /**
     * One events icon for all ages under 25. For 25 and over a differently named calendar drawable
     * is loaded.
     */
    public static Drawable getEventsIcon(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return activity.getResources().getDrawable(R.drawable.events_icon_ltby, activity.getTheme());
        } else if (age >= 14 && age < 18) {
            return activity.getResources().getDrawable(R.drawable.events_icon_ltby, activity.getTheme());
        } else if (age >= 18 && age < 25) {
            return activity.getResources().getDrawable(R.drawable.events_icon_ltby, activity.getTheme());
        } else {
            return activity.getResources().getDrawable(R.drawable.event_cal_img_white, activity.getTheme());
        }
    }

    /**
     * Shared _ltby news icon below 25 and the plain news icon for 25 and over.
     */
    public static Drawable getNewsIcon(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return activity.getResources().getDrawable(R.drawable.news_icon_ltby, activity.getTheme());
        } else if (age >= 14 && age < 18) {
            return activity.getResources().getDrawable(R.drawable.news_icon_ltby, activity.getTheme());
        } else if (age >= 18 && age < 25) {
            return activity.getResources().getDrawable(R.drawable.news_icon_ltby, activity.getTheme());
        } else {
            return activity.getResources().getDrawable(R.drawable.news_icon, activity.getTheme());
        }
    }

    /**
     * Younger bands share the _ltby report icon, while 25 and over loads report_fraud_icon, which
     * is not a plain counterpart of that name.
     */
    public static Drawable getReportIcon(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return activity.getResources().getDrawable(R.drawable.report_icon_ltby, activity.getTheme());
        } else if (age >= 14 && age < 18) {
            return activity.getResources().getDrawable(R.drawable.report_icon_ltby, activity.getTheme());
        } else if (age >= 18 && age < 25) {
            return activity.getResources().getDrawable(R.drawable.report_icon_ltby, activity.getTheme());
        } else {
            return activity.getResources().getDrawable(R.drawable.report_fraud_icon, activity.getTheme());
        }
    }

    /**
     * _ltby settings drawable for every age under 25 and the plain settings icon for 25 and over.
     */
    public static Drawable getMySettingsIcon(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return activity.getResources().getDrawable(R.drawable.mysettings_ltby, activity.getTheme());
        } else if (age >= 14 && age < 18) {
            return activity.getResources().getDrawable(R.drawable.mysettings_ltby, activity.getTheme());
        } else if (age >= 18 && age < 25) {
            return activity.getResources().getDrawable(R.drawable.mysettings_ltby, activity.getTheme());
        } else {
            return activity.getResources().getDrawable(R.drawable.settings_icon, activity.getTheme());
        }
    }

    /**
     * Shared _ltby drawable below 25 and the plain more_home drawable for 25 and over.
     */
    public static Drawable getMoreHomeIcon(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return activity.getResources().getDrawable(R.drawable.more_home_ltby, activity.getTheme());
        } else if (age >= 14 && age < 18) {
            return activity.getResources().getDrawable(R.drawable.more_home_ltby, activity.getTheme());
        } else if (age >= 18 && age < 25) {
            return activity.getResources().getDrawable(R.drawable.more_home_ltby, activity.getTheme());
        } else {
            return activity.getResources().getDrawable(R.drawable.more_home, activity.getTheme());
        }
    }

    /**
     * The only getter that recovers from an unparseable age instead of throwing. Any
     * NumberFormatException makes it fall back to the 25-and-over icon.
     */
    public static Drawable getInfoIcon(Activity activity) {
        int age;
        try {
            age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        } catch (NumberFormatException e) {
            // The stack trace is printed and execution continues, so the failure is visible in
            // logs but not to the caller.
            e.printStackTrace();
            // Only an empty stored value is replaced. After "25" is saved, later getters parse it
            // and treat the user as 25 and over; this call therefore changes the outcome of
            // getters that run after it. A non-empty value that is not an integer is left stored,
            // so other getters still throw on it.
            if (AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey).equals("")){
                AppPreferences.getInstance(activity).saveValue(AppPreferences.birthdayKey,"25");
            }
            // The local fallback matches the value just saved. Both the empty and the non-integer
            // case return the plain info icon.
            age = 25;
        }
        if (age < 14) {
            return activity.getResources().getDrawable(R.drawable.info_icon_ltby, activity.getTheme());
        } else if (age >= 14 && age < 18) {
            return activity.getResources().getDrawable(R.drawable.info_icon_ltby, activity.getTheme());
        } else if (age >= 18 && age < 25) {
            return activity.getResources().getDrawable(R.drawable.info_icon_ltby, activity.getTheme());
        } else {
            return activity.getResources().getDrawable(R.drawable.info_icon, activity.getTheme());
        }
    }

    /**
     * Same mapping as getInfoIcon but without the fallback: an empty or non-integer stored age
     * throws, and nothing is written to preferences.
     */
    public static Drawable getInfoIconPlain(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return activity.getResources().getDrawable(R.drawable.info_icon_ltby, activity.getTheme());
        } else if (age >= 14 && age < 18) {
            return activity.getResources().getDrawable(R.drawable.info_icon_ltby, activity.getTheme());
        } else if (age >= 18 && age < 25) {
            return activity.getResources().getDrawable(R.drawable.info_icon_ltby, activity.getTheme());
        } else {
            return activity.getResources().getDrawable(R.drawable.info_icon, activity.getTheme());
        }
    }

    /**
     * Each band gets its own compose icon. Under 14 uses a yellow add drawable, 14–17 an _ltby
     * compose image, 18–24 a fuchsia add drawable, and 25 and over the plain compose image.
     */
    public static Drawable getComposeMessageIcon(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return activity.getResources().getDrawable(R.drawable.add_yellow_ltby, activity.getTheme());
        } else if (age >= 14 && age < 18) {
            return activity.getResources().getDrawable(R.drawable.compose_msg_img_ltby, activity.getTheme());
        } else if (age >= 18 && age < 25) {
            return activity.getResources().getDrawable(R.drawable.add_fushia_ltby, activity.getTheme());
        } else {
            return activity.getResources().getDrawable(R.drawable.compose_msg_img, activity.getTheme());
        }
    }

    /**
     * Four distinct swipe drawables. The yellow and fuchsia slide images cover under 14 and 18–24,
     * and the swipe images cover 14–17 and 25 and over.
     */
    public static Drawable getSwipeImage(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return activity.getResources().getDrawable(R.drawable.slide_yellow_ltby, activity.getTheme());
        } else if (age >= 14 && age < 18) {
            return activity.getResources().getDrawable(R.drawable.swipe_img_ltby, activity.getTheme());
        } else if (age >= 18 && age < 25) {
            return activity.getResources().getDrawable(R.drawable.slide_fushia_ltby, activity.getTheme());
        } else {
            return activity.getResources().getDrawable(R.drawable.swipe_img, activity.getTheme());
        }
    }

    /**
     * Rounded-corner background tinted per band: yellow-orange, green-blue, fuchsia and red from
     * youngest to oldest. getRoundedCornerBackgroundSafe uses the same mapping.
     */
    public static Drawable getButtonBackground(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return activity.getResources().getDrawable(R.drawable.rounded_corners_yellow_orange, activity.getTheme());
        } else if (age >= 14 && age < 18) {
            return activity.getResources().getDrawable(R.drawable.rounded_corners_greenblue, activity.getTheme());
        } else if (age >= 18 && age < 25) {
            return activity.getResources().getDrawable(R.drawable.rounded_corners_fuchia, activity.getTheme());
        } else {
            return activity.getResources().getDrawable(R.drawable.rounded_corners_red, activity.getTheme());
        }
    }

    /**
     * Same mapping as getButtonBackground, but any exception inside the try, including a failed
     * parse or resource lookup, falls back to the red drawable. The caller therefore always gets a
     * Drawable, and the stored age is never changed.
     */
    public static Drawable getRoundedCornerBackgroundSafe(Activity activity) {
        Drawable drawable;
        try {
            int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
            if (age < 14) {
                drawable = activity.getResources().getDrawable(R.drawable.rounded_corners_yellow_orange, activity.getTheme());
            } else if (age >= 14 && age < 18) {
                drawable = activity.getResources().getDrawable(R.drawable.rounded_corners_greenblue, activity.getTheme());
            } else if (age >= 18 && age < 25) {
                drawable = activity.getResources().getDrawable(R.drawable.rounded_corners_fuchia, activity.getTheme());
            } else {
                drawable = activity.getResources().getDrawable(R.drawable.rounded_corners_red, activity.getTheme());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback matches the 25-and-over branch, so an unparseable age looks the same as
            // an adult user. If this lookup itself fails, the exception propagates.
            drawable = activity.getResources().getDrawable(R.drawable.rounded_corners_red, activity.getTheme());
        }
        return drawable;
    }

    /**
     * Transparent rounded background with a band-coloured edge for the three younger bands, in
     * yellow, green and fuchsia. 25 and over gets the plain transparent drawable.
     */
    public static Drawable getRoundedCornersTransparentBackground(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return activity.getResources().getDrawable(R.drawable.rounded_corners_transparent_withyellow, activity.getTheme());
        } else if (age >= 14 && age < 18) {
            return activity.getResources().getDrawable(R.drawable.rounded_corners_transparent_withgreen, activity.getTheme());
        } else if (age >= 18 && age < 25) {
            return activity.getResources().getDrawable(R.drawable.rounded_corners_transparent_withfushia, activity.getTheme());
        } else {
            return activity.getResources().getDrawable(R.drawable.rounded_corners_transparent, activity.getTheme());
        }
    }

    /**
     * Grey rounded background for every age under 25; 25 and over gets the red rounded background
     * instead.
     */
    public static Drawable getRoundedCornersGreyBackground(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return activity.getResources().getDrawable(R.drawable.rounded_corners_grey, activity.getTheme());
        } else if (age >= 14 && age < 18) {
            return activity.getResources().getDrawable(R.drawable.rounded_corners_grey, activity.getTheme());
        } else if (age >= 18 && age < 25) {
            return activity.getResources().getDrawable(R.drawable.rounded_corners_grey, activity.getTheme());
        } else {
            return activity.getResources().getDrawable(R.drawable.rounded_corners_red, activity.getTheme());
        }
    }

    /**
     * Very-rounded background per band: yellow-orange, green, fuchsia and red.
     * getVeryRoundedAquamarineBackground differs only in the 14–17 drawable.
     */
    public static Drawable getVeryRoundedCornerBackground(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return activity.getResources().getDrawable(R.drawable.very_rounded_corners_yellow_orange, activity.getTheme());
        } else if (age >= 14 && age < 18) {
            return activity.getResources().getDrawable(R.drawable.very_rounded_corners_green, activity.getTheme());
        } else if (age >= 18 && age < 25) {
            return activity.getResources().getDrawable(R.drawable.very_rounded_corners_fushia, activity.getTheme());
        } else {
            return activity.getResources().getDrawable(R.drawable.very_rounded_corners_red, activity.getTheme());
        }
    }

    /**
     * Same as getVeryRoundedCornerBackground except that 14–17 gets the aquamarine variant instead
     * of green.
     */
    public static Drawable getVeryRoundedAquamarineBackground(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return activity.getResources().getDrawable(R.drawable.very_rounded_corners_yellow_orange, activity.getTheme());
        } else if (age >= 14 && age < 18) {
            return activity.getResources().getDrawable(R.drawable.very_rounded_corners_aquamarine, activity.getTheme());
        } else if (age >= 18 && age < 25) {
            return activity.getResources().getDrawable(R.drawable.very_rounded_corners_fushia, activity.getTheme());
        } else {
            return activity.getResources().getDrawable(R.drawable.very_rounded_corners_red, activity.getTheme());
        }
    }

    /**
     * White very-rounded background for all ages under 25 and the red one for 25 and over.
     */
    public static Drawable getVeryRoundedWhiteBackground(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return activity.getResources().getDrawable(R.drawable.very_rounded_corners_white, activity.getTheme());
        } else if (age >= 14 && age < 18) {
            return activity.getResources().getDrawable(R.drawable.very_rounded_corners_white, activity.getTheme());
        } else if (age >= 18 && age < 25) {
            return activity.getResources().getDrawable(R.drawable.very_rounded_corners_white, activity.getTheme());
        } else {
            return activity.getResources().getDrawable(R.drawable.very_rounded_corners_red, activity.getTheme());
        }
    }

    /**
     * Bordered background per band. The four drawables follow the yellow-orange, green-blue,
     * fuchsia and red pattern used by getButtonBackground.
     */
    public static Drawable getBorderBackground(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return activity.getResources().getDrawable(R.drawable.border_yellow_orange, activity.getTheme());
        } else if (age >= 14 && age < 18) {
            return activity.getResources().getDrawable(R.drawable.border_greenblue, activity.getTheme());
        } else if (age >= 18 && age < 25) {
            return activity.getResources().getDrawable(R.drawable.border_fushia, activity.getTheme());
        } else {
            return activity.getResources().getDrawable(R.drawable.border_red, activity.getTheme());
        }
    }

    /**
     * Shared _ltby request icon below 25. For 25 and over it loads ic_contact_sidemenu, a
     * different image rather than a plain variant.
     */
    public static Drawable getMyRequestIcon(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return activity.getResources().getDrawable(R.drawable.myrequest_ltby, activity.getTheme());
        } else if (age >= 14 && age < 18) {
            return activity.getResources().getDrawable(R.drawable.myrequest_ltby, activity.getTheme());
        } else if (age >= 18 && age < 25) {
            return activity.getResources().getDrawable(R.drawable.myrequest_ltby, activity.getTheme());
        } else {
            return activity.getResources().getDrawable(R.drawable.ic_contact_sidemenu, activity.getTheme());
        }
    }

    /**
     * One _ltby refer-a-friend background for all ages under 25 and refer_friend_img for 25 and
     * over.
     */
    public static Drawable getReferFriendBackground(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return activity.getResources().getDrawable(R.drawable.referfriend_bg_ltby, activity.getTheme());
        } else if (age >= 14 && age < 18) {
            return activity.getResources().getDrawable(R.drawable.referfriend_bg_ltby, activity.getTheme());
        } else if (age >= 18 && age < 25) {
            return activity.getResources().getDrawable(R.drawable.referfriend_bg_ltby, activity.getTheme());
        } else {
            return activity.getResources().getDrawable(R.drawable.refer_friend_img, activity.getTheme());
        }
    }

    /**
     * Returns a Drawable, unlike the id-returning header getters such as
     * getCheckingCardHeaderImage. Only 25 and over gets the plain term-deposit header.
     */
    public static Drawable getTermDepositHeaderDrawable(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return activity.getResources().getDrawable(R.drawable.term_dep_acc_card_img_header_ltby, activity.getTheme());
        } else if (age >= 14 && age < 18) {
            return activity.getResources().getDrawable(R.drawable.term_dep_acc_card_img_header_ltby, activity.getTheme());
        } else if (age >= 18 && age < 25) {
            return activity.getResources().getDrawable(R.drawable.term_dep_acc_card_img_header_ltby, activity.getTheme());
        } else {
            return activity.getResources().getDrawable(R.drawable.term_dep_acc_card_img_header, activity.getTheme());
        }
    }

    /**
     * Shared _ltby cards-products icon below 25 and the plain cards_products drawable from 25 up.
     */
    public static Drawable getCardProductsIcon(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return activity.getResources().getDrawable(R.drawable.cards_products_ltby, activity.getTheme());
        } else if (age >= 14 && age < 18) {
            return activity.getResources().getDrawable(R.drawable.cards_products_ltby, activity.getTheme());
        } else if (age >= 18 && age < 25) {
            return activity.getResources().getDrawable(R.drawable.cards_products_ltby, activity.getTheme());
        } else {
            return activity.getResources().getDrawable(R.drawable.cards_products, activity.getTheme());
        }
    }

    /**
     * Education loan icon: one _ltby drawable for every age under 25 and educ_loan_img for 25 and
     * over.
     */
    public static Drawable getEducationLoanIcon(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return activity.getResources().getDrawable(R.drawable.educloan_ltby, activity.getTheme());
        } else if (age >= 14 && age < 18) {
            return activity.getResources().getDrawable(R.drawable.educloan_ltby, activity.getTheme());
        } else if (age >= 18 && age < 25) {
            return activity.getResources().getDrawable(R.drawable.educloan_ltby, activity.getTheme());
        } else {
            return activity.getResources().getDrawable(R.drawable.educ_loan_img, activity.getTheme());
        }
    }

    /**
     * Housing loan icon. housingloan_ltby is used below 25 and house_loan_img from 25 up.
     */
    public static Drawable getHousingLoanIcon(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return activity.getResources().getDrawable(R.drawable.housingloan_ltby, activity.getTheme());
        } else if (age >= 14 && age < 18) {
            return activity.getResources().getDrawable(R.drawable.housingloan_ltby, activity.getTheme());
        } else if (age >= 18 && age < 25) {
            return activity.getResources().getDrawable(R.drawable.housingloan_ltby, activity.getTheme());
        } else {
            return activity.getResources().getDrawable(R.drawable.house_loan_img, activity.getTheme());
        }
    }

    /**
     * Personal loan icon split at 25. The older-band drawable is named personel_loan_img, so a
     * rename search for "personal" will not find it.
     */
    public static Drawable getPersonalLoanIcon(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return activity.getResources().getDrawable(R.drawable.personalloan_ltby, activity.getTheme());
        } else if (age >= 14 && age < 18) {
            return activity.getResources().getDrawable(R.drawable.personalloan_ltby, activity.getTheme());
        } else if (age >= 18 && age < 25) {
            return activity.getResources().getDrawable(R.drawable.personalloan_ltby, activity.getTheme());
        } else {
            return activity.getResources().getDrawable(R.drawable.personel_loan_img, activity.getTheme());
        }
    }

    /**
     * Motor loan icon: motorloan_ltby below 25 and motor_loan_img for 25 and over.
     */
    public static Drawable getMotorLoanIcon(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return activity.getResources().getDrawable(R.drawable.motorloan_ltby, activity.getTheme());
        } else if (age >= 14 && age < 18) {
            return activity.getResources().getDrawable(R.drawable.motorloan_ltby, activity.getTheme());
        } else if (age >= 18 && age < 25) {
            return activity.getResources().getDrawable(R.drawable.motorloan_ltby, activity.getTheme());
        } else {
            return activity.getResources().getDrawable(R.drawable.motor_loan_img, activity.getTheme());
        }
    }

    /**
     * Car loan icon: carloan_ltby for every younger age and car_loan_img from 25.
     */
    public static Drawable getCarLoanIcon(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return activity.getResources().getDrawable(R.drawable.carloan_ltby, activity.getTheme());
        } else if (age >= 14 && age < 18) {
            return activity.getResources().getDrawable(R.drawable.carloan_ltby, activity.getTheme());
        } else if (age >= 18 && age < 25) {
            return activity.getResources().getDrawable(R.drawable.carloan_ltby, activity.getTheme());
        } else {
            return activity.getResources().getDrawable(R.drawable.car_loan_img, activity.getTheme());
        }
    }

    /**
     * Travel loan icon, split at 25 between travelloan_ltby and travel_loan_img.
     */
    public static Drawable getTravelLoanIcon(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return activity.getResources().getDrawable(R.drawable.travelloan_ltby, activity.getTheme());
        } else if (age >= 14 && age < 18) {
            return activity.getResources().getDrawable(R.drawable.travelloan_ltby, activity.getTheme());
        } else if (age >= 18 && age < 25) {
            return activity.getResources().getDrawable(R.drawable.travelloan_ltby, activity.getTheme());
        } else {
            return activity.getResources().getDrawable(R.drawable.travel_loan_img, activity.getTheme());
        }
    }

    /**
     * Iloan icon: iloan_ltby below 25 and i_loan_img for 25 and over.
     */
    public static Drawable getILoanIcon(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return activity.getResources().getDrawable(R.drawable.iloan_ltby, activity.getTheme());
        } else if (age >= 14 && age < 18) {
            return activity.getResources().getDrawable(R.drawable.iloan_ltby, activity.getTheme());
        } else if (age >= 18 && age < 25) {
            return activity.getResources().getDrawable(R.drawable.iloan_ltby, activity.getTheme());
        } else {
            return activity.getResources().getDrawable(R.drawable.i_loan_img, activity.getTheme());
        }
    }

    /**
     * Wedding loan icon: weddingloan_ltby below 25 and wedding_loan_img from 25 up.
     */
    public static Drawable getWeddingLoanIcon(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return activity.getResources().getDrawable(R.drawable.weddingloan_ltby, activity.getTheme());
        } else if (age >= 14 && age < 18) {
            return activity.getResources().getDrawable(R.drawable.weddingloan_ltby, activity.getTheme());
        } else if (age >= 18 && age < 25) {
            return activity.getResources().getDrawable(R.drawable.weddingloan_ltby, activity.getTheme());
        } else {
            return activity.getResources().getDrawable(R.drawable.wedding_loan_img, activity.getTheme());
        }
    }

    /**
     * One large card image per band for the three younger bands. 25 and over reuses the 18–24
     * image, so ages 18 and up all see the same card.
     */
    public static Drawable getCardBigBackground(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return activity.getResources().getDrawable(R.drawable.card_0_14_big, activity.getTheme());
        } else if (age >= 14 && age < 18) {
            return activity.getResources().getDrawable(R.drawable.card_14_18_big, activity.getTheme());
        } else if (age >= 18 && age < 25) {
            return activity.getResources().getDrawable(R.drawable.card_18_25_big, activity.getTheme());
        } else {
            return activity.getResources().getDrawable(R.drawable.card_18_25_big, activity.getTheme());
        }
    }

    /**
     * Smaller counterpart of getCardBigBackground with the same mapping: 25 and over shares
     * card_18_25 with the 18–24 band.
     */
    public static Drawable getCardBackground(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return activity.getResources().getDrawable(R.drawable.card_0_14, activity.getTheme());
        } else if (age >= 14 && age < 18) {
            return activity.getResources().getDrawable(R.drawable.card_14_18, activity.getTheme());
        } else if (age >= 18 && age < 25) {
            return activity.getResources().getDrawable(R.drawable.card_18_25, activity.getTheme());
        } else {
            return activity.getResources().getDrawable(R.drawable.card_18_25, activity.getTheme());
        }
    }

    /**
     * Always returns a new five-element array in the order checking, credit, loan, term, other.
     * Callers can index it by position: for example, index 2 is the loan image in both branches.
     */
    public static Integer[] getAccountCardImages(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        // The _ltby ids are boxed once before the branch and reused by all three younger-band
        // arrays. The 25-and-over branch builds its own array from the plain ids.
        Integer otherImage = R.drawable.other_acc_card_img_ltby;
        Integer termImage = R.drawable.term_acc_crd_img_ltby;
        Integer loanImage = R.drawable.loan_acc_crd_img_ltby;
        Integer creditImage = R.drawable.crd_acc_card_img_ltby;
        Integer checkingImage = R.drawable.checking_acc_card_img_ltby;
        if (age < 14) {
            return new Integer[]{checkingImage, creditImage, loanImage, termImage, otherImage};
        } else if (age >= 14 && age < 18) {
            return new Integer[]{checkingImage, creditImage, loanImage, termImage, otherImage};
        } else if (age >= 18 && age < 25) {
            return new Integer[]{checkingImage, creditImage, loanImage, termImage, otherImage};
        } else {
            return new Integer[]{Integer.valueOf(R.drawable.checking_acc_card_img),
                    Integer.valueOf(R.drawable.crd_acc_card_img), Integer.valueOf(R.drawable.loan_acc_crd_img),
                    Integer.valueOf(R.drawable.term_acc_crd_img), Integer.valueOf(R.drawable.other_acc_card_img)};
        }
    }

    /**
     * Safe-box products icon: one _ltby drawable below 25 and the plain one from 25 up.
     */
    public static Drawable getSafeboxIcon(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return activity.getResources().getDrawable(R.drawable.safebox_products_ltby, activity.getTheme());
        } else if (age >= 14 && age < 18) {
            return activity.getResources().getDrawable(R.drawable.safebox_products_ltby, activity.getTheme());
        } else if (age >= 18 && age < 25) {
            return activity.getResources().getDrawable(R.drawable.safebox_products_ltby, activity.getTheme());
        } else {
            return activity.getResources().getDrawable(R.drawable.safebox_products, activity.getTheme());
        }
    }

    /**
     * Insurance products icon, split at 25 between the _ltby and plain drawables.
     */
    public static Drawable getInsuranceProductsIcon(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return activity.getResources().getDrawable(R.drawable.insurance_products_ltby, activity.getTheme());
        } else if (age >= 14 && age < 18) {
            return activity.getResources().getDrawable(R.drawable.insurance_products_ltby, activity.getTheme());
        } else if (age >= 18 && age < 25) {
            return activity.getResources().getDrawable(R.drawable.insurance_products_ltby, activity.getTheme());
        } else {
            return activity.getResources().getDrawable(R.drawable.insurance_products, activity.getTheme());
        }
    }

    /**
     * Shared _ltby transfers icon below 25. For 25 and over it loads ebanking_transfers_icon.
     */
    public static Drawable getMyTransfersIcon(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return activity.getResources().getDrawable(R.drawable.mytransfers_ltby, activity.getTheme());
        } else if (age >= 14 && age < 18) {
            return activity.getResources().getDrawable(R.drawable.mytransfers_ltby, activity.getTheme());
        } else if (age >= 18 && age < 25) {
            return activity.getResources().getDrawable(R.drawable.mytransfers_ltby, activity.getTheme());
        } else {
            return activity.getResources().getDrawable(R.drawable.ebanking_transfers_icon, activity.getTheme());
        }
    }
    /**
     * _ltby loans icon for every age under 25 and ebanking_loans_icon for 25 and over.
     */
    public static Drawable getMyLoansIcon(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return activity.getResources().getDrawable(R.drawable.myloans_ltby, activity.getTheme());
        } else if (age >= 14 && age < 18) {
            return activity.getResources().getDrawable(R.drawable.myloans_ltby, activity.getTheme());
        } else if (age >= 18 && age < 25) {
            return activity.getResources().getDrawable(R.drawable.myloans_ltby, activity.getTheme());
        } else {
            return activity.getResources().getDrawable(R.drawable.ebanking_loans_icon, activity.getTheme());
        }
    }
    /**
     * Products icon: myproducts_ltby below 25 and ebanking_products_icon from 25 up.
     */
    public static Drawable getMyProductsIcon(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return activity.getResources().getDrawable(R.drawable.myproducts_ltby, activity.getTheme());
        } else if (age >= 14 && age < 18) {
            return activity.getResources().getDrawable(R.drawable.myproducts_ltby, activity.getTheme());
        } else if (age >= 18 && age < 25) {
            return activity.getResources().getDrawable(R.drawable.myproducts_ltby, activity.getTheme());
        } else {
            return activity.getResources().getDrawable(R.drawable.ebanking_products_icon, activity.getTheme());
        }
    }

    /**
     * Accounts icon split at 25. The older band loads ebanking_stats_icon.
     */
    public static Drawable getMyAccountsIcon(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return activity.getResources().getDrawable(R.drawable.myaccounts_ltby, activity.getTheme());
        } else if (age >= 14 && age < 18) {
            return activity.getResources().getDrawable(R.drawable.myaccounts_ltby, activity.getTheme());
        } else if (age >= 18 && age < 25) {
            return activity.getResources().getDrawable(R.drawable.myaccounts_ltby, activity.getTheme());
        } else {
            return activity.getResources().getDrawable(R.drawable.ebanking_stats_icon, activity.getTheme());
        }
    }

    /**
     * Messages icon: mymessages_ltby below 25 and ebanking_msg_icon for 25 and over.
     */
    public static Drawable getMyMessagesIcon(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return activity.getResources().getDrawable(R.drawable.mymessages_ltby, activity.getTheme());
        } else if (age >= 14 && age < 18) {
            return activity.getResources().getDrawable(R.drawable.mymessages_ltby, activity.getTheme());
        } else if (age >= 18 && age < 25) {
            return activity.getResources().getDrawable(R.drawable.mymessages_ltby, activity.getTheme());
        } else {
            return activity.getResources().getDrawable(R.drawable.ebanking_msg_icon, activity.getTheme());
        }
    }
    /**
     * Beneficiaries icon: mybenef_ltby for younger users and ebanking_benef_icon from 25.
     */
    public static Drawable getBeneficiariesIcon(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return activity.getResources().getDrawable(R.drawable.mybenef_ltby, activity.getTheme());
        } else if (age >= 14 && age < 18) {
            return activity.getResources().getDrawable(R.drawable.mybenef_ltby, activity.getTheme());
        } else if (age >= 18 && age < 25) {
            return activity.getResources().getDrawable(R.drawable.mybenef_ltby, activity.getTheme());
        } else {
            return activity.getResources().getDrawable(R.drawable.ebanking_benef_icon, activity.getTheme());
        }
    }

    /**
     * Every branch obtains the same widgets_icons array, so only a parse failure makes the age
     * matter. The caller owns the returned TypedArray and should recycle it after reading.
     */
    public static TypedArray getWidgetIcons(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return activity.getResources().obtainTypedArray(R.array.widgets_icons);
        } else if (age >= 14 && age < 18) {
            return activity.getResources().obtainTypedArray(R.array.widgets_icons);
        } else if (age >= 18 && age < 25) {
            return activity.getResources().obtainTypedArray(R.array.widgets_icons);
        } else {
            return activity.getResources().obtainTypedArray(R.array.widgets_icons);
        }
    }

    /**
     * All four branches load the same widgets_txt string array. Unlike getWidgetTitlesArray, this
     * returns a plain String[] that needs no recycling.
     */
    public static String[] getWidgetTitles(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return activity.getResources().getStringArray(R.array.widgets_txt);
        } else if (age >= 14 && age < 18) {
            return activity.getResources().getStringArray(R.array.widgets_txt);
        } else if (age >= 18 && age < 25) {
            return activity.getResources().getStringArray(R.array.widgets_txt);
        } else {
            return activity.getResources().getStringArray(R.array.widgets_txt);
        }
    }

    /**
     * Same widgets_txt resource as getWidgetTitles, but as a TypedArray that the caller must
     * recycle once done.
     */
    public static TypedArray getWidgetTitlesArray(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return activity.getResources().obtainTypedArray(R.array.widgets_txt);
        } else if (age >= 14 && age < 18) {
            return activity.getResources().obtainTypedArray(R.array.widgets_txt);
        } else if (age >= 18 && age < 25) {
            return activity.getResources().obtainTypedArray(R.array.widgets_txt);
        } else {
            return activity.getResources().obtainTypedArray(R.array.widgets_txt);
        }
    }

    /**
     * Selected ATM filter icon with a distinct drawable per band: _0_14, the unsuffixed _ltby,
     * _18_25, and the plain one for 25 and over.
     */
    public static Drawable getAtmFilterSelectedIcon(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return activity.getResources().getDrawable(R.drawable.filter_atm_selected_ltby_0_14, activity.getTheme());
        } else if (age >= 14 && age < 18) {
            return activity.getResources().getDrawable(R.drawable.filter_atm_selected_ltby, activity.getTheme());
        } else if (age >= 18 && age < 25) {
            return activity.getResources().getDrawable(R.drawable.filter_atm_selected_ltby_18_25, activity.getTheme());
        } else {
            return activity.getResources().getDrawable(R.drawable.filter_atm_selected, activity.getTheme());
        }
    }

    /**
     * Unselected ATM filter icon. It is shared across all ages under 25, unlike its selected
     * counterpart, which varies per band.
     */
    public static Drawable getAtmFilterIcon(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return activity.getResources().getDrawable(R.drawable.filter_atm_ltby, activity.getTheme());
        } else if (age >= 14 && age < 18) {
            return activity.getResources().getDrawable(R.drawable.filter_atm_ltby, activity.getTheme());
        } else if (age >= 18 && age < 25) {
            return activity.getResources().getDrawable(R.drawable.filter_atm_ltby, activity.getTheme());
        } else {
            return activity.getResources().getDrawable(R.drawable.filter_atm, activity.getTheme());
        }
    }

    /**
     * Unselected branch filter icon: one _ltby drawable below 25 and filter_branches from 25 up.
     */
    public static Drawable getFilterBranchIcon(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return activity.getResources().getDrawable(R.drawable.filter_branche_ltby, activity.getTheme());
        } else if (age >= 14 && age < 18) {
            return activity.getResources().getDrawable(R.drawable.filter_branche_ltby, activity.getTheme());
        } else if (age >= 18 && age < 25) {
            return activity.getResources().getDrawable(R.drawable.filter_branche_ltby, activity.getTheme());
        } else {
            return activity.getResources().getDrawable(R.drawable.filter_branches, activity.getTheme());
        }
    }

    /**
     * Selected branch filter icon, one drawable per band, mirroring getAtmFilterSelectedIcon's
     * suffix pattern.
     */
    public static Drawable getFilterBranchesIcon(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return activity.getResources().getDrawable(R.drawable.filter_branches_selected_ltby_0_14, activity.getTheme());
        } else if (age >= 14 && age < 18) {
            return activity.getResources().getDrawable(R.drawable.filter_branches_selected_ltby, activity.getTheme());
        } else if (age >= 18 && age < 25) {
            return activity.getResources().getDrawable(R.drawable.filter_branches_selected_ltby_18_25, activity.getTheme());
        } else {
            return activity.getResources().getDrawable(R.drawable.filter_branches_selected, activity.getTheme());
        }
    }

    /**
     * Returns a drawable id rather than a Drawable. The three-clause test holds only from 25
     * upward, so my_pin is for 25 and over and my_pin_ltby for everyone younger.
     */
    public static int getMyPinIcon(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age >= 14 && (age < 14 || age >= 18) && (age < 18 || age >= 25)){
            return R.drawable.my_pin;
        } else {
            return R.drawable.my_pin_ltby;
        }
    }

    /**
     * A different menu string array for each band. The under-14 branch uses the array whose name
     * ends _0_18, and 18–24 uses the unsuffixed _ltby array.
     */
    public static String[] getMenuTitles(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return activity.getResources().getStringArray(R.array.menu_txt_ltby_0_18);
        } else if (age >= 14 && age < 18) {
            return activity.getResources().getStringArray(R.array.menu_txt_ltby_14_18);
        } else if (age >= 18 && age < 25) {
            return activity.getResources().getStringArray(R.array.menu_txt_ltby);
        } else {
            return activity.getResources().getStringArray(R.array.menu_txt);
        }
    }

    /**
     * Same band-to-array mapping as getMenuTitles, returned as a TypedArray that the caller must
     * recycle.
     */
    public static TypedArray getMenuTextsArray(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return activity.getResources().obtainTypedArray(R.array.menu_txt_ltby_0_18);
        } else if (age >= 14 && age < 18) {
            return activity.getResources().obtainTypedArray(R.array.menu_txt_ltby_14_18);
        } else if (age >= 18 && age < 25) {
            return activity.getResources().obtainTypedArray(R.array.menu_txt_ltby);
        } else {
            return activity.getResources().obtainTypedArray(R.array.menu_txt);
        }
    }

    /**
     * Icon arrays chosen by the same bands as getMenuTextsArray. Titles and icons line up position
     * by position only if the stored age is unchanged between the two calls.
     */
    public static TypedArray getMenuIconsArray(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return activity.getResources().obtainTypedArray(R.array.menu_icons_ltby_0_18);
        } else if (age >= 14 && age < 18) {
            return activity.getResources().obtainTypedArray(R.array.menu_icons_ltby_14_18);
        } else if (age >= 18 && age < 25) {
            return activity.getResources().obtainTypedArray(R.array.menu_icons_ltby);
        } else {
            return activity.getResources().obtainTypedArray(R.array.menu_icons);
        }
    }

    /**
     * For every age under 25 the result comes from updateStoredYearAndGetVisibility, which may
     * rewrite the stored last-login year on each call. Calling this more than once can therefore
     * change what later calls return. 25 and over returns GONE without touching the stored year.
     */
    public static int getSideMenuVisibility(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return updateStoredYearAndGetVisibility(activity);
        } else if (age >= 14 && age < 18) {
            return updateStoredYearAndGetVisibility(activity);
        } else if (age >= 18 && age < 25) {
            return updateStoredYearAndGetVisibility(activity);
        } else {
            return View.GONE;
        }
    }

    /**
     * Side-menu background per band: medium variants suffixed _0_14, _14_18 and unsuffixed for
     * 18–24, and plain side_menu_bg for 25 and over.
     */
    public static Drawable getSideMenuBackground(Activity activity) {
        int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        if (age < 14) {
            return activity.getResources().getDrawable(R.drawable.side_menu_bg_ltby_medium_0_14, activity.getTheme());
        } else if (age >= 14 && age < 18) {
            return activity.getResources().getDrawable(R.drawable.side_menu_bg_ltby_medium_14_18, activity.getTheme());
        } else if (age >= 18 && age < 25) {
            return activity.getResources().getDrawable(R.drawable.side_menu_bg_ltby_medium, activity.getTheme());
        } else {
            return activity.getResources().getDrawable(R.drawable.side_menu_bg, activity.getTheme());
        }
    }


    /**
     * An empty stored age is skipped, leaving the Activity's existing theme, but any other
     * non-integer value still throws. Views inflated before this call keep the previous theme, so
     * it needs to run before the layout is set.
     */
    public static void applyAgeTheme(Activity activity) {
        if (!AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey).equals("")) {
            int age = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
            if (age < 14) {
                activity.setTheme(R.style.AppThemeLtby_0_14);
            } else if (age >= 14 && age < 18) {
                activity.setTheme(R.style.AppThemeLtby_14_18);
            } else if (age >= 18 && age < 25) {
                activity.setTheme(R.style.AppThemeLtby_18_25);
            } else {
                activity.setTheme(R.style.AppTheme);
            }
        }
    }

    /**
     * Moves the stored last-login year forward by two (capped at the package expiry year)
     * and returns VISIBLE while that year has not yet passed.
     */
    public static int updateStoredYearAndGetVisibility(Activity activity) {

        // Both dates are read as comma- or space-separated text. The year is the second comma
        // field of the last login and the third space field of the package expiry. Any parse
        // failure or missing field ends in the catch and yields GONE.
        AppPreferences appPreferences = AppPreferences.getInstance(activity);
        // Captured once, so the year comparison below uses a single reading of the clock.
        Calendar rightNow = Calendar.getInstance();
        try {
            // Both values must be non-empty after trimming before any split is attempted;
            // otherwise the method returns GONE without changing preferences.
            if (!AppPreferences.getInstance(activity).getLastLogin().trim().isEmpty() 
                    && !AppPreferences.getInstance(activity).getPackageExpiryDate().trim().isEmpty()) {
                // With stored year Y and expiry year E: if Y+2 is not past E, Y+2 is saved. For
                // example, with E equal to Y+3, the first call stores Y+2. The next call sees Y+4
                // past E, so the else-if applies instead.
                if (Integer.parseInt(appPreferences.getLastLogin().split(",")[1].trim()) + 2 <= Integer.parseInt(appPreferences.getPackageExpiryDate().split(" ")[2])) {
                    // The first comma field is kept, trimmed, and only the year after the comma is
                    // replaced. The saved value has no space after the comma, which the trim on
                    // read tolerates.
                    appPreferences.saveLastLogin(appPreferences.getLastLogin().split(",")[0].trim() + "," + (Integer.parseInt(appPreferences.getLastLogin().split(",")[1].trim()) + 2));
                } else if (Integer.parseInt(appPreferences.getLastLogin().split(",")[1].trim()) <= Integer.parseInt(appPreferences.getPackageExpiryDate().split(" ")[2])) {
                    // Reached when adding two would pass E but the current year is still at or
                    // below E, so the year is capped at E. Once the stored year equals E, later
                    // calls keep saving E and never move it further.
                    appPreferences.saveLastLogin(appPreferences.getLastLogin().split(",")[0].trim() + "," + (Integer.parseInt(appPreferences.getPackageExpiryDate().split(" ")[2])));
                }

                // Re-reads the value just saved, so the comparison uses the advanced or capped
                // year. VISIBLE means that year is the current calendar year or later.
                if (Integer.parseInt(appPreferences.getLastLogin().split(",")[1].trim()) >= rightNow.get(Calendar.YEAR)) {
                    return View.VISIBLE;
                }
            } else {
                return View.GONE;
            }
        } catch (Exception e) {
            // The error is only logged; control falls through to the final GONE.
            e.printStackTrace();
        }
        return View.GONE;
    }

    /**
     * Read-only counterpart of updateStoredYearAndGetVisibility: it applies similar year tests but
     * never saves anything. Nothing here catches exceptions, so a malformed date string throws to
     * the caller instead of giving GONE.
     */
    public static int getDateRangeVisibility(Activity activity) {

        // Captured once for the year check below.
        AppPreferences appPreferences = AppPreferences.getInstance(activity);
        Calendar rightNow = Calendar.getInstance();

        // Short-circuit order matters: the emptiness checks run first so that empty strings are
        // never split and parsed. With stored year Y and expiry year E, VISIBLE needs Y+2 at least
        // the current year, and Y+2 at most E or Y at most E. Since Y+2 at most E already implies
        // Y at most E, the last group is simply Y at most E.
        if ((!AppPreferences.getInstance(activity).getLastLogin().trim().isEmpty() && !AppPreferences.getInstance(activity).getPackageExpiryDate().trim().isEmpty()) 
                && (Integer.parseInt(appPreferences.getLastLogin().split(",")[1].trim()) + 2 >= rightNow.get(Calendar.YEAR))
                && (Integer.parseInt(appPreferences.getLastLogin().split(",")[1].trim()) + 2 <= Integer.parseInt(appPreferences.getPackageExpiryDate().split(" ")[2]) 
                || Integer.parseInt(appPreferences.getLastLogin().split(",")[1].trim()) <= Integer.parseInt(appPreferences.getPackageExpiryDate().split(" ")[2]))) {
            return View.VISIBLE;
        } else {
            return View.GONE;
        }
    }
}

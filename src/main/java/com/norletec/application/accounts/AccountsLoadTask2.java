/*
 * Loads a customer's current accounts, term deposits and loans page by page, and on the first page
 * also reads a welcome record that sets the stored name, last login, package data and theme
 * images. Each task sends enquiry requests for all three sections and parses the XML replies into
 * string rows and a total. After that, onPostExecute turns the rows into beans, appends them to
 * lists shared by every task in the chain, and starts a follow-up task for the next unfinished
 * section. When every section is done, it numbers the items into pages of 20 and either starts the
 * target intent or writes the lists into the menu activity. If no rows come back at all, it tries
 * once more quietly, then offers a retry-or-logout dialog.
 */
package com.norletec.application.accounts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.MenuPage;
import com.norletec.application.R;
import com.norletec.application.ebanking_activities.Menu_EbankingActivity;
import com.norletec.application.parser.JsonRowHandler;
import com.norletec.application.parser.WelcomeParser;
import com.norletec.application.tasks.LoginTask2;
import com.norletec.application.tasks.LoginTask3;
import com.norletec.application.tasks.LogoutTask;
import com.norletec.application.tasks.VersionCheckTask;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.GlobalLogoutActivity;
import com.norletec.application.utils.ProgressHelper;
import com.norletec.common.beans.AccountBean;
import com.norletec.common.beans.LoansBean;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * One instance covers one page step; the state that carries across steps goes through the
 * constructor: the three page indexes, the shared bean lists, the intent and the progress dialog.
 */
public class AccountsLoadTask2 extends BusyAsyncTask {

    Activity activity;
    ACProgressFlower progressDialog;
    Intent intent;
    /**
     * One String[] per reply row from JsonRowHandler; onPostExecute reads fixed column positions
     * from these, and the positions differ between the three sections.
     */
    ArrayList<String[]> accountRows;
    ArrayList<String[]> termDepositRows;
    ArrayList<String[]> loanRows;
    ArrayList<String> accountHeaders;
    ArrayList<String> termDepositHeaders;
    ArrayList<String> loanHeaders;
    /**
     * Beans built from this page only; they are recreated on each onPostExecute before being
     * appended to the shared lists.
     */
    ArrayList<AccountBean> newAccounts;
    ArrayList<AccountBean> newTermDeposits;
    ArrayList<LoansBean> newLoans;
    boolean silent;
    /**
     * First result value of each reply; stays null if that request or its parse failed, and null
     * or empty is treated as "section finished".
     */
    String currentAccountTotal;
    String termDepositTotal;
    String loanTotal;
    /**
     * Set in onPostExecute; false means another page of that section must be fetched before the
     * chain can finish.
     */
    boolean currentAccountsDone = false;
    boolean termDepositsDone = false;
    boolean loansDone = false;
    /**
     * Lists passed unchanged from task to task, including into retries, so every page and every
     * retry appends to the same objects.
     */
    ArrayList<AccountBean> accountBeans;
    ArrayList<AccountBean> termDepositBeans;
    ArrayList<LoansBean> loanBeans;
    /**
     * Chosen in both constructors from the SMS login flag; sent only in the welcome request.
     */
    String userId = "";
    /**
     * Welcome fields by position: index 2 is used as the package key, 3 as package expiry, 5 as
     * CIF and 6 as phone number.
     */
    ArrayList<String> welcomeParams;
    /**
     * Page number for the accounts request; 1 marks the first task of a chain, which alone sends
     * the welcome request and applies the theme.
     */
    int sectionIndex;
    /**
     * Overwritten on every pass of the re-indexing loops; each pass sets them from the item's
     * position alone, so a leftover value from an earlier item has no effect.
     */
    int currentPage = 0;
    int indexInPage = 0;
    int termDepositIndex;
    int loanIndex;
    String welcomeText;
    /**
     * Set only as a side effect of detectOccasion; stays empty on ordinary days, which makes the
     * occasion switches fall to their -1 default.
     */
    String occasionKey = "";
    boolean themeEnabled;
    /**
     * The four 0_14 arrays are parallel, with 13 entries each, so one random index picks a
     * matching background, blurred background, header and dashboard header.
     */
    int[] headerBgs0_14 = {
            R.drawable.header_bg_0_14_1,
            R.drawable.header_bg_0_14_2,
            R.drawable.header_bg_0_14_3,
            R.drawable.header_bg_0_14_4,
            R.drawable.header_bg_0_14_5,
            R.drawable.header_bg_0_14_6,
            R.drawable.header_bg_0_14_7,
            R.drawable.header_bg_0_14_8,
            R.drawable.header_bg_0_14_9,
            R.drawable.header_bg_0_14_10,
            R.drawable.header_bg_0_14_11,
            R.drawable.header_bg_0_14_12,
            R.drawable.header_bg_0_14_13
    };
    int[] nheaderBgs0_14 = {
            R.drawable.nheader_bg_0_14_1,
            R.drawable.nheader_bg_0_14_2,
            R.drawable.nheader_bg_0_14_3,
            R.drawable.nheader_bg_0_14_4,
            R.drawable.nheader_bg_0_14_5,
            R.drawable.nheader_bg_0_14_6,
            R.drawable.nheader_bg_0_14_7,
            R.drawable.nheader_bg_0_14_8,
            R.drawable.nheader_bg_0_14_9,
            R.drawable.nheader_bg_0_14_10,
            R.drawable.nheader_bg_0_14_11,
            R.drawable.nheader_bg_0_14_12,
            R.drawable.nheader_bg_0_14_13
    };
    int[] bgs0_14 = {
            R.drawable.bg_0_14_1,
            R.drawable.bg_0_14_2,
            R.drawable.bg_0_14_3,
            R.drawable.bg_0_14_4,
            R.drawable.bg_0_14_5,
            R.drawable.bg_0_14_6,
            R.drawable.bg_0_14_7,
            R.drawable.bg_0_14_8,
            R.drawable.bg_0_14_9,
            R.drawable.bg_0_14_10,
            R.drawable.bg_0_14_11,
            R.drawable.bg_0_14_12,
            R.drawable.bg_0_14_13
    };
    int[] blurredBgs0_14 = {
            R.drawable.blurred_bg_0_14_1,
            R.drawable.blurred_bg_0_14_2,
            R.drawable.blurred_bg_0_14_3,
            R.drawable.blurred_bg_0_14_4,
            R.drawable.blurred_bg_0_14_5,
            R.drawable.blurred_bg_0_14_6,
            R.drawable.blurred_bg_0_14_7,
            R.drawable.blurred_bg_0_14_8,
            R.drawable.blurred_bg_0_14_9,
            R.drawable.blurred_bg_0_14_10,
            R.drawable.blurred_bg_0_14_11,
            R.drawable.blurred_bg_0_14_12,
            R.drawable.blurred_bg_0_14_13
    };
    /**
     * The four 14_25 arrays are parallel, with 10 entries each; the two 14_25 age codes in
     * applyBackgrounds draw separate random indexes but both read these arrays.
     */
    int[] headerBgs14_25 = {
            R.drawable.header_bg_14_25_1,
            R.drawable.header_bg_14_25_2,
            R.drawable.header_bg_14_25_3,
            R.drawable.header_bg_14_25_4,
            R.drawable.header_bg_14_25_5,
            R.drawable.header_bg_14_25_6,
            R.drawable.header_bg_14_25_7,
            R.drawable.header_bg_14_25_8,
            R.drawable.header_bg_14_25_9,
            R.drawable.header_bg_14_25_10
    };
    int[] nheaderBgs14_25 = {
            R.drawable.nheader_bg_14_25_1,
            R.drawable.nheader_bg_14_25_2,
            R.drawable.nheader_bg_14_25_3,
            R.drawable.nheader_bg_14_25_4,
            R.drawable.nheader_bg_14_25_5,
            R.drawable.nheader_bg_14_25_6,
            R.drawable.nheader_bg_14_25_7,
            R.drawable.nheader_bg_14_25_8,
            R.drawable.nheader_bg_14_25_9,
            R.drawable.nheader_bg_14_25_10
    };
    int[] bgs14_25 = {
            R.drawable.bg_14_25_1,
            R.drawable.bg_14_25_2,
            R.drawable.bg_14_25_3,
            R.drawable.bg_14_25_4,
            R.drawable.bg_14_25_5,
            R.drawable.bg_14_25_6,
            R.drawable.bg_14_25_7,
            R.drawable.bg_14_25_8,
            R.drawable.bg_14_25_9,
            R.drawable.bg_14_25_10
    };
    int[] blurredBgs14_25 = {
            R.drawable.blurred_bg_14_25_1,
            R.drawable.blurred_bg_14_25_2,
            R.drawable.blurred_bg_14_25_3,
            R.drawable.blurred_bg_14_25_4,
            R.drawable.blurred_bg_14_25_5,
            R.drawable.blurred_bg_14_25_6,
            R.drawable.blurred_bg_14_25_7,
            R.drawable.blurred_bg_14_25_8,
            R.drawable.blurred_bg_14_25_9,
            R.drawable.blurred_bg_14_25_10
    };
    /**
     * Index for the default set is drawn from this array's length, 9, so it runs 0 to 8 across
     * this array and the blurred, header and 1_10 dashboard arrays.
     */
    int[] bgs1_9 = {
            R.drawable.bg_1,
            R.drawable.bg_2,
            R.drawable.bg_3,
            R.drawable.bg_4,
            R.drawable.bg_5,
            R.drawable.bg_6,
            R.drawable.bg_7,
            R.drawable.bg_8,
            R.drawable.bg_9
    };
    int[] blurredBgs1_9 = {
            R.drawable.blurred_bg_1,
            R.drawable.blurred_bg_2,
            R.drawable.blurred_bg_3,
            R.drawable.blurred_bg_4,
            R.drawable.blurred_bg_5,
            R.drawable.blurred_bg_6,
            R.drawable.blurred_bg_7,
            R.drawable.blurred_bg_8,
            R.drawable.blurred_bg_9
    };
    int[] headerBgs1_9 = {
            R.drawable.header_bg_1,
            R.drawable.header_bg_2,
            R.drawable.header_bg_3,
            R.drawable.header_bg_4,
            R.drawable.header_bg_5,
            R.drawable.header_bg_6,
            R.drawable.header_bg_7,
            R.drawable.header_bg_8,
            R.drawable.header_bg_9
    };
    int[] nheaderBgs1_10 = {
            R.drawable.nheader_bg_1,
            R.drawable.nheader_bg_2,
            R.drawable.nheader_bg_3,
            R.drawable.nheader_bg_4,
            R.drawable.nheader_bg_5,
            R.drawable.nheader_bg_6,
            R.drawable.nheader_bg_7,
            R.drawable.nheader_bg_8,
            R.drawable.nheader_bg_9,
            R.drawable.nheader_bg_10,
    };
    /**
     * The four occasion arrays share one order, christmas, mother, father, valentine, earth day,
     * teachers day, which matches the index 0 to 5 the occasion switches assign.
     */
    int[] occasionBgs = {
            R.drawable.christmas_bg,
            R.drawable.mothers_day_bg,
            R.drawable.fathers_day_bg,
            R.drawable.valentines_day_bg,
            R.drawable.earth_day_bg,
            R.drawable.teachers_day_bg
    };
    int[] occasionBlurredBgs = {
            R.drawable.christmas_bg_blurred,
            R.drawable.mothers_day_bg_blurred,
            R.drawable.fathers_day_bg_blurred,
            R.drawable.valentines_day_bg_blurred,
            R.drawable.earth_day_bg_blurred,
            R.drawable.teachers_day_bg_blurred
    };
    int[] occasionBlurredHeaderBgs = {
            R.drawable.christmas_bg_blurred_header,
            R.drawable.mothers_day_bg_blurred_header,
            R.drawable.fathers_day_bg_blurred_header,
            R.drawable.valentines_day_bg_blurred_header,
            R.drawable.earth_day_bg_blurred_header,
            R.drawable.teachers_day_bg_blurred_header
    };
    int[] occasionNotBlurredHeaderBgs = {
            R.drawable.christmas_bg_notblurred_header,
            R.drawable.mothers_day_bg_notblurred_header,
            R.drawable.fathers_day_bg_notblurred_header,
            R.drawable.valentines_day_bg_notblurred_header,
            R.drawable.earth_day_bg_notblurred_header,
            R.drawable.teachers_day_bg_notblurred_header
    };

    /**
     * True only via the second constructor; it decides whether a failed load retries quietly or
     * shows the retry dialog.
     */
    boolean retryOnFailure = false;

    /**
     * Copies the caller's state; retryOnFailure keeps its default false, so a failure in a task
     * built this way starts one quiet retry first.
     */
    public AccountsLoadTask2(Activity activity, Intent intent, boolean silent, boolean themeEnabled, ACProgressFlower progressDialog, int sectionIndex, ArrayList<AccountBean> accountBeans, int termDepositIndex, ArrayList<AccountBean> termDepositBeans, int loanIndex, ArrayList<LoansBean> loanBeans) {
        this.activity = activity;
        this.intent = intent;
        this.silent = silent;
        this.themeEnabled = themeEnabled;
        this.progressDialog = progressDialog;
        this.sectionIndex = sectionIndex;
        this.termDepositIndex = termDepositIndex;
        this.loanIndex = loanIndex;
        this.accountBeans = accountBeans;
        this.termDepositBeans = termDepositBeans;
        this.loanBeans = loanBeans;
        if (!AppPreferences.getInstance(activity).isSms())
            this.userId = LoginTask3.getUserName();
        else
            this.userId = LoginTask2.getUsername();
    }

    /**
     * Returns whether today's date matches one of the listed occasions, and stores its key in
     * occasionKey as it does so.
     */
    private boolean detectOccasion() {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0, so 1 is added to compare with calendar month numbers, e.g.
        // December gives 11 + 1 = 12.
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        //christmas: the whole of December
        //fathers day: day 21, month 6
        //mothers day: day 21, month 3
        //valentines day. 14/02
        //Earth day. 22/04
        //Teacher day. 9/3
        //check for christmas
        if (month == 12) {
            // December is tested first, so any December day returns christmas even if it also
            // matched another rule.
            occasionKey = "christmas";
            //check for fathers day
        } else if (day == 21 && month == 6) {
            occasionKey = "father";
            //check for mothers day
        } else if (day == 21 && month == 3) {
            occasionKey = "mother";
        } else if (day == 14 && month == 2) {
            occasionKey = "valentine";
        } else if (day == 22 && month == 4) {
            occasionKey = "EarthDay";
        } else if (day == 9 && month == 3) {
            occasionKey = "TeachersDay";
        } else {
            return false;
        }
        return true;
    }

    /**
     * Called when a task got no rows for any section. With retryOnFailure false it quietly starts
     * the chain again from page 1; a second failure, now with the flag true, shows the dialog.
     */
    private void retryLoad() {
        if (retryOnFailure) {
            // Non-cancelable dialog, so the user must pick either Retry or Cancel.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("Could not get accounts at the moment. Please retry later");
            builder.setCancelable(false);
            builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Cancel dismisses and then runs a logout task, leaving the session.
                    new LogoutTask(activity, true).execute();
                }
            });
            builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Retry restarts from page 1 of every section, visibly and without a dialog.
                    // The first constructor leaves retryOnFailure false, so one more quiet retry
                    // happens before the dialog returns.
                    new AccountsLoadTask2(activity, intent, false, themeEnabled, null, 1, accountBeans, 1, termDepositBeans, 1, loanBeans).execute();
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            // Uses the second constructor with retryOnFailure true so that, if this attempt also
            // comes back empty, the dialog branch runs instead of another quiet retry.
            AccountsLoadTask2 retryTask = new AccountsLoadTask2(activity, intent, false, null, 1, accountBeans, 1, termDepositBeans, 1, loanBeans, true);
            // The retry constructor has no theme parameter, so the flag is copied after
            // construction and before execute.
            retryTask.themeEnabled = themeEnabled;
            retryTask.execute();
        }
    }

    /**
     * Maps the package key from the welcome reply to a stored key of 5, 15, 19 or 25. When theme
     * images are on and no occasion applies, it also saves a random matching image set for that
     * group. Otherwise, with themes on, it saves the occasion set.
     */
    public void applyBackgrounds(String birthdayKey){
        String prevBirthdayKey = AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey);
        // Integer.parseInt throws if the stored key is not a decimal integer; in onPostExecute
        // that exception lands in the catch that saves the default image set.
        int prevBDayKey = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
        // Random indexes are drawn for every group up front; only the one for the matched case is
        // used.
        int bg0_14Index = new Random().nextInt(bgs0_14.length);
        int bg18_25Index = new Random().nextInt(bgs14_25.length);
        int bg18Index = new Random().nextInt(bgs14_25.length);
        int bg1Index = new Random().nextInt(bgs1_9.length);
        // detectOccasion runs first in any case, so occasionKey is set before the else branch
        // reads it.
        if (!detectOccasion() && themeEnabled) {
            switch (birthdayKey) {
                case "PJ0014":
                case "LTBYB1":
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.birthdayKey, "5");
                    // Resource ids are stored as decimal strings, e.g. an id of 2131165300 is
                    // saved as "2131165300".
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, bgs0_14[bg0_14Index] + "");
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, blurredBgs0_14[bg0_14Index] + "");
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, headerBgs0_14[bg0_14Index] + "");
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, nheaderBgs0_14[bg0_14Index] + "");
                    break;

                case "PJ1418":
                case "LTBYB2":
                case "LTBYP2":
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.birthdayKey, "15");
                    // Codes PJ1418, LTBYB2 and LTBYP2 use bg18Index, while the next group uses
                    // bg18_25Index; both index the same 10-entry 14_25 arrays.
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, bgs14_25[bg18Index] + "");
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, blurredBgs14_25[bg18Index] + "");
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, headerBgs14_25[bg18Index] + "");
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, nheaderBgs14_25[bg18Index] + "");
                    break;
                case "PJ1825":
                case "LTBYB3":
                case "LTBYP3":
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.birthdayKey, "19");
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, bgs14_25[bg18_25Index] + "");
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, blurredBgs14_25[bg18_25Index] + "");
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, headerBgs14_25[bg18_25Index] + "");
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, nheaderBgs14_25[bg18_25Index] + "");
                    break;
                // Any other code, including an unknown one, falls back to key 25 and the 1_9 image
                // set.
                default:
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.birthdayKey, "25");
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, bgs1_9[bg1Index] + "");
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, blurredBgs1_9[bg1Index] + "");
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, headerBgs1_9[bg1Index] + "");
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, nheaderBgs1_10[bg1Index] + "");
                    break;
            }
            // The saved menu is reset to an empty string only when the stored key differs from
            // what was stored before this call.
            if (!AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey).equals(prevBirthdayKey + ""))
                AppPreferences.getInstance(activity).saveMenu("");
        } else {
            // Reached on an occasion day or when themes are off; only the key is updated here, and
            // images are saved below only when themes are on.
            switch (birthdayKey) {
                case "PJ0014":
                case "LTBYB1":
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.birthdayKey, "5");
                    break;
                case "PJ1418":
                case "LTBYB2":
                case "LTBYP2":
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.birthdayKey, "15");
                    break;
                case "PJ1825":
                case "LTBYB3":
                case "LTBYP3":
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.birthdayKey, "19");
                    break;
                default:
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.birthdayKey, "25");
                    break;
            }
            if (!AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey).equals(prevBirthdayKey + ""))
                AppPreferences.getInstance(activity).saveMenu("");
            // With themes on, this branch runs only because detectOccasion returned true, so
            // occasionKey holds one of the six keys. On 14 February, for example, it maps
            // valentine to 3 and saves occasionBgs[3] and the three matching entries.
            if (themeEnabled) {
                switch (occasionKey) {
                    case "christmas":
                        bg0_14Index = 0;
                        break;
                    case "mother":
                        bg0_14Index = 1;
                        break;
                    case "father":
                        bg0_14Index = 2;
                        break;
                    case "valentine":
                        bg0_14Index = 3;
                        break;
                    case "EarthDay":
                        bg0_14Index = 4;
                        break;
                    case "TeachersDay":
                        bg0_14Index = 5;
                        break;
                    default:
                        bg0_14Index = -1;
                        break;
                }
                // The -1 default matches no case, so nothing is saved for it.
                switch (bg0_14Index) {
                    case 0:
                        //christmas
                        AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, occasionBgs[0] + "");
                        AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, occasionBlurredBgs[0] + "");
                        AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, occasionBlurredHeaderBgs[0] + "");
                        AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, occasionNotBlurredHeaderBgs[0] + "");
                        break;
                    case 1:
                        //mothers
                        AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, occasionBgs[1] + "");
                        AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, occasionBlurredBgs[1] + "");
                        AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, occasionBlurredHeaderBgs[1] + "");
                        AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, occasionNotBlurredHeaderBgs[1] + "");
                        break;
                    case 2:
                        //fathers
                        AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, occasionBgs[2] + "");
                        AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, occasionBlurredBgs[2] + "");
                        AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, occasionBlurredHeaderBgs[2] + "");
                        AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, occasionNotBlurredHeaderBgs[2] + "");
                        break;
                    case 3:
                        //valentines
                        AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, occasionBgs[3] + "");
                        AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, occasionBlurredBgs[3] + "");
                        AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, occasionBlurredHeaderBgs[3] + "");
                        AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, occasionNotBlurredHeaderBgs[3] + "");
                        break;
                    case 4:
                        //EarthDays
                        AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, occasionBgs[4] + "");
                        AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, occasionBlurredBgs[4] + "");
                        AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, occasionBlurredHeaderBgs[4] + "");
                        AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, occasionNotBlurredHeaderBgs[4] + "");
                        break;
                    case 5:
                        //TeachersDay
                        AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, occasionBgs[5] + "");
                        AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, occasionBlurredBgs[5] + "");
                        AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, occasionBlurredHeaderBgs[5] + "");
                        AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, occasionNotBlurredHeaderBgs[5] + "");

                        break;
                }
            }
        }
    }

    /**
     * Overrides the images saved just before by the caller with the occasion set when today is an
     * occasion day and themes are on; on other days it leaves them unchanged.
     */
    public void applyOccasionBackgrounds(){
        if (detectOccasion() && themeEnabled) {
            int bg0_14Index;
            switch (occasionKey) {
                case "christmas":
                    bg0_14Index = 0;
                    break;
                case "mother":
                    bg0_14Index = 1;
                    break;
                case "father":
                    bg0_14Index = 2;
                    break;
                case "valentine":
                    bg0_14Index = 3;
                    break;
                case "EarthDay":
                    bg0_14Index = 4;
                    break;
                case "TeachersDay":
                    bg0_14Index = 5;
                    break;
                default:
                    bg0_14Index = -1;
                    break;
            }
            switch (bg0_14Index) {
                case 0:
                    //christmas
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, occasionBgs[0] + "");
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, occasionBlurredBgs[0] + "");
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, occasionBlurredHeaderBgs[0] + "");
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, occasionNotBlurredHeaderBgs[0] + "");
                    break;
                case 1:
                    //mothers
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, occasionBgs[1] + "");
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, occasionBlurredBgs[1] + "");
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, occasionBlurredHeaderBgs[1] + "");
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, occasionNotBlurredHeaderBgs[1] + "");
                    break;
                case 2:
                    //fathers
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, occasionBgs[2] + "");
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, occasionBlurredBgs[2] + "");
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, occasionBlurredHeaderBgs[2] + "");
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, occasionNotBlurredHeaderBgs[2] + "");
                    break;
                case 3:
                    //valentines
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, occasionBgs[3] + "");
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, occasionBlurredBgs[3] + "");
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, occasionBlurredHeaderBgs[3] + "");
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, occasionNotBlurredHeaderBgs[3] + "");
                    break;
                case 4:
                    //EarthDays
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, occasionBgs[4] + "");
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, occasionBlurredBgs[4] + "");
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, occasionBlurredHeaderBgs[4] + "");
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, occasionNotBlurredHeaderBgs[4] + "");
                    break;
                case 5:
                    //TeachersDay
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, occasionBgs[5] + "");
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, occasionBlurredBgs[5] + "");
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, occasionBlurredHeaderBgs[5] + "");
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, occasionNotBlurredHeaderBgs[5] + "");
                    break;
            }
        }
    }

    /**
     * Sends the welcome request on the first page only, then the accounts, term deposit and loan
     * requests in that order, each parsed with SAX. A failure at any step skips the steps after
     * it, leaving their rows and totals null.
     */
    @Override
    protected String doInBackground(Void... params) {
        try {
            String url = VersionCheckTask.getApiUrl();
            //<editor-fold desc="accounts req params">


            String[] accounts_param_names = new String[]{"method", "requestType", "routineName", "command", "enqname", "enqaction"};
            // enqaction is RUN for page 1 and the page number as text after that; with
            // sectionIndex 3 the value is "3". The other two requests follow the same rule with
            // their own index.
            String[] accounts_params = new String[]{"post", "OFS.ENQUIRY", "OS.GET.COMPOSITE.SCREEN.XML", "globusCommand", "BLF.AI.ACCTBAL.MYBLF", sectionIndex > 1 ? sectionIndex + "" : "RUN"};
            List<NameValuePair> accounts_nv_pairs = new ArrayList<>();
            for (int i = 0; i < accounts_param_names.length; i++)
                accounts_nv_pairs.add(new BasicNameValuePair(accounts_param_names[i], accounts_params[i]));
            //</editor-fold>

            //<editor-fold desc="term deposits req params">


            String[] tda_param_names = new String[]{"method", "requestType", "routineName", "command", "enqname", "enqaction"};
            String[] tda_params = new String[]{"post", "OFS.ENQUIRY", "OS.GET.COMPOSITE.SCREEN.XML", "globusCommand", "BLF.AI.TERM.DEP.MYBLF", termDepositIndex > 1 ? termDepositIndex + "" : "RUN"};
            List<NameValuePair> tda_nv_pairs = new ArrayList<>();
            for (int i = 0; i < tda_param_names.length; i++)
                tda_nv_pairs.add(new BasicNameValuePair(tda_param_names[i], tda_params[i]));
            //</editor-fold>

            //<editor-fold desc="loans req params">
            String[] loans_param_names = null;
            String[] loans_params = null;

            // Corporate customers query a different loans enquiry; the page rule and the other
            // parameters are the same.
            if (AppPreferences.getInstance(activity).isCorporate()) {
                loans_param_names = new String[]{"method", "requestType", "routineName", "command", "enqname", "enqaction"};
                loans_params = new String[]{"post", "OFS.ENQUIRY", "OS.GET.COMPOSITE.SCREEN.XML", "globusCommand", "BLF.AI.CORPORATE.LOANS", loanIndex > 1 ? loanIndex + "" : "RUN"};
            } else {
                loans_param_names = new String[]{"method", "requestType", "routineName", "command", "enqname", "enqaction"};
                loans_params = new String[]{"post", "OFS.ENQUIRY", "OS.GET.COMPOSITE.SCREEN.XML", "globusCommand", "BLF.AI.RETLOANS.MYBLF", loanIndex > 1 ? loanIndex + "" : "RUN"};
            }
            List<NameValuePair> loans_nv_pairs = new ArrayList<>();
            for (int i = 0; i < loans_param_names.length; i++)
                loans_nv_pairs.add(new BasicNameValuePair(loans_param_names[i], loans_params[i]));
            //</editor-fold>
            if (sectionIndex == 1) {
                //this is the first call

                WelcomeParser welcomeParser = new WelcomeParser();
                String[] welcome_param_names = new String[]{"method", "user", "command", "enqaction", "requestType", "enqname", "routineArgs"};
                String[] welcome_params = new String[]{"post", userId, "globusCommand", "SELECTION", "OFS.ENQUIRY", "BLF.AI.WELCOME.MYBLF", "NONE"};
                List<NameValuePair> welcome_nv_pairs = new ArrayList<>();
                for (int i = 0; i < welcome_param_names.length; i++)
                    welcome_nv_pairs.add(new BasicNameValuePair(welcome_param_names[i], welcome_params[i]));
                // CookieStore2.sendRequest receives this task and a fresh instance built from the
                // same state as this one.
                String welcomeXml = CookieStore2.sendRequest(activity, url, welcome_nv_pairs, AppPreferences.getInstance(activity).isSms(), this, new AccountsLoadTask2(
                        activity, this.intent, this.silent, themeEnabled, this.progressDialog, this.sectionIndex, this.accountBeans, this.termDepositIndex, this.termDepositBeans, this.loanIndex, this.loanBeans));

                XMLReader welcomeXr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                // Both features turn off external general and parameter entities, so the parser
                // does not load outside content named in the reply.
                welcomeXr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                welcomeXr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

                welcomeXr.setContentHandler(welcomeParser);
                InputSource welcomeSource = new InputSource();
                welcomeSource.setEncoding("UTF-8");
                welcomeSource.setCharacterStream(new StringReader(welcomeXml));
                welcomeXr.parse(welcomeSource);
                // Read from the parser after parse returns; a parse exception skips these two
                // assignments and every later request.
                welcomeText = welcomeParser.welcomeText;
                welcomeParams = welcomeParser.welcomeFields;
            }

            // JsonRowHandler collects rows, headers and results for one reply; a new handler is
            // made per reply so section data never mixes.
            JsonRowHandler accountParser = new JsonRowHandler();
            String accountsXml = CookieStore2.sendRequest(activity, url, accounts_nv_pairs, AppPreferences.getInstance(activity).isSms(), this, new AccountsLoadTask2(
                    activity, this.intent, this.silent, themeEnabled, this.progressDialog, this.sectionIndex, this.accountBeans, this.termDepositIndex, this.termDepositBeans, this.loanIndex, this.loanBeans));

            XMLReader accountsXr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            accountsXr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            accountsXr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            accountsXr.setContentHandler(accountParser);
            InputSource accountsSource = new InputSource();
            accountsSource.setEncoding("UTF-8");
            accountsSource.setCharacterStream(new StringReader(accountsXml));
            accountsXr.parse(accountsSource);
            accountRows = accountParser.rows;
            accountHeaders = accountParser.headers;
            // results.get(0) throws if the reply had no result entry, which ends the background
            // step here with the term deposit and loan data still null.
            currentAccountTotal = accountParser.results.get(0).getValue();

            JsonRowHandler tdaParser = new JsonRowHandler();
            String tdaXml = CookieStore2.sendRequest(activity, url, tda_nv_pairs, AppPreferences.getInstance(activity).isSms(), this, new AccountsLoadTask2(
                    activity, this.intent, this.silent, themeEnabled, this.progressDialog, this.sectionIndex, this.accountBeans, this.termDepositIndex, this.termDepositBeans, this.loanIndex, this.loanBeans));

            XMLReader tdaXr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            tdaXr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            tdaXr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            tdaXr.setContentHandler(tdaParser);
            InputSource tdaSource = new InputSource();
            tdaSource.setEncoding("UTF-8");
            tdaSource.setCharacterStream(new StringReader(tdaXml));
            tdaXr.parse(tdaSource);
            termDepositRows = tdaParser.rows;
            termDepositHeaders = tdaParser.headers;
            termDepositTotal = tdaParser.results.get(0).getValue();

            JsonRowHandler loansParser = new JsonRowHandler();
            String loansXml = CookieStore2.sendRequest(activity, url, loans_nv_pairs, AppPreferences.getInstance(activity).isSms(), this, new AccountsLoadTask2(
                    activity, this.intent, this.silent, themeEnabled, this.progressDialog, this.sectionIndex, this.accountBeans, this.termDepositIndex, this.termDepositBeans, this.loanIndex, this.loanBeans));

            XMLReader loansXr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            loansXr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            loansXr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            loansXr.setContentHandler(loansParser);
            InputSource loansSource = new InputSource();
            loansSource.setEncoding("UTF-8");
            loansSource.setCharacterStream(new StringReader(loansXml));
            loansXr.parse(loansSource);
            loanRows = loansParser.rows;
            loanHeaders = loansParser.headers;
            loanTotal = loansParser.results.get(0).getValue();

        } catch (Exception e) {
            // Errors are only logged; the fields already filled stay set, and onPostExecute
            // decides from them whether to continue or retry.
            e.printStackTrace();
        }
        // Everything is passed to onPostExecute through fields, so the returned value is always
        // null.
        return null;
    }

    /**
     * Builds beans from this page's rows, appends them to the shared lists, applies welcome data
     * on page 1, and then either chains the next page or delivers the full lists. Any exception
     * escaping the steps below only dismisses the progress dialog.
     */
    @Override
    protected void onPostExecute(final String result) {
        super.onPostExecute(result);
        try {
            newAccounts = new ArrayList<>();
            newTermDeposits = new ArrayList<>();
            newLoans = new ArrayList<>();
            //check if all data has been loaded
            if (currentAccountTotal != null) {
                // A total that is null or empty means no more pages; otherwise the section still
                // needs pages when AppHelper.isIndexBelowTotal returns true for it. The next two
                // blocks apply the same rule to term deposits and loans.
                if (!currentAccountTotal.equals(""))
                    if (AppHelper.isIndexBelowTotal(currentAccountTotal))
                        currentAccountsDone = false;
                    else
                        currentAccountsDone = true;
                else
                   currentAccountsDone = true;
            } else if (currentAccountTotal == null)
                currentAccountsDone = true;

            if (termDepositTotal != null) {
                if (!termDepositTotal.equals(""))
                    if (AppHelper.isIndexBelowTotal(termDepositTotal))
                        termDepositsDone = false;
                    else
                        termDepositsDone = true;
                else
                    termDepositsDone = true;
            } else if (termDepositTotal == null)
                termDepositsDone = true;

            if (loanTotal != null) {
                if (!loanTotal.equals(""))
                    if (AppHelper.isIndexBelowTotal(loanTotal))
                        loansDone = false;
                    else
                        loansDone = true;
                else
                    loansDone = true;
            } else if (loanTotal == null)
                loansDone = true;

            // Continues when any one section returned rows; when none did, it goes to retryLoad.
            if ((accountRows != null && accountRows.size() > 0) || (termDepositRows != null && termDepositRows.size() > 0) || (loanRows != null && loanRows.size() > 0)) {

                // Each setter is wrapped alone, so a short row leaves only the missing fields
                // unset; a row of 12 columns fills columns 0 to 11 but leaves the max back date,
                // read from column 20, unset.
                for (int i = 0; i < accountRows.size(); i++) {
                    AccountBean accountBean = new AccountBean();
                    // This index is provisional; once all pages are loaded, the final loop
                    // renumbers every item per page of 20.
                    accountBean.setAcc_index((i + 1) + "");
                    try {
                        accountBean.setPersonName(accountRows.get(i)[0]);
                    } catch (Exception e) {

                    }
                    try {
                        accountBean.setBranch(accountRows.get(i)[1]);
                    } catch (Exception e) {

                    }
                    try {
                        accountBean.setAccNumber(accountRows.get(i)[2]);
                    } catch (Exception e) {

                    }
                    try {
                        accountBean.setCategory(accountRows.get(i)[3]);
                    } catch (Exception e) {

                    }
                    try {
                        accountBean.setAccName(accountRows.get(i)[4]);
                    } catch (Exception e) {

                    }
                    try {
                        accountBean.setCurr(accountRows.get(i)[5]);
                    } catch (Exception e) {

                    }
                    try {
                        accountBean.setBalance(accountRows.get(i)[6]);
                    } catch (Exception e) {

                    }
                    try {
                        accountBean.setDesc(accountRows.get(i)[7]);
                    } catch (Exception e) {

                    }
                    try {
                        accountBean.setCR_INT(accountRows.get(i)[8]);
                    } catch (Exception e) {

                    }
                    try {
                        accountBean.setDR_INT(accountRows.get(i)[9]);
                    } catch (Exception e) {

                    }
                    try {
                        accountBean.setMaturityDate(accountRows.get(i)[10]);
                    } catch (Exception e) {

                    }
                    try {
                        accountBean.setIBAN(accountRows.get(i)[11]);
                    } catch (Exception e) {

                    }
                    try {
                        accountBean.setMax_back_date(accountRows.get(i)[20]);
                    } catch (Exception e) {

                    }
                    newAccounts.add(accountBean);
                }
                // Term deposit columns differ from accounts: description is column 4, account name
                // column 7, maturity 9, IBAN 10, debit interest 11, renewal description 12,
                // renewal mode 20, linked account 21 and max back date 22.
                for (int i = 0; i < termDepositRows.size(); i++) {
                    AccountBean tdAccountBean = new AccountBean();
                    try {
                        tdAccountBean.setAcc_index((i + 1) + "");
                    } catch (Exception e) {

                    }
                    try {
                        tdAccountBean.setPersonName(termDepositRows.get(i)[0]);
                    } catch (Exception e) {

                    }
                    try {
                        tdAccountBean.setBranch(termDepositRows.get(i)[1]);
                    } catch (Exception e) {

                    }
                    try {
                        tdAccountBean.setAccNumber(termDepositRows.get(i)[2]);
                    } catch (Exception e) {

                    }
                    try {
                        tdAccountBean.setCategory(termDepositRows.get(i)[3]);
                    } catch (Exception e) {

                    }
                    try {
                        tdAccountBean.setDesc(termDepositRows.get(i)[4]);
                    } catch (Exception e) {

                    }
                    try {
                        tdAccountBean.setCurr(termDepositRows.get(i)[5]);
                    } catch (Exception e) {

                    }
                    try {
                        tdAccountBean.setBalance(termDepositRows.get(i)[6]);
                    } catch (Exception e) {

                    }
                    try {
                        tdAccountBean.setAccName(termDepositRows.get(i)[7]);
                    } catch (Exception e) {

                    }
                    try {
                        tdAccountBean.setCR_INT(termDepositRows.get(i)[8]);
                    } catch (Exception e) {

                    }
                    try {
                        tdAccountBean.setMaturityDate(termDepositRows.get(i)[9]);
                    } catch (Exception e) {

                    }
                    try {
                        tdAccountBean.setIBAN(termDepositRows.get(i)[10]);
                    } catch (Exception e) {

                    }

                    try {
                        tdAccountBean.setDR_INT(termDepositRows.get(i)[11]);
                    } catch (Exception e) {

                    }

                    try {
                        tdAccountBean.setRenewal_desc(termDepositRows.get(i)[12]);
                    } catch (Exception e) {

                    }

                    try {
                        tdAccountBean.setRenewal_mode(termDepositRows.get(i)[20]);
                    } catch (Exception e) {

                    }

                    try {
                        tdAccountBean.setMax_back_date(termDepositRows.get(i)[22]);
                    } catch (Exception e) {

                    }

                    try {
                        tdAccountBean.setlinked_acc_number(termDepositRows.get(i)[21]);
                    } catch (Exception e) {

                    }
                    newTermDeposits.add(tdAccountBean);

                }
                // The loan loop is wrapped as a whole as well, so a null loan list is logged here
                // without stopping the appends and chaining below.
                try {
                    // Loan columns 0 to 10 map in order to type, currency, initial amount,
                    // remaining amount, monthly payment, start, maturity, interest, loan account,
                    // remaining payment and reference.
                    for (int i = 0; i < this.loanRows.size(); i++) {
                        LoansBean loanBean = new LoansBean();
                        try {
                            loanBean.setLoan_index((i + 1) + "");
                        } catch (Exception e) {

                        }
                        try {
                            loanBean.setLoan_type(this.loanRows.get(i)[0]);
                        } catch (Exception e) {

                        }
                        try {
                            loanBean.setCurr(this.loanRows.get(i)[1]);
                        } catch (Exception e) {

                        }
                        try {
                            loanBean.setInit_amount(this.loanRows.get(i)[2]);
                        } catch (Exception e) {

                        }
                        try {
                            loanBean.setRemaining_amount(this.loanRows.get(i)[3]);
                        } catch (Exception e) {

                        }
                        try {
                            loanBean.setMonthly_payment(this.loanRows.get(i)[4]);
                        } catch (Exception e) {

                        }
                        try {
                            loanBean.setStart(this.loanRows.get(i)[5]);
                        } catch (Exception e) {

                        }
                        try {
                            loanBean.setMaturity(this.loanRows.get(i)[6]);
                        } catch (Exception e) {

                        }
                        try {
                            loanBean.setInterest(this.loanRows.get(i)[7]);
                        } catch (Exception e) {

                        }

                        try {
                            loanBean.setLoan_account(this.loanRows.get(i)[8]);
                        } catch (Exception e) {

                        }
                        try {
                            loanBean.setRemaining_payment(this.loanRows.get(i)[9]);
                        } catch (Exception e) {

                        }
                        try {
                            loanBean.setLd_ref(this.loanRows.get(i)[10]);
                        } catch (Exception e) {

                        }
                        newLoans.add(loanBean);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // Set whenever rows arrived, before the activity is finished further down.
                AppPreferences.getInstance(activity).saveBoolean(AppPreferences.firstTimeKey, false);
                // These are the same list objects passed from task to task, so each page is
                // appended to what earlier pages collected. Each follow-up fetches all three
                // again, so term deposits are appended only once the accounts are done, loans only
                // once the term deposits are done too, and neither is appended twice.
                if (termDepositIndex == 1 && loanIndex == 1)
                    accountBeans.addAll(newAccounts);
                if (currentAccountsDone && loanIndex == 1)
                    termDepositBeans.addAll(newTermDeposits);
                if (currentAccountsDone && termDepositsDone)
                    loanBeans.addAll(newLoans);
                // Set from the welcome text below; it stays null if splitting fails, and then
                // nothing is saved.
                String lastLogin = null;
                try {
                    if (sectionIndex == 1) {
                        try {
                            int index = 0;
                            try {
                                // lastIndexOf returns -1 when there is no dot, which makes the
                                // substring below throw and skips the saving of name and last
                                // login.
                                index = welcomeText.lastIndexOf(".");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Splits at the last dot. A text of the form "Welcome A B.Last login
                            // on X" gives the name part "Welcome A B", saved as "A B", and the
                            // remainder "Last login on X".
                            String[] welcomeParts = new String[]{welcomeText.substring(0, index), welcomeText.substring(index + 1)};
                            String welcomeName = welcomeParts[0];
                            welcomeName = welcomeName.replace("Welcome ", "");

                            //------- get save name as welcome name
                            AppPreferences.getInstance(activity).saveName(welcomeName);
                            try {
                                // Takes the piece after the first "on" in the remainder, e.g. "
                                // X", which is trimmed on save; with no "on" there is no second
                                // piece, so the whole remainder is used.
                                lastLogin = welcomeParts[1].split("on")[1];
                            } catch (Exception e) {
                                e.printStackTrace();
                                lastLogin = welcomeParts[1];
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //------- get last login
                        if (lastLogin != null)
                            AppPreferences.getInstance(activity).saveLastLogin(lastLogin.trim());

                        // Drawn here for the default set; applyBackgrounds draws its own indexes.
                        int bg0_14Index = new Random().nextInt(bgs0_14.length);
                        int bg18Index = new Random().nextInt(bgs14_25.length);
                        int bg18_25Index = new Random().nextInt(bgs14_25.length);
                        int bg1Index = new Random().nextInt(bgs1_9.length);
                        try {
                            // Three or more fields are needed to read the package key at index 2;
                            // the CIF and the phone number are saved only when their positions
                            // exist.
                            if (welcomeParams.size() > 2) {
                                //------- get package name
                                AppPreferences.getInstance(activity).savePackageName(welcomeParams.get(2));
                                //------- get CIF
                                if (welcomeParams.size() > 5)
                                    AppPreferences.getInstance(activity).saveCif(welcomeParams.get(5));
                                //save phone number as field 6
                                if (welcomeParams.size() > 6)
                                    AppPreferences.getInstance(activity).saveValue(AppPreferences.phoneNumberKey, welcomeParams.get(6));
                                //------- get background image using package name
                                String prevBirthday = AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey);
                                // Parsed before any change, so a non-numeric stored key throws
                                // here and sends control to the catch that saves the default set.
                                int prevBDay = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
                                // A non-empty package key chooses the image group in
                                // applyBackgrounds; an empty one uses the default 1_9 set and key
                                // 25, as the shorter branches below also do.
                                if (!welcomeParams.get(2).isEmpty())
                                    applyBackgrounds(welcomeParams.get(2));
                                else if (themeEnabled) {
                                    AppPreferences.getInstance(activity).saveValue(AppPreferences.birthdayKey, "25");
                                    AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, bgs1_9[bg1Index] + "");
                                    AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, blurredBgs1_9[bg1Index] + "");
                                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, headerBgs1_9[bg1Index] + "");
                                    AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, nheaderBgs1_10[bg1Index] + "");

                                    if (!AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey).equals(prevBirthday + ""))
                                        AppPreferences.getInstance(activity).saveMenu("");
                                    // Runs after the default set is saved, so on an occasion day
                                    // the occasion images replace it.
                                    applyOccasionBackgrounds();
                                }
                            } else if (themeEnabled) {
                                String prevBirthday = AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey);
                                AppPreferences.getInstance(activity).saveValue(AppPreferences.birthdayKey, "25");
                                AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, bgs1_9[bg1Index] + "");
                                AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, blurredBgs1_9[bg1Index] + "");
                                AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, headerBgs1_9[bg1Index] + "");
                                AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, nheaderBgs1_10[bg1Index] + "");

                                if (!AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey).equals(prevBirthday + ""))
                                    AppPreferences.getInstance(activity).saveMenu("");
                                applyOccasionBackgrounds();
                            }
                        } catch (Exception e) {
                            // Any failure while reading welcome fields or choosing images,
                            // including a null field list, falls back to the default set when
                            // themes are on.
                            e.printStackTrace();
                            if (themeEnabled) {
                                String prevBirthday = AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey);
                                AppPreferences.getInstance(activity).saveValue(AppPreferences.birthdayKey, "25");
                                AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, bgs1_9[bg1Index] + "");
                                AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, blurredBgs1_9[bg1Index] + "");
                                AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, headerBgs1_9[bg1Index] + "");
                                AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, nheaderBgs1_10[bg1Index] + "");

                                if (!AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey).equals(prevBirthday + ""))
                                    AppPreferences.getInstance(activity).saveMenu("");
                                applyOccasionBackgrounds();
                            }
                        }
                        // A missing field 3 or a null field list saves an empty expiry in place of
                        // a value.
                        try {
                            //------- get package expiry date
                            AppPreferences.getInstance(activity).savePackageExpiryDate(welcomeParams.get(3));
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppPreferences.getInstance(activity).savePackageExpiryDate("");
                        }
                    }
                } catch (Exception e) {
                    // Reached when a step above throws before its own handler can catch it; it
                    // applies the same default theme and expiry fallbacks as the inner handlers.
                    e.printStackTrace();
                    if (themeEnabled) {
                        int bg1Index = new Random().nextInt(bgs1_9.length);
                        String prevBirthday = AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey);
                        AppPreferences.getInstance(activity).saveValue(AppPreferences.birthdayKey, "25");
                        AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, bgs1_9[bg1Index] + "");
                        AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, blurredBgs1_9[bg1Index] + "");
                        AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, headerBgs1_9[bg1Index] + "");
                        AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, nheaderBgs1_10[bg1Index] + "");

                        if (!AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey).equals(prevBirthday + ""))
                            AppPreferences.getInstance(activity).saveMenu("");
                        applyOccasionBackgrounds();
                    }
                    try {
                        //------- get package expiry date
                        AppPreferences.getInstance(activity).savePackageExpiryDate(welcomeParams.get(3));
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        AppPreferences.getInstance(activity).savePackageExpiryDate("");
                    }
                }
                // Sections advance strictly in order. The first two branches reset the loan index
                // to 1, and the flag passed as true keeps the chained task from changing the
                // visible dialog state. For example, with two account pages, task (1,1,1) appends
                // accounts page 1, then task (2,1,1) appends page 2 and the single term deposit
                // and loan pages, and finishes.
                if (!currentAccountsDone) {
                    sectionIndex++;
                    // The same progress dialog is passed along, so it stays on screen until the
                    // task that finishes the chain dismisses it.
                    new AccountsLoadTask2(activity, this.intent, true, themeEnabled, this.progressDialog, this.sectionIndex, this.accountBeans, this.termDepositIndex, this.termDepositBeans, 1, loanBeans).execute();
                } else if (!termDepositsDone) {
                    termDepositIndex++;
                    new AccountsLoadTask2(activity, this.intent, true, themeEnabled, this.progressDialog, this.sectionIndex, this.accountBeans, this.termDepositIndex, this.termDepositBeans, 1, loanBeans).execute();
                } else if (!loansDone) {
                    loanIndex++;
                    new AccountsLoadTask2(activity, this.intent, true, themeEnabled, this.progressDialog, this.sectionIndex, this.accountBeans, this.termDepositIndex, this.termDepositBeans, this.loanIndex, loanBeans).execute();
                } else {
                    //re-index the accounts to match the new rows
                    for (int i = 0; i < accountBeans.size(); i++) {
                        // Page is ceil((i + 1) / 20) and the position in the page is i % 20 + 1:
                        // item i = 19 gets page 1, index 20, and item i = 20 gets page 2, index 1.
                        // The two loops below do the same for term deposits and loans.
                        double quotient = (i + 1) / 20.0d;
                        int pageNumber = (int) Math.ceil(quotient);
                        int index = (i % 20);
                        indexInPage = index;
                        currentPage = pageNumber;
                        accountBeans.get(i).setAcc_index(indexInPage + 1 + "");
                        accountBeans.get(i).setAcc_page(currentPage + "");
                    }
                    for (int i = 0; i < termDepositBeans.size(); i++) {
                        double quotient = (i + 1) / 20.0d;
                        int pageNumber = (int) Math.ceil(quotient);
                        int index = (i % 20);
                        indexInPage = index;
                        currentPage = pageNumber;
                        termDepositBeans.get(i).setAcc_index(indexInPage + 1 + "");
                        termDepositBeans.get(i).setAcc_page(currentPage + "");
                    }
                    for (int i = 0; i < loanBeans.size(); i++) {
                        double quotient = (i + 1) / 20.0d;
                        int pageNumber = (int) Math.ceil(quotient);
                        int index = (i % 20);
                        indexInPage = index;
                        currentPage = pageNumber;
                        loanBeans.get(i).setAcc_index(indexInPage + 1 + "");
                        loanBeans.get(i).setAcc_page(currentPage + "");
                    }
                    // With an intent, the lists go to a new screen; without one, the current
                    // activity is updated in place.
                    if (intent != null) {
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        intent.putExtra("accounts_list", accountBeans);
                        intent.putExtra("TDA_array", termDepositBeans);
                        intent.putExtra("loans_array", loanBeans);

                        // Started for a result with request code 2, and then the current activity
                        // is closed, alone or with its affinity group depending on the first-time
                        // flag and whether it is the menu page.
                        activity.startActivityForResult(intent, 2);
                        AppHelper.showToast(activity, "Successfully logged in");
                        if (AppPreferences.getInstance(activity).getBoolean(AppPreferences.firstTimeKey, true) && !(activity instanceof MenuPage))
                            activity.finish();
                        else
                            activity.finishAffinity();
                    } else {
                        // Without an intent, the activity is cast to Menu_EbankingActivity; any
                        // other activity throws here, and the outer catch only dismisses the
                        // dialog.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        ((Menu_EbankingActivity) activity).accountsList = accountBeans;
                        ((Menu_EbankingActivity) activity).tdaList = termDepositBeans;
                        ((Menu_EbankingActivity) activity).loansList = loanBeans;

                        // The same list objects are also placed in GlobalLogoutActivity's static
                        // fields, so both refer to one set of data.
                        GlobalLogoutActivity.accounts = ((Menu_EbankingActivity) activity).accountsList;
                        GlobalLogoutActivity.savedAccounts = ((Menu_EbankingActivity) activity).tdaList;
                        GlobalLogoutActivity.loans = ((Menu_EbankingActivity) activity).loansList;
                    }

                }

            } else {
                // No section returned rows; retryLoad starts a new task or shows the dialog, and
                // this task's dialog is dismissed.
                retryLoad();
                if (progressDialog != null)
                    progressDialog.dismiss();
            }
        } catch (Exception e1) {
            // Dismissal is wrapped separately so a failure there cannot hide the original error,
            // which is logged after it.
            try {
                if (progressDialog != null)
                    progressDialog.dismiss();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            e1.printStackTrace();
        }
    }

    /**
     * Shows the progress dialog only for the first task of a chain and only when none was passed
     * in; later tasks reuse the dialog they receive.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            if (!silent) {
                if (AppHelper.isNetworkAvailable(activity)) {
                    // The inner if is the body of the null check, so both must hold for a dialog
                    // to be shown.
                    if (progressDialog == null)
                    if (sectionIndex == 1)
                        progressDialog = ProgressHelper.showProgress(activity);
                } else {
                    AppHelper.showToast(activity, "Check Internet Connection");
                }

            } else {
                // With no network, only a toast is shown, and the task still goes on to its
                // background step.
                if (!AppHelper.isNetworkAvailable(activity)) {
                    AppHelper.showToast(activity, "Check Internet Connection");
                } else if (progressDialog == null)
                    if (sectionIndex == 1)
                        progressDialog = ProgressHelper.showProgress(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Used by retryLoad for the quiet retry. It has no theme parameter, so themeEnabled stays
     * false unless the caller sets it after construction, as retryLoad does.
     */
    public AccountsLoadTask2(Activity activity, Intent intent, boolean silent, ACProgressFlower progressDialog, int sectionIndex, ArrayList<AccountBean> accountBeans, int termDepositIndex, ArrayList<AccountBean> termDepositBeans, int loanIndex, ArrayList<LoansBean> loanBeans, boolean retryOnFailure) {
        this.activity = activity;
        this.intent = intent;
        this.silent = silent;
        this.progressDialog = progressDialog;
        this.sectionIndex = sectionIndex;
        this.termDepositIndex = termDepositIndex;
        this.loanIndex = loanIndex;
        this.accountBeans = accountBeans;
        this.termDepositBeans = termDepositBeans;
        this.loanBeans = loanBeans;
        // The only place the flag becomes true; a failed load in this task then shows the retry
        // dialog.
        this.retryOnFailure = retryOnFailure;
        if (!AppPreferences.getInstance(activity).isSms())
            this.userId = LoginTask3.getUserName();
        else
            this.userId = LoginTask2.getUsername();
    }
}

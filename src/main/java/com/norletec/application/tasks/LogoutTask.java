/*
 * Ends the current e-banking session. Unless the session is already marked expired, doInBackground
 * posts a DESTROY.SESSION request through CookieStore2.postRequest, and onPostExecute then clears
 * local state whatever the reply was: the token cookie, the default cookie handler, static
 * fragment instances, stored tokens and card caches, before returning to MenuPage. The user name
 * and company id are copied at construction from LoginTask3 or LoginTask2 statics, chosen by the
 * SMS preference. The static loggingOut flag is set true in onPreExecute and reset to false only
 * when the calling activity is MenuPage.
 */
package com.norletec.application.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.EbankingLoginChooser;
import com.norletec.application.MenuPage;
import com.norletec.application.R;
import com.norletec.application.TermsAndConditionsActivity;
import com.norletec.application.accounts.AccountCardsTask;
import com.norletec.application.accounts.AccountsTask;
import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.fragments2.AccountsDashboardFragment;
import com.norletec.application.fragments2.AccountsFragment2;
import com.norletec.application.fragments2.BeneficiariesFragment;
import com.norletec.application.fragments2.LoansFragment;
import com.norletec.application.fragments2.MessagesFragment;
import com.norletec.application.fragments2.ProductsFragment;
import com.norletec.application.fragments2.ServicesFragment;
import com.norletec.application.fragments2.TransfersFragment;
import com.norletec.application.statement.AccountOverviewFragment;
import com.norletec.application.statement.CurrentMonthFragment;
import com.norletec.application.statement.OneMonthFragment;
import com.norletec.application.statement.SortableAccountFragment;
import com.norletec.application.statement.ThreeMonthFragment2;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.GlobalLogoutActivity;
import com.norletec.application.utils.ProgressHelper;
import com.norletec.application.utils.RefreshReceiver;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.List;

public class LogoutTask extends BusyAsyncTask {


    Activity activity;
    /**
     * Read only when building the fresh LogoutTask handed to postRequest.
     */
    boolean keepSession;
    boolean sessionExpired = false;

    ACProgressFlower progressDialog;


    /**
     * True with the two-argument constructor and false with the three-argument one; it decides
     * only which constructor builds the task passed to postRequest.
     */
    boolean useRemote = true;

    /**
     * Shared by all instances; it stays true after a logout that navigates away from a
     * non-MenuPage activity.
     */
    public static boolean loggingOut;

    String userName;
    String companyId;

    SharedPreferences preferences;


    /**
     * The names are copied now, so a login that completes after construction does not change what
     * this task sends.
     */
    public LogoutTask(Activity activity, boolean keepSession) {
        this.activity = activity;
        this.keepSession = keepSession;
        this.useRemote = true;
        preferences = activity.getSharedPreferences("MYBLF",
                Context.MODE_PRIVATE);

        if (!AppPreferences.getInstance(activity).isSms()) {
            userName = LoginTask3.getUserName();
            companyId = LoginTask3.getCompanyId();
        } else {
            userName = LoginTask2.getUsername();
            companyId = LoginTask2.getCompanyId();
        }

    }


    /**
     * With sessionExpired true, doInBackground skips the server request and only local cleanup
     * runs.
     */
    public LogoutTask(Activity activity, boolean keepSession, boolean sessionExpired) {
        this.activity = activity;
        this.sessionExpired = sessionExpired;
        this.keepSession = keepSession;
        this.useRemote = false;
        preferences = activity.getSharedPreferences("MYBLF",
                Context.MODE_PRIVATE);


        if (!AppPreferences.getInstance(activity).isSms()) {
            userName = LoginTask3.getUserName();
            companyId = LoginTask3.getCompanyId();
        } else {
            userName = LoginTask2.getUsername();
            companyId = LoginTask2.getCompanyId();
        }
    }

    String logoutResponse;

    @Override
    protected String doInBackground(Void... arg0) {
        try {

            if (!sessionExpired) {

                String apiUrl = VersionCheckTask.getApiUrl();


                // Keys and values pair by index; routineArgs and user both carry userName, so a
                // session for user "u1" is sent as routineArgs=u1 and user=u1.
                String[] keys = new String[]{"method", "requestType", "routineArgs", "command",
                        "user", "allowcontext", "clientExpansion"
                        
                };
                String[] values = new String[]{"post", "DESTROY.SESSION", userName, "globusCommand",
                        userName, "NO", "true"
                        
                };


                List<NameValuePair> nameValuePairs = new ArrayList<>();

                for (int i = 0; i < keys.length; i++) {
                    nameValuePairs.add(new BasicNameValuePair(keys[i], values[i]));
                }

                // postRequest receives this task and a fresh LogoutTask built by the same
                // constructor as this one.
                if (useRemote)
                    logoutResponse = CookieStore2.postRequest(activity, apiUrl, nameValuePairs, AppPreferences.getInstance(activity).isSms(), LogoutTask.this,
                            new LogoutTask(activity, keepSession));
                else
                    logoutResponse = CookieStore2.postRequest(activity, apiUrl, nameValuePairs, AppPreferences.getInstance(activity).isSms(), LogoutTask.this,
                            new LogoutTask(activity, keepSession, sessionExpired));


                // A null reply triggers one more identical attempt; a second null is not retried.
                if (logoutResponse == null) {
                    if (useRemote)
                        logoutResponse = CookieStore2.postRequest(activity, apiUrl, nameValuePairs, AppPreferences.getInstance(activity).isSms(), LogoutTask.this,
                                new LogoutTask(activity, keepSession));
                    else
                        logoutResponse = CookieStore2.postRequest(activity, apiUrl, nameValuePairs, AppPreferences.getInstance(activity).isSms(), LogoutTask.this,
                                new LogoutTask(activity, keepSession, sessionExpired));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Always returns null, so onPostExecute never receives logoutResponse.
        return null;
    }


    @Override
    protected void onPostExecute(String result) {
        // Local cleanup runs whether or not the server request succeeded.
        super.onPostExecute(result);
        try {
            if (!activity.isFinishing())
                progressDialog.dismiss();
            EbankingLoginChooser.tokenCookie = null;
            // A new, empty java.net.CookieManager becomes the process default handler, so cookies
            // held by the previous default handler are no longer applied to later requests.
            CookieManager cookieManager = new CookieManager();
            cookieManager.getCookieStore().removeAll();
            CookieHandler.setDefault(cookieManager);

            // A logout started from the terms screen is reported as a refused login instead of a
            // logout.
            if (!(activity instanceof TermsAndConditionsActivity))
                if (!sessionExpired)
                    Toast.makeText(activity, "Logout successfully", Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(activity, "Your current e-banking session is expired, please log in again.", Toast.LENGTH_LONG).show();
            else
                AppHelper.showToast(activity, "Unable to log in, you must agree on terms and conditions");
            activity.setResult(111);
            // Drops the static fragment references so none of them carry over into the next
            // session.
            TransfersFragment.instance = null;
            MessagesFragment.instance = null;
            BeneficiariesFragment.instance = null;
            AccountsDashboardFragment.instance = null;
            ServicesFragment.instance = null;
            ProductsFragment.instance = null;
            LoansFragment.instance = null;
            AccountsFragment2.instance = null;
            CurrentMonthFragment.instance = null;
            OneMonthFragment.instance = null;
            AccountOverviewFragment.instance = null;
            SortableAccountFragment.instance = null;
            ThreeMonthFragment2.instance = null;

            AppConstants.isTestMode = false;

            // Nested try so that a failure while clearing preferences does not skip the navigation
            // and receiver cleanup below.
            try {
                AppPreferences appPrefs = AppPreferences.getInstance(activity);
                appPrefs.saveAccessToken("");
                appPrefs.saveExpiresIn("");
                appPrefs.saveRefreshToken("");
                appPrefs.saveRefreshTokenHeader("");
                appPrefs.saveBoolean("is_pfm", false);
                appPrefs.saveBoolean("is_portfolio", false);
                appPrefs.saveEnrollmentDate("");
                appPrefs.saveCdnLink("");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!(activity instanceof MenuPage)) {


                // The new-task and clear-task flags start MenuPage with an emptied back stack, so
                // back cannot return to screens of the ended session.
                activity.startActivity(new Intent(activity, MenuPage.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else {
                loggingOut = false;
            }
            // The timer is cancelled before the receiver is unregistered, and only when
            // GlobalLogoutActivity holds a receiver.
            if (GlobalLogoutActivity.refreshReceiver != null) {
                if (RefreshReceiver.countDownTimer != null)
                    RefreshReceiver.countDownTimer.cancel();
                activity.unregisterReceiver(GlobalLogoutActivity.refreshReceiver);
            }
            try {
                // Card caches are set to null in their own try so that a failure there does not
                // stop the outer cleanup.
                AccountCardsTask.cardBeans = null;
                AccountsTask.cardSummaries = null;
                AppHelper.clearWebViewCache(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Set before the dialog is shown and before the request starts.
        loggingOut = true;
        try {
            progressDialog = ProgressHelper.showProgress(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

/*
 * Shows a bundled terms PDF and completes sign-in once the user accepts it. Accept runs
 * SignUserTask, whose success callback saves tokens and flags and then starts PostLoginTask. That
 * task posts a login routine request built from the "user" and "companyId" intent extras and
 * parses the XML reply. It then either reopens this screen, or records the access type, session
 * data and role before handing the progress dialog and a menu intent to AccountsLoadTask2. Decline
 * and Back both start a logout unless one is already running, and the dialog shown on Accept is
 * shared by both tasks.
 */
package com.norletec.application;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.ebanking_activities.Menu_EbankingActivity;
import com.norletec.application.ebanking_activities.enrollement.tasks.SignUserTask;
import com.norletec.application.tasks.VersionCheckTask;
import com.norletec.application.tasks.LoginTask2;
import com.norletec.application.tasks.LogoutTask;
import com.norletec.application.model.LoginResponse;
import com.norletec.application.model.AuthSession;
import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.accounts.AccountsLoadTask2;
import com.norletec.application.parser.LoginXmlHandler;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.ProgressHelper;
import com.norletec.application.utils.GlobalActivity;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppConstants;
import com.norletec.common.beans.AccountBean;
import com.norletec.common.beans.LoansBean;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

public class TermsAndConditionsActivity extends GlobalActivity implements View.OnClickListener,
        OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener {

    LinearLayout mainLayout;
    Activity activity;
    PDFView pdfView;
    TextView acceptButton, declineButton;
    LoginResponse loginResponse;
    /**
     * Shown when Accept is tapped with a network available; the error paths of both tasks dismiss
     * it, while the success path passes it on to AccountsLoadTask2.
     */
    ACProgressFlower progressDialog;
    /**
     * Replaced by new empty lists just before each AccountsLoadTask2 run, which receives them.
     */
    ArrayList<AccountBean> linkedAccounts, termDeposits;
    ArrayList<LoansBean> loans;
    /**
     * Taken from the launching intent and sent as the "user" and "companyId" fields of the
     * post-login request.
     */
    String userName = "", companyId = "";
    /**
     * Decided from the next-step text in PostLoginTask; if that text names neither Retail nor
     * Corporate it keeps its previous value, false at first.
     */
    boolean isCorporate;

    /**
     * Must run after setContentView, since every view lookup here depends on the inflated layout;
     * it also needs the intent extras read below.
     */
    private void initViews() {
        activity = this;
        // CookieStore2.reset() runs only while AppConstants.isPinningEnabled is false.
        if (!AppConstants.isPinningEnabled) {
            CookieStore2.reset();
        }
        mainLayout = (LinearLayout)findViewById(R.id.mainLin);
        // The preference stores a drawable resource id as text; Integer.parseInt throws if the
        // value is missing or not numeric, which aborts onCreate.
        mainLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey)));

        pdfView = (PDFView)findViewById(R.id.pdfView);

        acceptButton = (TextView)findViewById(R.id.acceptBtn);
        acceptButton.setOnClickListener(this);

        declineButton = (TextView)findViewById(R.id.declineBtn);
        declineButton.setOnClickListener(this);

        // getExtras() must be non-null, so any launcher has to attach both extras, as
        // PostLoginTask does when it reopens this screen.
        userName = this.getIntent().getExtras().getString("user");
        companyId = this.getIntent().getExtras().getString("companyId");

        pdfView.setMinZoom(3f);
        pdfView.setMidZoom(5f);

        // The PDF is read from the app's assets and opens on its first page (index 0); this
        // activity's page, load and error callbacks are registered but do nothing.
        pdfView.fromAsset("terms-pdfview.pdf")
                .defaultPage(0)
                .onLoad(this)
                .onPageChange(this)
                .scrollHandle(new DefaultScrollHandle(this))
                .onPageError(this)
                .enableAnnotationRendering(true)
                .spacing(10) // in dp
                .load();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView comes before initViews so the findViewById calls there find their views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_and_conditions);
        initViews();
    }

    @Override
    public void onBackPressed() {
        // Back never closes this screen directly: super.onBackPressed() is not called, and a
        // logout starts only if LogoutTask.loggingOut shows none is running.
        if (!LogoutTask.loggingOut)
            new LogoutTask(this, true).execute();
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
    }

    @Override
    public void loadComplete(int nbPages) {
    }

    @Override
    public void onPageError(int page, Throwable t) {
    }

    @Override
    public void onClick(View view) {
        // Only the two buttons register this listener; any other id falls through the switch with
        // no effect.
        switch (view.getId()) {
            case R.id.acceptBtn:
                try {
                    // Without a network no task is started and no dialog is shown; only the toast
                    // appears.
                    if (AppHelper.isNetworkAvailable(activity)) {
                        progressDialog = ProgressHelper.showProgress(activity);
                        // SignUserTask receives the inverse of the stored SMS setting as its
                        // second argument.
                        boolean smsNotEnabled = !AppPreferences.getInstance(activity).isSms();
                        new SignUserTask(activity, smsNotEnabled, false, new SignUserTask.SignUserCallback() {
                            @Override
                            public void onError(Object response) {
                                AppHelper.showToast(activity, "Could not log in...Try again later");
                                // Dismissing only while the activity is not finishing avoids
                                // touching a dialog whose window is going away.
                                if (!activity.isFinishing())
                                    progressDialog.dismiss();
                            }

                            @Override
                            public void onSuccess(Object response) {
                                AuthSession authSession = (AuthSession) response;
                                AppPreferences appPrefs = AppPreferences.getInstance(activity);

                                // Tokens and session data are saved before the static flags are
                                // set. getDashboardBanner() and getUserState() must be non-null, or the
                                // callback throws before PostLoginTask starts.
                                appPrefs.saveAccessToken(authSession.getAccessToken());
                                appPrefs.saveExpiresIn(authSession.getExpiresIn());
                                appPrefs.saveRefreshToken(authSession.getRefreshToken());
                                appPrefs.saveRefreshTokenHeader(authSession.getRefreshTokenHeader());
                                appPrefs.saveEnrollmentDate(authSession.getEnrollmentStartDate());
                                appPrefs.saveCdnLink(authSession.getCdnLink());

                                // These are process-wide static fields, so each successful sign-in
                                // overwrites the values of the previous one.
                                AppConstants.limitsPopupFrequency = authSession.getLimitsPopupFrequency();
                                AppConstants.showLimitsPopup = authSession.isShowLimitsPopup();
                                AppConstants.showMecaniqueFeature = authSession.isShowMecaniqueFeature();
                                AppConstants.isFirstLaunch = authSession.getDashboardBanner().isFirstLaunch();
                                AppConstants.isCircularTransfer = authSession.isCircularTransfer();
                                AppConstants.circularNumber = authSession.getCircularNumber();
                                AppConstants.limitsPopupSentence = authSession.getLimitsPopupSentence();

                                appPrefs.saveBoolean("is_donation", authSession.getDashboardBanner().isDonation());
                                appPrefs.saveBoolean("is_pfm", authSession.getUserState().isPfm());
                                appPrefs.saveBoolean("is_portfolio", authSession.getUserState().isPortfolio());

                                // Ids are joined with commas, e.g. [12, 34, 56] becomes
                                // "12,34,56"; with a null or empty list nothing is saved and any
                                // earlier stored value stays.
                                if (authSession.getUserState().getPortfolioIds() != null && authSession.getUserState().getPortfolioIds().size() > 0) {
                                    String portfolioIds = "";
                                    for (int i = 0; i < authSession.getUserState().getPortfolioIds().size(); i++) {
                                        if (i == 0) {
                                            portfolioIds += authSession.getUserState().getPortfolioIds().get(i);
                                        } else {
                                            portfolioIds += "," + authSession.getUserState().getPortfolioIds().get(i);
                                        }
                                    }
                                    appPrefs.savePortfoliosIds(portfolioIds);
                                }
                                // Started last, so the tokens and flags above are already stored
                                // when the post-login request runs.
                                new PostLoginTask().execute();
                            }
                        }).execute();
                    } else {
                        AppHelper.showToast(activity, "Check Internet Connection");
                    }
                } catch (Exception ex) {
                    // Exceptions thrown while starting the request are only printed.
                    ex.printStackTrace();
                }
                break;
            case R.id.declineBtn:
                // Declining behaves like Back: a logout guarded by the same loggingOut flag.
                if (!LogoutTask.loggingOut)
                    new LogoutTask(this, true).execute();
                break;
        }
    }

    /**
     * An inner task, so it reads and writes the activity's fields directly: onPreExecute checks
     * the network, doInBackground sends the request and fills loginResponse, and onPostExecute
     * routes on that result.
     */
    class PostLoginTask extends BusyAsyncTask {

        /**
         * Set in onPreExecute and read by both later steps, so a missing network skips the request
         * and ends in the error branch.
         */
        boolean hasNetworkError = false;

        /**
         * Initialised when the task is constructed, which needs the activity field already set by
         * initViews; the editor is committed only in the success branch.
         */
        SharedPreferences prefs = activity.getSharedPreferences("MYBLF", MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (!AppHelper.isNetworkAvailable(activity)) {
                    hasNetworkError = true;
                    if (!activity.isFinishing())
                        progressDialog.dismiss();
                    AppHelper.showToast(activity, "Check Internet Connection");
                } else {
                    hasNetworkError = false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            // Stays empty when the request is skipped or fails before the post returns.
            String response = "";

            try {
                if (!hasNetworkError) {
                    LoginXmlHandler handler = new LoginXmlHandler();

                    String url = VersionCheckTask.getApiUrl();

                    List<NameValuePair> pairs;

                    // Parallel arrays: keys[i] pairs with values[i], so "companyId" gets the
                    // companyId field and "user" gets userName; both arrays must keep the same
                    // length and order.
                    String[] keys = {"method", "requestType", "routineName", "routineArgs", "command", "companyId", "windowName", "user"};
                    String[] values = {"post", "UTILITY.ROUTINE", "OS.NEXT.WORK.FLOW", "EVERY.LOGIN", "globusCommand", companyId, "_parent", userName};

                    pairs = new ArrayList<NameValuePair>();
                    for (int i = 0; i < keys.length; i++) {
                        pairs.add(new BasicNameValuePair(keys[i], values[i]));
                    }

                    // Cleared first so a failed request or parse cannot leave a result from an
                    // earlier run in place.
                    loginResponse = null;
                    response = CookieStore2.post(activity, url, pairs, AppPreferences.getInstance(activity).isSms(), this, new PostLoginTask());

                    // Malformed XML throws and is caught below. loginResponse then stays null.
                    Xml.parse(response, handler);

                    loginResponse = handler.loginResponse;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);
            try {
                // Either a skipped request or a missing parse result ends here with the error
                // toast.
                if (loginResponse == null || hasNetworkError) {
                    AppHelper.showToast(activity, activity.getResources().getString(R.string.error_message_pfm));
                    if (!activity.isFinishing())
                        progressDialog.dismiss();
                } else if (loginResponse.getStatusCode().equalsIgnoreCase("1")) {
                    // If the next step is the terms page, or the routine arguments are
                    // "EVERY.LOGIN", this screen is launched again with request code 2 and the
                    // returned user and company.
                    if (loginResponse.getNextStep().equals("terms and conditions page") || loginResponse.getRoutineArgs().equals("EVERY.LOGIN")) {
                        Intent terms = new Intent(activity, TermsAndConditionsActivity.class);
                        terms.putExtra("user", loginResponse.getUsername());
                        terms.putExtra("companyId", loginResponse.getCompanyId());
                        activity.startActivityForResult(terms, 2);
                    } else {

                        // The role check is case-sensitive while the access checks below
                        // lower-case the text; e.g. "Corporate Limited" sets isCorporate true but
                        // matches no access branch, so the stored access key is left unchanged.
                        if (loginResponse.getNextStep().contains("Retail")) {
                            isCorporate = false;
                        } else if (loginResponse.getNextStep().contains("Corporate")) {
                            isCorporate = true;
                        }

                        // The first match wins in this order: retail standard, full, limited, then
                        // corporate standard, full; e.g. "Retail Full" stores RETAIL_FULL_TYPE.
                        if (loginResponse.getNextStep().toLowerCase().contains("retail") && loginResponse.getNextStep().toLowerCase().contains("standard")) {
                            AppPreferences.getInstance(activity).saveValue(AppPreferences.accessKey, AppConstants.RETAIL_STANDARD_TYPE);
                        } else if (loginResponse.getNextStep().toLowerCase().contains("retail") && loginResponse.getNextStep().toLowerCase().contains("full")) {
                            AppPreferences.getInstance(activity).saveValue(AppPreferences.accessKey, AppConstants.RETAIL_FULL_TYPE);
                        } else if (loginResponse.getNextStep().toLowerCase().contains("retail") && loginResponse.getNextStep().toLowerCase().contains("limited")) {
                            AppPreferences.getInstance(activity).saveValue(AppPreferences.accessKey, AppConstants.RETAIL_LIMITED_TYPE);
                        } else if (loginResponse.getNextStep().toLowerCase().contains("corporate") && loginResponse.getNextStep().toLowerCase().contains("standard")) {
                            AppPreferences.getInstance(activity).saveValue(AppPreferences.accessKey, AppConstants.CORP_STANDARD_TYPE);
                        } else if (loginResponse.getNextStep().toLowerCase().contains("corporate") && loginResponse.getNextStep().toLowerCase().contains("full")) {
                            AppPreferences.getInstance(activity).saveValue(AppPreferences.accessKey, AppConstants.CORP_FULL_TYPE);
                        }

                        AppPreferences.getInstance(activity).saveCorporate(isCorporate);

                        // The session data goes into static state on LoginTask2, so it outlives
                        // this activity.
                        LoginTask2.setCompanyId(loginResponse.getCompanyId());
                        LoginTask2.setSessionToken(loginResponse.getSessionToken());
                        LoginTask2.setUsername(loginResponse.getUsername());
                        LoginTask2.setCustomerName(loginResponse.getCustomerName());

                        prefsEditor.commit();

                        // This intent is not started here; it goes to AccountsLoadTask2 along with
                        // the progress dialog.
                        Intent menu = new Intent(activity, Menu_EbankingActivity.class);
                        menu.putExtra("RETAIL_OR_CORPORATE_KEY", isCorporate);
                        menu.putExtra("USERNAME_KEY", loginResponse.getUsername());
                        menu.putExtra("COOKIE", "");

                        menu.putExtra("RETAIL_OR_CORPORATE_KEY", isCorporate);
                        menu.putExtra("USERNAME_KEY", loginResponse.getUsername());
                        menu.putExtra("COOKIE", "");

                        // Fresh lists each time, so accounts from an earlier attempt are not
                        // carried into this load.
                        linkedAccounts = new ArrayList<AccountBean>();
                        termDeposits = new ArrayList<>();
                        loans = new ArrayList<>();

                        new AccountsLoadTask2(activity, menu, true, false, progressDialog, 1, linkedAccounts, 1, termDeposits, 1, loans).execute();
                    }
                } else {
                    // Reached for any status code other than "1".
                    AppHelper.showToast(activity, activity.getResources().getString(R.string.error_message_pfm));
                    if (!activity.isFinishing())
                        progressDialog.dismiss();
                }
            } catch (Exception ex) {
                // Any exception while routing the result is only printed.
                ex.printStackTrace();
            }
        }
    }
}

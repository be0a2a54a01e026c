/*
 * Base activity that the app's screens extend to share window setup, navigation animations,
 * session handling and a wearable message link. onCreate fixes the locale and full-screen window
 * and builds a Google API client. onResume connects that client, records a screen name for the
 * concrete subclass, registers a MessageReceiver one second later, and re-checks the login when
 * the app returns from the background. onPause disconnects the client; onStop cancels the delayed
 * registration, unregisters the receiver and records whether the app went to the background. The
 * static EbankingLoginChooser.tokenCookie is the shared login state that loadMenu, clearLoginState
 * and onResume all read.
 */
package com.norletec.application.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norletec.application.APR_Products_Details_Activity;
import com.norletec.application.AssessExperienceActivity;
import com.norletec.application.BirthdayActivity;
import com.norletec.application.BranchesActivity;
import com.norletec.application.ContactBranchesListCalls;
import com.norletec.application.ContactUsActivity;
import com.norletec.application.CountriesPicker;
import com.norletec.application.CustomiseMenuActivity;
import com.norletec.application.EbankingLoginChooser;
import com.norletec.application.EstateDetailsActivity;
import com.norletec.application.EventActivity;
import com.norletec.application.LocatorsActivity;
import com.norletec.application.MainActivity;
import com.norletec.application.MenuPage;
import com.norletec.application.NewsDetailsActivity;
import com.norletec.application.NonEbanking_ProductsDetailsActivity;
import com.norletec.application.NonEbanking_ProductsDetailsActivity2;
import com.norletec.application.NotClient;
import com.norletec.application.Products2Activity;
import com.norletec.application.Products3Activity;
import com.norletec.application.ProductsActivity;
import com.norletec.application.R;
import com.norletec.application.RealEstateActivity;
import com.norletec.application.ReferAFriendActivity;
import com.norletec.application.SendEmailActivity;
import com.norletec.application.SendReportFraud;
import com.norletec.application.ShareFeedbackActivity;
import com.norletec.application.SpecialDealsActivity;
import com.norletec.application.SplashActivity;
import com.norletec.application.StolenChequeCard;
import com.norletec.application.StolenChequeCard2;
import com.norletec.application.StolenChequeFraud;
import com.norletec.application.UsefulLinksActivity;
import com.norletec.application.accounts.AccountsLoadTask2;
import com.norletec.application.ebanking_activities.Menu_EbankingActivity;
import com.norletec.application.simulators.CarSimulatorDetails;
import com.norletec.application.simulators.CarsLoans;
import com.norletec.application.simulators.EducationalLoan;
import com.norletec.application.simulators.HousingLoan;
import com.norletec.application.simulators.HousingSimulatorDetails;
import com.norletec.application.simulators.I_Loan;
import com.norletec.application.simulators.LoanRequestEmail;
import com.norletec.application.simulators.MotorLoan;
import com.norletec.application.simulators.OtherSimulatorDetails;
import com.norletec.application.simulators.PersonalLoan;
import com.norletec.application.simulators.SolarHeatSimulatorDetails;
import com.norletec.application.simulators.SolarLoan;
import com.norletec.application.simulators.TravelLoan;
import com.norletec.application.simulators.WeddingLoan;
import com.norletec.application.tasks.LogoutTask;
import com.norletec.common.beans.AccountBean;
import com.norletec.common.beans.LoansBean;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.Locale;

public class GlobalActivity extends FingerPrintActivity implements GoogleApiClient.ConnectionCallbacks,
      GoogleApiClient.OnConnectionFailedListener {
   /**
    * Built in onCreate, connected in onResume only when not already connected, and disconnected in
    * every onPause, so it is live only while the screen is in the foreground.
    */
   GoogleApiClient apiClient;
   /**
    * Replaced with new empty lists on every loadMenu call before being handed to
    * AccountsLoadTask2.
    */
   ArrayList<AccountBean> accounts, savedAccounts;
   ArrayList<LoansBean> loans;
   /**
    * A new instance is created on each resume once the delayed post runs; onStop and onDestroy
    * unregister whichever instance the field holds at that moment.
    */
   MessageReceiver messageReceiver;
   /**
    * Created without a Looper argument, so it posts to the thread that constructs the activity,
    * the main thread, and onStop can drop its pending posts.
    */
   Handler receiverHandler = new Handler();
   

   /**
    * Reference to the concrete screen, passed as the Context to intents, tasks, preferences and
    * showActivityTitle.
    */
   Activity activity = this;
   /**
    * Set in onStop from AppHelper.isAppInBackground and consumed in onResume; it is cleared only
    * on a resume where a login token exists, so it survives resumes made while logged out.
    */
   boolean pendingLoginCheck = false;

   /**
    * Tests the instance against each screen class in turn and the first matching branch wins, so a
    * class that passes several tests gets the earliest one's string. Grouped classes share one
    * title, e.g. any of the four simulator detail screens yields R.string.SimulatorDetails. When
    * nothing matches, text stays 0, getString(0) throws, and the exception reaches onResume's
    * catch, which skips the rest of that onResume.
    */
   private void showActivityTitle(Activity activity) throws Exception {
      int text = 0;
      if (activity instanceof SplashActivity)
         text = R.string.SplashActivity;
      else if (activity instanceof EbankingLoginChooser)
         text = R.string.EbankingLoginChooser;
      else if (activity instanceof MenuPage)
         text = R.string.MenuPage;
      else if (activity instanceof APR_Products_Details_Activity)
         text = R.string.APR_Products_Details_Activity;
      else if (activity instanceof AssessExperienceActivity)
         text = R.string.AssessExperienceActivity;
      else if (activity instanceof BirthdayActivity)
         text = R.string.BirthdayActivity;
      else if (activity instanceof BranchesActivity)
         text = R.string.BranchesActivity;
      else if (activity instanceof CarSimulatorDetails ||
            activity instanceof HousingSimulatorDetails ||
            activity instanceof OtherSimulatorDetails ||
            activity instanceof SolarHeatSimulatorDetails)
         text = R.string.SimulatorDetails;
      else if (activity instanceof CarsLoans)
         text = R.string.CarsLoansSimulator;
      else if (activity instanceof ContactBranchesListCalls)
         text = R.string.ContactBranchesListCalls;
      else if (activity instanceof ContactUsActivity)
         text = R.string.ContactUsActivity;
      else if (activity instanceof CountriesPicker)
         text = R.string.CountriesPicker;
      else if (activity instanceof CustomiseMenuActivity)
         text = R.string.CustomiseMenuActivity;
      else if (activity instanceof EducationalLoan)
         text = R.string.EducationalLoanSimulator;
      else if (activity instanceof I_Loan)
         text = R.string.I_LoanActivity;
      else if (activity instanceof WeddingLoan)
         text = R.string.WeddingLoan;
      else if (activity instanceof SolarLoan)
         text = R.string.SolarLoanSimulator;
      else if (activity instanceof EstateDetailsActivity)
         text = R.string.EstateDetailsActivity;
      else if (activity instanceof HousingLoan)
         text = R.string.HousingLoanSimulator;
      else if (activity instanceof PersonalLoan)
         text = R.string.PersonalLoanSimulator;
      else if (activity instanceof TravelLoan)
         text = R.string.TravelLoan;
      else if (activity instanceof LoanRequestEmail)
         text = R.string.LoanRequestEmail;
      else if (activity instanceof LocatorsActivity)
         text = R.string.LocatorsActivity;
      else if (activity instanceof MainActivity)
         text = R.string.MainActivity;
      else if (activity instanceof MotorLoan)
         text = R.string.MotorLoanSimulator;
      else if (activity instanceof NewsDetailsActivity)
         text = R.string.NewsDetailsActivity;
      else if (activity instanceof NonEbanking_ProductsDetailsActivity ||
            activity instanceof NonEbanking_ProductsDetailsActivity2 ||
            activity instanceof NonEbanking_ProductsDetailsActivity)
         text = R.string.NonEbanking_ProductsDetailsActivity;
      else if (activity instanceof NotClient)
         text = R.string.NotClient;
      else if (activity instanceof ProductsActivity ||
            activity instanceof Products2Activity ||
            activity instanceof Products3Activity)
         text = R.string.ProductsActivity;
      else if (activity instanceof NonEbanking_ProductsDetailsActivity ||
            activity instanceof NonEbanking_ProductsDetailsActivity2 ||
            activity instanceof NonEbanking_ProductsDetailsActivity)
         text = R.string.NonEbanking_ProductsDetailsActivity;
      else if (activity instanceof RealEstateActivity)
         text = R.string.RealEstateActivity;
      else if (activity instanceof ReferAFriendActivity)
         text = R.string.ReferAFriendActivity;
      else if (activity instanceof SendEmailActivity)
         text = R.string.SendEmailActivity;
      else if (activity instanceof SendReportFraud)
         text = R.string.SendReportFraud;
      else if (activity instanceof ShareFeedbackActivity)
         text = R.string.ShareFeedbackActivity;
      else if (activity instanceof StolenChequeCard ||
            activity instanceof StolenChequeCard2 ||
            activity instanceof StolenChequeFraud)
         text = R.string.StolenChequeCard;
      else if (activity instanceof UsefulLinksActivity)
         text = R.string.UsefulLinksActivity;
      else if (activity instanceof EventActivity)
         text = R.string.EventsActivity;
      else if (activity instanceof SpecialDealsActivity)
         text = R.string.SpecialDealsActivity;
      
      AppHelper.setScreenName(activity, getResources().getString(text));
   }

   @Override
   public void finish() {
      super.finish();
      // Plays the slide-in-left/slide-out-right pair, the reverse of the pair set in onCreate, so
      // leaving a screen mirrors entering it.
      overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
   }

   /**
    * Without a login token the user goes to EbankingLoginChooser flagged as a first login. With a
    * token, the menu intent and the freshly emptied lists go to AccountsLoadTask2 and the method
    * returns before startActivity, so it does not start the menu screen itself.
    */
   @Override
   public void loadMenu() {
      Intent menu = null;
      accounts = new ArrayList<>();
      savedAccounts = new ArrayList<>();
      loans = new ArrayList<>();

      if (EbankingLoginChooser.tokenCookie == null)    		// device not yet logged in
         menu = new Intent(activity, EbankingLoginChooser.class).putExtra("forFirstLogin", true);
      else {
         menu = new Intent(activity, Menu_EbankingActivity.class);
         new AccountsLoadTask2(activity, menu, false,
               true, null, 1,
               accounts, 1, savedAccounts, 1, loans).execute();
         return;
      }
      startActivity(menu);
   }

   @Override
   public void onLoginRequired() {

   }

   @Override
   public void onResumeCheck() {
   }

   @Override
   public void clearLoginState() {
      // Nulling the shared static token makes later loadMenu calls route to the login chooser and
      // makes onResume skip its re-authentication check.
      if (EbankingLoginChooser.tokenCookie != null) {
         EbankingLoginChooser.tokenCookie = null;
      }
   }

   @Override
   public void logout() {
      // Runs LogoutTask with true as its second argument, whereas the background re-check in
      // onResume passes false.
      new LogoutTask(activity, true).execute();
   }
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);

   }
   
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The theme is applied right after super.onCreate, ahead of subclasses setting their
      // content.
      AgeThemeResources.applyAgeTheme(this);
      // Forces the en locale as the default and as the resource configuration whatever the device
      // language, so strings resolve for that locale.
      Locale locale = new Locale("en");
      Locale.setDefault(locale);
      Configuration config = new Configuration();
      config.locale = locale;
      getResources().updateConfiguration(config, getResources().getDisplayMetrics());
      // requestWindowFeature only takes effect before any content is set, so subclasses must call
      // super.onCreate before setContentView.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
      overridePendingTransition(R.anim.slide_in_right,
            R.anim.slide_out_left);

      // Only built here; the connection is opened in onResume and closed in onPause, and this
      // class registers itself for the connection callbacks below.
      apiClient = new GoogleApiClient.Builder(this)
            .addApi(Wearable.API)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this).build();
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
      
   }

   @Override
   public boolean onKeyUp(int keyCode, KeyEvent event) {
      if (keyCode == KeyEvent.KEYCODE_HOME) {      // kill the process when Home is released
         try {
            // Ending its own process ends every activity and task in it, so the super call below
            // is not reached for this key.
            android.os.Process.killProcess(android.os.Process.myPid
                  ());}
         catch (Exception e) { e.printStackTrace();}
      }
      return super.onKeyUp(keyCode, event);
   }

   @Override
   public void onPause() {
      super.onPause();
      // Paired with the connect in onResume so the client is connected only while the screen is in
      // front.
      apiClient.disconnect();
   }

   @Override
   protected void onResume() {
      super.onResume();
      try {
         showActivityTitle(activity);
         // Delays registration by 1000 ms; if the activity stops before then, onStop's
         // removeCallbacksAndMessages drops this post so no receiver is registered for a stopped
         // screen.
         receiverHandler.postDelayed(new Runnable() {
            public void run() {
               messageReceiver = new MessageReceiver(
                     apiClient, new ArrayList<>());
               IntentFilter messageFilter = new IntentFilter(
                     Intent.ACTION_SEND);
               // Uses GlobalActivity.this because inside the Runnable plain this is the Runnable.
               LocalBroadcastManager.getInstance(GlobalActivity.this).registerReceiver(
                     messageReceiver, messageFilter);
            }
         }, 1000);
         // The isConnected check avoids reconnecting a client that is still connected.
         if (!apiClient.isConnected()) {
            apiClient.connect();
         }
         
         // The re-check runs only when a token exists and the last stop left the app in the
         // background. With remember-me and fingerprint both true it calls
         // enableFingerprintLogin(false, 3); with remember-me true but fingerprint false it does
         // nothing; with remember-me false it starts a LogoutTask.
         if (EbankingLoginChooser.tokenCookie != null) {
            if (pendingLoginCheck) {
               // re-authenticate after returning from the background
               if (AppPreferences.getInstance(activity).getBoolean(AppPreferences.rememberMeKey, false)){
                  if (AppPreferences.getInstance(activity).getBoolean(AppPreferences.fingerprintKey, false)) {
                        enableFingerprintLogin(false, 3);
                  }
               }
               else
                  new LogoutTask(this, false).execute();
                  
            }
            // Clearing here makes the check run once per return from the background; without a
            // token this line is not reached and the flag stays set.
            pendingLoginCheck = false;
         }
      } catch (Exception e) {
         // Any failure above, including a missing screen title, is only printed, and the remaining
         // resume steps are skipped.
         e.printStackTrace();
      }
   }

   @Override
   public void onSessionExpired() {
   }

   @Override
   protected void onStop() {
      super.onStop();
      // A null token removes every pending post, including the delayed receiver registration from
      // onResume.
      receiverHandler.removeCallbacksAndMessages(null);
      LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
      // Computed at stop time so the next onResume can tell a return from the background from a
      // move between screens.
      pendingLoginCheck = AppHelper.isAppInBackground(activity);
   }

   // Google Connection Callbacks
   @Override
   public void onConnectionFailed(ConnectionResult arg0) {
   }

   /**
    * Connection outcomes are not acted on; the client is driven only by onResume and onPause.
    */
   @Override
   public void onConnected(Bundle arg0) {
   }

   @Override
   public void onConnectionSuspended(int arg0) {
   }


}

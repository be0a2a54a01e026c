/*
 * Activity behaviour meant to be inherited by other screens. On each resume it reports a screen
 * name chosen by the runtime type, connects a Wearable API client and, two seconds later, swaps in
 * a fresh local broadcast receiver for ACTION_SEND. onStop records whether the app went to the
 * background; on the next resume that flag leads either to a fingerprint prompt (remember-me and
 * fingerprint both on) or to a LogoutTask (remember-me off), unless the user just came back from a
 * request-123 activity. Static lists hold session data shared across screens, and clearSessionData
 * resets them.
 */
package com.norletec.application.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norletec.application.R;
import com.norletec.application.accounts.AccountsTask;
import com.norletec.application.ebanking_activities.AccountsStatements;
import com.norletec.application.ebanking_activities.BlockCountryActivity;
import com.norletec.application.ebanking_activities.Card_Management_StatementsActivity;
import com.norletec.application.ebanking_activities.ChangePinActivity;
import com.norletec.application.ebanking_activities.Cheques_StatementsActivity;
import com.norletec.application.ebanking_activities.ComposeMessageActivity;
import com.norletec.application.ebanking_activities.Menu_EbankingActivity;
import com.norletec.application.ebanking_activities.MessageDetails;
import com.norletec.application.ebanking_activities.MobileTopUpActivity;
import com.norletec.application.ebanking_activities.MobileTopUpConfirmationActivity;
import com.norletec.application.ebanking_activities.MonthlyStatementsActivity;
import com.norletec.application.ebanking_activities.POS_SWIFT_TransactionDetails;
import com.norletec.application.ebanking_activities.POS_StatementsActivity;
import com.norletec.application.ebanking_activities.PersonalizeAccountActivity;
import com.norletec.application.ebanking_activities.PersonalizeAccountChooserActivity;
import com.norletec.application.ebanking_activities.PreviewRechargePhoneActivity;
import com.norletec.application.ebanking_activities.ReactivateMyCardActivity;
import com.norletec.application.ebanking_activities.RechargeCardActivity;
import com.norletec.application.ebanking_activities.SWIFT_StatementsActivity;
import com.norletec.application.ebanking_activities.TermDepositAccounts_Activity;
import com.norletec.application.ebanking_activities.TransactionDetails;
import com.norletec.application.ebanking_activities.UnBlockCountryActivity;
import com.norletec.application.ebanking_activities.beneficiaries.AddBeneficiaryActivity;
import com.norletec.application.ebanking_activities.beneficiaries.AddNonBeneficiaryActivity;
import com.norletec.application.ebanking_activities.beneficiaries.BIC_SwiftActivity;
import com.norletec.application.ebanking_activities.beneficiaries.BeneficiariesDetails;
import com.norletec.application.ebanking_activities.beneficiaries.BeneficiaryDetails2;
import com.norletec.application.ebanking_activities.beneficiaries.ConfirmDeleteBeneficiaryActivity;
import com.norletec.application.ebanking_activities.beneficiaries.EditPendingBeneficiaryActivity;
import com.norletec.application.ebanking_activities.loans.EbankingLoansActivity;
import com.norletec.application.ebanking_activities.loans.LoansDetailsActivity;
import com.norletec.application.ebanking_activities.products.EbankingProductsActivity;
import com.norletec.application.ebanking_activities.products.ProductsDetailsActivity;
import com.norletec.application.ebanking_activities.services.BillDomiciliationActivity;
import com.norletec.application.ebanking_activities.services.ChequebookRequestActivity;
import com.norletec.application.ebanking_activities.services.FollowYourRequestActivity;
import com.norletec.application.ebanking_activities.services.OgeroActivity;
import com.norletec.application.ebanking_activities.services.StandingOrdersActivity;
import com.norletec.application.ebanking_activities.services.StandingOrdersDetails_Activity;
import com.norletec.application.ebanking_activities.services.SubmitChequeBookRequestActivity;
import com.norletec.application.ebanking_activities.services.TDARenewalAccountDetailsActivity;
import com.norletec.application.ebanking_activities.services.TDA_RenewalTypeModificationActivity;
import com.norletec.application.ebanking_activities.services.UpcomingPaymentsActivity;
import com.norletec.application.ebanking_activities.transfers.TransferBeneficiaryActivity;
import com.norletec.application.ebanking_activities.transfers.TransferBeneficiaryConfirmationActivity;
import com.norletec.application.ebanking_activities.transfers.TransferCreditCardActivity;
import com.norletec.application.ebanking_activities.transfers.TransferCreditCardConfirmationActivity;
import com.norletec.application.ebanking_activities.transfers.TransferOwnAccountsActivity;
import com.norletec.application.ebanking_activities.transfers.TransferOwnAccountsConfirmationActivity;
import com.norletec.application.ebanking_activities.transfers.TransferTuitionFeesActivity;
import com.norletec.application.ebanking_activities.transfers.TransferTuitionFeesConfirmationActivity;
import com.norletec.application.ebanking_activities.transfers.TransferWeddingGiftActivity;
import com.norletec.application.ebanking_activities.transfers.TransferWeddingGiftConfirmationActivity;
import com.norletec.application.fragments2.AccountsDashboardFragment;
import com.norletec.application.tasks.LogoutTask;
import com.norletec.common.beans.AccountBean;
import com.norletec.common.beans.LoansBean;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.Locale;

public class GlobalLogoutActivity extends FingerPrintActivity implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Cached list data kept statically so it outlives any single screen; clearSessionData sets all
	 * three back to null.
	 */
	public static ArrayList<String[]> savedLists = null, savedOptions = null,
			savedItems = null;

	/**
	 * Built in onCreate, connected in onResume when not already connected, disconnected in
	 * onPause, and handed to every new MessageReceiver.
	 */
	GoogleApiClient apiClient;
	/**
	 * Session-wide data that clearSessionData resets to empty lists, not to null.
	 */
	public static ArrayList<LoansBean> loans;
	public static ArrayList<AccountBean> accounts, savedAccounts;

	/**
	 * Alias for this, passed to updateTitle so the instanceof checks see the concrete subclass.
	 */
	Activity hostActivity = this;
	/**
	 * Written in onStop and read then cleared by the next onResume, so one trip to the background
	 * triggers the logout check once.
	 */
	boolean pendingLogout = false;
    /**
     * Current local receiver; it is replaced by each delayed re-registration and unregistered in
     * onStop and onDestroy.
     */
    MessageReceiver messageReceiver;
	/**
	 * Static, so every onCreate overwrites the instance left by the previous screen.
	 */
	public static RefreshReceiver refreshReceiver;
	/**
	 * onActivityResult runs before onResume, so setting this for request 123 skips the logout
	 * check on the resume that follows.
	 */
	boolean returnedFromActivity = false;
	/**
	 * Posts the delayed receiver swap; onPause removes pending callbacks so a swap queued before
	 * pausing does not run.
	 */
	Handler receiverHandler = new Handler();

	// Reports the screen name matching the given activity.
	private void updateTitle(Activity activity) throws Exception {
		// Every check below is a separate if, so when a screen matches more than one type the last
		// match wins. If nothing matches, screenNameRes stays 0 and getString throws, which onResume catches.
		int screenNameRes = 0;

		if (activity instanceof AccountsStatements)
			screenNameRes = R.string.AccountsStatements;

		if (activity instanceof AddBeneficiaryActivity)
			screenNameRes = R.string.AddBeneficiaryActivity;

		if (activity instanceof AddNonBeneficiaryActivity)
			screenNameRes = R.string.AddNonBeneficiaryActivity;

		if (activity instanceof BIC_SwiftActivity)
			screenNameRes = R.string.BIC_SwiftActivity;

		if (activity instanceof BeneficiariesDetails)
			screenNameRes = R.string.BeneficiariesDetails;
		
		// BeneficiaryDetails2 reports the same name as BeneficiariesDetails.
		if (activity instanceof BeneficiaryDetails2)
			screenNameRes = R.string.BeneficiariesDetails;

		if (activity instanceof BillDomiciliationActivity)
			screenNameRes = R.string.BillDomiciliationActivity;

		if (activity instanceof ChangePinActivity)
			screenNameRes = R.string.ChangePinActivity;

		if (activity instanceof ChequebookRequestActivity)
			screenNameRes = R.string.ChequebookRequestActivity;

		if (activity instanceof ComposeMessageActivity)
			screenNameRes = R.string.ComposeMessageActivity;

		if (activity instanceof ConfirmDeleteBeneficiaryActivity)
			screenNameRes = R.string.ConfirmDeleteBeneficiaryActivity;

		if (activity instanceof EbankingLoansActivity)
			screenNameRes = R.string.EbankingLoansActivity;

		if (activity instanceof EbankingProductsActivity)
			screenNameRes = R.string.EbankingProductsActivity;

		if (activity instanceof ProductsDetailsActivity)
			screenNameRes = R.string.ProductsDetailsActivity;

		if (activity instanceof EditPendingBeneficiaryActivity)
			screenNameRes = R.string.EditPendingBeneficiaryActivity;

		if (activity instanceof FollowYourRequestActivity)
			screenNameRes = R.string.FollowYourRequestActivity;

		if (activity instanceof LoansDetailsActivity)
			screenNameRes = R.string.LoansDetailsActivity;

		if (activity instanceof Menu_EbankingActivity)
			screenNameRes = R.string.Menu_EbankingActivity;

		if (activity instanceof MessageDetails)
			screenNameRes = R.string.MessageDetails;

		if (activity instanceof OgeroActivity)
			screenNameRes = R.string.OgeroActivity;

		if (activity instanceof POS_SWIFT_TransactionDetails)
			screenNameRes = R.string.POS_SWIFT_TransactionDetails;

		if (activity instanceof POS_StatementsActivity)
			screenNameRes = R.string.POS_StatementsActivity;

		if (activity instanceof PersonalizeAccountActivity)
			screenNameRes = R.string.PersonalizeAccountActivity;

		// The chooser screen reports the same name as PersonalizeAccountActivity.
		if (activity instanceof PersonalizeAccountChooserActivity)
			screenNameRes = R.string.PersonalizeAccountActivity;

		if (activity instanceof ProductsDetailsActivity)
			screenNameRes = R.string.ProductsDetailsActivity;

		if (activity instanceof SWIFT_StatementsActivity)
			screenNameRes = R.string.SWIFT_StatementsActivity;
		
		if (activity instanceof StandingOrdersActivity)
			screenNameRes = R.string.StandingOrdersActivity;

		if (activity instanceof StandingOrdersDetails_Activity)
			screenNameRes = R.string.StandingOrdersDetails_Activity;

		if (activity instanceof SubmitChequeBookRequestActivity)
			screenNameRes = R.string.SubmitChequeBookRequestActivity;

		if (activity instanceof TDARenewalAccountDetailsActivity)
			screenNameRes = R.string.TDARenewalAccountDetailsActivity;

		if (activity instanceof TDA_RenewalTypeModificationActivity)
			screenNameRes = R.string.TDA_RenewalTypeModificationActivity;

		if (activity instanceof TermDepositAccounts_Activity)
			screenNameRes = R.string.TermDepositAccounts_Activity;

		if (activity instanceof TransactionDetails)
			screenNameRes = R.string.TransactionDetails;

		if (activity instanceof TransferBeneficiaryActivity) {
			screenNameRes = R.string.TransferBeneficiaryActivity;
		}

		if (activity instanceof TransferBeneficiaryConfirmationActivity) {
			screenNameRes = R.string.TransferBeneficiaryConfirmationActivity;
		}

		if (activity instanceof TransferCreditCardActivity) {
			screenNameRes = R.string.TransferCreditCardActivity;
		}

		if (activity instanceof TransferCreditCardConfirmationActivity) {
			screenNameRes = R.string.TransferCreditCardConfirmationActivity;
		}

		if (activity instanceof TransferOwnAccountsActivity) {
			screenNameRes = R.string.TransferOwnAccountsActivity;
		}

		if (activity instanceof TransferOwnAccountsConfirmationActivity) {
			screenNameRes = R.string.TransferOwnAccountsConfirmationActivity;
		}

		if (activity instanceof TransferTuitionFeesActivity) {
			screenNameRes = R.string.TransferTuitionFeesActivity;
		}

		if (activity instanceof TransferTuitionFeesConfirmationActivity) {
			screenNameRes = R.string.TransferTuitionFeesConfirmationActivity;
		}

		if (activity instanceof TransferWeddingGiftActivity) {
			screenNameRes = R.string.TransferWeddingGiftActivity;
		}

		if (activity instanceof TransferWeddingGiftConfirmationActivity) {
			screenNameRes = R.string.TransferWeddingGiftConfirmationActivity;
		}

		if (activity instanceof UpcomingPaymentsActivity)
			screenNameRes = R.string.UpcomingPaymentsActivity;

		if (activity instanceof MobileTopUpActivity)
			screenNameRes = R.string.MobileTopUpActivity;

		// The recharge, preview and confirmation screens all report the mobile top-up name.
		if (activity instanceof RechargeCardActivity)
			screenNameRes = R.string.MobileTopUpActivity;

		if (activity instanceof PreviewRechargePhoneActivity)
			screenNameRes = R.string.MobileTopUpActivity;

		if (activity instanceof MobileTopUpConfirmationActivity)
			screenNameRes = R.string.MobileTopUpActivity;

		if (activity instanceof Cheques_StatementsActivity)
			screenNameRes = R.string.ChequesStatementActivity;

		if (activity instanceof ReactivateMyCardActivity)
			screenNameRes = R.string.ReactivateMyCardActivity;

		if (activity instanceof BlockCountryActivity)
			screenNameRes = R.string.BlockACountry;

		if (activity instanceof UnBlockCountryActivity)
			screenNameRes = R.string.UnBlockACountry;

		if (activity instanceof Card_Management_StatementsActivity)
			screenNameRes = R.string.CardStatements;
		
		if (activity instanceof MonthlyStatementsActivity)
			screenNameRes = R.string.MonthlyStatementsActivity;

		// Placed after the chain so a detail screen that is neither POS nor inward overrides the
		// title set above.
		try {
			// Any exception from reading isPOS or isInward is printed and ignored, so the name
			// chosen by the chain still stands.
			if ((activity instanceof POS_SWIFT_TransactionDetails)
					&& !((POS_SWIFT_TransactionDetails) activity).isPOS
					&& !((POS_SWIFT_TransactionDetails) activity).isInward)
				screenNameRes = R.string.SwiftTrackerActivity;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Example: a TransferOwnAccountsActivity resolves to R.string.TransferOwnAccountsActivity,
		// and that text is what goes to AppHelper.trackScreen.
		AppHelper.trackScreen(activity, getResources().getString(screenNameRes));
	}

	/**
	 * After this call, readers of loans, accounts and savedAccounts get empty lists, while readers
	 * of the three saved arrays and of AccountsDashboardFragment.instance get null.
	 */
	public static void clearSessionData(){
		loans = new ArrayList<LoansBean>();
		accounts = new ArrayList<AccountBean>();
		savedAccounts = new ArrayList<AccountBean>();
		savedLists = null;
		savedOptions = null;
		savedItems = null;
		
		AccountsDashboardFragment.instance = null;
	}
	
	/**
	 * On each ACTION_DOWN with an EditText focused, it compares the touch's raw screen point with
	 * the field's global visible rectangle. A touch outside the field clears focus and hides the
	 * soft keyboard. The event always goes on to super, so the tapped view still receives it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (v instanceof EditText) {
				Rect outRect = new Rect();
				v.getGlobalVisibleRect(outRect);
				if (!outRect.contains((int) event.getRawX(),
						(int) event.getRawY())) {
					v.clearFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void finish() {
		super.finish();
		// Reverses the slide-in-right used in onCreate, so a closing screen slides back the other
		// way.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * Required by the connection interfaces; none of the three callbacks does anything.
	 */
	@Override
	public void onConnected(Bundle arg0) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
	}

	@Override
	public void onConnectionSuspended(int arg0) {
	}

	@Override
	public void onLogoutRequired() {

		// While LogoutTask.loggingOut is set, a further trigger does not start a second task.
		if (LogoutTask.loggingOut)
			return;

		new LogoutTask(GlobalLogoutActivity.this, true).execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child that ends with result 111 makes this screen end with 111 as well, so the result
		// passes back through each screen in the chain that extends this class.
		if (resultCode == 111) {
			setResult(111);
			finish();
		}
		// Independent of the check above, so a request-123 result is recorded even when the screen
		// is finishing.
		if (requestCode == 123) {
			returnedFromActivity = true;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Order matters here: theme first, then locale, then the window features.
		// requestWindowFeature must run before any content is set, which holds when subclasses
		// call setContentView after super.onCreate.
		AgeThemeResources.applyAgeTheme(this);

		// Forces English resources whatever the device language; Locale.setDefault also changes
		// default formatting for the whole process.
		Locale locale = new Locale("en");
		Locale.setDefault(locale);
		Configuration configuration = new Configuration();
		configuration.locale = locale;
		getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

		refreshReceiver = new RefreshReceiver(this);

		apiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// Errors from unregistering are printed and ignored, so destruction always completes.
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// A HOME key-up kills the app's own process; all other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_HOME) {

			try {
				Process.killProcess(Process.myPid());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Pairs with the connect in onResume, so the client stays connected only while the screen
		// is in the foreground.
		apiClient.disconnect();
		receiverHandler.removeCallbacksAndMessages(null);

	}

	@Override
	protected void onResume() {
		super.onResume();

		try {
			// A type with no mapping makes getString throw inside updateTitle; the exception is
			// printed and onResume carries on. The return below runs only if printing itself
			// throws.
			updateTitle(hostActivity);
		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception e2) {
				e2.printStackTrace();
				return;
			}
		}

		try {
			// After 2000 ms it drops the old receiver and builds a new one from the client and
			// AccountsTask.cardSummaries as they are at that moment, then registers it for
			// ACTION_SEND.
			receiverHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LocalBroadcastManager.getInstance(GlobalLogoutActivity.this).unregisterReceiver(messageReceiver);
					messageReceiver = new MessageReceiver(apiClient, AccountsTask.cardSummaries);
                    IntentFilter intentFilter = new IntentFilter(android.content.Intent.ACTION_SEND);
					LocalBroadcastManager.getInstance(GlobalLogoutActivity.this).registerReceiver(messageReceiver, intentFilter);
				}
			}, 2000);

			if (!apiClient.isConnected()) {
				apiClient.connect();
			}

			// Trace: with pendingLogout true and no return from request 123, remember-me plus
			// fingerprint calls enableFingerprintLogin(false, 3). Remember-me without fingerprint
			// does nothing. No remember-me starts LogoutTask unless one is already running.
			if (!returnedFromActivity && pendingLogout) {

				boolean isRememberMe = AppPreferences.getInstance(this)
						.getBoolean(AppPreferences.rememberMeKey, false);

				if (isRememberMe) {
					boolean isFP = AppPreferences.getInstance(this).getBoolean(
							AppPreferences.fingerprintKey, false);

					if (isFP)
						enableFingerprintLogin(false, 3);

				} else {
					if (!LogoutTask.loggingOut)
						new LogoutTask(GlobalLogoutActivity.this, true).execute();
				}

			}
			// Both flags reset on every resume that gets this far, so a later resume does not
			// repeat the check.
			pendingLogout = false;
			returnedFromActivity = false;

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();

		// The receiver is dropped on every stop and registered again by the delayed task after the
		// next resume.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
		// Recomputed on every stop, so a stop caused by opening another screen of the app leaves
		// it false if AppHelper.isAppInBackground reports the app is still in front.
		pendingLogout = AppHelper.isAppInBackground(this);

		if (pendingLogout) {
			try {
				// Runs only when the app is judged to be in the background; a failure is printed
				// and does not stop onStop.
				AppHelper.clearWebViewCache(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * The fingerprint result callbacks do nothing at this level.
	 */
	@Override
	public void onFingerprintSucceeded() {

	}

	@Override
	public void onFingerprintFailed() {

	}

	@Override
	public void onFingerprintCancelled() {

	}

	@Override
	public void onFingerprintHelp() {

	}

	@Override
	public void onFingerprintLockout() {

	}

}

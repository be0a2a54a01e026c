/*
 * Fetches the user's account list from the banking API, sorts the rows into summary cards and
 * shows them in a stacked card view with an LBP/USD toggle. onPreExecute shows a progress
 * indicator. doInBackground sends the enquiry, parses the XML reply into string rows and calls
 * buildCards. onPostExecute pads the card list, sets up CardStackAdapter and wires the currency
 * buttons. When there are no rows or no cards, a dialog offers Retry, which runs a fresh task, or
 * Cancel, which logs out.
 */
package com.norletec.application.accounts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.adapters.CardStackAdapter;
import com.norletec.application.model.AccountSummary2;
import com.norletec.application.parser.JsonRowHandler;
import com.norletec.application.tasks.LoginTask2;
import com.norletec.application.tasks.LoginTask3;
import com.norletec.application.tasks.LogoutTask;
import com.norletec.application.tasks.VersionCheckTask;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.GlobalLogoutActivity;
import com.norletec.application.utils.ProgressHelper;
import com.norletec.common.beans.InnerCardBean;
import com.loopeer.cardstack.CardStackView;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class AccountCardsTask extends BusyAsyncTask {

	Activity activity;
	View rootView;
	/**
	 * Rows parsed from the reply. In each row, column 9 holds the code matched against the lists,
	 * columns 5 and 6 hold the amounts that are totalled, and column 4 holds the value used to
	 * drop term deposits. The field stays null when the request or the parse throws, and
	 * onPostExecute treats that as an error.
	 */
	private ArrayList<String[]> accountRows;
	private CardStackView cardStackView;
	private CardStackAdapter adapter;
	private List<AccountSummary2> cardItems;
	/**
	 * Static copy of the last list built by buildCards. Every task run overwrites it, and other
	 * classes can read it without a reference to this task.
	 */
	public static ArrayList<InnerCardBean> cardBeans;
	HashMap<String,ArrayList<String[]>> rowsByType;
	private ArrayList<String> extraNames;
	/**
	 * Starts as a copy of accountRows. buildCards removes every grouped row and every excluded row
	 * from it, and what is left becomes the "Others" card.
	 */
	private ArrayList<String[]> remainingRows;
	SegmentedGroup currencyGroup;
	/**
	 * These are defaults only. The constructor replaces the array with the themed set, and
	 * buildCards reads indexes 0 to 4, so the themed array needs at least five entries.
	 */
	private Integer[] cardImages = {
			R.drawable.checking_acc_card_img,
			R.drawable.crd_acc_card_img,
			R.drawable.loan_acc_crd_img,
			R.drawable.term_acc_crd_img,
			R.drawable.other_acc_card_img
	};
	/**
	 * Stored in each card bean at build time. The currency listener reassigns this field later but
	 * does not call setSelectedCurr on beans already built.
	 */
	String selectedCurrency="LBP";
	/**
	 * Sent as the "user" request parameter. The constructor picks it from the login task that
	 * matches the SMS preference.
	 */
	String userCode;

	ImageView bottomImage;

	/**
	 * Cards returned by buildCards. It stays null when doInBackground fails before building or
	 * when there are no rows, and either case sends onPostExecute to the error dialog.
	 */
	ArrayList<InnerCardBean> cards;

	private ArrayList<String> checkingCodes;
	private ArrayList<String> creditCardCodes;
	private ArrayList<String> loanCodes;
	private ArrayList<String> termDepositCodes;
	private ArrayList<String> excludedCodes;
	/**
	 * Null when onPreExecute found no network, so each dismiss checks for null first.
	 */
	ACProgressFlower progressDialog;

	public AccountCardsTask(Activity activity, View rootView, SegmentedGroup currencyGroup) {
		this.activity = activity;
		this.rootView = rootView;
		this.currencyGroup = currencyGroup;
		cardStackView = (CardStackView) rootView.findViewById(R.id.cardViewAccounts);
		bottomImage = (ImageView) rootView.findViewById(R.id.bottomImg);
		cardItems = new ArrayList<>();
		// Replaces the default drawables with the set AgeThemeResources picks for this activity.
		// The findViewById calls above need rootView to already contain the card stack and the
		// bottom image.
		cardImages = AgeThemeResources.getAccountCardImages(activity);

		// When isSms is false the name comes from LoginTask3; when it is true it comes from
		// LoginTask2.
		if(!AppPreferences.getInstance(activity).isSms()) {
			userCode = LoginTask3.getUserName();
		}else {
			userCode = LoginTask2.getUsername();
		}

		// preparing the hardcoded list for identifying each type's codes
		initCodeLists();
	}

	/**
	 * Fills the five code lists that buildCards uses. Codes are compared as exact strings, so
	 * "1000" matches only "1000" and not "01000" or " 1000". A code found in none of the lists
	 * lands in "Others". A code in the excluded list is left out of Others, and since it appears
	 * in no other list, it is left out of every card.
	 */
	private void initCodeLists(){
		checkingCodes = new ArrayList<String>();
		creditCardCodes = new ArrayList<String>();
		loanCodes = new ArrayList<String>();
		termDepositCodes = new ArrayList<String>();
		excludedCodes = new ArrayList<String>();

		// checking codes
		checkingCodes.add("1000");
		checkingCodes.add("1001");
		checkingCodes.add("1002");
		checkingCodes.add("1003");
		checkingCodes.add("1004");
		checkingCodes.add("1005");
		checkingCodes.add("1006");
		checkingCodes.add("1007");
		checkingCodes.add("1008");
		checkingCodes.add("1009");
		checkingCodes.add("1010");
		checkingCodes.add("1017");
		checkingCodes.add("1024");
		checkingCodes.add("1025");
		checkingCodes.add("1027");
		checkingCodes.add("1029");
		checkingCodes.add("1030");
		checkingCodes.add("1032");
		checkingCodes.add("1033");
		checkingCodes.add("1035");
		checkingCodes.add("1202");
		checkingCodes.add("6001");

		// cc
		creditCardCodes.add("1011");
		creditCardCodes.add("1012");

		// loans
		loanCodes.add("1020");
		loanCodes.add("1021");
		loanCodes.add("1022");
		loanCodes.add("1042");
		loanCodes.add("1043");
		loanCodes.add("1047");
		loanCodes.add("1048");
		loanCodes.add("1049");
		loanCodes.add("1050");
		loanCodes.add("1051");
		loanCodes.add("1052");
		loanCodes.add("1053");
		loanCodes.add("1054");
		loanCodes.add("1055");
		loanCodes.add("1056");
		loanCodes.add("1057");
		loanCodes.add("1058");
		loanCodes.add("1059");
		loanCodes.add("1060");
		loanCodes.add("1061");
		loanCodes.add("1062");
		loanCodes.add("1063");
		loanCodes.add("1064");
		loanCodes.add("1065");
		loanCodes.add("1066");
		loanCodes.add("1067");
		loanCodes.add("1068");
		loanCodes.add("1069");
		loanCodes.add("1070");
		loanCodes.add("1071");
		loanCodes.add("1072");
		loanCodes.add("1073");
		loanCodes.add("1074");
		loanCodes.add("1075");
		loanCodes.add("1076");
		loanCodes.add("1100");
		loanCodes.add("1110");
		loanCodes.add("1120");
		loanCodes.add("1500");
		loanCodes.add("1501");
		loanCodes.add("1502");
		loanCodes.add("1503");
		loanCodes.add("1504");
		loanCodes.add("1505");
		loanCodes.add("1506");
		loanCodes.add("1507");
		loanCodes.add("1508");
		loanCodes.add("1509");
		loanCodes.add("1510");
		loanCodes.add("1520");
		loanCodes.add("1530");
		loanCodes.add("1540");
		loanCodes.add("1541");
		loanCodes.add("1542");
		loanCodes.add("1550");
		loanCodes.add("1551");
		loanCodes.add("1560");
		loanCodes.add("1600");
		loanCodes.add("1601");
		loanCodes.add("1701");
		loanCodes.add("1702");
		loanCodes.add("1703");
		loanCodes.add("1704");
		loanCodes.add("1705");
		loanCodes.add("9100");
		loanCodes.add("21051");
		loanCodes.add("21052");
		loanCodes.add("21053");
		loanCodes.add("21054");
		loanCodes.add("21055");
		loanCodes.add("21056");
		loanCodes.add("21057");
		loanCodes.add("21058");
		loanCodes.add("21059");
		loanCodes.add("21060");
		loanCodes.add("21061");
		loanCodes.add("21062");
		loanCodes.add("21063");
		loanCodes.add("21064");
		loanCodes.add("21067");
		loanCodes.add("30010");
		loanCodes.add("30040");
		loanCodes.add("30050");

		// term deposits
		termDepositCodes.add("1014");
		termDepositCodes.add("1015");
		termDepositCodes.add("1016");
		termDepositCodes.add("1018");
		termDepositCodes.add("1019");
		termDepositCodes.add("1023");
		termDepositCodes.add("1026");
		termDepositCodes.add("1028");
		termDepositCodes.add("1031");
		termDepositCodes.add("1040");
		termDepositCodes.add("1201");

		termDepositCodes.add("4000");
		termDepositCodes.add("4001");
		termDepositCodes.add("4002");
		termDepositCodes.add("4003");
		termDepositCodes.add("4004");
		termDepositCodes.add("4005");
		termDepositCodes.add("4006");
		termDepositCodes.add("4007");
		termDepositCodes.add("4008");
		termDepositCodes.add("4009");
		termDepositCodes.add("4010");
		termDepositCodes.add("4011");
		termDepositCodes.add("4012");
		termDepositCodes.add("4013");
		termDepositCodes.add("4014");
		termDepositCodes.add("4015");
		termDepositCodes.add("4016");
		termDepositCodes.add("4017");
		termDepositCodes.add("4018");
		termDepositCodes.add("4020");
		termDepositCodes.add("4021");
		termDepositCodes.add("4022");
		termDepositCodes.add("4023");
		termDepositCodes.add("4025");
		termDepositCodes.add("4999");

		termDepositCodes.add("6000");
		termDepositCodes.add("6002");
		termDepositCodes.add("6003");
		termDepositCodes.add("6004");
		termDepositCodes.add("6005");
		termDepositCodes.add("6006");
		termDepositCodes.add("6010");
		termDepositCodes.add("6011");
		termDepositCodes.add("6015");
		termDepositCodes.add("6030");
		termDepositCodes.add("6412");
		termDepositCodes.add("6501");
		termDepositCodes.add("6599");

		termDepositCodes.add("6600");
		termDepositCodes.add("6601");
		termDepositCodes.add("6602");
		termDepositCodes.add("6603");
		termDepositCodes.add("6604");
		termDepositCodes.add("6605");
		termDepositCodes.add("6606");
		termDepositCodes.add("6607");
		termDepositCodes.add("6610");
		termDepositCodes.add("6611");
		termDepositCodes.add("6621");
		termDepositCodes.add("6626");
		termDepositCodes.add("6641");
		termDepositCodes.add("6642");
		termDepositCodes.add("6645");
		termDepositCodes.add("6646");
		termDepositCodes.add("6647");
		termDepositCodes.add("6648");
		termDepositCodes.add("6666");
		termDepositCodes.add("6999");

		// excluded
		excludedCodes.add("1999");
		excludedCodes.add("2000");
		excludedCodes.add("2001");
		excludedCodes.add("2002");
		excludedCodes.add("2003");
		excludedCodes.add("2004");
		excludedCodes.add("2005");
		excludedCodes.add("2006");
		excludedCodes.add("2040");
		excludedCodes.add("2999");
		excludedCodes.add("3000");
		excludedCodes.add("3001");
		excludedCodes.add("3020");
		excludedCodes.add("3021");
		excludedCodes.add("3022");
		excludedCodes.add("3023");
		excludedCodes.add("3101");
		excludedCodes.add("3102");
		excludedCodes.add("3103");
		excludedCodes.add("3106");
		excludedCodes.add("3107");
		excludedCodes.add("3199");
		excludedCodes.add("3200");
		excludedCodes.add("3201");
		excludedCodes.add("3202");
		excludedCodes.add("3203");
		excludedCodes.add("3204");
		excludedCodes.add("3205");
		excludedCodes.add("3999");
		excludedCodes.add("5000");
		excludedCodes.add("5001");
		excludedCodes.add("5002");
	}

	/**
	 * Sorts accountRows into checking, credit card, loan and term deposit groups by column 9 and
	 * prunes remainingRows. It then builds one InnerCardBean per non-empty group, in the fixed
	 * order checking, credit card, loan, term deposit, Others. The result has between zero and
	 * five beans; zero happens, for example, when every row is excluded. The list is also
	 * published to the static cardBeans field.
	 */
	private ArrayList<InnerCardBean> buildCards(){
		ArrayList<String[]> checkingAccounts = new ArrayList<String[]>();
		ArrayList<String[]> creditCardAccounts = new ArrayList<String[]>();
		ArrayList<String[]> loanAccounts = new ArrayList<String[]>();
		ArrayList<String[]> termDepositAccounts = new ArrayList<String[]>();
		ArrayList<String[]> investmentAccounts = new ArrayList<String[]>();
		ArrayList<Integer> remainingIndices = new ArrayList<Integer>();
		ArrayList<Integer> excludedIndices = new ArrayList<Integer>();

		// taking elements that will be excluded from <others>
		for (int i = 0; i< accountRows.size(); i++){
			// column 9 is compared against the code lists
			for(int ch = 0; ch < checkingCodes.size(); ch++){
				// Each list is scanned in full with no break. A code that appeared in two lists
				// would therefore put the row in both groups and record its index twice.
				if(accountRows.get(i)[9].equals(checkingCodes.get(ch))) {
					checkingAccounts.add(accountRows.get(i));
					remainingIndices.add(i);
				}
			}

			for(int ch = 0; ch < creditCardCodes.size(); ch++){
				if(accountRows.get(i)[9].equals(creditCardCodes.get(ch))) {
					creditCardAccounts.add(accountRows.get(i));
					remainingIndices.add(i);
				}
			}

			for(int ch = 0; ch < loanCodes.size(); ch++){
				if(accountRows.get(i)[9].equals(loanCodes.get(ch))) {
					loanAccounts.add(accountRows.get(i));
					remainingIndices.add(i);
				}
			}

			for(int ch = 0; ch < termDepositCodes.size(); ch++){
				if(accountRows.get(i)[9].equals(termDepositCodes.get(ch))) {
					termDepositAccounts.add(accountRows.get(i));
					remainingIndices.add(i);
				}
			}

		}
		// Indices are collected in ascending order and removed from the highest down, so each
		// lower index still points at the same row. Example with five rows and grouped indices [1,
		// 3]: row 3 is removed first, then row 1. Going upwards, removing row 1 first would shift
		// the old row 4 into index 3. Removal is by object, and String[] equality is identity, so
		// the exact parsed row is taken out.
		for(int i = remainingIndices.size()-1; i>=0;i--){
			remainingRows.remove(remainingRows.get(remainingIndices.get(i)));
		}

		// Excluded codes are matched only against rows left after the grouping pass. Their indices
		// refer to remainingRows as it stands now, so the same highest-first removal keeps them
		// valid. A failure here is printed and skipped, which can leave remainingRows partly
		// pruned.
		try {
			// dealing with excluded accounts
			for (int i = 0; i < remainingRows.size(); i++) {
				for (int ch = 0; ch < excludedCodes.size(); ch++) {
					if (remainingRows.get(i)[9].equals(excludedCodes.get(ch))) {
						excludedIndices.add(i);
					}
				}
			}
			for (int i = excludedIndices.size() - 1; i >= 0; i--) {
				remainingRows.remove(remainingRows.get(excludedIndices.get(i)));
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		ArrayList<InnerCardBean> cardBeans = new ArrayList<InnerCardBean>();

		// current accounts info bean
		if(checkingAccounts.size()>0) {
			ArrayList<String> accountIds = new ArrayList<String>();
			double totalBalanceAvail = 0.0;
			double totalBalanceUSD = 0.0;
			for (int i = 0; i < checkingAccounts.size(); i++) {
				accountIds.add(checkingAccounts.get(i)[9]);
				// Commas are stripped before parsing, so "1,250.50" adds 1250.5. Column 6 feeds
				// the LBP sum and column 5 feeds the USD sum. A value that does not parse throws
				// out of buildCards into doInBackground's catch, which leaves cards null.
				totalBalanceAvail = totalBalanceAvail + Double.parseDouble(checkingAccounts.get(i)[6].replace(",", ""));
				totalBalanceUSD = totalBalanceUSD + Double.parseDouble(checkingAccounts.get(i)[5].replace(",", ""));
			}
			InnerCardBean savingSettlementAccInfoBean = new InnerCardBean();
			savingSettlementAccInfoBean.setInnerCardName("Current Accounts Summary");
			// Totals become strings by concatenation, so 1250.5 becomes "1250.5" and a whole 300
			// becomes "300.0". No rounding or grouping is applied, and totals of 10,000,000 or
			// more come out in E notation such as "1.0E7".
			savingSettlementAccInfoBean.setInnerCardSumUSD(totalBalanceUSD + "");
			savingSettlementAccInfoBean.setInnerCardSumLBP(totalBalanceAvail + "");
			savingSettlementAccInfoBean.setInnerCardArrayAcc(checkingAccounts);
			savingSettlementAccInfoBean.setInnerCardImg(cardImages[0]);
			savingSettlementAccInfoBean.setSelectedCurr(selectedCurrency);
			cardBeans.add(savingSettlementAccInfoBean);
		}

		// credit card accounts info bean
		if(creditCardAccounts.size()>0) {
			ArrayList<String> accountIds = new ArrayList<String>();
			double totalBalanceAvail = 0.0;
			double totalBalanceUSD = 0.0;
			for (int i = 0; i < creditCardAccounts.size(); i++) {
				accountIds.add(creditCardAccounts.get(i)[9]);
				totalBalanceAvail = totalBalanceAvail + Double.parseDouble(creditCardAccounts.get(i)[6].replace(",", ""));
				totalBalanceUSD = totalBalanceUSD + Double.parseDouble(creditCardAccounts.get(i)[5].replace(",", ""));
			}
			InnerCardBean savingSettlementAccInfoBean = new InnerCardBean();
			savingSettlementAccInfoBean.setInnerCardName("Credit Card Accounts Summary");
			savingSettlementAccInfoBean.setInnerCardSumUSD(totalBalanceUSD + "");
			savingSettlementAccInfoBean.setInnerCardSumLBP(totalBalanceAvail + "");
			savingSettlementAccInfoBean.setInnerCardArrayAcc(creditCardAccounts);
			savingSettlementAccInfoBean.setInnerCardImg(cardImages[1]);
			savingSettlementAccInfoBean.setSelectedCurr(selectedCurrency);
			cardBeans.add(savingSettlementAccInfoBean);
		}

		// loan accounts info bean
		if(loanAccounts.size()>0) {
			ArrayList<String> accountIds = new ArrayList<String>();
			double totalBalanceAvail = 0.0;
			double totalBalanceUSD = 0.0;
			for (int i = 0; i < loanAccounts.size(); i++) {
				accountIds.add(loanAccounts.get(i)[9]);
				totalBalanceAvail = totalBalanceAvail + Double.parseDouble(loanAccounts.get(i)[6].replace(",", ""));
				totalBalanceUSD = totalBalanceUSD + Double.parseDouble(loanAccounts.get(i)[5].replace(",", ""));
			}
			InnerCardBean loanAccInfoBean = new InnerCardBean();
			loanAccInfoBean.setInnerCardName("Loan Accounts Summary");
			loanAccInfoBean.setInnerCardSumUSD(totalBalanceUSD + "");
			loanAccInfoBean.setInnerCardSumLBP(totalBalanceAvail + "");
			loanAccInfoBean.setInnerCardArrayAcc(loanAccounts);
			loanAccInfoBean.setInnerCardImg(cardImages[2]);
			loanAccInfoBean.setSelectedCurr(selectedCurrency);
			cardBeans.add(loanAccInfoBean);
		}

		// term deposit accounts info bean
		if(termDepositAccounts.size()>0) {
			ArrayList<String> accountIds = new ArrayList<String>();

			// remove accounts whose column 4 is zero
			for(int i = termDepositAccounts.size()-1; i >= 0; i--){
				// Only the exact strings "0", "0.0" and "0.00" in column 4 drop a term deposit, so
				// "0.000" or "0,00" would keep it. Walking downwards lets remove(i) run without
				// skipping the next row.
				if(termDepositAccounts.get(i)[4].equals("0")||termDepositAccounts.get(i)[4].equals("0.0")||termDepositAccounts.get(i)[4].equals("0.00")) {
					termDepositAccounts.remove(i);
				}
			}
			// check if all removed
			if (termDepositAccounts.size()!=0) {

				double totalBalanceAvail = 0.0;
				double totalBalanceUSD = 0.0;
				for (int i = 0; i < termDepositAccounts.size(); i++) {
					accountIds.add(termDepositAccounts.get(i)[9]);
					// The variable names are swapped here, but column 5 still ends up as the USD
					// sum and column 6 as the LBP sum, the same as the other cards.
					totalBalanceUSD = totalBalanceUSD + Double.parseDouble(termDepositAccounts.get(i)[6].replace(",", ""));
					totalBalanceAvail = totalBalanceAvail + Double.parseDouble(termDepositAccounts.get(i)[5].replace(",", ""));
				}
				InnerCardBean tdAccInfoBean = new InnerCardBean();
				tdAccInfoBean.setInnerCardName("Term Deposit Accounts Summary");
				tdAccInfoBean.setInnerCardSumUSD(totalBalanceAvail + "");
				tdAccInfoBean.setInnerCardSumLBP(totalBalanceUSD + "");
				tdAccInfoBean.setInnerCardArrayAcc(termDepositAccounts);
				tdAccInfoBean.setInnerCardImg(cardImages[3]);
				tdAccInfoBean.setSelectedCurr(selectedCurrency);
				cardBeans.add(tdAccInfoBean);
			}

		}

		// remainder info bean
		if(remainingRows.size()>0) {
			ArrayList<String[]> allAccounts = new ArrayList<String[]>();
			allAccounts.addAll(accountRows);
			ArrayList<String> accountIds = new ArrayList<String>();
			for (int i = 0; i < remainingRows.size(); i++) {
				accountIds.add(remainingRows.get(i)[9]);
			}
			// Others rows get no totals, so both sums are empty strings. The card holds whatever
			// remained after grouping and exclusion.
			InnerCardBean investmentAccInfoBean = new InnerCardBean();
			investmentAccInfoBean.setInnerCardName("Others");
			investmentAccInfoBean.setInnerCardSumUSD("");
			investmentAccInfoBean.setInnerCardSumLBP("");
			investmentAccInfoBean.setInnerCardArrayAcc(remainingRows);
			investmentAccInfoBean.setInnerCardImg(cardImages[4]);
			investmentAccInfoBean.setSelectedCurr(selectedCurrency);
			cardBeans.add(investmentAccInfoBean);
		}
		// The static field is set before the GlobalLogoutActivity step, so it is updated even if
		// that step fails.
		AccountCardsTask.cardBeans=cardBeans;

		try {
			// The checking, credit card and loan groups are copied into the static fields only
			// when the host is a GlobalLogoutActivity. Term deposits and Others are not passed on.
			if (activity instanceof GlobalLogoutActivity) {
				GlobalLogoutActivity.savedLists = checkingAccounts;
				GlobalLogoutActivity.savedOptions = creditCardAccounts;
				GlobalLogoutActivity.savedItems = loanAccounts;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return cardBeans;
	}
	/**
	 * Called from onPostExecute for every failure path, including a reply that parsed to no rows
	 * and a build that produced no cards.
	 */
	private void showNetworkErrorDialog(){
		AlertDialog.Builder networkErrorAlertBuilder = new AlertDialog.Builder(activity);
		networkErrorAlertBuilder.setMessage("Network Error");
		networkErrorAlertBuilder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// stop loading animation
				if(!activity.isFinishing() && progressDialog != null){progressDialog.dismiss();}
				// Cancel hides the progress indicator if it is still showing, closes the dialog,
				// then runs a LogoutTask for the activity.
				dialog.dismiss();
				// logout
				LogoutTask logoutTask = new LogoutTask(activity, true);
				logoutTask.execute();
			}
		});
		networkErrorAlertBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Retry starts a new task with the same views and currency group. The request,
				// parse and build sequence runs again with an empty card list.
				AccountCardsTask accountCardsTask = new AccountCardsTask(activity, rootView, currencyGroup);
				accountCardsTask.execute();
				dialog.dismiss();

			}
		});
		AlertDialog networkErrorAlert = networkErrorAlertBuilder.create();
		networkErrorAlert.show();
	}
	/**
	 * Sends the enquiry, parses the reply and builds the cards. Any exception is printed and
	 * swallowed, so a failure shows up only as accountRows or cards being null in onPostExecute.
	 * Returns the raw reply text, or "" if the request threw before returning.
	 */
	@Override
	protected String doInBackground(Void... params) {
		String res = "";

		// The endpoint comes from VersionCheckTask; no URL is built here.
		String url = VersionCheckTask.getApiUrl();

		try{
			rowsByType = new HashMap<>();
			//Creating the request parameters
			List<NameValuePair> nameValuePairs = new ArrayList<>();

			//Creating the parser
			JsonRowHandler parser = new JsonRowHandler();
			// The names and values arrays are paired by position and must stay the same length,
			// because the loop below indexes values with a counter that runs over names.
			String[] names = {"method", "user", "command", "enqaction", "requestType", "enqname","routineArgs"};
			String[] values = {"post", userCode, "globusCommand", "SELECTION", "OFS.ENQUIRY", "BLF.AI.INCC.MYBLF","NONE"};

			for (int counter=0; counter<names.length; counter ++) {
				nameValuePairs.add(new BasicNameValuePair(names[counter], values[counter]));
			}

			//Executing the request
			res = CookieStore2.sendRequest(activity, url, nameValuePairs,AppPreferences.getInstance(activity).isSms(),AccountCardsTask.this, new AccountCardsTask(activity, rootView, currencyGroup));

			//Parsing the answer
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();

			// disabling external entities
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			xr.setContentHandler(parser);

			InputSource iSource = new InputSource();
			// The reply is handed over as a character stream, so this encoding setting does not
			// decode any bytes; it would only matter for a byte stream.
			iSource.setEncoding("UTF-8");

			StringReader sr = new StringReader(res);
			iSource.setCharacterStream(sr);

			xr.parse(iSource);

			// Rows and headers are whatever JsonRowHandler collected during the parse.
			accountRows = parser.rows;
			extraNames = parser.headers;

			// A separate list holding the same row arrays, so buildCards can remove from it while
			// still looping over accountRows by index.
			remainingRows = new ArrayList<>();
			remainingRows.addAll(accountRows);

			// buildCards runs only when there is at least one row. Otherwise cards stays null and
			// onPostExecute shows the error dialog.
			if ((accountRows!= null)&&accountRows.size()>0){
				cards = buildCards();
			}

		} catch (Exception e) {
			// A network, parse or number error ends here. res keeps whatever it held when the
			// error happened, and the fields not yet assigned stay unset; nothing is rethrown.
			e.printStackTrace();
		}

		return res;
	}



	/**
	 * Hides the progress indicator, then either shows the error dialog or turns the built cards
	 * into AccountSummary2 items for CardStackAdapter. Everything runs in one try whose catch
	 * ignores the exception. A failure partway through therefore leaves the card stack as it was,
	 * with no message.
	 */
	@Override
	protected void onPostExecute(String result) {

		super.onPostExecute(result);
		try {
			if (!activity.isFinishing() && progressDialog != null) {
				progressDialog.dismiss();
			}

			// No rows or no built cards means either the request, the parse or the card build
			// failed, or the user has no accounts. All cases show the same network error dialog.
			if (accountRows == null || accountRows.size() == 0 || cards == null) {
				showNetworkErrorDialog();

			}else {
				// Blank items go in front of the real cards so the list always reaches five
				// entries. With 4 real cards 1 blank is added, with 3 there are 2 blanks, with 2
				// there are 3, with 1 there are 4, and with 5 there are none.
				if (cards .size() == 4) {
					AccountSummary2 cardItem0 = new AccountSummary2();
					cardItem0.setName("");
					cardItem0.setImage(0);
					cardItem0.setSumLbp("");
					cardItem0.setSumUsd("");
					cardItem0.setAccounts(new ArrayList<String[]>());
					cardItem0.setCurrency("");

					AccountSummary2 cardItem1 = new AccountSummary2();
					cardItem1.setName("");
					cardItem1.setImage(0);
					cardItem1.setSumLbp("");
					cardItem1.setSumUsd("");
					cardItem1.setAccounts(new ArrayList<String[]>());
					cardItem1.setCurrency("");

					cardItems.add(cardItem0);
				}

				if (cards .size() == 3) {
					AccountSummary2 cardItem0 = new AccountSummary2();
					cardItem0.setName("");
					cardItem0.setImage(0);
					cardItem0.setSumLbp("");
					cardItem0.setSumUsd("");
					cardItem0.setAccounts(new ArrayList<String[]>());
					cardItem0.setCurrency("");

					AccountSummary2 cardItem1 = new AccountSummary2();
					cardItem1.setName("");
					cardItem1.setImage(0);
					cardItem1.setSumLbp("");
					cardItem1.setSumUsd("");
					cardItem1.setAccounts(new ArrayList<String[]>());
					cardItem1.setCurrency("");

					AccountSummary2 cardItem2 = new AccountSummary2();
					cardItem2.setName("");
					cardItem2.setImage(0);
					cardItem2.setSumLbp("");
					cardItem2.setSumUsd("");
					cardItem2.setAccounts(new ArrayList<String[]>());
					cardItem2.setCurrency("");

					cardItems.add(cardItem0);
					cardItems.add(cardItem1);
				}

				if (cards .size() == 2) {
					bottomImage.post(new Runnable() {

						@Override
						public void run() {

							RelativeLayout.LayoutParams params;

							int imgHeight = bottomImage.getHeight();
							params = (new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.MATCH_PARENT,
									RelativeLayout.LayoutParams.MATCH_PARENT));
							if (!AppHelper.isLargeScreen(activity))
								params.setMargins(0, CookieStore2.dpToPx(activity, 100), 0, imgHeight);
							else
								params.setMargins(0, CookieStore2.dpToPx(activity, 200), 0, imgHeight);

						}
					});

					AccountSummary2 cardItem0 = new AccountSummary2();
					cardItem0.setName("");
					cardItem0.setImage(0);
					cardItem0.setSumLbp("");
					cardItem0.setSumUsd("");
					cardItem0.setAccounts(new ArrayList<String[]>());
					cardItem0.setCurrency("");

					AccountSummary2 cardItem1 = new AccountSummary2();
					cardItem1.setName("");
					cardItem1.setImage(0);
					cardItem1.setSumLbp("");
					cardItem1.setSumUsd("");
					cardItem1.setAccounts(new ArrayList<String[]>());
					cardItem1.setCurrency("");

					AccountSummary2 cardItem2 = new AccountSummary2();
					cardItem2.setName("");
					cardItem2.setImage(0);
					cardItem2.setSumLbp("");
					cardItem2.setSumUsd("");
					cardItem2.setAccounts(new ArrayList<String[]>());
					cardItem2.setCurrency("");

					AccountSummary2 cardItem3 = new AccountSummary2();
					cardItem3.setName("");
					cardItem3.setImage(0);
					cardItem3.setSumLbp("");
					cardItem3.setSumUsd("");
					cardItem3.setAccounts(new ArrayList<String[]>());
					cardItem3.setCurrency("");

					cardItems.add(cardItem0);
					cardItems.add(cardItem1);
					cardItems.add(cardItem2);
				}

				if (cards .size() == 1){
					bottomImage.post(new Runnable() {

						@Override
						public void run() {

							RelativeLayout.LayoutParams params;

							int imgHeight = bottomImage.getHeight();
							params = (new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.MATCH_PARENT,
									RelativeLayout.LayoutParams.MATCH_PARENT));
							if (!AppHelper.isLargeScreen(activity))
								params.setMargins(0, CookieStore2.dpToPx(activity, 100), 0, imgHeight);
							else
								params.setMargins(0, CookieStore2.dpToPx(activity, 200), 0, imgHeight);

						}
					});

					AccountSummary2 cardItem0 = new AccountSummary2();
					cardItem0.setName("");
					cardItem0.setImage(0);
					cardItem0.setSumLbp("");
					cardItem0.setSumUsd("");
					cardItem0.setAccounts(new ArrayList<String[]>());
					cardItem0.setCurrency("");


					AccountSummary2 cardItem1 = new AccountSummary2();
					cardItem1.setName("");
					cardItem1.setImage(0);
					cardItem1.setSumLbp("");
					cardItem1.setSumUsd("");
					cardItem1.setAccounts(new ArrayList<String[]>());
					cardItem1.setCurrency("");

					AccountSummary2 cardItem2 = new AccountSummary2();
					cardItem2.setName("");
					cardItem2.setImage(0);
					cardItem2.setSumLbp("");
					cardItem2.setSumUsd("");
					cardItem2.setAccounts(new ArrayList<String[]>());
					cardItem2.setCurrency("");

					AccountSummary2 cardItem3 = new AccountSummary2();
					cardItem3.setName("");
					cardItem3.setImage(0);
					cardItem3.setSumLbp("");
					cardItem3.setSumUsd("");
					cardItem3.setAccounts(new ArrayList<String[]>());
					cardItem3.setCurrency("");

					AccountSummary2 cardItem4 = new AccountSummary2();
					cardItem4.setName("");
					cardItem4.setImage(0);
					cardItem4.setSumLbp("");
					cardItem4.setSumUsd("");
					cardItem4.setAccounts(new ArrayList<String[]>());
					cardItem4.setCurrency("");

					cardItems.add(cardItem0);
					cardItems.add(cardItem1);
					cardItems.add(cardItem2);
					cardItems.add(cardItem3);

				}

				// Real cards are appended after the blanks, in buildCards order. Each item's
				// currency comes from getInnerCardCurr on its bean.
				for (int counter = 0; counter < cards.size(); counter++) {
					AccountSummary2 cardItem2 = new AccountSummary2();
					cardItem2.setName(cards.get(counter).getInnerCardName());
					cardItem2.setImage(cards.get(counter).getInnerCardImg());
					cardItem2.setSumLbp(cards.get(counter).getInnerCardSumLBP());
					cardItem2.setSumUsd(cards.get(counter).getInnerCardSumUSD());
					cardItem2.setAccounts(cards.get(counter).getInnerCardArrayAcc());
					cardItem2.setCurrency(cards.get(counter).getInnerCardCurr());
					cardItems.add(cardItem2);
				}

				//Setting on change listener for currency radio button group
				currencyGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					// The listener keeps a reference to cardItems. Each toggle builds a new
					// adapter over the same padded list in LBP or USD, and ids other than the two
					// buttons change nothing.
					@Override
					public void onCheckedChanged(RadioGroup radioGroup, int id) {
						if (id == R.id.LBP_Btn) {
							selectedCurrency = "LBP";
							adapter = new CardStackAdapter(activity, cardItems, selectedCurrency);
							cardStackView.setAdapter(adapter);
							adapter.updateData(cardItems);
						} else if (id == R.id.USD_Btn) {
							selectedCurrency = "USD";
							adapter = new CardStackAdapter(activity, cardItems, selectedCurrency);
							cardStackView.setAdapter(adapter);
							adapter.updateData(cardItems);
						}
					}
				});

				// cardItems is empty here only when buildCards returned no beans, for example when
				// every row was excluded. That case also ends in the error dialog.
				if (cardItems == null || cardItems.size() == 0) {
					showNetworkErrorDialog();
				}else {
					// The first adapter always starts in LBP, matching the default value of
					// selectedCurrency.
					adapter = new CardStackAdapter(activity, cardItems, "LBP");
					cardStackView.setAdapter(adapter);
					adapter.updateData(cardItems);
				}
			}
		}catch (Exception ignored){}
	}


	/**
	 * Shows the progress indicator only when a network is available. Otherwise it shows the
	 * no-network message and leaves progressDialog null. Nothing here cancels the task.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		try {
			if (AppHelper.isNetworkAvailable(activity)) {
				progressDialog = ProgressHelper.showProgress(activity);
			} else {
				AppHelper.showNoNetworkMessage(activity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

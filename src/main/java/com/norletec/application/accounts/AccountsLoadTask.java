/*
 * Loads a customer's current accounts, term deposits and loans through enquiry requests, one page
 * of each per task run, and hands the combined lists to the menu activity. doInBackground sends up
 * to four requests and parses each reply with a SAX reader into rows and a total, leaving them in
 * fields. onPostExecute turns the rows into beans and appends them to lists shared by every task
 * in the chain. It then starts a new task for the next page of an unfinished list, so only the
 * last task numbers and publishes the lists. Two helper methods save background image ids chosen
 * from a product code and the device date.
 */
package com.norletec.application.accounts;

import android.app.Activity;
import android.content.Intent;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.Menu_EbankingActivity;
import com.norletec.application.fragments2.AccountsDashboardFragment;
import com.norletec.application.parser.JsonRowHandler;
import com.norletec.application.parser.WelcomeParser;
import com.norletec.application.tasks.LoginTask2;
import com.norletec.application.tasks.LoginTask3;
import com.norletec.application.tasks.VersionCheckTask;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.GlobalLogoutActivity;
import com.norletec.common.beans.AccountBean;
import com.norletec.common.beans.LoansBean;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Each instance handles one paging step; follow-up instances are started from onPostExecute and
 * receive the accumulated lists through the constructor.
 */
public class AccountsLoadTask extends BusyAsyncTask {

	/**
	 * Filled only when requestStage is 1, from the welcome enquiry reply; onPostExecute reads it
	 * to save the name, last login, CIF and expiry date.
	 */
	String welcomeText;
	ArrayList<String> welcomeFields;

	/**
	 * Raw rows for this page from the current account, term deposit and loan replies, indexed by
	 * column; the bean mapping in onPostExecute depends on those column positions.
	 */
	ArrayList<String[]> currentAccountRows, savingsAccountRows, loanRows;
	ArrayList<String> currentAccountLabels, savingsAccountLabels, loanLabels;
	/**
	 * Beans built from this page's rows only; onPostExecute appends them to the shared all* lists.
	 */
	ArrayList<AccountBean> currentAccounts, savingsAccounts;
	ArrayList<LoansBean> loans;

	/**
	 * Totals taken from the first result of each reply. Null or empty means that list is finished;
	 * otherwise AppHelper.isIndexBelowTotal decides whether another page is needed.
	 */
	String currentTotal, savingsTotal, loansTotal;
	/**
	 * Set in onPostExecute from the totals; they choose which follow-up task, if any, is started
	 * and which page's beans get appended.
	 */
	boolean currentAccountsDone = false, savingsDone = false, loansDone = false;
	Activity activity;
	/**
	 * Sent as the user of the welcome request; taken from one of two login tasks depending on the
	 * SMS preference.
	 */
	String customerId = "";
	/**
	 * Only checked for null and handed on to follow-up tasks; a null intent makes the final task
	 * publish the lists to the menu activity.
	 */
	Intent intent;

	/**
	 * Page of current accounts to fetch. A value of 1 sends RUN and also triggers the welcome
	 * enquiry; a larger value is sent as the page number, so 3 becomes enqaction "3".
	 */
	int requestStage;

	/**
	 * Pages of term deposits and loans; a value of 1 or less sends RUN instead of a number.
	 */
	int termDepositPage, loanPage;
	/**
	 * Scratch values used while numbering the final lists in pages of 20.
	 */
	int pageNumber = 0, indexOnPage = 0;
	/**
	 * Set by isFestivalToday only when it returns true and left unchanged otherwise, so it is
	 * meaningful only right after a true result.
	 */
	String festivalKey="";


	/**
	 * True for every follow-up task; onPreExecute gives the same network warning either way.
	 */
	boolean isRetry = false;

	// Set on term deposit and loan follow-ups, which fetch again pages whose rows were already
	// appended by an earlier task.
	boolean currentPageAppended = false, savingsPageAppended = false;

	/**
	 * Lists shared along the chain: each task appends to the same objects and the last one
	 * publishes them. The current and savings lists must be non-null because onPostExecute calls
	 * addAll on them; a null loan list is replaced by an empty one.
	 */
	ArrayList<AccountBean> allCurrentAccounts, allSavingsAccounts;
	ArrayList<LoansBean>allLoans;

	/**
	 * Stores the page counters and shared lists. The appended flags start false and must be set by
	 * the caller after construction, as onPostExecute does for its follow-ups.
	 */
	public AccountsLoadTask(Activity context, Intent intent, boolean retry, int requestStage,
			ArrayList<AccountBean> allCurrentAccountsList,
							int termDepositPage,
			ArrayList<AccountBean> allSavingsAccountsList, 
			int loanPage, ArrayList<LoansBean>allLoansList){
		this.activity = context;
		this.intent = intent;

		isRetry = retry;

		this.requestStage = requestStage;

		this.termDepositPage = termDepositPage;
		this.loanPage = loanPage;

		this.allCurrentAccounts = allCurrentAccountsList;
		this.allSavingsAccounts = allSavingsAccountsList;

		this.allLoans = allLoansList;
		// Replacing null keeps the later size check and addAll working; the new list belongs to
		// this task only.
		if(this.allLoans == null) {
			this.allLoans = new ArrayList<>();
		}

		if(!AppPreferences.getInstance(this.activity).isSms()){
			customerId = LoginTask3.getUserName();
		} else {
			customerId = LoginTask2.getUsername();
		}


	}

	/**
	 * Reads the device date and returns true on a matching festival date, setting festivalKey as a
	 * side effect. The month check for Christmas comes first and matches every day of that month;
	 * every other entry needs an exact day and month, so the two March entries are separate cases.
	 */
	private boolean isFestivalToday() {
		int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH counts January as 0, hence the +1 before comparing with calendar month
		// numbers.
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;

		if (month == 12) { // December
			festivalKey = "christmas";
			return true;
		} else if (day == 21 && month == 6) {   // June 21 — Father’s Day
			festivalKey = "father";
			return true;
		} else if (day == 21 && month == 3) { // March 21 — Mother’s Day
			festivalKey = "mother";
			return true;
		} else if (day == 14 && month == 2) { // February 14 — valentine day
			festivalKey = "valentine";
			return true;
		} else if (day == 22 && month == 4) { // april 22 — EarthDay
			festivalKey = "EarthDay";
			return true;
		} else if (day == 9 && month == 3) { //  march 9 — TeachersDay
			festivalKey = "TeachersDay";
			return true;
		}

		return false;
	}

	/**
	 * Used when no data came back at all. Flags are set only while the dashboard fragment is
	 * shown, and activity must be a Menu_EbankingActivity or the cast throws.
	 */
	private void setMenuRefreshFlags() {
		if (((Menu_EbankingActivity) activity).getCurrentFragment() instanceof AccountsDashboardFragment) {
			Menu_EbankingActivity.accountsReloadPending = true;
			Menu_EbankingActivity.pfmReloadPending = true;
			Menu_EbankingActivity.loansReloadPending = true;
		}
	}

	/**
	 * Maps a product code to a stored birthdayKey value and saves background, blurred, header and
	 * dashboard header image ids as strings. Outside a festival date the images are drawn at
	 * random from the set tied to the code; on a festival date the festival set is used for every
	 * code. In both cases a changed birthdayKey value clears the saved menu. productCode must be
	 * non-null, since a switch on a null String throws.
	 */
	public void applyProductBackground(String productCode) {

		// Kept so the new value can be compared after saving, clearing the menu only when the
		// group changes.
		String oldHeading = AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey);
		// The stored value must parse as an int; otherwise parseInt throws before anything is
		// saved.
		Integer BirthdayInt = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
		// Indices are drawn before the branch, each bounded by one array's length and then used on
		// its parallel arrays, which must therefore be at least as long. For example bgIdx falls
		// in 0..12 because bgIds has 13 entries.
		int bgIdx = new Random().nextInt(bgIds.length);
		int bgIdxa = new Random().nextInt(bg14Ids.length);
		int bgIdxb = new Random().nextInt(bg14Ids.length);
		int bgSetIdx = new Random().nextInt(bgSetIds.length);

		// isFestivalToday also sets festivalKey, which the else branch switches on.
		if (!isFestivalToday()) {

			// PJ0014 saves 5 with the 0-14 sets, PJ1418 saves 15 and PJ1825 saves 19 with the same
			// 14-25 sets but separate random indices, and any other code saves 25 with the bg_
			// sets.
			switch (productCode) {
				case "PJ0014":
					AppPreferences.getInstance(activity).saveValue(AppPreferences.birthdayKey, "5");
					AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, "" + bgIds[bgIdx]);
					AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, "" + blurredBgIds[bgIdx]);
					AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, "" + headerBgIds[bgIdx]);
					AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, "" + nheaderBgIds[bgIdx]);
					break;

				case "PJ1418":
					AppPreferences.getInstance(activity).saveValue(AppPreferences.birthdayKey, "15");
					AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, "" + bg14Ids[bgIdxa]);
					AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, "" + blurredBg14Ids[bgIdxa]);
					AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, "" + headerBg14Ids[bgIdxa]);
					AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, "" + nheaderBg14Ids[bgIdxa]);
					break;

				case "PJ1825":
					AppPreferences.getInstance(activity).saveValue(AppPreferences.birthdayKey, "19");
					AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, "" + bg14Ids[bgIdxb]);
					AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, "" + blurredBg14Ids[bgIdxb]);
					AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, "" + headerBg14Ids[bgIdxb]);
					AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, "" + nheaderBg14Ids[bgIdxb]);
					break;

				default:
					AppPreferences.getInstance(activity).saveValue(AppPreferences.birthdayKey, "25");
					AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, "" + bgSetIds[bgSetIdx]);
					AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, "" + blurredBgSetIds[bgSetIdx]);
					AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, "" + headerBgSetIds[bgSetIdx]);
					AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, "" + nheaderBgSetIds[bgSetIdx]);
					break;
			}

			// Compares with the value read on entry. For example, a stored 15 replaced by 5 for
			// PJ0014 clears the menu with saveMenu(""), while saving the same value again keeps
			// it.
			if (!AppPreferences.getInstance(activity)
					.getPref(AppPreferences.birthdayKey)
					.equals("" + oldHeading)) {
				AppPreferences.getInstance(activity).saveMenu("");
			}

		} else {

			// On a festival date only the birthdayKey value depends on the code; the images come
			// from festivalKey below.
			switch (productCode) {
				case "PJ0014":
					AppPreferences.getInstance(activity).saveValue(AppPreferences.birthdayKey, "5");
					break;
				case "PJ1418":
					AppPreferences.getInstance(activity).saveValue(AppPreferences.birthdayKey, "15");
					break;
				case "PJ1825":
					AppPreferences.getInstance(activity).saveValue(AppPreferences.birthdayKey, "19");
					break;
				default:
					AppPreferences.getInstance(activity).saveValue(AppPreferences.birthdayKey, "25");
					break;
			}

			if (!AppPreferences.getInstance(activity)
					.getPref(AppPreferences.birthdayKey)
					.equals("" + oldHeading)) {
				AppPreferences.getInstance(activity).saveMenu("");
			}

			// Indices follow the order of the festival arrays: christmas 0, mother 1, father 2,
			// valentine 3, EarthDay 4, TeachersDay 5. A new festival needs a key in
			// isFestivalToday, a case here and a matching entry in all four arrays.
			switch (festivalKey) {


				case "christmas":
					AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, "" +  festivalBgIds[0]);
					AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, "" + festivalBgBlurredIds[0]);
					AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, "" + festivalBlurredHeaderIds[0]);
					AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, ""+ festivalNotBlurredHeaderIds[0]);
					break;

				case "mother":
					AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, "" +  festivalBgIds[1]);
					AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, "" + festivalBgBlurredIds[1]);
					AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, "" + festivalBlurredHeaderIds[1]);
					AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, ""+ festivalNotBlurredHeaderIds[1]);
					break;
				case "father":
					AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, "" +  festivalBgIds[2]);
					AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, "" + festivalBgBlurredIds[2]);
					AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, "" + festivalBlurredHeaderIds[2]);
					AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, ""+ festivalNotBlurredHeaderIds[2]);
					break;
				case "valentine":
					AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, "" +  festivalBgIds[3]);
					AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, "" + festivalBgBlurredIds[3]);
					AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, "" + festivalBlurredHeaderIds[3]);
					AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, ""+ festivalNotBlurredHeaderIds[3]);
					break;
				case "EarthDay":
					AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, "" +  festivalBgIds[4]);
					AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, "" + festivalBgBlurredIds[4]);
					AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, "" + festivalBlurredHeaderIds[4]);
					AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, ""+ festivalNotBlurredHeaderIds[4]);
					break;
				case "TeachersDay":
					AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, "" +  festivalBgIds[5]);
					AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, "" + festivalBgBlurredIds[5]);
					AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, "" + festivalBlurredHeaderIds[5]);
					AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, ""+ festivalNotBlurredHeaderIds[5]);
					break;
			}

		}

	}

	/**
	 * Saves only the festival images and leaves birthdayKey and the menu as they are; nothing is
	 * saved when isFestivalToday returns false.
	 */
	public void applyFestivalBackground() {
		if (isFestivalToday()) {
			// Uses the same key-to-index mapping as applyProductBackground.
			switch (festivalKey) {
				case "christmas":
					AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, "" +  festivalBgIds[0]);
					AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, "" + festivalBgBlurredIds[0]);
					AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, "" + festivalBlurredHeaderIds[0]);
					AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, ""+ festivalNotBlurredHeaderIds[0]);
					break;

				case "mother":
					AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, "" +  festivalBgIds[1]);
					AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, "" + festivalBgBlurredIds[1]);
					AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, "" + festivalBlurredHeaderIds[1]);
					AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, ""+ festivalNotBlurredHeaderIds[1]);
					break;
				case "father":
					AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, "" +  festivalBgIds[2]);
					AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, "" + festivalBgBlurredIds[2]);
					AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, "" + festivalBlurredHeaderIds[2]);
					AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, ""+ festivalNotBlurredHeaderIds[2]);
					break;
				case "valentine":
					AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, "" +  festivalBgIds[3]);
					AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, "" + festivalBgBlurredIds[3]);
					AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, "" + festivalBlurredHeaderIds[3]);
					AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, ""+ festivalNotBlurredHeaderIds[3]);
					break;
				case "EarthDay":
					AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, "" +  festivalBgIds[4]);
					AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, "" + festivalBgBlurredIds[4]);
					AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, "" + festivalBlurredHeaderIds[4]);
					AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, ""+ festivalNotBlurredHeaderIds[4]);
					break;
				case "TeachersDay":
					AppPreferences.getInstance(activity).saveValue(AppPreferences.backgroundImgKey, "" +  festivalBgIds[5]);
					AppPreferences.getInstance(activity).saveValue(AppPreferences.blurredBackgroundKey, "" + festivalBgBlurredIds[5]);
					AppPreferences.getInstance(activity).saveValue(AppPreferences.headerBackgroundKey, "" + festivalBlurredHeaderIds[5]);
					AppPreferences.getInstance(activity).saveValue(AppPreferences.headerDashboardBackgroundKey, ""+ festivalNotBlurredHeaderIds[5]);
					break;

			}
		}
	}

	/**
	 * Builds parameters for the three enquiries, then fetches and parses each in turn, leaving
	 * rows and totals in fields for onPostExecute; the returned value is always null. An exception
	 * ends the method with a stack trace. Lists after the failing one are then never fetched and
	 * keep null rows and totals, which onPostExecute treats as finished.
	 */
	@Override
	protected String doInBackground(Void... params) {
		try{			
			String apiUrl = VersionCheckTask.getApiUrl();

			// A stage of 1 or less sends RUN and a later one sends its number, so stage 2 sends
			// "2".
			String enqaction = "RUN";
			if(requestStage > 1){enqaction = requestStage + "";}

			String[] elements = { "method", "requestType", "routineName", "command", "enqname", "enqaction"};
			String[] value = { "post", "OFS.ENQUIRY", "OS.GET.COMPOSITE.SCREEN.XML", "globusCommand", "BLF.AI.ACCTBAL.MYBLF", enqaction};
			List<NameValuePair> dataToSend = new ArrayList<NameValuePair>();
			for(int i=0;i<elements.length;i++){
				dataToSend.add(new BasicNameValuePair(elements[i],value[i]));
			}

			// enqaction is reused for the term deposit page and is reset to RUN first so the
			// current account value does not carry over.
			enqaction = "RUN";
			if(termDepositPage > 1){enqaction = termDepositPage + "";}

			String[] elementsa = { "method", "requestType", "routineName", "command", "enqname", "enqaction"};
			String[] valuea = { "post", "OFS.ENQUIRY", "OS.GET.COMPOSITE.SCREEN.XML", "globusCommand", "BLF.AI.TERM.DEP.MYBLF", enqaction};
			List<NameValuePair> dataToSenda = new ArrayList<NameValuePair>();
			for(int i=0;i<elementsa.length;i++){
				dataToSenda.add(new BasicNameValuePair(elementsa[i],valuea[i]));
			}

			enqaction = "RUN";
			if(loanPage > 1){enqaction = loanPage + "";}

			String loanEnq = "BLF.AI.RETLOANS.MYBLF";

			// Corporate customers get a different loan enquiry name; the paging is the same.
			if(AppPreferences.getInstance(activity).isCorporate()){
				loanEnq = "BLF.AI.CORPORATE.LOANS";
			}

			String[] elementsb = { "method", "requestType", "routineName", "command", "enqname", "enqaction"};
			String[] valueb = { "post", "OFS.ENQUIRY", "OS.GET.COMPOSITE.SCREEN.XML", "globusCommand", loanEnq, enqaction};
			List<NameValuePair> dataToSendb = new ArrayList<NameValuePair>();
			for(int i=0;i<elementsb.length;i++){
				dataToSendb.add(new BasicNameValuePair(elementsb[i],valueb[i]));
			}

			// Follow-ups for later current account pages raise the stage past 1 and skip this.
			// Term deposit and loan follow-ups keep the stage they were given, so at stage 1 they
			// fetch the welcome again.
			if(requestStage == 1){

				WelcomeParser welcomeParser = new WelcomeParser();

				String[] htmls = {"method", "user", "command", "enqaction", "requestType", "enqname", "routineArgs"};
				String[] htmvals = {"post", customerId, "globusCommand", "SELECTION", "OFS.ENQUIRY", "BLF.AI.WELCOME.MYBLF", "NONE"};
				List<NameValuePair> dataToSendHtml = new ArrayList<NameValuePair>();
				for(int i=0;i<htmls.length;i++){
					dataToSendHtml.add(new BasicNameValuePair(htmls[i],htmvals[i]));
				}
				// Each fetch also receives a new task built from this task's constructor
				// arguments; that task's appended flags start false whatever this task's flags
				// are.
				String welcomeXml = CookieStore2.fetchXml(activity,
						apiUrl, dataToSendHtml, AppPreferences.getInstance(activity).isSms(), AccountsLoadTask.this, new AccountsLoadTask(activity,intent,isRetry, requestStage
						, allCurrentAccounts, termDepositPage, allSavingsAccounts, loanPage, allLoans));

				SAXParserFactory spfa = SAXParserFactory.newInstance();
				SAXParser spa = spfa.newSAXParser();
				XMLReader xra = spa.getXMLReader();
				// Each reader has external general and parameter entities switched off before
				// parsing, so entity references in a reply are not loaded from outside sources.
				xra.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xra.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				xra.setContentHandler(welcomeParser);
				InputSource inSa = new InputSource();
				// The reply is already a String, so the character stream is what gets read; under
				// SAX the encoding setting applies only to byte streams.
				inSa.setEncoding("UTF-8");
				inSa.setCharacterStream(new StringReader(welcomeXml));
				xra.parse(inSa);

				// WelcomeParser exposes its results as public fields; welcomeFields is read later
				// by position.
				welcomeText = welcomeParser.welcomeText;
				welcomeFields = welcomeParser.welcomeFields;

			}

			// for current accounts
			JsonRowHandler jrh = new JsonRowHandler();

			// Current accounts are fetched first, then term deposits, then loans, and a failure at
			// any step stops the rest.
			String accounts = CookieStore2.fetchXml(activity,
					apiUrl, dataToSend, AppPreferences.getInstance(activity).isSms(), AccountsLoadTask.this, new AccountsLoadTask(activity,intent,isRetry, requestStage
					, allCurrentAccounts, termDepositPage, allSavingsAccounts, loanPage, allLoans));

			SAXParserFactory spf2 = SAXParserFactory.newInstance();
			SAXParser sp2 = spf2.newSAXParser();
			XMLReader xr2 = sp2.getXMLReader();
			xr2.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr2.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xr2.setContentHandler(jrh);
			InputSource inS = new InputSource();
			inS.setEncoding("UTF-8");
			inS.setCharacterStream(new StringReader(accounts));
			xr2.parse(inS);

			// Rows and headers are assigned before the total is read, so if results is empty the
			// rows are kept while the total stays null.
			currentAccountRows = jrh.rows;
			currentAccountLabels = jrh.headers;
			// Only the first result's total is used; an empty results list throws into the catch,
			// skipping the term deposit and loan requests.
			currentTotal = jrh.results.get(0).getTotal();

			// for savings accounts
			JsonRowHandler jrha = new JsonRowHandler();

			String accountsa = CookieStore2.fetchXml(activity,
					apiUrl, dataToSenda, AppPreferences.getInstance(activity).isSms(), AccountsLoadTask.this, new AccountsLoadTask(activity,intent,isRetry, requestStage
					, allCurrentAccounts, termDepositPage, allSavingsAccounts, loanPage, allLoans));

			SAXParserFactory spfa2 = SAXParserFactory.newInstance();
			SAXParser spa2 = spfa2.newSAXParser();
			XMLReader xra2 = spa2.getXMLReader();
			xra2.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xra2.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xra2.setContentHandler(jrha);
			InputSource inSa2 = new InputSource();
			inSa2.setEncoding("UTF-8");
			inSa2.setCharacterStream(new StringReader(accountsa));
			xra2.parse(inSa2);

			savingsAccountRows = jrha.rows;
			savingsAccountLabels = jrha.headers;
			savingsTotal = jrha.results.get(0).getTotal();

			JsonRowHandler jrhb = new JsonRowHandler();

			String accountsb = CookieStore2.fetchXml(activity,
					apiUrl, dataToSendb, AppPreferences.getInstance(activity).isSms(), AccountsLoadTask.this, new AccountsLoadTask(activity,intent,isRetry, requestStage
					, allCurrentAccounts, termDepositPage, allSavingsAccounts, loanPage, allLoans));

			SAXParserFactory spfb2 = SAXParserFactory.newInstance();
			SAXParser spb2 = spfb2.newSAXParser();
			XMLReader xrb2 = spb2.getXMLReader();
			xrb2.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xrb2.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xrb2.setContentHandler(jrhb);
			InputSource inSb2 = new InputSource();
			inSb2.setEncoding("UTF-8");
			inSb2.setCharacterStream(new StringReader(accountsb));
			xrb2.parse(inSb2);

			loanRows = jrhb.rows;
			loanLabels = jrhb.headers;
			loansTotal = jrhb.results.get(0).getTotal();

		} catch (Exception e) {
			// Errors are only logged; onPostExecute still runs on whatever fields were set before
			// the failure.
			e.printStackTrace();
		}		
		return null;
	}
	
	/**
	 * Works out which lists are finished from the totals, builds beans for this page, appends them
	 * to the shared lists and saves welcome details on stage 1. It then either starts one
	 * follow-up task and returns, or numbers and publishes the full lists. Follow-ups run in
	 * order: further current account pages first, then term deposit pages, then loan pages.
	 */
	@Override
	protected void onPostExecute(String result) {		
		super.onPostExecute(result);

		try{
			currentAccounts = new ArrayList<AccountBean>();
			savingsAccounts = new ArrayList<AccountBean>(); 
			loans = new ArrayList<LoansBean>();

			// A null or empty total counts as finished; otherwise a true result from
			// isIndexBelowTotal leaves the list unfinished and another page is requested. A failed
			// fetch leaves the total null, which also ends paging for that list.
			if(currentTotal != null){

				if(!currentTotal.equals("")){

					if(AppHelper.isIndexBelowTotal(currentTotal)){
						currentAccountsDone = false;

					} else {
						currentAccountsDone = true;
					}

				} else {
					currentAccountsDone = true;
				}

			} else if(currentTotal == null) {
				currentAccountsDone = true;
			}

			if(savingsTotal != null){

				if(!savingsTotal.equals("")){

					if(AppHelper.isIndexBelowTotal(savingsTotal)){
						savingsDone = false;

					} else {
						savingsDone = true;
					}

				} else {
					savingsDone = true;
				}

			} else if(savingsTotal == null) {
				savingsDone = true;
			}


			if(loansTotal != null){

				if(!loansTotal.equals("")){

					if(AppHelper.isIndexBelowTotal(loansTotal)){
						loansDone = false;

					} else {
						loansDone = true;
					}

				} else {
					loansDone = true;
				}

			} else if(loansTotal == null) {
				loansDone = true;
			}		

			// Entered when any of the three lists has rows, or when rows gathered from earlier
			// pages are still to be published. A null current or savings row list adds no beans.
			if((currentAccountRows != null && currentAccountRows.size() > 0) || (savingsAccountRows!= null && savingsAccountRows.size() > 0) || (loanRows != null && loanRows.size() > 0)
					|| (allCurrentAccounts != null && allCurrentAccounts.size() > 0) || (allSavingsAccounts != null && allSavingsAccounts.size() > 0) || allLoans.size() > 0){

				// Current account columns: 0 person name, 1 branch, 2 account number, 3 category,
				// 4 account name, 5 currency, 6 balance, 7 description, 8 and 9 credit and debit
				// interest, 10 maturity, 11 IBAN, 20 max back date. Each setter has its own try,
				// so a missing column leaves only that field unset and the bean is still added.
				for(int i=0; currentAccountRows != null && i< currentAccountRows.size();i++){

					AccountBean bean = new AccountBean();

					// The 1-based index counts within this page only; the numbering pass before
					// publishing replaces it with the position in the combined list.
					try{ bean.setAcc_index((i+1) +""); } catch(Exception e){}
					try{ bean.setPersonName(currentAccountRows.get(i)[0]); } catch(Exception e){}
					try{ bean.setBranch(currentAccountRows.get(i)[1]); } catch(Exception e){}
					try{ bean.setAccNumber(currentAccountRows.get(i)[2]); } catch(Exception e){}
					try{ bean.setCategory(currentAccountRows.get(i)[3]); } catch(Exception e){}
					try{ bean.setAccName(currentAccountRows.get(i)[4]); } catch(Exception e){}
					try{ bean.setCurr(currentAccountRows.get(i)[5]);} catch(Exception e){}
					try{ bean.setBalance(currentAccountRows.get(i)[6]); } catch(Exception e){}
					try{ bean.setDesc(currentAccountRows.get(i)[7]); } catch(Exception e){}
					try{ bean.setCR_INT(currentAccountRows.get(i)[8]);} catch(Exception e){}
					try{ bean.setDR_INT(currentAccountRows.get(i)[9]);} catch(Exception e){}
					try{ bean.setMaturityDate(currentAccountRows.get(i)[10]); } catch(Exception e){}
					try{ bean.setIBAN(currentAccountRows.get(i)[11]); } catch(Exception e){}
					try{ bean.setMax_back_date(currentAccountRows.get(i)[20]); } catch(Exception e){}

					currentAccounts.add(bean);
				}


				// Term deposit rows use their own column order: 4 description, 7 account name, 9
				// maturity, 10 IBAN, 11 debit interest, 12 renewal description, 20 renewal mode,
				// 21 linked account, 22 max back date. A change in either enquiry's layout needs
				// its own mapping changed.
				for(int i=0; savingsAccountRows != null && i< savingsAccountRows.size();i++){

					AccountBean bean = new AccountBean();

					try{ bean.setAcc_index((i+1) +""); } catch(Exception e){}
					try{ bean.setPersonName(savingsAccountRows.get(i)[0]); } catch(Exception e){}
					try{ bean.setBranch(savingsAccountRows.get(i)[1]); } catch(Exception e){}
					try{ bean.setAccNumber(savingsAccountRows.get(i)[2]); } catch(Exception e){}
					try{ bean.setCategory(savingsAccountRows.get(i)[3]); } catch(Exception e){}
					try{ bean.setDesc(savingsAccountRows.get(i)[4]); } catch(Exception e){}
					try{ bean.setCurr(savingsAccountRows.get(i)[5]);} catch(Exception e){}
					try{ bean.setBalance(savingsAccountRows.get(i)[6]); } catch(Exception e){}
					try{ bean.setAccName(savingsAccountRows.get(i)[7]);} catch(Exception e){}
					try{ bean.setCR_INT(savingsAccountRows.get(i)[8]);} catch(Exception e){}
					try{ bean.setMaturityDate(savingsAccountRows.get(i)[9]);} catch(Exception e){}
					try{ bean.setIBAN(savingsAccountRows.get(i)[10]);} catch(Exception e){}
					try{ bean.setDR_INT(savingsAccountRows.get(i)[11]);} catch(Exception e){}
					try{ bean.setRenewal_desc(savingsAccountRows.get(i)[12]);} catch(Exception e){}
					try{ bean.setRenewal_mode(savingsAccountRows.get(i)[20]);} catch(Exception e){}
					try{ bean.setMax_back_date(savingsAccountRows.get(i)[22]);} catch(Exception e){}
					try{ bean.setlinked_acc_number(savingsAccountRows.get(i)[21]);} catch(Exception e){}

					savingsAccounts.add(bean);
				}

				try{

					// A null loanRows throws into the surrounding catch, so this page then adds no
					// loan beans.
					for(int i=0; i< loanRows.size();i++){

						LoansBean bean = new LoansBean();

						try{ bean.setLoan_index((i+1) + ""); } catch(Exception e){}
						// Loan columns: 0 type, 1 currency, 2 initial and 3 remaining amount, 4
						// monthly payment, 5 start, 6 maturity, 7 interest, 8 loan account, 9
						// remaining payment, 10 LD reference.
						try{ bean.setLoan_type(loanRows.get(i)[0]); } catch(Exception e){}
						try{ bean.setCurr(loanRows.get(i)[1]); } catch(Exception e){}
						try{ bean.setInit_amount(loanRows.get(i)[2]); } catch(Exception e){}
						try{ bean.setRemaining_amount(loanRows.get(i)[3]); } catch(Exception e){}
						try{ bean.setMonthly_payment(loanRows.get(i)[4]);} catch(Exception e){}
						try{ bean.setStart(loanRows.get(i)[5]); } catch(Exception e){}
						try{ bean.setMaturity(loanRows.get(i)[6]);} catch(Exception e){}
						try{ bean.setInterest(loanRows.get(i)[7]); } catch(Exception e){}
						try{ bean.setLoan_account(loanRows.get(i)[8]); } catch(Exception e){}
						try{ bean.setRemaining_payment(loanRows.get(i)[9]); } catch(Exception e){}
						try{ bean.setLd_ref(loanRows.get(i)[10]); } catch(Exception e){}

						loans.add(bean);
					}

				} catch(Exception e){
					e.printStackTrace();
				}

				// Cleared once any account data is in hand; the empty case in the else branch
				// leaves it unchanged.
				AppPreferences.getInstance(activity).saveBoolean(AppPreferences.firstTimeKey, false);

				// Appended before any follow-up task is started, because that task receives these
				// same list objects.
				// Term deposits are appended only once current accounts are done, and loans only
				// once term deposits are done too, since each follow-up fetches all three again.
				if(!currentPageAppended){
					allCurrentAccounts.addAll(currentAccounts);
				}
				// Trace with two current account pages and one term deposit page: task 1 appends
				// current page 1 only, then task 2 appends current page 2 plus the term deposits
				// and, with loans also done, the loans.
				if(currentAccountsDone && !savingsPageAppended){
					allSavingsAccounts.addAll(savingsAccounts);
				}
				if(currentAccountsDone && savingsDone){
					allLoans.addAll(loans);
				}

				try{

					////////////		Saving user's name on preferences

					if(requestStage == 1 && welcomeText != null){

						String lastLogin = null;

						String[] welcomeParts = null;
						try{
							int tempIndex = 0;
							// The split is at the last dot, so a dot inside the login time moves
							// the split point there.
							try{ tempIndex = welcomeText.lastIndexOf("."); } catch(Exception e){ e.printStackTrace(); }
							// With "Welcome USER. Last login on T" the parts are "Welcome USER"
							// and " Last login on T".
							welcomeParts = new String[]{welcomeText.substring(0,tempIndex), welcomeText.substring(tempIndex + 1)};

							// Only the exact text "Welcome " is removed; a greeting in any other
							// form is saved whole as the name.
							String name = welcomeParts[0].replace("Welcome ", "");
							AppPreferences.getInstance(activity).saveName(name);

							try{
								// split takes a regular expression and cuts at every "on", so [1]
								// is the text after the first "on" up to any next one; " Last
								// login on T" gives " T", saved as "T". With no "on" the index
								// fails and the whole second part is used.
								lastLogin = welcomeParts[1].split("on")[1];
							} catch(Exception e){
								e.printStackTrace();
								lastLogin = welcomeParts[1];
							}

						} catch(Exception e){ e.printStackTrace(); }

						// If welcomeText has no '.', the substring above throws, lastLogin stays
						// null and no last login is saved.
						if(lastLogin != null){
							AppPreferences.getInstance(activity).saveLastLogin(lastLogin.trim());
						}

						try{

							// CIF sits at position 5 and the expiry date at position 3 of
							// welcomeFields; a null welcomeFields throws into the catch of each
							// block.
							if(welcomeFields.size() > 5){
								AppPreferences.getInstance(activity).saveCif(welcomeFields.get(5));
							}

						} catch(Exception e){
							e.printStackTrace();
						}

						try{
							AppPreferences.getInstance(activity).savePackageExpiryDate(welcomeFields.get(3));
						} catch(Exception e){
							e.printStackTrace();

							// A missing expiry field still overwrites the saved value with an
							// empty string instead of keeping an earlier one.
							AppPreferences.getInstance(activity).savePackageExpiryDate("");
						}

					}

				} catch(Exception e){
					e.printStackTrace();
				}

				// At most one follow-up is started per task, and returning skips numbering and
				// publishing, so only the last task in the chain reaches them. The next current
				// account page is requested with loans back on page 1 while term deposits stay on
				// their page.
				if(!currentAccountsDone){
					AccountsLoadTask rct = new AccountsLoadTask(activity,intent,true, ++requestStage
							, allCurrentAccounts, termDepositPage, allSavingsAccounts, 1, allLoans);
					rct.execute();
					return;
				}

				// Term deposit follow-up: same current account stage, next term deposit page,
				// loans back on page 1; currentPageAppended keeps the refetched last current page
				// from being added twice.
				if(!savingsDone){
					AccountsLoadTask rct = new AccountsLoadTask(activity,intent,true, requestStage
							, allCurrentAccounts, ++termDepositPage, allSavingsAccounts, 1, allLoans);
					rct.currentPageAppended = true;
					rct.execute();
					return;
				}

				// Loan follow-up: both earlier lists are refetched on their last pages and marked
				// appended, so only the loan page is added.
				if(!loansDone){
					AccountsLoadTask rct = new AccountsLoadTask(activity,intent,true, requestStage
							, allCurrentAccounts, termDepositPage, allSavingsAccounts, ++loanPage, allLoans);
					rct.currentPageAppended = true;
					rct.savingsPageAppended = true;
					rct.execute();
					return;
				}

				// setting account index
				for(int curAccIdx=0;curAccIdx<allCurrentAccounts.size();curAccIdx++){

					pageNumber = (int) Math.ceil(((double)(curAccIdx+1)/20));
					indexOnPage = curAccIdx%20;
					allCurrentAccounts.get(curAccIdx).setAcc_index((indexOnPage+1)  + "");
					allCurrentAccounts.get(curAccIdx).setAcc_page(pageNumber + "");
				}

				for(int curAccIdx=0;curAccIdx<allSavingsAccounts.size();curAccIdx++){

					pageNumber = (int) Math.ceil(((double)(curAccIdx+1)/20));
					indexOnPage = curAccIdx%20;
					allSavingsAccounts.get(curAccIdx).setAcc_index((indexOnPage+1)  + "");
					allSavingsAccounts.get(curAccIdx).setAcc_page(pageNumber + "");
				}

				// Loans use the same page size and the same index and page setters as accounts.
				for(int curAccIdx=0;curAccIdx<allLoans.size();curAccIdx++){

					pageNumber = (int) Math.ceil(((double)(curAccIdx+1)/20));
					indexOnPage = curAccIdx%20;
					allLoans.get(curAccIdx).setAcc_index((indexOnPage+1)  + "");
					allLoans.get(curAccIdx).setAcc_page(pageNumber + "");
				}

				// Only with a null intent are the lists handed to the activity and to
				// GlobalLogoutActivity's static fields; these assignments share the same list
				// objects rather than copying them.
				if(intent == null){

					((Menu_EbankingActivity)activity).accountsList = allCurrentAccounts;
					((Menu_EbankingActivity)activity).tdaList = allSavingsAccounts;
					((Menu_EbankingActivity)activity).loansList = allLoans;

					GlobalLogoutActivity.accounts = allCurrentAccounts;
					GlobalLogoutActivity.savedAccounts = allSavingsAccounts;
					GlobalLogoutActivity.loans = allLoans;

					// While the dashboard is shown, PFM data is reloaded and the same three reload
					// flags as in setMenuRefreshFlags are set.
					if (((Menu_EbankingActivity) activity).getCurrentFragment() instanceof AccountsDashboardFragment){
						((Menu_EbankingActivity) activity).loadPfmData(false);
						Menu_EbankingActivity.accountsReloadPending = true;
						Menu_EbankingActivity.pfmReloadPending = true;
						Menu_EbankingActivity.loansReloadPending = true;
					}

				}

			} else {
				// Nothing came back on this page and nothing was gathered before, so no lists are
				// published and only the reload flags can change.
				setMenuRefreshFlags();
			}

		} catch(Exception e){
			// Any exception, including a failed cast of activity, is logged; if it comes before a
			// follow-up is started, the chain stops without publishing.
			e.printStackTrace();
		}
	}

	/**
	 * Drawable ids for the 0-14 group, selected by one shared index; the four arrays are parallel
	 * and must keep the same order.
	 */
	int headerBgIds[] = {R.drawable.header_bg_0_14_1, R.drawable.header_bg_0_14_2, R.drawable.header_bg_0_14_3, R.drawable.header_bg_0_14_4, R.drawable.header_bg_0_14_5, R.drawable.header_bg_0_14_6, R.drawable.header_bg_0_14_7, R.drawable.header_bg_0_14_8, R.drawable.header_bg_0_14_9, R.drawable.header_bg_0_14_10, R.drawable.header_bg_0_14_11, R.drawable.header_bg_0_14_12, R.drawable.header_bg_0_14_13};
	int nheaderBgIds[] = {R.drawable.nheader_bg_0_14_1, R.drawable.nheader_bg_0_14_2, R.drawable.nheader_bg_0_14_3, R.drawable.nheader_bg_0_14_4, R.drawable.nheader_bg_0_14_5, R.drawable.nheader_bg_0_14_6, R.drawable.nheader_bg_0_14_7, R.drawable.nheader_bg_0_14_8, R.drawable.nheader_bg_0_14_9, R.drawable.nheader_bg_0_14_10, R.drawable.nheader_bg_0_14_11, R.drawable.nheader_bg_0_14_12, R.drawable.nheader_bg_0_14_13};
	int bgIds[] = {R.drawable.bg_0_14_1, R.drawable.bg_0_14_2, R.drawable.bg_0_14_3, R.drawable.bg_0_14_4, R.drawable.bg_0_14_5, R.drawable.bg_0_14_6, R.drawable.bg_0_14_7, R.drawable.bg_0_14_8, R.drawable.bg_0_14_9, R.drawable.bg_0_14_10, R.drawable.bg_0_14_11, R.drawable.bg_0_14_12, R.drawable.bg_0_14_13};
	int blurredBgIds[] = {R.drawable.blurred_bg_0_14_1, R.drawable.blurred_bg_0_14_2, R.drawable.blurred_bg_0_14_3, R.drawable.blurred_bg_0_14_4, R.drawable.blurred_bg_0_14_5, R.drawable.blurred_bg_0_14_6, R.drawable.blurred_bg_0_14_7, R.drawable.blurred_bg_0_14_8, R.drawable.blurred_bg_0_14_9, R.drawable.blurred_bg_0_14_10, R.drawable.blurred_bg_0_14_11, R.drawable.blurred_bg_0_14_12, R.drawable.blurred_bg_0_14_13};

	// 14 - 25
	int headerBg14Ids[] = {R.drawable.header_bg_14_25_1, R.drawable.header_bg_14_25_2, R.drawable.header_bg_14_25_3, R.drawable.header_bg_14_25_4, R.drawable.header_bg_14_25_5, R.drawable.header_bg_14_25_6, R.drawable.header_bg_14_25_7, R.drawable.header_bg_14_25_8, R.drawable.header_bg_14_25_9, R.drawable.header_bg_14_25_10};
	int nheaderBg14Ids[] = {R.drawable.nheader_bg_14_25_1, R.drawable.nheader_bg_14_25_2, R.drawable.nheader_bg_14_25_3, R.drawable.nheader_bg_14_25_4, R.drawable.nheader_bg_14_25_5, R.drawable.nheader_bg_14_25_6, R.drawable.nheader_bg_14_25_7, R.drawable.nheader_bg_14_25_8, R.drawable.nheader_bg_14_25_9, R.drawable.nheader_bg_14_25_10};
	int bg14Ids[] = {R.drawable.bg_14_25_1, R.drawable.bg_14_25_2, R.drawable.bg_14_25_3, R.drawable.bg_14_25_4, R.drawable.bg_14_25_5, R.drawable.bg_14_25_6, R.drawable.bg_14_25_7, R.drawable.bg_14_25_8, R.drawable.bg_14_25_9, R.drawable.bg_14_25_10};
	int blurredBg14Ids[] = {R.drawable.blurred_bg_14_25_1, R.drawable.blurred_bg_14_25_2, R.drawable.blurred_bg_14_25_3, R.drawable.blurred_bg_14_25_4, R.drawable.blurred_bg_14_25_5, R.drawable.blurred_bg_14_25_6, R.drawable.blurred_bg_14_25_7, R.drawable.blurred_bg_14_25_8, R.drawable.blurred_bg_14_25_9, R.drawable.blurred_bg_14_25_10};


	// + 25
	int bgSetIds[] = {R.drawable.bg_1, R.drawable.bg_2, R.drawable.bg_3, R.drawable.bg_4, R.drawable.bg_5, R.drawable.bg_6, R.drawable.bg_7, R.drawable.bg_8, R.drawable.bg_9};
	int blurredBgSetIds[] = {R.drawable.blurred_bg_1, R.drawable.blurred_bg_2, R.drawable.blurred_bg_3, R.drawable.blurred_bg_4, R.drawable.blurred_bg_5, R.drawable.blurred_bg_6, R.drawable.blurred_bg_7, R.drawable.blurred_bg_8, R.drawable.blurred_bg_9};
	int headerBgSetIds[] = {R.drawable.header_bg_1, R.drawable.header_bg_2, R.drawable.header_bg_3, R.drawable.header_bg_4, R.drawable.header_bg_5, R.drawable.header_bg_6, R.drawable.header_bg_7, R.drawable.header_bg_8, R.drawable.header_bg_9};
	int nheaderBgSetIds[] = {R.drawable.nheader_bg_1, R.drawable.nheader_bg_2, R.drawable.nheader_bg_3, R.drawable.nheader_bg_4, R.drawable.nheader_bg_5, R.drawable.nheader_bg_6, R.drawable.nheader_bg_7, R.drawable.nheader_bg_8, R.drawable.nheader_bg_9, R.drawable.nheader_bg_10};

	/**
	 * Festival images in the order the switch cases use: christmas, mother's day, father's day,
	 * valentine's day, earth day, teachers day; all four festival arrays must keep that order.
	 */
	int[] festivalBgIds = { R.drawable.christmas_bg, R.drawable.mothers_day_bg, R.drawable.fathers_day_bg,
			R.drawable.valentines_day_bg, R.drawable.earth_day_bg, R.drawable.teachers_day_bg};

	int[] festivalBgBlurredIds = { R.drawable.christmas_bg_blurred, R.drawable.mothers_day_bg_blurred, R.drawable.fathers_day_bg_blurred,
			R.drawable.valentines_day_bg_blurred,  R.drawable.earth_day_bg_blurred, R.drawable.teachers_day_bg_blurred};

	int[] festivalBlurredHeaderIds = { R.drawable.christmas_bg_blurred_header, R.drawable.mothers_day_bg_blurred_header, R.drawable.fathers_day_bg_blurred_header,
			R.drawable.valentines_day_bg_blurred_header, R.drawable.earth_day_bg_blurred_header, R.drawable.teachers_day_bg_blurred_header};

	int[] festivalNotBlurredHeaderIds = {R.drawable.christmas_bg_notblurred_header, R.drawable.mothers_day_bg_notblurred_header, R.drawable.fathers_day_bg_notblurred_header,
			R.drawable.valentines_day_bg_notblurred_header, R.drawable.earth_day_bg_notblurred_header, R.drawable.teachers_day_bg_notblurred_header,};

	
	/**
	 * Shows a toast when AppHelper reports no network, but does not stop the task, so
	 * doInBackground still runs.
	 */
	@Override
	protected void onPreExecute() {		
		super.onPreExecute();
		
		try{
			
			if(!isRetry){
	
				if(!AppHelper.isNetworkAvailable(activity)){
				
					AppHelper.showToast(activity, "Check Internet Connection");
				}
				
			} else {
				
				if(!AppHelper.isNetworkAvailable(activity)){
					
					AppHelper.showToast(activity, "Check Internet Connection");
				}
			}
			
		} catch(Exception e){
			e.printStackTrace();
		}
	}
}

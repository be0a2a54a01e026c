/*
 * Fetches the signed-in user's accounts from the API, parses the XML reply into rows, and sorts
 * those rows into summary cards by the product code in column 9. onPreExecute checks the network
 * and shows a progress dialog. doInBackground posts the enquiry, parses the reply and calls
 * buildCards to group and total the rows. onPostExecute turns the cards into AccountSummary2
 * objects for the ResultCallback. Results also land in the static fields cardSummaries and
 * firstSummary. Failures lead to a new task on the dashboard fragment, or to a dialog whose Retry
 * starts a fresh load and whose Cancel runs a logout.
 */
package com.norletec.application.accounts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.Menu_EbankingActivity;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.fragments2.AccountsDashboardFragment;
import com.norletec.application.model.AccountSummary2;
import com.norletec.application.parser.JsonRowHandler;
import com.norletec.application.tasks.LoginTask2;
import com.norletec.application.tasks.LoginTask3;
import com.norletec.application.tasks.LogoutTask;
import com.norletec.application.tasks.VersionCheckTask;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.GlobalLogoutActivity;
import com.norletec.application.utils.ProgressHelper;
import com.norletec.common.beans.InnerCardBean;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class AccountsTask extends BusyAsyncTask {
    String userId;
    View view;
    ResultCallback callback;
    Activity activity;
    ACProgressFlower progressDialog;
    private ArrayList<String> headers;
    /**
     * Rows as parsed from the reply; buildCards reads this list but never removes from it, so it
     * always holds every parsed row.
     */
    private ArrayList<String[]> accountRows;
    /**
     * Cards from the latest buildCards run, shared by all instances; it is overwritten even when
     * the run produced no cards.
     */
    public static ArrayList<InnerCardBean> cardSummaries;
    /**
     * Working copy of accountRows holding the same array objects; buildCards removes grouped and
     * excluded rows from it, and what remains becomes the Others card.
     */
    private ArrayList<String[]> allRows;
    /**
     * Set in onPostExecute to the first summary built, which is the first non-empty group in the
     * order current, credit card, loan, term, others.
     */
    public static AccountSummary2 firstSummary;

    /**
     * Each list holds product codes compared as exact strings against column 9, so "1000" matches
     * but "01000" or "1000 " does not.
     */
    private ArrayList<String> currentCodes;
    private ArrayList<String> creditCardCodes;
    private ArrayList<String> loanCodes;
    private ArrayList<String> termCodes;
    /**
     * Rows whose code is here are dropped from every card, including Others.
     */
    private ArrayList<String> excludedCodes;
    /**
     * Positions in the leftover list of rows to drop, filled by buildCards in ascending order;
     * each task gets an empty list from its constructor.
     */
    ArrayList<Integer> excludedIndices;
    private List<AccountSummary2> summaries;
    /**
     * Set by onPreExecute when no network is available; doInBackground then skips the request and
     * onPostExecute shows the network dialog.
     */
    boolean loadFailed = false;
    /**
     * Indexed by group: 0 current, 1 credit card, 2 loan, 3 term deposit, 4 others; buildCards
     * uses these fixed indices.
     */
    private Integer[] cardImages = new Integer[]{
            R.drawable.checking_acc_card_img,
            R.drawable.crd_acc_card_img,
            R.drawable.loan_acc_crd_img,
            R.drawable.term_acc_crd_img,
            R.drawable.other_acc_card_img};
    /**
     * Passed to every card as its selected currency.
     */
    String currency = "LBP";
    /**
     * Creates fresh lists on each call; the constructor calls it once, and buildCards needs these
     * lists before it runs.
     */
    private void initCodeLists() {
        currentCodes = new ArrayList<String>();
        creditCardCodes = new ArrayList<String>();
        loanCodes = new ArrayList<String>();
        termCodes = new ArrayList<String>();
        excludedCodes = new ArrayList<String>();

        currentCodes.add("1000");
        currentCodes.add("1001");
        currentCodes.add("1002");
        currentCodes.add("1003");
        currentCodes.add("1004");
        currentCodes.add("1005");
        currentCodes.add("1006");
        currentCodes.add("1007");
        currentCodes.add("1008");
        currentCodes.add("1009");
        currentCodes.add("1010");
        currentCodes.add("1017");
        currentCodes.add("1024");
        currentCodes.add("1025");
        currentCodes.add("1027");
        currentCodes.add("1029");
        currentCodes.add("1030");
        currentCodes.add("1032");
        currentCodes.add("1033");
        currentCodes.add("1035");
        currentCodes.add("1202");
        currentCodes.add("6001");
        currentCodes.add("1036");

        creditCardCodes.add("1011");
        creditCardCodes.add("1012");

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

        termCodes.add("1014");
        termCodes.add("1015");
        termCodes.add("1016");
        termCodes.add("1018");
        termCodes.add("1019");
        termCodes.add("1023");
        termCodes.add("1026");
        termCodes.add("1028");
        termCodes.add("1031");
        termCodes.add("1040");
        termCodes.add("1201");
        termCodes.add("4000");
        termCodes.add("4001");
        termCodes.add("4002");
        termCodes.add("4003");
        termCodes.add("4004");
        termCodes.add("4005");
        termCodes.add("4006");
        termCodes.add("4007");
        termCodes.add("4008");
        termCodes.add("4009");
        termCodes.add("4010");
        termCodes.add("4011");
        termCodes.add("4012");
        termCodes.add("4013");
        termCodes.add("4014");
        termCodes.add("4015");
        termCodes.add("4016");
        termCodes.add("4017");
        termCodes.add("4018");
        termCodes.add("4020");
        termCodes.add("4021");
        termCodes.add("4022");
        termCodes.add("4023");
        termCodes.add("4025");
        termCodes.add("4999");
        termCodes.add("6000");
        termCodes.add("6002");
        termCodes.add("6003");
        termCodes.add("6004");
        termCodes.add("6005");
        termCodes.add("6006");
        termCodes.add("6010");
        termCodes.add("6011");
        termCodes.add("6015");
        termCodes.add("6030");
        termCodes.add("6412");
        termCodes.add("6501");
        termCodes.add("6599");
        termCodes.add("6600");
        termCodes.add("6601");
        termCodes.add("6602");
        termCodes.add("6603");
        termCodes.add("6604");
        termCodes.add("6605");
        termCodes.add("6606");
        termCodes.add("6607");
        termCodes.add("6610");
        termCodes.add("6611");
        termCodes.add("6621");
        termCodes.add("6626");
        termCodes.add("6641");
        termCodes.add("6642");
        termCodes.add("6645");
        termCodes.add("6646");
        termCodes.add("6647");
        termCodes.add("6648");
        termCodes.add("6666");
        termCodes.add("6999");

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
    HashMap<String, ArrayList<String[]>> accountsByType;

    boolean connectionFailed;

    /**
     * Prepares one load attempt; retryCount is the number of automatic retries already made, and
     * it is handed on to any task started from this one.
     */
    public AccountsTask(Activity context, View view, boolean showErrors, boolean forceReload, int retryCount, ACProgressFlower progressDialog, ResultCallback callback) {
        this.activity = context;
        this.view = view;
        this.showErrors = showErrors;
        this.forceReload = forceReload;
        this.retryCount = retryCount;

        this.callback = callback;

        try {
            this.progressDialog = progressDialog;
        } catch (Exception e) {
            e.printStackTrace();
        }

        summaries = new ArrayList<>();

        // The user id sent with the enquiry comes from a different login task depending on the SMS
        // setting.
        if (!AppPreferences.getInstance(activity).isSms()) {
            this.userId = LoginTask3.getUserName();
        } else {
            this.userId = LoginTask2.getUsername();
        }
        excludedIndices = new ArrayList<Integer>();

        // The code lists must exist before doInBackground reaches buildCards.
        initCodeLists();
    }

    // Groups the account rows into summary cards by their product code (column 9).
    private ArrayList<InnerCardBean> buildCards() {
        // One bucket per card type; rows matching none of the four lists stay behind in allRows.
        ArrayList<String[]> current = new ArrayList<String[]>();
        ArrayList<String[]> creditCard = new ArrayList<String[]>();
        ArrayList<String[]> loan = new ArrayList<String[]>();
        ArrayList<String[]> term = new ArrayList<String[]>();
        ArrayList<String[]> excluded = new ArrayList<String[]>();
        // Positions in accountRows of matched rows, in ascending order because the outer loop
        // walks the rows in order.
        ArrayList<Integer> removedIndices = new ArrayList<Integer>();
        // Each row is tested against all four lists in turn, so a code is placed by whichever list
        // contains it.
        for (int i = 0; i < accountRows.size(); i++) {
            for (int j = 0; j < currentCodes.size(); j++) {
                if (accountRows.get(i)[9].equals(currentCodes.get(j))) {
                    current.add(accountRows.get(i));
                    removedIndices.add(i);
                }
            }
            for (int j = 0; j < creditCardCodes.size(); j++) {
                if (accountRows.get(i)[9].equals(creditCardCodes.get(j))) {
                    creditCard.add(accountRows.get(i));
                    removedIndices.add(i);
                }
            }
            for (int j = 0; j < loanCodes.size(); j++) {
                if (accountRows.get(i)[9].equals(loanCodes.get(j))) {
                    loan.add(accountRows.get(i));
                    removedIndices.add(i);
                }
            }
            for (int j = 0; j < termCodes.size(); j++) {
                if (accountRows.get(i)[9].equals(termCodes.get(j))) {
                    term.add(accountRows.get(i));
                    removedIndices.add(i);
                }
            }
        }
        // Removal goes from the highest position down, so earlier removals don't shift the
        // positions still to be used. Because allRows starts as a copy holding the same array
        // objects, remove(Object) takes out exactly that row, since arrays compare by identity.
        for (int i = removedIndices.size() - 1; i >= 0; i--) {
            allRows.remove(allRows.get(removedIndices.get(i)));
        }

        // This is the same list object as allRows, not a copy, so the removals below also change
        // allRows.
        ArrayList<String[]> theOther = allRows;

        // Excluded rows are removed the same way, highest position first; any exception is logged,
        // and the rows removed so far stay removed.
        try {
            for (int i = 0; i < theOther.size(); i++) {
                for (int j = 0; j < excludedCodes.size(); j++) {
                    if (theOther.get(i)[9].equals(excludedCodes.get(j))) {
                        excludedIndices.add(i);
                    }
                }
            }
            for (int i = excludedIndices.size() - 1; i >= 0; i--) {
                theOther.remove(theOther.get(excludedIndices.get(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList<InnerCardBean> innerCardArray = new ArrayList<>();

        // For example, two rows with column 6 "1,500,000" and "250,000.50" give an LBP sum of
        // 1750000.5, stored as "1750000.5"; sums of 10^7 or more print in scientific form, such as
        // "1.5E7".
        if (current.size() > 0) {
            ArrayList<String> accountNumbers = new ArrayList<String>();

            double currentLBP = 0;
            double currentUSD = 0;

            for (int i = 0; i < current.size(); i++) {
                accountNumbers.add(current.get(i)[9]);
                // An empty or non-numeric amount throws NumberFormatException here. Nothing in
                // buildCards catches it, so it ends doInBackground's try block and cardBeans stays
                // null.
                currentLBP += Double.parseDouble(current.get(i)[6].replace(",",""));
                currentUSD += Double.parseDouble(current.get(i)[5].replace(",",""));
            }

            InnerCardBean cb = new InnerCardBean();
            cb.setInnerCardName("Current Accounts Summary");
            cb.setInnerCardSumUSD(currentUSD + "");
            cb.setInnerCardSumLBP(currentLBP + "");
            cb.setInnerCardArrayAcc(current);
            // Each card's image comes from its fixed slot in cardImages.
            cb.setInnerCardImg(cardImages[0]);
            cb.setSelectedCurr(currency);
            innerCardArray.add(cb);
        }

        if (creditCard.size() > 0) {
            ArrayList<String> accountNumbers = new ArrayList<String>();

            double creditCardLBP = 0;
            double creditCardUSD = 0;

            for (int i = 0; i < creditCard.size(); i++) {
                accountNumbers.add(creditCard.get(i)[9]);
                creditCardLBP += Double.parseDouble(creditCard.get(i)[6].replace(",",""));
                creditCardUSD += Double.parseDouble(creditCard.get(i)[5].replace(",",""));
            }

            InnerCardBean cb = new InnerCardBean();
            cb.setInnerCardName("Credit Card Accounts Summary");
            cb.setInnerCardSumUSD(creditCardUSD + "");
            cb.setInnerCardSumLBP(creditCardLBP + "");
            cb.setInnerCardArrayAcc(creditCard);
            cb.setInnerCardImg(cardImages[1]);
            cb.setSelectedCurr(currency);
            innerCardArray.add(cb);
        }

        if (loan.size() > 0) {
            ArrayList<String> accountNumbers = new ArrayList<String>();

            double loanLBP = 0;
            double loanUSD = 0;

            for (int i = 0; i < loan.size(); i++) {
                accountNumbers.add(loan.get(i)[9]);
                loanLBP += Double.parseDouble(loan.get(i)[6].replace(",",""));
                loanUSD += Double.parseDouble(loan.get(i)[5].replace(",",""));
            }

            InnerCardBean cb = new InnerCardBean();
            cb.setInnerCardName("Loan Accounts Summary");
            cb.setInnerCardSumUSD(loanUSD + "");
            cb.setInnerCardSumLBP(loanLBP + "");
            cb.setInnerCardArrayAcc(loan);
            cb.setInnerCardImg(cardImages[2]);
            cb.setSelectedCurr(currency);
            innerCardArray.add(cb);
        }

        if (term.size() > 0) {
            ArrayList<String> accountNumbers = new ArrayList<String>();
            // Term deposits with a zero value in column 4 are left out
            for (int i = term.size() - 1; i >= 0; i--) {
                // Only these three exact spellings count as zero, so "0.000" or "0,00" keeps the
                // row; walking backwards lets remove(i) run without skipping the next row.
                if (term.get(i)[4].equals("0") || term.get(i)[4].equals("0.0") || term.get(i)[4].equals("0.00")) {
                    term.remove(i);
                }
            }


            // If every term row was zero, no term card is added at all.
            if (term.size() != 0) {
                double termLBP = 0;
                double termUSD = 0;
                for (int i = 0; i < term.size(); i++) {
                    accountNumbers.add(term.get(i)[9]);
                    // Column 6 goes into termUSD and column 5 into termLBP, and the setters below
                    // take them crosswise. As with the other groups, the card's USD sum ends up
                    // from column 5 and its LBP sum from column 6.
                    termUSD += Double.parseDouble(term.get(i)[6].replace(",",""));

                    termLBP += Double.parseDouble(term.get(i)[5].replace(",",""));
                }
                InnerCardBean cb = new InnerCardBean();
                cb.setInnerCardName("Term Deposit Accounts Summary");
                cb.setInnerCardSumUSD(termLBP + "");
                cb.setInnerCardSumLBP(termUSD + "");
                cb.setInnerCardArrayAcc(term);
                cb.setInnerCardImg(cardImages[3]);
                cb.setSelectedCurr(currency);
                innerCardArray.add(cb);
            }
        }

        // The Others card carries its rows but empty-string sums, since its amounts are never
        // totalled.
        if (theOther.size() > 0) {
            ArrayList<String[]> realAccounts = new ArrayList<String[]>();
            realAccounts.addAll(accountRows);
            ArrayList<String> accountNumbers = new ArrayList<String>();
            for (int i = 0; i < theOther.size(); i++) {
                accountNumbers.add(theOther.get(i)[9]);
            }


            InnerCardBean cb = new InnerCardBean();
            cb.setInnerCardName("Others");
            cb.setInnerCardSumUSD("");
            cb.setInnerCardSumLBP("");
            cb.setInnerCardArrayAcc(theOther);
            cb.setInnerCardImg(cardImages[4]);
            cb.setSelectedCurr(currency);
            innerCardArray.add(cb);
        }
        // Stored before returning, so the static list is replaced even when innerCardArray is
        // empty.
        cardSummaries = innerCardArray;

        // The activity receives the same list objects the current, credit card and loan cards
        // hold, not copies.
        try {
            if (activity instanceof GlobalLogoutActivity) {
                ((GlobalLogoutActivity) activity).savedLists = current;
                ((GlobalLogoutActivity) activity).savedOptions = creditCard;
                ((GlobalLogoutActivity) activity).savedItems = loan;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return innerCardArray;
    }

    /**
     * Both flags are passed unchanged to any task this one starts, except that user retries force
     * forceReload to false and automatic retries force it to true.
     */
    boolean showErrors, forceReload;

    /**
     * Shown when onPreExecute found no network. The dialog can't be dismissed by tapping outside
     * it, so the user must choose Retry or Cancel.
     */
    private void showNetworkError() {
        try {
            if (!this.activity.isFinishing()) {
                progressDialog.dismiss();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Please check your internet connection");

        builder.setCancelable(false);
        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The progress dialog is dismissed again, in case it was replaced or still
                // showing.
                if (!AccountsTask.this.activity.isFinishing() && progressDialog != null) {
                    progressDialog.dismiss();
                }

                dialog.dismiss();

                // Cancel ends the session through LogoutTask rather than leaving the user on an
                // empty dashboard.
                LogoutTask lt = new LogoutTask(activity, true);
                lt.execute();
            }

        });

        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // A new task is started only when the host is Menu_EbankingActivity, and its
                // current fragment must be an AccountsDashboardFragment for the cast to succeed.
                // The retry count restarts at 0, so a user retry gets the full set of automatic
                // retries again.
                if (activity instanceof Menu_EbankingActivity) {
                    ((AccountsDashboardFragment) ((Menu_EbankingActivity) activity).getCurrentFragment()).loadTask = new AccountsTask(activity, view, showErrors, false, 0, progressDialog, callback);
                    ((AccountsDashboardFragment) ((Menu_EbankingActivity) activity).getCurrentFragment()).loadTask.execute();
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * maxRetries caps automatic retries made through retry().
     */
    int retryCount = 0, maxRetries = 2;

    /**
     * Shown by retry() once the automatic retries are used up; its buttons behave as in
     * showNetworkError.
     */
    private void showAccountsError() {
        try {
            if (!this.activity.isFinishing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("We were unable to get your accounts");

        builder.setCancelable(false);
        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!AccountsTask.this.activity.isFinishing() && progressDialog != null) {
                    progressDialog.dismiss();
                }
                dialog.dismiss();

                LogoutTask lt = new LogoutTask(activity, true);
                lt.execute();
            }
        });

        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // As in showNetworkError, the count restarts at 0 and forceReload is false for a
                // retry chosen by the user.
                if (activity instanceof Menu_EbankingActivity) {
                    ((AccountsDashboardFragment) ((Menu_EbankingActivity) activity).getCurrentFragment()).loadTask = new AccountsTask(activity, view, showErrors, false, 0, progressDialog, callback);
                    ((AccountsDashboardFragment) ((Menu_EbankingActivity) activity).getCurrentFragment()).loadTask.execute();
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected String doInBackground(Void... voids) {
        String response = "";
        // When onPreExecute found no network, nothing is requested and the empty response is
        // returned.
        if (!loadFailed) {
            String mainUrl = VersionCheckTask.getApiUrl();
            try {
                accountsByType = new HashMap<String, ArrayList<String[]>>();
                List<NameValuePair> parms = new ArrayList<NameValuePair>();
                JsonRowHandler rowHandler = new JsonRowHandler();
                // Keys and values pair up by index, so both arrays must keep the same length and
                // order.
                String[] keys = new String[]{"method", "user", "command", "enqaction", "requestType", "enqname", "routineArgs"};
                String[] values = new String[]{"post", userId, "globusCommand", "SELECTION", "OFS.ENQUIRY", "BLF.AI.INCC.MYBLF", "NONE"};
                for (int i = 0; i < keys.length; i++) {
                    parms.add(new BasicNameValuePair(keys[i], values[i]));
                }
                // The reply comes back as one string; sendRequest also receives this task and a
                // fresh copy built with the same arguments.
                response = CookieStore2.sendRequest(activity, mainUrl, parms, AppPreferences.getInstance(activity).isSms(), this,
                        new AccountsTask(activity, view, showErrors, forceReload, retryCount, progressDialog, callback));

                SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();
                // These two features stop the parser from resolving external general and parameter
                // entities in the reply.
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                xr.setContentHandler(rowHandler);

                InputSource inputSource = new InputSource();
                inputSource.setEncoding("UTF-8");
                inputSource.setCharacterStream(new StringReader(response));
                xr.parse(inputSource);

                BankingUtils.logDebugEvent("CustommmPosssii>>>>>>", response);
                // The handler leaves the parsed data rows in rows and the column names in headers.
                accountRows = rowHandler.rows;
                headers = rowHandler.headers;

                // A missing or empty row list skips buildCards, leaving cardBeans null, which
                // sends onPostExecute to the error callback.
                if (accountRows != null && accountRows.size() != 0) {
                    allRows = new ArrayList<>();
                    allRows.addAll(accountRows);

                    // allRows must be filled before this call, since buildCards removes rows from
                    // it.
                    cardBeans = buildCards();
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        // Any exception above, from the request, parsing or amount parsing, is only logged; the
        // response is returned as far as it was obtained.
        return response;
    }

    /**
     * Set only when buildCards finished without throwing; onPostExecute treats null as a failed
     * load.
     */
    ArrayList<InnerCardBean> cardBeans;

    @Override
    protected void onPostExecute(String resp) {
        // The branches run in order: no network, then rows and cards present, then every other
        // case reports an error.
        super.onPostExecute(resp);
        try {
            if (loadFailed) {
                showNetworkError();
            } else if (accountRows != null && accountRows.size() != 0 && cardBeans != null) {

                // Each card becomes one AccountSummary2, in card order, carrying its name, image,
                // sums, rows and currency.
                for (int i = 0; i < cardBeans.size(); i++) {
                    AccountSummary2 entity = new AccountSummary2();
                    entity.setName(cardBeans.get(i).getInnerCardName());
                    entity.setImage(cardBeans.get(i).getInnerCardImg());
                    entity.setSumLbp(cardBeans.get(i).getInnerCardSumLBP());
                    entity.setSumUsd(cardBeans.get(i).getInnerCardSumUSD());
                    entity.setAccounts(cardBeans.get(i).getInnerCardArrayAcc());
                    entity.setCurrency(cardBeans.get(i).getInnerCardCurr());
                    summaries.add(entity);
                }
                if(summaries.size() > 0) {
                    firstSummary = summaries.get(0);
                }
                // summaries is empty here only when buildCards returned no cards, for example when
                // every row was excluded or every term row was zero.
                if (summaries == null || summaries.size() == 0) {
                    try {
                        if (!this.activity.isFinishing()) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The error value is always an empty string, so callers can't tell failure
                    // causes apart through it.
                    callback.onError("");
                } else {
                    try {
                        if (!this.activity.isFinishing()) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callback.onSuccess(summaries);
                }
            } else {
                try {
                    if (!this.activity.isFinishing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached when loading failed or parsing produced no rows or no cards.
                callback.onError("");
            }
        } catch (Exception e) {
            // On this path no callback method runs; only the progress dialog is dismissed.
            e.printStackTrace();
            try {
                if (!this.activity.isFinishing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }

    /**
     * Starting from count 0, the first call launches a task with count 1 and the next launches one
     * with count 2. A call on that task finds 2 < 2 false and shows the accounts dialog instead.
     * When the host isn't Menu_EbankingActivity, nothing happens and the count is unchanged.
     */
    public void retry() {
        if (retryCount < maxRetries) {
            if (activity instanceof Menu_EbankingActivity) {
                this.retryCount++;

                ((AccountsDashboardFragment) ((Menu_EbankingActivity) activity).getCurrentFragment()).loadTask = new AccountsTask(activity, view, showErrors, true, retryCount, progressDialog, callback);

                ((AccountsDashboardFragment) ((Menu_EbankingActivity) activity).getCurrentFragment()).loadTask.execute();

            }
        } else {
            showAccountsError();
        }

    }

    /**
     * Used as a raw type in this class; onSuccess receives the List of AccountSummary2 and onError
     * an empty string.
     */
    public interface ResultCallback<T> {
        void onSuccess(T object);

        void onError(Object error);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Any exception from the network check or from showing the dialog is logged, and the task
        // continues with loadFailed unchanged.
        try {
        if(AppHelper.isNetworkAvailable(activity)){
            // The progress dialog passed to the constructor is replaced here, so later dismiss
            // calls act on this new one.
            progressDialog = ProgressHelper.showProgress(activity

            );
        }else{
            loadFailed = true;
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Fetches the signed-in user's accounts from the banking server on a background thread and groups
 * them into summary cards for the accounts dashboard. onPreExecute checks connectivity first.
 * doInBackground posts an enquiry, parses the reply into string rows and calls buildCardBeans.
 * That method sorts rows into checking, credit card, loan, term deposit and leftover groups by the
 * code in column 9, and totals columns 5 and 6 for each group. onPostExecute turns each card into
 * an AccountSummary2 and reports the list through the callback. On failure it goes to retryLoad,
 * which sets a reload flag on the menu activity or, after the retry limit, shows a dialog offering
 * logout.
 */
package com.norletec.application.ebanking_activities.enrollement.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.norletec.application.R;
import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.ebanking_activities.Menu_EbankingActivity;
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

public class AccountsLoader extends BusyAsyncTask {

    /**
     * Host activity, used for preferences, the network request, dialogs and the static reload
     * flag; retryLoad and the Retry buttons only act on it when it is a Menu_EbankingActivity.
     */
    Activity activity;
    View view;
    /**
     * Both flags are only stored and passed on to the second loader built in doInBackground;
     * nothing else here reads them.
     */
    boolean enabled, allowRetry;

    /**
     * retryCount lets a caller start the retry budget partway: a loader built with retryCount 2
     * goes straight to the error dialog on its first failure. The constructor also fixes userId
     * and fills the code tables, so doInBackground needs nothing more before it runs.
     */
    public AccountsLoader(Activity activity, View view, boolean enabled, boolean allowRetry,
        boolean showOnFailure, int retryCount, AccountsCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.view = view;
        this.enabled = enabled;
        this.allowRetry = allowRetry;
        this.showOnFailure = showOnFailure;
        this.retryCount = retryCount;
        accounts = new ArrayList<>();
        // The user name comes from a different login task depending on the SMS preference; the
        // same flag is later passed to CookieStore2.postRequest.
        if (!AppPreferences.getInstance(activity).isSms()){
            userId = LoginTask3.getUserName();
        }else {
            userId = LoginTask2.getUsername();
        }
        // removedIndexes is a field rather than a local, so its contents stay on the instance
        // after buildCardBeans runs.
        removedIndexes = new ArrayList<>();
        initCodeLists();
    }

    // Account type codes used to group the accounts into summary cards
    private void initCodeLists() {
        // Codes are matched as exact strings against column 9 of each row, so a code with padding
        // or a different width matches nothing and the row falls into the "Others" card.
        checkingCodes = new ArrayList<>();
        creditCardCodes = new ArrayList<>();
        loanCodes = new ArrayList<>();
        termDepositCodes = new ArrayList<>();
        excludedCodes = new ArrayList<>();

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
        checkingCodes.add("4034");
        checkingCodes.add("4037");
        checkingCodes.add("4038");
        checkingCodes.add("4039");
        checkingCodes.add("1036");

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

        // Rows with these codes are dropped from the leftover rows after the four groups are taken
        // out, so they appear on no card at all.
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
     * Builds up to five cards in a fixed order: checking, credit card, loan, term deposit, then
     * "Others". A group with no rows gets no card, so card positions vary from user to user. Needs
     * rows and remainingRows already filled by doInBackground, with remainingRows holding the same
     * row objects as rows. It also publishes the cards through the static cardSummaries and hands
     * three groups to a GlobalLogoutActivity host.
     */
    private ArrayList<InnerCardBean> buildCardBeans() {

        ArrayList<String[]> checkingAccs = new ArrayList<>();
        ArrayList<String[]> creditCardAccs = new ArrayList<>();
        ArrayList<String[]> loanAccs = new ArrayList<>();
        ArrayList<String[]> termDepositAccs = new ArrayList<>();
        ArrayList<String[]> excludedAccs = new ArrayList<>();

        ArrayList<Integer> indexList = new ArrayList<>();

        // Each row is checked against all four code tables with no early exit. It is added to a
        // group once for every matching entry, and its index is recorded each time so it can be
        // taken out of the leftovers.
        for (int i = 0; i < rows.size(); i++) {
            for (int j = 0; j < checkingCodes.size(); j++) {
                if (rows.get(i)[9].equals(checkingCodes.get(j))) {
                    checkingAccs.add(rows.get(i));
                    indexList.add(i);
                }
            }
            for (int j = 0; j < creditCardCodes.size(); j++) {
                if (rows.get(i)[9].equals(creditCardCodes.get(j))) {
                    creditCardAccs.add(rows.get(i));
                    indexList.add(i);
                }
            }
            for (int j = 0; j < loanCodes.size(); j++) {
                if (rows.get(i)[9].equals(loanCodes.get(j))) {
                    loanAccs.add(rows.get(i));
                    indexList.add(i);
                }
            }
            for (int j = 0; j < termDepositCodes.size(); j++) {
                if (rows.get(i)[9].equals(termDepositCodes.get(j))) {
                    termDepositAccs.add(rows.get(i));
                    indexList.add(i);
                }
            }
        }
        // Indexes are positions in rows, which equal positions in remainingRows only while nothing
        // has been removed. Walking from the highest recorded index down keeps the lower positions
        // valid. Each row is removed by object, so the exact row array found at that position is
        // the one dropped.
        for (int i = indexList.size() - 1; i >= 0; i--) {
            remainingRows.remove(remainingRows.get(indexList.get(i)));

        }
        try {

            // Excluded codes are searched only in what remains after the four groups are taken
            // out, so the indexes stored here refer to that shorter list.
            for (int i = 0; i < remainingRows.size(); i++) {
                for (int j = 0; j < excludedCodes.size(); j++) {
                    if (remainingRows.get(i)[9].equals(excludedCodes.get(j))) {
                        removedIndexes.add(i);
                    }
                }
            }

            // Removal again runs from the last stored index to the first, so earlier indexes still
            // point at the same rows when their turn comes.
            for (int i = removedIndexes.size() - 1; i >= 0; i--) {
                remainingRows.remove(remainingRows.get(removedIndexes.get(i)));

            }
        }catch (Exception e){
            e.printStackTrace();
        }

        ArrayList<InnerCardBean> cardBeans = new ArrayList<>();
        // The card order here matches the cardImages order, index 0 to 3, with index 4 used for
        // "Others".
        String[] cardNames = {"Current Accounts Summary","Credit Card Accounts Summary","Loan Accounts Summary","Term Deposit Accounts Summary"};
        // Commas are stripped before parsing, so "1,250.50" becomes 1250.5. An amount that is
        // empty or not numeric makes parseDouble throw. That exception is not caught in this
        // method, so doInBackground's handler catches it and cardBeans stays null.
        if (checkingAccs.size() > 0 ){
            ArrayList<String> accounts  = new ArrayList<>();
            ArrayList<String[]> list = checkingAccs;
            double sumUSD = 0.00 ,sumLBP = 0.00 ;

            for (int i = 0 ; i<list.size() ; i++){
                accounts.add(list.get(i)[9]);
                sumLBP = sumLBP +(Double.parseDouble(list.get(i)[6].replace(",","")));
                sumUSD = sumUSD +(Double.parseDouble(list.get(i)[5].replace(",","")));
            }
            InnerCardBean innerCardBean = new InnerCardBean();
            innerCardBean.setInnerCardName(cardNames[0]);
            innerCardBean.setInnerCardSumUSD(sumUSD+"");
            innerCardBean.setInnerCardSumLBP(sumLBP+"");
            innerCardBean.setInnerCardArrayAcc(list);
            innerCardBean.setInnerCardImg(cardImages[0]);
            innerCardBean.setSelectedCurr(selectedCurrency);
            cardBeans.add(innerCardBean);

        }
        // Same totalling as the checking card: column 6 is summed as the LBP total and column 5 as
        // the USD total.
        if (creditCardAccs.size() > 0 ){
            ArrayList<String> accounts  = new ArrayList<>();
            ArrayList<String[]> list = creditCardAccs;
            double sumUSD = 0.00 ,sumLBP = 0.00 ;

            for (int i = 0 ; i<list.size() ; i++){
                accounts.add(list.get(i)[9]);
                sumLBP = sumLBP +(Double.parseDouble(list.get(i)[6].replace(",","")));
                sumUSD = sumUSD +(Double.parseDouble(list.get(i)[5].replace(",","")));
            }
            InnerCardBean innerCardBean = new InnerCardBean();
            innerCardBean.setInnerCardName(cardNames[1]);
            innerCardBean.setInnerCardSumUSD(sumUSD+"");
            innerCardBean.setInnerCardSumLBP(sumLBP+"");
            innerCardBean.setInnerCardArrayAcc(list);
            innerCardBean.setInnerCardImg(cardImages[1]);
            innerCardBean.setSelectedCurr(selectedCurrency);
            cardBeans.add(innerCardBean);
        }
        // Same totalling as the checking card, over the loan rows.
        if (loanAccs.size() > 0 ){
            ArrayList<String> accounts  = new ArrayList<>();
            ArrayList<String[]> list = loanAccs;
            double sumUSD = 0.00 ,sumLBP = 0.00 ;

            for (int i = 0 ; i<list.size() ; i++){
                accounts.add(list.get(i)[9]);
                sumLBP = sumLBP +(Double.parseDouble(list.get(i)[6].replace(",","")));
                sumUSD = sumUSD +(Double.parseDouble(list.get(i)[5].replace(",","")));
            }
            InnerCardBean innerCardBean = new InnerCardBean();
            innerCardBean.setInnerCardName(cardNames[2]);
            innerCardBean.setInnerCardSumUSD(sumUSD+"");
            innerCardBean.setInnerCardSumLBP(sumLBP+"");
            innerCardBean.setInnerCardArrayAcc(list);
            innerCardBean.setInnerCardImg(cardImages[2]);
            innerCardBean.setSelectedCurr(selectedCurrency);
            cardBeans.add(innerCardBean);

        }
        // Term deposits are filtered before totalling, so a group whose rows all have zero in
        // column 4 produces no card.
        if (termDepositAccs.size() > 0 ){
            ArrayList<String> accounts  = new ArrayList<>();
            ArrayList<String[]> list = termDepositAccs;
            double sumUSD = 0.00, sumLBP = 0.00;

            // Skip term deposits with a zero value in column 4
            for (int i = list.size() -1 ; i>=0; i--){
                // Only the exact strings "0", "0.0" and "0.00" count as zero; a value such as
                // "0,00" or " 0" keeps the row. Removing from the end backwards keeps the
                // remaining indexes in range while the list shrinks.
                if (list.get(i)[4].equals("0") || list.get(i)[4].equals("0.0") || list.get(i)[4].equals("0.00") ){
                    list.remove(i);
                }
            }
            // The local names are swapped here and swapped back in the setters below. The net
            // effect is that the card's USD total comes from column 5 and its LBP total from
            // column 6, as for the other cards.
            if (list.size() != 0){
                for (int i = 0; i < list.size(); i++) {
                    accounts.add(list.get(i)[9]);
                    sumUSD = sumUSD + (Double.parseDouble(list.get(i)[6].replace(",", "")));
                    sumLBP = sumLBP + (Double.parseDouble(list.get(i)[5].replace(",", "")));
                }
                // The sums become text through double concatenation, so 1000 plus 550.5 is stored
                // as "1550.5", and a whole total as "1000.0".
                InnerCardBean innerCardBean = new InnerCardBean();
                innerCardBean.setInnerCardName(cardNames[3]);
                innerCardBean.setInnerCardSumUSD(sumLBP + "");
                innerCardBean.setInnerCardSumLBP(sumUSD + "");
                innerCardBean.setInnerCardArrayAcc(list);
                innerCardBean.setInnerCardImg(cardImages[3]);
                innerCardBean.setSelectedCurr(selectedCurrency);
                cardBeans.add(innerCardBean);
            }
        }
        // The "Others" card lists every row left after grouping and exclusion. Its sums are empty
        // strings rather than totals, because these rows have no shared type.
        if (remainingRows.size() > 0 ){
            ArrayList<String[]> list = new ArrayList<>();
            list.addAll(rows);
            ArrayList<String> accounts  = new ArrayList<>();
            for (int i = 0 ; i<remainingRows.size() ; i++){
                accounts.add(remainingRows.get(i)[9]);

            }
            InnerCardBean innerCardBean = new InnerCardBean();
            innerCardBean.setInnerCardName("Others");
            innerCardBean.setInnerCardSumUSD("");
            innerCardBean.setInnerCardSumLBP("");
            innerCardBean.setInnerCardArrayAcc(remainingRows);
            innerCardBean.setInnerCardImg(cardImages[4]);
            innerCardBean.setSelectedCurr(selectedCurrency);
            cardBeans.add(innerCardBean);

        }
        // Static, so the latest cards are shared by every loader and readable elsewhere without
        // holding this task.
        cardSummaries = cardBeans;

        try {
            // Only checking, credit card and loan rows are handed to the activity; term deposit
            // and leftover rows are not stored there.
            if (activity instanceof GlobalLogoutActivity) {
                ((GlobalLogoutActivity) activity).savedLists = checkingAccs ;
                ((GlobalLogoutActivity) activity).savedOptions = creditCardAccs ;
                ((GlobalLogoutActivity) activity).savedItems = loanAccs ;

            }

        }catch (Exception e){
            e.printStackTrace();
        }


        return cardBeans;
    }


    /**
     * Drawables in card order: checking, credit card, loan, term deposit, others.
     */
    private Integer[] cardImages ={R.drawable.checking_acc_card_img,R.drawable.crd_acc_card_img,R.drawable.loan_acc_crd_img,
            R.drawable.term_acc_crd_img,R.drawable.other_acc_card_img};

    /**
     * onSuccess receives the List of AccountSummary2 built in onPostExecute. onError receives a
     * message string, and it can be called more than once for one load if the failure path
     * repeats.
     */
    public interface AccountsCallback {
        void onSuccess(Object result);
        void onError(Object error);
    }
    /**
     * Summaries built in onPostExecute, one per card and in card order.
     */
    private List<AccountSummary2> accounts;
    /**
     * Every parsed row as a String array. Columns used here: 4 is the zero check for term
     * deposits, 5 and 6 are the summed amounts, and 9 is the type code.
     */
    private ArrayList<String[]> rows;
    /**
     * Starts as a copy of rows and shrinks as grouped and excluded rows are removed; whatever
     * survives forms the "Others" card.
     */
    private ArrayList<String[]> remainingRows;
    private ArrayList<String> messages;
    HashMap<String, ArrayList<String[]>> rowsByKey;
    private ArrayList<String> checkingCodes;
    private ArrayList<String> creditCardCodes;
    private ArrayList<String> loanCodes;
    private ArrayList<String> termDepositCodes;
    private ArrayList<String> excludedCodes;
    /**
     * Copied onto every card as its selected currency; nothing here changes it from the LBP
     * default.
     */
    String selectedCurrency = "LBP";
    ArrayList<InnerCardBean> cardBeans;

    AccountsCallback callback;

    /**
     * Static and set to the first summary on each successful load, so it is usually the checking
     * card when the user has one.
     */
    public static AccountSummary2 selectedAccount;
    public static ArrayList<InnerCardBean> cardSummaries;

    /**
     * Overwritten by the constructor. retryLoad compares it with maxRetries: from 0 it allows two
     * flagged reloads before showing the error dialog.
     */
    int retryCount = 0;
    int maxRetries = 2;

    boolean showOnFailure = false;

    /**
     * Set only by onPreExecute. It makes doInBackground skip the request and makes onPostExecute
     * show the connection dialog instead.
     */
    boolean noNetwork = false;

    /**
     * Any exception from the request, the parse or buildCardBeans is printed and swallowed. The
     * raw reply text is still returned, but cardBeans stays null, which onPostExecute treats as
     * failure.
     */
    @Override
    protected String doInBackground(Void... voids) {
        if (!noNetwork) {
            String serviceUrl = VersionCheckTask.getApiUrl();
            String result = "";
            try {
                rowsByKey = new HashMap<>();
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                JsonRowHandler sax = new JsonRowHandler();

                // The two arrays are paired by position, so any key added to formData needs its
                // value at the same index in formvalue.
                String[] formData = {"method", "user", "command", "enqaction", "requestType",
                    "enqname", "routineArgs"};

                String[] formvalue = {"post", userId, "globusCommand", "SELECTION",
                    "OFS.ENQUIRY", "BLF.AI.INCC.MYBLF", "NONE"};
                for (int i = 0; i < formData.length; i++) {
                    nvps.add(new BasicNameValuePair(formData[i], formvalue[i]));
                }

                // The call is given this task and a fresh loader built with the same settings and
                // the same retryCount. The fresh loader starts with its own empty state.
                result = CookieStore2.postRequest(activity, serviceUrl, nvps,
                    AppPreferences.getInstance(activity).isSms(), AccountsLoader.this,
                    new AccountsLoader(activity, view, enabled, allowRetry, showOnFailure,
                        retryCount, callback));

                SAXParserFactory spf = SAXParserFactory.newInstance();

                SAXParser sp = spf.newSAXParser();

                XMLReader xr = sp.getXMLReader();
                // External general and parameter entities are turned off before parsing, so the
                // reply's DTD cannot pull in outside content.
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                xr.setContentHandler(sax);
                InputSource inputSource = new InputSource();

                inputSource.setEncoding("UTF-8");
                inputSource.setCharacterStream(new StringReader(result));
                xr.parse(inputSource);
                // If the handler leaves rows null, the addAll below throws. That is caught, and
                // cardBeans stays null.
                rows = sax.rows;
                messages = sax.headers;
                remainingRows = new ArrayList<>();
                remainingRows.addAll(rows);
                // An empty reply yields no cards, and onPostExecute reports it as an error.
                if (rows != null && rows.size() > 0) {
                    cardBeans = buildCardBeans();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
        return "";
    }

    /**
     * Runs on the UI thread. The no-network case shows a dialog; otherwise the outcome is either
     * onError followed by retryLoad, or onSuccess with the summaries. Every exception is printed
     * and swallowed, so a failure here leaves the callback uncalled.
     */
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            if (!noNetwork) {
                // onError is called here before callback is null-checked. A null callback makes
                // this line throw, the outer catch swallows it, and retryLoad is skipped.
                if (rows == null || rows.size() == 0 || cardBeans == null) {
                    callback.onError("An error has occured, try again later");
                    retryLoad();
                }else {

                    // Summaries are appended to the list made in the constructor, in the same
                    // order as the cards.
                    for (int i = 0; i < cardBeans.size(); i++) {
                        AccountSummary2 accountSummary = new AccountSummary2();
                        accountSummary.setName(cardBeans.get(i).getInnerCardName());
                        accountSummary.setImage(cardBeans.get(i).getInnerCardImg());
                        accountSummary.setSumLbp(cardBeans.get(i).getInnerCardSumLBP());
                        accountSummary.setSumUsd(cardBeans.get(i).getInnerCardSumUSD());
                        accountSummary.setAccounts(cardBeans.get(i).getInnerCardArrayAcc());
                        accountSummary.setCurrency(cardBeans.get(i).getInnerCardCurr());
                        accounts.add(accountSummary);
                    }

                    if (callback != null) {
                        if (accounts == null || accounts.size() == 0) {
                            callback.onError("An error has occured, try again later");
                            retryLoad();
                        } else {
                            if (accounts.size() > 0) {
                                selectedAccount = accounts.get(0);
                            }
                            callback.onSuccess(accounts);
                        }
                    } else {
                        // With no callback the results are dropped, and retryLoad runs as if the
                        // load had failed.
                        retryLoad();
                    }


                }
            } else {
                showNetworkErrorDialog();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Cancel logs the user out through LogoutTask. Retry does not reload here: it only raises the
     * static flag when the dashboard fragment is showing, and leaves the reload to whatever reads
     * that flag.
     */
    private void showNetworkErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Please check your internet connection");
        builder.setCancelable(false);
        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                new LogoutTask(activity, true).execute();
            }
        });
        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (activity instanceof Menu_EbankingActivity){
                    if (((Menu_EbankingActivity)activity).getCurrentFragment() instanceof
                        AccountsDashboardFragment){
                        Menu_EbankingActivity.accountsReloadPending = true;
                    }
                }
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }


    /**
     * Example: a loader built with retryCount 0 under Menu_EbankingActivity fails, so the count
     * becomes 1 and the reload flag is raised when the dashboard is current. A loader built with
     * retryCount 2 shows the error dialog instead. Under any other activity the count never grows,
     * so while it is below 2 nothing visible happens.
     */
    public void retryLoad() {
        if (retryCount < maxRetries) {
            // The count only goes up under Menu_EbankingActivity, even when the flag is not set
            // because another fragment is showing.
            if (activity instanceof Menu_EbankingActivity) {
                retryCount++;
                if (((Menu_EbankingActivity) activity).getCurrentFragment()
                    instanceof AccountsDashboardFragment) {
                    Menu_EbankingActivity.accountsReloadPending = true;
                }
            }
        } else {
            showAccountsErrorDialog();
        }
    }

    /**
     * Same choices as the network dialog, with a different message: Cancel logs out, and Retry
     * raises the reload flag only while the dashboard fragment is current.
     */
    private void showAccountsErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("We were unable to get your accounts");
        builder.setCancelable(false);
        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                new LogoutTask(activity, true).execute();
            }
        });
        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (activity instanceof Menu_EbankingActivity){
                    if (((Menu_EbankingActivity)activity).getCurrentFragment()
                        instanceof AccountsDashboardFragment){
                        Menu_EbankingActivity.accountsReloadPending = true;
                    }
                }
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Fixed in the constructor and sent as the "user" form value of the enquiry.
     */
    String  userId;
    ArrayList<Integer> removedIndexes;

    /**
     * Runs before doInBackground. If the connectivity check throws, the exception is printed,
     * noNetwork stays false and the request is attempted anyway.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            if (!AppHelper.isNetworkAvailable(activity)) {
                noNetwork = true;
                AppHelper.showNoInternetToast(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Runs a card-list enquiry in the background, parses the XML reply into rows, and then, on the UI
 * thread, turns each row into a CardInfo and fills in its details one card at a time before
 * handing the whole list to a ResultListener. doInBackground builds the request parameters, sends
 * them through CookieStore2 and parses the reply with JsonRowHandler into the results field and a
 * session key. onPostExecute builds the items list. When the first reply holds 20 or more cards,
 * it pages through further lists with CardInfoTask2 until a page returns fewer than 20, and then
 * walks the list with CardsInfoTask, keeping its place in the shared itemIndex and pageNumber
 * fields. Where this code reports an error, it passes an empty string to the listener's onError.
 */
package com.norletec.application.accounts;

import android.app.Activity;
import android.view.View;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import com.norletec.application.model.AccountSummary;
import com.norletec.application.model.CardInfo;
import com.norletec.application.parser.JsonRowHandler;
import com.norletec.application.tasks.VersionCheckTask;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;

/**
 * doInBackground always returns null, so onPostExecute works from the fields set in the background
 * step rather than from its String argument.
 */
public class CardsEnquiryTask extends BusyAsyncTask implements View.OnClickListener {
    /**
     * Cards gathered from the first reply and every later page, in reply order; the detail loop
     * updates them by position, so their order must not change while that loop runs.
     */
    ArrayList<CardInfo> items = new ArrayList<>();
    /**
     * Rows from the first reply, each a String array indexed by column; stays null when the
     * request or the parse fails.
     */
    ArrayList<String[]> results;
    /**
     * Stamped on every card built from the first reply; stays empty if parsing never reached the
     * session info.
     */
    String sessionKey = "";
    Activity activity;
    boolean hideProgress;
    String enquiryType;
    AccountSummary sessionInfo;
    /**
     * The callbacks live in fields because loadPage and loadItem read them when they build each
     * task, so each must be assigned before the first call that uses it.
     */
    CardInfoTask2 pageTask;
    CardInfoTask2.ResultCallback pageCallback;
    CardsInfoTask.ResultCallback itemCallback;
    /**
     * Receives the finished items list on success; the error paths in this class always pass an
     * empty string.
     */
    public interface ResultListener{
        public void onSuccess(Object result);
        public void onError(Object error);
    }
    ResultListener resultListener;
    CardsInfoTask itemTask;

    /**
     * 1-based position of the card whose details are being loaded; 0 until the detail loop starts.
     */
    int itemIndex = 0;
    /**
     * Follow-up page number: starts at 2 for the first extra page and grows by one for each full
     * page.
     */
    int pageNumber = 0;

    public CardsEnquiryTask(Activity activity,boolean hideProgress, String enquiryType, ResultListener resultListener) {
        this.activity = activity;
        this.hideProgress = hideProgress;
        this.enquiryType = enquiryType;
        this.resultListener = resultListener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            String url = VersionCheckTask.getApiUrl();
            JsonRowHandler handler = new JsonRowHandler();
            // Both arrays stay null unless enquiryType is "cards"; the loop below then throws, the
            // catch swallows it, results stays null and onPostExecute reports an error.
            String[] paramNames = null;
            String[] paramValues = null;

            if (enquiryType.equals("cards")) {
                paramNames = new String[]{"method", "requestType", "routineName", "command", "enqname", "enqaction"};
                paramValues = new String[]{
                        "post",
                        "OFS.ENQUIRY",
                        "OS.GET.COMPOSITE.SCREEN.XML",
                        "globusCommand",
                        "BLF.AI.CARD.CLIENT.INFO",
                        "RUN"
                };
            }

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            for (int i = 0; i < paramNames.length; i++) {
                params.add(new BasicNameValuePair(paramNames[i], paramValues[i]));
            }
            // Sends this task, plus a fresh task built with the same arguments, along with the
            // request; the reply is the raw XML text parsed below.
            String response = CookieStore2.sendRequest(this.activity, url, params, AppPreferences.getInstance(this.activity).isSms(), this, new CardsEnquiryTask(this.activity, this.hideProgress, enquiryType, resultListener));

            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // External general and parameter entities are switched off, so the parser does not
            // pull in external entities that the reply refers to.
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xr.setContentHandler(handler);

            InputSource inputSource = new InputSource();
            inputSource.setEncoding("UTF-8");
            inputSource.setCharacterStream(new StringReader(response));
            xr.parse(inputSource);

            // The handler fills rows and result during the parse; if result is null, the next line
            // throws after results is already set, so sessionKey stays empty.
            results = handler.rows;
            sessionInfo = handler.result;
            sessionKey = sessionInfo.getSessionKey();

        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }

    /**
     * Inserts a dash after each group of four characters. The index moves by 5 because each insert
     * lengthens the builder: "1234567812345678" gets dashes at 4, 9 and 14, giving
     * "1234-5678-1234-5678". An empty string comes back unchanged.
     */
    public String insertDashes(String input) {
        try {
            StringBuilder output = new StringBuilder(input);
            for (int i = 4; i < output.length(); i += 5) {
                output.insert(i, "-");
            }
            return output.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the builder throws, such as on a null input, which is then returned as
        // is.
        return input;
    }

    /**
     * Callers pass page 1. For indexes above 20, AppHelper recomputes the page and the in-page
     * index; an index of exactly 20 stays on the given page.
     */
    public void loadItem(int page, int itemIndex) {
        if (itemIndex > 20) {
            page = AppHelper.pageCount(itemIndex);
            itemIndex = AppHelper.reduceMod20(itemIndex);
        }
        // Uses the parameter copy of itemIndex, so any reassignment above never changes the field
        // that the callback reads.
        itemTask = new CardsInfoTask(activity, true, itemIndex, page, items, itemCallback);
        itemTask.execute();
    }

    public void loadPage(int page) {
        pageTask = new CardInfoTask2(activity, true, page, items, pageCallback);
        pageTask.execute();
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            if (results != null) {
                for (int i = 0; i < results.size(); i++) {
                    // The i-- re-checks the slot that the removal shifted down, so consecutive "No
                    // Records Found" rows are all dropped.
                    if (results.get(i)[0].equals("No Records Found")) {
                        results.remove(i);
                        i--;
                    }
                }
            }

            // A null list, or one left empty by the filter, goes straight to onError.
            if (results != null && results.size() != 0) {
                for (int i = 0; i < results.size(); i++) {
                    CardInfo cardInfo = new CardInfo();
                    cardInfo.setDisplayNumber(insertDashes(results.get(i)[0]));
                    // Column 11 is read outside the inner try, so a row with fewer than 12 columns
                    // throws to the outer catch and fails the whole enquiry. Column 12 is
                    // optional.
                    cardInfo.setCardHash(results.get(i)[11]);
                    cardInfo.setSessionKey(sessionKey);
                    try {
                        cardInfo.setOptionalDetail(results.get(i)[12]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    items.add(cardInfo);
                }

                // A first reply of 20 or more cards means more may exist, so all extra pages are
                // fetched before any detail load; fewer cards go straight to the detail loop.
                if (items.size() >= 20) {
                    pageNumber = 2;
                    pageCallback = new CardInfoTask2.ResultCallback() {
                        @Override
                        public void onSuccess(Object result, Object extra) {
                            // These locals shadow the fields: cards from extra pages take the
                            // session key delivered with that page, not the first reply's key.
                            ArrayList<String[]> results = (ArrayList<String[]>) result;
                            String sessionKey = (String) extra;
                            for (int i = 0; i < results.size(); i++) {
                                CardInfo cardInfo = new CardInfo();
                                cardInfo.setDisplayNumber(insertDashes(results.get(i)[0]));
                                cardInfo.setCardHash(results.get(i)[11]);
                                cardInfo.setSessionKey(sessionKey);
                                try {
                                    cardInfo.setOptionalDetail(results.get(i)[12]);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                items.add(cardInfo);
                            }
                            // Only a full page of 20 or more rows asks for the next one; a shorter
                            // page ends the paging.
                            if (results.size() >= 20) {
                                pageNumber = pageNumber + 1;
                                loadPage(pageNumber);
                            } else {
                                // The detail loop starts only after the last page, so it covers
                                // cards from every page.
                                itemIndex = 1;
                                itemCallback = new CardsInfoTask.ResultCallback() {
                                    @Override
                                    public void onSuccess(Object result) {
                                        ArrayList<String[]> results = (ArrayList<String[]>) result;

                                        // The reply's first row describes the card at position
                                        // itemIndex and updates that CardInfo in place; the expiry
                                        // column is split and swapped, so "2712" becomes "12/27".
                                        CardInfo cardInfo = items.get(itemIndex - 1);
                                        cardInfo.setCardDescription(results.get(0)[9]);
                                        //limit details
                                        try {
                                            // The limit columns are optional: a short row stops at
                                            // the first missing one, and the rest of the card is
                                            // still filled.
                                            cardInfo.setPrimaryLimit(results.get(0)[16]);
                                            cardInfo.setSecondaryLimit(results.get(0)[17]);
                                            cardInfo.setSettlementPercentage(results.get(0)[18]);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                                    /*amount*/
                                        cardInfo.setAmount(results.get(0)[7]);

                                                    /*Cardholder Name*/
                                        cardInfo.setCardholderName(results.get(0)[4]);

                                                    /*Exp Date*/
                                        cardInfo.setExpiryDate(results.get(0)[3].substring(2) + "/" + results.get(0)[3].substring(0, 2));

                                                    /*card status*/
                                        cardInfo.setCardStatus(results.get(0)[8]);

                                                    /*currency*/
                                        cardInfo.setCurrency(results.get(0)[10]);
                                        cardInfo.setAccountCurrency(results.get(0)[10]);

                                                    /*Method Of Delivery*/
                                        cardInfo.setDeliveryMethod(results.get(0)[12]);

                                                    /*No of Cards*/
                                        try {
                                            // A non-numeric count falls back to 0 instead of
                                            // failing the card.
                                            cardInfo.setNumberOfCards(Integer.parseInt(results.get(0)[1]));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            cardInfo.setNumberOfCards(0);
                                        }

                                                    /*Card Status Date*/
                                        cardInfo.setStatusDate(results.get(0)[15]);

                                                    /*Status*/
                                        cardInfo.setStatus(results.get(0)[6]);
                                        cardInfo.setCardAccount(results.get(0)[5]);

                                        cardInfo.setCardNumber(results.get(0)[0]);

                                        items.remove(itemIndex - 1);
                                        items.add(itemIndex - 1, cardInfo);

                                        if (itemIndex == 1) {
                                            items.size();
                                        }

                                        itemIndex = itemIndex + 1;
                                        // The loop runs until itemIndex passes items.size(): with
                                        // 3 cards it loads 1, 2 and 3, then calls onSuccess once
                                        // with the full list.
                                        if (itemIndex <= items.size()) {
                                            loadItem(1, itemIndex);
                                        } else {
                                            resultListener.onSuccess(items);
                                        }

                                    }

                                    @Override
                                    public void onError(Object error) {
                                        // One failed detail load ends the loop, and cards after it
                                        // are never loaded.
                                        resultListener.onError("");
                                    }
                                };
                                // itemCallback is assigned just above because loadItem reads it
                                // when it builds the task.
                                loadItem(1, itemIndex);
                            }
                        }

                        @Override
                        public void onError(Object error) {
                            // A failed page load reports an error even though the earlier cards
                            // were already collected.
                            resultListener.onError("");
                        }
                    };
                    // pageCallback must be set before this call, since loadPage hands it to the
                    // new task.
                    loadPage(pageNumber);
                } else {
                    // With fewer than 20 cards there is no paging, and the same detail loop starts
                    // at the first card.
                    itemIndex = 1;

                    itemCallback = new CardsInfoTask.ResultCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            ArrayList<String[]> results = (ArrayList<String[]>) result;
                            CardInfo cardInfo = items.get(itemIndex - 1);

                            cardInfo.setCardDescription(results.get(0)[9]);
                            //limit details
                            try {
                                cardInfo.setPrimaryLimit(results.get(0)[16]);
                                cardInfo.setSecondaryLimit(results.get(0)[17]);
                                cardInfo.setSettlementPercentage(results.get(0)[18]);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                                        /*amount*/
                            cardInfo.setAmount(results.get(0)[7]);

                                        /*Cardholder Name*/
                            cardInfo.setCardholderName(results.get(0)[4]);

                                        /*Exp Date*/
                            cardInfo.setExpiryDate(results.get(0)[3].substring(2) + "/" + results.get(0)[3].substring(0, 2));

                                        /*card status*/
                            cardInfo.setCardStatus(results.get(0)[8]);

                                        /*currency*/
                            cardInfo.setCurrency(results.get(0)[10]);
                            cardInfo.setAccountCurrency(results.get(0)[10]);

                                        /*Method Of Delivery*/
                            cardInfo.setDeliveryMethod(results.get(0)[12]);

                                        /*No of Cards*/
                            try {
                                cardInfo.setNumberOfCards(Integer.parseInt(results.get(0)[1]));
                            } catch (Exception e) {
                                e.printStackTrace();
                                cardInfo.setNumberOfCards(0);
                            }

                                        /*Card Status Date*/
                            cardInfo.setStatusDate(results.get(0)[15]);

                                        /*Status*/
                            cardInfo.setStatus(results.get(0)[6]);
                            cardInfo.setCardAccount(results.get(0)[5]);

                            cardInfo.setCardNumber(results.get(0)[0]);

                            items.remove(itemIndex - 1);
                            items.add(itemIndex - 1, cardInfo);

                            if (itemIndex == 1) {
                                items.size();
                            }

                            itemIndex = itemIndex + 1;
                            if (itemIndex <= items.size()) {
                                loadItem(1, itemIndex);
                            } else {
                                resultListener.onSuccess(items);
                            }

                        }

                        @Override
                        public void onError(Object error) {
                            resultListener.onError("");
                        }
                    };
                    loadItem(1, itemIndex);
                }
            } else {
                resultListener.onError("");
            }
        } catch (Exception e) {
            e.printStackTrace();

            // An exception while building cards, such as a short row, is reported as an error.
            resultListener.onError("");
        }
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // Without a connection it only shows a toast; the background request is not cancelled.
            if (!AppHelper.isNetworkAvailable(this.activity)) {
                AppHelper.showNoInternetToast(this.activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}

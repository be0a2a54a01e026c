/*
 * Runs one of three list enquiries (cards, insurance policies or safe box) in the background and
 * shows the returned items in a ViewPager with a scrolling dot indicator, or shows a no-data text
 * when nothing comes back. The first XML reply is parsed into rows, which are filtered and turned
 * into CardInfo objects. A reply of 20 or more rows triggers CardInfoTask2 page fetches until a
 * short page arrives, and then CardsInfoTask loads each card's details in turn. Each detail reply
 * updates the pager directly: the first one creates the adapter and attaches the indicator, and
 * later ones tell the adapter which position changed. A progress dialog opened in onPreExecute is
 * closed through guarded dismiss calls on the success, error and empty paths.
 */
package com.norletec.application.accounts;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator;

import com.norletec.application.adapters.CardsPagerAdapter;
import com.norletec.application.model.AccountSummary;
import com.norletec.application.model.CardInfo;
import com.norletec.application.parser.JsonRowHandler;
import com.norletec.application.tasks.VersionCheckTask;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

/**
 * doInBackground always returns null; onPostExecute reads the results and sessionKey fields that
 * it set.
 */
public class EnquiryPagerTask extends BusyAsyncTask implements View.OnClickListener {
    /**
     * Cards gathered from the first reply and every later page; the adapter is given this same
     * list, and the detail loop updates it by position.
     */
    ArrayList<CardInfo> items = new ArrayList<>();
    ArrayList<String[]> results;
    String sessionKey = "";
    Activity activity;
    boolean hideProgress;
    String enquiryType;
    AccountSummary sessionInfo;
    CardInfoTask2 pageTask;
    CardInfoTask2.ResultCallback pageCallback;
    CardsInfoTask.ResultCallback itemCallback;

    CardsInfoTask itemTask;

    /**
     * The views are looked up once in the constructor and changed only from onPostExecute and the
     * callbacks.
     */
    ViewPager viewPager;
    ScrollingPagerIndicator pagerIndicator;
    TextView noDataView;
    /**
     * Null when hideProgress is set or when there was no network in onPreExecute; every dismiss
     * sits in a try, so a null dialog is caught there.
     */
    ACProgressFlower progressDialog;

    /**
     * 1-based position of the card being detailed; the first-position case builds the adapter, and
     * later positions only refresh it.
     */
    int itemIndex = 0;
    int pageNumber = 0;

    /**
     * The activity's layout must contain the three views, because the indicator is used right away
     * and a missing one would throw here.
     */
    public EnquiryPagerTask(Activity activity, boolean hideProgress, String enquiryType) {
        this.activity = activity;
        this.hideProgress = hideProgress;
        this.enquiryType = enquiryType;

        noDataView = activity.findViewById(R.id.noDataTxt);

        viewPager = activity.findViewById(R.id.vpCards);

        pagerIndicator = activity.findViewById(R.id.indicator);
        pagerIndicator.setSelectedDotColor(AgeThemeResources.getTierOrangeColor(activity));
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            String url = VersionCheckTask.getApiUrl();
            JsonRowHandler handler = new JsonRowHandler();
            String[] paramNames = null;
            String[] paramValues = null;

            // Each supported type picks its own enquiry name; any other value leaves both arrays
            // null, so the loop below throws, results stays null and the no-data path runs.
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
            } else if (enquiryType.equals("insurance_policies")) {
                paramNames = new String[]{"method", "requestType", "routineName", "command", "enqname", "enqaction"};
                paramValues = new String[]{
                        "post",
                        "OFS.ENQUIRY",
                        "OS.GET.COMPOSITE.SCREEN.XML",
                        "globusCommand",
                        "BLF.AI.INSURANCE.MYBLF",
                        "RUN"
                };
            } else if (enquiryType.equals("safe_box")) {
                // The safe-box request sends seven parameters, adding routineArgs and using a
                // different enqaction, so both arrays must stay the same length.
                paramNames = new String[]{"method", "requestType", "routineName", "routineArgs", "command", "enqname", "enqaction"};
                paramValues = new String[]{
                        "post",
                        "OFS.ENQUIRY",
                        "OS.GET.COMPOSITE.SCREEN.XML",
                        "NONE",
                        "globusCommand",
                        "BLF.AI.NOFILE.SAFEBOX",
                        "SELECTION"
                };
            }

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            for (int i = 0; i < paramNames.length; i++) {
                params.add(new BasicNameValuePair(paramNames[i], paramValues[i]));
            }
            // Sends this task, plus a fresh task built with the same constructor arguments, along
            // with the request; the constructor runs again here and repeats its view lookups.
            String response = CookieStore2.sendRequest(this.activity, url, params, AppPreferences.getInstance(this.activity).isSms(), this, new EnquiryPagerTask(this.activity, this.hideProgress, enquiryType));

            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // External entities are switched off, so the parser does not include external content
            // that the reply refers to.
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xr.setContentHandler(handler);

            InputSource inputSource = new InputSource();
            inputSource.setEncoding("UTF-8");
            inputSource.setCharacterStream(new StringReader(response));
            xr.parse(inputSource);

            // If result is null, the next line throws after results is already set, so the rows
            // still show but sessionKey stays empty.
            results = handler.rows;
            sessionInfo = handler.result;
            sessionKey = sessionInfo.getSessionKey();

        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }

    /**
     * Adds a dash after every four characters, so "1234567812345678" becomes
     * "1234-5678-1234-5678"; a null input throws inside the try and is returned unchanged.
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
        return input;
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    /**
     * Callers pass page 1; AppHelper remaps the page and index only above 20. The false flag
     * differs from the listener-based flow.
     */
    public void loadItem(int page, int itemIndex) {
        if (itemIndex > 20) {
            page = AppHelper.pageCount(itemIndex);
            itemIndex = AppHelper.reduceMod20(itemIndex);
        }
        // The parameter copy of itemIndex is sent, so a remap here never changes the field that
        // the callback uses.
        itemTask = new CardsInfoTask(activity, false, itemIndex, page, items, itemCallback);
        itemTask.execute();
    }

    public void loadPage(int page) {
        pageTask = new CardInfoTask2(activity, false, page, items, pageCallback);
        pageTask.execute();
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            if (results != null) {
                for (int i = 0; i < results.size(); i++) {
                    // The i-- re-checks the shifted slot, so adjacent "No Records Found" rows are
                    // all removed.
                    if (results.get(i)[0].equals("No Records Found")) {
                        results.remove(i);
                        i--;
                    }
                }
            }

            if (results != null && results.size() != 0) {
                // The pager is shown before any details load, and the adapter is set only when the
                // first detail reply arrives.
                noDataView.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);

                for (int i = 0; i < results.size(); i++) {
                    CardInfo cardInfo = new CardInfo();
                    cardInfo.setDisplayNumber(insertDashes(results.get(i)[0]));
                    // Column 11 is read outside the inner try, so a row with fewer than 12 columns
                    // throws to the outer catch and shows the no-data view.
                    cardInfo.setCardHash(results.get(i)[11]);
                    cardInfo.setSessionKey(sessionKey);
                    try {
                        cardInfo.setOptionalDetail(results.get(i)[12]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    items.add(cardInfo);
                }

                // Twenty or more first-reply cards mean more pages may exist, so all pages are
                // fetched before any detail load.
                if (items.size() >= 20) {
                    pageNumber = 2;
                    pageCallback = new CardInfoTask2.ResultCallback() {
                        @Override
                        public void onSuccess(Object result, Object extra) {
                            ArrayList<String[]> results = (ArrayList<String[]>) result;
                            // Shadows the field, so cards from extra pages carry the session key
                            // that came with their page.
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
                            // A full page of 20 or more asks for the next one, and a shorter page
                            // starts the detail loop.
                            if (results.size() >= 20) {
                                pageNumber = pageNumber + 1;
                                loadPage(pageNumber);
                            } else {
                                itemIndex = 1;
                                itemCallback = new CardsInfoTask.ResultCallback() {
                                    @Override
                                    public void onSuccess(Object result) {
                                        try {
                                            // The dialog is dismissed as soon as any detail reply
                                            // arrives and again at the end; both calls are
                                            // guarded.
                                            if (!activity.isFinishing() && !hideProgress) {
                                                progressDialog.dismiss();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        ArrayList<String[]> results = (ArrayList<String[]>) result;

                                        // The first reply row fills the card at itemIndex. The
                                        // expiry column has its halves swapped, so "2712" becomes
                                        // "12/27".
                                        CardInfo cardInfo = items.get(itemIndex - 1);
                                        cardInfo.setCardDescription(results.get(0)[9]);
                                        //limit details
                                        try {
                                            // A short row stops at the first missing limit column,
                                            // and the rest of the card is still filled.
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
                                            // A count that is not a number is stored as 0.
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

                                        // The first detail reply creates the adapter over the
                                        // shared items list and attaches the indicator, so later
                                        // replies only need to refresh one position.
                                        if (itemIndex == 1) {
                                            CardsPagerAdapter pagerAdapter = new CardsPagerAdapter(activity, items);
                                            viewPager.setAdapter(pagerAdapter);

                                            // Only with more than one card: clipping is turned off
                                            // and the page margin is negative, so neighbouring
                                            // pages show beside the current one, and three pages
                                            // on each side stay loaded.
                                            if (items.size() > 1) {
                                                //Set Compound Padding
                                                viewPager.setClipChildren(false);
                                                viewPager.setClipToPadding(false);

                                                viewPager.setOffscreenPageLimit(3);
                                                //set margin
                                                viewPager.setPageMargin(-AppHelper.dpToPx(activity, 13));
                                            }

                                            pagerIndicator.attachToPager(viewPager);
                                            pagerIndicator.setVisibility(View.VISIBLE);
                                        } else {
                                            // Relies on the adapter set when itemIndex was 1; it
                                            // passes the changed position as a 0-based index.
                                            CardsPagerAdapter adapter = (CardsPagerAdapter) viewPager.getAdapter();
                                            adapter.setCards(items, itemIndex - 1);
                                        }

                                        itemIndex = itemIndex + 1;
                                        // When itemIndex passes items.size() the loop simply
                                        // stops, because this class has no listener to notify.
                                        if (itemIndex <= items.size()) {
                                            loadItem(1, itemIndex);
                                        }

                                        try {
                                            if (!activity.isFinishing() && !hideProgress) {
                                                progressDialog.dismiss();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }

                                    @Override
                                    public void onError(Object error) {
                                        try {
                                            if (!activity.isFinishing() && !hideProgress) {
                                                progressDialog.dismiss();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Shows the error object as a toast and ends the detail
                                        // loop; cards not yet detailed keep only their list
                                        // fields.
                                        AppHelper.showToast(activity, (String) error);
                                    }
                                };
                                loadItem(1, itemIndex);
                            }
                        }

                        @Override
                        public void onError(Object error) {
                            // A failed page load hides the pager and shows the no-data view, even
                            // though the first page's cards were built.
                            dismissProgress();
                            viewPager.setVisibility(View.GONE);
                            noDataView.setVisibility(View.VISIBLE);
                        }
                    };
                    // pageCallback is assigned above because loadPage passes it to the new task.
                    loadPage(pageNumber);
                } else {
                    // With fewer than 20 cards there is no paging, and details load from the first
                    // card.
                    itemIndex = 1;

                    itemCallback = new CardsInfoTask.ResultCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            ArrayList<String[]> results = (ArrayList<String[]>) result;
                            // The same column mapping as the paged branch, but the dialog is
                            // dismissed only after the pager has been updated.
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

                            // Builds the adapter and indicator on the first card, then updates one
                            // position per reply afterwards.
                            if (itemIndex == 1) {
                                CardsPagerAdapter pagerAdapter = new CardsPagerAdapter(activity, items);
                                viewPager.setAdapter(pagerAdapter);

                                if (items.size() > 1) {
                                    //Set Compound Padding
                                    viewPager.setClipChildren(false);
                                    viewPager.setClipToPadding(false);

                                    viewPager.setOffscreenPageLimit(3);
                                    //set margin
                                    viewPager.setPageMargin(-AppHelper.dpToPx(activity, 13));
                                }


                                pagerIndicator.attachToPager(viewPager);
                                pagerIndicator.setVisibility(View.VISIBLE);
                            } else {
                                CardsPagerAdapter adapter = (CardsPagerAdapter) viewPager.getAdapter();
                                adapter.setCards(items, itemIndex - 1);
                            }

                            itemIndex = itemIndex + 1;
                            // The loop continues until every card is detailed: with 3 cards it
                            // loads positions 1, 2 and 3 and then stops.
                            if (itemIndex <= items.size()) {
                                loadItem(1, itemIndex);
                            }

                            try {
                                if (!activity.isFinishing() && !hideProgress) {
                                    progressDialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(Object error) {
                            try {
                                if (!activity.isFinishing() && !hideProgress) {
                                    progressDialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The error is cast to String for the toast.
                            AppHelper.showToast(activity, (String) error);
                        }
                    };
                    loadItem(1, itemIndex);
                }
            } else {
                // An empty or failed first reply shows the no-data view and a toast, and closes
                // the dialog.
                noDataView.setVisibility(View.VISIBLE);
                AppHelper.showToast(activity, "No data found.");
                dismissProgress();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An exception while building cards shows the no-data view but leaves the pager's
            // visibility as it was.
            noDataView.setVisibility(View.VISIBLE);
            dismissProgress();
        }
    }

    /**
     * Dismisses only while the activity is alive and a dialog was requested; a null dialog's
     * exception lands in the catch.
     */
    private void dismissProgress() {
        try {
            if (!activity.isFinishing() && !hideProgress) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // The dialog opens only with a connection and when hideProgress is false. Without a
            // connection only a toast is shown, and the request still runs.
            if (AppHelper.isNetworkAvailable(this.activity)) {
                if (!hideProgress) {
                    progressDialog = ProgressHelper.showProgress(activity);
                }
            } else {
                AppHelper.showNoInternetToast(this.activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}

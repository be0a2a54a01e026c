/*
 * Loads inbox messages into a ListView, either replacing the list or appending a further page. The
 * constructor takes the list, swipe-refresh layout, empty-state text and load-more spinner from
 * the given view. onPreExecute sets loading and shows progress. doInBackground sends the message
 * enquiry and parses the XML reply into rows plus a status message. It uses RUN as the action for
 * a fresh load, or the page number when loading more. onPostExecute clears the loading state,
 * drops no-record rows, and either sets a new MessageAdapter or adds the rows to the current one.
 * The public loading, noData and loadMore fields expose the task's state.
 */
package com.norletec.application.accounts;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.adapters2.MessageAdapter;
import com.norletec.application.model.AccountSummary;
import com.norletec.application.parser.JsonRowHandler;
import com.norletec.application.tasks.VersionCheckTask;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class InboxLoadTask extends BusyAsyncTask implements View.OnClickListener {
    ACProgressFlower progressDialog;
    /**
     * True from onPreExecute until onPostExecute begins.
     */
    public boolean loading = false;
    public boolean noData = false;
    MessageAdapter adapter;
    ArrayList<String[]> rows;
    AccountSummary details;
    ListView inboxList;
    Activity activity;
    ProgressBar loadMoreProgress;
    /**
     * Sent as the enquiry action when loadMore is set; values above 1 also make onPreExecute show
     * the load-more spinner.
     */
    int page;
    View view;
    TextView emptyText;
    /**
     * When true, no progress dialog is shown or dismissed.
     */
    boolean silent;

    public boolean loadMore;
    SwipeRefreshLayout swipeRefresh;
    String message;

    public InboxLoadTask(Activity activity, View view, boolean silent, int page, boolean loadMore) {
        this.activity = activity;
        this.silent = silent;
        this.page = page;
        this.loadMore = loadMore;
        this.view = view;
        this.inboxList = (ListView) view.findViewById(R.id.inboxList);
        this.swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeInbox);
        this.emptyText = (TextView) view.findViewById(R.id.noDataTxt);
        this.loadMoreProgress = (ProgressBar) view.findViewById(R.id.loadMoreProgress);
    }

    @Override
    protected String doInBackground(Void... Unused) {
        String xmlResult="";

        try {
            String url =VersionCheckTask.getApiUrl();

            JsonRowHandler parser = new JsonRowHandler();

                String[] headings = new String[]{"method",
                        "requestType", "routineName", "command", "enqname", "enqaction"};

                String[] items = new String[]{"post",
                        "OFS.ENQUIRY", "OS.GET.COMPOSITE.SCREEN.XML", "globusCommand",
                        "BLF.AI.MESSAGE.IN", "RUN"};

                List<NameValuePair> headingsItems = new ArrayList<NameValuePair>();

            // A fresh load sends RUN as the action and the result replaces the list in
            // onPostExecute.
            if (!loadMore) {
                for (int h = 0; h < headings.length; h++) {
                    headingsItems.add(new BasicNameValuePair(headings[h], items[h]));
                }

                xmlResult = CookieStore2.sendRequest(activity, url, headingsItems, AppPreferences.getInstance(activity).isSms(), this, new InboxLoadTask(activity, view, silent, page, loadMore));

            } else {
                // When loading more, the page number is sent as the enquiry action
                String[] headings2 = new String[]{"method",
                        "requestType", "routineName", "command", "enqname", "enqaction"};

                // The page number becomes the action text, so page 3 is sent as "3".
                String[] items2 = new String[]{"post",
                        "OFS.ENQUIRY", "OS.GET.COMPOSITE.SCREEN.XML", "globusCommand",
                        "BLF.AI.MESSAGE.IN", page + ""};


                for (int h = 0; h < headings2.length; h++)
                    headingsItems.add(new BasicNameValuePair(headings2[h], items2[h]));

                xmlResult = CookieStore2.sendRequest(activity, url, headingsItems, AppPreferences.getInstance(activity).isSms(), this, new InboxLoadTask(activity, view, silent, page, loadMore));

            }

                SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                xr.setContentHandler(parser);


                InputSource source = new InputSource();
                source.setEncoding("UTF-8");
                source.setCharacterStream(new StringReader(xmlResult));
                xr.parse(source);

                // The first result's value is kept as the status message; an empty or missing
                // result list sets it to "".
                try {
                    message = parser.results.get(0).getValue();
                } catch (Exception e) {
                    e.printStackTrace();
                    message = "";
                }
                rows = parser.rows;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns the raw XML, which is still "" if the request threw.
        return xmlResult;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);


        try {
            // Cleared first so the flag shows the task finished even if later steps throw.
            loading = false;
            swipeRefresh.setRefreshing(false);


            // Dismisses only a dialog that onPreExecute actually created, which happens only for
            // non-silent loads with network.
            if (!activity.isFinishing() && !silent && progressDialog != null)
                progressDialog.dismiss();

            if (message.contains("-")) {
                if (!message.contains("NO DATA TO DISPLAY")) {

                    if (AppHelper.isIndexBelowTotal(message)) {
                        noData = false;
                    } else
                        noData = true;

                }
            }


            // noData becomes true only for a single row whose first cell contains the no-data
            // marker. One row ["NO DATA TO DISPLAY", ...] gives true, and two rows give false.
            // When it is true the list is left as it was.
            if (rows.size() == 1 && rows.get(0)[0].contains("NO DATA TO DISPLAY")) {
                noData = true;
            } else
                noData = false;


            // Removes "No Records Found" rows in any letter case; x is decremented so the row that
            // shifts into the slot is also checked.
            for (int x = 0; x < rows.size(); x++) {
                if (rows.get(x)[0].equalsIgnoreCase("No Records Found")) {
                    rows.remove(x);
                    x--;
                }
            }


            if (!noData) { //Data is found.

                if (rows != null && rows.size() != 0) {

                    emptyText.setVisibility(View.GONE);


                    if (rows.size() > 0) {
                        if (!loadMore) {

                            // Clearing and then setting a fresh adapter over rows replaces any
                            // earlier page. This local adapter shadows the field, which is set
                            // only when appending.
                            inboxList.setAdapter(null);

                            MessageAdapter adapter = new MessageAdapter(activity, rows, true);
                            inboxList.setAdapter(adapter);
                        } else {
                            try {
                                // Appending needs the current adapter to be a MessageAdapter. Any
                                // failure, such as no adapter yet, is ignored and the new rows are
                                // not shown.
                                adapter = (MessageAdapter) inboxList.getAdapter();
                                adapter.addItems(rows, activity);
                                adapter.notifyDataSetChanged();
                            } catch (Exception ex) {

                            }

                        }
                    } else {
                        if (!loadMore) {
                            emptyText.setVisibility(View.VISIBLE);
                        }
                    }

                    loadMoreProgress.setVisibility(View.GONE);
                } else {
                    // Reached when no rows remain, for example when every row was a "No Records
                    // Found" row and was removed above.
                    AppHelper.showToast(activity, "No data found.");

                    emptyText.setVisibility(View.VISIBLE);

                }
            }

            loadMoreProgress.setVisibility(View.GONE);

            // Final empty-state check: with no adapter set, getCount throws, and the catch also
            // shows the empty text.
            try {
                MessageAdapter adapter = (MessageAdapter) inboxList.getAdapter();
                if (adapter.getCount() <= 0) {
                    emptyText.setVisibility(View.VISIBLE);
                }
            } catch (Exception nodata) {
                nodata.printStackTrace();
                emptyText.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            // A failure above, such as a null message or null rows after a failed request, still
            // hides the spinner and shows the empty text when no rows were parsed.
            loadMoreProgress.setVisibility(View.GONE);
            if (rows == null || rows.size() == 0) {
                emptyText.setVisibility(View.VISIBLE);
            }

            e.printStackTrace();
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
            loading = true;
            // Without network only a toast is shown. loading stays true until onPostExecute clears
            // it.
            if (AppHelper.isNetworkAvailable(activity)) {
                if (!silent)
                    this.progressDialog = ProgressHelper.showProgress(activity);

                if (page > 1) {
                    loadMoreProgress.setVisibility(View.VISIBLE);
                }
            } else {
                AppHelper.showNoInternetToast(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}

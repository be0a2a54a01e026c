/*
 * Loads one page of the beneficiary list and shows it in a swipe-refresh ListView. The constructor
 * looks up the list, empty-state, refresh and load-more views inside the given view.
 * doInBackground posts an enquiry for the requested page and parses the reply string twice: once
 * into rows, and once into a summary whose message decides hasError. onPostExecute drops
 * placeholder rows, then shows the empty state, installs a new adapter for page 1, or appends to
 * the current adapter for later pages.
 */
package com.norletec.application.beneficiary;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.adapters2.BeneficiaryAdapter;
import com.norletec.application.model.AccountSummary;
import com.norletec.application.parser.DataTable;
import com.norletec.application.parser.JsonRowHandler;
import com.norletec.application.parser.TableHandler;
import com.norletec.application.tasks.VersionCheckTask;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;
import com.norletec.application.utils.ShowcaseHelper;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class BeneficiaryListTask extends BusyAsyncTask {
    ACProgressFlower progressDialog;
    DataTable requestHandler;
    Activity activity;
    AccountSummary responseData;
    ArrayList<String[]> rows;
    /**
     * Public flags that callers can read. loading is true from onPreExecute until onPostExecute
     * starts; hasError is set from the summary message.
     */
    public boolean hasError = false, loading;
    /**
     * Starts empty, so a failed request leaves it "" and hasError becomes true.
     */
    String message = "";
    BeneficiaryAdapter adapter = null;
    SwipeRefreshLayout swipeRefresh;
    int page;
    View view;
    RelativeLayout noDataLayout;
    /**
     * When true, no progress dialog is shown.
     */
    boolean silent;
    /**
     * Set only by the background catch. It picks the error toast over the no-data toast.
     */
    boolean requestFailed = false;
    ListView listView;
    ProgressBar loadMoreProgress;
    public BeneficiaryListTask(Activity activity, View view, boolean silent, int page) {
        this.activity = activity;
        this.view = view;
        this.silent = silent;
        this.page = page;


        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeBenef);
        noDataLayout = (RelativeLayout) view.findViewById(R.id.noDataLin);
        listView = (ListView) view.findViewById(R.id.benefList);
        loadMoreProgress = (ProgressBar) view.findViewById(R.id.loadMoreProg);

        // Later pages show the small load-more spinner instead of a dialog.
        if(page > 1)
            loadMoreProgress.setVisibility(View.VISIBLE);
    }

    @Override
    protected String doInBackground(Void... voids) {
        try
        {
            String url = VersionCheckTask.getApiUrl();
           JsonRowHandler requestHandler = new JsonRowHandler();
            TableHandler tableHandler = new TableHandler();



            String enqActionValue;

            // Page 1 and below send RUN. Page 3, for example, sends the string "3" as enqaction.
            if(page >= 2)
            {
                enqActionValue = ""+page;
            }
            else
            {
                enqActionValue = "RUN";
            }

            // Parallel arrays of six keys and six values; the loop pairs them by index.
            String[] elementsArr = new String[] { "method", "requestType", "routineName",  "command", "enqname", "enqaction" };
            String[] valuesArr = new String[] { "post", "OFS.ENQUIRY", "OS.GET.COMPOSITE.SCREEN.XML",  "globusCommand", "BLF.AI.NOFILE.BEN", enqActionValue };

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            for(int i = 0; i <elementsArr.length; i++)
            {
                params.add(new BasicNameValuePair(elementsArr[i], valuesArr[i]));
            }



            AppPreferences appPreferences =  AppPreferences.getInstance(activity);
            // The reply is read whole into a string so it can be parsed twice below. This task and
            // a fresh one with the same arguments are both passed to the post call.
            String response = CookieStore2.postForString(activity, url, params, appPreferences.isSms(), BeneficiaryListTask.this, new BeneficiaryListTask(activity, view, silent, page));


            // First pass: JsonRowHandler collects the rows.
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader xr = parser.getXMLReader();

            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            xr.setContentHandler(requestHandler);

            InputSource is = new InputSource();
            is.setEncoding("UTF-8");
            Reader reader = new StringReader(response);
            is.setCharacterStream(reader);
            xr.parse(is);

            // Second pass over the same string: TableHandler builds the summary whose message is
            // read below. A new reader is needed because the first one is already exhausted.
            SAXParserFactory factory2 = SAXParserFactory.newInstance();
            SAXParser parser2 = factory2.newSAXParser();
            XMLReader xr2 = parser2.getXMLReader();

            xr2.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr2.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            xr2.setContentHandler(tableHandler);

            InputSource is2 = new InputSource();
            is2.setEncoding("UTF-8");
            Reader reader2 = new StringReader(response);
            is2.setCharacterStream(reader2);
            xr2.parse(is2);

            AccountSummary responseData = tableHandler.result;

            rows = requestHandler.rows;
            // If anything above throws, message stays "" and rows keeps its earlier value, null on
            // the first run. requestFailed is set so onPostExecute reports an error, not no data.
            message = responseData.getMessage();
        } catch (Exception ex) {
            ex.printStackTrace();
            requestFailed = true;
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            loading = false;
            if(!activity.isFinishing() && progressDialog != null)
                progressDialog.dismiss();

            // A null or empty message counts as an error. Otherwise hasError is the negation of
            // AppHelper.isIndexBelowTotal(message).
            if(message != null) {
                if (!message.equals("")) {
                    if (AppHelper.isIndexBelowTotal(message))
                        hasError = false;
                    else
                        hasError = true;
                } else
                    hasError = true;
            }
            else if(message == null)
                hasError = true;

            // remove all n/a data
            if(rows != null) {
                // Each row needs at least two columns, and matching is case-insensitive. A row is
                // removed if column 1 contains n/a or column 0 holds one of the no-records texts.
                // After a removal, i steps back so the row that moved into slot i is checked too:
                // with A and B both n/a and then C, A goes at i=0, B moves to slot 0 and goes, and
                // C stays.
                for(int i = 0; i < rows.size(); i++) {
                    // check if any data contains 'n/a'
                    if (rows.get(i)[1].toLowerCase().contains("n/a") ||
                            rows.get(i)[0].toLowerCase().contains("no records found") ||
                            rows.get(i)[0].toLowerCase().contains("no records are found") ||
                            rows.get(i)[0].toLowerCase().equals("no data to display")) {
                        rows.remove(i); // remove from the list
                        i--;
                    }
                }
            }

            // An empty result after filtering hides the list on page 1 only; later pages keep it.
            if (rows ==null || (rows.size() == 0)) {
                if (page <= 1) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
                // The toast shows on every page, with the failure text if the request threw.
                AppHelper.showToast(activity, requestFailed ? "Unable to load beneficiaries. Please try again." : "No data found.");

            } else {
                noDataLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);

                if(page == 1) {
                    for(int i = 0; i < rows.size(); i ++){
                        // Blank first columns show as NA on page 1 only; appended pages keep them
                        // blank.
                        if(rows.get(i)[0].equals(""))
                            rows.get(i)[0] = "NA";
                    }
                    // A new adapter replaces whatever the list showed, so a page-1 run also serves
                    // as a full refresh.
                    adapter = new BeneficiaryAdapter(activity, rows, "benef");
                    listView.setAdapter(adapter);

                    try {

                        // Posted with a delay so the list can lay out its first row; until a row
                        // is laid out, getChildAt(0) returns null.
                        listView.postDelayed(new Runnable() {
                            public void run() {
                                ShowcaseHelper.showSingle(activity, listView.getChildAt(0), "Swipe to delete or edit a beneficiary", "4", false);
                            }
                        }, 300);

                    } catch (Exception ex){
                        ex.printStackTrace();
                    }


                } else {
                    // Any page other than 1, including 0, appends to the adapter already set on
                    // the list, so that adapter must exist from an earlier page-1 run.
                    adapter = (BeneficiaryAdapter) listView.getAdapter();
                    adapter.addItems(rows, activity);
                    adapter.notifyDataSetChanged();
                }
            }
            // Reached on every path that does not throw. It ends the swipe spinner and hides the
            // load-more spinner.
            swipeRefresh.setRefreshing(false);
            loadMoreProgress.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try
        {
            loading = true;
            if (AppHelper.isNetworkAvailable(activity))
            {
                // The dialog is skipped for silent runs and when offline; in both cases
                // progressDialog stays null.
                if(!silent)
                    progressDialog = ProgressHelper.showProgress(activity);


            }
            else
            {
                AppHelper.showNoInternetToast(activity);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}

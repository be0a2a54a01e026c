/*
 * Loads tracking data for a money transfer off the main thread and shows its current status as a
 * coloured sentence above a list of tracking steps. onPreExecute shows a progress dialog.
 * doInBackground posts an enquiry, parses the XML reply, turns the first table row into a
 * JSONObject keyed by the headers, and converts that into FundTransferDetails and a list of
 * TrackerItem. onPostExecute dismisses the dialog, then either fills the status area and list or
 * shows only the empty text. The caller supplies every view except bodyLayout and trackerInfoText,
 * which the constructor finds by id.
 */
package com.norletec.application.accounts;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.adapters.SwiftTrackerAdapter;
import com.norletec.application.tasks.VersionCheckTask;
import com.norletec.application.tasks.LoginTask2;
import com.norletec.application.tasks.LoginTask3;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.FundTransferDetails;
import com.norletec.application.model.TrackerItem;
import com.norletec.application.parser.JsonRowHandler;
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

import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class TrackerLoader extends BusyAsyncTask {
    /**
     * tables holds parsed value rows; only the first is read, its columns lining up with headers
     * by index.
     */
    ArrayList<String[]> rows, tables;
    ArrayList<String> headers, captions;
    ACProgressFlower progressDialog;
    Activity activity;
    String reference;
    LinearLayout bodyLayout;
    ArrayList<TrackerItem> items;
    FundTransferDetails transferDetails;
    ListView listView;
    ImageView statusIcon;
    TextView emptyText, statusText, trackerInfoText, infoText, extraText;
    RelativeLayout statusLayout;
    boolean isMyBlf;
    int pageNumber, pageSize;
    boolean isInward;
    String user;

    public TrackerLoader(Activity activity, ListView listView, ImageView statusIcon,
                         RelativeLayout statusLayout,
                         TextView statusText, TextView emptyText, TextView infoText, TextView extraText, String reference, boolean isInward,
                         int pageSize, int pageNumber, boolean isMyBlf) {
        this.activity = activity;
        this.reference = reference;
        this.listView = listView;
        this.statusIcon = statusIcon;
        this.statusText = statusText;
        this.statusLayout = statusLayout;
        this.emptyText = emptyText;
        this.infoText = infoText;
        this.extraText = extraText;
        this.isInward = isInward;
        this.pageSize = pageSize;
        this.pageNumber = pageNumber;
        this.isMyBlf = isMyBlf;

        // In SMS login mode the name comes from LoginTask2, otherwise from LoginTask3; it is sent
        // as "user".
        if (!AppPreferences.getInstance(activity).isSms()) {
            user = LoginTask3.getUserName();
        } else
            user = LoginTask2.getUsername();
        bodyLayout = activity.findViewById(R.id.swiftBodyLin);
        trackerInfoText = activity.findViewById(R.id.tvInfoTracker);
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            String url = VersionCheckTask.getApiUrl();
            List<NameValuePair> formValues = new ArrayList<NameValuePair>();
            JsonRowHandler myXMLHandler = new JsonRowHandler();
            // Keys and values pair by index; both arrays have 11 entries, matching the loop bound
            // of 10.
            String[] arr1 = new String[]{"method",
                    "requestType",
                    "drilltarget",
                    "routineName",
                    "routineArgs",
                    "command",
                    "enqname",
                    "enqaction",
                    "user",
                    "previousEnqs",
                    "drillaction"};
            String[] arr2 = new String[]{"post",
                    "OFS.ENQUIRY",
                    "",
                    "",
                    "2_" + pageNumber + "_" + pageSize,
                    "globusCommand",
                    "BLF.ARC.SWIFT.STMT",
                    "DRILL",
                    user,
                    "_BLF.ARC.CUS.STMTBOOK.MYBLF_",
                    "ENQ"};

            // MyBlf changes only the routineArgs prefix (5 instead of 2) and enqname; for example
            // page 1 with size 10 gives "5_1_10".
            if (isMyBlf) {
                arr2 = new String[]{"post",
                        "OFS.ENQUIRY",
                        "",
                        "",
                        "5_" + pageNumber + "_" + pageSize,
                        "globusCommand",
                        "BLF.ARC.CUS.STMTBOOK.MYBLF",
                        "DRILL",
                        user,
                        "_BLF.ARC.CUS.STMTBOOK.MYBLF_",
                        "ENQ"};
            }

            for (int i = 0; i <= 10; i++) {
                formValues.add(new BasicNameValuePair(arr1[i], arr2[i]));
            }
            // Returns the reply body as text; a second loader built from the same arguments is
            // passed along with this one.
            String response = CookieStore2.postRequest(activity, url, formValues, AppPreferences.getInstance(activity).isSms(), this, new TrackerLoader(activity, listView, statusIcon, statusLayout, statusText, emptyText, infoText, extraText, reference, isInward, pageSize, pageNumber, isMyBlf));
            BankingUtils.logEvent("SwiftTracker", ">>>>" + response);
            SAXParserFactory saxPF = SAXParserFactory.newInstance();
            SAXParser saxP = saxPF.newSAXParser();
            XMLReader xmlR = saxP.getXMLReader();
            // Disabling external entities keeps the parser from loading external resources
            // referenced in the reply.
            xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xmlR.setContentHandler(myXMLHandler);
            InputSource is = new InputSource();
            is.setEncoding("UTF-8");
            is.setCharacterStream(new StringReader(response));
            xmlR.parse(is);

            rows = myXMLHandler.rows;
            headers = myXMLHandler.headers;
            captions = myXMLHandler.captions;
            tables = myXMLHandler.tables;
            JSONObject object = new JSONObject();
            // Header i maps to column i of the first table row, so headers ["A","B"] with row
            // ["x","y"] give {"A":"x","B":"y"}; a repeated header keeps its last value.
            for (int i = 0; i < headers.size(); i++) {
                object.put(headers.get(i), tables.get(0)[i]);
            }

            transferDetails = FundTransferDetails.fromJson(object);
            // Both the details and the items derived from them are handed to the list adapter in
            // onPostExecute.
            items = transferDetails.toTransactionItems(transferDetails);

        } catch (
                Exception e) {
            // Any failure leaves transferDetails null. onPostExecute then shows the empty text.
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            // The dialog is dismissed before any views change, whichever branch follows.
            if (!activity.isFinishing())
                progressDialog.dismiss();

            // Data is shown only when a non-empty current status exists; otherwise the else branch
            // hides everything except the empty text.
            if (transferDetails != null && transferDetails.getCurrentStatus() != null && !transferDetails.getCurrentStatus().isEmpty()) {

                emptyText.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
                statusLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
                trackerInfoText.setVisibility(View.VISIBLE);
                // Along with the items and details, the adapter receives the position that
                // indexOfItem computes.
                listView.setAdapter(new SwiftTrackerAdapter(activity, items, transferDetails, transferDetails.indexOfItem(items, transferDetails)));

                SpannableStringBuilder ssb = null;
                String status = "";
                String currentStatus = "";
                try {
                    // The status is read as "<code>/<reason>", so "ACSP/G000" gives "ACSP" here
                    // and "G000" as the reason; if taking the first part throws, the untrimmed
                    // whole status is used.
                    currentStatus = transferDetails.getCurrentStatus().split("/")[0].trim();
                } catch (Exception e) {
                    e.printStackTrace();
                    currentStatus = transferDetails.getCurrentStatus();
                }
                switch (currentStatus) {
                    case "ACSP":
                        //InProgress
                        String st = transferDetails.getCurrentStatus().split("/")[1].trim();
                        if (st.trim().equals("G001")) {
                            status = "no longer traceable";
                            ssb = new SpannableStringBuilder("Your money transfer is " + status);
                            // The prefix "Your money transfer is " is 23 characters; span 0–22
                            // colours the words without the trailing space, and the status is
                            // coloured from 23 to 23 plus its length, so "no longer traceable"
                            // (19) ends at 42.
                            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#3E3E3E")), 0, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#C4102E")), 23, 42, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        } else if (st.equals("G000")) {
                            status = "in progress";
                            ssb = new SpannableStringBuilder("Your money transfer is " + status);
                            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#3E3E3E")), 0, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#F5A623")), 23, 34, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        } else {
                            status = "pending";
                            ssb = new SpannableStringBuilder("Your money transfer is " + status);
                            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#3E3E3E")), 0, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#F5A623")), 23, 30, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        }

                        statusIcon.setVisibility(View.VISIBLE);
                        break;
                    case "ACSC":
                        //completed
                        status = "completed";
                        // "completed" is 9 characters, so its green span runs from 23 to 32.
                        ssb = new SpannableStringBuilder("Your money transfer is " + status);
                        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#3E3E3E")), 0, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#5BAE00")), 23, 32, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        statusIcon.setVisibility(View.GONE);
                        break;
                    case "RJCT":
                        //rejected
                        status = "rejected";
                        // "rejected" is 8 characters, so its red span runs from 23 to 31.
                        ssb = new SpannableStringBuilder("Your money transfer is " + status);
                        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#3E3E3E")), 0, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#C4102E")), 23, 31, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        statusIcon.setVisibility(View.GONE);
                        break;
                    default:
                        // Any other code shows "NA" in the same grey as the prefix, from 23 to 25.
                        status = "NA";
                        ssb = new SpannableStringBuilder("Your money transfer is " + status);
                        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#3E3E3E")), 0, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#3E3E3E")), 23, 25, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        statusIcon.setVisibility(View.GONE);
                        break;

                }

                // Bold covers exactly the status word, the same range as its colour span.
                ssb.setSpan((new StyleSpan(android.graphics.Typeface.BOLD)), 23, 23 + status.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                statusText.setText(ssb, TextView.BufferType.SPANNABLE);
                statusText.setGravity(Gravity.LEFT);

                // A tap shows a toast explaining reasons G000 to G004; any other reason shows
                // nothing, and a status without a reason part throws and is caught.
                statusLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String toast = transferDetails.getCurrentStatus().split("/")[1];
                            if (toast.equals("G000")) {
                                BankingUtils.showToastWithDuration(activity, "Payment transferred to the next Bank.", Toast.LENGTH_LONG);
                            } else if (toast.equals("G001")) {
                                BankingUtils.showToastWithDuration(activity, "No longer traceable.", Toast.LENGTH_LONG);
                            } else if (toast.equals("G002")) {
                                BankingUtils.showToastWithDuration(activity, "Payment cannot be executed on the same day.", Toast.LENGTH_LONG);
                            } else if (toast.equals("G003")) {
                                BankingUtils.showToastWithDuration(activity, "Awaiting beneficiary to provide additional documentation.", Toast.LENGTH_LONG);
                            } else if (toast.equals("G004")) {
                                BankingUtils.showToastWithDuration(activity, "Awaiting receipt of funds from the previous Bank.", Toast.LENGTH_LONG);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            } else {
                // Empty state: only the empty text stays visible.
                emptyText.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.GONE);
                statusLayout.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                trackerInfoText.setVisibility(View.GONE);
            }


        } catch (
                Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        try {
            progressDialog = ProgressHelper.showProgress(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}

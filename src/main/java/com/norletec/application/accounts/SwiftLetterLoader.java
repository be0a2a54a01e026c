/*
 * Fetches one page of a statement enquiry from the banking API off the main thread, then lays the
 * parsed result into the screen's body layout as caption and key/value rows while collecting the
 * shown text for sharing. The constructor captures the views and picks the user name by login
 * mode. onPreExecute shows a progress dialog. doInBackground posts the form, parses the XML reply
 * with JsonRowHandler and keeps its lists in fields, and onPostExecute reads those fields to build
 * the rows and wire the share button. The flags isMyBlf and isInward pick one of four request
 * shapes, and isInward also picks one of two layouts.
 */
package com.norletec.application.accounts;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.tasks.VersionCheckTask;
import com.norletec.application.tasks.LoginTask2;
import com.norletec.application.tasks.LoginTask3;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.parser.JsonRowHandler;
import com.norletec.application.utils.AppConstants;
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

public class SwiftLetterLoader extends BusyAsyncTask {
    /**
     * Parsed data rows; index 0 is read as the label and, on outward pages, index 1 as the value.
     * Stays null if the request or parse fails, which onPostExecute treats as no data.
     */
    ArrayList<String[]> rows;
    /**
     * Copied from the handler after parsing; captions become header rows and footers become
     * trailing rows.
     */
    ArrayList<String> captions, headers, footers;
    Activity activity;
    String reference;
    ACProgressFlower progressDialog;
    /**
     * Static, so every loader instance appends to the same text. Each load clears it before
     * appending its own lines.
     */
    public static String shareText = "";
    LinearLayout bodyLayout;
    RelativeLayout shareLayout;
    boolean isInward;
    /**
     * Sent in routineArgs as "<prefix>_<pageNumber>_<pageSize>", where the prefix depends on the
     * request shape.
     */
    int pageSize, pageNumber;
    boolean isMyBlf;
    String user;

    public SwiftLetterLoader(Activity activity, String reference, boolean isInward, int pageSize, int pageNumber, boolean isMyBlf) {
        this.activity = activity;
        this.reference = reference;
        this.isInward = isInward;
        this.pageSize = pageSize;
        this.pageNumber = pageNumber;
        this.isMyBlf = isMyBlf;

        // In SMS login mode the name comes from LoginTask2, otherwise from LoginTask3; it is sent
        // as the "user" field in two of the four request shapes.
        if (!AppPreferences.getInstance(activity).isSms())
            user = LoginTask3.getUserName();
        else user = LoginTask2.getUsername();

        // Looked up once here, so the loader has to be built after the activity's content view
        // holding these ids is set; otherwise findViewById returns null.
        bodyLayout = activity.findViewById(R.id.swiftBodyLin);
        shareLayout = activity.findViewById(R.id.rlShareDetails);
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            String url = VersionCheckTask.getApiUrl();

            // Each branch below builds two parallel arrays, keys and values, paired by index, and
            // the loop bound equals the last index; adding a field means extending both arrays and
            // the bound together.
            List<NameValuePair> formValues = new ArrayList<NameValuePair>();
            JsonRowHandler myXMLHandler = new JsonRowHandler();
            if (!isMyBlf) {
                if (!isInward) {
                    // Outward, non-MyBlf shape: prefix "1" and the user name is sent; for example
                    // page 2 with size 20 gives routineArgs "1_2_20".
                    String[] arr1 = new String[]{"method",
                            "requestType",
                            "routineName",
                            "routineArgs",
                            "command",
                            "enqname",
                            "enqaction",
                            "user"};
                    String[] arr2 = new String[]{"post",
                            "OFS.ENQUIRY",
                            "",
                            "1_" + pageNumber + "_" + pageSize,
                            "globusCommand",
                            "BLF.ARC.SWIFT.STMT",
                            "DRILL",
                            user};
                    for (int i = 0; i <= 7; i++) {
                        formValues.add(new BasicNameValuePair(arr1[i], arr2[i]));
                    }
                } else {
                    // Inward shape: "user" is replaced by drillaction "ENQ", so no user name is
                    // sent.
                    String[] arr1 = new String[]{"method",
                            "requestType",
                            "routineName",
                            "routineArgs",
                            "command",
                            "enqname",
                            "enqaction",
                            "drillaction"};
                    String[] arr2 = new String[]{"post",
                            "OFS.ENQUIRY",
                            "",
                            "1_" + pageNumber + "_" + pageSize,
                            "globusCommand",
                            "BLF.ARC.SWIFT.STMT.INWARD",
                            "DRILL",
                            "ENQ"};
                    for (int i = 0; i <= 7; i++) {
                        formValues.add(new BasicNameValuePair(arr1[i], arr2[i]));
                    }
                }
            } else {
                if (!isInward) {
                    // MyBlf outward shape adds drilltarget and previousEnqs and uses prefix "3",
                    // so 11 pairs are sent.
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
                            "3_" + pageNumber + "_" + pageSize,
                            "globusCommand",
                            "BLF.ARC.CUS.STMTBOOK.MYBLF",
                            "DRILL",
                            user,
                            "_BLF.ARC.CUS.STMTBOOK.MYBLF_",
                            "ENQ"};
                    for (int i = 0; i <= 10; i++) {
                        formValues.add(new BasicNameValuePair(arr1[i], arr2[i]));
                    }
                } else {
                    // MyBlf inward shape uses prefix "4" and sends no user name, so 10 pairs are
                    // sent.
                    String[] arr1 = new String[]{"method",
                            "requestType",
                            "drilltarget",
                            "routineName",
                            "routineArgs",
                            "command",
                            "enqname",
                            "enqaction",
                            "drillaction",
                            "previousEnqs"};
                    String[] arr2 = new String[]{"post",
                            "OFS.ENQUIRY",
                            "",
                            "",
                            "4_" + pageNumber + "_" + pageSize,
                            "globusCommand",
                            "BLF.ARC.CUS.STMTBOOK.MYBLF",
                            "DRILL",
                            "ENQ",
                            "_BLF.ARC.CUS.STMTBOOK.MYBLF_"};
                    for (int i = 0; i <= 9; i++) {
                        formValues.add(new BasicNameValuePair(arr1[i], arr2[i]));
                    }
                }
            }

            // Returns the reply body as text; a second loader built from the same arguments is
            // passed along with this one.
            String response = CookieStore2.postRequest(activity, url, formValues, AppPreferences.getInstance(activity).isSms(), this, new SwiftLetterLoader(activity, reference, isInward, pageSize, pageNumber, isMyBlf));
            BankingUtils.logEvent("SwiftLetter", ">>>>" + response);
            SAXParserFactory saxPF = SAXParserFactory.newInstance();
            SAXParser saxP = saxPF.newSAXParser();
            XMLReader xmlR = saxP.getXMLReader();
            // Disabling external general and parameter entities keeps the parser from loading
            // external resources named by entities in the reply.
            xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xmlR.setContentHandler(myXMLHandler);
            InputSource is = new InputSource();
            // When a character stream is set, SAX reads it and ignores this encoding, so the Java
            // string is parsed as is.
            is.setEncoding("UTF-8");
            is.setCharacterStream(new StringReader(response));
            xmlR.parse(is);

            // Reached only after a full parse; any exception above skips these assignments,
            // leaving rows null so no data rows are built.
            rows = myXMLHandler.rows;
            headers = myXMLHandler.headers;
            captions = myXMLHandler.captions;
            footers = myXMLHandler.footers;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always null; onPostExecute works from the fields instead.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            // Cleared first so a reload, such as another page, replaces the views and the share
            // text instead of appending to them.
            bodyLayout.removeAllViews();
            shareText = "";
            // With null or empty rows no rows are added and the body keeps its previous
            // visibility, but the share button below is still shown and shares an empty string.
            if (rows != null && rows.size() != 0) {
                if (!isInward) {
                    // Outward layout: captions as header rows (not shared), a spacer row, one row
                    // per data entry, then the footers.
                    for (int i = 0; i < captions.size(); i++) {
                        View row = LayoutInflater.from(activity).inflate(R.layout.sim_inf_header, null);
                        TextView caption = row.findViewById(R.id.keyTxt);
                        TextView value = row.findViewById(R.id.valueTxt);
                        row.findViewById(R.id.v1).setVisibility(View.GONE);
                        caption.setText(captions.get(i));
                        bodyLayout.addView(row);
                    }

                    // Spacer row: a three-space caption and a hidden value leave a gap between the
                    // captions and the data.
                    View row = LayoutInflater.from(activity).inflate(R.layout.sim_inf_outward, null);
                    TextView caption = row.findViewById(R.id.keyTxt);
                    TextView value = row.findViewById(R.id.valueTxt);
                    row.findViewById(R.id.v1).setVisibility(View.INVISIBLE);
                    caption.setText("   ");
                    value.setVisibility(View.GONE);
                    bodyLayout.addView(row);

                    for (int i = 0; i < rows.size(); i++) {
                        View row1 = LayoutInflater.from(activity).inflate(R.layout.sim_inf_outward, null);
                        TextView caption1 = row1.findViewById(R.id.keyTxt);
                        TextView value1 = row1.findViewById(R.id.valueTxt);
                        row1.findViewById(R.id.v1).setVisibility(View.INVISIBLE);
                        // An empty label hides the caption view so only the value shows in that
                        // row.
                        if (rows.get(i)[0].equals(""))
                            caption1.setVisibility(View.GONE);
                        caption1.setText(rows.get(i)[0]);
                        value1.setText(rows.get(i)[1]);
                        try {
                            // Label and value are joined with no separator, so a row ["Ref:",
                            // "ABC"] adds "\nRef:ABC".
                            shareText += "\n" + rows.get(i)[0] + rows.get(i)[1];
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        bodyLayout.addView(row1);
                    }

                    try {
                        // Footers are both shown and added to the share text.
                        for (int i = 0; i < footers.size(); i++) {
                            View row2 = LayoutInflater.from(activity).inflate(R.layout.sim_inf_header, null);
                            TextView caption2 = row2.findViewById(R.id.keyTxt);
                            TextView value2 = row2.findViewById(R.id.valueTxt);
                            row2.findViewById(R.id.v1).setVisibility(View.GONE);
                            caption2.setText(footers.get(i));
                            try {
                                shareText += "\n" + footers.get(i);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            bodyLayout.addView(row2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Inward layout: captions that are blank after trimming are skipped, and the
                    // rest are shown and also shared, unlike on the outward path.
                    for (int i = 0; i < captions.size(); i++) {
                        if (!captions.get(i).trim().isEmpty()) {
                            View row = LayoutInflater.from(activity).inflate(R.layout.sim_inf_header_inward, null);
                            TextView caption = row.findViewById(R.id.keyTxt);
                            TextView value = row.findViewById(R.id.valueTxt);
                            row.findViewById(R.id.v1).setVisibility(View.GONE);
                            caption.setText(captions.get(i));
                            value.setText("");
                            bodyLayout.addView(row);
                            try {
                                shareText += "\n" + captions.get(i);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    View row = LayoutInflater.from(activity).inflate(R.layout.sim_inf_outward, null);
                    TextView caption = row.findViewById(R.id.keyTxt);
                    TextView value = row.findViewById(R.id.valueTxt);
                    row.findViewById(R.id.v1).setVisibility(View.INVISIBLE);
                    caption.setText("   ");
                    value.setVisibility(View.GONE);
                    bodyLayout.addView(row);

                    // Inward rows use only index 0, shown in the value slot with an empty caption.
                    for (int i = 0; i < rows.size(); i++) {
                        View row1 = LayoutInflater.from(activity).inflate(R.layout.sim_inf_outward, null);
                        TextView caption1 = row1.findViewById(R.id.keyTxt);
                        TextView value1 = row1.findViewById(R.id.valueTxt);
                        row1.findViewById(R.id.v1).setVisibility(View.GONE);
                        value1.setText(rows.get(i)[0]);
                        caption1.setText("");
                        bodyLayout.addView(row1);
                        try {
                            shareText += "\n" + rows.get(i)[0];
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }


                bodyLayout.setVisibility(View.VISIBLE);
            }


            shareLayout.setVisibility(View.VISIBLE);
            // The listener reads the static shareText at tap time, so it shares whatever the most
            // recent load wrote.
            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // In test mode, tapping shows an error dialog instead of sharing.
                        if (!AppConstants.isTestMode) {
                            AppHelper.shareText(activity, shareText, "");
                        } else {
                            BankingUtils.showErrorDialog(activity, "", "This option is not available for demo account");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            // Dismissed last, after all rows are built, and skipped once the activity is
            // finishing; if onPreExecute failed to create the dialog, the resulting exception is
            // caught here.
            try {
                if (!activity.isFinishing())
                    progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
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

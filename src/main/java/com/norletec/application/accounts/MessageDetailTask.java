/*
 * Loads one message by key and page from the core banking API and fills a detail screen in one of
 * two layouts, chosen by replyMode. In reply mode it runs the inbox drill-down enquiry with a
 * default JsonRowHandler and keeps headers, rows, results and tables. Otherwise it runs the
 * sent-messages enquiry with a handler built with true and keeps all but tables. onPostExecute
 * reads date, time, subject and, for sent messages, the recipient from fixed positions in
 * messageFields, then builds the body and shows the reply button only in reply mode. The reply
 * button, wired in the constructor, opens the compose screen with the same key and page.
 */
package com.norletec.application.accounts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.ComposeMessageActivity;
import com.norletec.application.model.AccountSummary;
import com.norletec.application.parser.JsonRowHandler;
import com.norletec.application.tasks.LoginTask2;
import com.norletec.application.tasks.LoginTask3;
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

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class MessageDetailTask extends BusyAsyncTask implements View.OnClickListener {
    Activity activity;
    ArrayList<String[]> details;
    ACProgressFlower progressDialog;
    SharedPreferences prefs;
    int statementKey;
    String user;
    TextView toText, subjectText, dateText, bodyText;
    LinearLayout bodyLayout;
    RelativeLayout replyButton;
    boolean replyMode;
    int page;
    ArrayList<String[]> rows;

    public MessageDetailTask(Activity activity, int statementKey, boolean replyMode, int page) {
        this.activity = activity;
        this.statementKey = statementKey;
        this.replyMode = replyMode;
        this.page = page;
        prefs = activity.getSharedPreferences("MYBLF", Context.MODE_PRIVATE);


        toText = (TextView) activity.findViewById(R.id.toTxt);
        subjectText = (TextView) activity.findViewById(R.id.subjectTxt);
        dateText = (TextView) activity.findViewById(R.id.dateTxt);
        bodyText = (TextView) activity.findViewById(R.id.bodyTxt);
        bodyLayout = (LinearLayout) activity.findViewById(R.id.bodyLin);

        // The click listener is set at construction, and the body stays hidden until onPostExecute
        // fills it, so a failed load leaves it hidden.
        replyButton = (RelativeLayout) activity.findViewById(R.id.replyBtn);
        replyButton.setOnClickListener(this);
        bodyLayout.setVisibility(View.GONE);

        // The SMS preference picks which login task supplies the user, which is sent as the user
        // field of the request.
        if (AppPreferences.getInstance(activity).isSms()) {
            user = LoginTask2.getUsername();
        } else {
            user = LoginTask3.getUserName();
        }
    }

    ArrayList<String> recipients;
    ArrayList<String> bodyLines;
    ArrayList<AccountSummary> messageFields;

    @Override
    protected String doInBackground(Void... params) {
        String response = "";
        try {
            String apiUrl = VersionCheckTask.getApiUrl();

            // Both lists start empty, so they are not null if the request throws before the
            // handler results replace them.
            recipients = new ArrayList<>();
            details = new ArrayList<>();

            if (replyMode) {
                String[] methodKeys = new String[]{
                        "method"
                        , "requestType"
                        , "routineArgs"
                        , "command"
                        , "enqname"
                        , "enqaction"
                        , "user"
                        , "drillaction"
                };
                // routineArgs joins a fixed 1, the page and the statement key with underscores;
                // for example, page 2 and key 45 give "1_2_45".
                String[] methodValues = new String[]{
                        "post"
                        , "OFS.ENQUIRY"
                        , "1_" + page + "_" + statementKey
                        , "globusCommand"
                        , "BLF.AI.MESSAGE.IN"
                        , "DRILL"
                        , user
                        , "ENQ"
                };

                List<NameValuePair> nameValuePairs = new ArrayList<>();
                // Both arrays hold eight entries, so bounding the loop by the values length pairs
                // every key.
                for (int i = 0; i < methodValues.length; i++) {
                    BasicNameValuePair nameValuePair = new BasicNameValuePair(methodKeys[i], methodValues[i]);
                    nameValuePairs.add(nameValuePair);
                }

                // The SMS flag, this task and a new MessageDetailTask built from the same
                // arguments go into the request.
                response = CookieStore2.postRequest(activity, apiUrl, nameValuePairs, AppPreferences.getInstance(activity).isSms(), this, new MessageDetailTask(activity, statementKey, replyMode, page));
                JsonRowHandler handler = new JsonRowHandler();
                XMLReader xmlReader = SAXParserFactory.newInstance().newSAXParser()
                        .getXMLReader();
                // External general and parameter entities are disabled, so the parser does not
                // load outside resources named in the reply.
                xmlReader.setFeature(
                        "http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature(
                        "http://xml.org/sax/features/external-parameter-entities", false);
                xmlReader.setContentHandler(handler);
                InputSource inputSource = new InputSource();
                inputSource.setEncoding("UTF-8");
                inputSource.setCharacterStream(new StringReader(response));
                xmlReader.parse(inputSource);
                // Only this branch keeps the handler's tables as rows, and onPostExecute turns
                // those rows into the reply-mode body lines.
                recipients = handler.headers;
                details = handler.rows;
                messageFields = handler.results;
                rows = handler.tables;
            } else {
                String[] methodKeys = new String[]{
                        "method"
                        , "requestType"
                        , "routineArgs"
                        , "command"
                        , "enqname"
                        , "enqaction"
                        , "user"
                        , "drillaction"
                };
                String[] methodValues = new String[]{
                        "post"
                        , "OFS.ENQUIRY"
                        , "1_" + page + "_" + statementKey
                        , "globusCommand"
                        , "BLF.AI.MESSAGE.SENT"
                        , "DRILL"
                        , user
                        , "ENQ"
                };


                List<NameValuePair> nameValuePairs = new ArrayList<>();
                for (int i = 0; i < methodValues.length; i++) {
                    BasicNameValuePair nameValuePair = new BasicNameValuePair(methodKeys[i], methodValues[i]);
                    nameValuePairs.add(nameValuePair);
                }
                response = CookieStore2.postRequest(activity, apiUrl, nameValuePairs, AppPreferences.getInstance(activity).isSms(), this, new MessageDetailTask(activity, statementKey, replyMode, page));
                // This handler is built with true; later code reads only messageFields and details
                // from it.
                JsonRowHandler handler = new JsonRowHandler(true);
                XMLReader xmlReader = SAXParserFactory.newInstance().newSAXParser()
                        .getXMLReader();
                xmlReader.setFeature(
                        "http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature(
                        "http://xml.org/sax/features/external-parameter-entities", false);
                xmlReader.setContentHandler(handler);
                InputSource inputSource = new InputSource();
                inputSource.setEncoding("UTF-8");
                inputSource.setCharacterStream(new StringReader(response));
                xmlReader.parse(inputSource);
                recipients = handler.headers;
                details = handler.rows;
                messageFields = handler.results;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The raw reply, or an empty string if sending failed, is returned; onPostExecute works
        // only from the fields.
        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // dismiss the progress dialog after receiving data from API
        try {
            // progressDialog is null when there was no network, so it is dismissed only if it exists.
            if (!activity.isFinishing() && progressDialog != null) {
                progressDialog.dismiss();
            }

            // Sent messages read date, time, recipient and subject from messageFields positions 3,
            // 5, 7 and 9, and the body from the first cell of the first detail row. The reply
            // layout uses positions 2, 4 and 6 and shows no recipient.
            if (!replyMode) {
                // Every "Â" character is stripped from each value before display.
                String date = messageFields.get(3).getValue().replaceAll("Â", "");
                String time = messageFields.get(5).getValue().replaceAll("Â", "");
                // The time goes through AppHelper.formatTime12h and is joined after the date with
                // one space.
                time = AppHelper.formatTime12h(time);
                dateText.setText(date + " " + time);
                toText.setText(messageFields.get(7).getValue().replaceAll("Â", ""));
                subjectText.setText(messageFields.get(9).getValue().replaceAll("Â", ""));
                bodyText.setText(details.get(0)[0]);
                bodyLayout.setVisibility(View.VISIBLE);
                // Sent messages show no reply button.
                replyButton.setVisibility(View.GONE);

            } else {
                String date = messageFields.get(2).getValue().replaceAll("Â", "");
                String time = messageFields.get(4).getValue().replaceAll("Â", "");
                time = AppHelper.formatTime12h(time);
                dateText.setText(date + " " + time);
                subjectText.setText(messageFields.get(6).getValue().replaceAll("Â", ""));

                // Empty first cells are skipped, and each kept line has "Â" removed and gets a
                // trailing newline, so rows "Hi", "" and "Bye" give "Hi\nBye\n".
                bodyLines = new ArrayList<>();
                for (int i = 0; i < rows.size(); i++) {
                    if (!rows.get(i)[0].equals("")) {
                        bodyLines.add(rows.get(i)[0]);
                    }
                }

                String message = "";
                for (int i = 0; i < bodyLines.size(); i++) {
                    message += bodyLines.get(i).replaceAll("Â", "") + "\n";
                }

                bodyText.setText(message);
                // The recipient row and the view with id view1 are hidden because the reply layout
                // has no recipient.
                activity.findViewById(R.id.toLin).setVisibility(View.GONE);
                activity.findViewById(R.id.view1).setVisibility(View.GONE);
                bodyLayout.setVisibility(View.VISIBLE);
                replyButton.setVisibility(View.VISIBLE);

            }

        } catch (Exception e) {
            // A short or missing reply makes an index or null lookup throw here, and the body
            // layout stays hidden as the constructor left it.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The compose screen gets isReply true plus the same key and page, and it is started with
        // request code 333.
        if (v.getId() == R.id.replyBtn) {
            Intent intent = new Intent(activity, ComposeMessageActivity.class);
            intent.putExtra("isReply", true);
            intent.putExtra("ROUTINE_ARG_STATEMENT_KEY", statementKey);
            intent.putExtra("PAGE", page);
            activity.startActivityForResult(intent, 333);
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // before making http calls

        try {
            // Unlike the list tasks there is no silent flag here, so the spinner appears on every
            // online run.
            if (AppHelper.isNetworkAvailable(activity)) {
                progressDialog = ProgressHelper.showProgress(activity);
            } else {
                AppHelper.showNoInternetToast(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

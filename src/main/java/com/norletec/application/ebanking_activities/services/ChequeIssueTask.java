/*
 * Submits a cheque-issue request for the logged-in user and reports whether it went for approval.
 * The constructor fixes the user name from the login flow in use. onPreExecute shows a progress
 * indicator only when the network is up. doInBackground builds the form fields from the extras,
 * posts them through the static sendRequest and parses the reply, and onPostExecute finishes the
 * activity with result 1000 only on the approval message. On a 401, sendRequest hands off to a
 * fresh copy of the task or logs out.
 */
package com.norletec.application.ebanking_activities.services;

import android.app.Activity;
import android.os.Bundle;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.EbankingLoginChooser;
import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.TransactionResult;
import com.norletec.application.parser.BeneficiaryXmlHandler;
import com.norletec.application.parser.JsonRowHandler;
import com.norletec.application.parser.ResponseHandler;
import com.norletec.application.tasks.LogoutTask;
import com.norletec.application.tasks.LoginTask2;
import com.norletec.application.tasks.LoginTask3;
import com.norletec.application.tasks.VersionCheckTask;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.PinnedTrustManager;
import com.norletec.application.utils.ProgressHelper;
import com.norletec.application.utils.TlsSocketFactory;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.conn.ssl.DefaultHostnameVerifier;
import cz.msebera.android.httpclient.conn.ssl.SSLConnectionSocketFactory;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ChequeIssueTask extends BusyAsyncTask {

    ACProgressFlower progressDialog;
    Activity activity;



    /**
     * Set from the parsed reply in doInBackground; it stays null if the request or parsing throws.
     */
    TransactionResult response;
    String user="";
    /**
     * Empty until parsing succeeds, so any failure leaves it "" and onPostExecute takes the
     * failure branch.
     */
    String status="";

    Bundle extras;

    public ChequeIssueTask(Activity activity, Bundle extras) {
        this.activity = activity;
        this.extras=extras;
        // The user name is captured once, at construction: from LoginTask3 for non-SMS sessions
        // and from LoginTask2 for SMS sessions.
        if(!AppPreferences.getInstance(activity).isSms()) {
            user = LoginTask3.getUserName();
        }
        else
        {
            user= LoginTask2.getUsername();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // Without a network the indicator is never created, so progressDialog stays null and
            // onPostExecute must check it; the background work still runs.
            if(AppHelper.isNetworkAvailable(activity)) {
                progressDialog = ProgressHelper.showProgress(activity);
            } else {
                AppHelper.showNoInternetToast(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts form-encoded params with the stored cookies and access token. It returns the body read
     * by CookieStore2.readResponse, or null for any status other than 200. oldTask is the caller
     * and newTask a ready-to-run copy used when the server answers 401; I/O exceptions propagate
     * to the caller.
     */
    public static String sendRequest(final Activity activity, String key, List<NameValuePair> params
            , boolean isSms, final BusyAsyncTask oldTask, final BusyAsyncTask newTask)
            throws Exception {
        URL url;
        String resString;
        if (!isSms) {
            // The key chooses the endpoint: "R13" gets the servlet URL with a trailing "?", any
            // other key gets the one without. SMS sessions use MOBILE_OOB_URL regardless of key.
            if (key.equals("R13"))
                url = new URL("https://ebanking.example/New-IB/ARC/Mobile-ARC/servlet/BrowserServlet?");
            else
                url = new URL("https://ebanking.example/New-IB/ARC/Mobile-ARC/servlet/BrowserServlet");
        } else {
            url = new URL(AppConstants.MOBILE_OOB_URL);
        }


        TlsSocketFactory socketFactory;
        // With pinning on, a TLS context is built around PinnedTrustManager and its socket factory
        // is set on the connection below. With pinning off, CookieStore2.setupDefaultSsl is called
        // and the connection keeps its default factory.
        if (AppConstants.isPinningEnabled) {
            PinnedTrustManager trustManager = new PinnedTrustManager();

            SSLContext sslContext = null;

            try {
                sslContext = SSLContext.getInstance("TLS");
            } catch (NoSuchAlgorithmException e) {
            }
            try {
                sslContext.init(null, new PinnedTrustManager[]{trustManager}, null);
            } catch (KeyManagementException e) {
            }

            try {
                socketFactory = new TlsSocketFactory(sslContext);
            } catch (KeyManagementException | UnrecoverableKeyException | NoSuchAlgorithmException | KeyStoreException e) {
                socketFactory = null;
            }
            if (socketFactory != null) {
                new SSLConnectionSocketFactory(socketFactory.sslContext, new DefaultHostnameVerifier());
            }

        } else {
            CookieStore2.setupDefaultSsl();
            socketFactory = null;
        }
        HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
        if (AppConstants.isPinningEnabled) {
            urlConnection.setSSLSocketFactory(socketFactory.sslContext.getSocketFactory());
        }
        urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/49.0.2623.87 Safari/537.36");

        // Each stored cookie is sent by its name=value part; the last one is kept for the combined header
        String cookie = "";
        List<String> cook = CookieStore2.cookies;
        for (int cookidx = 0; cookidx < cook.size(); cookidx++) {
            cookie = cook.get(cookidx) + ';';
            String subCookie = cook.get(cookidx).split(";", 2)[0];
            urlConnection.addRequestProperty("Cookie", subCookie);
        }
        // Example: cookies "A=1; Path=/" and "B=2; Path=/" send headers "A=1" and "B=2", and the
        // combined header becomes "B=2; Path=/;" followed by the token cookie.
        cookie += "" + EbankingLoginChooser.tokenCookie;

        urlConnection.addRequestProperty("Cookie", cookie);
        // Both timeouts are 30000 ms, so a stalled connect or read raises an exception out of this
        // method after 30 seconds.
        urlConnection.setReadTimeout(30000);
        urlConnection.setConnectTimeout(30000);

        urlConnection.setRequestMethod("POST");
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(true);
        // Redirects are not followed, so a 3xx answer falls to the final else and yields null.
        urlConnection.setInstanceFollowRedirects(false);
        urlConnection.setRequestProperty("Connection", "Keep-Alive");


        String formParams = CookieStore2.encodeParams(params);
        urlConnection.addRequestProperty("Content-length", "" + formParams.length());
        urlConnection.addRequestProperty("Authorization", AppPreferences.getInstance(activity).getAccessToken());
        try {
        OutputStream os = urlConnection.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
        writer.write(formParams);
        writer.flush();
        writer.close();
        os.close();
        urlConnection.connect();

        // getResponseCode may be called twice; HttpURLConnection keeps the first code, so the
        // second call does not resend the request.
        if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
            InputStream temp = urlConnection.getInputStream();
            resString = CookieStore2.readResponse(activity, temp, key);
        } else if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_UNAUTHORIZED) {
            // Session expired: log out if a retry is already running, otherwise refresh and retry
            if (oldTask.getBusy()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new LogoutTask(activity, true, true).execute();
                    }
                });
            } else {
                // Trace: the first 401 finds the calling task not busy, so the first Runnable
                // marks both tasks busy, cancels the caller and runs newTask. When newTask calls
                // sendRequest it passes itself as oldTask, already flagged busy, so a second 401
                // logs out instead of looping. The second Runnable logs out on the UI thread, as
                // the other branch does.
                BankingUtils.runThenRefresh(activity,
                        new Runnable() {
                            @Override
                            public void run() {
                                oldTask.setBusy(true);
                                oldTask.cancel(true);
                                newTask.setBusy(true);
                                newTask.execute();
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new LogoutTask(activity, true, true).execute();
                                    }
                                });
                            }
                        });
            }
            // The caller gets null even when a retry has been started on its behalf.
            resString = null;
        } else {
            resString = null;
        }
        return resString;
        } finally {
            // Runs on every exit, including exceptions while writing or reading, so the connection
            // is released each time.
            urlConnection.disconnect();
        }
    }
    @Override
    protected String doInBackground(Void... strings) {
        // Returned unchanged to onPostExecute, where the outcome rests on status, not on this
        // string.
        String res="";
        try{
            // The API URL doubles as the key that sendRequest compares with "R13" to pick its
            // endpoint.
            String sendUrl=VersionCheckTask.getApiUrl();

            ResponseHandler respHandler=new ResponseHandler();
            BeneficiaryXmlHandler beneficiaryXmlHandler=new BeneficiaryXmlHandler();
            JsonRowHandler jsonRowHandler=new JsonRowHandler();
            // Names and values are parallel arrays paired by index, so an insertion must go into
            // both at the same position; for example, index 18 pairs "transactionId" with the
            // "transactionKey" extra. The loop runs over the names' length, so a shorter values
            // array throws.
            String[] postParameterNames={"method","toggle","command","requestType","ofsOperation","ofsFunction","version","application","product","screenMode","RecordRead","allowResize","companyId","company","user","release","savechanges","allowcontext","transactionId","fieldName:BLF.CHEQUE.TYPE","fieldName:CROSSED.CHEQUES","overridesAccepted","overridesApproved","overridesPresent","overrideText:","value"};

            String[] postParameterValues ={"post","","globusCommand","OFS.APPLICATION","PROCESS","I",",BLF.AI.CHQB","CHEQUE.ISSUE","ST","I","1","YES",extras.getString("companyId"),extras.getString("company"),user,"R13","YES","NO",extras.getString("transactionKey"),extras.getString("chequeCode"),"N","YES","NO","YES",extras.getString("msg3")+":","YES"};
            List<NameValuePair> nameValuePairs=new ArrayList<>();
            for (int i=0;i<postParameterNames.length;i++){
                nameValuePairs.add(new BasicNameValuePair(postParameterNames[i], postParameterValues[i]));
            }
            // A new ChequeIssueTask with the same extras is built here so that sendRequest can
            // start it if the session needs refreshing.
            res= sendRequest(activity, sendUrl, nameValuePairs,AppPreferences.getInstance(activity).isSms(),ChequeIssueTask.this, new ChequeIssueTask(activity,extras));

            // The same reply is parsed three times, once per handler, each with a fresh reader
            // that has external entities disabled. If res is null the StringReader constructor
            // throws, the catch absorbs it, and status stays "".
            SAXParserFactory saxParser1=SAXParserFactory.newInstance();
            javax.xml.parsers.SAXParser sp1=saxParser1.newSAXParser();
            XMLReader xmlReader1 = sp1.getXMLReader();

            xmlReader1.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader1.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xmlReader1.setContentHandler(respHandler);
            InputSource input1 = new InputSource();
            input1.setEncoding("UTF-8");
            input1.setCharacterStream(new StringReader(res));
            xmlReader1.parse(input1);

            SAXParserFactory saxParser2=SAXParserFactory.newInstance();
            javax.xml.parsers.SAXParser sp2=saxParser2.newSAXParser();
            XMLReader xmlReader2 = sp2.getXMLReader();
            xmlReader2.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader2.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xmlReader2.setContentHandler(beneficiaryXmlHandler);
            InputSource input2= new InputSource();
            input2.setEncoding("UTF-8");
            input2.setCharacterStream(new StringReader(res));
            xmlReader2.parse(input2);

            SAXParserFactory saxParser3=SAXParserFactory.newInstance();
            javax.xml.parsers.SAXParser sp3=saxParser3.newSAXParser();
            XMLReader xmlReader3 = sp3.getXMLReader();
            xmlReader3.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader3.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xmlReader3.setContentHandler(jsonRowHandler);
            InputSource input3= new InputSource();
            input3.setEncoding("UTF-8");
            input3.setCharacterStream(new StringReader(res));
            xmlReader3.parse(input3);


            // Only the ResponseHandler's result supplies the status shown to the user.
            response=respHandler.result;

            status=response.getStatus();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return res;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            // Dismissed only when it was created and the activity is still alive.
            if(!activity.isFinishing() && progressDialog != null) {
                progressDialog.dismiss();
            }
            // Success requires an exact match on this server message. Any other text, or the empty
            // status left by a failure, shows the generic failure toast and keeps the screen open.
            if(status.equals("Your request has been sent for approval"))
            {
                AppHelper.showToast(activity,status);
                // Reports 1000 to the activity that started this one for a result.
                activity.setResult(1000);
                activity.finish();
            }
            else{
                AppHelper.showToast(activity,"Your request cannot be processed. Please contact your branch.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

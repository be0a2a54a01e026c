/*
 * Fetches a version XML document over HTTPS, reads the API address from it and keeps that address
 * in a static field that other code reads through getApiUrl. doInBackground can first build a
 * pinned TLS context, then downloads the XML and parses it with VersionXmlHandler. onPostExecute
 * then does one of two things. When remember-me is set, it fills the saved username and PIN into
 * the login form. When no address was found, it shows "Service Unavailable" and closes the
 * activity.
 */
package com.norletec.application.tasks;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.parser.VersionXmlHandler;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.PinnedTrustManager;
import com.norletec.application.utils.ProgressHelper;
import com.norletec.application.utils.TlsSocketFactory;

import cz.msebera.android.httpclient.conn.ssl.DefaultHostnameVerifier;
import cz.msebera.android.httpclient.conn.ssl.SSLConnectionSocketFactory;

import java.io.InputStream;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class VersionCheckTask extends AsyncTask<Void, Void, String> implements View.OnClickListener {
    Activity activity;
    ACProgressFlower progress;
    /**
     * Used for both the connect and read timeouts, so each may wait up to 30 seconds.
     */
    int timeoutMs = 30000;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    /**
     * Static, so the address outlives this task and is shared by every caller of getApiUrl. It
     * starts empty, which onPostExecute treats as not found.
     */
    private static String apiUrl = "";

    public static String getApiUrl() {
        return apiUrl;
    }

    public static void setApiUrl(String url) {
        apiUrl = url;
    }

    public VersionCheckTask(Activity a) {
        activity = a;
        // Mode 0 keeps these preferences private to the app.
        prefs = activity.getSharedPreferences("MYBLF", 0);
        editor = prefs.edit();
    }

    @Override
    protected String doInBackground(Void... arg0) {
        try {
            VersionXmlHandler versionXmlHandler = new VersionXmlHandler();

            HttpsURLConnection connection = null;

            TlsSocketFactory sf = null;
            SSLConnectionSocketFactory sslsf = null;

            // Without pinning, CookieStore2.initDefaultSsl is called. With pinning, an SSLContext
            // is initialised with PinnedTrustManager as its only trust manager and wrapped in
            // TlsSocketFactory, whose context later supplies the connection's socket factory.
            if (!AppConstants.isPinningEnabled) {
                CookieStore2.initDefaultSsl();
            } else {
                // Build an SSL context backed by the custom trust manager
                PinnedTrustManager trustManager = new PinnedTrustManager();
                SSLContext sslContext = null;
                try {
                    sslContext = SSLContext.getInstance("TLS");
                }catch (NoSuchAlgorithmException nge) {

                }
                try {
                    sslContext.init(null, new PinnedTrustManager[]{trustManager}, null);
                }catch (KeyManagementException ke) {

                }
                try {
                    sf = new TlsSocketFactory(sslContext);
                }catch (KeyManagementException kex) {

                }catch (UnrecoverableKeyException kexe) {

                }catch (NoSuchAlgorithmException nob) {

                }catch (KeyStoreException kes) {

                }
                if (sf != null) {
                    sslsf = new SSLConnectionSocketFactory(sf.sslContext,
                            new DefaultHostnameVerifier());
                }
            }
            connection = (HttpsURLConnection)new URL("https://bank-api.example/Mobile-ARC/v.xml?").openConnection();

            // The socket factory has to be set before connect for it to apply to the handshake.
            if (AppConstants.isPinningEnabled)
                connection.setSSLSocketFactory(sf.sslContext.getSocketFactory());

            connection.setReadTimeout(timeoutMs);
            connection.setConnectTimeout(timeoutMs);

            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            try {
                connection.connect();

                InputStream stream = connection.getInputStream();

                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser saxParser = factory.newSAXParser();
                XMLReader xmlReader = saxParser.getXMLReader();
                // Turning off external general and parameter entities stops the parser from
                // fetching or expanding outside resources named in the document.
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                xmlReader.setContentHandler(versionXmlHandler);
                InputSource is = new InputSource(stream);
                xmlReader.parse(is);
                stream.close();
            } finally {
                // disconnect runs whether or not parsing succeeds.
                connection.disconnect();
            }

            // This is reached only when the download and parse succeed; on an exception apiUrl
            // keeps its earlier value. If the handler left apiUrl null, onPostExecute treats that
            // as not found.
            apiUrl = versionXmlHandler.apiUrl;

        }catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            if (!activity.isFinishing() && progress != null)
                progress.dismiss();


            // Both null and the empty string mean no address, which ends the activity after a
            // toast.
            if (apiUrl != null && !apiUrl.equals("")) {
                setApiUrl(apiUrl);

                boolean remember = AppPreferences.getInstance(activity).getBoolean(AppPreferences.rememberMeKey, false);

                // The saved username and PIN are only copied into the form when remember-me was
                // stored as true; the default is false.
                if (remember) {
                    EditText usernameText = ((EditText) activity.findViewById(R.id.username_input));
                    EditText pinText = ((EditText) activity.findViewById(R.id.pass_input));

                    usernameText.setText(AppPreferences.getInstance(activity).getPref(AppPreferences.usernameNewKey));
                    pinText.setText(AppPreferences.getInstance(activity).getPref(AppPreferences.pinKey));
                }

            } else {
                Toast.makeText(activity, "Service Unavailable", Toast.LENGTH_SHORT).show();
                activity.finish();
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            if (AppHelper.isNetworkAvailable(activity)) {
                progress = ProgressHelper.showProgress(activity);
            } else {
                // Offline only shows a toast. The task still runs, progress stays null, and the
                // failed download leaves apiUrl unchanged.
                Toast.makeText(activity, "No Internet Connection, try again later", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

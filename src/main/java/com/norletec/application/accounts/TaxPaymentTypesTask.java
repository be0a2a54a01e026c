/*
 * Loads what the tax payment screen needs, using two enquiries posted one after the other. The
 * first enquiry lists payment accounts for the given page. Its reply is parsed twice, once for
 * TransferDetails and once for an AccountSummary whose first value becomes the preselected tax
 * type. The second is a dropdown enquiry whose rows and headers become the tax types and payment
 * names. The post-execute step adds a blank first row and shows the extra fields layout. It then
 * reports the tax types and the preselected type, or an error when the server sent no rows.
 */
package com.norletec.application.accounts;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.model.AccountSummary;
import com.norletec.application.model.TransferDetails;
import com.norletec.application.parser.BeneficiaryXmlHandler;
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

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class TaxPaymentTypesTask extends BusyAsyncTask implements View.OnClickListener {

    Activity activity;
    TaxPaymentListener listener;
    int pageNumber, pageSize;
    AccountSummary paymentDetail;
    TransferDetails result;
    String userId;
    ACProgressFlower progressDialog;
    ArrayList<String[]> items;
    ArrayList<String[]> taxTypes;
    ArrayList<String> paymentNames;
    Spinner taxPaymentSpinner, debitAccSpinner;
    LinearLayout otherFieldsLayout;
    String selectedTaxType = "";

    public TaxPaymentTypesTask(Activity activity, int pageSize, int pageNumber, ArrayList<String[]> items, TaxPaymentListener listener) {
        this.activity = activity;
        this.pageNumber = pageNumber;
        this.items = items;
        this.pageSize = pageSize;
        this.listener = listener;
        // The three views are looked up in the activity's current layout, so the task must be
        // built after that layout is set.
        otherFieldsLayout = (LinearLayout) activity.findViewById(R.id.llOtherFields);

        taxPaymentSpinner = (Spinner) activity.findViewById(R.id.taxPaymentSpinner);
        debitAccSpinner = (Spinner) activity.findViewById(R.id.debitAccSpinner);

        if (!AppPreferences.getInstance(activity).isSms()) {
            userId = LoginTask3.getUserName();
        } else {
            userId = LoginTask2.getUsername();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // With no network only a toast is shown and progressDialog stays null. onPostExecute
            // checks for that before dismissing.
            if (AppHelper.isNetworkAvailable(activity)) {
                progressDialog = ProgressHelper.showProgress(activity);
            } else {
                AppHelper.showNoInternetToast(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            String URL = VersionCheckTask.getApiUrl();
            BeneficiaryXmlHandler handler = new BeneficiaryXmlHandler();
            JsonRowHandler jsonRowHandler = new JsonRowHandler();
            JsonRowHandler detailHandler = new JsonRowHandler();
            String parameters[] = new String[]{"method", "requestType", "routineArgs", "command", "enqname", "enqaction", "user"};
            // routineArgs puts page size before page number here, so size 20 and page 1 give
            // "1_20_1".
            String values[] = new String[]{"post", "OFS.ENQUIRY", "1_" + pageSize + "_" + pageNumber, "globusCommand", "BLF.E.MOF.LIST.ACCOUNT", "DRILL", userId};
            List<NameValuePair> params_ = new ArrayList<NameValuePair>();
            for (int i = 0; i < parameters.length; i++)
                params_.add(new BasicNameValuePair(parameters[i], values[i]));

            // CookieStore2 gets this task and a new task built from the same page values, items
            // and listener.
            String result = CookieStore2.postRequest(activity, URL, params_, AppPreferences.getInstance(activity).isSms(), TaxPaymentTypesTask.this, new TaxPaymentTypesTask(activity, pageSize, pageNumber, items, listener));

            SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xmlReader.setContentHandler(handler);
            InputSource ips = new InputSource();
            ips.setEncoding("UTF-8");
            ips.setCharacterStream(new StringReader(result));
            xmlReader.parse(ips);
            this.result = handler.transferDetails;

            // Parse the same response a second time for the account summary
            xmlReader.setContentHandler(detailHandler);
            // The first InputSource is reused, and the second handler reads the whole reply again
            // from a new StringReader.
            ips.setEncoding("UTF-8");
            ips.setCharacterStream(new StringReader(result));
            xmlReader.parse(ips);
            paymentDetail = detailHandler.result;

            // If the summary is null this line throws. The catch then skips the dropdown request,
            // taxTypes stays null, and onPostExecute reports an error.
            selectedTaxType = paymentDetail.getFirstValue();

            String isysparamters[] = new String[]{"method", "requestType", "routineArgs", "application", "version", "command", "enqname", "enqaction", "user"};
            // The second request has nine names and nine values paired by index. It asks for a
            // DROPDOWN of BLF.AI.SETT.TYPE for the BLF.GOV.PAYMENT application.
            String isysvalues[] = new String[]{"post", "OFS.ENQUIRY", "ENQUIRY_", "BLF.GOV.PAYMENT", ",AI.MOF.TAX.SET", "globusCommand", "BLF.AI.SETT.TYPE", "DROPDOWN", userId};
            List<NameValuePair> isysparams_ = new ArrayList<>();
            for (int i = 0; i < isysparamters.length; i++)
                isysparams_.add(new BasicNameValuePair(isysparamters[i], isysvalues[i]));
            String isysresult =
                    CookieStore2.postRequest(activity, URL, isysparams_, AppPreferences.getInstance(activity).isSms(), TaxPaymentTypesTask.this, new TaxPaymentTypesTask(activity, pageSize, pageNumber, items, listener));

            // A separate reader parses the dropdown reply into jsonRowHandler, so the handlers
            // used for the first reply are left as they were.
            XMLReader isysXmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            isysXmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            isysXmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            isysXmlReader.setContentHandler(jsonRowHandler);
            InputSource isysIps = new InputSource();
            isysIps.setEncoding("UTF-8");
            isysIps.setCharacterStream(new StringReader(isysresult));
            isysXmlReader.parse(isysIps);
            // taxTypes holds the dropdown rows and paymentNames the headers.
            taxTypes = jsonRowHandler.rows;
            paymentNames = jsonRowHandler.headers;
            for (int i = 0; i < taxTypes.size(); i++) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {

            // The dialog exists only when the network check passed, so it is checked for null
            // before dismissing.
            if (!activity.isFinishing() && progressDialog != null)
                progressDialog.dismiss();

            // Blank first row
            String none[] = new String[2];
            for (int i = 0; i < none.length; i++)
                none[i] = "";
            if (taxTypes != null)
                taxTypes.add(0, none);

            // The extra fields are shown whether or not the tax types loaded.
            otherFieldsLayout.setVisibility(View.VISIBLE);


            // The blank row is already in place, so a size over 1 means the server sent at least
            // one row. With zero server rows the size is 1, and onError is called.
            if (taxTypes != null && taxTypes.size() > 1) {
                listener.onResult(taxTypes, selectedTaxType);
            } else
                listener.onError("Couldn't get tax payment types", "");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onResult gets the tax type rows and the preselected tax type string. onError gets a title
     * and an empty detail.
     */
    public interface TaxPaymentListener {
        void onResult(Object rows, Object source);

        void onError(Object title, Object Response);
    }

    @Override
    public void onClick(View view) {

        view.getId();
    }
}

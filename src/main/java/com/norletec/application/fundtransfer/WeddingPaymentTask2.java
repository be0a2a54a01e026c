/*
 * Submits a FUNDS.TRANSFER PROCESS request for a wedding payment, built from a WeddingBean and
 * Bundle values, then tells the user the outcome. doInBackground posts the form fields and keeps
 * the reply as a String. It parses that String once with SAX into response, and once as a DOM into
 * transferDetails and orderingCustomers. onPostExecute reports success only when the response
 * message matches, then closes the activity with result code 10. response is set before the DOM
 * parse, so a failure there does not undo it.
 */
package com.norletec.application.fundtransfer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.model.TransferDetails;
import com.norletec.application.model.WeddingBean;
import com.norletec.application.model.TransactionResult;
import com.norletec.application.parser.BeneficiaryXmlHandler;
import com.norletec.application.parser.ResponseHandler;
import com.norletec.application.parser.XmlDocumentParser;
import com.norletec.application.tasks.VersionCheckTask;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class WeddingPaymentTask2 extends BusyAsyncTask implements View.OnClickListener {

    Activity activity;
    Bundle args;
    String weddingSide;
    String overrideValue;
    XmlDocumentParser xmlParser;
    ACProgressFlower progressDialog;
    Document document;
    /**
     * Each entry is sent in order as ORDERING.CUST:1, ORDERING.CUST:2 and so on.
     */
    ArrayList<String> orderingFields;
    ArrayList<String> orderingCustomers;
    TransferDetails transferDetails;
    String tabValue1;
    String tabValue2;
    String tabValue3;
    String tabValue4;
    String tabValue9;
    String tabValue10;
    String tabValue11;
    String selectedCurrency;
    String amountText;
    String userId;
    String sessionKey;
    String companyId;
    private TransactionResult response;
    String mobileNumber;
    WeddingBean paymentInfo;

    /**
     * Bundle keys user, key and companyId fill the user, transactionId and companyId fields, and
     * tabv1 fills DEBIT.ACCT.NO. The payment fields themselves come from bean.
     */
    public WeddingPaymentTask2(Activity activity, Bundle args, String override, WeddingBean bean) {

        this.activity = activity;
        this.args = args;
        overrideValue = override;
        paymentInfo = bean;

        xmlParser = new XmlDocumentParser();

        userId = args.getString("user");
        sessionKey = args.getString("key");
        companyId = args.getString("companyId");

        tabValue1 = args.getString("tabv1");
        tabValue2 = args.getString("tabv2");
        tabValue3 = args.getString("tabv3");
        tabValue4 = args.getString("tabv4");
        tabValue9 = args.getString("tabv9");
        tabValue10 = args.getString("tabv10");
        tabValue11 = args.getString("tabv11");

        selectedCurrency = args.getString("selectedCurr");
        amountText = args.getString("amountStr");
        mobileNumber = args.getString("mobileNumberStr");
        weddingSide = args.getString("weddingSide");

        // args must hold an ArrayList under fieldsStr. Any other Serializable throws
        // ClassCastException here, and a missing key leaves orderingFields null.
        orderingFields = (ArrayList<String>) args.getSerializable("fieldsStr");

        // A missing tabv9 key makes getString return null, so this equals call throws
        // NullPointerException. An empty value is replaced by mobileNumberStr.
        if (tabValue9.equals(""))
            tabValue9 = mobileNumber;
    }

    @Override
    protected String doInBackground(Void... params) {

        try {

            String apiUrl = VersionCheckTask.getApiUrl();
            new BeneficiaryXmlHandler();

            ResponseHandler handler = new ResponseHandler();

            // Lists are used because ORDERING.CUST pairs are appended after the 21 fixed ones.
            // Both lists must grow in step, since the pairing loop indexes them together.
            ArrayList<String> fieldNames = new ArrayList<String>();
            ArrayList<String> fieldValues = new ArrayList<String>();

            fieldNames.add("method");
            fieldNames.add("command");
            fieldNames.add("requestType");
            fieldNames.add("ofsOperation");
            fieldNames.add("version");
            fieldNames.add("application");
            fieldNames.add("screenMode");
            fieldNames.add("companyId");
            fieldNames.add("user");
            // The override text goes into the field name, not the value. An override of X gives
            // the name overrideText:X :value, paired with the value YES below.
            fieldNames.add("overrideText:" + overrideValue + " :value");
            fieldNames.add("transactionId");
            fieldNames.add("fieldName:DEBIT.ACCT.NO");
            fieldNames.add("fieldName:AT.UNIQUE.ID");
            fieldNames.add("fieldName:CREDIT.CUSTOMER");
            fieldNames.add("fieldName:CURRENCY");
            fieldNames.add("fieldName:LOCAL.AMOUNT");
            fieldNames.add("fieldName:WEDDING.SIDE");
            fieldNames.add("fieldName:AT.AUTH.CDE");
            fieldNames.add("fieldName:WEDDING.MOBILE");
            fieldNames.add("fieldName:LOCAL.EXCH.RATE");
            fieldNames.add("fieldName:LOCAL.CVAMOUNT");


            fieldValues.add("post");
            fieldValues.add("globusCommand");
            fieldValues.add("OFS.APPLICATION");
            fieldValues.add("PROCESS");
            fieldValues.add(",AI.WEDDING");
            fieldValues.add("FUNDS.TRANSFER");
            fieldValues.add("I");
            fieldValues.add(companyId);
            fieldValues.add(userId);
            fieldValues.add("YES");
            // The session key read from key is sent as transactionId.
            fieldValues.add(sessionKey);
            fieldValues.add(tabValue1);
            fieldValues.add(paymentInfo.getUniqueId());
            fieldValues.add(paymentInfo.getCreditCustomer());
            fieldValues.add(paymentInfo.getCurrency());
            // Thousands separators are stripped, so 1,250.00 becomes 1250.00. A null amount throws
            // here, and no request is sent.
            fieldValues.add(paymentInfo.getAmount().replace(",",""));
            fieldValues.add(paymentInfo.getWeddingSide());//WEDDING.SIDE
            fieldValues.add("");
            fieldValues.add(paymentInfo.getMobileNumber());
            fieldValues.add(paymentInfo.getExchangeRate());
            fieldValues.add(paymentInfo.getCounterValue());

            // Suffixes start at 1: the list [A, B] adds ORDERING.CUST:1=A and ORDERING.CUST:2=B. A
            // null orderingFields throws at size() before the post.
            for (int i = 1; i <= orderingFields.size(); i++) {
                fieldNames.add("fieldName:ORDERING.CUST:" + i);
                fieldValues.add(orderingFields.get(i - 1));
            }

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();

            for (int j = 0; j < fieldNames.size(); j++) {
                nvps.add(new BasicNameValuePair(fieldNames.get(j), fieldValues.get(j)));
            }

            // The reply is kept as a String so the SAX and DOM parses below both read the same
            // text.
            String reply = CookieStore2.postForString(activity, apiUrl, nvps, AppPreferences.getInstance(activity).isSms(), this,
                    new WeddingPaymentTask2(activity, args, overrideValue, paymentInfo));


            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // This disables external entities declaration
            xr.setFeature("http://xml.org/sax/features/external-general-entities",
                    false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities",
                    false);
            xr.setContentHandler(handler);

            // The reply is given as a character stream, so the parser reads characters directly.
            // The encoding set on the InputSource does not decode any bytes here.
            InputSource source = new InputSource();
            source.setEncoding("UTF-8");
            source.setCharacterStream(new StringReader(reply));
            xr.parse(source);// parse xml

            // If anything above throws, response stays null. onPostExecute then shows the generic
            // error toast.
            response = handler.result;

            transferDetails = new TransferDetails();
            orderingCustomers = new ArrayList<>();
            // The same reply is encoded back to UTF-8 bytes for the DOM parser.
            document = xmlParser.parse(new ByteArrayInputStream(reply.getBytes("UTF-8")));

            // Only the first window element's children are scanned. Without one, item(0) is null,
            // and the NullPointerException lands in the catch with response already set.
            NodeList parseResultNodes = document.getDocumentElement().
                    getElementsByTagName("window").item(0).getChildNodes();

            // each field name node is followed by its value two nodes later
            for (int i = 0; i < parseResultNodes.getLength(); i++) {

                if (parseResultNodes.item(i).getTextContent() != null) {

                    // Each branch takes the node two positions after an exact text match. A match
                    // in the last two positions returns null from item(i + 2), which ends the loop
                    // through the outer catch.
                    if (parseResultNodes.item(i).getTextContent().equals("DEBIT.ACCT.NO")) {

                        try {
                            String text = parseResultNodes.item(i + 2).getTextContent();
                            transferDetails.setDebitAccountNo(text);
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (parseResultNodes.item(i).getTextContent().equals("DEBIT.CURRENCY")) {
                        //DEBIT.CURRENCY from response
                        try {
                            String text = parseResultNodes.item(i + 2).getTextContent();
                            transferDetails.setDebitCurrency(text);
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (parseResultNodes.item(i).getTextContent().equals("WEDDING.MOBILE")) {

                        try {
                            String text = parseResultNodes.item(i + 2).getTextContent();
                            transferDetails.setWeddingMobile(text);
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }

                    } else if (parseResultNodes.item(i).getTextContent().equals("CREDIT.ACCT.NO")) {

                        try {
                            String text = parseResultNodes.item(i + 2).getTextContent();
                            transferDetails.setCreditAccountNo(text);
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }

                    } else if (parseResultNodes.item(i).getTextContent().equals("CREDIT.AMOUNT")) {

                        try {
                            String text = parseResultNodes.item(i + 2).getTextContent();
                            transferDetails.setCreditAmount(text);
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }

                    } else if (parseResultNodes.item(i).getTextContent().equals("WEDDING.SIDE")) {

                        try {
                            String text = parseResultNodes.item(i + 2).getTextContent();
                            transferDetails.setWeddingSide(text);
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }

                    } else if (parseResultNodes.item(i).getTextContent().equals("LOCAL.EXCH.RATE")) {

                        try {
                            String text = parseResultNodes.item(i + 2).getTextContent();
                            transferDetails.setLocalExchangeRate(text);
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }

                    } else if (parseResultNodes.item(i).getTextContent().equals("LOCAL.CVAMOUNT")) {
                        try {
                            String text = parseResultNodes.item(i + 2).getTextContent();
                            transferDetails.setLocalCounterValue(text);
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }

                    } else if (parseResultNodes.item(i).getTextContent().equals("ORDERING.CUST")) {

                        // Every ORDERING.CUST match appends, so repeated entries keep the order
                        // they have in the reply.
                        try {
                            String text = parseResultNodes.item(i + 2).getTextContent();
                            orderingCustomers.add(text);
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }

        } catch (Exception e) {

            e.printStackTrace();

        }
        // The return value is always null; onPostExecute decides only from response.
        return null;
    }

    /**
     * progressDialog is only created when onPreExecute found a network. Without one, dismiss
     * is skipped and the result is still reported.
     */
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        try {

            if (!activity.isFinishing() && progressDialog != null) {
                progressDialog.dismiss();
            }
            // The message is lowercased before comparing, so Wedding Payment Successful also
            // counts as success, and any other wording takes the else branch. A null message
            // throws, is caught below, and shows no toast.
            if (response != null && (response.getMessage()).toLowerCase().equals("wedding payment successful")) {
                AppHelper.showToast(activity, response.getMessage());
                // Set before finish so the activity that started this one receives result code 10.
                activity.setResult(10);
                activity.finish();
            } else {
                AppHelper.showToast(activity, "Transaction cannot be processed.");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
        try {
            // Without a network only a toast is shown, and nothing here stops doInBackground from
            // posting.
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
    public void onClick(View v) {

    }
}

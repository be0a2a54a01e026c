/*
 * Submits a wedding payment built from a Bundle and reacts to the server's answer with a success
 * dialog, an error toast or a confirmation step. The constructor unpacks the Bundle into fields.
 * doInBackground posts the request, parses the XML reply into doc, and runs BeneficiaryXmlHandler
 * and then ResponseHandler over string copies of it. It then walks the reply's first window
 * element into transactionInfo and orderingCustomers. onPostExecute picks its outcome from
 * responseResult, and when the server returns an override message it hands the same bundle and
 * bean to WeddingPaymentTask2 once the user confirms. running is true from onPreExecute until
 * onPostExecute or either onCancelled overload.
 */
package com.norletec.application.fundtransfer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.fragments.SuccessWeddingDialog;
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

import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class WeddingPaymentTask extends BusyAsyncTask implements View.OnClickListener {
    Activity activity;
    public boolean running = false;
    TransferDetails responseInfo;
    String tabValue11, tabValue2, tabValue10, tabValue3, tabValue9;
    WeddingBean weddingBean;
    TransferDetails transactionInfo;
    ArrayList<String> orderingCustomers;
    ArrayList<String> orderingFields;
    ACProgressFlower progressDialog;
    XmlDocumentParser xmlParser;
    /**
     * Written in doInBackground; onPostExecute works from responseResult, transactionInfo,
     * orderingCustomers and responseInfo, not from doc.
     */
    Document doc;
    Bundle bundle;
    private TransactionResult responseResult;
    TransferDetails infoMessage;
    /**
     * key is sent as transactionId and tabValue1 as the debit account; companyId and user go out
     * under their own names.
     */
    String key, user, tabValue1, tabValue4, companyId, selectedCurrency, amount, mobileNumber, weddingSide;

    /**
     * All request values are read from the bundle here, so the bundle must carry "user", "key",
     * "companyId", "tabv1", "weddingBean" and "fieldsStr" for doInBackground to build the request.
     * The same bundle is reused for the extra task passed to postForStream and for
     * WeddingPaymentTask2.
     */
    public WeddingPaymentTask(Activity activity, Bundle bundle) {
        this.activity = activity;
        this.bundle = bundle;
        xmlParser = new XmlDocumentParser();

        user = bundle.getString("user");
        key = bundle.getString("key");
        companyId = bundle.getString("companyId");
        tabValue1 = bundle.getString("tabv1");
        tabValue2 = bundle.getString("tabv2");
        tabValue3 = bundle.getString("tabv3");
        tabValue4 = bundle.getString("tabv4");
        tabValue9 = bundle.getString("tabv9");
        tabValue10 = bundle.getString("tabv10");
        tabValue11 = bundle.getString("tabv11");
        infoMessage = (TransferDetails) bundle.getSerializable("infoMessage_bean");
        selectedCurrency = bundle.getString("selectedCurr");
        amount = bundle.getString("amountStr");
        mobileNumber = bundle.getString("mobileNumberStr");
        weddingSide = bundle.getString("weddingSide");
        // Supplies most request field values, including the currency. A null bean makes
        // doInBackground stop at its first getter, which leaves responseResult null and produces
        // the failure toast.
        weddingBean = (WeddingBean) bundle.getSerializable("weddingBean");
        // An unchecked cast of the bundle entry. Each element becomes one ORDERING.CUST line, and
        // a null list ends doInBackground at its size() call before anything is posted.
        orderingFields = (ArrayList<String>) bundle.getSerializable("fieldsStr");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }

    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            InputStream inStream;
            String apiUrl = VersionCheckTask.getApiUrl();
            InputSource ins;
            XMLReader xr;
            BeneficiaryXmlHandler beneficiaryXmlHandler = new BeneficiaryXmlHandler();
            ResponseHandler responseHandler = new ResponseHandler();

            // Names and values are appended in step, so index i of one matches index i of the
            // other: 20 fixed pairs come first, then one pair per ordering line.
            ArrayList<String> fieldsName = new ArrayList<String>();
            ArrayList<String> fieldsValue = new ArrayList<String>();

            fieldsName.add("method");
            fieldsName.add("command");
            fieldsName.add("requestType");
            fieldsName.add("ofsOperation");
            fieldsName.add("version");
            fieldsName.add("application");
            fieldsName.add("screenMode");
            fieldsName.add("user");
            fieldsName.add("companyId");
            fieldsName.add("transactionId");
            fieldsName.add("fieldName:DEBIT.ACCT.NO");
            fieldsName.add("fieldName:AT.UNIQUE.ID");
            fieldsName.add("fieldName:CREDIT.CUSTOMER");
            fieldsName.add("fieldName:CURRENCY");
            fieldsName.add("fieldName:LOCAL.AMOUNT");
            fieldsName.add("fieldName:WEDDING.SIDE");
            fieldsName.add("fieldName:AT.AUTH.CDE");
            fieldsName.add("fieldName:WEDDING.MOBILE");
            fieldsName.add("fieldName:LOCAL.EXCH.RATE");
            fieldsName.add("fieldName:LOCAL.CVAMOUNT");

            // Fixed request settings come first; "ofsOperation" is PROCESS here, where the inquiry
            // task sends BUILD.
            fieldsValue.add("post");
            fieldsValue.add("globusCommand");
            fieldsValue.add("OFS.APPLICATION");
            fieldsValue.add("PROCESS");
            fieldsValue.add(",AI.WEDDING");
            fieldsValue.add("FUNDS.TRANSFER");
            fieldsValue.add("I");
            fieldsValue.add(user);
            fieldsValue.add(companyId);
            fieldsValue.add(key);
            fieldsValue.add(tabValue1);
            fieldsValue.add(weddingBean.getUniqueId());
            fieldsValue.add(weddingBean.getCreditCustomer());
            fieldsValue.add(weddingBean.getCurrency());
            fieldsValue.add(weddingBean.getLocalAmount());
            fieldsValue.add(weddingBean.getWeddingSide());
            fieldsValue.add(weddingBean.getAuthCode());
            fieldsValue.add(weddingBean.getWeddingMobile());
            fieldsValue.add(weddingBean.getExchangeRate());
            fieldsValue.add(weddingBean.getConvertedAmount());

            // Lines are numbered from 1: a list of "A" and "B" adds ORDERING.CUST:1 = A and
            // ORDERING.CUST:2 = B, and an empty list adds nothing.
            for (int i = 0; i < orderingFields.size(); i++) {
                fieldsName.add("fieldName:ORDERING.CUST:" + (i + 1));
                fieldsValue.add(orderingFields.get(i));
            }

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            for (int i = 0; i < fieldsName.size(); i++) {
                nameValuePairs.add(new BasicNameValuePair(fieldsName.get(i), fieldsValue.get(i)));
            }

            // The two branches differ only in the corporate flag; each hands postForStream a new
            // task built from the same activity and bundle.
            if (AppPreferences.getInstance(activity).isCorporate())
                inStream = CookieStore2.postForStream(activity, apiUrl, nameValuePairs, true, this,
                        new WeddingPaymentTask(activity, bundle));
            else
                inStream = CookieStore2.postForStream(activity, apiUrl, nameValuePairs, false, this,
                        new WeddingPaymentTask(activity, bundle));

            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();

            xr = sp.getXMLReader();
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xr.setContentHandler(responseHandler);
            ins = new InputSource();
            ins.setEncoding("UTF-8");
            // doc must be parsed before either string copy is made, because both SAX inputs are
            // built from toXmlString(doc).
            doc = xmlParser.parse(inStream);
            ins.setCharacterStream(new StringReader(toXmlString(doc)));

            SAXParserFactory spf2 = SAXParserFactory.newInstance();
            SAXParser sp2 = spf2.newSAXParser();

            XMLReader xr2 = sp2.getXMLReader();
            xr2.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr2.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xr2.setContentHandler(beneficiaryXmlHandler);
            InputSource inputSource2 = new InputSource();
            inputSource2.setEncoding("UTF-8");
            inputSource2.setCharacterStream(new StringReader(toXmlString(doc)));
            // BeneficiaryXmlHandler runs before ResponseHandler. If this pass throws,
            // responseResult stays null and onPostExecute shows the failure toast.
            xr2.parse(inputSource2);

            responseInfo = beneficiaryXmlHandler.details;

            // The reader prepared above with ResponseHandler parses only now, after the
            // beneficiary pass.
            xr.parse(ins);

            responseResult = responseHandler.result;

            // Fresh objects are created on each run, and they are filled only from the reply, not
            // from the request values.
            transactionInfo = new TransferDetails();
            orderingCustomers = new ArrayList<String>();

            // each field name node is followed by its value two nodes later
            NodeList nodeList = doc.getDocumentElement().getElementsByTagName("window").item(0).getChildNodes();
            // A single-value field keeps its last match, while every ORDERING.CUST match is
            // appended, so three matches give a list of three in reply order. CREDIT.ACCT.NO and
            // CREDIT.AMOUNT are read from the reply even though the request did not send them.
            for (int x = 0; x < nodeList.getLength(); x++) {
                if (nodeList.item(x).getTextContent() != null) {
                    if (nodeList.item(x).getTextContent().equals("DEBIT.ACCT.NO")) {
                        try {
                            transactionInfo.setDebitAccount(nodeList.item(x + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(x).getTextContent().equals("CURRENCY")) {
                        try {
                            transactionInfo.setCurrency(nodeList.item(x + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(x).getTextContent().equals("WEDDING.MOBILE")) {
                        try {
                            transactionInfo.setMobile(nodeList.item(x + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(x).getTextContent().equals("CREDIT.ACCT.NO")) {
                        try {
                            transactionInfo.setCreditAccount(nodeList.item(x + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(x).getTextContent().equals("CREDIT.AMOUNT")) {
                        try {
                            transactionInfo.setCreditAmount(nodeList.item(x + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(x).getTextContent().equals("WEDDING.SIDE")) {
                        try {
                            transactionInfo.setWeddingSide(nodeList.item(x + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(x).getTextContent().equals("LOCAL.EXCH.RATE")) {
                        try {
                            transactionInfo.setExchangeRate(nodeList.item(x + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(x).getTextContent().equals("LOCAL.CVAMOUNT")) {
                        try {
                            transactionInfo.setConvertedAmount(nodeList.item(x + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(x).getTextContent().equals("ORDERING.CUST")) {
                        try {
                            orderingCustomers.add(nodeList.item(x + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }

            // Replaces the mobile number read from WEDDING.MOBILE with the one from the
            // beneficiary details. Because this has its own try, a failure here keeps the walked
            // value and still lets the method reach its end.
            try {
                transactionInfo.setMobile(beneficiaryXmlHandler.details.getMobile());
            }catch (Exception e){
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // onPostExecute ignores this value.
        return null;
    }

    public String toXmlString(Document doc) {
        DOMSource domSource = new DOMSource(doc);
        StringWriter writer = new StringWriter();
        StreamResult result = new StreamResult(writer);
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer transformer;
        try {
            transformer = tf.newTransformer();
            transformer.transform(domSource, result);
            return writer.toString();
        } catch (TransformerException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Clears running the same way onPostExecute does, covering the cancelled path.
     */
    @Override
    protected void onCancelled(String s) {
        super.onCancelled(s);
        running = false;
    }

    /**
     * The branches are tried in order and the first match wins: null result, exact success
     * message, non-empty error code and message, non-empty override message, and then everything
     * else.
     */
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            running = false;
            if (!activity.isFinishing() && progressDialog != null)
                progressDialog.dismiss();

            // The message is lowercased and then matched exactly. Any letter case passes, but
            // extra spaces or words do not. A null result (failed request) gets the generic toast.
            if (responseResult == null) {
                AppHelper.showToast(activity, "Transaction cannot be processed");
            } else if (responseResult.getMessage().toLowerCase().equals("wedding payment successful")) {
                // The success dialog receives the server message, the fields walked from the
                // reply, the ordering lines and the summary from the beneficiary details.
                SuccessWeddingDialog.newInstance(responseResult.getMessage(), transactionInfo, orderingCustomers, responseInfo.getSummary()).show(activity.getFragmentManager(), "SucessDialog_Fragment");
            } else if(!responseResult.getErrorCode().equals("") && !responseResult.getErrorMessage().equals("")) {
                // Checked in order, so an error code containing both CREDIT.AMOUNT and
                // AI-POSTING.RESTRICT shows "Invalid Credit Amount".
                if (responseResult.getErrorCode().contains("CREDIT.AMOUNT")) {
                    AppHelper.showToast(activity, "Invalid Credit Amount");
                } else if (responseResult.getErrorCode().contains("AI-POSTING.RESTRICT")) {
                    AppHelper.showToast(activity, "Account has a posting restriction, please contact your branch");
                } else {
                    AppHelper.showToast(activity, "Transaction cannot be processed.");
                }
                // Every error-code branch closes the activity after its toast.
                activity.finish();
            } else if(!responseResult.getOverrideMessage().equals("")){
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("Confirm your transaction");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WeddingPaymentTask2 weddingPaymentTask2 = new WeddingPaymentTask2(activity, bundle, responseResult.getOverrideMessage(), weddingBean);
                        weddingPaymentTask2.execute();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            } else {
                AppHelper.showToast(activity, "Transaction cannot be processed");
                activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Set before the network check, so running is true even when no progress dialog appears.
        running = true;
        try {
            // Without a network, progressDialog stays null and the task still runs.
            if (AppHelper.isNetworkAvailable(activity))
                progressDialog = ProgressHelper.showProgress(activity);
            else
                AppHelper.showNoInternetToast(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        running = false;

    }

}

/*
 * Runs a wedding-gift inquiry against the server and returns the server's view of the transfer
 * through a three-argument callback. The constructor fixes the inputs and the user name.
 * onPreExecute shows a progress dialog. doInBackground posts a form built from parallel name/value
 * arrays, parses the XML reply into doc and runs two SAX handlers over it. onPostExecute copies
 * field values from the reply's first window element into weddingBean and then calls the callback.
 * doc, responseInfo and responseResult carry state from the background step to onPostExecute, and
 * each stays null if that step fails before setting it.
 */
package com.norletec.application.fundtransfer;

import android.app.Activity;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.model.TransferDetails;
import com.norletec.application.model.WeddingBean;
import com.norletec.application.model.TransactionResult;
import com.norletec.application.tasks.LoginTask2;
import com.norletec.application.tasks.LoginTask3;
import com.norletec.application.tasks.VersionCheckTask;
import com.norletec.application.parser.BeneficiaryXmlHandler;
import com.norletec.application.parser.ResponseHandler;
import com.norletec.application.parser.XmlDocumentParser;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;
import com.norletec.application.utils.ThreeArgCallback;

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

public class WeddingInquiryTask extends BusyAsyncTask {
    Activity activity;
    /**
     * Its values are sent in the request and then overwritten from the reply; the constructor
     * guarantees it is non-null.
     */
    WeddingBean weddingBean;
    String currency = "";
    String mobileNumber = "";
    String giftFrom = "";
    String userName = "";
    ACProgressFlower progressDialog;
    TransferDetails responseInfo;
    TransferDetails infoMessage;
    TransactionResult responseResult;
    XmlDocumentParser xmlParser;
    /**
     * Written by doInBackground and read by onPostExecute; null means the post or the DOM parse
     * failed.
     */
    Document doc;
    /**
     * Receives the updated bean, the BeneficiaryXmlHandler details and the ResponseHandler result,
     * in that order.
     */
    ThreeArgCallback callback;

    /**
     * Only stores arguments and resolves the user name; no network work happens here. infoMessage
     * is not checked here, and doInBackground reads its company id, transaction id and debit
     * account.
     */
    public WeddingInquiryTask(Activity activity, String mobileNumber, String giftFrom, String currency, TransferDetails infoMessage, WeddingBean weddingBean, ThreeArgCallback callback) {
        this.activity = activity;
        this.weddingBean = weddingBean;
        this.currency = currency;
        this.mobileNumber = mobileNumber;
        this.giftFrom = giftFrom;
        this.infoMessage = infoMessage;
        this.callback = callback;

        // A missing bean is replaced with an empty one, so the getters in doInBackground and the
        // setters in onPostExecute have an object to work on.
        if (weddingBean == null)
            this.weddingBean = new WeddingBean();

        xmlParser = new XmlDocumentParser();
        // The corporate flag picks which login task supplies userName, which is later sent as the
        // "user" value.
        if (!AppPreferences.getInstance(activity).isCorporate()) {
            userName = LoginTask3.getUserName();
        } else {
            userName = LoginTask2.getUsername();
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

            // fieldsName and fieldsValue are parallel: entry i of one is paired with entry i of
            // the other, so both hold 26 entries and any insertion must go at the same index in
            // each. For example, index 13 pairs "user" with userName, and index 22 sends giftFrom
            // as "fieldName:ORDERING.CUST:1".
            String[] fieldsName = {
                    "method",
                    "toggle",
                    "command",
                    "requestType",
                    "ofsOperation",
                    "ofsFunction",
                    "routineArgs",
                    "version",
                    "application",
                    "clientStyleSheet",
                    "changedFields",
                    "screenMode",
                    "companyId",
                    "user",
                    "transactionId",
                    "fieldName:DEBIT.ACCT.NO",
                    "fieldName:AT.UNIQUE.ID",
                    "fieldName:CREDIT.CUSTOMER",
                    "fieldName:CURRENCY",
                    "fieldName:LOCAL.AMOUNT",
                    "fieldName:WEDDING.SIDE",
                    "fieldName:AT.AUTH.CDE",
                    "fieldName:ORDERING.CUST:1",
                    "fieldName:WEDDING.MOBILE",
                    "fieldName:LOCAL.EXCH.RATE",
                    "fieldName:LOCAL.CVAMOUNT"};

            // The first twelve values are fixed request settings; "ofsOperation" is sent as BUILD
            // here, while the payment task sends PROCESS. The remaining values come from
            // infoMessage, the constructor arguments and weddingBean, in the same order as the
            // names above.
            String[] fieldsValue = {
                    "post",
                    "",
                    "globusCommand",
                    "OFS.APPLICATION",
                    "BUILD",
                    "I",
                    "HOT_fieldName:CURRENCY",
                    ",AI.WEDDING",
                    "FUNDS.TRANSFER",
                    "",
                    "fieldName:CURRENCY",
                    "I",
                    infoMessage.getCompanyId(),
                    userName,
                    infoMessage.getTransactionId(),
                    infoMessage.getDebitAccount(),
                    this.weddingBean.getUniqueId(),
                    this.weddingBean.getCreditCustomer(),
                    currency,
                    this.weddingBean.getLocalAmount(),
                    this.weddingBean.getWeddingSide(),
                    this.weddingBean.getAuthCode(),
                    giftFrom,
                    mobileNumber,
                    this.weddingBean.getExchangeRate(),
                    this.weddingBean.getConvertedAmount()};

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // The loop is driven by fieldsName.length, so a values array shorter than the names
            // throws ArrayIndexOutOfBoundsException. The outer catch logs it, and every result
            // field stays null.
            for (int i = 0; i < fieldsName.length; i++) {
                nameValuePairs.add(new BasicNameValuePair(fieldsName[i], fieldsValue[i]));
            }

            // The constructor's second, third and fourth arguments fill mobileNumber, giftFrom and
            // currency, so the new task gets the same three field values as this one.
            inStream = CookieStore2.postForStream(activity, apiUrl, nameValuePairs, AppPreferences.getInstance(activity).isCorporate(), this,
                    new WeddingInquiryTask(activity, mobileNumber, giftFrom, currency,
                            infoMessage, this.weddingBean, callback));

            // If the post or this parse throws, doc stays null and the outer catch ends the step;
            // onPostExecute then fails on doc and shows the failure toast.
            doc = xmlParser.parse(inStream);

            // The first pass runs ResponseHandler to produce responseResult. The reply is held
            // once in doc, and each SAX pass reads its own string copy made by toXmlString.
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();

            xr = sp.getXMLReader();
            // These two standard SAX features turn off loading of external general and parameter
            // entities for this reader.
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xr.setContentHandler(responseHandler);
            ins = new InputSource();
            ins.setEncoding("UTF-8");
            ins.setCharacterStream(new StringReader(toXmlString(doc)));
            xr.parse(ins);

            // The second pass reads a fresh copy of the same doc, this time with
            // BeneficiaryXmlHandler, which yields responseInfo.
            SAXParserFactory spf2 = SAXParserFactory.newInstance();
            SAXParser sp2 = spf2.newSAXParser();

            XMLReader xr2 = sp2.getXMLReader();
            xr2.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr2.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xr2.setContentHandler(beneficiaryXmlHandler);
            InputSource inputSource2 = new InputSource();
            inputSource2.setEncoding("UTF-8");
            inputSource2.setCharacterStream(new StringReader(toXmlString(doc)));
            xr2.parse(inputSource2);

            // Both fields are set only after both passes finish, so an exception in either pass
            // leaves both null for the callback.
            responseInfo = beneficiaryXmlHandler.details;
            responseResult = responseHandler.result;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // onPostExecute does not read the returned string; it works from the fields instead.
        return "";
    }

    /**
     * Serialises the DOM through a Transformer built with no stylesheet, which copies the tree
     * unchanged into a string. Returns null if the transform throws TransformerException.
     */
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

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Everything below sits in one try, so a failure anywhere, such as a missing window
        // element or a null doc, skips the callback.
        try {
            // If there was no network in onPreExecute, progressDialog is null here, so it is
            // dismissed only when shown.
            if (!activity.isFinishing() && progressDialog != null)
                progressDialog.dismiss();
            // each field name node is followed by its value two nodes later
            NodeList nodeList = doc.getDocumentElement().getElementsByTagName("window").item(0).getChildNodes();
            // Each child whose text exactly equals a known field name takes the text of the child
            // two places later. For example, with children 5, 6 and 7, the text "CURRENCY" at 5
            // makes the text of child 7 the bean's currency. A name that appears twice leaves the
            // later value in the bean.
            for (int x = 0; x < nodeList.getLength(); x++) {
                if (nodeList.item(x).getTextContent() != null) {
                    if (nodeList.item(x).getTextContent().equals("AT.UNIQUE.ID")) {
                        try {
                            // If x + 2 is past the end, item returns null and the call throws
                            // NullPointerException rather than DOMException. That exception
                            // reaches the outer catch, and the callback is not made.
                            this.weddingBean.setUniqueId(nodeList.item(x + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(x).getTextContent().equals("CREDIT.CUSTOMER")) {
                        try {
                            this.weddingBean.setCreditCustomer(nodeList.item(x + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(x).getTextContent().equals("CURRENCY")) {
                        try {
                            this.weddingBean.setCurrency(nodeList.item(x + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(x).getTextContent().equals("LOCAL.AMOUNT")) {
                        try {
                            this.weddingBean.setLocalAmount(nodeList.item(x + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(x).getTextContent().equals("WEDDING.SIDE")) {
                        try {
                            this.weddingBean.setWeddingSide(nodeList.item(x + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(x).getTextContent().equals("AT.AUTH.CDE")) {
                        try {
                            this.weddingBean.setAuthCode(nodeList.item(x + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(x).getTextContent().equals("ORDERING.CUST")) {
                        try {
                            this.weddingBean.setOrderingCustomer(nodeList.item(x + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(x).getTextContent().equals("WEDDING.MOBILE")) {
                        try {
                            this.weddingBean.setWeddingMobile(nodeList.item(x + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(x).getTextContent().equals("LOCAL.EXCH.RATE")) {
                        try {
                            this.weddingBean.setExchangeRate(nodeList.item(x + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(x).getTextContent().equals("LOCAL.CVAMOUNT")) {
                        try {
                            this.weddingBean.setConvertedAmount(nodeList.item(x + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Reached only when the whole walk succeeds; responseInfo and responseResult are both
            // null if a SAX pass failed after doc was parsed.
            callback.accept(this.weddingBean, responseInfo, responseResult);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed request leaves doc null and has no details to pass on, so its failure is
            // shown here.
            if (doc == null)
                AppHelper.showToast(activity, "Transaction cannot be processed");
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // Nothing here cancels the task when the network check fails, so doInBackground still
            // runs; an exception from the check is only logged.
            if (AppHelper.isNetworkAvailable(activity))
                progressDialog = ProgressHelper.showProgress(activity);
            else
                AppHelper.showNoInternetToast(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

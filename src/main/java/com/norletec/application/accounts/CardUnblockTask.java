/*
 * Sends a card unblock request, an OFS application PROCESS call for CARD.ISSUE, and reports the
 * server's verdict. The constructor stores the card, the transaction id and the lists of reasons
 * and counts, and picks the user for the current login mode. The background step builds the fixed
 * fields plus numbered count and reason fields, posts them and parses the XML reply into a
 * TransactionResult with ResponseHandler. The post-execute step dismisses the progress dialog and
 * chooses onSuccess or onError from the reply message.
 */
package com.norletec.application.accounts;

import android.app.Activity;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.AccountSummary;
import com.norletec.application.model.CardInfo;
import com.norletec.application.model.TransactionResult;
import com.norletec.application.parser.ResponseHandler;
import com.norletec.application.tasks.LoginTask2;
import com.norletec.application.tasks.LoginTask3;
import com.norletec.application.tasks.VersionCheckTask;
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

public class CardUnblockTask extends BusyAsyncTask {
    Activity activity;
    CardUnblockListener listener;
    int pageNumber, pageSize;
    ACProgressFlower progressDialog;
    AccountSummary accountSummary;
    String companyId, user, transactionId;
    ArrayList<String> blockReasons, blockCountValues;
    CardInfo cardDetail;
    TransactionResult response;
    String label;
    ArrayList<String[]> resultRows;
    ArrayList<String> reasons;
    ArrayList<String> blockCounts;
    ArrayList<String> blockNames;

    /**
     * The blockReasons argument comes before blockCounts here, the reverse of CardBlockTask. Both
     * are ArrayList<String>, so swapping them still compiles. The companyId value comes from
     * LoginTask3.getCompanyId, or from LoginTask2.getCompanyId in SMS mode.
     */
    public CardUnblockTask(Activity activity, int pageSize, int pageNumber, CardInfo cardDetail, String transactionId, ArrayList<String> blockReasons, ArrayList<String> blockCounts, CardUnblockListener listener) {
        this.activity = activity;
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
        this.cardDetail = cardDetail;
        this.listener = listener;
        this.transactionId = transactionId;
        this.blockReasons = blockReasons;
        this.blockCountValues = blockCounts;

        // user is what the request sends in its "user" field. It comes from LoginTask3, or from
        // LoginTask2 when isSms is set.
        if (!AppPreferences.getInstance(activity).isSms()) {
            companyId = LoginTask3.getCompanyId();
            user = LoginTask3.getUserName();
        } else {
            companyId = LoginTask2.getCompanyId();
            user = LoginTask2.getUsername();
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

    @Override
    protected String doInBackground(Void... params) {
        try {
            String URL = VersionCheckTask.getApiUrl();
            String parameters[];
            List<NameValuePair> params_ = new ArrayList<NameValuePair>();
            ResponseHandler handler = new ResponseHandler();
            String values[];

            // There are sixteen names and sixteen values, paired by index. The focus value is
            // itself the field name of the first block count. ofsFunction is "I" and
            // expansionHistory is "ARC_DELETE_M", and CARD.LIMIT is sent empty.
            parameters = new String[]{"method", "command", "requestType", "ofsOperation", "ofsFunction", "expansionHistory", "version", "application", "focus", "user",
                    "transactionId", "fieldName:CONTRACT.NO", "fieldName:EMBOSSING.NAME", "fieldName:CURRENCY.1", "fieldName:CARD.LIMIT", "fieldName:CARD.STATUS"};
            values = new String[]{"post", "globusCommand", "OFS.APPLICATION", "PROCESS", "I", "ARC_DELETE_M", ",BLF.AI.UNBLOCKED.COUNTRY", "CARD.ISSUE", "fieldName:BLF.BLOCK.CNT:1", this.user, transactionId, cardDetail.getContractNo(), cardDetail.getEmbossingName(), cardDetail.getCurrency(), "", "" + cardDetail.getStatus()};

            for (int i = 0; i < parameters.length; i++)
                params_.add(new BasicNameValuePair(parameters[i], values[i]));

            // Without block counts, send one empty count and reason
            if(blockCountValues.size() > 0) {
                // The reason list is read only when there is at least one count. With an empty
                // count list, any reasons present are not sent. The two loops number their fields
                // from 1 independently, and spaces in reasons become '+'.
                for (int i = 0; i < blockCountValues.size(); i++)
                    params_.add(new BasicNameValuePair("fieldName:BLF.BLOCK.CNT:" + (i + 1), blockCountValues.get(i)));
                for (int i = 0; i < blockReasons.size(); i++)
                    params_.add(new BasicNameValuePair("fieldName:BLF.BLK.REASON:" + (i + 1), "" + blockReasons.get(i).replace(" ", "+")));
            }else{
                // With no counts, the request still carries BLF.BLOCK.CNT:1 and BLF.BLK.REASON:1,
                // both set to the empty string.
                params_.add(new BasicNameValuePair("fieldName:BLF.BLOCK.CNT:" + (1), ""));
                params_.add(new BasicNameValuePair("fieldName:BLF.BLK.REASON:" + (1), ""));
            }

            // The copy passed to CookieStore2 gets reasons then counts, matching this
            // constructor's own order, so each list lands in the same field it came from.
            String result = CookieStore2.postRequest(activity, URL, params_, AppPreferences.getInstance(activity).isSms(), CardUnblockTask.this, new CardUnblockTask(activity, pageSize, pageNumber, this.cardDetail, this.transactionId, blockReasons, blockCountValues, this.listener));
            BankingUtils.logEvent("Reactivatee11111111111", ">>>>" + result);
            SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xmlReader.setContentHandler(handler);
            InputSource ips = new InputSource();
            ips.setEncoding("UTF-8");
            ips.setCharacterStream(new StringReader(result));
            xmlReader.parse(ips);
            // response stays null if the request or the parse throws, and onPostExecute then
            // reports the generic error.
            response = handler.transactionResult;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        try {


            if (!activity.isFinishing())
                progressDialog.dismiss();

            // On a null response the detail passed is the empty string, where CardBlockTask passes
            // null. Success needs the exact processed message, ignoring case. Any other reply
            // forwards its title and detail.
            if (response == null)
                listener.onError("An error has occured, try again later.", "");
            else if (response.getMessage().equalsIgnoreCase("Your transaction has been processed"))
                listener.onSuccess(resultRows);
            else
                listener.onError(response.getTitle(), response.getDetail());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onSuccess gets resultRows. onError gets a title and a detail string.
     */
    public interface CardUnblockListener {
        void onSuccess(Object rows);

        void onError(Object title, Object Response);
    }
}

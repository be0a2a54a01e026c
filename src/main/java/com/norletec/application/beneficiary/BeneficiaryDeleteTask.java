/*
 * Sends the request that deletes one beneficiary, non-beneficiary or pending beneficiary record by
 * its transaction id, then reports the outcome and closes the activity on success. doInBackground
 * builds a parameter list chosen by the type, posts it, and parses the XML reply into the result
 * field. onPostExecute reads that field rather than its string argument, which is always null. The
 * activity result code set on success tells the caller which kind of record was removed.
 */
package com.norletec.application.beneficiary;

import android.app.Activity;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.model.TransactionResult;
import com.norletec.application.parser.ResponseHandler;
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

public class BeneficiaryDeleteTask extends BusyAsyncTask 
{	
	String transactionId;
    String userId;
    String beneficiaryType = "";

    Activity activity;

    /**
     * Shares its name with onPostExecute's parameter, so that method refers to it as this.result.
     */
    TransactionResult result;
	ACProgressFlower progress;
	
       /**
        * The second argument is the transaction reference from the details screen, stored as
        * transactionId.
        */
       public BeneficiaryDeleteTask(Activity activity,String accountNo,String beneftype) {

        this.activity = activity;
        this.transactionId = accountNo;
        this.beneficiaryType = beneftype;
        
        if(!AppPreferences.getInstance(activity).isSms())
    		userId  = LoginTask3.getUserName();
    	else
    		userId = LoginTask2.getUsername();
    }

    @Override
    protected String doInBackground(Void... params) {

        try {
        	
        	String url = VersionCheckTask.getApiUrl();
        	
            ResponseHandler handler = new ResponseHandler();

            String[] arrayName=null;
            String[] values=null;
            
            // "benef" and "nonbenef" both send function "R" with different version strings, while
            // "pending" sends function "D" with the same version as "benef". Any other type leaves
            // arrayName null, so the loop throws and result stays null.
            if(beneficiaryType.equals("benef")) 
            {
            	arrayName = new String[] { "method","command", "requestType", "ofsOperation", "ofsFunction", "version", "application", "user","transactionId" };
                values = new String[] {"post","globusCommand", "OFS.APPLICATION", "PROCESS", "R",",BLF.AI.NEW.LOCAL.DEL","BENEFICIARY" ,userId,transactionId };
            }
            else if(beneficiaryType.equals("nonbenef")) 
            {
            	arrayName = new String[] { "method","command", "requestType", "ofsOperation", "ofsFunction", "version", "application", "user","transactionId" };
                values = new String[] {"post","globusCommand", "OFS.APPLICATION", "PROCESS", "R",",BLF.AI.DEL.NONBLF","BENEFICIARY" ,userId,transactionId };
                
            }
            else if(beneficiaryType.equals("pending")) 
            {
            	arrayName = new String[] { "method","command", "requestType", "ofsOperation", "ofsFunction", "version", "application", "user" ,"transactionId"};
                values = new String[] {"post","globusCommand", "OFS.APPLICATION", "PROCESS", "D",",BLF.AI.NEW.LOCAL.DEL","BENEFICIARY",userId,transactionId};
            }
            
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            for (int i = 0; i < arrayName.length; i++) 
            {
                nameValuePairs.add(new BasicNameValuePair(arrayName[i], values[i]));
            }

            // As in the details task, a new task built from the same arguments is passed to
            // sendRequest alongside this one.
            String response = CookieStore2.sendRequest(activity, url, nameValuePairs, AppPreferences.getInstance(activity).isSms(), this, new BeneficiaryDeleteTask(activity,transactionId,beneficiaryType));

	        SAXParserFactory spf = SAXParserFactory.newInstance();
	        SAXParser sp;
	        sp = spf.newSAXParser();
	        XMLReader xr = sp.getXMLReader();
	        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        xr.setContentHandler(handler);

	        InputSource is = new InputSource();
	        is.setEncoding("UTF-8");
            is.setCharacterStream(new StringReader(response));
	
	        xr.parse(is);
	
	        result = handler.transactionResult;
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // The outcome travels through the result field instead of this return value.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        try {
        	if (progress != null && !activity.isFinishing() )
        	{
        		progress.dismiss();
        	}
            
            // A failed request or an unreadable reply leaves result null.
            if (this.result == null)
            {
                AppHelper.showToast(activity, "Unable to complete your request. Please try again.");
                return;
            }

            // Success needs both parts in the message. With transactionId "BEN1", "Txn Complete
            // BEN1" counts as success, while "Txn Complete" alone, or a message naming BEN1
            // without that text, is shown to the user as is.
            if(!beneficiaryType.equals("pending")) 
            {
            	if(!this.result.getMessage().contains("Txn Complete") || !this.result.getMessage().contains(transactionId)) 
            	{
                  AppHelper.showToast(activity,this.result.getMessage());
                }
            	else 
            	{
                  AppHelper.showToast(activity,"Beneficiary successfully deleted");
                  // Distinct result codes let the calling activity tell a deleted beneficiary
                  // (325), non-beneficiary (324) or pending record (323) apart.
                  if(beneficiaryType.equals("benef"))
                	  activity.setResult(325);
                  else if(beneficiaryType.equals("nonbenef"))
                	  activity.setResult(324);
                  
                  activity.finish();
            	 }
            }
            else 
            {
            	// For "pending", the server message is shown whether or not the deletion
            	// succeeded.
            	if(this.result.getMessage().contains("Transaction deleted")) 
            	{
                  activity.setResult(323);
                  activity.finish();
  	            }
            	AppHelper.showToast(activity,this.result.getMessage());
            }
            	
        } catch (Exception e) {
            e.printStackTrace(); 
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
        	// Without a network only a toast appears; the request still runs and progress stays
        	// null.
        	if(AppHelper.isNetworkAvailable(activity))
        	{
        		progress = ProgressHelper.showProgress(activity);
        	}
			else
			{
				AppHelper.showNoInternetToast(activity); 
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

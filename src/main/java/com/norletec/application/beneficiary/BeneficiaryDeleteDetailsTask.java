/*
 * Loads the stored details of one beneficiary, non-beneficiary or pending beneficiary from the
 * server and shows them on a delete-confirmation screen. A tap on the commit button then starts
 * the deletion. The constructor picks which of the activity's two detail layouts is visible and
 * binds the text views for that type. doInBackground posts an enquiry and parses the XML reply
 * into the string fields, and onPostExecute copies those fields into the bound views. All three
 * steps branch on the same "benef", "pending" and "nonbenef" values, so the type fixed at
 * construction drives each of them.
 */
package com.norletec.application.beneficiary;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.model.TransferDetails;
import com.norletec.application.parser.BeneficiaryXmlHandler;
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

public class BeneficiaryDeleteDetailsTask extends BusyAsyncTask implements View.OnClickListener {
	
	String accountNumber = "";
    String beneficiaryType = "";
    /**
     * Filled from the parsed reply in doInBackground; onClick starts a deletion only once this is
     * non-empty, so a tap before the enquiry returns does nothing.
     */
    String transactionRef = "";
    String customerNumber = "";
    String reference = "";
    
    /**
     * Taken from whichever login task matches the SMS preference, and sent as the user parameter
     * of the enquiry.
     */
    String userId;
    
    Activity activity;
    TransferDetails details;
    
    LinearLayout benefDetailsLayout;
    LinearLayout nonbenefDetailsLayout;

    /**
     * Stays null when onPreExecute finds no network, which is why onPostExecute checks it before
     * dismissing.
     */
    ACProgressFlower progress;
	
    LinearLayout detailsContainer;
    
    /**
     * These views are bound only when the type is "nonbenef"; for other types they stay null and
     * onPostExecute never touches them.
     */
    TextView nonbenefDeleteTitle;
    TextView nonbenefPersonName;
    TextView nonbenefBlfAccount;
    TextView nonbenefFirstName;
    TextView nonbenefLastName;
    
    TextView nonbenefAddress1;
    TextView nonbenefAddress2;
    TextView nonbenefBicCode;
    TextView nonbenefBankName1;
    TextView nonbenefBankName2;
    TextView nonbenefStreet;
    TextView nonbenefTown;
    TextView nonbenefCountry;
    TextView nonbenefTransferDesc;
    TextView nonbenefRelation;
    
    /**
     * These views are bound only for "benef" and "pending", which share one layout.
     */
    TextView benefDeleteTitle;
    TextView benefPersonName;
    TextView benefBlfAccount;
    TextView benefFirstName;
    TextView benefLastName;
    TextView benefRelation;
    TextView benefDescription;
    TextView benefAddress;
    
    
    RelativeLayout commitButton;
    
    public BeneficiaryDeleteDetailsTask(Activity activity,String accountNo,String beneftype,String customerNo) {

    	this.activity = activity;
        this.accountNumber = accountNo;
        this.customerNumber = customerNo;
        beneficiaryType = beneftype;
        
        // The SMS preference decides which login task supplies the user name;
        // BeneficiaryDeleteTask repeats the same check.
        if(!AppPreferences.getInstance(activity).isSms())
          	userId  = LoginTask3.getUserName();
          else
          	userId = LoginTask2.getUsername();
        
        benefDetailsLayout = (LinearLayout)this.activity.findViewById(R.id.deleteBenefLin);
        nonbenefDetailsLayout = (LinearLayout)this.activity.findViewById(R.id.deleteNonBenefLin);
        
        // "pending" reuses the beneficiary layout and views. A type other than the three known
        // values leaves both layouts' visibility and every text view untouched.
        if(beneftype.equals("benef") || beneftype.equals("pending")) 
        {
        	benefDetailsLayout.setVisibility(View.VISIBLE);
        	nonbenefDetailsLayout.setVisibility(View.GONE);
        	
        	// Both branches bind the same delete_conf_title view; only the text set on it in
        	// onPostExecute differs.
        	benefDeleteTitle = (TextView)this.activity.findViewById(R.id.delete_conf_title);
        	
        	benefPersonName = (TextView)this.activity.findViewById(R.id.personNameVal);
        	benefBlfAccount = (TextView)this.activity.findViewById(R.id.BLFAccVal);
        	benefFirstName = (TextView)this.activity.findViewById(R.id.firstNameVal);
        	benefLastName = (TextView)this.activity.findViewById(R.id.lastNameVal);
            benefRelation = (TextView)this.activity.findViewById(R.id.relationVal);
            benefDescription = (TextView)this.activity.findViewById(R.id.tvDesc);
            benefAddress = (TextView)this.activity.findViewById(R.id.tvAdress);
        	
        } 
        else if(beneftype.equals("nonbenef"))
        {
        	benefDetailsLayout.setVisibility(View.GONE);
        	nonbenefDetailsLayout.setVisibility(View.VISIBLE);
        	
        	nonbenefDeleteTitle = (TextView)this.activity.findViewById(R.id.delete_conf_title);
        	nonbenefPersonName = (TextView)this.activity.findViewById(R.id.personNameNonVal);
        	nonbenefBlfAccount = (TextView)this.activity.findViewById(R.id.BLFAccNonVal);
        	nonbenefFirstName = (TextView)this.activity.findViewById(R.id.firstNameNonVal);
        	nonbenefLastName = (TextView)this.activity.findViewById(R.id.lastNameNonVal);
        	
            nonbenefAddress1 = (TextView)this.activity.findViewById(R.id.fullAddress1Val);
            nonbenefAddress2 = (TextView)this.activity.findViewById(R.id.fullAddress2Val);
            nonbenefBicCode = (TextView)this.activity.findViewById(R.id.BICCodeVal);
            nonbenefBankName1 = (TextView)this.activity.findViewById(R.id.bankName1Val);
            nonbenefBankName2 = (TextView)this.activity.findViewById(R.id.bankName2Val);
            nonbenefStreet = (TextView)this.activity.findViewById(R.id.streetVal);
            nonbenefTown = (TextView)this.activity.findViewById(R.id.townVal);
            nonbenefCountry = (TextView)this.activity.findViewById(R.id.countryVal);
            nonbenefTransferDesc = (TextView)this.activity.findViewById(R.id.transfDescVal);
            nonbenefRelation = (TextView)this.activity.findViewById(R.id.relationNonVal);
        	
        }
        
        // The listener is set here and set again at the end of onPostExecute, each time to this
        // same object.
        commitButton = (RelativeLayout)activity.findViewById(R.id.commitBtn);
        commitButton.setOnClickListener(this);
	}

    @Override
    protected String doInBackground(Void... params) 
    {
        String response = "";

        try 
        {
        	String url = VersionCheckTask.getApiUrl();
        	
            BeneficiaryXmlHandler handler = new BeneficiaryXmlHandler();

            // The parameter names are identical for all three types; the values differ in the
            // routineArgs prefix, the enquiry name and the last value. For customer 1001 and
            // account 555, a "benef" or "nonbenef" request sends routineArgs "2_1001_555", while
            // "pending" sends "3_1001_555".
            String[] arrayName = null;
            String[] values = null;
            
            if(beneficiaryType.equals("benef")) 
            {
            	arrayName = new String[] {"method", "requestType", "routineArgs", "command", "name", "enqname","enqaction", "user", "savechanges", "drillaction"};
                values = new String[] {"post", "OFS.ENQUIRY", "2_" +customerNumber+"_" +accountNumber, "globusCommand", "", "BLF.AI.NOFILE.BEN", "DRILL", userId, "YES", "APP"};
            } 
            else if(beneficiaryType.equals("nonbenef")) 
            {
            	arrayName = new String[] {"method", "requestType", "routineArgs", "command", "name", "enqname","enqaction", "user", "savechanges", "drillaction"};
            	values = new String[] {"post", "OFS.ENQUIRY", "2_" +customerNumber+"_" +accountNumber, "globusCommand", "", "BLF.AI.NOFILE.NON.BEN", "DRILL", userId, "YES", "APP"};
            }
            else if(beneficiaryType.equals("pending")) 
            {
              	arrayName = new String[] {"method", "requestType", "routineArgs", "command", "name", "enqname","enqaction", "user", "savechanges", "drillaction"};
                values = new String[] {"post", "OFS.ENQUIRY", "3_" +customerNumber+"_" +accountNumber, "globusCommand", "", "BLF.AI.BEN.LCL.OVERVIEW.NAU", "DRILL", userId, "YES", "WDEL.VERSION"};
            }
            
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // For a type outside the three handled values arrayName is still null here, so this
            // loop throws and the catch returns the empty response with every display field left
            // at its default.
            for (int index = 0; index < arrayName.length; index++) 
            {
                nameValuePairs.add(new BasicNameValuePair(arrayName[index], values[index]));
            }

            // A new task built from the same constructor arguments is passed along with this one;
            // the returned string is the raw XML body parsed below.
            response = CookieStore2.sendRequest(activity, url, nameValuePairs, AppPreferences.getInstance(activity).isSms(), this, new BeneficiaryDeleteDetailsTask(activity,accountNumber,beneficiaryType,customerNumber));

            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser parser;
            parser = spf.newSAXParser();
            XMLReader xmlReader = parser.getXMLReader();
            // With external general and parameter entities turned off, the parser does not resolve
            // entity references that point outside the response text.
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xmlReader.setContentHandler(handler);

            InputSource inputSource = new InputSource();
            inputSource.setEncoding("UTF-8");
            int length = response.length();
            inputSource.setCharacterStream(new StringReader(response));
            xmlReader.parse(inputSource);
            
            // Both references are read for every type. If parsing or any getter throws, control
            // jumps to the catch before the display fields below are set.
            details = handler.transferDetails;
            
            reference = details.getReference();
            transactionRef = details.getTransactionRef();
            
            if(beneficiaryType.equals("benef") || beneficiaryType.equals("pending")) 
            {
            	// The raw reply text, not the parsed object, decides the mapping. When it mentions
            	// a nickname, the name shown is the nickname unless that equals "otsb" ignoring
            	// case, in which case the person name is used.
            	if(response.toLowerCase().contains("nickname"))
                {
                	if(!details.getNickname().toLowerCase().equals("otsb")) 
                	{
                    	personName = details.getNickname();
                    	blfAccount =  details.getBlfAccount(); 
                    	firstName = details.getFirstName();
                    	lastName = details.getLastName();
                    	relation  = details.getAddress1();
                    	description = details.getTransferDescription();
                    	address = details.getAddress1();
                	} 
                	else 
                	{
                    	personName = details.getPersonName();
                    	blfAccount =  details.getBlfAccount(); 
                    	firstName = details.getFirstName();
                    	lastName = details.getLastName();
                    	relation  = details.getAddress1();
                    	description = details.getTransferDescription();
                    	address = details.getAddress1();
                	}
                } 
                else 
                {
                	// Without a nickname in the reply, each value comes from the getter one slot
                	// earlier than in the branch above. The person name fills the account, the
                	// account fills the first name, the first name fills the last name, and the
                	// last name fills the address, while the name is left empty.
                	personName = "";
                	blfAccount = details.getPersonName();
                	firstName = details.getBlfAccount();
                	lastName = details.getFirstName();
                    relation  = details.getAddress1();
                    description = details.getTransferDescription();
                    address = details.getLastName();
                    
                }
            }
            else if(beneficiaryType.equals("nonbenef"))
            {
            	// Non-beneficiaries use a one-to-one mapping, including the bank, address and
            	// relation fields that only this layout shows.
            	personName = details.getPersonName();
            	blfAccount = details.getBlfAccount();
            	firstName = details.getFirstName();
            	lastName = details.getLastName();
            	fullAddress1 = details.getAddress1();
            	fullAddress2 = details.getAddress2();
            	bicCode = details.getBicCode();
            	bankName2 = details.getBankName2();
            	bankName1 = details.getBankName1();
            	street = details.getStreet();
            	town = details.getTown();
            	country = details.getCountry();
            	transferDescription = details.getTransferDescription();
            	relation = details.getRelation();
            	
            }
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * These fields are written in doInBackground and read in onPostExecute, which AsyncTask runs
     * after the background step returns. They default to empty, so a failed or partial parse shows
     * blank fields.
     */
    String personName = "";
    String blfAccount = "";
    String firstName = "";
    String lastName = "";
    String relation = "";
    
    String description = "";
    String address = "";
    
    String bicCode = "";
    String bankName2 = "";
    String bankName1 = "";
    String street = "";
    String town = "";
    String country = "";
    String transferDescription = "";
    String fullAddress1 = "";
    String fullAddress2 = "";

    @SuppressWarnings("deprecation")
	@Override
    protected void onPostExecute(String result) 
    {
        super.onPostExecute(result);

        try 
        {
        	// The dialog is dismissed only if it was created and the activity is still alive.
        	if (progress != null && !activity.isFinishing() )
        	{
        		progress.dismiss();
        	}
        	
        	// The views set here are the ones bound in the constructor for the same type, so a
        	// type outside the three values sets no text at all.
        	if(beneficiaryType.equals("benef") || beneficiaryType.equals("pending")) 
            {
            	benefDeleteTitle.setText("Delete this Beneficiary");
            	benefPersonName.setText(personName);
            	benefBlfAccount.setText(blfAccount);
            	benefFirstName.setText(firstName);
            	benefLastName.setText(lastName);
                benefRelation.setText(relation);
                benefDescription.setText(description); 
                benefAddress.setText(address);
            } 
            else if(beneficiaryType.equals("nonbenef"))
            {
            	nonbenefDeleteTitle.setText("Delete this Non Beneficiary");
            	nonbenefPersonName.setText(personName);
            	nonbenefBlfAccount.setText(blfAccount);
            	nonbenefFirstName.setText(firstName);
            	nonbenefLastName.setText(lastName);
            	nonbenefAddress1.setText(fullAddress1);
            	nonbenefAddress2.setText(fullAddress2);
            	nonbenefBicCode.setText(bicCode);
            	nonbenefBankName1.setText(bankName1);
            	nonbenefBankName2.setText(bankName2);
            	nonbenefStreet.setText(street);
            	nonbenefTown.setText(town);
            	nonbenefCountry.setText(country);
            	nonbenefTransferDesc.setText(transferDescription);
            	nonbenefRelation.setText(relation);
            	
            }
        	
            commitButton.setOnClickListener(this);
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
            
        }
    }
    
    @Override
    public void onClick(View v) 
    {   
        if(v.getId() == R.id.commitBtn) 
        { 
            // The reference comes from the enquiry reply and is passed as the second constructor
            // argument, which BeneficiaryDeleteTask stores as its transaction id.
            if(!transactionRef.equals("")) {
                new BeneficiaryDeleteTask(activity,transactionRef,beneficiaryType).execute();
            }
        }
    }

    @Override
    protected void onPreExecute() 
    {
        super.onPreExecute();
        // A missing network only shows a toast; the task still goes on to doInBackground with
        // progress left null.
        try 
        { 	if(AppHelper.isNetworkAvailable(activity))
        	{
        		progress = ProgressHelper.showProgress(activity);
        	}
			else
			{
				AppHelper.showNoInternetToast(activity); 
			}

        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }
}

/*
 * Sends a new beneficiary to the server as a form post and reports the outcome. The constructor
 * copies the form inputs out of a Bundle into fields. doInBackground pairs those inputs with fixed
 * request keys and posts them, then reads the XML reply in two ways: a SAX ResponseHandler gives
 * the status, and a DOM scan fills a TransferDetails. Those two fields are the only hand-off to
 * onPostExecute, which picks between a confirmation dialog and an error toast. onPreExecute
 * creates the progress indicator that onPostExecute later dismisses.
 */
package com.norletec.application.beneficiary;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.fragments.EditNonBeneficiaryFragment;
import com.norletec.application.model.TransactionResult;
import com.norletec.application.model.TransferDetails;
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
import java.io.Reader;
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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class BeneficiaryCreateTask extends BusyAsyncTask implements View.OnClickListener {

    /**
     * Set only when onPreExecute finds a network. It stays null otherwise, which onPostExecute
     * checks before dismissing.
     */
    ACProgressFlower progressDialog;
    /**
     * Status parsed from the reply. Null means the request or its parsing threw somewhere, and
     * onPostExecute treats it that way.
     */
    TransactionResult response;
    Activity activity;
    XmlDocumentParser parser;
    /**
     * DOM tree of the reply. It is kept so it can be serialized for the SAX pass and then walked
     * for the window fields.
     */
    Document document;
    /**
     * Raw form inputs from the Bundle. Bundle.getString yields null for any missing key, and that
     * null becomes the pair's value in the request.
     */
    String name, accountNumber, firstName, lastName, address1, address2, relation, bankName1, bankName2, bankBranch, bankStreet, bankTown, bic, bankCountry, sortCode, user, key, tab1, tab7, fields;
    /**
     * Kept so a second task with the same inputs can be built and handed to the post call.
     */
    Bundle bundle;
    /**
     * Filled from the reply's window element and passed to the confirmation dialog.
     */
    TransferDetails transferDetails;
    /**
     * Only reads the Bundle and creates the DOM parser; no network or UI work happens until the
     * task runs.
     */
    public BeneficiaryCreateTask(Activity activity, Bundle args) {
        this.activity = activity;
        parser = new XmlDocumentParser();
        name = args.getString("nameInputStr");
        accountNumber = args.getString("accNumberInputStr");
        firstName = args.getString("firstNameInputStr");
        lastName = args.getString("lastNameInputStr");
        address1 = args.getString("address1InputStr");
        address2 = args.getString("address2InputStr");
        relation = args.getString("relationInputStr");
        bankName1 = args.getString("bankName1InputStr");
        bankName2 = args.getString("bankName2InputStr");
        bankBranch = args.getString("bankBranchInputStr");
        bankStreet = args.getString("bankStreetInputStr");
        bankTown = args.getString("bankTownInputStr");
        bic = args.getString("BICChoosenTxtStr");
        bankCountry = args.getString("bankCountry_CODE");
        sortCode = args.getString("sortCodeChosenStr");
        user = args.getString("user");
        key = args.getString("key");
        tab1 = args.getString("tabv1");
        tab7 = args.getString("tabv7_1");
        fields = args.getString("fieldsStr");
        bundle = args;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try
        {
            String url = VersionCheckTask.getApiUrl();
           ResponseHandler responseHandler = new ResponseHandler();
            BeneficiaryXmlHandler beneficiaryXmlHandler = new BeneficiaryXmlHandler();

            // Two parallel lists: the i-th key in formElements is sent with the i-th entry of
            // formValues, so any insert must go at the same position in both. Both hold 29
            // entries. For example, key 10 (transactionId) carries key, and key 11
            // (fieldName:TRANSACTION.TYPE) carries tab1.
            List<String> formElements = new ArrayList<String>();
            List<String> formValues = new ArrayList<String>();


            formElements.add("method");
            formElements.add("command");
            formElements.add("requestType");
            formElements.add("ofsOperation");
            formElements.add("ofsFunction");
            formElements.add("version");
            formElements.add("application");
            formElements.add("product");
            formElements.add("RecordRead");
            formElements.add("user");
            formElements.add("transactionId");
            formElements.add("fieldName:TRANSACTION.TYPE");
            formElements.add("fieldName:NICKNAME:1");
            formElements.add("fieldName:BEN.ACCT.NO");
            formElements.add("fieldName:NAME.1:1");
            formElements.add("fieldName:NAME.2:1");
            formElements.add("fieldName:ADDRESS1");
            formElements.add("fieldName:ADDRESS2");
            // OWNING.CUSTOMER sits at position 18 and pairs with tab7, not with a bank field.
            formElements.add("fieldName:OWNING.CUSTOMER");

            formElements.add("fieldName:BIC");
            formElements.add("fieldName:BANK.SORT.CODE");
            formElements.add("fieldName:BK.NAME.1:1");

            formElements.add("fieldName:BK.NAME.2:1");
            formElements.add("fieldName:BEN.BK.BRANCH");
            formElements.add("fieldName:BK.STREET.ADDR:1");
            formElements.add("fieldName:BK.TOWN.COUNTRY:1");
            formElements.add("fieldName:BK.COUNTRY:1");
            formElements.add("fieldName:BEN.CUS.REL");
            // PAYMENT.DETAILS is the last key and takes fields, the last value.
            formElements.add("fieldName:PAYMENT.DETAILS:1");

            // The first nine values are constants; from user onward the values come from the
            // Bundle.
            formValues.add("post");
            formValues.add("globusCommand");
            formValues.add("OFS.APPLICATION");
            formValues.add("PROCESS");
            formValues.add("I");
            formValues.add(",BLF.AI.NEW.NONBLF");
            formValues.add("BENEFICIARY");
            formValues.add("FT");
            formValues.add("1");
            formValues.add(user);
            formValues.add(key);
            formValues.add(tab1);
            formValues.add(name);
            formValues.add(accountNumber);
            formValues.add(firstName);
            formValues.add(lastName);
            formValues.add(address1);
            formValues.add(address2);
            formValues.add(tab7);
            formValues.add(bic);
            formValues.add(sortCode);
            formValues.add(bankName1);
            formValues.add(bankName2);
            formValues.add(bankBranch);
            formValues.add(bankStreet);
            formValues.add(bankTown);
            formValues.add(bankCountry);
            formValues.add(relation);
            formValues.add(fields);


            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // The loop is bounded by formElements. A shorter formValues would throw
            // IndexOutOfBoundsException here, and the outer catch would then leave response null.
            for(int i = 0; i < formElements.size(); i++)
            {
                params.add(new BasicNameValuePair(formElements.get(i), formValues.get(i)));
            }

            // The post call reads the SMS preference and receives both this task and a fresh one
            // built from the stored bundle.
            AppPreferences preferences = AppPreferences.getInstance(activity);
            InputStream in = null;


                in = CookieStore2.postForStream(activity, url, params, preferences.isSms(), this, new BeneficiaryCreateTask(activity, bundle));

                // This DOM parse consumes the stream, so the later SAX pass re-reads the reply
                // from the tree rather than from the stream.
                document = parser.parse(in);

            	// External general and parameter entities are switched off before the reply is
            	// parsed.
            	SAXParserFactory sp = SAXParserFactory.newInstance();
                SAXParser sax = sp.newSAXParser();
                XMLReader xr = sax.getXMLReader();
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                xr.setContentHandler(responseHandler);
                // Serializing the tree gives the SAX handler a second copy of the reply. If
                // documentToString returns null, the StringReader constructor throws
                // NullPointerException and the outer catch leaves response null.
                String string = documentToString(document);
                InputSource is = new InputSource();
                is.setEncoding("UTF-8");
                Reader reader = new StringReader(string);
                is.setCharacterStream(reader);
                xr.parse(is);
                // If any step above throws, response stays null and transferDetails is not set.
                // onPostExecute then shows an error toast instead of the dialog.
                response = responseHandler.result;

                // Created before the window lookup. If the reply has no window element, item(0) is
                // null and getChildNodes throws; the caught exception then leaves response set
                // with an empty TransferDetails.
                transferDetails = new TransferDetails();

                Node node = document.getDocumentElement().getElementsByTagName("window").item(0);
                NodeList nodes = node.getChildNodes();

                // each field name node is followed, two siblings later, by its value node
                for (int i = 0; i < nodes.getLength(); i++){

                // Each child is compared by its whole text content, so only a node whose text is
                // exactly a field name such as BIC starts a match. Value nodes fall through every
                // branch unless their text is itself one of these names.
                if (nodes.item(i).getTextContent() != null){

                    if (nodes.item(i).getTextContent().equals("NICKNAME")){
                        try {
                            // Only DOMException is caught here. If a name node is one of the last
                            // two children, item(i+2) returns null. The NullPointerException from
                            // getTextContent then goes to the outer catch, which ends the scan
                            // with the fields set so far.
                            transferDetails.setNickname(nodes.item(i+2).getTextContent());
                        }catch (DOMException e){
                            e.printStackTrace();
                        }


                    }else if (nodes.item(i).getTextContent().equals("BEN.ACCT.NO")){
                        try {
                            transferDetails.setBenAccountNumber(nodes.item(i+2).getTextContent());
                        }catch (DOMException e){
                            e.printStackTrace();
                        }
                    }else if (nodes.item(i).getTextContent().equals("NAME.1")){
                        try {
                            transferDetails.setName1(nodes.item(i+2).getTextContent());
                        }catch (DOMException e){
                            e.printStackTrace();
                        }

                    }else if (nodes.item(i).getTextContent().equals("NAME.2")){
                        try {
                            transferDetails.setName2(nodes.item(i+2).getTextContent());
                        }catch (DOMException e){
                            e.printStackTrace();
                        }

                    }else if (nodes.item(i).getTextContent().equals("ADDRESS1")){
                        try {
                            transferDetails.setAddress1(nodes.item(i+2).getTextContent());
                        }catch (DOMException e){
                            e.printStackTrace();
                        }

                    }else if (nodes.item(i).getTextContent().equals("ADDRESS2")){
                        try {
                            transferDetails.setAddress2(nodes.item(i+2).getTextContent());
                        }catch (DOMException e){
                            e.printStackTrace();
                        }
                    }else if (nodes.item(i).getTextContent().equals("BIC")){
                        try {
                            transferDetails.setBic(nodes.item(i+2).getTextContent());
                        }catch (DOMException e){
                            e.printStackTrace();
                        }

                    }
                    else if (nodes.item(i).getTextContent().equals("BK.NAME.1")){
                        try {
                            transferDetails.setBankName1(nodes.item(i+2).getTextContent());
                        }catch (DOMException e){
                            e.printStackTrace();
                        }
                    }else if (nodes.item(i).getTextContent().equals("BK.NAME.2")){
                        try {
                            transferDetails.setBankName2(nodes.item(i+2).getTextContent());
                        }catch (DOMException e){
                            e.printStackTrace();
                        }

                    }else if (nodes.item(i).getTextContent().equals("BK.STREET.ADDR")){
                        try {
                            transferDetails.setBankStreet(nodes.item(i+2).getTextContent());
                        }catch (DOMException e){
                            e.printStackTrace();
                        }

                    }else if (nodes.item(i).getTextContent().equals("BK.TOWN.COUNTRY")){
                        try {
                            transferDetails.setBankTownCountry(nodes.item(i+2).getTextContent());
                        }catch (DOMException e){
                            e.printStackTrace();
                        }    }
                       else if (nodes.item(i).getTextContent().equals("BK.COUNTRY")){
                        try {
                            transferDetails.setBankCountry(nodes.item(i+2).getTextContent());
                        }catch (DOMException e){
                            e.printStackTrace();
                        }    }
                        else if (nodes.item(i).getTextContent().equals("PAYMENT.DETAILS")){
                        try {
                            transferDetails.setPaymentDetails(nodes.item(i+2).getTextContent());
                        }catch (DOMException e){
                            e.printStackTrace();
                        }    }
                        else if (nodes.item(i).getTextContent().equals("BEN.CUS.REL")){
                        try {
                            transferDetails.setRelation(nodes.item(i+2).getTextContent());
                        }catch (DOMException e){
                            e.printStackTrace();
                        } }
                        else if (nodes.item(i).getTextContent().equals("CONTACT.NUM")){
                        // CONTACT.NUM and EXT.USER are read from the reply although no request key
                        // carries them.
                        try {
                            transferDetails.setContactNumber(nodes.item(i+2).getTextContent());
                        }catch (DOMException e){
                            e.printStackTrace();
                        } }
                        else if (nodes.item(i).getTextContent().equals("OWNING.CUSTOMER")){
                        try {
                            transferDetails.setOwningCustomer(nodes.item(i+2).getTextContent());
                        }catch (DOMException e){
                            e.printStackTrace();
                        } }
                        else if (nodes.item(i).getTextContent().equals("EXT.USER")){
                        try {
                            transferDetails.setExtUser(nodes.item(i+2).getTextContent());
                        }catch (DOMException e){
                            e.printStackTrace();
                        } }
                        else if (nodes.item(i).getTextContent().equals("BEN.BK.BRANCH")){
                        try {
                            transferDetails.setBankBranch(nodes.item(i+2).getTextContent());
                        }catch (DOMException e){
                            e.printStackTrace();
                        } }
                        else if (nodes.item(i).getTextContent().equals("BANK.SORT.CODE")){
                        try {
                            transferDetails.setSortCode(nodes.item(i+2).getTextContent());
                        }catch (DOMException e){
                            e.printStackTrace();
                        } }

                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        // Always returns null; the results reach onPostExecute through response and
        // transferDetails.
        return null;
    }

    /**
     * Writes the whole DOM tree to a string with a default Transformer. If the transform fails, it
     * prints the trace and returns null.
     */
    public String documentToString(Document doc) {
        try {
            StringWriter sw = new StringWriter();
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            transformer.transform(new DOMSource(doc), new StreamResult(sw));
            return sw.toString();
        } catch (TransformerException ex) {
            ex.printStackTrace();
            return null;
        }
    }
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            // Skipped while the activity is finishing, and when onPreExecute found no network and
            // never created the dialog.
            if(progressDialog != null && !activity.isFinishing())
                progressDialog.dismiss();

            if (response == null) {
                AppHelper.showToast(activity, "Unable to complete your request. Please try again.");
                return;
            }


            // Success is detected only by an exact, case-sensitive match on this message text; any
            // other message goes to the error branch.
            if (response.getMessage().equals("Your request was sent for approval.")){
                // The dialog gets the TransferDetails read from the reply, the flag false, and a
                // fixed notice about the pending status.
                EditNonBeneficiaryFragment editDialog = EditNonBeneficiaryFragment.newInstance(transferDetails, false,"The status of this Beneficiary will remain pending until you pass by your branch and sign the Beneficiary Creation Form.\n\nAfter a successful verification, you will be able to execute the transfer instruction at your own convenience");
                editDialog.show(activity.getFragmentManager(), "EditDialog_Fragment");
            }
            else
            {
                // Case and surrounding spaces are ignored here. For example, an error of " Record
                // Not Found " becomes "record not found" and shows the account-number toast.
                if(response.getErrorMessage().toLowerCase().trim().equals("record not found"))
                {
                    AppHelper.showToast(activity, "Incorrect Account Number.");


                }
                else
                {
                    // Any other error text is shown as the server sent it.
                    AppHelper.showToast(activity, response.getErrorMessage());
                }

            }
        } catch (Exception ex) {
            // A null message or null error message throws inside this try and ends here without
            // any toast.
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try
        {
            // When offline only the toast is shown, and progressDialog stays null.
            if (AppHelper.isNetworkAvailable(activity))
            {
                progressDialog = ProgressHelper.showProgress(activity);
            }
            else
            {
                AppHelper.showNoInternetToast(activity);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}

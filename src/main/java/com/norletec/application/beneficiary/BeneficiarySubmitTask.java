/*
 * Submits a beneficiary form to the server as posted name-value pairs and turns the XML reply into
 * an on-screen outcome. The constructor copies form values from a Bundle, using edit keys or
 * new-entry keys depending on editMode. onPreExecute shows a progress dialog. doInBackground posts
 * the request, parses the reply into a DOM, copies labelled fields into a TransferDetails, then
 * re-reads the same document with SAX so ResponseHandler can build the TransactionResult.
 * onPostExecute dismisses the dialog and, from that result, shows a message, finishes the activity
 * or opens an edit dialog; the fields carry state between these stages.
 */
package com.norletec.application.beneficiary;

import android.app.Activity;
import android.os.Bundle;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.fragments.EditNonBeneficiaryFragment;
import com.norletec.application.model.TransactionResult;
import com.norletec.application.model.TransferDetails;
import com.norletec.application.parser.BeneficiaryXmlHandler;
import com.norletec.application.parser.ResponseHandler;
import com.norletec.application.parser.XmlDocumentParser;
import com.norletec.application.tasks.LoginTask2;
import com.norletec.application.tasks.LoginTask3;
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
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Gathers input at construction, runs the post in doInBackground, and passes the outcome to
 * onPostExecute through its fields rather than through the return value, which is always the empty
 * string.
 */
class BeneficiarySubmitTask extends BusyAsyncTask {

    /**
     * Sent as the "user" pair. It comes from LoginTask2 when the SMS preference is on, and from
     * LoginTask3 otherwise.
     */
    String sessionCode;
    Activity activity;
    /**
     * In edit mode only accountName, accountNumber, firstName, lastName, relation,
     * transferDescription and contactNumber are filled here; address1 and address2 stay null and
     * are not posted.
     */
    String accountName, accountNumber, firstName, lastName, address1, address2, relation, transferDescription, contactNumber;
    /**
     * Filled only when editMode is false. fieldList holds the "fieldsStr" bundle entry and is
     * posted as the PAYMENT.DETAILS value of a new entry.
     */
    String bankName1, bankName2, bankBranch, bankStreet, bankTown, bic, bankCountry, sortCode, fieldList;
    /**
     * Selects the bundle keys, the request layout (21 pairs when true, 30 when false) and the
     * success message that onPostExecute compares against.
     */
    boolean editMode;
    /**
     * Built from the reply in doInBackground. After a matching new-entry submission it is handed
     * to the edit dialog.
     */
    TransferDetails beneficiary;
    /**
     * Parsed reply. It is scanned directly for beneficiary fields, then serialized again for the
     * SAX pass that yields result.
     */
    Document responseDocument;
    XmlDocumentParser xmlParser;
    Bundle bundle;
    /**
     * Outcome that onPostExecute turns into a message, an activity result or a dialog.
     */
    TransactionResult result;
    /**
     * Text of a node named "header" among the reply window's children; it keeps its empty default
     * when the reply has no such node.
     */
    String header = "";
    /**
     * Created in onPreExecute only when a network is available, so it can still be null in
     * onPostExecute.
     */
    ACProgressFlower progressDialog;
    /**
     * Bean read from the bundle in both modes. It supplies the transaction id and type and the
     * values the user does not type, such as owning customer, local BIC or external user. If the
     * bundle lacks it, the first getter call in doInBackground throws and result stays null.
     */
    TransferDetails infoMessage;

    /**
     * The bundle is read only here, so the copies of this task built in doInBackground repeat the
     * same reads from the same bundle.
     */
    public BeneficiarySubmitTask(Activity activity, Bundle bundle, boolean editMode) {
        super();
        this.activity = activity;
        this.bundle = bundle;
        this.editMode = editMode;
        xmlParser = new XmlDocumentParser();

        // The SMS preference picks which login task supplies the user name. The same preference is
        // read again when posting.
        if (!AppPreferences.getInstance(activity).isSms())
            sessionCode = LoginTask3.getUserName();
        else
            sessionCode = LoginTask2.getUsername();

        // The two modes read disjoint key sets from the same bundle, apart from
        // "infoMessage_bean". A missing key yields null, and that null is posted as the pair's
        // value.
        if (editMode) {
            this.accountName = bundle.getString("personNameStr");
            this.accountNumber = bundle.getString("BLFAccStr");
            this.firstName = bundle.getString("firstNameStr");
            this.lastName = bundle.getString("lastNameStr");
            this.relation = bundle.getString("relationStr");
            this.transferDescription = bundle.getString("transfDescStr");
            this.contactNumber = bundle.getString("benefContactNumStr");
            // Edit mode takes only identity and contact fields from the form. Bank branch, BIC and
            // owning customer come from this bean instead.
            this.infoMessage = (TransferDetails) bundle.getSerializable("infoMessage_bean");
        } else {
            // New-entry mode reads address and bank details as well; bankCountry is read from the
            // "bankCountry_CODE" key.
            this.accountName = bundle.getString("nameInputStr");
            this.accountNumber = bundle.getString("accNumberInputStr");
            this.firstName = bundle.getString("firstNameInputStr");
            this.lastName = bundle.getString("lastNameInputStr");
            this.address1 = bundle.getString("address1InputStr");
            this.address2 = bundle.getString("address2InputStr");
            this.relation = bundle.getString("relationInputStr");
            this.bankName1 = bundle.getString("bankName1InputStr");
            this.bankName2 = bundle.getString("bankName2InputStr");
            this.bankBranch = bundle.getString("bankBranchInputStr");
            this.bankStreet = bundle.getString("bankStreetInputStr");
            this.bankTown = bundle.getString("bankTownInputStr");
            this.bic = bundle.getString("BICChoosenTxtStr");
            this.bankCountry = bundle.getString("bankCountry_CODE");
            this.sortCode = bundle.getString("sortCodeChosenStr");
            this.fieldList = bundle.getString("fieldsStr");
            this.infoMessage = (TransferDetails) bundle.getSerializable("infoMessage_bean");
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        InputStream inputStream = null;

        try {
            // Both request layouts post to the API URL held by VersionCheckTask.
            String postURL = VersionCheckTask.getApiUrl();

            BeneficiaryXmlHandler xmlHandler = new BeneficiaryXmlHandler();
            // Content handler for the SAX pass near the end of this method; its result field
            // becomes this task's result.
            ResponseHandler handler = new ResponseHandler();

            if (editMode) {
                // Names and values are paired by index, so both arrays must keep the same length
                // and order: 21 entries each. For example, index 12 pairs BEN.BK.BRANCH with
                // infoMessage's account number, and index 13 pairs BEN.ACCT.NO with the typed
                // account number. A name added without a matching value makes values[i] throw out
                // of bounds, which the outer catch turns into a null result.
                String[] naming = new String[]{"method",
                        "toggle",
                        "command",
                        "requestType",
                        "ofsOperation",
                        "ofsFunction",
                        "version",
                        "application",
                        "user",
                        "transactionId",
                        "fieldName:TRANSACTION.TYPE",
                        "fieldName:NICKNAME:1",
                        "fieldName:BEN.BK.BRANCH",
                        "fieldName:BEN.ACCT.NO",
                        "fieldName:NAME.1:1",
                        "fieldName:NAME.2:1",
                        "fieldName:BEN.CUS.REL",
                        "fieldName:PAYMENT.DETAILS:1",
                        "fieldName:BIC",
                        "fieldName:CONTACT.NUM",
                        "fieldName:OWNING.CUSTOMER"
                };

                // Entry i is the value for naming[i]. Entries 0 to 7 are fixed literals posted as
                // they stand. From index 8 on, the values come from the session, infoMessage and
                // the form fields.
                String[] values = new String[]{"post",
                        "",
                        "globusCommand",
                        "OFS.APPLICATION",
                        "PROCESS",
                        "I",
                        ",BLF.AI.NEW.LOCAL",
                        "BENEFICIARY",
                        sessionCode,
                        infoMessage.getTransactionId(),
                        infoMessage.getTransactionType(),
                        this.accountName,
                        infoMessage.getAccountNumber(),
                        this.accountNumber,
                        this.firstName,
                        this.lastName,
                        this.relation,
                        this.transferDescription,
                        infoMessage.getLocalBic(),
                        this.contactNumber,
                        infoMessage.getOwningCustomer()
                };

                List<NameValuePair> nameValuePairs = new ArrayList();
                for (int i = 0; i < naming.length; i++)
                    nameValuePairs.add(new BasicNameValuePair(naming[i], values[i]));

                // Posts with the SMS preference re-read, and passes this task together with a new
                // task rebuilt from the same activity, bundle and mode. The returned stream is
                // parsed into a DOM at once.
                inputStream = CookieStore2.postForStream(activity, postURL, nameValuePairs, AppPreferences.getInstance(activity).isSms(), this, new BeneficiarySubmitTask(activity, bundle, editMode));
                responseDocument = xmlParser.parse(inputStream);
            } else {

                List<NameValuePair> nameValuePairs;
                // This branch uses two parallel lists instead of arrays, with the same index
                // pairing: 30 entries each, including previousVersion posted with an empty value.
                ArrayList<String> naming = new ArrayList<>();
                ArrayList<String> values = new ArrayList<>();

                naming.add("method");
                naming.add("toggle");
                naming.add("command");
                naming.add("requestType");
                naming.add("ofsOperation");
                naming.add("ofsFunction");
                naming.add("version");
                naming.add("previousVersion");
                naming.add("application");
                naming.add("user");
                naming.add("transactionId");
                naming.add("fieldName:TRANSACTION.TYPE");
                naming.add("fieldName:NICKNAME:1");
                naming.add("fieldName:BEN.ACCT.NO");
                naming.add("fieldName:NAME.1:1");
                naming.add("fieldName:NAME.2:1");
                naming.add("fieldName:ADDRESS1");
                naming.add("fieldName:ADDRESS2");
                naming.add("fieldName:OWNING.CUSTOMER");
                naming.add("fieldName:EXT.USER");
                naming.add("fieldName:BIC");
                naming.add("fieldName:BANK.SORT.CODE");
                naming.add("fieldName:BK.NAME.1:1");
                naming.add("fieldName:BK.NAME.2:1");
                naming.add("fieldName:BEN.BK.BRANCH");
                naming.add("fieldName:BK.STREET.ADDR:1");
                naming.add("fieldName:BK.TOWN.COUNTRY:1");
                naming.add("fieldName:BK.COUNTRY:1");
                naming.add("fieldName:BEN.CUS.REL");
                naming.add("fieldName:PAYMENT.DETAILS:1");

                // Values follow the names above by position. For example, OWNING.CUSTOMER (index
                // 18) takes infoMessage's customer number, EXT.USER (19) its external user, and
                // PAYMENT.DETAILS (29) the fieldList text.
                values.add("post");
                values.add("");
                values.add("globusCommand");
                values.add("OFS.APPLICATION");
                values.add("PROCESS");
                values.add("I");
                values.add(",BLF.AI.NEW.NONBLF");
                values.add("");
                values.add("BENEFICIARY");
                values.add(sessionCode);
                values.add(infoMessage.getTransactionId());
                values.add(infoMessage.getTransactionType());
                values.add(this.accountName);
                values.add(this.accountNumber);
                values.add(this.firstName);
                values.add(this.lastName);
                values.add(this.address1);
                values.add(this.address2);
                values.add(infoMessage.getCustomerNumber());
                values.add(infoMessage.getExternalUser());
                values.add(this.bic);
                values.add(this.sortCode);
                values.add(this.bankName1);
                values.add(this.bankName2);
                values.add(this.bankBranch);
                values.add(this.bankStreet);
                values.add(this.bankTown);
                values.add(this.bankCountry);
                values.add(this.relation);
                values.add(this.fieldList);

                nameValuePairs = new ArrayList();
                // The loop runs to naming.size(), so a values list shorter than naming makes
                // values.get(i) throw, and the run ends with a null result.
                for (int i = 0; i < naming.size(); i++)
                    nameValuePairs.add(new BasicNameValuePair(naming.get(i), values.get(i)));

                inputStream = CookieStore2.postForStream(activity, postURL, nameValuePairs, AppPreferences.getInstance(activity).isSms(), this, new BeneficiarySubmitTask(activity, bundle, editMode));
                responseDocument = xmlParser.parse(inputStream);
            }

            // A fresh bean on every run, so each field starts null and the first-value rule below
            // starts from an empty state.
            beneficiary = new TransferDetails();

            Element root = responseDocument.getDocumentElement();
            // Only the direct children of the first "window" element are scanned. If the reply has
            // no window element, item(0) returns null, the call throws, and result stays null.
            NodeList nodeList = root.getElementsByTagName("window").item(0).getChildNodes();

            // Each field name node is followed two nodes later by its value
            for (int i = 0; i < nodeList.getLength(); i++) {
                // A child counts as a label when its whole text equals the label. The value is
                // read from item(i + 2) and stored only while the bean field is null or empty, so
                // the first non-empty value wins and later duplicates are ignored. An earlier
                // empty value can still be replaced: if child 3 reads "BIC" and child 5 is empty,
                // a later pair at children 9 and 11 fills BIC from child 11.
                if (nodeList.item(i).getTextContent() != null) {
                    if (nodeList.item(i).getTextContent().equals("NICKNAME")) {
                        // When the label is one of the last two children, item(i + 2) returns null
                        // and getTextContent throws NullPointerException. The DOMException catch
                        // does not handle that, so the outer catch ends the run with result null.
                        try {
                            if (beneficiary.getNickname() == null)
                                beneficiary.setNickname(nodeList.item(i + 2).getTextContent());
                            else if (beneficiary.getNickname().isEmpty())
                                beneficiary.setNickname(nodeList.item(i + 2).getTextContent());
                        } catch (DOMException e) {
                            // Only logs the error, so the field stays unset and the scan moves on
                            // to the next child.
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(i).getTextContent().equals("BEN.ACCT.NO")) {
                        try {
                            if (beneficiary.getAccountNumber() == null)
                                beneficiary.setAccountNumber(nodeList.item(i + 2).getTextContent());
                            else if (beneficiary.getAccountNumber().isEmpty())
                                beneficiary.setAccountNumber(nodeList.item(i + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(i).getTextContent().equals("NAME.1")) {
                        try {
                            if (beneficiary.getName1() == null)
                                beneficiary.setName1(nodeList.item(i + 2).getTextContent());
                            else if (beneficiary.getName1().isEmpty())
                                beneficiary.setName1(nodeList.item(i + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(i).getTextContent().equals("NAME.2")) {
                        try {
                            if (beneficiary.getName2() == null)
                                beneficiary.setName2(nodeList.item(i + 2).getTextContent());
                            else if (beneficiary.getName2().isEmpty())
                                beneficiary.setName2(nodeList.item(i + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(i).getTextContent().equals("ADDRESS1")) {
                        try {
                            if (beneficiary.getAddress1() == null)
                                beneficiary.setAddress1(nodeList.item(i + 2).getTextContent());
                            else if (beneficiary.getAddress1().isEmpty())
                                beneficiary.setAddress1(nodeList.item(i + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(i).getTextContent().equals("ADDRESS2")) {
                        try {
                            if (beneficiary.getAddress2() == null)
                                beneficiary.setAddress2(nodeList.item(i + 2).getTextContent());
                            else if (beneficiary.getAddress2().isEmpty())
                                beneficiary.setAddress2(nodeList.item(i + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(i).getTextContent().equals("BIC")) {
                        try {
                            if (beneficiary.getBic() == null)
                                beneficiary.setBic(nodeList.item(i + 2).getTextContent());
                            else if (beneficiary.getBic().isEmpty())
                                beneficiary.setBic(nodeList.item(i + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(i).getTextContent().equals("BK.NAME.1")) {
                        try {
                            if (beneficiary.getBankName1() == null)
                                beneficiary.setBankName1(nodeList.item(i + 2).getTextContent());
                            else if (beneficiary.getBankName1().isEmpty())
                                beneficiary.setBankName1(nodeList.item(i + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(i).getTextContent().equals("BK.NAME.2")) {
                        try {
                            if (beneficiary.getBankName2() == null)
                                beneficiary.setBankName2(nodeList.item(i + 2).getTextContent());
                            else if (beneficiary.getBankName2().isEmpty())
                                beneficiary.setBankName2(nodeList.item(i + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(i).getTextContent().equals("BK.STREET.ADDR")) {
                        try {
                            if (beneficiary.getBankStreet() == null)
                                beneficiary.setBankStreet(nodeList.item(i + 2).getTextContent());
                            else if (beneficiary.getBankStreet().isEmpty())
                                beneficiary.setBankStreet(nodeList.item(i + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(i).getTextContent().equals("BK.TOWN.COUNTRY")) {
                        try {
                            if (beneficiary.getBankTownCountry() == null)
                                beneficiary.setBankTownCountry(nodeList.item(i + 2).getTextContent());
                            else if (beneficiary.getBankTownCountry().isEmpty())
                                beneficiary.setBankTownCountry(nodeList.item(i + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(i).getTextContent().equals("BK.COUNTRY")) {
                        try {
                            if (beneficiary.getBankCountry() == null)
                                beneficiary.setBankCountry(nodeList.item(i + 2).getTextContent());
                            else if (beneficiary.getBankCountry().isEmpty())
                                beneficiary.setBankCountry(nodeList.item(i + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(i).getTextContent().equals("PAYMENT.DETAILS")) {
                        try {
                            if (beneficiary.getPaymentDetails() == null)
                                beneficiary.setPaymentDetails(nodeList.item(i + 2).getTextContent());
                            else if (beneficiary.getPaymentDetails().isEmpty())
                                beneficiary.setPaymentDetails(nodeList.item(i + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(i).getTextContent().equals("BEN.CUS.REL")) {
                        try {
                            if (beneficiary.getRelation() == null)
                                beneficiary.setRelation(nodeList.item(i + 2).getTextContent());
                            else if (beneficiary.getRelation().isEmpty())
                                beneficiary.setRelation(nodeList.item(i + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(i).getTextContent().equals("CONTACT.NUM")) {
                        try {
                            if (beneficiary.getContactNumber() == null)
                                beneficiary.setContactNumber(nodeList.item(i + 2).getTextContent());
                            else if (beneficiary.getContactNumber().isEmpty())
                                beneficiary.setContactNumber(nodeList.item(i + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(i).getTextContent().equals("OWNING.CUSTOMER")) {
                        try {
                            if (beneficiary.getOwningCustomer() == null)
                                beneficiary.setOwningCustomer(nodeList.item(i + 2).getTextContent());
                            else if (beneficiary.getOwningCustomer().isEmpty())
                                beneficiary.setOwningCustomer(nodeList.item(i + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(i).getTextContent().equals("EXT.USER")) {
                        try {
                            if (beneficiary.getExtUser() == null)
                                beneficiary.setExtUser(nodeList.item(i + 2).getTextContent());
                            else if (beneficiary.getExtUser().isEmpty())
                                beneficiary.setExtUser(nodeList.item(i + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(i).getTextContent().equals("BEN.BK.BRANCH")) {
                        try {
                            if (beneficiary.getBankBranch() == null)
                                beneficiary.setBankBranch(nodeList.item(i + 2).getTextContent());
                            else if (beneficiary.getBankBranch().isEmpty())
                                beneficiary.setBankBranch(nodeList.item(i + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(i).getTextContent().equals("BANK.SORT.CODE")) {
                        try {
                            if (beneficiary.getSortCode() == null)
                                beneficiary.setSortCode(nodeList.item(i + 2).getTextContent());
                            else if (beneficiary.getSortCode().isEmpty())
                                beneficiary.setSortCode(nodeList.item(i + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(i).getNodeName().equals("header")) {
                        try {
                            header = nodeList.item(i).getTextContent();
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // The parsed DOM is written back to a string and read a second time with SAX, because
            // ResponseHandler works as a content handler. External general and parameter entities
            // are switched off on this reader before parsing.
            SAXParserFactory sp = SAXParserFactory.newInstance();
            SAXParser parser = sp.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setContentHandler(handler);
            InputSource source = new InputSource();
            // When a character stream is supplied, SAX reads characters directly, so this encoding
            // setting does not change how the string is read.
            source.setEncoding("UTF-8");
            // toXmlString returns null when the transform fails. StringReader then throws
            // NullPointerException, and the run ends on the null-result path.
            String xmlString = toXmlString(responseDocument);
            source.setCharacterStream(new StringReader(xmlString));

            reader.parse(source);
            // result is set only if every step above succeeded. onPostExecute shows an error
            // message when it is null.
            result = handler.result;
        } catch (Exception e) {
            // Any failure from the post, the DOM scan or the SAX pass ends up here and is only
            // logged. beneficiary may be partly filled, but result stays null.
            e.printStackTrace();
        }

        // The return value carries no information; onPostExecute reads result and beneficiary from
        // the fields instead.
        return "";
    }

    /**
     * Serializes a DOM to a string with a Transformer created without a stylesheet, which copies
     * the source unchanged. It returns null instead of throwing when the transform fails, so
     * callers must handle null.
     */
    public String toXmlString(Document document) {
        String output = null;
        try {
            Source source = new DOMSource(document);
            StringWriter stringWriter = new StringWriter();
            Result result = new StreamResult(stringWriter);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.transform(source, result);
            output = stringWriter.toString();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
        return output;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            // The dismiss is skipped when the activity is finishing, and when onPreExecute found
            // no network and never created the dialog.
            if (progressDialog != null && !activity.isFinishing()) {
                progressDialog.dismiss();
            }
            // Covers every background failure, including a post made without a network. The user
            // sees a generic retry message.
            if (result == null) {
                AppHelper.showMessage(activity, "The request could not be completed. Please try again.");
                return;
            }
            if (editMode) {
                // Edit mode compares the message with this exact literal, with no trailing period.
                // On a match it shows the message, sets result code 323 on the activity and
                // finishes it, so the caller receives that code.
                if (result.getMessage().equals("Your request was sent for approval")) {
                    AppHelper.showMessage(activity, result.getMessage());
                    activity.setResult(323);
                    activity.finish();
                } else if (result.getErrorCode().equals("") && result.getErrorText().equals("")) {
                    AppHelper.showMessage(activity, result.getResponseMessage());
                } else {
                    AppHelper.showMessage(activity, result.getErrorCode() + " " + result.getErrorText());
                }
            } else {
                // New-entry mode compares with a literal that ends in a period. On a match it
                // leaves the activity open and shows EditNonBeneficiaryFragment, built from the
                // bean parsed from the reply, the flag true and the message.
                if (result.getMessage().equals("Your request was sent for approval.")) {
                    EditNonBeneficiaryFragment editNonBenDialog = EditNonBeneficiaryFragment.newInstance(beneficiary, true, result.getMessage());

                    editNonBenDialog.show(activity.getFragmentManager(), "EditDialog_Fragment");
                } else if (result.getErrorCode().equals("") && result.getErrorText().equals("")) {
                    AppHelper.showMessage(activity, result.getResponseMessage());
                } else {
                    AppHelper.showMessage(activity, result.getErrorCode() + " " + result.getErrorText());
                }
            }
        } catch (Exception e) {
            // A null message or error field makes equals throw. This catch only logs, so in that
            // case no message appears after the dialog is dismissed.
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // The network check only decides whether the dialog is shown. Nothing here cancels the
            // task, so doInBackground still runs and progressDialog stays null.
            if (AppHelper.isNetworkAvailable(activity)) {
                progressDialog = ProgressHelper.showProgress(activity);
            } else {
                AppHelper.showNoConnectionMessage(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

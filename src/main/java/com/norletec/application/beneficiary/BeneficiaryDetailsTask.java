/*
 * Fetches one beneficiary record in the background and fills one of two detail layouts on the
 * given activity. The constructor stores the request arguments and caches every target view.
 * onPreExecute shows a progress dialog when a network is present. doInBackground posts seven
 * name-value pairs whose enquiry name depends on benefType, parses the XML reply and copies
 * labelled values into a TransferDetails. onPostExecute dismisses the dialog and writes those
 * values into the views. The background and UI steps share state only through the beneficiary,
 * headerText and progressDialog fields, and a null beneficiary means the load failed.
 */
package com.norletec.application.beneficiary;

import android.app.Activity;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.model.TransactionResult;
import com.norletec.application.model.TransferDetails;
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
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Its doInBackground takes no arguments and always returns null, so the parsed data reaches
 * onPostExecute through fields set on the task rather than through the result.
 */
public class BeneficiaryDetailsTask extends BusyAsyncTask {
    /**
     * Parallel arrays of request field names and values, filled by the benefType branch in
     * doInBackground; the pair at index i becomes one request field.
     */
    String[] requestKeys, requestValues;
    /**
     * benefType must be "benef", "nonbenef" or "pending" to select both a request and a layout.
     * headerText holds the text of the reply's header node and decides the layout only for pending
     * records.
     */
    String userId, routineArg, customerNo, benefType, headerText;
    /**
     * One parser per task, used once in doInBackground.
     */
    XmlDocumentParser xmlParser = new XmlDocumentParser();
    TransactionResult transactionResult;
    /**
     * Set by onPreExecute only when a network is available, and dismissed in onPostExecute only
     * when it was set.
     */
    ACProgressFlower progressDialog;
    /**
     * Filled by doInBackground and read by onPostExecute; null at that point means the request or
     * the parse failed.
     */
    TransferDetails beneficiary;
    Activity activity;
    /**
     * onPostExecute makes one of these two scroll views visible and hides the other, then fills
     * the text views that match that choice.
     */
    ScrollView benefScroll, nonBenefScroll;
    /**
     * Targets for the TransferDetails values: the benef group for the beneficiary layout; the
     * nonBenef, bank, transferDesc and relationNonBenef views for the non-beneficiary layout.
     * benefAccNameView receives the nickname in every case.
     */
    TextView benefAccNameView, benefFirstNameView, benefLastNameView,
            benefAccNumberView, benefRelationView, benefTransfDescView,
            benefContactView, nonBenefFirstNameView, nonBenefLastNameView,
            nonBenefAccNumberView, nonBenefAddress1View, nonBenefAddress2View,
            nonBenefBicView, nonBenefSortCodeView, bankName1View,
            bankName2View, bankBranchView, bankStreetView,
            bankTownView, bankCountryView, transferDescView, relationNonBenefView;
    /**
     * The parsed reply, still held on the task after doInBackground returns; toXmlString can turn
     * a document like it back into text.
     */
    Document responseDocument;

    /**
     * Must be built while the activity shows a layout containing these ids, because each view is
     * looked up once here through the activity's findViewById and cached; an id missing from the
     * current layout leaves that field null.
     */
    public BeneficiaryDetailsTask(Activity activity, String routineArg, String customerNo, String benefType) {
        this.activity = activity;
        this.routineArg = routineArg;
        this.customerNo = customerNo;
        this.benefType = benefType;
        // Starts empty so the pending branch in onPostExecute can lowercase it even when the reply
        // has no header node.
        this.headerText = "";

        // The user name sent with the request comes from LoginTask3 unless the SMS preference is
        // set, in which case LoginTask2 supplies it.
        if(!AppPreferences.getInstance(activity).isSms())
            this.userId = LoginTask3.getUserName();
        else
            userId = LoginTask2.getUsername();

        benefScroll = (ScrollView) activity.findViewById(R.id.benefDetailsViewScroll);
        nonBenefScroll = (ScrollView) activity.findViewById(R.id.nonBenefDetailsViewScroll);

        benefAccNameView = (TextView) activity.findViewById(R.id.benefAccName);
        benefFirstNameView = (TextView) activity.findViewById(R.id.firstNameVal);
        benefLastNameView = (TextView) activity.findViewById(R.id.lastNameVal);
        benefAccNumberView = (TextView) activity.findViewById(R.id.accNumberVal);
        benefRelationView = (TextView) activity.findViewById(R.id.relationVal);
        benefTransfDescView = (TextView) activity.findViewById(R.id.transfDescVal);
        benefContactView = (TextView) activity.findViewById(R.id.benefContactNumb);

        nonBenefFirstNameView = (TextView) activity.findViewById(R.id.nonBenefFirstNameVal);
        nonBenefLastNameView = (TextView) activity.findViewById(R.id.nonBenefLastNameVal);
        nonBenefAccNumberView = (TextView) activity.findViewById(R.id.nonBenefAccNumberVal);
        nonBenefAddress1View = (TextView) activity.findViewById(R.id.nonBenefAddress1Val);
        nonBenefAddress2View = (TextView) activity.findViewById(R.id.nonBenefAddress2Val);
        nonBenefBicView = (TextView) activity.findViewById(R.id.nonBenefBICCodeVal);
        nonBenefSortCodeView = (TextView) activity.findViewById(R.id.nonBenefSortCodeVal);
        bankName1View = (TextView) activity.findViewById(R.id.bankName1);
        bankName2View = (TextView) activity.findViewById(R.id.bankName2);
        bankBranchView = (TextView) activity.findViewById(R.id.bankBranch);
        bankStreetView = (TextView) activity.findViewById(R.id.bankStreet);
        bankTownView = (TextView) activity.findViewById(R.id.bankTown);
        bankCountryView = (TextView) activity.findViewById(R.id.bankCountry);
        transferDescView = (TextView) activity.findViewById(R.id.transferDesc);
        relationNonBenefView = (TextView) activity.findViewById(R.id.relationNonBenefVal);
    }

    @Override
    protected String doInBackground(Void... strings) {
        try {
            // The endpoint is read from VersionCheckTask at run time, not stored on the task.
            String url = VersionCheckTask.getApiUrl();

            ResponseHandler responseHandler = new ResponseHandler();
            // The three branches differ only in the enqname value. routineArgs joins a fixed 1,
            // the customer number and the routine argument with underscores, so customerNo "100"
            // and routineArg "7" give "1_100_7". A benefType matching no branch leaves requestKeys
            // null, so the loop below throws into the outer catch.
            if(benefType.equals("benef")) {
                String[] keys = new String[]{"method", "requestType", "routineArgs", "command", "enqname", "enqaction", "user"};
                String[] values = new String[]{"post", "OFS.ENQUIRY", "1_" + customerNo + "_" + routineArg, "globusCommand", "BLF.AI.NOFILE.BEN", "DRILL", userId};
                requestKeys = keys;
                requestValues = values;
            }
            else if(benefType.equals("nonbenef")){
                String[] keys = new String[]{"method", "requestType", "routineArgs", "command", "enqname", "enqaction", "user"};
                String[] values = new String[]{"post", "OFS.ENQUIRY", "1_" + customerNo + "_" + routineArg, "globusCommand", "BLF.AI.NOFILE.NON.BEN", "DRILL", userId};
                requestKeys = keys;
                requestValues = values;
            }
            else if(benefType.equals("pending")) {
                String[] keys = new String[]{"method", "requestType", "routineArgs", "command", "enqname", "enqaction", "user"};
                String[] values = new String[]{"post", "OFS.ENQUIRY", "1_" + customerNo + "_" + routineArg, "globusCommand", "BLF.AI.BEN.LCL.OVERVIEW.NAU", "DRILL", userId};
                requestKeys = keys;
                requestValues = values;
            }


            // Pairs keys[i] with values[i] in order; each branch supplies seven of each, so the
            // lengths match.
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            for(int i = 0; i < requestKeys.length; i++) {
                list.add(new BasicNameValuePair(requestKeys[i], requestValues[i]));
            }

            // Passes the SMS flag, this task, and a new task built from the same four arguments;
            // that second constructor call repeats all the view lookups.
            InputStream is = CookieStore2.postForStream(activity, url, list, AppPreferences.getInstance(activity).isSms(),
                    BeneficiaryDetailsTask.this, new BeneficiaryDetailsTask(activity, routineArg, customerNo, benefType));

            // The stream goes straight to the parser; a parse failure throws into the outer catch.
            responseDocument = xmlParser.parse(is);

            // The null-or-empty checks below treat both an unset and an empty field as open to a
            // later value.
            beneficiary = new TransferDetails();
            // Cleared before the scan, so only a header node in this reply sets it.
            this.headerText = "";

            // Only the first window element is read. If the response has none, item(0) is null,
            // and the outer catch ends the parse with beneficiary null.
            NodeList nodeList = responseDocument.getDocumentElement().getElementsByTagName("window");
            nodeList = nodeList.item(0).getChildNodes();

            // Each label node's value sits two nodes after it.
            for (int i = 0; i < nodeList.getLength(); i++) {
                // Text content spans the node and all its descendants, so a label matches only
                // when the node's entire text equals it exactly, with no extra spaces.
                if(nodeList.item(i).getTextContent() != null) {
                    // Each label fills its field only while that field is null or empty, so the
                    // first non-empty value wins. Example: NICKNAME followed by an empty value,
                    // then NICKNAME followed by "Bob", sets "" and then "Bob"; a third NICKNAME
                    // followed by "Ann" is ignored.
                    if (nodeList.item(i).getTextContent().equals("NICKNAME")) {
                        try {
                            if (beneficiary.getNickname() == null) {
                                // item(i + 2) returns null when a label sits within the last two
                                // nodes. The getTextContent call on that null throws a
                                // NullPointerException, not a DOMException, so the inner catch
                                // does not handle it. The outer catch ends the whole loop and
                                // discards the fields parsed before that point.
                                beneficiary.setNickname(nodeList.item(i + 2).getTextContent());
                            } else {
                                if (beneficiary.getNickname().isEmpty()) {
                                    beneficiary.setNickname(nodeList.item(i + 2).getTextContent());
                                }
                            }
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(i).getTextContent().equals("BEN.ACCT.NO")) {
                        try {
                            if (beneficiary.getAccountNumber() == null) {
                                beneficiary.setAccountNumber(nodeList.item(i + 2).getTextContent());
                            } else {
                                if (beneficiary.getAccountNumber().isEmpty()) {
                                    beneficiary.setAccountNumber(nodeList.item(i + 2).getTextContent());
                                }
                            }
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(i).getTextContent().equals("NAME.1")) {
                        try {
                            if (beneficiary.getFirstName() == null) {
                                beneficiary.setFirstName(nodeList.item(i + 2).getTextContent());
                            } else {
                                if (beneficiary.getFirstName().isEmpty()) {
                                    beneficiary.setFirstName(nodeList.item(i + 2).getTextContent());
                                }
                            }
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(i).getTextContent().equals("NAME.2")) {
                        try {
                            if (beneficiary.getLastName() == null) {
                                beneficiary.setLastName(nodeList.item(i + 2).getTextContent());
                            } else {
                                if (beneficiary.getLastName().isEmpty()) {
                                    beneficiary.setLastName(nodeList.item(i + 2).getTextContent());
                                }
                            }
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(i).getTextContent().equals("ADDRESS1")) {
                        try {
                            if (beneficiary.getAddress1() == null) {
                                beneficiary.setAddress1(nodeList.item(i + 2).getTextContent());
                            } else {
                                if (beneficiary.getAddress1().isEmpty()) {
                                    beneficiary.setAddress1(nodeList.item(i + 2).getTextContent());
                                }
                            }
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(i).getTextContent().equals("ADDRESS2")) {
                        try {
                            if (beneficiary.getAddress2() == null) {
                                beneficiary.setAddress2(nodeList.item(i + 2).getTextContent());
                            } else {
                                if (beneficiary.getAddress2().isEmpty()) {
                                    beneficiary.setAddress2(nodeList.item(i + 2).getTextContent());
                                }
                            }
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(i).getTextContent().equals("BIC")) {
                        try {
                            if (beneficiary.getBicCode() == null) {
                                beneficiary.setBicCode(nodeList.item(i + 2).getTextContent());
                            } else {
                                if (beneficiary.getBicCode().isEmpty()) {
                                    beneficiary.setBicCode(nodeList.item(i + 2).getTextContent());
                                }
                            }
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(i).getTextContent().equals("BANK.SORT.CODE")) {
                        try {
                            if (beneficiary.getSortCode() == null) {
                                beneficiary.setSortCode(nodeList.item(i + 2).getTextContent());
                            } else {
                                if (beneficiary.getSortCode().isEmpty()) {
                                    beneficiary.setSortCode(nodeList.item(i + 2).getTextContent());
                                }
                            }
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(i).getTextContent().equals("BK.NAME.1")) {
                        try {
                            if (beneficiary.getBankName1() == null) {
                                beneficiary.setBankName1(nodeList.item(i + 2).getTextContent());
                            } else {
                                if (beneficiary.getBankName1().isEmpty()) {
                                    beneficiary.setBankName1(nodeList.item(i + 2).getTextContent());
                                }
                            }
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(i).getTextContent().equals("BK.NAME.2")) {
                        try {
                            if (beneficiary.getBankName2() == null) {
                                beneficiary.setBankName2(nodeList.item(i + 2).getTextContent());
                            } else {
                                if (beneficiary.getBankName2().isEmpty()) {
                                    beneficiary.setBankName2(nodeList.item(i + 2).getTextContent());
                                }
                            }
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(i).getTextContent().equals("BK.STREET.ADDR")) {
                        try {
                            if (beneficiary.getBankStreet() == null) {
                                beneficiary.setBankStreet(nodeList.item(i + 2).getTextContent());
                            } else {
                                if (beneficiary.getBankStreet().isEmpty()) {
                                    beneficiary.setBankStreet(nodeList.item(i + 2).getTextContent());
                                }
                            }
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(i).getTextContent().equals("BK.TOWN.COUNTRY")) {
                        try {
                            if (beneficiary.getBankTown() == null) {
                                beneficiary.setBankTown(nodeList.item(i + 2).getTextContent());
                            } else {
                                if (beneficiary.getBankTown().isEmpty()) {
                                    beneficiary.setBankTown(nodeList.item(i + 2).getTextContent());
                                }
                            }
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(i).getTextContent().equals("BK.COUNTRY")) {
                        try {
                            if (beneficiary.getBankCountry() == null) {
                                beneficiary.setBankCountry(nodeList.item(i + 2).getTextContent());
                            } else {
                                if (beneficiary.getBankCountry().isEmpty()) {
                                    beneficiary.setBankCountry(nodeList.item(i + 2).getTextContent());
                                }
                            }
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(i).getTextContent().equals("PAYMENT.DETAILS")) {
                        try {
                            if (beneficiary.getPaymentDetails() == null) {
                                beneficiary.setPaymentDetails(nodeList.item(i + 2).getTextContent());
                            } else {
                                if (beneficiary.getPaymentDetails().isEmpty()) {
                                    beneficiary.setPaymentDetails(nodeList.item(i + 2).getTextContent());
                                }
                            }
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(i).getTextContent().equals("BEN.CUS.REL")) {
                        try {
                            if (beneficiary.getRelation() == null) {
                                beneficiary.setRelation(nodeList.item(i + 2).getTextContent());
                            } else {
                                if (beneficiary.getRelation().isEmpty()) {
                                    beneficiary.setRelation(nodeList.item(i + 2).getTextContent());
                                }
                            }
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(i).getTextContent().equals("CONTACT.NUM")) {
                        try {
                            if (beneficiary.getContactNumber() == null) {
                                beneficiary.setContactNumber(nodeList.item(i + 2).getTextContent());
                            } else {
                                if (beneficiary.getContactNumber().isEmpty()) {
                                    beneficiary.setContactNumber(nodeList.item(i + 2).getTextContent());
                                }
                            }
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(i).getTextContent().equals("OWNING.CUSTOMER")) {
                        try {
                            if (beneficiary.getOwningCustomer() == null) {
                                beneficiary.setOwningCustomer(nodeList.item(i + 2).getTextContent());
                            } else {
                                if (beneficiary.getOwningCustomer().isEmpty()) {
                                    beneficiary.setOwningCustomer(nodeList.item(i + 2).getTextContent());
                                }
                            }
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(i).getTextContent().equals("EXT.USER")) {
                        try {
                            if (beneficiary.getExtUser() == null) {
                                beneficiary.setExtUser(nodeList.item(i + 2).getTextContent());
                            } else {
                                if (beneficiary.getExtUser().isEmpty()) {
                                    beneficiary.setExtUser(nodeList.item(i + 2).getTextContent());
                                }
                            }
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(i).getTextContent().equals("BEN.BK.BRANCH")) {
                        try {
                            if (beneficiary.getBankBranch() == null) {
                                beneficiary.setBankBranch(nodeList.item(i + 2).getTextContent());
                            } else {
                                if (beneficiary.getBankBranch().isEmpty()) {
                                    beneficiary.setBankBranch(nodeList.item(i + 2).getTextContent());
                                }
                            }
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(i).getNodeName().equals("header")) {
                        try {
                            this.headerText = nodeList.item(i).getTextContent();
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            beneficiary = null;
        }
        // The result is always null; onPostExecute reads the fields instead.
        return null;
    }

    /**
     * Serialises a DOM document with a Transformer created without a stylesheet, which copies the
     * tree unchanged into text. Returns null if the transform throws a TransformerException.
     */
    public String toXmlString(Document doc) {
        try {
            Source source = new DOMSource(doc);
            StringWriter stringWriter = new StringWriter();
            Result result = new StreamResult(stringWriter);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.transform(source, result);

            return stringWriter.toString();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(final String result) {
        super.onPostExecute(result);
        try {

            // If onPreExecute found no network, progressDialog is still null and is not
            // dismissed. When beneficiary is null because doInBackground failed, an error
            // message is shown instead.
            if(progressDialog != null && !activity.isFinishing())
                progressDialog.dismiss();

            if(beneficiary == null) {
                AppHelper.showMessage(activity, "Unable to load beneficiary details.");
                // Returning here leaves every view showing whatever it held before.
                return;
            }

            // The nickname is set before the type check, so it is written for every benefType,
            // including one that matches no branch below. Values the reply lacked stay null, which
            // TextView displays as empty text.
            benefAccNameView.setText(beneficiary.getNickname());

            // Each branch shows one scroll view and hides the other before filling the views that
            // belong to it.
            if(benefType.equals("benef")) {
                benefScroll.setVisibility(View.VISIBLE);
                nonBenefScroll.setVisibility(View.GONE);
                benefFirstNameView.setText(beneficiary.getFirstName());
                benefLastNameView.setText(beneficiary.getLastName());
                benefAccNumberView.setText(beneficiary.getAccountNumber());
                benefRelationView.setText(beneficiary.getRelation());
                benefTransfDescView.setText(beneficiary.getPaymentDetails());
                benefContactView.setText(beneficiary.getContactNumber());
            }
            else if(benefType.equals("nonbenef")) {
                benefScroll.setVisibility(View.GONE);
                nonBenefScroll.setVisibility(View.VISIBLE);

                nonBenefFirstNameView.setText(beneficiary.getFirstName());
                nonBenefLastNameView.setText(beneficiary.getLastName());
                nonBenefAccNumberView.setText(beneficiary.getAccountNumber());
                nonBenefAddress1View.setText(beneficiary.getAddress1());
                nonBenefAddress2View.setText(beneficiary.getAddress2());
                nonBenefBicView.setText(beneficiary.getBicCode());
                nonBenefSortCodeView.setText(beneficiary.getSortCode());
                bankName1View.setText(beneficiary.getBankName1());
                bankName2View.setText(beneficiary.getBankName2());
                bankBranchView.setText(beneficiary.getBankBranch());
                bankStreetView.setText(beneficiary.getBankStreet());
                bankTownView.setText(beneficiary.getBankTown());
                bankCountryView.setText(beneficiary.getBankCountry());
                transferDescView.setText(beneficiary.getPaymentDetails());
                relationNonBenefView.setText(beneficiary.getRelation());
            }
            else if(benefType.equals("pending")) {
                // For pending records the layout follows the reply's header: any header text
                // containing "non" in any letter case, such as "Non Ben", selects the
                // non-beneficiary layout; anything else, including an empty headerText, selects
                // the beneficiary layout.
                if(this.headerText.toLowerCase().contains("non")) {
                    nonBenefScroll.setVisibility(View.VISIBLE);
                    benefScroll.setVisibility(View.GONE);

                    nonBenefFirstNameView.setText(beneficiary.getFirstName());
                    nonBenefLastNameView.setText(beneficiary.getLastName());
                    nonBenefAccNumberView.setText(beneficiary.getAccountNumber());
                    nonBenefAddress1View.setText(beneficiary.getAddress1());
                    nonBenefAddress2View.setText(beneficiary.getAddress2());
                    nonBenefBicView.setText(beneficiary.getBicCode());
                    nonBenefSortCodeView.setText(beneficiary.getSortCode());
                    bankName1View.setText(beneficiary.getBankName1());
                    bankName2View.setText(beneficiary.getBankName2());
                    bankBranchView.setText(beneficiary.getBankBranch());
                    bankStreetView.setText(beneficiary.getBankStreet());
                    bankTownView.setText(beneficiary.getBankTown());
                    bankCountryView.setText(beneficiary.getBankCountry());
                    transferDescView.setText(beneficiary.getPaymentDetails());
                    relationNonBenefView.setText(beneficiary.getRelation());
                }
                else {
                    nonBenefScroll.setVisibility(View.GONE);
                    benefScroll.setVisibility(View.VISIBLE);

                    benefFirstNameView.setText(beneficiary.getFirstName());
                    benefLastNameView.setText(beneficiary.getLastName());
                    benefAccNumberView.setText(beneficiary.getAccountNumber());
                    benefRelationView.setText(beneficiary.getRelation());
                    benefTransfDescView.setText(beneficiary.getPaymentDetails());
                    benefContactView.setText(beneficiary.getContactNumber());
                }
            }
        }
        catch (Exception ex) {
            // An exception while filling views is printed; views set before it keep their new text
            // and the rest keep their old text.
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground starts.
        super.onPreExecute();
        try {
            // Show the progress dialog only when the request can go ahead.
            if (AppHelper.isNetworkAvailable(activity))
                progressDialog = ProgressHelper.showProgress(activity);
            else
                AppHelper.showNoNetworkDialog(activity);
        }
        catch (Exception e) {
            // A failure while showing either dialog is printed and not rethrown.
            e.printStackTrace();
        }
    }
}
